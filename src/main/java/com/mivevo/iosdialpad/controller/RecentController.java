/*
 * Drives the recent-calls screen inside the host activity. It looks up its views once, fills a 60
 * dp native ad slot, and uses a segmented button to switch between an all-calls list and a
 * missed-calls list, fading one frame in and the other out. The owning code must call
 * loadRecentContacts once to attach both adapters, because refreshRecent only forwards new lists
 * to adapters that already exist. show() brings the whole recent layout to the front, and it also
 * clears the stored missed-call count and the missed-call notification.
 */
package com.mivevo.iosdialpad.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.mivevo.CallerId.service.notification.ColorCallNotificationListenerService;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.googlead.GoogleNativeAdView;
import com.mivevo.iosdialpad.adapter.RecentAdapter;
import com.mivevo.iosdialpad.googlead.GoogleNativeAdManager;
import com.mivevo.iosdialpad.model.ContactHistoryBean;
import com.mivevo.iosdialpad.views.AutofitRecyclerView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class RecentController {

    /**
     * Both stay null until the first loadRecentContacts call. Until then refreshRecent checks them
     * for null and does nothing.
     */
    public RecentAdapter recentAllAdapter, recentMissedAdapter;

    private final Activity activity;
    private final Preference preference;

    private GoogleNativeAdView googleNativeAdView;
    private RelativeLayout layout_recent;
    private SegmentedButtonGroup buttonGroup_recent;
    private FrameLayout frame_all, frame_missed;
    private AutofitRecyclerView recent_all_recycler_view, recent_missed_recycler_view;
    private LinearLayout recent_all_emptyLayout, recent_missed_emptyLayout;


    public RecentController(final Activity activity, final Preference preference) {
        this.activity = activity;
        this.preference = preference;

        // findByID must run first, because setOnClick and the ad setup below both dereference
        // fields it fills and would throw a NullPointerException otherwise.
        findByID();
        setOnClick();

        // Constant.dpToPx converts 60 dp into pixels for the height of the ad slot.
        googleNativeAdView.setHeight(Constant.dpToPx(60));
        googleNativeAdView.setNativeAdLoader(this.activity, GoogleNativeAdManager.getInstance().getNativeAd3(), true);
        googleNativeAdView.show();
    }

    /**
     * Each list is built only on its adapter's first call. Later calls see non-null adapters and
     * ignore the lists passed in, so updated data has to go through refreshRecent. Each recycler
     * view gets its empty-state layout, a vertical layout manager and a vertical over-scroll
     * effect before its adapter is set.
     */
    public void loadRecentContacts(final ArrayList<ContactHistoryBean> recentContactArrayList, final ArrayList<ContactHistoryBean> missedContactArrayList) {

        if (recentAllAdapter == null) {
            recent_all_recycler_view.setEmptyView(recent_all_emptyLayout);
            recent_all_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
            OverScrollDecoratorHelper.setUpOverScroll(recent_all_recycler_view, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            recentAllAdapter = new RecentAdapter(activity, recentContactArrayList, true);
            recent_all_recycler_view.setAdapter(recentAllAdapter);
        }

        if (recentMissedAdapter == null) {
            recent_missed_recycler_view.setEmptyView(recent_missed_emptyLayout);
            recent_missed_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
            OverScrollDecoratorHelper.setUpOverScroll(recent_missed_recycler_view, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            recentMissedAdapter = new RecentAdapter(activity, missedContactArrayList, true);
            recent_missed_recycler_view.setAdapter(recentMissedAdapter);
        }
    }

    public void refreshRecent(final ArrayList<ContactHistoryBean> allContactsArrayList, final ArrayList<ContactHistoryBean> missedContactsArrayList) {
        if (recentAllAdapter != null)
            recentAllAdapter.refresh(allContactsArrayList);

        if (recentMissedAdapter != null)
            recentMissedAdapter.refresh(missedContactsArrayList);
    }

    /**
     * Every time the screen is shown, the stored "missed_count" is reset to 0 and the missed-call
     * notification is removed.
     */
    public void show() {
        preference.setInteger("missed_count", 0);
        ColorCallNotificationListenerService.removeMissedNotification(activity);
        layout_recent.setVisibility(View.VISIBLE);
        // bringToFront raises this layout above its sibling views, so it draws over them.
        layout_recent.bringToFront();
    }


    private void findByID() {
        googleNativeAdView = activity.findViewById(R.id.googleNativeAdView);
        layout_recent = activity.findViewById(R.id.layout_recent);
        buttonGroup_recent = activity.findViewById(R.id.buttonGroup_recent);
        frame_all = activity.findViewById(R.id.frame_all);
        frame_missed = activity.findViewById(R.id.frame_missed);
        recent_all_recycler_view = activity.findViewById(R.id.recent_all_recycler_view);
        recent_missed_recycler_view = activity.findViewById(R.id.recent_missed_recycler_view);
        recent_all_emptyLayout = activity.findViewById(R.id.recent_all_emptyLayout);
        recent_missed_emptyLayout = activity.findViewById(R.id.recent_missed_emptyLayout);
    }

    /**
     * Fades the view to zero alpha over 250 ms. Only when the fade ends does it set the view GONE,
     * so the view stops taking layout space and touches.
     */
    private void hide(final View view) {
        view.animate().alpha(0.0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    private void setOnClick() {
        buttonGroup_recent.setSelectionAnimationDuration(200);
        // Position 0 is the all-calls tab, and any other position shows the missed-calls frame.
        buttonGroup_recent.setOnPositionChangedListener(position -> {
            if (position == 0) {
                show(frame_all);
                hide(frame_missed);
            } else {
                show(frame_missed);
                hide(frame_all);
            }
        });
    }

    /**
     * The view is made VISIBLE before its alpha fades to 1 over 200 ms, since a GONE view would
     * not be drawn during the fade.
     */
    private void show(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }
}
