/*
 * Empty marker type; the image loader casts its callback to IdResponse.
 */
package e.a.a.a.e.notify;

public interface NotificationCallback {
}
