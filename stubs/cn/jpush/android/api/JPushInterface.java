/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves. There is no push server:
 * deliverNotification() brings a push in as JPush would. It broadcasts
 * cn.jpush.android.intent.NOTIFICATION_RECEIVED to the app's push receiver and shows the
 * notification; tapping it broadcasts cn.jpush.android.intent.NOTIFICATION_OPENED with the same
 * extras (cn.jpush.android.MSG_ID, NOTIFICATION_ID, TITLE, MESSAGE, EXTRA).
 */
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class JPushInterface {
    private static CustomPushNotificationBuilder notificationBuilder;
    private static int lastNotificationId;

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /**
     * The stand-in is given no alias (nothing in the app sets one), so there is none to remove.
     */
    public static void deleteAlias(Context context, int sequence) {
    }

    /**
     * Delivers a push notification; extra is the JSON of its custom fields, or null.
     */
    public static synchronized void deliverNotification(Context context, String msgId, String title, String message, String extra) {
        int id = ++lastNotificationId;
        Intent received = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", msgId).putExtra("cn.jpush.android.NOTIFICATION_ID", id)
                .putExtra("cn.jpush.android.TITLE", title).putExtra("cn.jpush.android.MESSAGE", message)
                .putExtra("cn.jpush.android.EXTRA", extra);
        context.sendBroadcast(received);
        Intent opened = new Intent(received).setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("jpush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jpush")
                .setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(message).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (notificationBuilder != null) {
            notificationBuilder.apply(builder, title, message);
        }
        manager.notify(id, builder.build());
    }
}
