/*
 * Drives the contacts tab of the activity: it looks up the views once, wires the search box, clear
 * label and add-contact button, and then receives contact lists to show in a pinned-header list
 * with a letter sidebar. Each change to the search text filters the adapter, while focus changes
 * animate the box narrower to reveal the clear label and back again. The adapter and sidebar are
 * built only on the first loadAllContacts call, and refreshAllContact later swaps the data and
 * rebuilds the sidebar sections. Until that first load, the search and clear handlers skip
 * filtering because the adapter is null.
 */
package com.mivevo.iosdialpad.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevo.CallerId.utils.Constant;
import com.mivevo.iosdialpad.activites.CallHistoryDetailActivity;
import com.mivevo.iosdialpad.adapter.ContactAdapter;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.iosdialpad.views.KeyboardEditText;
import com.mivevo.iosdialpad.views.ResizeAnimation;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

import lb.library.PinnedHeaderListView;
import lb.library.scroller.EasyImageSection;
import lb.library.scroller.EasyRecyclerViewSidebar;
import lb.library.scroller.EasySection;

public class ContactController {

    private final Activity activity;
    /**
     * Section index last jumped to from the sidebar; -1 means none yet, so the first touch on a
     * valid section always scrolls.
     */
    private int lastPos = -1;

    private RelativeLayout contact_layout;
    private LinearLayout contactEmptyLayout;
    private PinnedHeaderListView rv_contacts;
    private EasyRecyclerViewSidebar section_sidebar;
    private KeyboardEditText search_contact;
    private TextView tvClear, tempTextView;
    private ImageView addNewCon;

    private ContactAdapter contactAdapter;

    /**
     * Pixel sizes of the clear label (measured through tempTextView) and of the search box; they
     * stay 0 until the posted measurements run after layout, and both animations do nothing while
     * any of them is 0.
     */
    private int clearButtonWidth = 0, clearButtonHeight = 0;
    private int searchBarWidth = 0, searchBarHeight = 0;
    /**
     * True while the search box is narrowed; only revertAnimation clears it, so the box is not
     * shrunk a second time when focus returns while a query is still typed.
     */
    private boolean hasFocus = false;

    /**
     * Views must be looked up before listeners are attached to them, so findByID has to run before
     * setOnClick.
     */
    public ContactController(Activity activity) {
        this.activity = activity;
        findByID();
        setOnClick();
    }

    /**
     * Over 300 ms, shrinks the search box by the clear label's width plus a 10 dp gap and grows
     * the clear label from 0 to its full width. For example, a 1000 px box with a 150 px label and
     * 10 dp worth 30 px ends 820 px wide.
     */
    private void applyAnimation() {
        if (searchBarWidth > 0 && searchBarHeight > 0 && clearButtonWidth > 0 && clearButtonHeight > 0) {
            Animation a = new ResizeAnimation(search_contact, searchBarWidth, searchBarHeight, searchBarWidth - clearButtonWidth - Constant.dpToPx(10), searchBarHeight);
            a.setDuration(300);
            search_contact.startAnimation(a);

            Animation b = new ResizeAnimation(tvClear, 0, clearButtonHeight, clearButtonWidth, clearButtonHeight);
            b.setDuration(300);
            tvClear.startAnimation(b);
        }
    }

    private void findByID() {
        contact_layout = activity.findViewById(R.id.contact_layout);
        contactEmptyLayout = activity.findViewById(R.id.contactEmptyLayout);
        rv_contacts = activity.findViewById(R.id.rv_contacts);
        tvClear = activity.findViewById(R.id.tvClear);
        tempTextView = activity.findViewById(R.id.tempTextView);
        section_sidebar = activity.findViewById(R.id.section_sidebar);
        addNewCon = activity.findViewById(R.id.add_new_contact);
        search_contact = activity.findViewById(R.id.search_contact);

        // post() defers reading the sizes until the views have been laid out; read directly here
        // they would be 0.
        tempTextView.post(() -> {
            clearButtonWidth = tempTextView.getWidth();
            clearButtonHeight = tempTextView.getHeight();
        });

        search_contact.post(() -> {
            searchBarWidth = search_contact.getWidth();
            searchBarHeight = search_contact.getHeight();
        });

    }

    /**
     * Mirrors applyAnimation, widening the box back to full and shrinking the clear label to 0;
     * hasFocus is reset even when the sizes are still unknown.
     */
    private void revertAnimation() {
        hasFocus = false;
        if (searchBarWidth > 0 && searchBarHeight > 0 && clearButtonWidth > 0 && clearButtonHeight > 0) {
            ResizeAnimation a = new ResizeAnimation(search_contact, searchBarWidth - clearButtonWidth - Constant.dpToPx(10), searchBarHeight, searchBarWidth, searchBarHeight);
            a.setDuration(300);
            search_contact.startAnimation(a);

            ResizeAnimation b = new ResizeAnimation(tvClear, clearButtonWidth, clearButtonHeight, 0, clearButtonHeight);
            b.setDuration(300);
            tvClear.startAnimation(b);
        }
    }

    private void setOnClick() {
        addNewCon.setOnClickListener(v -> {
            try {
                // Opens the system contact editor; the extra asks it to finish after saving so the
                // user returns here. If no app handles the intent, a toast is shown instead of
                // crashing.
                Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                addContactIntent.putExtra("finishActivityOnSaveCompleted", true);
                activity.startActivity(addContactIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
            }
        });

        search_contact.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of Enter is handled, so one press hides the keyboard once; returning
            // false leaves the event to the view's own handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
                // Turning focusability off and on drops focus from the box, which fires the focus
                // listener below and collapses the box when the query is empty.
                search_contact.setFocusable(false);
                search_contact.setFocusable(true);
                search_contact.setFocusableInTouchMode(true);
            }
            return false;
        });

        TextWatcher mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = String.valueOf(s);
                // Every change re-runs the adapter filter with the whole current text; before the
                // first load there is no adapter and typing filters nothing.
                if (getContactAdapter() != null && getContactAdapter().getFilter() != null) {
                    getContactAdapter().getFilter().filter(str);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        };
        search_contact.addTextChangedListener(mTextWatcher);

        search_contact.setOnFocusChangeListener((view, focused) -> {
            Editable editable = search_contact.getEditableText();
            String query = editable.toString();
            if (focused) {
                // Gaining focus narrows the box only once per expanded state.
                if (!hasFocus) applyAnimation();
                hasFocus = true;
            } else {
                // Losing focus widens the box only when the query is empty, so an active filter
                // keeps its clear label visible; the keyboard is hidden either way.
                if (query.length() == 0) revertAnimation();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
            }
        });

        tvClear.setOnClickListener(view -> {
            // Resets the filter, empties the box, collapses it, hides the keyboard and drops
            // focus; setText("") also triggers the watcher, which filters with an empty string
            // again. With no adapter yet the click does nothing.
            if (contactAdapter != null && contactAdapter.getFilter() != null) {
                contactAdapter.getFilter().filter("");
                search_contact.setText("");
                revertAnimation();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
                search_contact.setFocusable(false);
                search_contact.setFocusable(true);
                search_contact.setFocusableInTouchMode(true);
            }
        });

    }

    /**
     * The list is built only once: a later call with an adapter already present leaves the given
     * list unused, so data updates go through refreshAllContact.
     */
    public void loadAllContacts(ArrayList<ContactBean> contactBeans) {
        if (contactAdapter == null) {

            // The ListView shows the empty layout whenever the adapter has no rows, such as after
            // a search with no matches.
            rv_contacts.setEmptyView(contactEmptyLayout);
            rv_contacts.setSideBarView(section_sidebar);
            rv_contacts.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.pinned_header_listview_side_header, rv_contacts, false));
            rv_contacts.setEnableHeaderTransparencyChanges(false);

            // Tapping a contact opens its detail screen with call logs hidden, passing the contact
            // id and a "Contacts" title.
            contactAdapter = new ContactAdapter(activity, contactBeans, bean -> {
                Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
                intent.putExtra("contact_id", bean.getContactId());
                intent.putExtra("show_logs", false);
                intent.putExtra("title", "Contacts");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            });
            contactAdapter.setPinnedHeaderBackgroundColor(Constant.getColorWrapper(activity, R.color.contact_header_color));
            contactAdapter.setPinnedHeaderTextColor(Color.parseColor("#959191"));
            rv_contacts.setAdapter(contactAdapter);
            rv_contacts.setOnScrollListener(contactAdapter);
            rv_contacts.setEnableHeaderTransparencyChanges(false);

            // Touch right side index and to display certain position
            section_sidebar.setSections(contactAdapter.getSections());
            section_sidebar.setOnTouchSectionListener(new EasyRecyclerViewSidebar.OnTouchSectionListener() {

                @Override
                public void onTouchLetterSection(int listItemSectionPos, EasySection section) {
                    // Sections whose pos is -1 are ignored.
                    if (section.pos != -1) {
                        // Scrolls and vibrates for 50 ms only when the finger enters a different
                        // section, so dragging within one letter neither scrolls nor buzzes
                        // repeatedly.
                        if (getLastPos() != section.pos) {
                            getRvContacts().setSelection(getContactAdapter().getPositionForSection(section.pos));
                            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            // VibrationEffect exists from API 26; older devices use the duration
                            // overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(50);
                            }
                        }
                        setLastPos(section.pos);
                    }
                }

                @Override
                public void onTouchImageSection(int imageSectionPos, EasyImageSection section) {

                }

            });
        }
    }

    /**
     * Refreshes the adapter with an empty filter string and rebuilds the sidebar letters from the
     * new sections; before the first loadAllContacts this does nothing.
     */
    public void refreshAllContact(ArrayList<ContactBean> beans) {
        if (contactAdapter != null) {
            contactAdapter.refresh(beans, "");
            section_sidebar.setSections(contactAdapter.getSections());
        }
    }


    public void show() {
        contact_layout.setVisibility(View.VISIBLE);
        contact_layout.bringToFront();

        // A query left over from a previous visit is cleared by simulating a click on the clear
        // label, which also resets the filter and the box width.
        if (!search_contact.getEditableText().toString().equals("")) {
            tvClear.performClick();
        }
    }

    private ContactAdapter getContactAdapter() {
        return contactAdapter;
    }

    private int getLastPos() {
        return lastPos;
    }

    private PinnedHeaderListView getRvContacts() {
        return rv_contacts;
    }

    private Activity getActivity() {
        return activity;
    }

    private int setLastPos(int pos) {
        lastPos = pos;
        return pos;
    }
}
