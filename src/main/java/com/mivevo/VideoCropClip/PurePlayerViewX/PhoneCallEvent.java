/*
 * Immutable carrier of a single call-state integer, fixed when the event is constructed.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

public class PhoneCallEvent {

    private int callState;
    public PhoneCallEvent(int callState) {
        this.callState = callState;
    }

    public int getCallState() {
        return callState;
    }
}
