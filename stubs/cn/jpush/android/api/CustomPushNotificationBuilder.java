/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: the look of a push
 * notification, a layout with an icon, a title and a text view.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class CustomPushNotificationBuilder {
    private final Context context;
    private final int layout;
    private final int iconViewId;
    private final int titleViewId;
    private final int textViewId;
    public int layoutIconDrawable;
    public String developerArg0;

    public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int textViewId) {
        this.context = context.getApplicationContext();
        this.layout = layout;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    void apply(NotificationCompat.Builder builder, String title, String text) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setImageViewResource(iconViewId, layoutIconDrawable);
        views.setTextViewText(titleViewId, title);
        views.setTextViewText(textViewId, text);
        builder.setCustomContentView(views);
        if (layoutIconDrawable != 0) {
            builder.setSmallIcon(layoutIconDrawable);
        }
    }
}
