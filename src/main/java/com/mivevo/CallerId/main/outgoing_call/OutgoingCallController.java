/*
 * Runs the button panel for a live telecom call. The constructor binds the buttons once. After
 * that the hosting activity passes in the current call through show, state changes through
 * setLiveEvent and audio-route changes through updateAudioState. Handlers act either on the stored
 * call or on calls looked up through CallManager at click time. Mute and speaker go through the
 * InCallService held by the application object. setLiveEvent chooses a one-call or two-call button
 * set from the call state and the active and held calls, and updateCallListView swaps the visible
 * buttons to match.
 */
package com.mivevo.CallerId.main.outgoing_call;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.main.DialerController;
import com.mivevo.CallerId.main.ParentCallActivity;
import com.mivevo.CallerId.main.model.CallObject;
import com.mivevo.CallerId.utils.CallManager;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mitra.icall.dialer.callscreen.R;

import java.util.Collection;
import java.util.List;

public class OutgoingCallController {


    private final ParentCallActivity activity;
    private final TextView swapContactName;
    private DialerController dialerController;
    private LinearLayout loutVideoCall, loutMute, loutKeypad, loutSpeaker, loutDecline, loutMerge, loutAddCall, loutHold,
            loutSwap, loutContact;
    private RelativeLayout lay_outgoing;
    private ImageView ic_mute, ic_speaker, ic_hold, btnConferenceInfo;
    private boolean isConfCLicked = false;

    /**
     * Set only by show(Call). The hold and video-call handlers and updateCallListView read it, and
     * the hold button does nothing while it is null.
     */
    private Call call;

    /**
     * Contact data row ids for the two video-call MIME types of the current number's contact. They
     * are refilled on each video-call tap that finds a contact name, and the chooser treats a null
     * id as having no matching entry.
     */
    private Long videoCallIDForWA;
    private Long videoCallIDForWAB;
    /**
     * Copied from the application object by show or setLiveEvent and null until then, so mute and
     * speaker taps before that are ignored.
     */
    private InCallService inCallService;

    /**
     * findByID must run before setOnClick because the listeners attach to the views it resolves.
     * btnConferenceInfo is supplied by the caller and is not looked up in the layout.
     */
    public OutgoingCallController(ParentCallActivity activity, TextView swapContactName, ImageView btnConferenceInfo) {
        this.activity = activity;
        this.swapContactName = swapContactName;
        this.btnConferenceInfo = btnConferenceInfo;
        findByID();
        setOnClick();
    }

    /**
     * Sends a dial action with a tel: URI for the number to the package in Constant.DUO, as a new
     * task. A failure such as ActivityNotFoundException is logged and shown as a toast instead of
     * ending the activity.
     */
    private void duoVideoCallNewApproach(String number) {
        try {
            Intent intentDuoCall = new Intent();
            intentDuoCall.setAction("com.google.android.apps.tachyon.action.DIAL");
            intentDuoCall.setPackage(Constant.DUO);
            intentDuoCall.setData(Uri.parse("tel:" + number));
            intentDuoCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intentDuoCall);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs the activity's layout to be set already. The DialerController is also built here, so
     * it exists before the keypad handler uses it.
     */
    private void findByID() {
        lay_outgoing = activity.findViewById(R.id.lay_outgoing);
        loutMute = activity.findViewById(R.id.loutMute);
        loutKeypad = activity.findViewById(R.id.loutKeypad);
        loutSpeaker = activity.findViewById(R.id.loutSpeaker);
        loutAddCall = activity.findViewById(R.id.loutAddCall);
        loutMerge = activity.findViewById(R.id.loutMerge);
        loutSwap = activity.findViewById(R.id.loutSwap);
        loutVideoCall = activity.findViewById(R.id.loutVideoCall);
        loutHold = activity.findViewById(R.id.loutHold);
        loutContact = activity.findViewById(R.id.loutContact);
        loutDecline = activity.findViewById(R.id.loutDecline);
        ic_mute = activity.findViewById(R.id.ic_mute);
        ic_speaker = activity.findViewById(R.id.ic_speaker);
        ic_hold = activity.findViewById(R.id.ic_hold);
        dialerController = new DialerController(activity, swapContactName);

    }


    /**
     * Dims a disabled button to half opacity and restores full opacity when it is enabled, so the
     * look follows the clickable state.
     */
    private void setEnabled(View view, boolean showView) {
        if (showView) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
        view.setEnabled(showView);
    }

    /**
     * Draws a toggle icon black on a filled white circle when it is on, and white on an outlined
     * circle when it is off. The mute, hold and speaker icons use it.
     */
    private void setFilledView(ImageView imageView, boolean isFilled) {
        if (isFilled) {
            imageView.setBackgroundResource(R.drawable.white_fill_circle);
            imageView.setColorFilter(Color.BLACK);
        } else {
            imageView.setBackgroundResource(R.drawable.white_outline_circle);
            imageView.setColorFilter(Color.WHITE);
        }
    }

    private void setOnClick() {

        // Decline goes through CallManager with the activity instead of acting on the stored call.
        loutDecline.setOnClickListener(view -> CallManager.declineCall(activity));

        // isConfCLicked blocks repeat dialogs; it is cleared by the dialog's dismiss callback, or
        // at once when no dialog opens.
        btnConferenceInfo.setOnClickListener(v -> {
            if (isConfCLicked) return;
            isConfCLicked = true;
            try {
                Call conferenceCall = CallManager.getConferenceCall(activity.getApplicationContext());
                if (conferenceCall != null) {
                    DialogUtils.openConferenceDialog(activity, conferenceCall.getChildren(), dialog -> isConfCLicked = false);
                } else isConfCLicked = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                isConfCLicked = false;
            }
        });

        loutMute.setOnClickListener(view -> {
            if (inCallService == null) return;
            // The new value is the inverse of the service's current mute state rather than a local
            // flag, so the icon follows the real audio state even if mute was changed elsewhere.
            boolean muted = !inCallService.getCallAudioState().isMuted();
            inCallService.setMuted(muted);
            setFilledView(ic_mute, muted);
        });

        loutKeypad.setOnClickListener(view -> {
            // Taps are ignored while the dialer is open. The dialer is bound to the active call
            // from CallManager, not the stored call, and it does not open when no call is active.
            if (dialerController.isVisible()) return;
            Call call = CallManager.getActiveCall(CallManager.getCallList(activity.getApplicationContext()));
            if (call != null)
                dialerController.showDialer(call);
        });

        loutSpeaker.setOnClickListener(view -> {
            if (inCallService == null) return;
            CallAudioState audioState = inCallService.getCallAudioState();
            // When a Bluetooth route is supported, the user picks a route from a dialog. Otherwise
            // the button toggles directly between speaker and earpiece or wired headset.
            if ((audioState.getSupportedRouteMask() & CallAudioState.ROUTE_BLUETOOTH) != 0) {
                // The Bluetooth device list and the active device are only read from API 28 (P)
                // on. Older versions pass null for both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Collection<BluetoothDevice> bluetoothDevices = audioState.getSupportedBluetoothDevices();
                    // From API 31 (S), a denied BLUETOOTH_CONNECT is requested with request code 2
                    // and no dialog opens on this tap, so the user has to tap again after granting
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
                    } else
                        DialogUtils.openSpeakerOption(activity, bluetoothDevices, (audioState.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0, inCallService, audioState.getRoute(), audioState.getActiveBluetoothDevice());
                } else
                    DialogUtils.openSpeakerOption(activity, null, (audioState.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0, inCallService, audioState.getRoute(), null);

            } else {
                // Leaving speaker prefers the wired headset when the route mask supports it,
                // otherwise the earpiece. For example, a mask that includes ROUTE_WIRED_HEADSET
                // with the route on SPEAKER switches to WIRED_HEADSET.
                if (audioState.getRoute() == CallAudioState.ROUTE_SPEAKER) {

                    if ((audioState.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0)
                        inCallService.setAudioRoute(CallAudioState.ROUTE_WIRED_HEADSET);
                    else
                        inCallService.setAudioRoute(CallAudioState.ROUTE_EARPIECE);

                } else {
                    inCallService.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                }
            }
        });

        // Add call and contacts both open MainActivity, told apart only by the boolean extra
        // checkAddCall or checkContacts.
        loutAddCall.setOnClickListener(view ->
                activity.startActivity(new Intent(activity, MainActivity.class).putExtra("checkAddCall", true)));
        loutContact.setOnClickListener(view ->
                activity.startActivity(new Intent(activity, MainActivity.class).putExtra("checkContacts", true)));

        // Merges from the active call found in CallManager's list, not from the stored call.
        loutMerge.setOnClickListener(view -> CallManager.merge(CallManager.getActiveCall(CallManager.getCallList(activity.getApplicationContext()))));

        loutSwap.setOnClickListener(view -> {
            List<Call> callList = CallManager.getCallList(activity.getApplicationContext());
            Call holdCall = CallManager.getHoldCall(callList);
            Call conferenceCall = CallManager.getConferenceCall(activity.getApplicationContext());
            // A conference that is on hold is resumed. In every other case, with or without a
            // conference, the held call returned by CallManager.getHoldCall is resumed.
            if (conferenceCall != null) {
                if (conferenceCall.getState() == Call.STATE_HOLDING) {
                    CallManager.unholdCall(conferenceCall);
                } else {
                    CallManager.unholdCall(holdCall);
                }
            } else {
                CallManager.unholdCall(holdCall);
            }
        });

        loutVideoCall.setOnClickListener(view -> {
            String number = Utility.numberFromCall(call);
            // Video calling is offered only for a non-conference call whose number has a contact
            // name, because the video-call rows are looked up by that name.
            if (call != null && !(call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)) && !number.isEmpty()) {
                String name = PhoneBookUtils.searchDisplayName(activity, number);
                if (name != null) {
                    // Both ids are looked up before the dialog opens and kept in fields, so the
                    // chooser callback and the delayed launch read the same values.
                    videoCallIDForWA = PhoneBookUtils.getVideoCallID(name, "vnd.android.cursor.item/vnd.com.whatsapp.video.call", activity);
                    videoCallIDForWAB = PhoneBookUtils.getVideoCallID(name, "vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call", activity);
                    DialogUtils.openVideoCallDialog(activity, packageName -> {
                        // WhatsApp needs the contact's video-call row; without it the call is kept.
                        Long videoCallID = packageName.equals(Constant.WHATSAPP) ? videoCallIDForWA : videoCallIDForWAB;
                        if (!packageName.equals(Constant.DUO) && videoCallID == null) {
                            Toast.makeText(activity, activity.getString(R.string.no_app_video_call), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The phone call is disconnected first, and the video app is launched 500
                        // ms later through a Handler bound to the current UI thread's looper.
                        call.disconnect();
                        new Handler().postDelayed(() -> {
                            if (packageName.equals(Constant.DUO)) {
                                duoVideoCallNewApproach(number);
                            } else if (packageName.equals(Constant.WHATSAPP)) {
                                videoCall(videoCallIDForWA, packageName, "vnd.android.cursor.item/vnd.com.whatsapp.video.call");
                            } else {
                                videoCall(videoCallIDForWAB, packageName, "vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call");
                            }
                        }, 500);
                    });
                }

            }
        });

        // Toggles hold from the stored call's live state. The icon is not changed here, because
        // setLiveEvent redraws it from the state it receives.
        loutHold.setOnClickListener(view -> {
            if (call != null) {
                if (call.getState() == Call.STATE_HOLDING) {
                    call.unhold();
                } else {
                    call.hold();
                }
            }
        });
    }

    private void videoCall(Long videoCallID, String packageName, String type) {
        try {
            String action = "content://com.android.contacts/data/" + videoCallID;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(action), type);
            intent.setPackage(packageName);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the call last passed to show(Call), or null before that.
     */
    public Call getCall() {
        return call;
    }

    public void hide() {
        lay_outgoing.setVisibility(View.GONE);
    }

    /**
     * Updates the hold icon and the enabled state of add call, video and hold from the
     * CallObject's recorded state, then chooses the layout. Dialing, disconnecting and
     * disconnected always give the single-call layout. Any other state gives the two-call layout
     * only when CallManager's list holds both an active and a held call.
     */
    public void setLiveEvent(CallObject callObject, boolean isVideoBlocked) {
        // Picks up the service here when show has not stored it yet.
        if (inCallService == null) inCallService = ((ICallApplication) activity.getApplicationContext()).inCallService;
        setFilledView(ic_hold, callObject.getState() == Call.STATE_HOLDING);
        // States other than dialing and active, such as holding, leave these enabled flags as they
        // were.
        if (callObject.getState() == Call.STATE_DIALING) {
            setEnabled(loutAddCall, false);
            setEnabled(loutVideoCall, false);
            setEnabled(loutHold, false);
        } else if (callObject.getState() == Call.STATE_ACTIVE) {
            setEnabled(loutAddCall, true);
            setEnabled(loutVideoCall, true);
            setEnabled(loutHold, true);
        }
        if (callObject.getState() == Call.STATE_DIALING
                || callObject.getState() == Call.STATE_DISCONNECTING
                || callObject.getState() == Call.STATE_DISCONNECTED) {
            updateCallListView(1, isVideoBlocked);
        } else {
            List<Call> callList = CallManager.getCallList(activity.getApplicationContext());
            boolean isAnyCallActive = CallManager.getActiveCall(callList) != null;
            boolean isAnyCallHolding = CallManager.getHoldCall(callList) != null;
            if (isAnyCallActive && isAnyCallHolding) {
                // For example, one active call plus one held call gives a count of 2: add call,
                // video and hold are hidden, and merge, swap and contact are shown.
                updateCallListView(2, isVideoBlocked);
            } else {
                updateCallListView(1, isVideoBlocked);
            }
        }
    }

    /**
     * Stores the call, refreshes the service, shows the panel and applies the call's current state
     * at once through setLiveEvent, so the buttons are correct before any state event arrives.
     */
    public void show(Call call, boolean isVideoBlocked) {
        this.call = call;
        inCallService = ((ICallApplication) activity.getApplicationContext()).inCallService;
        lay_outgoing.setVisibility(View.VISIBLE);
        setLiveEvent(new CallObject(call, call.getState()), isVideoBlocked);
    }


    /**
     * A Bluetooth route shows the Bluetooth icon, always filled. Any other route shows the speaker
     * icon, filled only for ROUTE_SPEAKER, so earpiece and wired headset both look off.
     */
    public void updateAudioState(CallAudioState audioState) {
        int route = audioState.getRoute();
        if (route == CallAudioState.ROUTE_BLUETOOTH) {
            ic_speaker.setImageResource(R.drawable.ic_bluetooth);
            setFilledView(ic_speaker, true);
        } else {
            ic_speaker.setImageResource(R.drawable.ic_function_speaker_white);
            setFilledView(ic_speaker, route == CallAudioState.ROUTE_SPEAKER);
        }
    }

    /**
     * A count of 1 shows add call, video and hold and hides merge, swap and contact. Any other
     * count shows the reverse set.
     */
    public void updateCallListView(Integer callCount, boolean isVideoBlocked) {
        if (callCount == 1) {
            loutAddCall.setVisibility(View.VISIBLE);
            loutVideoCall.setVisibility(View.VISIBLE);
            if (call != null) {
                // A conference call with video blocked disables video and hold whatever its state.
                // Otherwise dialing disables them, active enables them, and other states keep the
                // current flags.
                if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE) && isVideoBlocked) {
                    setEnabled(loutVideoCall, false);
                    setEnabled(loutHold, false);
                } else {
                    if (call.getState() == Call.STATE_DIALING) {
                        setEnabled(loutVideoCall, false);
                        setEnabled(loutHold, false);
                    } else if (call.getState() == Call.STATE_ACTIVE) {
                        setEnabled(loutVideoCall, true);
                        setEnabled(loutHold, true);
                    }
                }
            }
            loutHold.setVisibility(View.VISIBLE);
            loutMerge.setVisibility(View.GONE);
            loutSwap.setVisibility(View.GONE);
            loutContact.setVisibility(View.GONE);
        } else {
            loutAddCall.setVisibility(View.GONE);
            loutVideoCall.setVisibility(View.GONE);
            loutHold.setVisibility(View.GONE);
            loutMerge.setVisibility(View.VISIBLE);
            loutSwap.setVisibility(View.VISIBLE);
            loutContact.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the panel and refreshes the service without touching the stored call or any button
     * state.
     */
    public void show() {
        inCallService = ((ICallApplication) activity.getApplicationContext()).inCallService;
        lay_outgoing.setVisibility(View.VISIBLE);
    }

}
