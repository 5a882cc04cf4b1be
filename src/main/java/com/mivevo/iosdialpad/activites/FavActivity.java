/*
 * Shows a searchable, letter-indexed contact list that several screens use as a picker. The "from"
 * intent extra decides what tapping a contact does. It can add the contact to favourites, add it
 * to the block list, return its details as an activity result, or simply go back. Contacts load
 * asynchronously into loadAllContacts, which builds the adapter, pinned header and sidebar.
 * Focusing the search box shrinks it with a resize animation to reveal a Clear button, and
 * clearing or leaving an empty box reverses this. The animations depend on view sizes measured
 * after layout.
 */
package com.mivevo.iosdialpad.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivevo.CallerId.utils.Constant;
import com.mivevo.googlead.BannerAdManager;
import com.mivevo.iosdialpad.adapter.ContactAdapter;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.iosdialpad.observer.AddBlockAsyncObserver;
import com.mivevo.iosdialpad.observer.AllContactAsyncObserver;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.views.KeyboardEditText;
import com.mivevo.iosdialpad.views.ResizeAnimation;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

import lb.library.PinnedHeaderListView;
import lb.library.scroller.EasyImageSection;
import lb.library.scroller.EasyRecyclerViewSidebar;
import lb.library.scroller.EasySection;

public class FavActivity extends AppCompatActivity {
    private ContactAdapter contactAdapter;
    /**
     * Accepted values of the "from" intent extra, compared in the contact tap handler to choose
     * what a tap does.
     */
    public static String fromFav = "fromFav";
    public static String fromBLock = "fromBLock";
    public static String fromSpeedDial = "fromSpeedDial";
    public static String fromFakeCaller = "fromFakeCaller";
    private TextView tvClear, tempTextView;

    private String from = "";
    private PinnedHeaderListView rv_contacts;
    private EasyRecyclerViewSidebar section_sidebar;
    private LinearLayout contactEmptyLayout;
    private KeyboardEditText search_contact;
    private FrameLayout adContainerView;

    /**
     * Index of the section the sidebar last jumped to, so dragging within one letter does not jump
     * or vibrate again.
     */
    private int lastPos = -1;

    /**
     * Pixel sizes measured after layout. While any of them is still 0, both resize animations are
     * skipped.
     */
    private int clearButtonWidth = 0, clearButtonHeight = 0;
    private int searchBarWidth = 0, searchBarHeight = 0;
    /**
     * Whether the search box is currently shrunk, so regaining focus does not replay the shrink.
     */
    private boolean hasFocus = false;

    private void applyAnimation() {
        if (searchBarWidth > 0 && searchBarHeight > 0 && clearButtonWidth > 0 && clearButtonHeight > 0) {
            // Shrinks the search box by the Clear button's width plus a 10dp gap while Clear grows
            // from 0 to its full width, both over 300 ms. For example, a 1000 px box with a 150 px
            // button and a 30 px gap ends at 820 px.
            Animation anim = new ResizeAnimation(search_contact, searchBarWidth, searchBarHeight, searchBarWidth - clearButtonWidth - Constant.dpToPx(10), searchBarHeight);
            anim.setDuration(300);
            search_contact.startAnimation(anim);

            Animation clearButtonAnim = new ResizeAnimation(tvClear, 0, clearButtonHeight, clearButtonWidth, clearButtonHeight);
            clearButtonAnim.setDuration(300);
            tvClear.startAnimation(clearButtonAnim);
        }
    }

    private void findByID() {
        adContainerView = findViewById(R.id.adContainerView);
        contactEmptyLayout = findViewById(R.id.contactEmptyLayout);
        rv_contacts = findViewById(R.id.rv_contacts);
        search_contact = findViewById(R.id.search_contact);
        tvClear = findViewById(R.id.tvClear);
        tempTextView = findViewById(R.id.tempTextView);
        section_sidebar = findViewById(R.id.section_sidebar);

        from = getIntent().getStringExtra("from");

        // post defers these reads until after layout, when getWidth and getHeight return real
        // sizes; the size of tempTextView is taken as the expanded size of Clear.
        tempTextView.post(() -> {
            clearButtonWidth = tempTextView.getWidth();
            clearButtonHeight = tempTextView.getHeight();
        });
        search_contact.post(() -> {
            searchBarWidth = search_contact.getWidth();
            searchBarHeight = search_contact.getHeight();
        });
    }

    public void loadAllContacts(ArrayList<ContactBean> arrayList) {
        rv_contacts.setEmptyView(contactEmptyLayout);
        rv_contacts.setSideBarView(section_sidebar);

        // Init Pinned Header
        rv_contacts.setPinnedHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.pinned_header_listview_side_header, rv_contacts, false));

        rv_contacts.setEnableHeaderTransparencyChanges(false);

        // For favourites, a tap adds the contact and goes back. For block, it adds the contact and
        // goes back once the observer finishes, but only on API 24 and later, so below that the
        // tap does nothing. Fake caller returns the name, number and photo id, and speed dial
        // returns the contact id. Any other value just goes back.
        contactAdapter = new ContactAdapter(this, arrayList, contact -> {
            if (from.equals(fromFav)) {
                PhoneBookUtils.addRemoveFavById(this, contact.getContactId(), 1);
                onBackPressed();
            } else if (from.equals(fromBLock)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    new AddBlockAsyncObserver(this, contact.getContactId()).startObserver(this::onBackPressed);
                }
            } else if (from.equals(fromFakeCaller)) {
                // Reuses the launching intent as the result, so its existing extras, including
                // from, come back along with the contact fields.
                Intent intent = getIntent();
                intent.putExtra("name", contact.getDisplayName());
                intent.putExtra("number", contact.getPhoneNumber());
                intent.putExtra("thumb", contact.getPhotoId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (from.equals(fromSpeedDial)) {
                Intent intent = new Intent();
                intent.putExtra("contact_id", contact.getContactId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                onBackPressed();
            }
        });

        contactAdapter.setPinnedHeaderBackgroundColor(Constant.getColorWrapper(getApplicationContext(), R.color.contact_header_color));
        contactAdapter.setPinnedHeaderTextColor(Color.parseColor("#959191"));

        rv_contacts.setAdapter(contactAdapter);
        rv_contacts.setOnScrollListener(contactAdapter);

        rv_contacts.setEnableHeaderTransparencyChanges(false);

        section_sidebar.setSections(contactAdapter.getSections());
        section_sidebar.setOnTouchSectionListener(new EasyRecyclerViewSidebar.OnTouchSectionListener() {
            @Override
            public void onTouchLetterSection(int backPos, EasySection easySection) {
                // pos is -1 for a touch that maps to no section; such touches are ignored and
                // leave lastPos unchanged.
                int i = easySection.pos;
                if (i != -1) {
                    if (lastPos != i) {
                        // Jumps the list to the first row of the touched section and gives a 50 ms
                        // vibration, using VibrationEffect on API 26 and later and the older
                        // vibrate(long) below that.
                        rv_contacts.setSelection(contactAdapter.getPositionForSection(i));

                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(50);
                        }
                    }
                    lastPos = i;
                }
            }

            @Override
            public void onTouchImageSection(int backPos, EasyImageSection easySection) {
            }
        });
    }

    private void setOnClick() {
        search_contact.setOnKeyListener((view, keyCode, event) -> {
            // When Enter is released, this hides the keyboard and turns focusable off and on again
            // to clear focus while leaving the field tappable. Returning false lets the key event
            // continue to normal handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
                search_contact.setFocusable(false);
                search_contact.setFocusable(true);
                search_contact.setFocusableInTouchMode(true);
            }
            return false;
        });

        search_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String keyWord = String.valueOf(charSequence);
                // Filters the list on every text change, including deletions back to an empty
                // query.
                if (contactAdapter != null) contactAdapter.getFilter().filter(keyWord);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        search_contact.setOnFocusChangeListener((v, hasFocus) -> {
            final String text = search_contact.getEditableText().toString();
            // The shrink runs only on the first focus gain after a revert. Losing focus reverts
            // the layout only if the box is empty, so typed text keeps Clear visible, and the
            // keyboard is hidden either way.
            if (hasFocus) {
                if (!this.hasFocus) {
                    applyAnimation();
                }
                this.hasFocus = true;
            } else {
                if (text.length() == 0) {
                    revertAnimation();
                }

                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
            }
        });

        tvClear.setOnClickListener(v -> {
            // Resets the filter and the text, restores the full search width and drops focus in
            // the same way as the Enter handler.
            if (contactAdapter != null) contactAdapter.getFilter().filter("");
            search_contact.setText("");

            revertAnimation();

            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
            search_contact.setFocusable(false);
            search_contact.setFocusable(true);
            search_contact.setFocusableInTouchMode(true);
        });
    }

    private void revertAnimation() {
        // hasFocus is cleared even when the sizes are unmeasured and nothing animates, so the next
        // focus gain tries the shrink again.
        hasFocus = false;
        if (searchBarWidth > 0 && searchBarHeight > 0 && clearButtonWidth > 0 && clearButtonHeight > 0) {
            // Reverse of applyAnimation: the box grows back to its measured width and Clear
            // shrinks to 0, both over 300 ms.
            Animation anim = new ResizeAnimation(search_contact, searchBarWidth - clearButtonWidth - Constant.dpToPx(10), searchBarHeight, searchBarWidth, searchBarHeight);
            anim.setDuration(300);
            search_contact.startAnimation(anim);

            Animation clearButtonAnim = new ResizeAnimation(tvClear, clearButtonWidth, clearButtonHeight, 0, clearButtonHeight);
            clearButtonAnim.setDuration(300);
            tvClear.startAnimation(clearButtonAnim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit slide animation to the finishing transition.
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_right_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        // Views are looked up before setOnClick attaches listeners to them.
        findByID();
        setOnClick();
        BannerAdManager.loadBanner(this, adContainerView);
        // The adapter is only created when contacts arrive; search and Clear skip it until then.
        new AllContactAsyncObserver(this).startObserver((arrayList, strings) -> loadAllContacts(arrayList));
    }
}
