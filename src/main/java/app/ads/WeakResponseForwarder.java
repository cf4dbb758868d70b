/*
 * Passes HttpRequest listener events on to a ResponseCallback held weakly, and drops each event
 * once the callback has been collected. Both response overloads go to onReadyResponse, so any
 * status code is discarded, and onComplete does nothing.
 */
package app.ads;

import app.sync.response.HttpRequest;

import java.lang.ref.WeakReference;

public class WeakResponseForwarder implements HttpRequest.ResponseListener {
    public final WeakReference<ResponseCallback> callbackRef;

    public WeakResponseForwarder(AdSender adSender, WeakReference<ResponseCallback> callbackRef) {
        this.callbackRef = callbackRef;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The status code is not passed on, so callers see only the body, whatever the code was.
        ResponseCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onReadyResponse(response);
        }
    }

    @Override
    public void onError(Exception e) {
        ResponseCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onFailureResponse(e);
        }
    }

    @Override
    public void onResponse(String response) {
        ResponseCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onReadyResponse(response);
        }
    }
}
