/*
 * Plain call-log row values. It is Serializable so that a ContactHistoryBean holding a list of
 * them serializes as a whole.
 */
package com.mivevo.iosdialpad.model;

import java.io.Serializable;

/** One call-log row of a history entry. */
public class HistoryDetailBean implements Serializable {

    public long callDate;
    public String callDuration;
    public int callType;
    public String callLogId;

    public HistoryDetailBean(long callDate, String callDuration, int callType, String callLogId) {
        this.callDate = callDate;
        this.callDuration = callDuration;
        this.callType = callType;
        this.callLogId = callLogId;
    }
}
