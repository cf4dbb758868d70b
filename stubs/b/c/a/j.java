// Stand-in for the obfuscated Glide RequestManager (b.c.a.j): starts requests (i) and clears a view's request
// through the ClearTarget (j.b_2).
package b.c.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public class j {
    public final Context context;

    public j(Context context) {
        this.context = context;
    }

    // asDrawable(): a request with no model yet (set i.G and i.J).
    public i<Drawable> b() {
        return new i<>(context);
    }

    // load(Uri)
    public i<Drawable> a(Uri uri) {
        i<Drawable> request = b();
        request.G = uri;
        request.J = true;
        return request;
    }

    // clear(target): loads here finish inside into(), so no request is left pending on the view.
    public void a(b_2 target) {
    }

    // ClearTarget: names the view whose request is cleared.
    public static class b_2 {
        public final View view;

        public b_2(View view) {
            this.view = view;
        }
    }
}
