/*
 * Opens a system image picker on first creation and finishes with its result. On success it
 * returns the chosen uri as a string; otherwise it sets no result, which the caller sees as
 * RESULT_CANCELED.
 */
package com.mivevo.iosdialpad.customGallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Image picker: lets the user choose one picture through the system gallery and returns its uri
 * string (with scheme) in the "selector_results" extra.
 */
public class ImagesSelectorActivity extends Activity {

    public static final String SELECTER_RESULTS = "selector_results";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance skips launching so that the picker already open is not started a
        // second time; its result still reaches onActivityResult.
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            try {
                // Falls back to ACTION_GET_CONTENT when no app handles ACTION_PICK. If neither
                // exists, the activity closes with no result.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            } catch (ActivityNotFoundException e2) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().putExtra(SELECTER_RESULTS, data.getData().toString()));
        }
        finish();
    }
}
