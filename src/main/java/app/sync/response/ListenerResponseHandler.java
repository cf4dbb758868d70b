/*
 * Reads the "listeners" array of a server JSON response and acts on each entry by its "name". A
 * "config" entry passes its id to SdkUtils.onAppKeyChanged. A "regIdExists" entry queues a push
 * registration event when the server reports the registration id as unknown. Entries without a
 * name or with other names are skipped. Malformed JSON stops processing at the bad point and is
 * only printed, and request failures are ignored. PushManager.initiate attaches this handler to
 * the initiate request.
 */
package app.sync.response;

import com.cheshmak.android.jobqueue.JobManager;

import me.cheshmak.android.sdk.core.Cheshmak;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.CheshmakSettings;
import push.jobs.PushEventJob;
import sdk.util.SdkUtils;

/**
 * Handles the "listeners" section of a server response.
 */
public class ListenerResponseHandler implements HttpRequest.Listener {
    /**
     * The PushManager argument is not kept.
     */
    public ListenerResponseHandler(PushManager pushManager) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStatus(int status, String message) {
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("listeners")) {
                JSONArray listenersJson = jsonObject.getJSONArray("listeners");
                for (int i = 0; i < listenersJson.length(); i++) {
                    JSONObject listener = listenersJson.getJSONObject(i);
                    if (listener.has("name")) {
                        switch (listener.getString("name")) {
                            case "config":
                                if (listener.has("id")) {
                                    SdkUtils.onAppKeyChanged(listener.getString("id"));
                                }
                                break;
                            case "regIdExists":
                                // A missing "value" counts as true, so a job is queued only when
                                // the server sends value false explicitly.
                                boolean exists = listener.optBoolean("value", true);
                                String regId = CheshmakSettings.regIds.getRegId();
                                // A locally stored registration id is required, because that is
                                // the id reported in the job; without it the entry does nothing.
                                if (!exists && listener.has("id") && regId != null) {
                                    String newRegId = listener.getString("id");
                                    String savedRegId = CheshmakSettings.regIds.getServerRegId();
                                    // Comparing with the last id recorded keeps a repeated id from
                                    // queuing a second job: saved "x" with new "x" does nothing,
                                    // while new "y" queues a job and saves "y".
                                    if (!newRegId.equals(savedRegId) && Cheshmak.applicationContext != null) {
                                        JobManager jobManager = SdkUtils.getJobQueue(Cheshmak.applicationContext);
                                        // Even when no JobManager is available, the new id is
                                        // still saved below, so that same id will not queue a job
                                        // later.
                                        if (jobManager != null)
                                            jobManager.addJob(new PushEventJob("fcm_register", regId, SdkUtils.generateUuid()));
                                        CheshmakSettings.regIds.setServerRegId(newRegId);
                                    }
                                }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // getJSONArray, getJSONObject and getString throw on wrong types, so entries after the
            // failing one are not processed.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
