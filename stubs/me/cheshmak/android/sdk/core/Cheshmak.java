// Stand-in for the Cheshmak push/ads SDK's entry class (me.cheshmak.android.sdk.core.Cheshmak):
// holds the application context and package name that the SDK's own code reads.
package me.cheshmak.android.sdk.core;

import android.content.Context;

public class Cheshmak {
    public static Context applicationContext;
    public static String packageName;
}
