/*
 * Stand-in for the Rong call library (io.rong.calllib), which no registry serves: a call placed or
 * taken, and whether it was accepted.
 */
package io.rong.calllib;

public class RongCallSession {
    private final String callId;
    private final String extra;
    boolean accepted;

    RongCallSession(String callId, String extra) {
        this.callId = callId;
        this.extra = extra;
    }

    public String getCallId() {
        return callId;
    }

    public String getExtra() {
        return extra;
    }
}
