/*
 * Drives the outgoing-call panel of a FakeCallActivity. The constructor looks up the panel and its
 * decline button once and wires decline to finish the activity. show and hide then only toggle the
 * panel's visibility. Views are resolved at construction, so the activity's layout must already be
 * set when the controller is created.
 */
package com.mivevo.CallerId.main.outgoing_call;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivevo.CallerId.main.FakeCallActivity;
import com.mitra.icall.dialer.callscreen.R;

public class FakeOutgoingCallController {

    private final FakeCallActivity activity;
    private LinearLayout loutDecline;
    private RelativeLayout lay_outgoing;

    public FakeOutgoingCallController(FakeCallActivity activity) {
        this.activity = activity;
        findByID();
        setOnClick();
    }

    private void findByID() {
        lay_outgoing = activity.findViewById(R.id.lay_outgoing);
        loutDecline = activity.findViewById(R.id.loutDecline);
    }



    private void setOnClick() {
        loutDecline.setOnClickListener(view -> activity.finish());
    }

    public void hide() {
        lay_outgoing.setVisibility(View.GONE);
    }

    public void show() {
        lay_outgoing.setVisibility(View.VISIBLE);

    }



}
