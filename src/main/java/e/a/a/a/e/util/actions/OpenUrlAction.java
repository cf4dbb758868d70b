/*
 * Opens the url found in the JSON string under the payload's "me.cheshmak.data" key, using an
 * ACTION_VIEW intent in a new task. Both branches start the same intent, and any parse or start
 * failure is swallowed.
 */
package e.a.a.a.e.util.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class OpenUrlAction extends BaseAction {

    public OpenUrlAction(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public void execute() {
        try {
            // getString throws when the key or the url is missing; that lands in the outer catch
            // and nothing is opened.
            String url = new JSONObject(this.data.getString("me.cheshmak.data")).getString("url");
            boolean isTelegramUrl = url.contains("telegram");
            if (isTelegramUrl) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because context need not be an Activity.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                } catch (Throwable ignored) {
                }
                return;
            }
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } catch (Throwable ignored) {
            }
        } catch (Exception e) {
        }
    }
}
