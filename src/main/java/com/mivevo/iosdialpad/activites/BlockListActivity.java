/*
 * Shows the user's blocked numbers in a list and lets them add more. Each time the screen resumes,
 * it first checks that the app is the default dialer. If it is, BlocklistAsyncObserver loads the
 * entries and hands them to loadBlockContacts. If not, the screen is replaced by the permission
 * screen. The "add" button opens a two-choice dialog: the first choice blocks a typed number, and
 * the second opens FavActivity to pick a contact. A collapsing app bar shows the toolbar title and
 * divider only when it is fully collapsed.
 */
package com.mivevo.iosdialpad.activites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.adapter.BlockListAdapter;
import com.mivevo.iosdialpad.model.BlockListModel;
import com.mivevo.iosdialpad.observer.BlocklistAsyncObserver;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.views.AutofitRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.Arrays;

@RequiresApi(api = Build.VERSION_CODES.N)
public class BlockListActivity extends AppCompatActivity {
    private AppBarLayout appbarLayout;
    private RelativeLayout back_layout;
    private MaterialTextView text_add;
    private Toolbar toolbar;
    private MaterialTextView toolbarTitle;
    private View viewBottomLine;
    private LinearLayout emptyLayout;
    private BlockListAdapter blockListAdapter;
    private AutofitRecyclerView recyclerView;

    /**
     * The order of these entries matters: the click handler in setOnClick treats index 0 as manual
     * entry and index 1 as contact import.
     */
    private final String[] strings = {"Add contact manually", "Import from contact"};
    private final ArrayList<String> optionList = new ArrayList<>();

    /**
     * Called once from onCreate; calling it again would append the two options to optionList a
     * second time.
     */
    private void findByID() {
        toolbar = findViewById(R.id.toolbar);
        back_layout = findViewById(R.id.back_layout);
        text_add = findViewById(R.id.text_add);
        recyclerView = findViewById(R.id.recyclerView);
        emptyLayout = findViewById(R.id.emptyLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        appbarLayout = findViewById(R.id.appbarLayout);
        viewBottomLine = findViewById(R.id.viewBottomLine);
        optionList.addAll(Arrays.asList(strings));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick() {
        // Dims the back area while it is pressed and restores it on release or cancel, which gives
        // touch feedback without a selector drawable.
        back_layout.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                back_layout.setAlpha(1);
            }
            // Returning false leaves the event unconsumed, so the click listener below still
            // receives the tap.
            return false;
        });

        back_layout.setOnClickListener(view -> onBackPressed());

        text_add.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                text_add.setAlpha(0.3f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                text_add.setAlpha(1);
            }
            return false;
        });

        text_add.setOnClickListener(view -> DialogUtils.openOptionDialog(BlockListActivity.this, "Select Type", optionList, i -> {
            if (i == 0) {
                // The blocklist write runs on a new thread to keep it off the UI thread. Calling
                // onResume afterwards on the UI thread re-runs the default-dialer check and
                // reloads the list, so the new number appears.
                DialogUtils.openNumberInputDialog(BlockListActivity.this, "Block call From", name -> new Thread(() -> {
                    PhoneBookUtils.addToBlocklist(BlockListActivity.this, name);
                    runOnUiThread(BlockListActivity.this::onResume);
                }).start());
            }

            if (i == 1) {
                // The "from" extra tells FavActivity it was opened from the blocklist. The list
                // refreshes when this screen resumes after returning.
                startActivity(new Intent(BlockListActivity.this, FavActivity.class).putExtra("from", FavActivity.fromBLock));
            }
        }));
    }


    /**
     * Invoked by the observer on each load. The first call builds the adapter and attaches the
     * empty view, so emptyLayout shows when the data is empty. Later calls only swap the data,
     * keeping the existing adapter and scroll state.
     */
    public void loadBlockContacts(ArrayList<BlockListModel> arrayDate) {
        if (blockListAdapter == null) {
            recyclerView.setEmptyView(emptyLayout);
            recyclerView.setLayoutManager(new LinearLayoutManager(BlockListActivity.this));
            blockListAdapter = new BlockListAdapter(BlockListActivity.this, arrayDate);
            recyclerView.setAdapter(blockListAdapter);
        } else {
            blockListAdapter.setNewData(arrayDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        findByID();
        setOnClick();
        // verticalOffset is 0 when the bar is expanded and grows more negative as it collapses.
        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Zero only at full collapse. For example, with a scroll range of 200, an offset of
            // -200 gives 0 and an offset of -150 gives -50.
            int collapsingToolbarOffset = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange();
            // If the scroll range is 0, both tests are true at offset 0, and this branch wins, so
            // the title shows. Every branch sets the same white background.
            if (collapsingToolbarOffset == 0) {
                toolbarTitle.setVisibility(View.VISIBLE);
                viewBottomLine.setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));

            } else if (verticalOffset == 0) {
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            } else {
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the manual refresh after adding a number. finish plus
        // return stops the observer from starting when the app is not the default dialer.
        if (!Utility.isAppDefaultSet(this)) {
            startActivity(new Intent(this, ColorCallPermissionActivity.class));
            finish();
            return;
        }
        // A new observer is created on each resume, and its results arrive through
        // loadBlockContacts.
        new BlocklistAsyncObserver(this).startObserver(this::loadBlockContacts);
    }
}
