/*
 * Checks which call CallManager.declineCall acts on, using a TelecomDriver that holds fake calls
 * and records the requests made on them. With a single ringing call, End rejects it; once no calls
 * are left, End finishes the screen. With a held conference and an active call, End disconnects
 * the active one, and once the conference itself is active, the conference is disconnected. A last
 * test checks that Utility.rotateView leaves the view alone after its activity is destroyed.
 */
package com.mivevo.CallerId.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telecom.Call;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import testsupport.TelecomDriver;

/** Which call the End button ends (CallManager.declineCall); the in-call view helpers of Utility. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    private TelecomDriver telecom;
    private Activity screen;

    @Before
    public void setUp() {
        telecom = new TelecomDriver();
        screen = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void endRejectsARingingCallAndClosesWhenNoneIsLeft() {
        // requests("reject") returns the recorded reject requests in order, so exactly one entry
        // is expected here.
        Call call = telecom.add("c1", "5550101", Call.STATE_RINGING);
        CallManager.declineCall(screen);
        assertEquals(List.of("rejectCall c1 false null"), telecom.requests("reject"));
        // With the call removed the driver holds no calls, and declineCall is then expected to
        // finish the screen instead of sending a request.
        telecom.remove(call);
        CallManager.declineCall(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void endWithAHeldConferenceEndsTheActiveCall() {
        Call conference = telecom.call("conf", null, Call.STATE_HOLDING);
        telecom.setProperties(conference, Call.Details.PROPERTY_CONFERENCE);
        // The conference's children are attached through the Call field named mChildren, so a
        // conference can be built without the telecom service.
        TelecomDriver.link(conference, "mChildren", telecom.call("l1", "5550101", Call.STATE_HOLDING),
                telecom.call("l2", "5550300", Call.STATE_HOLDING));
        telecom.add(conference);
        telecom.add("c3", "5550400", Call.STATE_ACTIVE);
        CallManager.declineCall(screen);
        // The plain active call is disconnected, not the held conference.
        assertEquals(List.of("disconnectCall c3"), telecom.requests("disconnect"));

        telecom.setState(conference, Call.STATE_ACTIVE);
        CallManager.declineCall(screen);
        // The list holds every disconnect made so far, so the earlier c3 entry stays first.
        assertEquals(List.of("disconnectCall c3", "disconnectCall conf"), telecom.requests("disconnect"));
    }

    @Test
    public void rotationStopsWhenItsScreenIsDestroyed() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        View view = new View(controller.get());
        Utility.rotateView(controller.get(), view);
        controller.destroy();
        Thread.sleep(200);
        TelecomDriver.idle();
        // The sleeps and idles give any rotation work still scheduled time to run. The final check
        // expects the -1 set after destroy to be left as it is.
        view.setRotation(-1);
        Thread.sleep(300);
        TelecomDriver.idle();
        assertEquals(-1f, view.getRotation(), 0);
    }
}
