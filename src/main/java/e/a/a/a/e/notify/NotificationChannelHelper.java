/*
 * Lazily built singleton that creates notification channels once per id and remembers them.
 * getChannel registers a channel with default importance the first time an id is seen and returns
 * the id for a notification builder. Below Android 8 it only returns the id. The cache belongs to
 * the NotificationManager last seen and is emptied when a different one is obtained.
 */
package e.a.a.a.e.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;

public final class NotificationChannelHelper {
    public static volatile NotificationChannelHelper instance = null;
    public NotificationManager manager;
    public HashMap<String, NotificationChannel> channels = new HashMap<>();

    public static NotificationChannelHelper getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (NotificationChannelHelper.class) {
                if (instance == null) {
                    instance = new NotificationChannelHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The id of the notification channel, created with the notification manager on its first use
     * (Android 8 and later).
     */
    public synchronized String getChannel(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager current = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (current != manager) {
                manager = current;
                channels.clear();
            }
            // A known id skips creation, so a different name passed later has no effect.
            if (!channels.containsKey(id)) {
                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                channels.put(id, channel);
            }
        }
        return id;
    }
}
