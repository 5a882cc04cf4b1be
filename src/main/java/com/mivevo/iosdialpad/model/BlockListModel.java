package com.mivevo.iosdialpad.model;

import android.net.Uri;

/**
 * One blocked number with the contact name and photo it matches, both null when none.
 */
public class BlockListModel {
    /**
     * The number is stored exactly as given.
     */
    public String number;
    public String displayName;
    public Uri photoUri;

    public BlockListModel(String number, String displayName, Uri photoUri) {
        this.number = number;
        this.displayName = displayName;
        this.photoUri = photoUri;
    }
}
