/*
 * Static helpers over the calls held by the application's bound InCallService. getCallList reads
 * the live list, and the finder methods pick one call from it by state, parent or conference
 * property. declineCall, merge and unholdCall then act on the call found. Finders return the first
 * match in list order or null, and disconnect, merge and unholdCall ignore a null call, so a
 * failed lookup does nothing. Phone-account lookups reach TelecomManager only after permission
 * checks, and give an empty list or null when a permission or the service is missing.
 */
package com.mivevo.CallerId.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.application.ICallApplication;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.List;

public class CallManager {

    /**
     * With a conference that is not on hold, the conference itself is ended; a held conference is
     * kept and the active standalone call is ended instead, or the conference if nothing else is
     * active.
     */
    public static void declineCall(Activity activity) {
        List<Call> calls=getCallList(activity.getApplicationContext());
        Call conferenceCall=getConferenceCall(activity.getApplicationContext());

        if (conferenceCall!=null)
        {
            if (conferenceCall.getState() != Call.STATE_HOLDING) {
                disconnect(conferenceCall);
            }
            else
            {
                if (getActiveCall(calls)!=null)
                {
                    disconnect(getActiveCall(calls));
                }
                else
                {
                    disconnect(conferenceCall);
                }
            }
        }
        else
        {
            // Without a conference, two or more calls end only the active top-level call; if none
            // is active, disconnect receives null and nothing happens. A single call is ended
            // whatever its state. With no calls, or no bound service, the activity is closed.
            if(calls != null && !calls.isEmpty())
            {
                if (calls.size()>1)
                {
                    disconnect(getActiveCall(calls));
                }
                else
                {
                    disconnect(calls.get(0));
                }
            }
            else
            {
                activity.finish();
            }

        }

    }

    /**
     * A ringing call is rejected without a text reply; a call in any other state is disconnected.
     */
    public static void disconnect(Call call) {

        if(call != null) {

            if (call.getState() == Call.STATE_RINGING) {
                call.reject(false,null);
            } else {
                call.disconnect();
            }
        }
    }


    /**
     * Returns the account for the handle only when at least one call-capable account is visible,
     * which also means the permission checks in getCallCapablePhoneAccounts passed; a
     * SecurityException from Telecom is printed and yields null.
     */
    private static PhoneAccount getAccountOrNull(Context context, PhoneAccountHandle handle) {

        try {

            if(context !=null) {
                List<PhoneAccountHandle> handles = getCallCapablePhoneAccounts(context);

                if (handles != null && !handles.isEmpty()) {
                    return getPhoneAccount(context, handle);
                }
            }

        } catch(SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first ringing call that has no parent, so conference participants are never
     * picked, or null.
     */
    public static Call getActionableCall(List<Call> calls) {
        if(calls != null && !calls.isEmpty()) {
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                if(call.getParent() == null) {
                    if (call.getState() == Call.STATE_RINGING)
                        return call;
                }
            }
        }
        return null;
    }


    /**
     * First call in the active state that has no parent, or null; a participant inside a
     * conference is never returned.
     */
    public static Call getActiveCall(List<Call> calls) {
        if(calls != null && !calls.isEmpty()) {
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                if(call.getState() == Call.STATE_ACTIVE && call.getParent() == null)
                {
                    return call;
                }

            }
        }
        return null;
    }

    /**
     * Gives an empty list instead of null when the phone-state check fails, so callers can test
     * isEmpty without a null check.
     */
    private static List<PhoneAccountHandle> getCallCapablePhoneAccounts(Context context) {

        if (hasReadPhoneStatePermission(context)){
            return getCallCapablePhoneAccounts(context,getTelecomManager(context));
        } else {
            return new ArrayList<>();
        }
    }

    public static List<Call> getCallList(Context context) {

        // The context must be the application object, because it is cast to ICallApplication; an
        // Activity here throws ClassCastException. Null means the in-call service is not bound.
        InCallService sv = ((ICallApplication)context).inCallService;

        if(sv == null)
            return null;
        return sv.getCalls();
    }

    /**
     * Copies the calls that have no parent into a new list; null or empty input returns null, not
     * an empty list.
     */
    public static List<Call> getCallWhichParentNull(List<Call> calls) {
        if(calls != null && !calls.isEmpty()) {
            ArrayList<Call> listFirst = new ArrayList<>();
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                if(call.getParent() == null)
                {
                    listFirst.add(call);
                }
            }
            return listFirst;
        }
        return null;
    }

    public static Call getConferenceCall(Context context) {
        List<Call> calls = getCallList(context);
        if(calls != null && !calls.isEmpty()) {
            for (Call call : calls) {
                Call.Details details = call.getDetails();
                // Requires both the conference property and more than one child, so a conference
                // reduced to a single participant is not returned.
                if(details.hasProperty(Call.Details.PROPERTY_CONFERENCE) && call.getChildren().size()>1) {
                    return call;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other finders, this does not skip conference children, so a held participant can
     * be returned.
     */
    public static Call getHoldCall(List<Call> calls) {
        if(calls != null && !calls.isEmpty()) {
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                if(call.getState() == Call.STATE_HOLDING)
                    return call;
            }
        }
        return null;
    }

    private static PhoneAccount getPhoneAccount(Context context, PhoneAccountHandle accountHandle) {
        return getPhoneAccount(getTelecomManager(context), accountHandle);
    }

    /**
     * An account without a label is treated as absent and null is returned.
     */
    public static PhoneAccount getSimAccount(Context mContext, PhoneAccountHandle phoneAccountHandle) {
        PhoneAccount phoneAccount = getAccountOrNull(mContext,phoneAccountHandle);
        if (phoneAccount != null && phoneAccount.getLabel() != null) {
            return phoneAccount;
        }
        return null;
    }

    private static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) (context == null ? null : context.getSystemService(Context.TELECOM_SERVICE));
    }

    private static boolean hasPermission(Context context, String permission) {
        // Checks the grant for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {

		 // Being the default app, as reported by Utility.isAppDefaultSet, counts as holding the
		 // permission without a runtime grant.
		 return Utility.isAppDefaultSet(context) ||
                 hasPermission(context,Manifest.permission.READ_PHONE_STATE);

    }

    public static boolean isEqual(Object o1, Object o2) {
        // Two nulls are equal; a null against a non-null is not.
        return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }

    public static void merge(Call call) {
        if(call != null) {
            // Prefers conferencing with the first call offered as conferenceable. Only when there
            // is none does it try merging, and only if the call advertises the merge capability;
            // otherwise nothing happens.
            List<Call> calls = call.getConferenceableCalls();
            if (!calls.isEmpty()) {
                call.conference(calls.get(0));
            } else {
                if (call.getDetails().can(Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
                    call.mergeConference();
                }
            }
        }
    }

    public static void unholdCall(Call call) {
        if(call != null)
            call.unhold();
    }

    private static PhoneAccount getPhoneAccount(TelecomManager telecomManager, PhoneAccountHandle accountHandle) {
        return telecomManager == null ? null : telecomManager.getPhoneAccount(accountHandle);
    }


    private static List<PhoneAccountHandle> getCallCapablePhoneAccounts(Context context, TelecomManager telecomManager) {
        // CALL_PHONE and READ_PHONE_STATE must both be granted before Telecom is asked for account
        // handles; a missing TelecomManager or permission yields an empty list.
        if(telecomManager != null) {

            List<PhoneAccountHandle> phoneAccountHandles;

            if (hasPermission(context, Manifest.permission.CALL_PHONE) && hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    phoneAccountHandles =  new ArrayList<>();
                }
                else
                    phoneAccountHandles =  telecomManager.getCallCapablePhoneAccounts();

            }
            else
            {
                // This toast is shown on every lookup made on the main thread while either
                // permission is missing; worker threads have no looper for it.
                if (Looper.myLooper() == Looper.getMainLooper())
                    Toast.makeText(context, context.getString(R.string.allow_phone_permission),Toast.LENGTH_LONG).show();

                phoneAccountHandles =  new ArrayList<>();
            }

            return phoneAccountHandles;
        } else {
            return new ArrayList<>();
        }
    }



}
