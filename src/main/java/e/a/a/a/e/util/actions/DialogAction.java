/*
 * Shows a push as a dialog in DialogActivity. If the payload's customData JSON carries a url, the
 * activity starts at once with the payload as JSON. Otherwise PushManager fetches the dialog HTML
 * for the push id and starts the activity from its reply, using DialogCallback to reach this
 * action's context and data.
 */
package e.a.a.a.e.util.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.sync.response.PushManager;

import me.cheshmak.android.sdk.advertise.DialogActivity;

import org.json.JSONObject;

import sdk.util.SdkUtils;

public class DialogAction extends BaseAction {

    public DialogAction(Context context, Bundle data) {
        super(context, data);
    }

    /**
     * Callback that keeps a reference to the action which requested the dialog.
     */
    public class DialogCallback extends Callback {
        public DialogAction getAction() {
            return DialogAction.this;
        }
    }

    @Override
    public void execute() {
        try {
            String url = null;
            try {
                // A missing or unparsable customData, or one without a url, leaves url null and
                // takes the fetch path.
                url = new JSONObject(data.getString("customData")).optString("url", null);
            } catch (Exception ignored) {
            }
            if (url == null) {
                String pushId = this.data.getString("id");
                PushManager.getInstance().showPushDialog(pushId, new DialogCallback());
            } else {
                Intent intent = new Intent(this.context, DialogActivity.class);
                intent.putExtra("data", SdkUtils.bundleToJson(this.data).toString());
                intent.putExtra("pushId", this.data.getString("id"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                this.context.startActivity(intent);
            }
        } catch (Throwable ignored) {
        }
    }
}
