/*
 * Turns each incoming push message from the Rong push library into a local notification whose tap
 * opens NotifyTempActivity for the sender. The sender id and name go into the intent extras, and
 * the notification body combines the sender name with the push text. Both callbacks return true.
 */
package com.lorrorix.kingsuper.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.contacts.friend.NotifyTempActivity;
import com.lorrorix.kingsuper.util.NotifyUtil;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class SealNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        String senderId = pushNotificationMessage.getSenderId();
        String senderName = pushNotificationMessage.getSenderName();

        pushNotificationMessage.getSenderPortrait();

        // The body is the sender name, a full-width colon, then the push text, e.g. "Tom" and "hi"
        // give "Tom：hi".
        String content = senderName + "：" + pushNotificationMessage.getPushContent();

        Intent intent = new Intent(context, NotifyTempActivity.class);
        intent.putExtra("userId", senderId);
        intent.putExtra("userNickName", senderName);
        // SINGLE_TOP makes Android reuse an instance already on top of the task and hand it this
        // intent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code 100 and the intent are the same for every message, so all notifications
        // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest
        // sender. Tapping an older notification therefore opens the newest sender.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyUtil notifyService = new NotifyUtil(context, 1);


        notifyService.notify_normal_singline(mPendingIntent,
                R.drawable.uz_icon, "UniHome", "好友消息",

                content, true, true, false);

        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        return true;
    }

}
