package com.mivevo.iosdialpad.model;

/**
 * One phone number or email address of a contact, with its type label; isBlocked is only used for
 * numbers.
 */
public class ContactDetailModel {

    public String number;
    public String type;
    public boolean isBlocked;

    public ContactDetailModel(String number, String type, boolean isBlocked) {
        this.number = number;
        this.type = type;
        this.isBlocked = isBlocked;
    }

    /**
     * For emails and unblocked numbers; isBlocked is false.
     */
    public ContactDetailModel(String number, String type) {
        this(number, type, false);
    }
}
