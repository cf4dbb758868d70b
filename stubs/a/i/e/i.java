// Stand-in for the obfuscated NotificationCompat.Builder (a.i.e.i) over the framework's Notification.Builder:
// c(text) limits a text's length, a(bitmap) sets the large icon, a(style) the big-picture style.
package a.i.e;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class i extends Notification.Builder {
    public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    @SuppressWarnings("deprecation")
    public i(Context context, String channelId) {
        super(context);
        if (Build.VERSION.SDK_INT >= 26) {
            setChannelId(channelId);
        }
    }

    public static CharSequence c(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public i a(Bitmap bitmap) {
        setLargeIcon(bitmap);
        return this;
    }

    public i a(g style) {
        setStyle(style.toStyle());
        return this;
    }
}
