// Stand-in for AndroidX NotificationCompat (androidx.core.app.NotificationCompat): its Builder works over the
// framework's Notification.Builder; limitCharSequenceLength limits a text's length, setLargeIcon sets the large
// icon, setStyle the big-picture style. BigPictureStyle keeps its big content title, summary text and picture
// and is applied as the framework's BigPictureStyle.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {

    /**
     * Unlike AndroidX, whose NotificationCompat.Builder is a standalone builder, this one extends
     * the framework Notification.Builder, so the framework setters apply directly.
     */
    public static class Builder extends Notification.Builder {
        public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

        @SuppressWarnings("deprecation")
        public Builder(Context context, String channelId) {
            super(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannelId(channelId);
            }
        }

        public static CharSequence limitCharSequenceLength(CharSequence text) {
            if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
                return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
            }
            return text;
        }

        @Override
        public Builder setLargeIcon(Bitmap bitmap) {
            super.setLargeIcon(bitmap);
            return this;
        }

        public Builder setStyle(BigPictureStyle style) {
            setStyle(style.toStyle());
            return this;
        }
    }

    /**
     * Unlike AndroidX, this style does not extend NotificationCompat.Style; it becomes a framework
     * style only through setStyle.
     */
    public static class BigPictureStyle {
        private CharSequence bigContentTitle;
        private CharSequence summaryText;
        private boolean summaryTextSet;
        private Bitmap picture;

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = Builder.limitCharSequenceLength(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            summaryText = Builder.limitCharSequenceLength(text);
            summaryTextSet = true;
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            this.picture = picture;
            return this;
        }

        public Notification.BigPictureStyle toStyle() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle().setBigContentTitle(bigContentTitle)
                    .bigPicture(picture);
            if (summaryTextSet) {
                style.setSummaryText(summaryText);
            }
            return style;
        }
    }
}
