/*
 * Holds the values of a call-log group; all fields are final apart from the public simColor, which
 * is filled from the constructor's iconTint argument. Every field is a String, an int or a list of
 * Serializable HistoryDetailBean, so the whole entry can be serialized, for example into a Bundle.
 */
package com.mivevo.iosdialpad.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Recents entry: consecutive call-log rows of one number (and SIM), newest first, with the
 * contact they belong to. A number not in the contacts has a null display name.
 */
public class ContactHistoryBean implements Serializable {

    private final String contactId;
    private final String name;
    /**
     * Kept apart from name. Only this one has a getter, and its null is what marks an unknown
     * number.
     */
    private final String displayName;
    private final String photoUri;
    private final String phoneNumber;
    private final ArrayList<HistoryDetailBean> details;
    private final String type;
    private final String date;
    private final String sim;
    private final String simSlot;
    private final String lookupKey;
    public int simColor;

    public ContactHistoryBean(String contactId, String name, String displayName, String photoUri, String phoneNumber,
                              ArrayList<HistoryDetailBean> details, String type, String date, String sim,
                              String simSlot, int iconTint, String lookupKey) {
        this.contactId = contactId;
        this.name = name;
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.phoneNumber = phoneNumber;
        this.details = details;
        this.type = type;
        this.date = date;
        this.sim = sim;
        this.simSlot = simSlot;
        this.simColor = iconTint;
        this.lookupKey = lookupKey;
    }

    public String getDisplayName() {
        // Null becomes the literal "Unknown", so callers never get null here, even for numbers not
        // in the contacts.
        return displayName == null ? "Unknown" : displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ArrayList<HistoryDetailBean> getDetails() {
        return details;
    }

    public String getSim() {
        return sim;
    }
}
