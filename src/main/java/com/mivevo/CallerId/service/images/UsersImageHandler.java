/*
 * Turns a phone number into the caller's contact photo. PhoneBookUtils supplies a photo URI, which
 * is opened through the application context's ContentResolver and decoded into a Bitmap. Any
 * exception along the way is logged and ends in null, so callers get either a decoded photo or
 * null.
 */
package com.mivevo.CallerId.service.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;

import java.io.InputStream;

/**
 * Loads the phonebook photo of a caller.
 */
public class UsersImageHandler
{
    /**
     * Null for an empty number, a number without a photo, or any read error.
     */
    public static Bitmap userImageForPhoneNumber(String number)
    {
        if (number == null || number.isEmpty())
        {
            return null;
        }
        try
        {
            Context context = ICallApplication.getContext();
            String photoUri = PhoneBookUtils.getDisplayImage(context, number);
            if (photoUri == null)
            {
                return null;
            }
            // try-with-resources closes the stream once decoding finishes. decodeStream returns
            // null for data it cannot decode.
            try (InputStream stream = context.getContentResolver().openInputStream(Uri.parse(photoUri)))
            {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
