/*
 * Handles the reply to the client id request. A successful body is parsed with IdResponse, the id
 * is saved through CheshmakSettings.regIds, and the listener, if any, is told on the main thread.
 * A request failure and any error while parsing or saving both go to listener.onError. With a null
 * listener, results are dropped, and a request failure only prints its stack trace.
 */
package app.sync.response;

import android.os.Handler;
import android.os.Looper;

import me.cheshmak.android.sdk.core.network.CheshmakIDResponseListener;

import app.settings.CheshmakSettings;

/**
 * Stores the ID from the server response and reports it to the listener.
 */
public class IdResponseHandler implements HttpRequest.Listener {
    public final CheshmakIDResponseListener listener;

    /**
     * The PushManager argument is not stored.
     */
    public IdResponseHandler(PushManager pushManager, CheshmakIDResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStatus(int status, String message) {
    }

    @Override
    public void onFailure(final Exception exception) {
        exception.printStackTrace();
        if (listener != null) {
            // Callbacks are posted to the main looper, so listener code runs on the UI thread
            // whatever thread delivers the response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(exception);
                }
            });
        }
    }

    @Override
    public void onResponse(final String response) {
        try {
            final String clientId = new IdResponse(response).id;
            CheshmakSettings.regIds.saveClientId(clientId);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCheshmakIdReceived(clientId);
                    }
                });
            }
        } catch (final Throwable t) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(t);
                    }
                });
            }
        }
    }
}
