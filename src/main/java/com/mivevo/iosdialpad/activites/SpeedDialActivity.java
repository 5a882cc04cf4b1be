/*
 * Shows nine speed-dial slots read from TinyDB under the keys "speedDial_1" to "speedDial_9".
 * onCreate binds the views, sets the back-button handlers, then loads the slots on a worker thread
 * into a shared list. The list is handed to the adapter on the UI thread, together with the
 * activity-result launcher this activity registers.
 */
package com.mivevo.iosdialpad.activites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mivevo.iosdialpad.adapter.SpeedDialAdapter;
import com.mivevo.iosdialpad.model.SpeedDialModel;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.mivevo.iosdialpad.views.AutofitRecyclerView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

public class SpeedDialActivity extends AppCompatActivity {

    private RelativeLayout back_layout;
    private AutofitRecyclerView recyclerView;
    private TinyDB tinyDB;
    private SpeedDialAdapter speedDialAdapter;
    public static final String SPEED_DIAL_PREF="speedDial_";
    /**
     * Created as a field initializer, so the launcher exists when the activity is constructed,
     * before onCreate runs.
     */
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    /**
     * Slot n sits at index n - 1; for example, "speedDial_3" is at index 2. Every setAdapter call
     * appends nine more entries, and onCreate makes exactly one such call.
     */
    private final ArrayList<SpeedDialModel> speedDialModels = new ArrayList<>();

    private void findByID() {

        back_layout = findViewById(R.id.back_layout);
        recyclerView = findViewById(R.id.recyclerView);
        tinyDB = new TinyDB(this);
    }

    private void setAdapter() {
        new Thread(() -> {
            // The nine reads run on the worker thread, and the list is only handed to the adapter
            // after all of them complete.
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"1", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"2", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"3", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"4", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"5", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"6", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"7", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"8", SpeedDialModel.class));
            speedDialModels.add(tinyDB.getObject(SPEED_DIAL_PREF+"9", SpeedDialModel.class));
            runOnUiThread(() -> {
                // Creates and attaches the adapter once, on the UI thread, with the filled list.
                if (speedDialAdapter == null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(SpeedDialActivity.this));
                    speedDialAdapter = new SpeedDialAdapter(SpeedDialActivity.this,
                            tinyDB, speedDialModels, activityLauncher);
                    recyclerView.setAdapter(speedDialAdapter);
                }
            });
        }).start();
    }

    /**
     * Dims the back button to 30% alpha while pressed. Returning false lets the click listener
     * still handle the tap.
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial);
        findByID();
        setOnClick();
        setAdapter();
    }
}
