package e.a.a.a.e.notify;

/**
 * ImageLoaderThread casts any callback to PushNotification, so only PushNotification
 * implementations work there.
 */
public interface NotificationCallback {
}
