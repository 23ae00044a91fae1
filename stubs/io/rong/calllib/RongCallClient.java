/*
 * Stand-in for the Rong call library (io.rong.calllib), which no registry serves. A video call is a
 * device and network service; this one places no real call. It keeps the call session and the audio
 * settings it is given until the call is hung up.
 */
package io.rong.calllib;

import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.UUID;

public class RongCallClient {
    private static final RongCallClient instance = new RongCallClient();
    private RongCallSession callSession;
    private boolean localAudio;
    private boolean speakerphone;

    public static RongCallClient getInstance() {
        return instance;
    }

    public synchronized RongCallSession getCallSession() {
        return callSession;
    }

    public synchronized void startCall(Conversation.ConversationType conversationType, String targetId, List<String> userIds,
                                       List<String> observerUserIds, RongCallCommon.CallMediaType mediaType, String extra) {
        callSession = new RongCallSession(UUID.randomUUID().toString(), extra);
    }

    public synchronized void acceptCall(String callId) {
        if (callSession != null && callSession.getCallId().equals(callId)) {
            callSession.accepted = true;
        }
    }

    public synchronized void hangUpCall(String callId) {
        if (callSession != null && callSession.getCallId().equals(callId)) {
            callSession = null;
        }
    }

    public synchronized void setEnableLocalAudio(boolean enabled) {
        localAudio = enabled;
    }

    public synchronized void setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
    }
}
