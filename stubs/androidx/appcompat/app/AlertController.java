// Stand-in for AndroidX AlertController: only its parameter holder (AlertParams, obfuscated b_2) that the
// AlertDialog builder a.b.k.h.a_2 fills and turns into a dialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertController {

    public static class b_2 {
        public final Context a;
        public CharSequence f;                       // title
        public CharSequence h;                       // message
        public CharSequence i;                       // positive button text
        public DialogInterface.OnClickListener j;    // positive button listener
        public CharSequence k;                       // negative button text
        public DialogInterface.OnClickListener l;    // negative button listener
        public boolean m = true;                     // cancelable
        public CharSequence[] q;                     // items
        public DialogInterface.OnClickListener s;    // items listener
        public int t;                                // view layout id
        public View u;                               // view
        public boolean v;                            // view spacing given

        public b_2(Context context) {
            a = context;
        }
    }
}
