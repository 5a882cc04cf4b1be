/*
 * Hosts a five-tab dialer screen (favourites, recents, contacts, keypad, settings) in which each
 * tab's content is driven by a controller object that is brought up with show(). onCreate first
 * sends the user to ColorCallPermissionActivity unless the app is the default and contact
 * permission is granted. It then binds views, registers content observers, starts asynchronous
 * contact and call-log loads, and picks the visible tab from the saved "tab_order" preference,
 * launch extras or a tel: intent. Observer notifications return through onChange, which reloads
 * data into the controllers. Pressing back can show a rating dialog, driven by counters kept in
 * the same preferences.
 */
package com.mivevo.iosdialpad.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.extra.PermissionCenter;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mivevo.iosdialpad.controller.ContactController;
import com.mivevo.iosdialpad.controller.FavController;
import com.mivevo.iosdialpad.controller.KeypadController;
import com.mivevo.iosdialpad.controller.RecentController;
import com.mivevo.iosdialpad.controller.SettingController;
import com.mivevo.iosdialpad.observer.AllContactAsyncObserver;
import com.mivevo.iosdialpad.observer.CallLogAsyncObserver;
import com.mivevo.iosdialpad.services.CallLogChangeObserver;
import com.mivevo.iosdialpad.services.ContactsChangeObserver;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mitra.icall.dialer.callscreen.R;

public class MainActivity extends AppCompatActivity implements ContactsChangeObserver.ContactChangeListener, CallLogChangeObserver.CallLogChangeListener {
    private ImageView ic_fav, ic_recent, ic_contact, ic_keypad, ic_setting;
    private TextView tv_fav, tv_recent, tv_contact, tv_keypad, tv_setting;
    private LinearLayout loutFav, loutRecent, loutContact, loutKeypad, loutSetting;
    private FavController favController;
    private RecentController recentController;
    private KeypadController keypadController;
    private SettingController settingController;
    private ContactController contactController;
    private CallLogChangeObserver callLogChangeObserver;
    private ContactsChangeObserver contactsChangeObserver;
    private Preference preference;
    /**
     * Both flags come from launch extras; when either is true, back finishes at once and skips the
     * rating flow, and checkContacts also stops onResume from switching to recents.
     */
    private boolean checkContacts, checkAddCall;
    /**
     * Built as a field initializer, so the launcher exists before onCreate runs; it is handed to
     * the keypad controller in findByID.
     */
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both gates finish and return before setContentView, so views, observers and controllers
        // are never set up when either condition fails; onDestroy's null checks rely on this.
        if (!Utility.isAppDefaultSet(this)) {
            startActivity(new Intent(this, ColorCallPermissionActivity.class));
            finish();
            return;
        }
        if(!PermissionCenter.checkContactPermission(this)) {
            startActivity(new Intent(this, ColorCallPermissionActivity.class));
            finish();
            return;
        }

        // Order matters: findByID creates preference and every controller, which readContacts,
        // readRecentContacts and setTabOrder use immediately.
        setContentView(R.layout.activity_main);
        findByID();
        setOnClick();
        readContacts();
        readRecentContacts();
        setTabOrder();

        checkContacts = getIntent().getBooleanExtra("checkContacts", false);
        checkAddCall = getIntent().getBooleanExtra("checkAddCall", false);

        // These extras override the tab chosen by setTabOrder without saving "tab_order"; if both
        // are set, recents wins because it is shown last.
        if (checkContacts) {
            highlightSelectedTab(ic_contact, tv_contact);
            contactController.show();
        }

        if (checkAddCall) {
            highlightSelectedTab(ic_recent, tv_recent);
            recentController.show();
        }

        // The "placeCall" extra starts a call to the "reminderNumber" extra as soon as the screen
        // opens.
        if(getIntent().getBooleanExtra("placeCall", false)) {
            PhoneBookUtils.makeCall(this, getIntent().getStringExtra("reminderNumber"));
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // A VIEW or DIAL intent with a tel: URI runs last, so it overrides the extras above; it
        // also saves tab 4 so keypad becomes the remembered tab. For "tel:+15551234" the
        // scheme-specific part fills the keypad with "+15551234".
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_DIAL.equals(action)) {
            if (data != null) {
                String scheme = data.toString();
                if (scheme.startsWith("tel:")) {
                    preference.setInteger("tab_order", 4);
                    highlightSelectedTab(ic_keypad, tv_keypad);
                    keypadController.show();
                    keypadController.setNumber(data.getSchemeSpecificPart());
                }
            }
        }
    }

    /**
     * Besides binding views, this registers both content observers and constructs preference and
     * all controllers, so it must run before any method that touches them.
     */
    private void findByID() {
        loutFav = findViewById(R.id.loutFav);
        loutRecent = findViewById(R.id.loutRecent);
        loutContact = findViewById(R.id.loutContact);
        loutKeypad = findViewById(R.id.loutKeypad);
        loutSetting = findViewById(R.id.loutSetting);

        ic_fav = findViewById(R.id.ic_fav);
        ic_recent = findViewById(R.id.ic_recent);
        ic_contact = findViewById(R.id.ic_contact);
        ic_keypad = findViewById(R.id.ic_keypad);
        ic_setting = findViewById(R.id.ic_setting);

        tv_fav = findViewById(R.id.tv_fav);
        tv_recent = findViewById(R.id.tv_recent);
        tv_contact = findViewById(R.id.tv_contact);
        tv_keypad = findViewById(R.id.tv_keypad);
        tv_setting = findViewById(R.id.tv_setting);

        // Highlight the first one by default
        highlightSelectedTab(ic_fav, tv_fav);

        contactsChangeObserver = new ContactsChangeObserver(this);
        // Contacts are watched for the exact URI only (notifyForDescendants false), while the call
        // log also reports changes on child URIs (true); both report back to this activity as
        // listener.
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactsChangeObserver);

        callLogChangeObserver = new CallLogChangeObserver(this);
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, callLogChangeObserver);

        preference = new Preference(this);

        favController = new FavController(this);
        settingController = new SettingController(this);
        recentController = new RecentController(this, preference);
        contactController = new ContactController(this);
        // Created after recentController because the keypad receives it together with the result
        // launcher.
        keypadController = new KeypadController(this, recentController,activityLauncher);
    }

    /**
     * Resets all five icons and labels to the unselected colour, then colours only the given pair,
     * so exactly one tab looks selected after each call.
     */
    private void highlightSelectedTab(ImageView selectedIcon, TextView selectedText) {
        // Reset all icons and texts
        ic_fav.setColorFilter(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        ic_recent.setColorFilter(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        ic_contact.setColorFilter(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        ic_keypad.setColorFilter(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        ic_setting.setColorFilter(ContextCompat.getColor(this, R.color.bottom_tab_unselected));

        tv_fav.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        tv_recent.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        tv_contact.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        tv_keypad.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_unselected));
        tv_setting.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_unselected));

        // Highlight the selected
        selectedIcon.setColorFilter(ContextCompat.getColor(this, R.color.bottom_tab_selected));
        selectedText.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_selected));
    }


    /**
     * Initial asynchronous call-log load; the callback hands both the full and the missed lists to
     * the recents controller.
     */
    private void readRecentContacts() {
        new CallLogAsyncObserver(this, true, false)
                .startObserver((all, missed) -> {
                    recentController.loadRecentContacts(all, missed);
                });
    }

    /**
     * Each tab stores its index 1 to 5 under "tab_order" before showing itself, so setTabOrder and
     * onResume can restore the last choice.
     */
    private void setOnClick() {
        loutFav.setOnClickListener(v -> {
            preference.setInteger("tab_order", 1);
            highlightSelectedTab(ic_fav, tv_fav);
            favController.show();
        });
        loutRecent.setOnClickListener(v -> {
            preference.setInteger("tab_order", 2);
            highlightSelectedTab(ic_recent, tv_recent);
            recentController.show();
        });
        loutContact.setOnClickListener(v -> {
            preference.setInteger("tab_order", 3);
            highlightSelectedTab(ic_contact, tv_contact);
            contactController.show();
        });
        loutKeypad.setOnClickListener(v -> {
            preference.setInteger("tab_order", 4);
            highlightSelectedTab(ic_keypad, tv_keypad);
            keypadController.show();
        });
        loutSetting.setOnClickListener(v -> {
            preference.setInteger("tab_order", 5);
            highlightSelectedTab(ic_setting, tv_setting);
            settingController.show();
        });
    }



    /**
     * Restores the saved tab, defaulting to 1 (favourites). Value 5 (settings) or any other
     * unknown value falls into the last branch and opens recents, so settings is never restored at
     * launch.
     */
    private void setTabOrder() {
        Integer tabOrder = preference.getInteger("tab_order", 1);

        if (tabOrder == 1) {
            highlightSelectedTab(ic_fav, tv_fav);
            favController.show();
        } else if (tabOrder == 2) {
            highlightSelectedTab(ic_recent, tv_recent);
            recentController.show();
        } else if (tabOrder == 3) {
            highlightSelectedTab(ic_contact, tv_contact);
            contactController.show();
        } else if (tabOrder == 4) {
            highlightSelectedTab(ic_keypad, tv_keypad);
            keypadController.show();
        } else {
            highlightSelectedTab(ic_recent, tv_recent);
            recentController.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Unless a rating was recorded, a back press either shows the dialog or counts toward it.
        // When "ratingCnt" equals 0 or Constants.rateCnt, it is reset to 1 and the dialog replaces
        // the exit; otherwise it is incremented and the activity closes, e.g. 1 becomes 2 and the
        // screen exits.
        if (checkAddCall || checkContacts) {
            finish();
        }   else {
            if (!preference.getBoolean("ratingGiven", false)) {
                if (preference.getInteger("ratingCnt") == Constants.rateCnt || preference.getInteger("ratingCnt") == 0) {
                    preference.setInteger("ratingCnt", 1);
                    ratingDialog(MainActivity.this, preference);
                } else {
                    preference.setInteger("ratingCnt", preference.getInteger("ratingCnt") + 1);
                    super.onBackPressed();
                }
            } else {
               super.onBackPressed();
            }
        }
    }

    @Override
    public void onChange(String uri) {
        if(!uri.equals("call")) {
            refreshContact();
        }
        refreshCallLog();
    }

    @Override
    public void onDestroy() {
        // Null checks cover the early-finish paths in onCreate, where no observer was ever
        // registered.
        super.onDestroy();
        if (contactsChangeObserver != null) {
            getContentResolver().unregisterContentObserver(contactsChangeObserver);
        }
        if (callLogChangeObserver != null) {
            getContentResolver().unregisterContentObserver(callLogChangeObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each return, recents is shown again when it is the stored tab, unless the screen was
        // opened for contacts; other stored tabs are left as they are.
        if (!checkContacts && preference.getInteger("tab_order", 1) == 2) {
            highlightSelectedTab(ic_recent, tv_recent);
            recentController.show();
        }
    }

    /**
     * "ratingGiven" is only stored when Constant.isOnline is true, so an offline tap lets the
     * prompt return later. The store URI is tried first, with the share-link string plus package
     * name as fallback. Both buttons dismiss and finish the activity, completing the back press
     * that opened the dialog.
     */
    public void ratingDialog(Activity activity, Preference preference) {
        final Dialog ratingDialog = new Dialog(activity);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.rate_app_dialog);
        try
        {
            ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        TextView mDialogButtonOK =  ratingDialog.findViewById(R.id.dialogButtonOK);
        TextView mDialogButtonNO =ratingDialog.findViewById(R.id.dialogButtonNO);

        mDialogButtonOK.setOnClickListener(view -> {
            if (Constant.isOnline(activity)) {
                preference.setBoolean("ratingGiven", true);
            }
            String packageName= activity.getPackageName();
            Intent ratingIntent =null;
            try {
                ratingIntent   =new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
                activity.startActivity(ratingIntent);
            }catch (ActivityNotFoundException e)
            {
                // No store app installed: fall back to the web link
                ratingIntent =new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.menu_share_link)+packageName));
                activity.startActivity(ratingIntent);
            }

            ratingDialog.dismiss();
            activity.finish();
        });
        mDialogButtonNO.setOnClickListener(view -> {
            ratingDialog.dismiss();
            activity.finish();
        });
        ratingDialog.show();
    }

    /**
     * One asynchronous load supplies both the full contact list and the favourites; refreshContact
     * below mirrors it but calls the controllers' refresh methods.
     */
    public void readContacts() {
        new AllContactAsyncObserver(this).startObserver((contacts, favourites) -> {
            contactController.loadAllContacts(contacts);
            favController.loadFavContacts(favourites);
        });
    }

    /**
     * Same query as readRecentContacts, but results go to refreshRecent so the already loaded list
     * is updated.
     */
    public void refreshCallLog() {
        new CallLogAsyncObserver(this, true, false)
                .startObserver((all, missed) -> {
                    recentController.refreshRecent(all, missed);
                });
    }

    public void refreshContact() {
        new AllContactAsyncObserver(this).startObserver((contacts, favourites) -> {
            contactController.refreshAllContact(contacts);
            favController.refreshFav(favourites);
        });
    }

}
