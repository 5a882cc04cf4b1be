package com.mivevo.iosdialpad.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The gallery's video tiles: CatListAdapter's tiles, each with its own category folder.
 */
public class HomeAdapter extends CatListAdapter {

    public HomeAdapter(Activity activity, ArrayList<String> names, ArrayList<String> categoryPerItem, String baseUrl, RelativeLayout snackbarRoot, String contactNumber) {
        super(activity, names, baseUrl, snackbarRoot, null, contactNumber);
        // Replaces the folder list set by the super constructor with one category per tile,
        // matched to names by index.
        folders = categoryPerItem;
    }
}
