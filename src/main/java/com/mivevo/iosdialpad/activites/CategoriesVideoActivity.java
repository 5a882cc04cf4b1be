/*
 * Builds this category's file list from the JSON stored under "list" in Preference, where each key
 * is a category name and each value is an array of theme file names. The names are sorted and
 * passed to CatListAdapter in a two-column grid, together with the stored "url" and the contact
 * number. When a screen started with request code 9 returns, the grid is redrawn and RESULT_OK is
 * passed back to this screen's caller.
 */
package com.mivevo.iosdialpad.activites;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.adapter.CatListAdapter;
import com.mitra.icall.dialer.callscreen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every video theme of one catalogue category in a two-column grid.
 */
public class CategoriesVideoActivity extends AppCompatActivity {

    public CatListAdapter catListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_video);
        String categoryName = getIntent().getStringExtra("categoryName");
        String contactNumber = getIntent().getStringExtra("ContactNumber");
        if (contactNumber == null) {
            // With no contact number given, the sentinel "checkNum" is passed to the adapter
            // instead.
            contactNumber = "checkNum";
        }
        Preference preference = new Preference(this);
        ArrayList<String> names = new ArrayList<>();
        try {
            // Malformed JSON throws JSONException, which is caught and leaves whatever names were
            // already added; an unknown category gives a null array and an empty grid.
            JSONObject list = new JSONObject(preference.getStringEmpty("list"));
            JSONArray videos = list.optJSONArray(categoryName);
            if (videos != null) {
                // The first category holds the built-in default theme too, as on the gallery screen.
                if (categoryName.equals(list.names().getString(0))) {
                    names.add("IOSDefault" + ".jpg");
                }
                for (int i = 0; i < videos.length(); i++) {
                    names.add(videos.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting is by file name, so IOSDefault.jpg takes its alphabetical place rather than the
        // first slot.
        Collections.sort(names);

        ((TextView) findViewById(R.id.txtCategoryTitle)).setText(categoryName);
        findViewById(R.id.loutBack).setOnClickListener(v -> onBackPressed());
        RecyclerView videoList = findViewById(R.id.rcvCategoryVideos);
        videoList.setLayoutManager(new GridLayoutManager(this, 2));
        catListAdapter = new CatListAdapter(this, names, preference.getString("url"), findViewById(R.id.loutCategoryRoot), categoryName, contactNumber);
        videoList.setAdapter(catListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any return from request 9 refreshes the grid and reports
        // RESULT_OK.
        if (requestCode == 9) {
            catListAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }
}
