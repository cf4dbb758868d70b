/*
 * Process-wide entry point that builds HttpRequest objects for the server endpoints and attaches a
 * handler to each reply. initiate uses ListenerResponseHandler, fetchConfig uses ConfigCallback,
 * getCheshmakId uses IdResponseHandler, and showPushDialog uses an inline listener that opens
 * DialogActivity with the fetched HTML. Each method sends its request at once and returns, and
 * results arrive later through the listener. The initiated flag makes initiate a one-time call per
 * instance.
 */
package app.sync.response;

import android.content.Intent;

import e.a.a.a.e.util.actions.Callback;
import e.a.a.a.e.util.actions.DialogAction;

import java.util.HashMap;

import me.cheshmak.android.sdk.advertise.DialogActivity;
import me.cheshmak.android.sdk.core.Cheshmak;
import me.cheshmak.android.sdk.core.network.CheshmakIDResponseListener;

import sdk.util.SdkUtils;

/**
 * Sends the initiate, config and push dialog requests to the server.
 */
public class PushManager {
    /**
     * Set once the initiate request is sent, not when it succeeds, so later calls on this instance
     * do not retry a failed initiate.
     */
    public boolean initiated = false;
    public static PushManager instance;

    public PushManager() {
    }

    /**
     * Get a singleton instance of push manager
     *
     * @return instance of push manager
     */
    public static PushManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // class lock, stops two threads from each creating one.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void initiate(String appKey) {
        if (initiated)
            return;

        String url = ServerEndpoints.initiateUrl;
        HashMap<String, String> map = new HashMap<>();
        map.put("packageName", Cheshmak.packageName);
        // Unlike the other requests, this one passes 0 as the second argument, together with the
        // app key and a one-entry map holding the package name.
        HttpRequest request = new HttpRequest(url, 0, appKey, map, "sendInitiateRequest");
        request.listener = new ListenerResponseHandler(this);
        request.send();
        initiated = true;
    }

    /**
     * The push id is appended as the last path segment. callback must be a
     * DialogAction.DialogCallback: the cast in onResponse throws ClassCastException for other
     * types and NullPointerException for null.
     */
    public void showPushDialog(String pushId, final Callback callback) {
        String url = ServerEndpoints.pushDialogUrl + "/" + pushId;
        HttpRequest request = new HttpRequest(url, 1, "", null, "pushWebViewRequest");

        request.listener = new HttpRequest.Listener() {
            public void onStart() {
            }

            public void onStatus(int statusCode, String message) {
            }

            @Override
            public void onResponse(String response) {
                DialogAction dialogAction = ((DialogAction.DialogCallback) callback).getAction();
                // The HTML is stored in the action's own data Bundle, so it is also part of the
                // JSON passed as the "data" extra.
                dialogAction.data.putString("html", response);
                Intent intent = new Intent(dialogAction.context, DialogActivity.class);
                intent.putExtra("pushId", dialogAction.data.getString("id"));
                intent.putExtra("data", SdkUtils.bundleToJson(dialogAction.data).toString());
                // NEW_TASK lets the activity start from a non-Activity context; with CLEAR_TASK
                // the target task is cleared first, and MULTIPLE_TASK allows a separate task each
                // time.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                dialogAction.context.startActivity(intent);
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure no dialog is shown; a null callback raises NullPointerException here.
                if (callback == null) {
                    throw new NullPointerException();
                }
            }
        };
        request.send();
    }

    /**
     * The lock covers only building and sending the request; ConfigCallback handles the reply
     * later, outside it.
     */
    public synchronized void fetchConfig() {
        String url = ServerEndpoints.configUrl;
        HttpRequest request = new HttpRequest(url, 1, "", null, "getConfigRequest");
        request.listener = new ConfigCallback();
        request.send();
    }

    public void getCheshmakId(CheshmakIDResponseListener listener) {
        HttpRequest request = new HttpRequest(ServerEndpoints.clientIdUrl, 1, "", null, "getCheshmakIdRequest");
        request.listener = new IdResponseHandler(this, listener);
        request.send();
    }
}
