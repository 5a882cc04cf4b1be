/*
 * Holds one contact's id, names, number, row id, lookup key, photo id, type and starred flag, with
 * plain getters and setters; equals compares the contact id alone.
 */
package com.mivevo.iosdialpad.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serialization covers every field, including the Uri, which is kept as its string.
 */
public class ContactBean implements Serializable {

    private String contactId;
    private String originalName;
    private String displayName, phoneNumber ;
    private long rowId;
    private String contactUri;

    private String lookUpKey, photoId, type;
    private int isStarred;



    /**
     * Sets only the id, which is all equals needs to match this bean against others.
     */
    public ContactBean(String contactId) {
        this.contactId = contactId;

    }

    public ContactBean() {

    }

    @Override
    public boolean equals(Object obj) {
        // Only contactId is compared. The argument must be a ContactBean, and both beans need a
        // non-null contactId, or the cast or the call throws.
        ContactBean other=(ContactBean)obj;
        return other.contactId.equals(contactId);
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * A new Uri is parsed on each call, and null stays null in both the getter and the setter.
     */
    public Uri getContactUri() {
        return contactUri == null ? null : Uri.parse(contactUri);
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIsStarred() {
        return isStarred;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhotoId() {
        return photoId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getType() {
        return type;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri == null ? null : contactUri.toString();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIsStarred(int isStarred) {
        this.isStarred = isStarred;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
