/*
 * Controls the ringing panel of ParentCallActivity for one telecom Call at a time. show(call)
 * stores the call, makes the panel visible and uses the stored theme to pick either the slide
 * control or the two image buttons; hide() hides the panel. Every user action ends in answer,
 * decline or rejectWithMessage. Each of these stops the announcer speech and then acts on the
 * stored call, and all of them do nothing until show has supplied a call. The message and reminder
 * sheets come from DialogUtils, whose callback position -100 opens a text input instead of a
 * listed choice.
 */
package com.mivevo.CallerId.main.incoming_call;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.main.ParentCallActivity;
import com.mivevo.CallerId.service.notification.CallReminderReceiver;
import com.mivevo.CallerId.utils.CallManager;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.model.QuickResponseModel;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.mitra.icall.dialer.callscreen.R;
import com.ncorti.slidetoact.SlideToActView;

import java.util.ArrayList;

/**
 * Drives the ringing panel: slide to answer, or the theme's answer and decline images, the
 * quick-response message sheet and the remind-me sheet.
 */
public class IncomingCallController {

    private final ParentCallActivity activity;
    private final Preference preference;
    private RelativeLayout lay_incoming;
    private SlideToActView slideToAnswer;
    private LinearLayout buttonLayout, loutMessage, loutRemind;
    private ImageView acceptImage, declineImage;
    /**
     * Decides which image answers. It is re-read from "AnswerLeft" (default true) each time show
     * uses the image theme.
     */
    private boolean answerLeft = true;

    /**
     * Null until the first show(). The action methods return early while it is null.
     */
    private Call call;

    public IncomingCallController(ParentCallActivity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        findByID();
        setOnClick();
    }

    private void findByID() {
        lay_incoming = activity.findViewById(R.id.lay_incoming);
        slideToAnswer = activity.findViewById(R.id.slide_to_answer);
        buttonLayout = activity.findViewById(R.id.linearbtn);
        acceptImage = activity.findViewById(R.id.accept);
        declineImage = activity.findViewById(R.id.decline);
        loutMessage = activity.findViewById(R.id.loutMessage);
        loutRemind = activity.findViewById(R.id.loutRemind);
    }

    private void setOnClick() {
        slideToAnswer.setOnSlideCompleteListener(view -> answer());
        // With "AnswerLeft" off the two images swap places, and so do their actions.
        acceptImage.setOnClickListener(v -> {
            if (answerLeft) answer();
            else decline();
        });
        declineImage.setOnClickListener(v -> {
            if (answerLeft) decline();
            else answer();
        });
        loutMessage.setOnClickListener(v -> openMessages());
        loutRemind.setOnClickListener(v -> openReminders());
    }

    private void answer() {
        if (call == null) return;
        // Speech stops before the call is answered, so the announcer is not still reading the
        // caller while the call connects.
        ICallApplication.stopTTS(activity.getApplicationContext());
        call.answer(VideoProfile.STATE_AUDIO_ONLY);
    }

    private void decline() {
        if (call == null) return;
        ICallApplication.stopTTS(activity.getApplicationContext());
        CallManager.disconnect(call);
    }

    private void rejectWithMessage(String msg) {
        if (call == null) return;
        ICallApplication.stopTTS(activity.getApplicationContext());
        // The true flag asks telecom to reject the call and send msg to the caller as a text
        // message.
        call.reject(true, msg);
    }

    private void openMessages() {
        // The texts array keeps the list's order, so a position from the dialog indexes both the
        // array and the list.
        ArrayList<QuickResponseModel> list = new TinyDB(activity).getListObject("quickResList", QuickResponseModel.class);
        String[] msgs = new String[list.size()];
        for (int i = 0; i < msgs.length; i++) msgs[i] = list.get(i).msg;
        DialogUtils.openMsgDialog(activity, msgs, position -> {
            // Any negative position other than -100 does nothing, and the call keeps ringing.
            if (position >= 0) {
                rejectWithMessage(msgs[position]);
            } else if (position == -100) {
                DialogUtils.openInputAlertDialog(activity, activity.getString(R.string.incall_custom_message),
                        activity.getString(R.string.incall_send), activity.getString(R.string.incall_cancel), this::rejectWithMessage);
            }
        });
    }

    private void openReminders() {
        // The two resource arrays run in parallel: the label at position p stands for minutes[p].
        // They must keep the same length and order.
        int[] minutes = activity.getResources().getIntArray(R.array.reminder_minutes);
        DialogUtils.openReminderDialog(activity, activity.getResources().getStringArray(R.array.reminder_delays), position -> {
            if (position >= 0) {
                remindLater(minutes[position]);
            } else if (position == -100) {
                DialogUtils.openInputAlertDialog(activity, activity.getString(R.string.incall_remind_minutes),
                        activity.getString(R.string.incall_set), activity.getString(R.string.incall_cancel), text -> {
                            try {
                                // For example, " 15 " trims to 15 and sets an alarm 15 minutes
                                // out. Empty or non-numeric text throws NumberFormatException, so
                                // no reminder is set and the call keeps ringing.
                                remindLater(Integer.parseInt(text.trim()));
                            } catch (NumberFormatException ignored) {
                                // not a number of minutes: no reminder
                            }
                        });
            }
        });
    }

    /**
     * Declines the call and sets an alarm that posts a call-back reminder for its number.
     */
    private void remindLater(int minutes) {
        if (call == null) return;
        String number = Utility.numberFromCall(call);
        decline();
        Intent intent = new Intent(activity, CallReminderReceiver.class).putExtra("reminderNumber", number);
        // One alarm per number: a new reminder for the same caller replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, number.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The 60000L literal makes the product a long. For example, 30 minutes gives 1,800,000 ms
        // after now. In int arithmetic the product would overflow above 35,791 minutes.
        Utility.setAlarm(activity, System.currentTimeMillis() + minutes * 60000L, pendingIntent);
    }

    /**
     * May be called again for the same call; a new call starts with a fresh slider.
     */
    public void show(Call call) {
        // fresh is true only for a different call or a hidden panel. It gates the bounce, so
        // repeated show calls for the same ringing call do not restart the animation.
        boolean fresh = this.call != call || lay_incoming.getVisibility() != View.VISIBLE;
        // The slider is reset only for a different call, so re-showing the same call leaves the
        // slider where it is.
        if (this.call != call) slideToAnswer.resetSlider();
        this.call = call;
        lay_incoming.setVisibility(View.VISIBLE);

        String green = preference.getString(Constant.cgreen, "default");
        String red = preference.getString(Constant.cred, "default");
        // A theme value containing "default" selects the slide control. Any other value is treated
        // as image URIs for the answer and decline buttons.
        if (green.contains("default")) {
            slideToAnswer.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            slideToAnswer.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            answerLeft = preference.getBoolean("AnswerLeft", true);
            // When answerLeft is false the green image goes into declineImage and the red one into
            // acceptImage. The click listeners swap their actions to match, so the green image
            // always answers.
            Glide.with(activity.getApplicationContext()).load(Uri.parse(answerLeft ? green : red)).into(acceptImage);
            Glide.with(activity.getApplicationContext()).load(Uri.parse(answerLeft ? red : green)).into(declineImage);
            // PNG themes bounce the answer button; GIF themes animate themselves.
            if (fresh && preference.getBoolean("CheckGIF", true)) {
                Utility.cancelBounce();
                // The bounce always targets whichever view holds the green answer image.
                Utility.bounceView(answerLeft ? acceptImage : declineImage, -1, 1500);
            }
        }
    }

    public void hide() {
        // The bounce is cancelled only when the panel was showing, since show starts a bounce only
        // when it makes the panel visible.
        if (lay_incoming.getVisibility() == View.VISIBLE) Utility.cancelBounce();
        lay_incoming.setVisibility(View.GONE);
    }
}
