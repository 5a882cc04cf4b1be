/*
 * Runs a setup screen where the user makes the app the default, grants a set of runtime
 * permissions and, on one device maker, turns on show-on-lock-screen. The start button appears
 * only once the required rows are done. onCreate binds the views, sets each row's done or pending
 * state and wires the row clicks. Permission results come back through onRequestPermissionsResult
 * and default-app results through onActivityResult, and both end by calling updateStartButton.
 * checkContactPermission answers whether every required permission is held and also refills the
 * label fields that openAlertDialog joins into its message. Flags kept in Preference carry this
 * state between launches.
 */
package com.mivevo.iosdialpad.activites;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.utils.Helper;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.googlead.LauncherInterstitialAdManager;
import com.mitra.icall.dialer.callscreen.R;

import java.util.Arrays;

public class ColorCallPermissionActivity extends AppCompatActivity {

    /**
     * Row containers. splashLayout covers the screen until the callback given to the ad manager in
     * onCreate hides it.
     */
    public LinearLayout splashLayout,
            callerIdLayout,
            generalPermLayout,
            showOnLockScreenLayout;
    /**
     * Each row has a text view shown while the step is pending and an image view shown once it is
     * done, and the code toggles them as a pair.
     */
    public ImageView callerIdText,
            generalPermText,
            showOnLockScreenText,
            callerIdImage,
            generalPermImage,
            showOnLockScreenImage;
    /**
     * Labels of missing permission groups, cleared and refilled on every checkContactPermission
     * call. extraPermissionText is only ever set to empty.
     */
    public String mediaPermissionText,
            contactPermissionText,
            telephonePermissionText,
            extraPermissionText,
            callLogPermissionText,
            alarmPermissionText;
    /**
     * Filled from Preference, or built and stored, at the end of onCreate.
     */
    public String videoUri;
    private Button startButton;
    public ProgressDialog progressDialog;
    private Preference mPreference;
    /**
     * Build.MANUFACTURER, compared case-insensitively to decide whether the lock-screen row is
     * shown and whether it gates the start button.
     */
    public String manufacturer;
    private LauncherInterstitialAdManager interstitialAdManager;

    /**
     * Must run after setContentView, because findViewById searches the layout that is currently
     * set. The progress dialog is created and given its message here but is not shown.
     */
    private void findByID() {
        splashLayout = findViewById(R.id.loutSplash);
        startButton = findViewById(R.id.btn_start);
        callerIdImage = findViewById(R.id.imgCallerId);
        generalPermImage = findViewById(R.id.imgGeneralPer);
        callerIdText = findViewById(R.id.txtCallerId);
        generalPermText = findViewById(R.id.txtGeneralPer);
        callerIdLayout = findViewById(R.id.loutCallerID);
        generalPermLayout = findViewById(R.id.loutGeneralPer);
        showOnLockScreenLayout = findViewById(R.id.loutShowOnLockScreen);
        showOnLockScreenText = findViewById(R.id.txtShowOnLockScreen);
        showOnLockScreenImage = findViewById(R.id.imgShowOnLockScreen);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Check_Overlay));
    }

    /**
     * Returns true only when every permission that requestContactPermission asks for on this API
     * level is granted. For example, on API 30 with only CALL_PHONE missing,
     * telephonePermissionText becomes " Telephone or Phone, " and the method returns false.
     */
    public boolean checkContactPermission() {
        // All labels are reset first, so a group granted since the last call drops out of the
        // dialog text.
        mediaPermissionText = "";
        contactPermissionText = "";
        telephonePermissionText = "";
        extraPermissionText = "";
        callLogPermissionText = "";
        alarmPermissionText = "";

        int read_storage_perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_storage_perm = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_phome_state_perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int perm_read_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int perm_write_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int call_phone_perm = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int read_calllog_perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int perm_write_calllog = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);
        int perm_alarm = ContextCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM);
        // A label is added when any permission of its group is missing (storage: write counts only
        // below API 29, as it is never granted from API 29). Each label ends with ", ", so the
        // joined text in openAlertDialog keeps a trailing separator.
        if (read_storage_perm != PackageManager.PERMISSION_GRANTED || (Build.VERSION.SDK_INT < 29 && write_storage_perm != PackageManager.PERMISSION_GRANTED)) {
            mediaPermissionText = " Media" + ", ";
        }
        if (read_phome_state_perm != PackageManager.PERMISSION_GRANTED || perm_read_contact != PackageManager.PERMISSION_GRANTED || perm_write_contact != PackageManager.PERMISSION_GRANTED) {
            contactPermissionText = " Contact" + ", ";
        }
        if (call_phone_perm != PackageManager.PERMISSION_GRANTED) {
            telephonePermissionText = " Telephone or Phone" + ", ";
        }
        if (read_calllog_perm != PackageManager.PERMISSION_GRANTED || perm_write_calllog != PackageManager.PERMISSION_GRANTED) {
            callLogPermissionText = " Read Call Log" + ", ";
        }
        if (perm_alarm != PackageManager.PERMISSION_GRANTED) {
            alarmPermissionText = " Alarm" + ", ";
        }
        // From API 29 the check leaves out WRITE_EXTERNAL_STORAGE, which matches the eight-entry
        // request array used on those versions.
        if (Build.VERSION.SDK_INT >= 29) {
            return read_storage_perm == PackageManager.PERMISSION_GRANTED &&
                    read_phome_state_perm == PackageManager.PERMISSION_GRANTED &&
                    perm_read_contact == PackageManager.PERMISSION_GRANTED &&
                    perm_write_contact == PackageManager.PERMISSION_GRANTED &&
                    call_phone_perm == PackageManager.PERMISSION_GRANTED &&
                    read_calllog_perm == PackageManager.PERMISSION_GRANTED &&
                    perm_write_calllog == PackageManager.PERMISSION_GRANTED &&
                    perm_alarm == PackageManager.PERMISSION_GRANTED;
        }
        return read_storage_perm == PackageManager.PERMISSION_GRANTED &&
                write_storage_perm == PackageManager.PERMISSION_GRANTED &&
                read_phome_state_perm == PackageManager.PERMISSION_GRANTED &&
                perm_read_contact == PackageManager.PERMISSION_GRANTED &&
                perm_write_contact == PackageManager.PERMISSION_GRANTED &&
                call_phone_perm == PackageManager.PERMISSION_GRANTED &&
                read_calllog_perm == PackageManager.PERMISSION_GRANTED &&
                perm_write_calllog == PackageManager.PERMISSION_GRANTED &&
                perm_alarm == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Hands exitDialog to the ad manager as the callback to run after the interstitial step, so
     * the exit prompt follows the ad.
     */
    public void exitAd() {
        interstitialAdManager.showAdIfAvailable(this, () -> exitDialog());
    }

    public void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.exit_msg));
        // Only the positive button finishes the activity. The negative button does nothing beyond
        // closing the dialog.
        builder.setPositiveButton(getResources().getString(R.string.exit_btn), (dialogInterface, i) -> finish());
        builder.setNegativeButton(getResources().getString(R.string.exit_no), (dialogInterface, i) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // DEFAULT_APP_REQ is the request code of the default-app prompt. The row is marked done
        // only if the app really became the default, so a cancelled prompt leaves the row
        // unchanged.
        if (requestCode == Utility.DEFAULT_APP_REQ && Utility.isAppDefaultSet(this)) {
            // Both flags are stored before the row is redrawn as done.
            mPreference.setBoolean("SetDefault", true);
            mPreference.setBoolean("inCall",true);
            callerIdText.setVisibility(View.GONE);
            callerIdImage.setVisibility(View.VISIBLE);
            // The default-app step can finish after the permissions were already granted, so the
            // general row is rechecked here too.
            if (checkContactPermission()) {
                generalPermText.setVisibility(View.GONE);
                generalPermImage.setVisibility(View.VISIBLE);
                mPreference.setBoolean("SetGen", true);
            }
        }
        // Runs for every result, including other request codes and a cancelled prompt, so the
        // button always matches the current state.
        updateStartButton();
    }


    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It goes through the ad and then the exit
        // dialog, which decides.
        exitAd();
    }


    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_color_call_permission);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mPreference = new Preference(this);
        manufacturer = Build.MANUFACTURER;
        // The order matters: mPreference and manufacturer must be set and the views bound before
        // setupLockScreenView and updateStartButton read them.
        findByID();
        interstitialAdManager = new LauncherInterstitialAdManager(this, () -> {
            // The callback can arrive after the activity is gone, and the isDestroyed check keeps
            // it from touching views then.
            if (!isDestroyed())
                splashLayout.setVisibility(View.GONE);
        });
        setupLockScreenView();
        updateStartButton();
        // The row state is read from the system on every launch, not from the stored "SetDefault"
        // flag.
        if (!Utility.isAppDefaultSet(this)) {
            callerIdText.setVisibility(View.VISIBLE);
            callerIdImage.setVisibility(View.GONE);
        } else {
            callerIdText.setVisibility(View.GONE);
            callerIdImage.setVisibility(View.VISIBLE);
        }
        // Only the done state is set here. If permissions are missing, the row keeps whatever
        // state the layout defines.
        if (checkContactPermission()) {
            generalPermText.setVisibility(View.GONE);
            generalPermImage.setVisibility(View.VISIBLE);
        }
        // Start passes through the ad manager first. It then opens MainActivity with
        // "CheckReconnect" set to true and finishes this screen, so back does not return here.
        startButton.setOnClickListener(view -> interstitialAdManager.showAdIfAvailable(this, () -> {
            startActivity(new Intent(this, MainActivity.class).putExtra("CheckReconnect", true));
            finish();
        }));
        callerIdLayout.setOnClickListener(view -> requestDefaultApp());
        generalPermLayout.setOnClickListener(view -> {
            // The row rechecks before requesting, since permissions may have been granted in
            // system settings while the user was away.
            if (checkContactPermission()) {
                generalPermText.setVisibility(View.GONE);
                generalPermImage.setVisibility(View.VISIBLE);
                mPreference.setBoolean("SetGen", true);
                updateStartButton();
            } else {
                // After a permanent denial the system prompt no longer appears, so the user is
                // sent to app settings instead. The dialog uses the labels that
                // checkContactPermission just filled.
                if (mPreference.getBoolean("isDenied", false)) {
                    openAlertDialog();
                } else {
                    requestContactPermission();
                }
            }
        });
        // "alvideo" marks that a URI has already been stored. When it is set, the stored value is
        // reused.
        if (mPreference.getBoolean("alvideo", false)) {
            this.videoUri = mPreference.getString("videouri");
        }
        // When nothing was stored, this builds an android.resource URI from the package name and a
        // fixed numeric resource id, then stores it and sets the flag so later launches take the
        // first branch.
        if (this.videoUri == null) {
            this.videoUri = "android.resource://" + getPackageName() + "/2131820544";
            mPreference.setString("videouri", this.videoUri);
            mPreference.setBoolean("alvideo", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the ad manager once the screen is destroyed.
        interstitialAdManager = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used by requestContactPermission. An empty result array, as on
        // a cancelled request, skips straight to updateStartButton.
        if (requestCode == 1 && grantResults.length > 0) {
            Log.d("shrtsertnset", "onRequestPermissionsResult: " + Arrays.toString(permissions));
            // These indices follow the eight-entry API 29+ order: 0 read storage, 1 phone state, 2
            // and 3 contacts, 4 call phone, 5 and 6 call log, 7 alarm. Only the API 29+ branch
            // uses them.
            boolean readStorageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean phoneStateGranted =  grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean readContactsGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean writeContactsGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean callPhoneGranted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
            boolean readCallLogGranted = grantResults[5] == PackageManager.PERMISSION_GRANTED;
            boolean writeCallLogGranted = grantResults[6] == PackageManager.PERMISSION_GRANTED;
            boolean alarmGranted = grantResults[7] == PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= 29) {
                if (readStorageGranted && phoneStateGranted && readContactsGranted && writeContactsGranted && callPhoneGranted && readCallLogGranted && writeCallLogGranted && alarmGranted) {
                    this.generalPermText.setVisibility(View.GONE);
                    this.generalPermImage.setVisibility(View.VISIBLE);
                    mPreference.setBoolean("SetGen", true);
                } else if (isAnyDeniedForGood(permissions, grantResults)) {
                    Log.i("CheckPerVVV", " : onRequest if ");
                    mPreference.setBoolean("isDenied", true);
                }
            } else {
                // The legacy request has nine entries, with WRITE_EXTERNAL_STORAGE at index 1
                // shifting every later permission up by one.
                boolean legacyReadStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean legacyWriteStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean legacyPhoneState = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean legacyReadContacts = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                boolean legacyWriteContacts = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                boolean legacyCallPhone = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                boolean legacyReadCallLog = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                boolean legacyWriteCallLog = grantResults[7] == PackageManager.PERMISSION_GRANTED;
                boolean legacyAlarm = grantResults[8] == PackageManager.PERMISSION_GRANTED;
                if (legacyReadStorage && legacyWriteStorage && legacyPhoneState && legacyReadContacts && legacyWriteContacts && legacyCallPhone && legacyReadCallLog && legacyWriteCallLog && legacyAlarm) {
                    this.generalPermText.setVisibility(View.GONE);
                    this.generalPermImage.setVisibility(View.VISIBLE);
                    mPreference.setBoolean("SetGen", true);
                } else if (isAnyDeniedForGood(permissions, grantResults)) {
                    Log.i("CheckPerVVV", " : onRequest if ");
                    mPreference.setBoolean("isDenied", true);
                }
            }

        }
        updateStartButton();
    }




    /**
     * A denied permission for which no rationale is to be shown was denied with "don't ask again".
     */
    private boolean isAnyDeniedForGood(String[] permissions, int[] grantResults) {
        // Returns on the first match. For example, with results {GRANTED, DENIED} and no rationale
        // shown for permissions[1], it returns true at i = 1. If every entry is granted, it
        // returns false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    public void openAlertDialog() {
        // Built with the app's MyDialogTheme style.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setPositiveButton(getString(R.string.mGoToSettings), (dialog, which) -> {
            dialog.dismiss();
            // Opens this app's details page in system settings, then ends this screen at once.
            startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null)));
            finish();
        });
        builder.setNegativeButton(getString(R.string.mCancel), (dialog, which) -> dialog.dismiss());

        builder.setTitle("Permission Required");
        // fromHtml is needed so the b tags render as bold. For example, with contacts and alarm
        // missing, the bold part reads " Contact,  Alarm, " between the two string resources.
        builder.setMessage(Html.fromHtml(getString(R.string.mRequestSettingsPre) + "<b>" + this.mediaPermissionText + this.contactPermissionText + this.telephonePermissionText + this.extraPermissionText + this.callLogPermissionText + this.alarmPermissionText + "</b>" + getString(R.string.mRequestSettingsPost)));
        // Not cancelable, so the user has to press one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The order of both arrays must match the indices read in onRequestPermissionsResult and the
     * checks in checkContactPermission. Adding or moving a permission means changing all three
     * places.
     */
    public void requestContactPermission() {
        String[] perms;
        if (Build.VERSION.SDK_INT >= 29) {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, 
                    Manifest.permission.READ_PHONE_STATE , 
                    Manifest.permission.READ_CONTACTS, 
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.CALL_PHONE, 
                    Manifest.permission.READ_CALL_LOG, 
                    Manifest.permission.WRITE_CALL_LOG, 
                    Manifest.permission.SET_ALARM};
        } else {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,  
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 
                    Manifest.permission.READ_PHONE_STATE , 
                    Manifest.permission.READ_CONTACTS, 
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.CALL_PHONE, 
                    Manifest.permission.READ_CALL_LOG, 
                    Manifest.permission.WRITE_CALL_LOG, 
                    Manifest.permission.SET_ALARM};
        }
        // Request code 1 is the value that onRequestPermissionsResult filters on.
        ActivityCompat.requestPermissions(this, perms, 1);
    }

    /**
     * Shows the lock-screen row only on the matching manufacturer, with its done state taken from
     * "SetShowLockScreen".
     */
    public void setupLockScreenView() {
        showOnLockScreenLayout.setVisibility(View.GONE);
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            showOnLockScreenLayout.setVisibility(View.VISIBLE);
            if (mPreference.getBoolean("SetShowLockScreen")) {
                showOnLockScreenText.setVisibility(View.GONE);
                showOnLockScreenImage.setVisibility(View.VISIBLE);
            } else {
                showOnLockScreenText.setVisibility(View.VISIBLE);
                showOnLockScreenImage.setVisibility(View.GONE);
            }
        } else {
            showOnLockScreenLayout.setVisibility(View.GONE);
        }
        // The row acts once only: "CheckShowLockScreen" defaults to true and is set to false after
        // the first tap, so later taps do nothing. The row is marked done as soon as
        // Helper.showOnLock is called.
        showOnLockScreenLayout.setOnClickListener(view -> {
            if (mPreference.getBoolean("CheckShowLockScreen", true)) {
                Helper.showOnLock(this);
                showOnLockScreenText.setVisibility(View.GONE);
                showOnLockScreenImage.setVisibility(View.VISIBLE);
                mPreference.setBoolean("SetShowLockScreen", true);
                mPreference.setBoolean("CheckShowLockScreen", false);
                updateStartButton();
            }
        });
    }

    /**
     * Does nothing if the app is already the default. onActivityResult checks for
     * Utility.DEFAULT_APP_REQ to update the row afterwards.
     */
    public void requestDefaultApp() {
        if (!Utility.isAppDefaultSet(this)) {
            Utility.openDefaultAppDialog(this);
        }
    }

    /**
     * The button shows only when every condition holds: on the matching manufacturer,
     * "SetShowLockScreen" must be stored, the app must be the default, and all permissions must be
     * granted. Elsewhere only the last two count. For example, on another device with the default
     * set but CALL_PHONE missing, the button stays GONE. Calling checkContactPermission here also
     * refreshes the label fields.
     */
    public void updateStartButton() {
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            if (mPreference.getBoolean("SetShowLockScreen")) {
                if (Utility.isAppDefaultSet(this)) {
                    if (checkContactPermission()) {
                        this.startButton.setVisibility(View.VISIBLE);
                    } else {
                        this.startButton.setVisibility(View.GONE);
                    }
                } else {
                    this.startButton.setVisibility(View.GONE);
                }
            } else {
                this.startButton.setVisibility(View.GONE);
            }
        } else if (Utility.isAppDefaultSet(this)) {
            if (checkContactPermission()) {
                this.startButton.setVisibility(View.VISIBLE);
            } else {
                this.startButton.setVisibility(View.GONE);
            }
        } else {
            this.startButton.setVisibility(View.GONE);
        }
    }
}
