/*
 * Fills a list with six delay options. Tapping one schedules a broadcast to
 * FakeCallBroadcastReceiver after that delay and then leaves the screen.
 */
package com.mivevo.iosdialpad.controller;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevo.CallerId.service.notification.FakeCallBroadcastReceiver;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.activites.FakeCallSettingActivity;
import com.mitra.icall.dialer.callscreen.R;

public class FakeCallerScheduleController {

    public FakeCallerScheduleController(FakeCallSettingActivity activity) {
        LinearLayout scheduleLout = activity.findViewById(R.id.scheduleLout);
        // Clearing first keeps repeated construction from stacking duplicate rows.
        scheduleLout.removeAllViews();

        String[] title = new String[]{"10 second", "30 second", "1 minute", "5 minute", "10 minute", "30 minute"};
        // Values are in milliseconds and pair with title by index; the loop runs to title.length,
        // so both arrays must keep the same length.
        long[] duration = new long[]{10000, 30000, 60000, 300000, 600000, 1800000};

        for (int i = 0; i < title.length; i++) {
            String t = title[i];
            long d = duration[i];

            View view = activity.getLayoutInflater().inflate(R.layout.item_phone_account_list, null);
            scheduleLout.addView(view);

            TextView accountName = view.findViewById(R.id.textView);
            accountName.setText(t);
            accountName.setOnClickListener(v -> {
                Intent intent = new Intent(activity, FakeCallBroadcastReceiver.class);
                intent.putExtra("isFakeCall", true);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // The fire time is now plus the chosen delay, so "5 minute" gives now + 300000 ms.
                // Request code 0 and an identical intent make every option resolve to the same
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
                Utility.setAlarm(activity, System.currentTimeMillis() + d, pendingIntent);
                activity.onBackPressed();
            });
        }
    }
}
