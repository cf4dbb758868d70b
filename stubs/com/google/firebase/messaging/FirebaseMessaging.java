// Stand-in for Firebase Cloud Messaging's entry class (com.google.firebase.messaging.FirebaseMessaging):
// a holder of the context from which an upstream message is broadcast.
package com.google.firebase.messaging;

import android.content.Context;

public class FirebaseMessaging {
    public final Context context;

    public FirebaseMessaging(Context context) {
        this.context = context;
    }
}
