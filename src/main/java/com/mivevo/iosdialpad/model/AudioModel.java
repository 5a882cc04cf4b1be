package com.mivevo.iosdialpad.model;

import android.net.Uri;

/**
 * One MediaStore audio item in the fake-call ringtone picker.
 */
public class AudioModel {
    /**
     * No constructor; every field starts null until the picker fills it.
     */
    public String audioTitle;
    public String duration;
    public String extension;
    public Uri uri;
}
