package e.a.a.a.e.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.util.HashMap;

public final class NotificationChannelHelper {
    public static NotificationChannelHelper instance = null;
    public NotificationManager manager;
    public HashMap<String, NotificationChannel> channels = new HashMap<>();

    /**
     * Creates the helper on the first call. Later calls return that same object.
     */
    public static NotificationChannelHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationChannelHelper.class) {
                if (instance == null) {
                    instance = new NotificationChannelHelper();
                }
            }
        }
        return instance;
    }
}
