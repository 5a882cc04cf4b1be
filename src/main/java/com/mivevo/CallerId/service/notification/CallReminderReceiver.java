package com.mivevo.CallerId.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the reminder alarm set on the ringing panel: posts the call-back notification.
 */
public class CallReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The number comes from the alarm's reminderNumber extra; the constructor registers the
        // channels before anything is posted.
        new ColorCallNotificationListenerService(context).createReminder(intent.getStringExtra("reminderNumber"));
    }
}
