package com.dalterio.sam.fakedirect.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.UUID;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import sdk.util.SdkUtils;

/**
 * An image kept as a PNG file in the "img" cache folder, named by uuid; width and height are the
 * saved image's size in pixels.
 */
public class BitmapWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uuid = UUID.randomUUID().toString();
    public int width;
    public int height;

    /**
     * Draws the drawable into a bitmap of its own size and writes it to this image's file. A
     * missing drawable leaves the image as it was.
     */
    public void saveDrawable(Context context, Drawable drawable) {
        if (drawable == null) return;
        width = Math.max(drawable.getIntrinsicWidth(), 1);
        height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        try (FileOutputStream out = new FileOutputStream(SdkUtils.getCacheFile(context, "img", uuid))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads this image's file into the view, bypassing the loader's memory cache so a re-saved image shows.
     */
    public void loadIntoView(Context context, ImageView view) {
        Glide.with(context).load(SdkUtils.getCacheFile(context, "img", uuid))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(view);
    }
}
