/*
 * Full-history screen. onCreate binds the views, wires the back button and starts a
 * CallLogAsyncObserver, whose callback sets a RecentAdapter over the whole list. emptyLayout is
 * registered as the recycler's empty view before any adapter exists, and the adapter is set only
 * when the observer delivers data.
 */
package com.mivevo.iosdialpad.activites;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivevo.iosdialpad.adapter.RecentAdapter;
import com.mivevo.iosdialpad.observer.CallLogAsyncObserver;
import com.mivevo.iosdialpad.views.AutofitRecyclerView;
import com.mitra.icall.dialer.callscreen.R;

/**
 * The whole call log, grouped like the Recents tab, opened from the "show all history" button.
 */
public class CallLogActivity extends AppCompatActivity {

    private RelativeLayout back_layout;
    private AutofitRecyclerView recyclerView;
    private LinearLayout emptyLayout;

    private void findByID() {
        back_layout = findViewById(R.id.back_layout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyLayout = findViewById(R.id.emptyLayout);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick() {
        // Dims the back button while it is pressed and restores it on release or cancel; returning
        // false lets the click listener still fire.
        back_layout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                back_layout.setAlpha(1);
            }
            return false;
        });
        back_layout.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        findByID();
        setOnClick();
        recyclerView.setEmptyView(emptyLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the full list from the callback is used; the missed-calls list is ignored here.
        new CallLogAsyncObserver(this, false, false).startObserver((all, missed) ->
                recyclerView.setAdapter(new RecentAdapter(this, all, false)));
    }
}
