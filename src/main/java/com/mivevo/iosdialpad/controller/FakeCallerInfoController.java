/*
 * Edits the fake caller's name, number and photo on the fake-call settings screen and stores them
 * in Preference under PREF_FC_NAME, PREF_FC_NUMBER and PREF_FC_IMAGE. The text fields feed
 * lbl_name and lbl_number as they change, and the photo stays in thumbBitmap until Save writes it
 * to a JPEG file and records that path. A photo comes either from the gallery picker followed by
 * an oval crop, or from a contact picked in FavActivity, whose thumbnail Glide downloads on a
 * worker thread. hasPhoto chooses between the photo and the name's first letter, and thumbLoading
 * lets late downloads be discarded.
 */
package com.mivevo.iosdialpad.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.FakeCallSettingActivity;
import com.mivevo.iosdialpad.activites.FavActivity;
import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mivevo.iosdialpad.customGallery.ImagesSelectorActivity;
import com.mivevo.iosdialpad.utils.PermissionUtil;
import com.mivevo.iosdialpad.views.CircularContactView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class FakeCallerInfoController {

    private final FakeCallSettingActivity activity;
    private final Preference preference;
    /**
     * One launcher serves the gallery picker, the crop screen and the contact picker, and each
     * launch carries its own result callback.
     */
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher;
    private CircularContactView iv_photo;
    private AppCompatImageView iv_edit;
    private MaterialButton btn_delete;
    private AppCompatEditText edt_name, edt_number;
    private RelativeLayout loutChooseContact;
    /**
     * Save button supplied by the activity rather than looked up here.
     */
    private final MaterialTextView text_save;

    /**
     * When true, name edits leave the avatar alone; when false, the avatar shows the first letter
     * of the name.
     */
    private boolean hasPhoto = false;
    /**
     * Photo held in memory until Save; null there means Save clears the stored image path.
     */
    private Bitmap thumbBitmap;
    /**
     * The contact thumbnail being downloaded. A delete, a new photo, another pick or a reload
     * clears or replaces it, and the late download is then dropped.
     */
    private String thumbLoading;
    /**
     * Current field values, written unchanged to Preference on Save.
     */
    private String lbl_name = null, lbl_number = null;

    /**
     * findByID, init and setOnClick must run in this order, since init and the listeners use the
     * looked-up views.
     */
    public FakeCallerInfoController(FakeCallSettingActivity activity, MaterialTextView text_save, Preference preference, BetterActivityResult<Intent, ActivityResult> activityLauncher) {
        this.activity = activity;
        this.text_save = text_save;
        this.preference = preference;
        this.activityLauncher = activityLauncher;

        findByID();
        init();
        setOnClick();
    }

    private void findByID() {
        iv_photo = activity.findViewById(R.id.iv_photo);
        iv_edit = activity.findViewById(R.id.iv_edit);
        btn_delete = activity.findViewById(R.id.btn_delete);
        edt_name = activity.findViewById(R.id.edt_name);
        edt_number = activity.findViewById(R.id.edt_number);
        loutChooseContact = activity.findViewById(R.id.loutChooseContact);
    }

    private void init() {
        iv_photo.setTextSize(33);

        // Defaults are "XYZ" and "0123456789" when nothing is saved; the text is set before the
        // watchers are added, so no watcher runs here.
        lbl_name = preference.getString("PREF_FC_NAME", "XYZ");
        lbl_number = preference.getString("PREF_FC_NUMBER", "0123456789");
        edt_name.setText(lbl_name);
        edt_number.setText(lbl_number);
        // The avatar letter is the first character uppercased in the default locale, so "alice"
        // shows "A" and an empty name shows no letter.
        String c = TextUtils.isEmpty(lbl_name) ? "" : lbl_name.substring(0, 1).toUpperCase(Locale.getDefault());

        iv_photo.setTextAndBackgroundColor(c, Constant.getColorWrapper(activity, R.color.img_back_color));

        String path = preference.getString("PREF_FC_IMAGE", null);
        // A stored path means a saved photo exists, so it is decoded from that file and the delete
        // button is shown.
        hasPhoto = path != null;
        if (path == null) {
            thumbBitmap = null;
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            thumbBitmap = BitmapFactory.decodeFile(path);
            iv_photo.setImageBitmap(thumbBitmap);
        }

        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lbl_name = s.toString();
                // While a photo is shown the letter avatar is left untouched; otherwise each edit
                // redraws it from the new first character.
                if (!hasPhoto) {
                    String c = TextUtils.isEmpty(s) ? "" : s.toString().substring(0, 1).toUpperCase(Locale.getDefault());
                    iv_photo.setTextAndBackgroundColor(c, Constant.getColorWrapper(activity, R.color.img_back_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lbl_number = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setOnClick() {
        text_save.setOnClickListener(v -> {
            preference.setString("PREF_FC_NAME", lbl_name);
            preference.setString("PREF_FC_NUMBER", lbl_number);

            // A photo in memory is rewritten to fake_call_image.jpg at JPEG quality 100, replacing
            // the earlier file; if writing fails, the stored path is cleared so no broken file is
            // referenced.
            if (thumbBitmap != null) {
                File imgFile = new File(activity.getFilesDir(), "fake_call_image.jpg");

                try {
                    imgFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(imgFile);
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    preference.setString("PREF_FC_IMAGE", imgFile.getAbsolutePath());
                } catch (Exception e) {
                    preference.setString("PREF_FC_IMAGE", null);
                    e.printStackTrace();
                }

            } else {
                // With no photo in memory the stored path is cleared, which is how a delete takes
                // effect on Save.
                preference.setString("PREF_FC_IMAGE", null);
            }

            activity.onBackPressed();
        });

        iv_edit.setOnClickListener(v -> showGalleryPicker(result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // The picker returns the chosen image path in the "selector_results" extra; a
                // missing path shows a toast.
                String path = result.getData().getStringExtra("selector_results");
                if (path != null) {
                    try {
                        // The crop output goes to a temporary file created up front so its Uri can
                        // be handed to the crop screen, which is locked to a 1:1 oval with
                        // guidelines.
                        File imgFile = new File(activity.getFilesDir(), "fake_call_image_temp.jpg");
                        imgFile.createNewFile();
                        Uri imageUri = Uri.fromFile(imgFile);

                        CropImage.ActivityBuilder start = CropImage.activity(Uri.parse(path))
                                .setAspectRatio(1, 1)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setCropShape(CropImageView.CropShape.OVAL)
                                .setOutputUri(imageUri);
                        Intent intent = start.getIntent(activity);
                        activityLauncher.launch(intent, croppedResult -> {
                            if (croppedResult.getResultCode() == Activity.RESULT_OK && croppedResult.getData() != null) {
                                CropImage.ActivityResult cropResult = CropImage.getActivityResult(croppedResult.getData());
                                // The view is updated only when the cropped file decodes; a
                                // successful crop also clears thumbLoading, so a contact thumbnail
                                // still downloading is dropped when it arrives.
                                thumbBitmap = BitmapFactory.decodeFile(cropResult.getUri().getPath());
                                if (thumbBitmap != null) {
                                    thumbLoading = null;
                                    iv_photo.setImageBitmap(thumbBitmap);
                                    btn_delete.setVisibility(View.VISIBLE);
                                    hasPhoto = true;

                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }
        }));

        btn_delete.setOnClickListener(v -> {
            // Deleting falls back to the letter avatar built from the current name text and clears
            // thumbLoading to drop any pending download.
            hasPhoto = false;
            thumbBitmap = null;
            thumbLoading = null;
            Editable ed = edt_name.getEditableText();
            String c = TextUtils.isEmpty(ed) ? "" : ed.toString().substring(0, 1).toUpperCase(Locale.getDefault());
            iv_photo.setTextAndBackgroundColor(c, Constant.getColorWrapper(activity, R.color.img_back_color));
            btn_delete.setVisibility(View.GONE);
        });

        loutChooseContact.setOnClickListener(v -> {
            Intent intent = new Intent(activity, FavActivity.class);
            intent.putExtra("from", FavActivity.fromFakeCaller);
            activityLauncher.launch(intent, result -> {
                // The result is read from the "name", "number" and "thumb" extras; "thumb" may be
                // absent.
                Intent data = result.getData();
                if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                    lbl_name = data.getStringExtra("name");
                    lbl_number = data.getStringExtra("number");
                    String thumbUri = data.getStringExtra("thumb");
                    // hasPhoto is set before the fields are filled, so the name watcher redraws
                    // the letter avatar only when the contact has no thumbnail.
                    hasPhoto = thumbUri != null;
                    edt_name.setText(lbl_name);
                    edt_number.setText(lbl_number);
                    // Recording the Uri being loaded lets the UI-thread callback below tell
                    // whether this download is still wanted.
                    thumbLoading = thumbUri;

                    if (hasPhoto) {
                        // The Glide get() call blocks, so it runs on a background thread. The
                        // photo and the views are only set back on the UI thread.
                        new Thread(() -> {
                            Bitmap loaded = null;
                            try {
                                // A failed or interrupted load leaves the bitmap null, which hides
                                // the delete button.
                                loaded = Glide.with(activity).asBitmap().load(thumbUri).submit().get();
                            } catch (ExecutionException | InterruptedException e) {
                                e.printStackTrace();
                            }
                            Bitmap bitmap = loaded;
                            activity.runOnUiThread(() -> {
                                // If a delete, a crop, another pick or show() changed thumbLoading
                                // in the meantime, the result is dropped, so a slow download
                                // cannot overwrite a newer choice.
                                if (!thumbUri.equals(thumbLoading)) return;
                                thumbBitmap = bitmap;
                                if (thumbBitmap != null) {
                                    iv_photo.setImageBitmap(thumbBitmap);
                                    btn_delete.setVisibility(View.VISIBLE);
                                } else {
                                    btn_delete.setVisibility(View.GONE);
                                }
                            });
                        }).start();
                    } else {
                        // A contact without a thumbnail leaves no photo to save.
                        thumbBitmap = null;
                        btn_delete.setVisibility(View.GONE);
                    }
                }
            });

        });

    }

    /**
     * Hides the keyboard for whichever edit field has focus; if neither has focus, nothing
     * happens.
     */
    public void hideKeyboard() {
        View view = null;
        if (edt_name.hasFocus()) {
            view = edt_name;
        }

        if (edt_number.hasFocus()) {
            view = edt_number;
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reloads everything from Preference and discards unsaved edits; clearing thumbLoading first
     * drops any pending download. Unlike in init, the watchers are already attached, so setting
     * the text runs them too.
     */
    public void show() {
        thumbLoading = null;
        lbl_name = preference.getString("PREF_FC_NAME", "XYZ");
        lbl_number = preference.getString("PREF_FC_NUMBER", "0123456789");

        edt_name.setText(lbl_name);
        edt_number.setText(lbl_number);

        String c = TextUtils.isEmpty(lbl_name) ? "" : lbl_name.substring(0, 1).toUpperCase(Locale.getDefault());

        iv_photo.setTextAndBackgroundColor(c, Constant.getColorWrapper(activity, R.color.img_back_color));

        String path = preference.getString("PREF_FC_IMAGE", null);
        hasPhoto = path != null;
        if (path == null) {
            thumbBitmap = null;
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            thumbBitmap = BitmapFactory.decodeFile(path);
            iv_photo.setImageBitmap(thumbBitmap);
        }
    }

    /**
     * The picker is launched only from the callback passed to checkReadWritePermission, and its
     * result goes straight to resultListener.
     */
    public void showGalleryPicker(BetterActivityResult.OnActivityResult<ActivityResult> resultListener) {
        PermissionUtil.checkReadWritePermission(activity, () -> {
            Intent intent = new Intent(activity, ImagesSelectorActivity.class);
            activityLauncher.launch(intent, resultListener);
        });
    }
}
