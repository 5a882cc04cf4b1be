/*
 * Carries a title, a description and an optional bitmap that stays null unless it is set.
 */
package com.mivevo.CallerId.main.model;

import android.graphics.Bitmap;

public class NotificationModel {
    public String titleName;
    public String desc;
    public Bitmap bitmap = null;
}
