/*
 * Reports a push event or a push registration to the server as a network-bound, persistent job,
 * with eventType choosing the branch in run(). The delivery and click events post a JSON body of
 * pushId, hash and current time to paths under the configured base URL. The two google_ events put
 * the same ids plus device id, app key, an SDK number and a type into a Bundle handed to an
 * EventReportRequest run as an async task. fcm_register posts the registration id with sender id
 * and payload, and any other event type does nothing.
 */
package push.jobs;

import android.content.Context;
import android.os.Bundle;

import com.cheshmak.android.jobqueue.Params;
import com.cheshmak.android.jobqueue.RetryConstraint;

import app.job.BaseJob;
import app.settings.CheshmakSettings;
import app.sync.response.ListenerResponseHandler;
import app.sync.response.EventReportRequest;
import app.sync.response.PushManager;
import app.sync.response.ServerConfig;
import app.sync.response.HttpRequest;

import sdk.util.SdkUtils;

import me.cheshmak.android.sdk.core.Cheshmak;

import org.json.JSONObject;

public class PushEventJob extends BaseJob {

    public final String eventType;
    /**
     * Holds the push id, except for fcm_register, where run() sends it as the registration id.
     */
    public final String pushId;
    public final String hash;
    public PushEventJob(String eventType, String pushId, String hash) {
        super(createParams());
        this.eventType = eventType;
        this.pushId = pushId;
        this.hash = hash;
    }

    /**
     * Unlike the collector job, no initial delay is set.
     */
    private static Params createParams() {
        Params params = new Params(1);
        params.requireNetwork();
        params.persist();
        return params;
    }

    @Override
    public void run() {
        switch (eventType) {
            case "cheshmak_delivery": {
                PushManager pushManager = PushManager.getInstance();
                try {
                    String url = ServerConfig.getInstance().getBaseUrl() + "push/delivery";
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject body = new JSONObject();
                    body.put("pushId", pushId);
                    body.put("hash", hash);
                    body.put("time", currentTimeMillis);
                    HttpRequest request = new HttpRequest(url, 0, body.toString(), null,
                            "sendCheshmakPushDeliveredEvent");
                    // Only the delivery request gets a response listener, built around the
                    // PushManager instance fetched above.
                    request.listener = new ListenerResponseHandler(pushManager);
                    request.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "cheshmak_click": {
                try {
                    String url = ServerConfig.getInstance().getBaseUrl() + "push/click";
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject body = new JSONObject();
                    body.put("pushId", pushId);
                    body.put("hash", hash);
                    body.put("time", currentTimeMillis);
                    new HttpRequest(url, 0, body.toString(), null, "sendCheshmakPushClickedEvent").send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "google_delivery": {
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    Bundle bundle = new Bundle();
                    bundle.putString("pushId", pushId);
                    bundle.putString("hash", hash);
                    bundle.putString("type", "delivery");
                    bundle.putString("deviceId", CheshmakSettings.preferences.getDeviceId());
                    bundle.putString("appKey", CheshmakSettings.preferences.getAppKey());
                    bundle.putInt("sdkVersionNumber", 86);
                    bundle.putLong("time", currentTimeMillis);
                    Context applicationContext = Cheshmak.applicationContext;
                    // The report runs on an async task, so run() can return before it finishes,
                    // and failures inside it do not reach the job queue.
                    SdkUtils.executeAsyncTask(new EventReportRequest(bundle, applicationContext), new Void[0]);
                } catch (Exception ignored) {
                }
                break;
            }
            // Unlike google_delivery, this branch has no try block, so an exception thrown here
            // leaves run() and reaches the retry rule.
            case "google_click": {
                long currentTimeMillis = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putString("pushId", pushId);
                bundle.putString("hash", hash);
                bundle.putString("type", "click");
                bundle.putString("deviceId", CheshmakSettings.preferences.getDeviceId());
                bundle.putString("appKey", CheshmakSettings.preferences.getAppKey());
                bundle.putInt("sdkVersionNumber", 86);
                bundle.putLong("time", currentTimeMillis);
                Context applicationContext = Cheshmak.applicationContext;
                SdkUtils.executeAsyncTask(new EventReportRequest(bundle, applicationContext), new Void[0]);
                break;
            }
            case "fcm_register": {
                // The registration is sent at most once every 30 minutes.
                if (System.currentTimeMillis() - CheshmakSettings.preferences.getLastFcmRegistrationTime() >= 1800000L) {
                    try {
                        String url = ServerConfig.getInstance().getBaseUrl() + "gcm/regId";
                        JSONObject body = new JSONObject();
                        JSONObject fcm = new JSONObject();
                        fcm.put("senderId", String.valueOf(CheshmakSettings.preferences.getSenderId()));
                        fcm.put("payload", CheshmakSettings.preferences.getFcmPayload());
                        body.put("regId", pushId);
                        body.put("hash", hash);
                        body.put("time", System.currentTimeMillis());
                        body.put("fcm", fcm);
                        new HttpRequest(url, 0, body.toString(), null,
                                "sendFCMRegistrationIDGeneratedAndSetEvent").send();
                        // The time is saved only after send() returns, so a request that throws
                        // leaves the next attempt free to send again.
                        CheshmakSettings.preferences.saveFcmRegistrationTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public RetryConstraint getRetryConstraint(Throwable throwable, int runCount, int maxRunCount) {
        // Exceptions caught inside run() never reach this; only those that escape, such as from
        // the google_click branch, are retried, from a 20-second base delay growing with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 20 * 1000);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    public void onAdded() {
    }
}
