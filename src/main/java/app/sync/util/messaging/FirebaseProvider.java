package app.sync.util.messaging;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Gives the messaging client that sends upstream messages for the sender id, or null without a
 * context.
 */
public class FirebaseProvider {
    public static FirebaseMessaging getMessaging(Context context, Long senderId) {
        return context == null ? null : new FirebaseMessaging(context.getApplicationContext());
    }
}
