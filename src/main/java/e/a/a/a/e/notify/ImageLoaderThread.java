/*
 * Downloads a set of images on its own thread, then puts them into a pending notification and
 * shows it. Each URL is keyed by a role name, and each downloaded bitmap keeps that key. The
 * callback's large-icon, big-picture and background keys decide where each bitmap goes. Standard
 * notifications get the bitmaps through the builder, types "4" and "5" through remote views, and
 * show is then called with the id given at construction.
 */
package e.a.a.a.e.notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import app.ids.ViewIds;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoaderThread extends Thread {
    public NotificationCallback callback;
    public WeakHashMap<String, String> imageUrls;
    public final int notificationId;

    @Override
    public void run() {
        // Keys match those of imageUrls. A failed open or download leaves its key out, and a
        // stream that BitmapFactory cannot decode stores null under the key.
        WeakHashMap<String, Bitmap> bitmaps = new WeakHashMap<>();
        for (Map.Entry<String, String> entry : imageUrls.entrySet()) {
            // Downloads run one after another; try-with-resources closes each stream even when
            // decoding fails.
            try (InputStream in = new URL(entry.getValue()).openStream()) {
                bitmaps.put(entry.getKey(), BitmapFactory.decodeStream(in));
            } catch (Exception ignored) {
            }
        }

        // Without a callback, the bitmaps are fetched and then discarded, and nothing is shown.
        if (callback != null) {
            // The callback must be an IdResponse; the builder, remote views, keys and data are all
            // read from it.
            IdResponse notification = (IdResponse) callback;
            try {
                // The loaded bitmaps are applied first, then show runs once, also when none loaded.
                for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
                    // types "4" and "5" use a custom layout, the others the builder's styles
                    if (!"4".equals(notification.data.type) && !"5".equals(notification.data.type)) {
                        // If one key matches several roles, its bitmap is applied to each of them.
                        if (notification.largeIconKey.equals(entry.getKey())) {
                            notification.builder.setLargeIcon(entry.getValue());
                        }
                        if (notification.bigPictureKey.equals(entry.getKey())) {
                            // The big-picture style also carries the title and summary from the
                            // data, shown when the notification is expanded.
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            style.setBigContentTitle(notification.data.title);
                            style.setSummaryText(notification.data.summary);
                            style.bigPicture(entry.getValue());
                            notification.builder.setStyle(style);
                        }
                    } else {
                        // RemoteViews calls setImageBitmap on the view with this id; for these
                        // types, a bitmap under the big-picture key is ignored.
                        if (notification.backgroundKey.equals(entry.getKey())) {
                            notification.remoteViews.setBitmap(ViewIds.ches_background_notification, "setImageBitmap",
                                    entry.getValue());
                        }
                        if (notification.largeIconKey.equals(entry.getKey())) {
                            notification.remoteViews.setBitmap(ViewIds.ches_large_icon_notification, "setImageBitmap",
                                    entry.getValue());
                        }
                    }
                }
                notification.show(notificationId);
            } catch (Exception ignored) {
            }
        }
    }

    public ImageLoaderThread(int notificationId, WeakHashMap<String, String> imageUrls, NotificationCallback callback) {
        this.callback = callback;
        this.imageUrls = imageUrls;
        this.notificationId = notificationId;
    }
}
