/*
 * Pairs a telecom call with a state integer that is stored apart from the call, so a state value
 * can be recorded with the call and read back later. The setters can replace either part at any
 * time.
 */
package com.mivevo.CallerId.main.model;

import android.telecom.Call;

public final class CallObject {

    private Call call;
    private int state;

    public CallObject(Call call, int state) {
        this.call = call;
        this.state = state;
    }

    public final Call getCall() {
        return this.call;
    }

    public final int getState() {
        return this.state;
    }

    public final void setCall(Call call) {
        this.call = call;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
