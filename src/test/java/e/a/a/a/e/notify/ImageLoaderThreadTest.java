/*
 * Tests that ImageLoaderThread loads the images named in its URL map into the IdResponse and then
 * posts one notification under the id it was given. Each test writes local PNG files and passes
 * their file URLs keyed by the response's own key fields, runs the thread, waits for it and reads
 * the result from Robolectric's NotificationManager. With data "1" the test expects a large icon
 * and a big-picture style, with data "4" a custom content view whose background image is set, and
 * with an unloadable URL the notification still appears without the image.
 */
package e.a.a.a.e.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.ids.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderThreadTest {

    /**
     * Writes a solid 8x8 PNG into the cache and returns its file URL, so loading needs no network.
     */
    static String imageUrl(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.toURI().toURL().toString();
    }

    @Test
    public void setsTheImagesAndPostsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger shown = new AtomicInteger();
        // show is overridden only to count calls, then defers to the real one.
        IdResponse response = new IdResponse(app, new IdResponse.Data("1", "Title", "Summary")) {
            @Override
            public void show(int id) {
                shown.incrementAndGet();
                super.show(id);
            }
        };
        WeakHashMap<String, String> urls = new WeakHashMap<>();
        urls.put(response.largeIconKey, imageUrl(app, "icon"));
        urls.put(response.bigPictureKey, imageUrl(app, "picture"));
        ImageLoaderThread thread = new ImageLoaderThread(5, urls, response);
        thread.start();
        // A bounded join with an isAlive check turns a stuck thread into a failure instead of a
        // hung test.
        thread.join(60_000);
        assertFalse(thread.isAlive());
        // posted once, with both images set
        assertEquals(1, shown.get());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The thread's first argument is the id the notification is posted under.
        Notification notification = shadowOf(manager).getNotification(5);
        assertNotNull(notification);
        assertEquals(IdResponse.CHANNEL_ID, notification.getChannelId());
        // The channel is created in the manager, not only named on the notification.
        assertNotNull(manager.getNotificationChannel(IdResponse.CHANNEL_ID));
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(notification.getLargeIcon());
        // The big-picture template with the summary text shows the picture URL was used.
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Summary", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void customViewTypesGetTheImagesOnTheirView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IdResponse response = new IdResponse(app, new IdResponse.Data("4", "T", "S"));
        WeakHashMap<String, String> urls = new WeakHashMap<>();
        urls.put(response.backgroundKey, imageUrl(app, "bg"));
        ImageLoaderThread thread = new ImageLoaderThread(6, urls, response);
        thread.start();
        thread.join(60_000);
        assertFalse(thread.isAlive());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(6);
        assertNotNull(notification);
        assertNull(notification.getLargeIcon());
        // Inflates the notification's RemoteViews into a real view tree so its image and title can
        // be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        ImageView background = view.findViewById(ViewIds.ches_background_notification);
        assertNotNull(background.getDrawable());
        assertEquals("T", ((TextView) view.findViewById(ViewIds.ches_notification_title)).getText().toString());
    }

    @Test
    public void noImageStillShowsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IdResponse response = new IdResponse(app, new IdResponse.Data("1", "T", "S"));
        WeakHashMap<String, String> urls = new WeakHashMap<>();
        // Nothing can be loaded from this URL, so the thread must post without the icon.
        urls.put(response.largeIconKey, "http://127.0.0.1:1/none.png");
        ImageLoaderThread thread = new ImageLoaderThread(7, urls, response);
        thread.start();
        thread.join(60_000);
        assertFalse(thread.isAlive());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("T", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.getLargeIcon());
    }
}
