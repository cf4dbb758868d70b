// Stand-in for Firebase Cloud Messaging's entry class (com.google.firebase.messaging.FirebaseMessaging):
// a holder of the context (a_4) from which an upstream message is broadcast.
package com.google.firebase.messaging;

import android.content.Context;

public class FirebaseMessaging {
    public final Context a_4;

    public FirebaseMessaging(Context context) {
        this.a_4 = context;
    }
}
