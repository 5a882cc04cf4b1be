/*
 * Runs the fake incoming call screen. onCreate fills the caller name, number and optional photo
 * from Preference, hides the call panel of FakeOutgoingCallController and starts the ringtone
 * through NotificationHandlerService. Accepting stops the ringtone, removes the notification,
 * swaps the incoming layout for a running chronometer and shows the call panel. Declining only
 * finishes, and onDestroy then stops the ringtone and removes the notification, so leaving by
 * either button silences the call.
 */
package com.mivevo.CallerId.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.outgoing_call.FakeOutgoingCallController;
import com.mivevo.CallerId.utils.Preference;
import com.mitra.icall.dialer.callscreen.R;

/**
 * The fake incoming call: shows the stored fake caller and rings; Accept switches to the call
 * panel of FakeOutgoingCallController, Decline or End close the screen.
 */
public class FakeCallActivity extends AppCompatActivity {

    private Preference preference;
    private FakeOutgoingCallController fakeOutgoingCallController;
    private View lay_incoming;
    private TextView tv_status;
    private Chronometer chronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call);
        preference = new Preference(this);

        lay_incoming = findViewById(R.id.lay_incoming);
        tv_status = findViewById(R.id.tv_status);
        chronometer = findViewById(R.id.chronometer);
        ((TextView) findViewById(R.id.tv_contactName)).setText(preference.getString(Constants.PREF_FC_NAME, "XYZ"));
        ((TextView) findViewById(R.id.tv_contactNumber)).setText(preference.getString(Constants.PREF_FC_NUMBER, "0123456789"));
        String path = preference.getString(Constants.PREF_FC_IMAGE, null);
        // The file is decoded only when a path was stored. If decodeFile cannot read it, it
        // returns null and the layout's default image stays.
        Bitmap photo = path == null ? null : BitmapFactory.decodeFile(path);
        if (photo != null) {
            ((ImageView) findViewById(R.id.user_img)).setImageBitmap(photo);
        }

        fakeOutgoingCallController = new FakeOutgoingCallController(this);
        // The call panel starts hidden, and only answer() shows it.
        fakeOutgoingCallController.hide();
        findViewById(R.id.accept).setOnClickListener(v -> answer());
        findViewById(R.id.decline).setOnClickListener(v -> finish());

        // If showFakeCall already started the ringtone before this screen opened, startRing
        // returns early, so no second player is created.
        NotificationHandlerService.startRing(this, preference);
    }

    private void answer() {
        NotificationHandlerService.removeFakeNotification(this, preference);
        lay_incoming.setVisibility(View.GONE);
        tv_status.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the chronometer count from 0:00 at
        // the moment of answering.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        fakeOutgoingCallController.show();
    }

    @Override
    protected void onDestroy() {
        NotificationHandlerService.removeFakeNotification(this, preference);
        super.onDestroy();
    }
}
