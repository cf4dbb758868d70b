/*
 * Turns a server's JSON reply into a success flag and a message list, then acts on its listener
 * entries: a config entry hands its id to SdkUtils.onAppKeyChanged, and a regIdExists entry
 * reporting false with an unseen server id may queue a PushEventJob to register again and record
 * that id. All of this runs in the constructor, so building the object triggers these side
 * effects.
 */
package app.sync.response;

import android.content.Context;

import com.cheshmak.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.List;

import app.settings.CheshmakSettings;
import me.cheshmak.android.sdk.core.Cheshmak;
import push.jobs.PushEventJob;
import sdk.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {

    public JSONObject json;

    /**
     * Stays false when the reply has no isSuccess key; messages stays null when there is no
     * messages key.
     */
    public boolean success;
    public List<Integer> messages;

    public ServerResponse(String response) throws JSONException {
        json = new JSONObject(response);

        if (json.has("isSuccess"))
            success = json.getBoolean("isSuccess");

        if (json.has("messages")) {
            JSONArray messagesArray = json.getJSONArray("messages");
            List messages = new ArrayList<>();
            if (messagesArray != null) {
                int len = messagesArray.length();
                for (int i = 0; i < len; i++)
                    messages.add(messagesArray.get(i));
            }
            this.messages = messages;
        }

        if (!json.has("listeners"))
            return;

        JSONArray listeners = json.getJSONArray("listeners");

        // A listener entry that is not a JSON object makes getJSONObject throw, ending the
        // constructor.
        for (int i = 0; i < listeners.length(); i++) {
            JSONObject listener = listeners.getJSONObject(i);
            // Entries without a name are skipped, and names the switch does not match are ignored.
            if (!listener.has("name"))
                continue;

            String listenerName = listener.getString("name");

            switch (listenerName) {
                case "config":
                    if (listener.has("id"))
                        SdkUtils.onAppKeyChanged(listener.getString("id"));
                    break;
                case "regIdExists":
                    // A missing value counts as true, which skips re-registration.
                    boolean value = listener.optBoolean("value", true);
                    String clientRegId = CheshmakSettings.regIds.getRegId();
                    if (!value && listener.has("id") && clientRegId != null) {
                        String serverRegId = listener.getString("id");

                        // The server knows a different id: register again and remember the server's id
                        if (!serverRegId.equals(CheshmakSettings.regIds.getServerRegId())) {
                            Context applicationContext = Cheshmak.applicationContext;
                            if (applicationContext != null) {
                                JobManager jobQueue = SdkUtils.getJobQueue(applicationContext);
                                if (jobQueue != null)
                                    jobQueue.addJob(new PushEventJob("fcm_register", clientRegId, SdkUtils.generateUuid()));
                                // Saved whenever a context exists, even with no job queue, so a
                                // later reply with the same id queues nothing.
                                CheshmakSettings.regIds.setServerRegId(serverRegId);
                            }
                        }
                    }
                    break;
            }
        }
    }
}
