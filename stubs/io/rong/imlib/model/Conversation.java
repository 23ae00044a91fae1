/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: a conversation with one user or
 * one group, holding its messages, the latest of them and the count of unread ones.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public enum ConversationType { PRIVATE, GROUP }

    private final ConversationType conversationType;
    private final String targetId;
    private final List<Message> messages = new ArrayList<>();
    private String senderUserId;
    private String senderUserName;
    private int unreadMessageCount;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    /**
     * Appends a message; it becomes the latest one. senderUserName is null when not known.
     */
    public void addMessage(Message message, String senderUserName, boolean unread) {
        messages.add(message);
        senderUserId = message.getSenderUserId();
        this.senderUserName = senderUserName;
        if (unread) {
            unreadMessageCount++;
        }
    }

    /**
     * Returns a copy of the messages, oldest first, and marks them read.
     */
    public List<Message> readMessages() {
        unreadMessageCount = 0;
        return new ArrayList<>(messages);
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public MessageContent getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getContent();
    }

    public long getSentTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getSentTime();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
