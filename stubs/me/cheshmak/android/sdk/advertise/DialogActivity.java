// Stand-in for the Cheshmak SDK's push dialog screen (me.cheshmak.android.sdk.advertise.DialogActivity):
// a plain activity; the push id and data arrive as the extras "pushId" and "data".
package me.cheshmak.android.sdk.advertise;

import android.app.Activity;

public class DialogActivity extends Activity {
}
