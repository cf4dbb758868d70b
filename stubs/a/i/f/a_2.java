// Stand-in for the obfuscated AndroidX ContextCompat (a.i.f.a_2): its short names a (getColor) and c (getDrawable)
// over androidx.core.content.ContextCompat.
package a.i.f;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class a_2 extends ContextCompat {

    public static int a(Context context, int id) {
        return getColor(context, id);
    }

    public static Drawable c(Context context, int id) {
        return getDrawable(context, id);
    }
}
