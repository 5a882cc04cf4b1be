package com.mivevo.iosdialpad.model;

/**
 * A quick-reply message; the built-in ones have canDelete false.
 */
public class QuickResponseModel {

    public String msg;
    /**
     * Both fields are public and can change after construction.
     */
    public boolean canDelete;

    public QuickResponseModel(String msg, boolean canDelete) {
        this.msg = msg;
        this.canDelete = canDelete;
    }
}
