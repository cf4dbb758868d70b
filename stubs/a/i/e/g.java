// Stand-in for the obfuscated NotificationCompat.BigPictureStyle (a.i.e.g): b big content title, c summary text,
// d whether the summary is set, e the picture; i.a(g) applies it as the framework's BigPictureStyle.
package a.i.e;

import android.app.Notification;
import android.graphics.Bitmap;

public class g {
    public CharSequence b;
    public CharSequence c;
    public boolean d;
    public Bitmap e;

    public Notification.BigPictureStyle toStyle() {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle().setBigContentTitle(b).bigPicture(e);
        if (d) {
            style.setSummaryText(c);
        }
        return style;
    }
}
