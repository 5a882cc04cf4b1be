package com.mivevo.CallerId.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivevo.CallerId.extra.Constants;

/**
 * Forwards the system's show-missed-calls broadcast to CallLogNotificationsService.
 */
public final class MissedCallNotificationReceiver
        extends BroadcastReceiver
{
    /**
     * Null-safe equality; the constant is passed first, so a null action simply compares unequal.
     */
    public boolean isEqual(Object obj, Object obj2)
    {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            // The number extra may be absent, and notifyMissedCall then ignores the broadcast.
            if (isEqual(Constants.ACTION_SHOW_MISSED_CALLS_NOTIFICATION, intent.getAction()))
            {
                CallLogNotificationsService.notifyMissedCall(context,
                        intent.getStringExtra(Constants.EXTRA_NOTIFICATION_PHONE_NUMBER));
            }
        }
    }
}
