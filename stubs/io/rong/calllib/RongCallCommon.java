/*
 * Stand-in for the Rong call library (io.rong.calllib), which no registry serves: call constants.
 */
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType { VIDEO }
}
