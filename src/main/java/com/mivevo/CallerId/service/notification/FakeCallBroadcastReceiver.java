package com.mivevo.CallerId.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivevo.CallerId.main.NotificationHandlerService;
import com.mivevo.CallerId.utils.Preference;

/**
 * Target of the fake-call alarm set by FakeCallerScheduleController: starts the fake incoming call.
 */
public class FakeCallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents carrying isFakeCall true start the fake call. Any other broadcast reaching
        // this receiver does nothing.
        if (intent.getBooleanExtra("isFakeCall", false)) {
            NotificationHandlerService.showFakeCall(context, new Preference(context));
        }
    }
}
