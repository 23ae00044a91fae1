/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: a chat message pushed to the
 * device.
 */
package io.rong.push.notification;

import android.net.Uri;

import java.io.Serializable;

/**
 * Rong's PushNotificationMessage is Parcelable, but this stub is Serializable, so it travels in
 * intents as a serializable extra.
 */
public class PushNotificationMessage implements Serializable {
    private final String senderId;
    private final String senderName;
    private final String senderPortrait;
    private final String pushContent;

    public PushNotificationMessage(String senderId, String senderName, Uri senderPortrait, String pushContent) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderPortrait = senderPortrait == null ? null : senderPortrait.toString();
        this.pushContent = pushContent;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Uri getSenderPortrait() {
        return senderPortrait == null ? null : Uri.parse(senderPortrait);
    }

    public String getPushContent() {
        return pushContent;
    }
}
