// Stand-in for Glide's RequestBuilder: load gives the model (a Uri or a File); override sets the size,
// circleCrop crops it round, into(ImageView) decodes the model and shows it.
package com.bumptech.glide;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestBuilder<T> {
    public final Context context;
    private Object model;
    private boolean isModelSet;
    public int width, height;
    public boolean circleCrop;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<T> load(Uri uri) {
        return loadGeneric(uri);
    }

    public RequestBuilder<T> load(File file) {
        return loadGeneric(file);
    }

    private RequestBuilder<T> loadGeneric(Object model) {
        this.model = model;
        isModelSet = true;
        return this;
    }

    // This stand-in keeps no cache.
    public RequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    // This stand-in keeps no cache.
    public RequestBuilder<T> skipMemoryCache(boolean skip) {
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestBuilder<T> circleCrop() {
        circleCrop = true;
        return this;
    }

    // Decodes the model, scales it to the override size, crops it round if asked, shows it.
    // A model that cannot be read leaves the view empty.
    public ImageView into(ImageView view) {
        if (!isModelSet) throw new IllegalArgumentException("You must call #load() before calling #into()");
        Bitmap bitmap = decode();
        if (bitmap != null && width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (bitmap != null && circleCrop) bitmap = circle(bitmap);
        view.setImageDrawable(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        return view;
    }

    private Bitmap decode() {
        try (InputStream in = model instanceof File ? new FileInputStream((File) model)
                : model instanceof Uri ? context.getContentResolver().openInputStream((Uri) model) : null) {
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
