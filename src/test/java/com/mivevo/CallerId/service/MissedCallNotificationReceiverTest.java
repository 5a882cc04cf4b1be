/*
 * Drives a missed-call broadcast by hand through the receiver and the notification service, then
 * checks the notification they post. Each call to missed adds a missed row to the call log and
 * delivers the telecom broadcast. It expects the receiver to start CallLogNotificationsService,
 * runs that intent service's handler on the test thread, and reads notification id 1011. Log rows
 * pile up within one test, so the second missed call there sees a count of two.
 * ContactsFixture.setUp and tearDown bracket every test, so the providers start and end in the
 * fixture's state.
 */
package com.mivevo.CallerId.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.CallLog;

import com.mivevo.iosdialpad.activites.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ContactsFixture;
import testsupport.SystemProviders;

/** Telecom's missed-call broadcast becomes the app's missed-call notification (E21). */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationReceiverTest {

    /**
     * The Robolectric application serves as the receiver's context and is also where started
     * services are recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /** Telecom tells the app about a missed call that the call log now holds. */
    private Notification missed(String number) {
        // The call-log row is written before the broadcast so that the service, run below, finds
        // it when it builds the notification.
        SystemProviders.addCall(number, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, "1");
        new MissedCallNotificationReceiver().onReceive(app, new Intent("android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION")
                .putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", number));
        // Robolectric records started services rather than running them. The test takes the
        // recorded intent and fails here if the receiver started a different service.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(CallLogNotificationsService.class.getName(), work.getComponent().getClassName());
        // onHandleIntent is called directly on the created service, so the work runs on the test
        // thread instead of the intent service's worker thread.
        Robolectric.buildIntentService(CallLogNotificationsService.class, work).create().get().onHandleIntent(work);
        ContactsFixture.idle();
        // Both missed calls are read back from id 1011, so the second post is expected to replace
        // the first rather than add another notification.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1011);
    }

    @Test
    public void missedCallsArePostedWithTheirCount() {
        // This number matches a fixture contact, so the text is expected to be that contact's
        // name. The second number matches none, so its text is the raw number.
        Notification first = missed("555-0300");
        assertEquals("Missed call", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Carl Young", first.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The first call's log row is still present, so the title counts two calls.
        Notification second = missed("555-0999");
        assertEquals("2 missed calls", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("555-0999", second.extras.getString(Notification.EXTRA_TEXT));
        // The first action's pending intent carries the latest number under reminderNumber, so the
        // callback targets the most recent caller.
        Intent callBack = shadowOf(second.actions[0].actionIntent).getSavedIntent();
        assertEquals("555-0999", callBack.getStringExtra("reminderNumber"));
    }
}
