package com.mivevo.CallerId.service.telephonic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mivevo.iosdialpad.model.ContactBean;

/**
 * Phonebook lookups for a caller's number.
 */
public class ContactsHandler
{
    /**
     * The bean carries the contact's name and its number as stored in the phonebook (the key of
     * per-contact themes); both stay null when no contact matches. Null for an empty number.
     */
    public static ContactBean contactNameAndNumber(String number, Context context)
    {
        // Blank input returns null without a query. Callers must tell null (no input or failed
        // query) from an empty bean (no match).
        if (number == null || number.trim().isEmpty())
        {
            return null;
        }
        try
        {
            ContactBean callerIDInfoBean = new ContactBean();
            // PhoneLookup matches numbers loosely, so the stored NUMBER may differ in format from
            // the input. Encoding keeps characters such as # out of the path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            try (Cursor contactLookup = context.getContentResolver().query(uri, new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER},
                    null, null, null))
            {
                // Only the first row is used when several contacts match.
                if (contactLookup != null && contactLookup.moveToFirst())
                {
                    callerIDInfoBean.setDisplayName(contactLookup.getString(0));
                    callerIDInfoBean.setPhoneNumber(contactLookup.getString(1));
                }
            }
            return callerIDInfoBean;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
