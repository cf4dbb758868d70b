// Stand-in for the obfuscated AndroidX font look-up (ResourcesCompat.getFont): a font resource as a Typeface.
package a.b.k;

import android.content.Context;
import android.graphics.Typeface;

public class s {

    public static Typeface a(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
