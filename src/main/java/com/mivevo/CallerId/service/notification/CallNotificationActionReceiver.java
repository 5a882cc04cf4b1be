/*
 * Handles the call notification buttons by intent action. acceptTag answers the actionable call
 * and opens ParentCallActivity, and declineTag ends one call. The call list is fetched from
 * CallManager on every broadcast instead of being stored, so the receiver acts on whatever calls
 * exist at the moment of the tap. Actions other than the two tags do nothing.
 */
package com.mivevo.CallerId.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.VideoProfile;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.ParentCallActivity;
import com.mivevo.CallerId.utils.CallManager;
import com.mivevo.CallerId.utils.Utility;

import java.util.List;

/**
 * Answer, Decline and Hang up of the call notifications.
 */
public class CallNotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Call> calls = CallManager.getCallList(context.getApplicationContext());
        Call ringing = CallManager.getActionableCall(calls);
        if (Constants.acceptTag.equals(intent.getAction())) {
            // Accept does nothing when there is no actionable call, for example when the call
            // ended before the tap.
            if (ringing == null) return;
            ringing.answer(VideoProfile.STATE_AUDIO_ONLY);
            // NEW_TASK is needed to start an activity from a receiver's context. The extras tell
            // ParentCallActivity that it was opened from the notification and give it the answered
            // number.
            context.startActivity(new Intent(context, ParentCallActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("fromNotification", true)
                    .putExtra("incomingNumber", Utility.numberFromCall(ringing)));
        } else if (Constants.declineTag.equals(intent.getAction())) {
            // A ringing call is rejected first; otherwise the active, else the first top-level call ends.
            Call call = ringing != null ? ringing : CallManager.getActiveCall(calls);
            List<Call> topLevel = CallManager.getCallWhichParentNull(calls);
            if (call == null && topLevel != null && !topLevel.isEmpty()) call = topLevel.get(0);
            CallManager.disconnect(call);
        }
    }
}
