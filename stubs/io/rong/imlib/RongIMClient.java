/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: the chat client. There is no
 * chat server; it keeps the signed-in user's conversations and their messages in memory, and the
 * names of the chat's users, which the app's server registers as it does with Rong's server.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIMClient {
    public enum ErrorCode {}

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    private static final RongIMClient instance = new RongIMClient();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private static final Map<String, String> userNames = new ConcurrentHashMap<>();
    private String currentUserId = "";

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Signs a user in. With no token server the token is the user's id. Another user's sign-in
     * drops the conversations kept so far.
     */
    public static void connect(String token, ResultCallback<String> callback) {
        synchronized (instance) {
            if (!instance.currentUserId.equals(token)) {
                instance.conversations.clear();
            }
            instance.currentUserId = token;
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /**
     * What the app's server tells the chat service of a user (Rong's user/refresh): the name
     * that the service shows for their messages.
     */
    public static void refreshUser(String userId, String name) {
        userNames.put(userId, name);
    }

    /** The name the service knows the user by, null for a user it does not know. */
    public static String getUserName(String userId) {
        return userId == null ? null : userNames.get(userId);
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Answers on the calling thread, newest conversation first; only conversations holding a
     * message (opening a chat alone does not list it).
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            for (Conversation c : conversations.values()) if (c.getLatestMessage() != null) list.add(c);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(list);
    }

    /**
     * The messages of a conversation, oldest first; they count as read from now on.
     */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        return conversation(type, targetId).readMessages();
    }

    /**
     * Sends a message from the signed-in user.
     */
    public synchronized void sendMessage(Message message) {
        message.setSenderUserId(currentUserId);
        message.setSentTime(System.currentTimeMillis());
        conversation(message.getConversationType(), message.getTargetId()).addMessage(message, null, false);
    }

    /**
     * Takes in a message another user sent (its sender id set); it stays unread until its
     * conversation is shown.
     */
    public synchronized void receiveMessage(Message message, String senderUserName) {
        message.setSentTime(System.currentTimeMillis());
        conversation(message.getConversationType(), message.getTargetId()).addMessage(message, senderUserName, true);
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        String key = type + ":" + targetId;
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }
}
