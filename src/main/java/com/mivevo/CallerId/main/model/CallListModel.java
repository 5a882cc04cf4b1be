/*
 * Holds a list of telecom calls with a separate size count, which the constructor stores as given
 * without checking it against the list.
 */
package com.mivevo.CallerId.main.model;

import android.telecom.Call;

import java.util.List;

public class CallListModel {

    public int size;
    public List<Call> list;

    public CallListModel(int size, List<Call> list) {
        this.size = size;
        this.list = list;
    }
}
