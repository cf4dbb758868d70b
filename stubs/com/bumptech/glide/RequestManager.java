// Stand-in for Glide's RequestManager: starts requests (RequestBuilder) and clears a view's request through
// its ClearTarget.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.io.File;

public class RequestManager {
    public final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    // A request with no model yet (give it one with load).
    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(context);
    }

    public RequestBuilder<Drawable> load(Uri uri) {
        return asDrawable().load(uri);
    }

    public RequestBuilder<Drawable> load(File file) {
        return asDrawable().load(file);
    }

    public void clear(View view) {
        clear(new ClearTarget(view));
    }

    // Loads here finish inside into(), so no request is left pending on the view.
    private void clear(ClearTarget target) {
    }

    // Names the view whose request is cleared.
    private static class ClearTarget {
        final View view;

        ClearTarget(View view) {
            this.view = view;
        }
    }
}
