/*
 * Serves as the device's in-call service: the telecom framework reports each added and removed
 * call here. onCallAdded records the call on this service and on the application object, registers
 * CallbackService for per-call events, decides whether to open ParentCallActivity, and for a
 * ringing call starts background lookups for the notification and the spoken caller name. Worker
 * threads hand their results to responseHandler on the main looper, where the message code picks
 * the action. Call state, audio and conference changes are republished on LiveEventBus channels.
 * When the last call is removed, the notification is cancelled and a post-call screen may open.
 * onCreate must run before any call callback, because it creates the preference store and the
 * notification helper that the handler and onCallRemoved use.
 */
package com.mivevo.CallerId.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.ParentCallActivity;
import com.mivevo.CallerId.main.PostCallActivity;
import com.mivevo.CallerId.main.model.CallModel;
import com.mivevo.CallerId.main.model.CallObject;
import com.mivevo.CallerId.main.utils.FlashLight;
import com.mivevo.CallerId.service.notification.ColorCallNotificationListenerService;
import com.mivevo.CallerId.service.notification.InNotificationModel;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.PreferenceUtils;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

public class CallService
        extends InCallService
{
    public Call call;
    private String incomingNumber;
    public ColorCallNotificationListenerService colorCallNotificationListenerService;
    public final CallbackService callbackService = new CallbackService(this);
    public CallService callService;
    private Preference preference;
    
    /**
     * The main looper makes activity starts, notifications and speech run on the main thread,
     * whichever worker thread sent the message; any exception in a branch is caught and printed
     * instead of crashing the service.
     */
    public final Handler responseHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Code 1010109 opens the call screen with incomingNumber as read when the message
                // is handled, so a later onCallAdded may already have replaced it.
                if (msg.what == 1010109)
                {
                    Intent intent = new Intent(getApplicationContext(),
                            ParentCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("show_relaunch", false);
                    intent.putExtra("incomingNumber", incomingNumber);
                    intent.putExtra("isNew", true);
                    startActivity(intent);
                    // arg1 is 1 only on the unlocked-screen path of onCallAdded; the screen-off
                    // and locked paths send -1 and skip this. With more than one call, a list
                    // update carrying the latest call is posted after 100 ms.
                    if (msg.arg1 == 1)
                    {
                        if (getCalls().size() > 1)
                        {
                            LiveEventBus.get(Constants.UPDATE_CALL_LIST).postDelay(call, 100L);
                        }
                    }
                    
                }
                
                // msg.obj must be an InNotificationModel; any other type throws
                // ClassCastException, which the outer catch absorbs.
                if (msg.what == 269488144)
                {
                    InNotificationModel inNotificationModel =
                            (InNotificationModel) msg.obj;
                    colorCallNotificationListenerService
                            .createIncomingNotification(inNotificationModel);
                    
                }
                // The spoken text takes the looked-up name together with the current
                // incomingNumber.
                if (msg.what == 269488145)
                {
                    String name = (String) msg.obj;
                    ICallApplication.startTTS(getApplicationContext(), name, incomingNumber);
                }
                
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Finishes Post Call Screen
     */
    public static void cleanUpAskPop()
    {
        // The try covers only creating and starting the thread; an exception inside the thread is
        // not caught by it. The static reference is cleared after finishing, so a second call
        // finds nothing to close.
        try
        {
            new Thread(() ->
            {
                Activity activity = PostCallActivity.activity;
                if (activity != null)
                {
                    activity.finishAndRemoveTask();
                    PostCallActivity.activity = null;
                }
            }).start();
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * callService must be non-null, or this throws NullPointerException.
     */
    public static String getIncomingNumber(CallService callService)
    {
        return callService.incomingNumber;
    }
    
    /**
     * The contact lookup and image loading run off the main thread; the result reaches the UI
     * through responseHandler. A call without a handle gets an empty number.
     */
    public void createIncomingNotification(CallModel callModel)
    {
        new Thread(() ->
        {
            InNotificationModel inNotificationModel = new InNotificationModel();
            inNotificationModel.callModel = callModel;
            inNotificationModel.phoneNumberOfCall = Utility.numberFromCall(callModel.getCall());
            inNotificationModel.nameFromCall =
                    PhoneBookUtils.searchDisplayName(this,
                            inNotificationModel.phoneNumberOfCall);
            inNotificationModel.imageOfUserCall =
                    Utility.getImageOfUserCall(callModel, this);
            Message msg = new Message();
            msg.obj = inNotificationModel;
            // The handler passes this model to
            // colorCallNotificationListenerService.createIncomingNotification.
            msg.what = 269488144;
            responseHandler.sendMessage(msg);
        }).start();
    }
    
    @Override
    public void onCallAdded(Call call)
    {
        super.onCallAdded(call);
        // Every added call overwrites this field and the application's call and newCall fields, so
        // with two calls they hold the one added last.
        this.call = call;
        ((ICallApplication) getApplicationContext()).call = call;
        int launch = 0;
        
        // launch becomes 2 for the listed states. A ringing call, or any state not listed, keeps
        // 0; on an unlocked screen such a call opens the call screen only if another call exists
        // or the manufacturer check matches.
        if (call.getState() == Call.STATE_ACTIVE ||
                call.getState() == Call.STATE_DIALING ||
                call.getState() == Call.STATE_CONNECTING ||
                call.getState() == Call.STATE_HOLDING ||
                call.getState() == Call.STATE_DISCONNECTED ||
                call.getState() == Call.STATE_NEW ||
                call.getState() == Call.STATE_PULLING_CALL ||
                call.getState() == Call.STATE_SELECT_PHONE_ACCOUNT)
        {
            launch = 2;
        }
        
        
        // Registered before the screen decision so that state changes from this point on reach the
        // LiveEventBus subscribers.
        call.registerCallback(callbackService);
        
        PowerManager powerManager =
                (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();
        // A missing handle leaves incomingNumber null; otherwise the scheme-specific part of the
        // handle URI is used, e.g. tel:5551234 gives 5551234.
        if (call.getDetails() == null || call.getDetails().getHandle() == null)
        {
            incomingNumber = null;
        } else
        {
            incomingNumber = call.getDetails().getHandle().getSchemeSpecificPart();
        }
        ((ICallApplication) getApplicationContext()).newCall = call;
        
        // With the screen off, or locked as checked below, the call screen always opens with arg1
        // -1, whatever the call state.
        if (!isScreenOn)
        {
            Message msg = new Message();
            msg.what = 1010109;
            msg.arg1 = -1;
            responseHandler.sendMessage(msg);
        } else
        {
            KeyguardManager myKM =
                    (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode())
            {
                Message msg = new Message();
                msg.what = 1010109;
                msg.arg1 = -1;
                responseHandler.sendMessage(msg);
            } else
            {
                // Example: an outgoing dialing call on an unlocked screen has launch 2 and opens
                // the screen with arg1 1; a lone ringing call on an unlocked screen opens nothing
                // here and relies on the incoming notification.
                if (launch == 2 || getCalls().size() > 1 ||
                        Build.MANUFACTURER.equalsIgnoreCase("vivo"))
                {
                    Message msg = new Message();
                    msg.what = 1010109;
                    msg.arg1 = 1;
                    responseHandler.sendMessage(msg);
                }
            }
        }
        if (call.getState() == Call.STATE_RINGING)
        {
            createIncomingNotification(new CallModel(call));
        }
        // starLED does nothing if the LED is already flashing or the LED preference is off.
        if (call.getState() == Call.STATE_RINGING) starLED();
        if (call.getState() == Call.STATE_RINGING)
        {
            // This lookup runs apart from the notification thread, and its message 269488145
            // triggers speech; the lambda reads the incomingNumber field when it runs, not a copy
            // taken here.
            new Thread(() ->
            {
                String name =
                        PhoneBookUtils.searchDisplayName(this, incomingNumber);
                Message msg = new Message();
                msg.obj = name;
                msg.what = 269488145;
                responseHandler.sendMessage(msg);
            }).start();
        }
    }
    
    @Override
    public void onCallAudioStateChanged(CallAudioState audioState)
    {
        // A null audio state is not posted, but the superclass is still called.
        if (audioState != null)
        {
            LiveEventBus.get(Constants.CALL_AUDIO_STATE).post(audioState);
        }
        super.onCallAudioStateChanged(audioState);
    }
    
    @Override
    public void onCallRemoved(Call call)
    {
        super.onCallRemoved(call);
        // After unregistering, the removed call no longer posts state changes.
        call.unregisterCallback(callbackService);
        // Subscribers get the removed call first; then any post-call screen left from an earlier
        // call is finished before a new one may open.
        LiveEventBus.get(Constants.UPDATE_CALL_LIST).post(call);
        cleanUpAskPop();
        String number = null;
        try
        {
            // For a conference the number comes from its first child. A missing child, details or
            // handle throws; the empty catch leaves number null, so no post-call screen opens.
            if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE))
            {
                number =
                        call.getChildren().get(0)
                                .getDetails()
                                .getHandle()
                                .getSchemeSpecificPart();
            } else
            {
                number = call.getDetails().getHandle().getSchemeSpecificPart();
            }
        } catch (Exception e)
        {
        
        }
        // Only when no calls remain: the notification is cancelled, and the post-call screen opens
        // if a number was found and the PostCallScreen preference is true, which is the default
        // when it is unset.
        if (getCalls().size() == 0)
        {
            colorCallNotificationListenerService.cancelCallNotification();
            if (number != null)
            {
                if (preference.getBoolean("PostCallScreen", true))
                {
                    Intent intent = new Intent(getApplicationContext(),
                            PostCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("number", number);
                    getApplicationContext().startActivity(intent);
                }
            }
        }
        
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The service is published on the application object so CallLogNotificationsService can
        // reuse this service's notification helper.
        callService = this;
        preference = new Preference(this);
        ((ICallApplication) getApplicationContext()).inCallService = callService;
        colorCallNotificationListenerService =
                new ColorCallNotificationListenerService(getApplicationContext());
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }
    
    /**
     * Guards both methods: starLED starts flashing at most once until stopLED runs, and stopLED
     * acts only after a start.
     */
    private boolean isLedOn = false;
    
    /**
     * Starts Flashing Led
     */
    public void starLED()
    {
        if (!isLedOn)
        {
            if (PreferenceUtils.getInstance().getBoolean(Constants.LED_FLASH))
            {
                FlashLight.get(this)
                        .blink(800, -1);
                isLedOn = true;
            }
        }
    }
    
    /**
     * stops Flashing Led
     */
    public void stopLED()
    {
        if (isLedOn)
        {
            FlashLight.get(this).stopBlinking();
            FlashLight.get(this)
                    .blink(800,
                            1);
            // Resetting the flag lets the next ringing call start flashing again.
            isLedOn = false;
        }
    }
    
    /**
     * Inner class: getApplicationContext in its methods resolves to the enclosing service, and its
     * callService field holds that same instance, passed in at construction.
     */
    public final class CallbackService
            extends android.telecom.Call.Callback
    {
        public final CallService callService;
        
        public CallbackService(CallService callService)
        {
            this.callService = callService;
        }
        
        @Override
        public void onCallDestroyed(Call call)
        {
        
        }
        
        @Override
        public void onCannedTextResponsesLoaded(Call call, List<String> cannedTextResponses)
        {
            super.onCannedTextResponsesLoaded(call, cannedTextResponses);
        }
        
        @Override
        public void onChildrenChanged(Call call, List children)
        {
            // Both this and onParentChanged post the conference call itself on the conference
            // channel; a null parent, as when a call leaves a conference, posts nothing.
            if (call != null)
            {
                LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE).post(call);
            }
        }
        
        @Override
        public void onConferenceableCallsChanged(Call call, List conferenceableCalls)
        {
        
        }
        
        @Override
        public void onConnectionEvent(Call call, String event, Bundle extras)
        {
        
        }
        
        @Override
        public void onDetailsChanged(Call call, Call.Details details)
        {
            super.onDetailsChanged(call, details);
        }
        
        @Override
        public void onHandoverComplete(Call call)
        {
            super.onHandoverComplete(call);
        }
        
        @Override
        public void onHandoverFailed(Call call, int error)
        {
            super.onHandoverFailed(call, error);
        }
        
        @Override
        public void onParentChanged(Call call, Call parent)
        {
            if (parent != null)
            {
                LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE).post(parent);
            }
        }
        
        @Override
        public void onPostDialWait(Call call, String remainingPostDialSequence)
        {
            super.onPostDialWait(call, remainingPostDialSequence);
        }
        
        @Override
        public void onRttInitiationFailure(Call call, int reason)
        {
            super.onRttInitiationFailure(call, reason);
        }
        
        @Override
        public void onRttModeChanged(Call call, int mode)
        {
            super.onRttModeChanged(call, mode);
        }
        
        @Override
        public void onRttRequest(Call call, int id)
        {
            super.onRttRequest(call, id);
        }
        
        @Override
        public void onRttStatusChanged(Call call, boolean enabled, Call.RttCall rttCall)
        {
            super.onRttStatusChanged(call, enabled, rttCall);
        }
        
        @Override
        public void onStateChanged(Call call, int state)
        {
            // On every state change the new state is posted, the application's call is set to this
            // call, and flashing stops, even if the new state is still ringing. Speech stops for
            // any state other than ringing.
            LiveEventBus.get(Constants.UPDATE_CALL_STATE)
                    .post(new CallObject(call,
                            state));
            ((ICallApplication) getApplicationContext()).call = call;
            stopLED();
            if (state != Call.STATE_RINGING)
            {
                ICallApplication.stopTTS(getApplicationContext());
            }
        }
        
        @Override
        public void onVideoCallChanged(Call call, InCallService.VideoCall videoCall)
        {
            super.onVideoCallChanged(call, videoCall);
        }
    }
    
    
}
