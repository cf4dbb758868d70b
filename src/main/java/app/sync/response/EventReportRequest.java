/*
 * Copies a push payload Bundle into an upstream message for the configured sender and hands it to
 * Google Play services as an ordered broadcast, on an AsyncTask background thread. doInBackground
 * turns every extra into text, adds routing keys for the destination and the message id, drops the
 * "from" key, and wraps the result in a RemoteMessage. The broadcast is sent only when
 * FirebaseProvider returns a FirebaseMessaging instance for the sender id; otherwise the task ends
 * without sending.
 */
package app.sync.response;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.settings.CheshmakSettings;
import app.sync.util.messaging.FirebaseProvider;

/**
 * Sends the push data as an upstream message to the sender.
 */
public class EventReportRequest extends AsyncTask<Void, Void, Void> {
    public Bundle data;
    public Context context;

    public EventReportRequest(Bundle data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Map<String, String> stringValues = new HashMap<>();
        for (String key : data.keySet()) {
            // String concatenation makes the text, so a null value becomes the string "null" and
            // non-string extras such as numbers keep their toString form.
            stringValues.put(key, data.get(key) + "");
        }
        String senderId = CheshmakSettings.regIds.getSenderId();

        final String to = senderId + "@gcm.googleapis.com";

        Bundle routing = new Bundle();
        final ArrayMap data = new ArrayMap<String, String>();

        if (TextUtils.isEmpty(to)) {
            throw new IllegalArgumentException("Invalid to: " + to);
        }
        routing.putString("google.to", to);
        // The message id is the "hash" extra of the original payload; without that extra,
        // getString returns null and the key is stored with a null value.
        routing.putString("google.message_id", this.data.getString("hash"));

        data.clear();

        data.putAll(stringValues);

        Bundle bundle = new Bundle();
        for (java.util.Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
            bundle.putString((String) entry.getKey(), (String) entry.getValue());
        }

        // Routing keys are added after the payload, so a payload key named google.to or
        // google.message_id is overwritten by them.
        bundle.putAll(routing);

        // The incoming "from" key is removed so it is not carried into the upstream message
        // bundle.
        bundle.remove("from");
        RemoteMessage message = new RemoteMessage(bundle);

        // Long.valueOf throws NumberFormatException when the sender id is not numeric, which ends
        // the task with that exception.
        FirebaseMessaging firebaseMessaging = FirebaseProvider.getMessaging(context, Long.valueOf(senderId));

        if (firebaseMessaging != null) {
            if (TextUtils.isEmpty(message.bundle.getString("google.to"))) {
                throw new IllegalArgumentException("Missing 'to'");
            }
            Intent intent = new Intent("com.google.android.gcm.intent.SEND");
            Intent appIntent = new Intent();
            appIntent.setPackage("com.google.example.invalidpackage");
            // The "app" extra carries a broadcast PendingIntent created with request code 0 and no
            // flags.
            intent.putExtra("app", PendingIntent.getBroadcast(firebaseMessaging.context, 0, appIntent, 0));
            intent.setPackage("com.google.android.gms");
            intent.putExtras(message.bundle);
            firebaseMessaging.context.sendOrderedBroadcast(intent, "com.google.android.gtalkservice.permission.GTALK_SERVICE");
        }

        return null;
    }
}
