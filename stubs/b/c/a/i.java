// Stand-in for the obfuscated Glide RequestBuilder (b.c.a.i): G is the model (a Uri or a File), J says it is
// set; a(int,int) is the override size, b() the circle crop, a(ImageView) decodes the model and shows it.
package b.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import b.c.a.n.n.k;

public class i<T> {
    public final Context context;
    public Object G;
    public boolean J;
    public int width, height;
    public boolean circleCrop;

    public i(Context context) {
        this.context = context;
    }

    // diskCacheStrategy(k): this stand-in keeps no cache.
    public i<T> a(k strategy) {
        return this;
    }

    // skipMemoryCache(boolean): this stand-in keeps no cache.
    public i<T> a(boolean skip) {
        return this;
    }

    // override(width, height)
    public i<T> a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    // circleCrop()
    public i<T> b() {
        circleCrop = true;
        return this;
    }

    // into(ImageView): decodes the model, scales it to the override size, crops it round if asked, shows it.
    // A model that cannot be read leaves the view empty.
    public ImageView a(ImageView view) {
        if (!J) throw new IllegalArgumentException("You must call #load() before calling #into()");
        Bitmap bitmap = decode();
        if (bitmap != null && width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (bitmap != null && circleCrop) bitmap = circle(bitmap);
        view.setImageDrawable(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        return view;
    }

    private Bitmap decode() {
        try (InputStream in = G instanceof File ? new FileInputStream((File) G)
                : G instanceof Uri ? context.getContentResolver().openInputStream((Uri) G) : null) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
