/*
 * Runs the favourites panel: it binds its views, opens FavActivity from the add button, and shows
 * favourite contacts in a vertical list with an empty-state view. loadFavContacts builds the
 * adapter once and refreshFav pushes later data to it, so loading must happen first. Tapping a row
 * opens that contact's detail screen, and tapping delete removes the favourite through
 * PhoneBookUtils.
 */
package com.mivevo.iosdialpad.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivevo.iosdialpad.activites.CallHistoryDetailActivity;
import com.mivevo.iosdialpad.activites.FavActivity;
import com.mivevo.iosdialpad.adapter.FavouriteListAdapter;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.views.AutofitRecyclerView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FavController {

    private final Activity activity;
    private RelativeLayout fav_layout;
    private AutofitRecyclerView favContactsView;
    private LinearLayout emptyLayout;
    private FavouriteListAdapter favouriteListAdapter;
    private ImageView add_new;

    public FavController(Activity mActivity) {
        activity = mActivity;

        findByID();
        setOnClick();
    }

    private void findByID() {
        favContactsView = activity.findViewById(R.id.fav_recycler_view);
        fav_layout = activity.findViewById(R.id.fav_layout);
        emptyLayout = activity.findViewById(R.id.emptyLayout);
        add_new = activity.findViewById(R.id.add_new);
    }

    private void setOnClick() {
        // The "from" extra tells FavActivity it was opened from this panel, and the slide
        // animation replaces the default transition.
        add_new.setOnClickListener(v -> {
            Intent mIntent = new Intent(activity, FavActivity.class);
            mIntent.putExtra("from", FavActivity.fromFav);
            activity.startActivity(mIntent);
            activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        });
    }

    /**
     * Only the first call sets up the list and adapter; later calls change nothing, so new data
     * must go through refreshFav.
     */
    public void loadFavContacts(ArrayList<ContactBean> arrFavContactList) {
        if (favouriteListAdapter == null) {
            favContactsView.setEmptyView(emptyLayout);
            favContactsView.setLayoutManager(new LinearLayoutManager(activity));
            OverScrollDecoratorHelper.setUpOverScroll(favContactsView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

            favouriteListAdapter = new FavouriteListAdapter(activity, arrFavContactList, mFavouriteListListener);
            favContactsView.setAdapter(favouriteListAdapter);
        }
    }

    public void refreshFav(ArrayList<ContactBean> arrayList) {
        // Before loadFavContacts runs there is no adapter, so data passed here is dropped, not
        // queued.
        if (favouriteListAdapter != null) {
            favouriteListAdapter.refresh(arrayList);
        }
    }

    public void show() {
        fav_layout.setVisibility(View.VISIBLE);
        // bringToFront raises the panel above the sibling views in its parent, so it is drawn over
        // them.
        fav_layout.bringToFront();
    }

    /**
     * Instance field initializers run before the constructor body, so this listener is already set
     * when loadFavContacts passes it to the adapter.
     */
    private final FavouriteListAdapter.FavouriteListener mFavouriteListListener = new FavouriteListAdapter.FavouriteListener() {

        @Override
        public void onViewClick(ContactBean contactBean, int position) {
            // The contact id picks the record to show, and the extras turn off the log section and
            // set the screen title.
            Intent mIntent = new Intent(activity, CallHistoryDetailActivity.class);
            mIntent.putExtra("contact_id", contactBean.getContactId());
            mIntent.putExtra("show_logs", false);
            mIntent.putExtra("title", "Favourites");
            activity.startActivity(mIntent);
            activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

        @Override
        public void onDeleteClick(String str_contactId) {
            // This handler does not refresh the list itself, so the rows on screen stay as they
            // are until new data is pushed through refreshFav.
            PhoneBookUtils.removeFavById(activity, str_contactId);
        }
    };
}
