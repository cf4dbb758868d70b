package e.a.a.a.e.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * A push notification under construction, the callback that ImageLoaderThread fills with the
 * downloaded images and shows: the builder's large icon and big picture, or for types "4" and "5"
 * the custom view's background and icon.
 */
public class IdResponse implements NotificationCallback {
    public static final String CHANNEL_ID = "cheshmak_push";
    public final Context context;
    public final Data data;
    public final NotificationCompat.Builder builder;
    public RemoteViews remoteViews;
    public String largeIconKey = "largeIcon";
    public String bigPictureKey = "bigPicture";
    public String backgroundKey = "background";

    @SuppressWarnings("deprecation")
    public IdResponse(Context context, Data data) {
        this.context = context;
        this.data = data;
        builder = new NotificationCompat.Builder(context, NotificationChannelHelper.getInstance().getChannel(context, CHANNEL_ID, "Notifications"));
        builder.setSmallIcon(android.R.drawable.stat_notify_chat);
        builder.setContentTitle(data.title);
        builder.setContentText(data.summary);
        builder.setAutoCancel(true);
        if ("4".equals(data.type) || "5".equals(data.type)) {
            remoteViews = new RemoteViews(context.getPackageName(), "4".equals(data.type)
                    ? LayoutIds.ches_image_notification_view : LayoutIds.ches_simple_notification_background_image_view);
            remoteViews.setTextViewText(ViewIds.ches_notification_title, data.title);
            remoteViews.setTextViewText(ViewIds.ches_notification_content, data.summary);
            builder.setContent(remoteViews);
        }
    }

    public void show(int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    /**
     * What the push says of its notification: its type ("4" and "5" have a custom view), title and
     * summary.
     */
    public static class Data {
        public final String type;
        public final String title;
        public final String summary;

        public Data(String type, String title, String summary) {
            this.type = type;
            this.title = title;
            this.summary = summary;
        }
    }
}
