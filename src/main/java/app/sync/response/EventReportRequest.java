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
        java.util.Map json = new java.util.HashMap();
        for (String key : data.keySet()) {
            json.put(key, data.get(key) + "");
        }
        String senderId = CheshmakSettings.RegIdStore.getSenderId();

        final String to = senderId + "@gcm.googleapis.com";

        Bundle b = new Bundle();
        final ArrayMap data = new ArrayMap<String, String>();

        if (TextUtils.isEmpty(to)) {
            String valueOf = String.valueOf(to);
            throw new IllegalArgumentException(valueOf.length() != 0 ? "Invalid to: ".concat(valueOf) : new String("Invalid to: "));
        }
        b.putString("google.to", to);
        b.putString("google.message_id", this.data.getString("hash"));

        data.clear();

        data.putAll(json);

        Bundle bundle = new Bundle();
        for (java.util.Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
            bundle.putString((String) entry.getKey(), (String) entry.getValue());
        }

        bundle.putAll(b);

        bundle.remove("from");
        RemoteMessage message = new RemoteMessage(bundle);

        FirebaseMessaging firebaseMessaging = FirebaseProvider.getMessaging(context, Long.valueOf(senderId));

        if (firebaseMessaging != null) {
            if (TextUtils.isEmpty(message.b.getString("google.to"))) {
                throw new IllegalArgumentException("Missing 'to'");
            }
            Intent intent = new Intent("com.google.android.gcm.intent.SEND");
            Intent intent2 = new Intent();
            final String packageName = "com.google.example.invalidpackage";
            intent2.setPackage(packageName);
            intent.putExtra("app", PendingIntent.getBroadcast(firebaseMessaging.a_4, 0, intent2, 0));
            intent.setPackage("com.google.android.gms");
            intent.putExtras(message.b);
            firebaseMessaging.a_4.sendOrderedBroadcast(intent, "com.google.android.gtalkservice.permission.GTALK_SERVICE");
        }

        return null;
    }
}
