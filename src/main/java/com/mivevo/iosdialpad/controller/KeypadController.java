/*
 * Runs the dialer keypad screen. It turns digit taps, long presses, a repeating clear key,
 * clipboard paste and the call button into edits of one phone-number text view. Most edits then
 * call search, which fills the contact-name label and sets hasResult; that flag decides whether
 * tapping the label opens the add-contact screen. The constructor must look up the views before it
 * attaches listeners or sizes the ad, because every later step uses those view fields. Long
 * presses on keys 1 to 9 read or store speed-dial entries in TinyDB. The native ad is shown only
 * when the space under the keypad fits it.
 */
package com.mivevo.iosdialpad.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.mivevo.CallerId.utils.Constant;
import com.mivevo.googlead.GoogleNativeAdView;
import com.mivevo.iosdialpad.activites.FavActivity;
import com.mivevo.iosdialpad.activites.SpeedDialActivity;
import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mivevo.iosdialpad.googlead.GoogleNativeAdManager;
import com.mivevo.iosdialpad.model.SpeedDialModel;
import com.mivevo.iosdialpad.utils.CopyPasteUtils;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.utils.RepeatListener;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import io.github.florent37.shapeofview.shapes.BubbleView;

public class KeypadController {
    private final Activity activity;
    private final RecentController recentController;
    /**
     * Launches the favourites picker for speed-dial setup and passes its result back to the
     * callback in callSpeedDial.
     */
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher;

    private GoogleNativeAdView dialerNativeAdView;
    private RelativeLayout keypad_layout;
    private ConstraintLayout keypadCL;
    private TextView textViewPhoneNumber;
    private MaterialTextView txtDialContactName;
    private BubbleView shapeView;
    private View dividerView;
    private TextView loutCopy,loutPaste;
    private LinearLayout lout_num0,lout_num1,lout_num2,lout_num3,lout_num4,lout_num5,
            lout_num6,lout_num7,lout_num8,lout_num9,lout_numhash,lout_numstar;
    private AppCompatImageView loutClear,btn_call;

    private TinyDB tinyDB;
    /**
     * hasResult holds whether the last search matched a contact name. loadAd becomes true once the
     * ad has been placed, so later loadAd calls skip the layout measuring.
     */
    private boolean hasResult=false,loadAd=false;

    /**
     * Call this only after the activity's content view is set, because findByID looks up every
     * view by id and the following steps use those fields right away.
     */
    public  KeypadController(Activity activity, RecentController recentController, BetterActivityResult<Intent, ActivityResult> activityLauncher){
        this.activity = activity;
        this.recentController = recentController;
        this.activityLauncher = activityLauncher;
        findByID();
        setOnClick();
        setOnLongClick();
        loadAd();
    }

    private void findByID(){
        dialerNativeAdView = activity.findViewById(R.id.dialerNativeAdView);
        keypad_layout = activity.findViewById(R.id.keypad_layout);
        keypadCL = activity.findViewById(R.id.keypadCL);
        textViewPhoneNumber = activity.findViewById(R.id.textViewPhoneNumber);
        txtDialContactName = activity.findViewById(R.id.txtDialContactName);
        shapeView = activity.findViewById(R.id.shapeView);
        dividerView = activity.findViewById(R.id.dividerView);
        loutCopy = activity.findViewById(R.id.loutCopy);
        loutPaste = activity.findViewById(R.id.loutPaste);
        lout_num0 = activity.findViewById(R.id.lout_num0);
        lout_num1 = activity.findViewById(R.id.lout_num1);
        lout_num2 = activity.findViewById(R.id.lout_num2);
        lout_num3 = activity.findViewById(R.id.lout_num3);
        lout_num4 = activity.findViewById(R.id.lout_num4);
        lout_num5 = activity.findViewById(R.id.lout_num5);
        lout_num6 = activity.findViewById(R.id.lout_num6);
        lout_num7 = activity.findViewById(R.id.lout_num7);
        lout_num8 = activity.findViewById(R.id.lout_num8);
        lout_num9 = activity.findViewById(R.id.lout_num9);
        lout_numstar = activity.findViewById(R.id.lout_numstar);
        lout_numhash = activity.findViewById(R.id.lout_numhash);
        loutClear = activity.findViewById(R.id.loutClear);
        btn_call = activity.findViewById(R.id.btn_call);
        tinyDB = new TinyDB(activity);
        // The number shrinks from 34sp down to 12sp in 2sp steps as it grows, instead of wrapping
        // onto more lines.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textViewPhoneNumber,
                12, 34, 2,
                TypedValue.COMPLEX_UNIT_SP);
        textViewPhoneNumber.setIncludeFontPadding(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick(){
        // The label is a plain name when hasResult is true, so a tap then only hides the bubble.
        // Otherwise it opens the system insert-contact screen with the typed number, formatted by
        // Constant.formatPhoneNo, already filled in.
        txtDialContactName.setOnClickListener(view -> {
            shapeView.setVisibility(View.GONE);
            if (!hasResult) {
                try {
                    String phone = textViewPhoneNumber.getText().toString();
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION,
                            ContactsContract.Contacts.CONTENT_URI);
                    // Asks the contacts app to return here after the contact is saved, instead of
                    // staying on the new contact.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, Constant.formatPhoneNo(phone.trim()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.add_contact_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the number opens the copy/paste bubble. Copy and its divider are hidden when
        // there is nothing to copy, while paste stays available.
        textViewPhoneNumber.setOnClickListener(view -> {
            if(textViewPhoneNumber.getText().toString().equals("")){
                loutCopy.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
            else {
                loutCopy.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
            shapeView.setVisibility(View.VISIBLE);
        });

        loutCopy.setOnClickListener(view -> {
            shapeView.setVisibility(View.GONE);
            CopyPasteUtils.copyText(activity,"phoneNumber", textViewPhoneNumber.getText().toString());
        });

        loutPaste.setOnClickListener(view -> {
            shapeView.setVisibility(View.GONE);
            // Any failure while reading the clipboard is caught and printed, and the number stays
            // unchanged.
            try {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                if(item.getText() != null) {
                    String copyNumber = item.getText().toString();
                    StringBuilder output = new StringBuilder();
                    // Each pasted character goes through letterToInt, so letters become keypad
                    // digits and punctuation is dropped. For example "1-800-CALL-NOW" becomes
                    // "18002255669".
                    for (int i = 0; i < copyNumber.length(); i++) {
                        output.append(letterToInt(String.valueOf(copyNumber.charAt(i))));
                    }
                    // Pasting replaces the whole number rather than appending to it.
                    setNumber(output.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // A short tap appends the key's character. Long presses on these keys are handled
        // separately in setOnLongClick.
        lout_num0.setOnClickListener(view -> appendNumber("0"));
        lout_num1.setOnClickListener(view -> appendNumber("1"));
        lout_num2.setOnClickListener(view -> appendNumber("2"));
        lout_num3.setOnClickListener(view -> appendNumber("3"));
        lout_num4.setOnClickListener(view -> appendNumber("4"));
        lout_num5.setOnClickListener(view -> appendNumber("5"));
        lout_num6.setOnClickListener(view -> appendNumber("6"));
        lout_num7.setOnClickListener(view -> appendNumber("7"));
        lout_num8.setOnClickListener(view -> appendNumber("8"));
        lout_num9.setOnClickListener(view -> appendNumber("9"));
        lout_numstar.setOnClickListener(view -> appendNumber("*"));
        lout_numhash.setOnClickListener(view -> appendNumber("#"));

        btn_call.setOnClickListener(view -> {
            shapeView.setVisibility(View.GONE);
            String number = textViewPhoneNumber.getText().toString();
            // A non-empty number is dialed as typed, with no further formatting here.
            if(!number.equals("")){
                PhoneBookUtils.makeCall(activity, number);
            }
            else {
                // With nothing typed, the call button fills in the first entry of the recents list
                // instead of dialing.
                if(recentController.recentAllAdapter != null && recentController.recentAllAdapter.getItemCount() > 0){
                    // search runs on the filled-in number so the label matches it. The clear key
                    // and label are shown in case the field was empty before.
                    String newNumber = recentController.recentAllAdapter.getContactDetails().get(0).getPhoneNumber();
                    textViewPhoneNumber.setText(newNumber);
                    search(newNumber);
                    if (loutClear.getVisibility() == View.GONE) {
                        loutClear.setVisibility(View.VISIBLE);
                        txtDialContactName.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // onTouchMove removes one character per callback. When isEnd is true it also hides the
        // bubble and, inside removeLastNumber, runs a contact lookup. onTouchUp runs one more
        // lookup on the final text, so the label is correct even if no callback had isEnd set.
        RepeatListener clearRepeatListener = new RepeatListener(200, 100, new RepeatListener.OnRepeatTouchListener() {
            @Override
            public void onTouchMove(boolean isEnd) {
                if (isEnd)
                    getShapeView(KeypadController.this).setVisibility(View.GONE);
                // The anonymous listener reads and writes the controller's views through the
                // static helpers at the end of the class.
                String number = getPhoneNumberText(KeypadController.this).getText().toString();
                number = removeLastNumber(number, isEnd);
                getPhoneNumberText(KeypadController.this).setText(number);
            }

            @Override
            public void onTouchUp() {
                String number = getPhoneNumberText(KeypadController.this).getText().toString();
                searchTypedNumber(KeypadController.this, number);
            }
        });
        loutClear.setOnTouchListener(clearRepeatListener);
    }

    /**
     * Long-pressing 0 inserts "+" for an international prefix, and 1 to 9 trigger speed dial. Star
     * and hash have no long-press action. Returning true consumes the event so the short-tap
     * listener does not also append a digit.
     */
    private void setOnLongClick(){
        lout_num0.setOnLongClickListener(view -> {
            appendNumber("+");
            return true;
        });

        lout_num1.setOnLongClickListener(view -> {
            callSpeedDial("1");
            return true;
        });

        lout_num2.setOnLongClickListener(view -> {
            callSpeedDial("2");
            return true;
        });

        lout_num3.setOnLongClickListener(view -> {
            callSpeedDial("3");
            return true;
        });

        lout_num4.setOnLongClickListener(view -> {
            callSpeedDial("4");
            return true;
        });

        lout_num5.setOnLongClickListener(view -> {
            callSpeedDial("5");
            return true;
        });

        lout_num6.setOnLongClickListener(view -> {
            callSpeedDial("6");
            return true;
        });

        lout_num7.setOnLongClickListener(view -> {
            callSpeedDial("7");
            return true;
        });

        lout_num8.setOnLongClickListener(view -> {
            callSpeedDial("8");
            return true;
        });

        lout_num9.setOnLongClickListener(view -> {
            callSpeedDial("9");
            return true;
        });
    }

    /**
     * Appends to the current text, then searches on the whole string, not just the new key. The
     * clear key and label are revealed on the first key after an empty field, which matches
     * removeLastNumber hiding them when the field empties.
     */
    private void appendNumber(String number){
        shapeView.setVisibility(View.GONE);
        String num = textViewPhoneNumber.getText().toString() + number;
        textViewPhoneNumber.setText(num);
        search(num);
        if (loutClear.getVisibility() == View.GONE) {
            loutClear.setVisibility(View.VISIBLE);
            txtDialContactName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries are stored under SPEED_DIAL_PREF followed by the key, so key "3" reads the entry
     * saved for 3. A stored entry with a non-empty number is dialed. A stored entry with an empty
     * number does nothing. With no entry, a dialog offers to set one.
     */
    private void callSpeedDial(String key){
        SpeedDialModel speedDialModel = tinyDB.getObject(SpeedDialActivity.SPEED_DIAL_PREF+key, SpeedDialModel.class);
        if(speedDialModel != null){
            String number = speedDialModel.number;
            if (!number.equals(""))
                PhoneBookUtils.makeCall(activity, number);
        }
        else
            DialogUtils.openAlertDialog(activity, "Speed Dial",
                    "set speed dial number", "Set","Cancel",
                    dialog -> {
                        Intent intent = new Intent(activity, FavActivity.class);
                        intent.putExtra("from", FavActivity.fromSpeedDial);
                        // Opens the favourites picker in speed-dial mode. On RESULT_OK with data,
                        // the returned contact_id is resolved to a name and number and saved under
                        // the same key that was just looked up. No call is placed now; the next
                        // long press dials it.
                        activityLauncher.launch(intent, result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null){
                                    String contact_id = data.getStringExtra("contact_id");
                                    String name = PhoneBookUtils.getDisplayNameByID(activity, contact_id);
                                    String number = PhoneBookUtils.getNumberByID(activity, contact_id);
                                    String path = SpeedDialActivity.SPEED_DIAL_PREF+key;
                                    SpeedDialModel s = new SpeedDialModel(name, number);
                                    tinyDB.putObject(path, s);
                                }
                            }
                        });
                    });
    }

    /**
     * The lookup result drives both the label text and hasResult. A miss shows the add-number
     * prompt, and the label's click handler then offers to create a contact.
     */
    private void search(String phone) {
        String name = PhoneBookUtils.searchDisplayName(activity, phone);
        if (name != null) {
            txtDialContactName.setText(name);
            hasResult = true;
        } else {
            txtDialContactName.setText(activity.getString(R.string.add_number));
            hasResult = false;
        }
    }

    /**
     * When offline the ad view is hidden rather than left as an empty space.
     */
    private void showAdLout(){
        if (Constant.isOnline(activity))
            dialerNativeAdView.setVisibility(View.VISIBLE);
        else
            dialerNativeAdView.setVisibility(View.GONE);
    }

    /**
     * Expects a single character and maps it to its phone keypad digit: A–C to 2, and so on up to
     * W–Z to 9, in either case. Digits, "*", "+" and "#" pass through unchanged, a space is kept,
     * and anything else maps to an empty string.
     */
    public String letterToInt(String letter){
            if("ABCabc".contains(letter))
                return "2";
            if("DEFdef".contains(letter))
                return "3";
            if("GHIghi".contains(letter))
                return "4";
            if("JKLjkl".contains(letter))
                return "5";
            if("MNOmno".contains(letter))
                return "6";
            if("PQRSpqrs".contains(letter))
                return "7";
            if("TUVtuv".contains(letter))
                return "8";
            if("WXYZwxyz".contains(letter))
                return "9";
            // Passing "+" through keeps the international prefix of pasted numbers.
            if("0123456789*+#".contains(letter))
                return letter;
            if (letter.contains(" "))
                return " ";
            return "";
    }

    // Shows the native ad only when the free space below the keypad fits it
    public void loadAd(){
        if(!loadAd) {
            // post defers the measuring until layout has run, so getHeight returns real sizes. The
            // inner post on keypadCL does the same for the keypad block.
            keypad_layout.post(() -> {
                int layoutAllHeight = keypad_layout.getHeight();
                int AdHeight = Constant.dpToPx(60);
                keypadCL.post(() -> {
                    int height = keypadCL.getHeight();
                    // The free space is the whole keypad area minus the keypad block. It must
                    // exceed the 60dp ad plus a 10dp margin, 70dp in total. For example, 700dp
                    // minus 620dp leaves 80dp, so the ad is shown; 640dp leaves 20dp, so nothing
                    // happens and loadAd stays false for a later retry.
                    int spaceHeight = layoutAllHeight - height;
                    int requiredHeight = AdHeight + Constant.dpToPx(10);
                    if(spaceHeight > requiredHeight){
                       showAdLout();
                       // The flag is set whenever the space fits, even if showAdLout hid the view
                       // because the device is offline.
                       loadAd = true;
                       dialerNativeAdView.setHeight(AdHeight);
                       dialerNativeAdView.setNativeAdLoader(activity, GoogleNativeAdManager.getInstance().getNativeAd4(), true);
                       dialerNativeAdView.show();
                    }
                });
            });
        }
    }

    /**
     * Drops the last character, so "555" becomes "55". A null or empty input gives "". The lookup
     * runs only when isLongPress is true, not on every repeat. When the result is empty, the clear
     * key is hidden and the label made INVISIBLE, which keeps its space in the layout.
     */
    public String removeLastNumber(String currentNumber, boolean isLongPress) {
        String newNumber = "";
        if (currentNumber != null && currentNumber.length() > 0)
            newNumber = currentNumber.substring(0, currentNumber.length() - 1);
        if (isLongPress)
            search(newNumber);
        if (newNumber.equals("") && loutClear.getVisibility() == View.VISIBLE) {
            loutClear.setVisibility(View.GONE);
            txtDialContactName.setVisibility(View.INVISIBLE);
        }
        return newNumber;
    }

    /**
     * Unlike appendNumber, this shows the clear key and label every time, even when the number
     * passed in is empty.
     */
    public void setNumber(String number){
        shapeView.setVisibility(View.GONE);
        textViewPhoneNumber.setText(number);
        search(number);
        loutClear.setVisibility(View.VISIBLE);
        txtDialContactName.setVisibility(View.VISIBLE);
    }

    /**
     * Brings the keypad above sibling views and empties the number field. No search runs here, so
     * the label text stays as it was, now hidden.
     */
    public void show(){
        shapeView.setVisibility(View.GONE);
        keypad_layout.setVisibility(View.VISIBLE);
        keypad_layout.bringToFront();
        textViewPhoneNumber.setText("");
        if (loutClear.getVisibility() == View.VISIBLE) {
            loutClear.setVisibility(View.GONE);
            txtDialContactName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These static helpers let the RepeatListener callbacks above reach this controller's private
     * views and search.
     */
    public static BubbleView getShapeView(KeypadController controller){
        return controller.shapeView;
    }

    public static TextView getPhoneNumberText(KeypadController controller){
        return controller.textViewPhoneNumber;
    }

    public static void searchTypedNumber(KeypadController controller, String number){
        controller.search(number);
    }
}
