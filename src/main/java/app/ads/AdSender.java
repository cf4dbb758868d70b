/*
 * Sends ad requests through HttpRequest with default headers, in two ways. The BundleCallback
 * overload blocks the calling thread on the shared lock until the request reports completion, and
 * hands the status and body to the callback as a Bundle. The ResponseCallback overload returns at
 * once and lets WeakResponseForwarder pass results on. Both paths hold the callback weakly, so one
 * that is no longer reachable gets nothing.
 */
package app.ads;

import android.os.Bundle;

import app.sync.response.HttpRequest;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

// response bundle callback based class
public class AdSender {


    public static AdSender instance;

    /**
     * One lock serves every blocking request on this instance, so the result handlers of
     * concurrent requests never run at the same time.
     */
    public final Object lock = new Object();


    /**
     * Creates the instance on the first call. The second null check runs under the class lock, so
     * a thread that waited for that lock does not build another instance.
     */
    public static AdSender getInstance() {
        if (instance == null) {
            synchronized (AdSender.class) {
                if (instance == null) {
                    instance = new AdSender();
                }
            }
        }
        return instance;
    }


    public void sendRequest(String url, String message, final BundleCallback callback) {

        final WeakReference<BundleCallback> callbackRef = new WeakReference<>(callback);
        HashMap<String, String> headersMap = buildHeaders();
        HttpRequest requestModel = new HttpRequest(url, 0, message, headersMap, "sendEvent");

        // Every handler takes the same lock the caller waits on, which wait() releases, so they
        // can run while the caller is paused.
        // Set on this request's completion alone, so a wake-up for another request waits on.
        final boolean[] done = new boolean[1];
        // Only onComplete ends the caller's wait. The result handlers deliver data but do not wake
        // the caller, so it resumes only once the request calls onComplete.
        requestModel.listener = new HttpRequest.ResponseListener() {
            @Override
            public void onComplete() {
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll(); // Notify waiting threads
                }
            }

            @Override
            public void onResponse(int statusCode, String response) {
                synchronized (lock) {
                    BundleCallback callback = callbackRef.get();
                    if (callback != null) {
                        Bundle result = new Bundle();
                        result.putInt("responseCode", statusCode);
                        result.putString("response", response);
                        callback.onResult(result);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                synchronized (lock) {
                    BundleCallback callback = callbackRef.get();
                    if (callback != null) {
                        Bundle result = new Bundle();
                        // No status came back, so 0 is reported, with the error as the response.
                        result.putInt("responseCode", 0);
                        result.putString("response", String.valueOf(error));
                        callback.onResult(result);
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                synchronized (lock) {
                    BundleCallback callback = callbackRef.get();
                    if (callback != null) {
                        Bundle result = new Bundle();
                        // This overload carries no status, so success is assumed and 200 is
                        // reported.
                        result.putInt("responseCode", HttpURLConnection.HTTP_OK);
                        result.putString("response", response);
                        callback.onResult(result);
                    }
                }
            }
        };

        try {
            synchronized (lock) {
                // Sending while holding the lock keeps handlers on other threads from firing
                // before wait releases it. A handler called on this same thread re-enters the lock
                // and may set done first, in which case the loop never waits.
                requestModel.send();

                while (!done[0])
                    lock.wait(); // Pause thread
            }
        } catch (InterruptedException ex) {
            // On interrupt the method returns without waiting further, and the interrupt flag is
            // set again for code up the stack.
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends without waiting; the result reaches the callback, held weakly, on the request's thread.
     */
    public void sendRequest(String url, String message, ResponseCallback callback) {
        HttpRequest requestModel = new HttpRequest(url, 0, message, buildHeaders(), "sendEvent");
        requestModel.listener = new WeakResponseForwarder(this, new WeakReference<>(callback));
        requestModel.send();
    }

    public HashMap<String, String> buildHeaders() {
        // default Headers
        HashMap<String, String> headersMap = new HashMap<String, String>();
        // Taken when the headers are built, so each request carries its own timestamp in
        // milliseconds since the epoch.
        headersMap.put("time", String.valueOf(System.currentTimeMillis()));
        headersMap.put("Content-Type", "application/json");
        return headersMap;
    }


}
