// Stand-in for the obfuscated Glide entry point (b.c.a.b_2 = Glide): a(Activity) and b(Context) give the
// request manager (j) that loads images into ImageViews.
package b.c.a;

import android.app.Activity;
import android.content.Context;

public class b_2 {

    // with(Activity)
    public static j a(Activity activity) {
        return new j(activity);
    }

    // with(Context)
    public static j b(Context context) {
        return new j(context);
    }
}
