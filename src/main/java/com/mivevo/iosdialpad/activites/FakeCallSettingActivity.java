/*
 * Runs a fake-call settings screen that holds an option list and three sub-panels (caller info,
 * ringtone, schedule) inside one activity. findByID builds the panel controllers and gives them a
 * shared Preference and the activity-result launcher. Tapping an option calls showLayout, which
 * swaps which panel is visible, updates both titles and shows or hides Save. Back first returns
 * from a panel to the option list and only then leaves the activity. A collapsing app bar shows
 * the small toolbar title only when it is fully collapsed.
 */
package com.mivevo.iosdialpad.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mivevo.iosdialpad.controller.FakeCallerInfoController;
import com.mivevo.iosdialpad.controller.FakeCallerRingtoneController;
import com.mivevo.iosdialpad.controller.FakeCallerScheduleController;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

public class FakeCallSettingActivity extends AppCompatActivity {
    private RelativeLayout back_layout, loutCallerInfo, loutSetRingTone, loutSetSchedule;
    private MaterialTextView text_save, tv_big_title, toolbarTitle;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private View viewBottomLine;
    private LinearLayout layoutCallerInfo, layoutSetRingTone, layoutSetSchedule, layoutOption;
    private FakeCallerInfoController fakeCallerInfoController;
    /**
     * Created at construction, before onCreate runs, and passed to the caller-info and ringtone
     * controllers so they can start activities and get results back through this activity.
     */
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    private void findByID() {
        back_layout = findViewById(R.id.back_layout);
        text_save = findViewById(R.id.text_save);
        tv_big_title = findViewById(R.id.tv_big_title);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        appBarLayout = findViewById(R.id.appbarLayout);
        viewBottomLine = findViewById(R.id.viewBottomLine);

        loutCallerInfo = findViewById(R.id.loutCallerInfo);
        loutSetRingTone = findViewById(R.id.loutSetRingTone);
        loutSetSchedule = findViewById(R.id.loutSetSchedule);

        layoutOption = findViewById(R.id.layoutOption);
        layoutCallerInfo = findViewById(R.id.layoutCallerInfo);
        layoutSetRingTone = findViewById(R.id.layoutSetRingTone);
        layoutSetSchedule = findViewById(R.id.layoutSetSchedule);

        Preference preference = new Preference(this);
        // Only the caller-info controller is kept in a field, because show() and hideKeyboard()
        // are called on it later and it receives the Save button; the ringtone and schedule
        // controllers are built here and not referenced again in this class.
        fakeCallerInfoController = new FakeCallerInfoController(this, text_save, preference, activityLauncher);
        new FakeCallerRingtoneController(this, preference, activityLauncher);
        new FakeCallerScheduleController(this);
    }

    /**
     * True while any sub-panel is showing; onBackPressed uses it to choose between returning to
     * the option list and leaving the screen.
     */
    private boolean isVisible() {
        return layoutCallerInfo.getVisibility() == View.VISIBLE ||
                layoutSetRingTone.getVisibility() == View.VISIBLE ||
                layoutSetSchedule.getVisibility() == View.VISIBLE;
    }

    private void setOnClick() {
        back_layout.setOnClickListener(view -> onBackPressed());
        loutCallerInfo.setOnClickListener(view -> {
            fakeCallerInfoController.show();
            showLayout(layoutCallerInfo, View.VISIBLE, getString(R.string.caller_info));
        });
        loutSetRingTone.setOnClickListener(view -> showLayout(layoutSetRingTone, View.GONE, getString(R.string.set_ringtone)));
        loutSetSchedule.setOnClickListener(view -> showLayout(layoutSetSchedule, View.GONE, getString(R.string.schedule_call)));
    }

    /**
     * Hides the option list and all three panels, then shows visibleLayout, so only one is on
     * screen at a time. save is a View visibility constant for the Save button, and only the
     * caller-info option passes VISIBLE. The app bar is expanded without animation so the large
     * title is in view after each switch.
     */
    private void showLayout(View visibleLayout, int save, String title) {
        layoutOption.setVisibility(View.GONE);
        layoutCallerInfo.setVisibility(View.GONE);
        layoutSetRingTone.setVisibility(View.GONE);
        layoutSetSchedule.setVisibility(View.GONE);
        text_save.setVisibility(save);
        visibleLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText(title);
        tv_big_title.setText(title);
        appBarLayout.setExpanded(true, false);
    }

    @Override
    public void onBackPressed() {
        if (isVisible()) {
            fakeCallerInfoController.hideKeyboard();
            // Closes the keyboard, returns to the option list, hides Save and restores the
            // fake-call title.
            showLayout(layoutOption, View.GONE, getString(R.string.fake_call));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_setting);
        findByID();
        setOnClick();

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when the bar is fully expanded and grows negative as it
            // collapses. With a total scroll range of 200 px, an offset of -200 gives 200 - 200 =
            // 0, which counts as collapsed and shows the small title and bottom line.
            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                //  Collapsed
                toolbarTitle.setVisibility(View.VISIBLE);
                viewBottomLine.setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            } else if (verticalOffset == 0) {
                //  Expanded
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            } else {
                //  Somewhere in between
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            }
        });
    }
}
