/*
 * Drives the in-call keypad overlay of an Activity. It looks up the keypad views once, then wires
 * each key to send a DTMF tone and append its character to the display, and wires the hide and
 * decline buttons. showDialer stores the active Call, shows the keypad in place of the top
 * section, contact name and bottom part, and slides it in. hideDialer slides it out and restores
 * those views when the animation ends. isVisible records which of the two states was entered last.
 */
package com.mivevo.CallerId.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.telecom.Call;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mivevo.CallerId.utils.CallManager;
import com.mitra.icall.dialer.callscreen.R;

public class DialerController {

    private final Activity activity;
    private View dialerView;
    private RelativeLayout loutDecline_;
    private RelativeLayout bottomPart;
    private RelativeLayout top_ll;
    /**
     * Passed in rather than looked up, yet it is hidden and shown together with the other
     * sections.
     */
    private final TextView swapContactName;

    private LinearLayout one, two, three, four, five, six, seven, eight, nine, star, zero, hash;

    private TextView editText, txtHideKeypad;

    /**
     * Null until showDialer; while it is null, key presses only update the displayed digits.
     */
    private Call call;

    private boolean isVisible = false;

    public DialerController(Activity activity, TextView swapContactName) {
        this.activity = activity;
        this.swapContactName = swapContactName;

        // findByID must run first because setOnClick attaches listeners to the fields it fills; a
        // view id missing from the activity layout leaves a null field and makes setOnClick throw
        // NullPointerException.
        findByID();
        setOnClick();
    }

    private void findByID() {
        dialerView = activity.findViewById(R.id.dialerView);
        loutDecline_ = activity.findViewById(R.id.loutDecline_);

        top_ll = activity.findViewById(R.id.top_ll);
        bottomPart = activity.findViewById(R.id.full_screen_view);

        one = activity.findViewById(R.id.loutNum1);
        two = activity.findViewById(R.id.loutNum2);
        three = activity.findViewById(R.id.loutNum3);
        four = activity.findViewById(R.id.loutNum4);
        five = activity.findViewById(R.id.loutNum5);
        six = activity.findViewById(R.id.loutNum6);
        seven = activity.findViewById(R.id.loutNum7);
        eight = activity.findViewById(R.id.loutNum8);
        nine = activity.findViewById(R.id.loutNum9);
        star = activity.findViewById(R.id.loutStar);
        zero = activity.findViewById(R.id.loutNum0);
        hash = activity.findViewById(R.id.loutHash);

        txtHideKeypad = activity.findViewById(R.id.txtHideKeypad);
        editText = activity.findViewById(R.id.txtKeypadDial);
        // Lets the user scroll the display when the typed digits overflow it.
        editText.setMovementMethod(new ScrollingMovementMethod());
    }

    private void setOnClick() {
        txtHideKeypad.setOnClickListener((v) -> hideDialer());

        one.setOnClickListener(v -> playTone('1'));

        two.setOnClickListener(v -> playTone('2'));

        three.setOnClickListener(v -> playTone('3'));

        four.setOnClickListener(v -> playTone('4'));

        five.setOnClickListener(v -> playTone('5'));

        six.setOnClickListener(v -> playTone('6'));

        seven.setOnClickListener(v -> playTone('7'));

        eight.setOnClickListener(v -> playTone('8'));

        nine.setOnClickListener(v -> playTone('9'));

        zero.setOnClickListener(v -> playTone('0'));

        star.setOnClickListener(v -> playTone('*'));

        hash.setOnClickListener(v -> playTone('#'));

        loutDecline_.setOnClickListener((v) -> CallManager.declineCall(activity));
    }

    /**
     * The tone is started and stopped at once, so each click sends one digit. The digit is
     * appended to the display even without a call; for example, "12" followed by '#' shows "12#".
     */
    private void playTone(char p) {
        if (call != null) {
            call.playDtmfTone(p);
            call.stopDtmfTone();
        }
        String prevNumber = editText.getText().toString();
        String newNumber = prevNumber + p;
        editText.setText(newNumber);
    }

    public void hideDialer() {
        if (dialerView != null) {
            // The views are swapped back only in onAnimationEnd, so the keypad stays on screen
            // during the 200 ms slide-down; nothing happens if the dialer view was not found.
            YoYo.with(Techniques.SlideOutDown).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Reached through the static accessors with DialerController.this because this
                    // code runs inside the anonymous listener.
                    getDialerView(DialerController.this).setVisibility(View.GONE);

                    getTopLayout(DialerController.this).setVisibility(View.VISIBLE);
                    getSwapContactName(DialerController.this).setVisibility(View.VISIBLE);

                    getBottomPart(DialerController.this).setVisibility(View.VISIBLE);
                    // isVisible stays true until this point, so isVisible() reports true during
                    // the slide-out.
                    setVisible(DialerController.this, false);
                }
            }).duration(200).playOn(dialerView);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }


    /**
     * Unlike hideDialer, this switches the views at once and then starts the slide-in. It clears
     * digits from an earlier session, and a null call shows the keypad without sending tones.
     */
    public void showDialer(Call call) {
        this.call = call;

        getDialerView(this).setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps these sections' space in the layout while the keypad
        // covers them.
        getTopLayout(this).setVisibility(View.INVISIBLE);

        getSwapContactName(this).setVisibility(View.INVISIBLE);
        getBottomPart(this).setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.SlideInUp).duration(200).playOn(dialerView);
        editText.setText("");

        isVisible = true;
    }

    /**
     * These static accessors let the anonymous animation listener in hideDialer reach the private
     * views and flag through an explicit controller argument.
     */
    public static RelativeLayout getTopLayout(DialerController dialerController) {
        return dialerController.top_ll;
    }

    public static TextView getSwapContactName(DialerController dialerController) {
        return dialerController.swapContactName;
    }

    public static RelativeLayout getBottomPart(DialerController dialerController) {
        return dialerController.bottomPart;
    }

    public static View getDialerView(DialerController dialerController) {
        return dialerController.dialerView;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setVisible(DialerController dialerController, boolean isVisible) {
        dialerController.isVisible = isVisible;

        return isVisible;
    }

}
