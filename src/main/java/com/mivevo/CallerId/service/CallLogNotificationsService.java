/*
 * Turns a request to refresh missed-call notifications into a notification for one missed call
 * read from the call log. notifyMissedCall sends an intent carrying only the update action to this
 * service. onHandleIntent then runs on the worker thread that IntentService provides. If the
 * call-log read permission is granted, it starts a CallLogAsyncObserver, whose callback hands the
 * first missed call to a ColorCallNotificationListenerService. That helper comes from the in-call
 * service kept on the application object when one exists; otherwise a new one is created.
 */
package com.mivevo.CallerId.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.service.notification.ColorCallNotificationListenerService;
import com.mivevo.iosdialpad.observer.CallLogAsyncObserver;

public final class CallLogNotificationsService
        extends IntentService
{
    public CallLogNotificationsService()
    {
        super(CallLogNotificationsService.class.getName());
    }
    
    public static void notifyMissedCall(Context context, String phoneNumber)
    {
        // A null number stops the request here; the number only gates the request and is not put
        // into the intent.
        if (phoneNumber != null)
        {
            Intent localIntent = new Intent(context, CallLogNotificationsService.class);
            localIntent.setAction(Constants.ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS);
            if (context != null)
            {
                try
                {
                    // On Android startService can throw IllegalStateException when the app may not
                    // start services from the background; the exception is printed and that
                    // refresh is dropped.
                    context.startService(localIntent);
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onHandleIntent(Intent intent)
    {
        // The check is made for this app's own process and uid; the result is compared with
        // PERMISSION_GRANTED before the call log is touched.
        int permissionCheck = getApplicationContext().checkPermission("android.permission.READ_CALL_LOG",
                Process.myPid(),
                Process.myUid());
        // Read before the checks below; if the in-call service has not been created yet (a fresh
        // process), a helper of its own posts the notification.
        CallService inCallService = ((ICallApplication) getApplicationContext()).inCallService;
        
        // A null intent or a denied permission ends the work with no notification.
        if ((intent != null) && (permissionCheck == PackageManager.PERMISSION_GRANTED))
        {
            String action = intent.getAction();
            if ((action != null) &&
                    action.equals(Constants.ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS))
            {
                // The callback receives the call logs and the missed-call list; only the
                // missed-call list is used.
                new CallLogAsyncObserver(getApplicationContext(),
                        true,
                        true)
                        .startObserver((callLogs, missedCalls) ->
                        {
                            // An empty list posts nothing; otherwise only element 0 is notified,
                            // so several missed calls produce one notification.
                            if (missedCalls.size() != 0)
                            {
                                ColorCallNotificationListenerService colorCallNotificationListenerService =
                                        inCallService != null ? inCallService.colorCallNotificationListenerService
                                                : new ColorCallNotificationListenerService(getApplicationContext());
                                // A freshly constructed helper is never null, so this only guards
                                // a null helper field on an existing in-call service.
                                if (colorCallNotificationListenerService != null)
                                {
                                    colorCallNotificationListenerService.createMissedCall(
                                            missedCalls.get(0));
                                }
                            }
                        });
            }
        }
    }
}
