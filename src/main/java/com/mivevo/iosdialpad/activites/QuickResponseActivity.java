/*
 * Lists the saved quick responses and lets the user add new ones through an input dialog. onCreate
 * binds the views, wires the handlers, then loads the list stored under "quickResList" in TinyDB
 * on a worker thread. It builds the adapter on the UI thread. New entries go straight to that
 * adapter, so anything entered before loading finishes is dropped. An app-bar offset listener
 * shows the toolbar title and bottom divider only while the bar is fully collapsed.
 */
package com.mivevo.iosdialpad.activites;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivevo.iosdialpad.adapter.QuickResponseAdapter;
import com.mivevo.iosdialpad.model.QuickResponseModel;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.mivevo.iosdialpad.views.AutofitRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

public class QuickResponseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RelativeLayout back_layout;
    private AutofitRecyclerView recyclerView;
    private MaterialTextView text_add, toolbarTitle;
    private LinearLayout emptyLayout;
    private TinyDB tinyDB;
    private QuickResponseAdapter quickResponseAdapter;
    private AppBarLayout appbarLayout;
    private View viewBottomLine;

    /**
     * Must run before setOnClick and setAdapter, since both read the fields set here, including
     * tinyDB.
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
        tinyDB = new TinyDB(this);
    }

    private void setAdapter() {
        // The stored list is read off the main thread. The adapter is created and attached inside
        // runOnUiThread because views may only be touched on the UI thread.
        new Thread(() -> {
            ArrayList<QuickResponseModel> quickResponseModelArrayList;
            quickResponseModelArrayList = tinyDB.getListObject("quickResList", QuickResponseModel.class);

            runOnUiThread(() -> {
                // The adapter is built only once; a repeated call would read the list again but
                // discard it.
                if (quickResponseAdapter == null) {
                    recyclerView.setEmptyView(emptyLayout);
                    recyclerView.setLayoutManager(new LinearLayoutManager(QuickResponseActivity.this));
                    quickResponseAdapter = new QuickResponseAdapter(QuickResponseActivity.this
                            , tinyDB, quickResponseModelArrayList);
                    recyclerView.setAdapter(quickResponseAdapter);
                }
            });

        }).start();
    }

    /**
     * Each touch listener dims its view to 30% alpha on press and restores it on release or
     * cancel. Returning false leaves the event unconsumed, so the click listener still fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick() {
        back_layout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                back_layout.setAlpha(1);
            }
            return false;
        });
        back_layout.setOnClickListener(v -> {
            onBackPressed();
        });


        text_add.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                text_add.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                text_add.setAlpha(1);
            }
            return false;
        });
        text_add.setOnClickListener(v -> {
            DialogUtils.openInputAlertDialog(QuickResponseActivity.this,
                    "Add quick response", "Add", "Cancel", name -> {
                        // quickResponseAdapter stays null until the background load has finished,
                        // so text entered earlier is ignored.
                        if (quickResponseAdapter != null)
                            quickResponseAdapter.addQuickResponse(new QuickResponseModel(name, true));
                    });
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_response);
        findByID();
        setOnClick();
        setAdapter();

        // verticalOffset is 0 when the bar is fully expanded and minus the total scroll range when
        // it is fully collapsed. For example, with a range of 200, an offset of -200 gives 200 -
        // 200 = 0, which is the collapsed branch. An offset of -50 falls in the in-between branch.
        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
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
