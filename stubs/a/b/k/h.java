// Stand-in for the obfuscated AndroidX AlertDialog (a.b.k.h) and its Builder (a_2): the builder's parameters
// (a_4) become a real android.app.AlertDialog, built and shown by b().
package a.b.k;

import android.app.AlertDialog;

import androidx.appcompat.app.AlertController;

public class h {

    public static class a_2 {
        public final AlertController.b_2 a_4;

        public a_2(android.content.Context context) {
            a_4 = new AlertController.b_2(context);
        }

        // show(): builds the dialog from the parameters and shows it.
        public AlertDialog b() {
            AlertController.b_2 p = a_4;
            AlertDialog.Builder builder = new AlertDialog.Builder(p.a)
                    .setTitle(p.f)
                    .setMessage(p.h)
                    .setCancelable(p.m);
            if (p.i != null) builder.setPositiveButton(p.i, p.j);
            if (p.k != null) builder.setNegativeButton(p.k, p.l);
            if (p.q != null) builder.setItems(p.q, p.s);
            if (p.u != null) builder.setView(p.u);
            else if (p.t != 0) builder.setView(p.t);
            return builder.show();
        }
    }
}
