package com.lorrorix.kingsuper.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a notification under one id; a later one with the same id replaces it.
 */
public class NotifyUtil {
	private static final String CHANNEL_ID = "message";
	private final Context context;
	private final int notifyId;

	public NotifyUtil(Context context, int notifyId) {
		this.context = context;
		this.notifyId = notifyId;
	}

	/** A one-line notification that opens the intent when tapped and then goes away. */
	public void notify_normal_singline(PendingIntent intent, int smallIcon, String ticker, String title, String content,
			boolean sound, boolean vibrate, boolean lights) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		int defaults = (sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0)
				| (lights ? NotificationCompat.DEFAULT_LIGHTS : 0);
		manager.notify(notifyId, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(smallIcon).setTicker(ticker).setContentTitle(title).setContentText(content)
				.setContentIntent(intent).setAutoCancel(true).setDefaults(defaults).build());
	}
}
