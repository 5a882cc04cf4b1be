package com.mivevo.CallerId.service.notification;

import android.graphics.Bitmap;

import com.mivevo.CallerId.main.model.CallModel;

/**
 * Caller details for the incoming-call notification, filled off the main thread.
 */
public class InNotificationModel {
    public CallModel callModel;
    public String phoneNumberOfCall;
    /**
     * When null, the notification title falls back to the number.
     */
    public String nameFromCall;
    public Bitmap imageOfUserCall;
}
