/*
 * Shows a detail screen for one phone number or stored contact, opened with intent extras that say
 * whether the number's call-log entries should be listed ("show_logs") or a known contact id is
 * passed. onCreate binds the views, reads the extras and wires every click handler once. onResume
 * either leaves for ColorCallPermissionActivity when Utility.isAppDefaultSet returns false, or
 * re-runs showDetails. showDetails resolves contact_id and starts two observer callbacks that fill
 * the number and email cards. Those callbacks store numberList, emailList, isFav and lookupKey,
 * which the click handlers read only when tapped, so every button acts on whatever the latest
 * callback left behind.
 */
package com.mivevo.iosdialpad.activites;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.googlead.GoogleNativeAdView;
import com.mivevo.iosdialpad.googlead.GoogleNativeAdManager;
import com.mivevo.iosdialpad.model.ContactDetailModel;
import com.mivevo.iosdialpad.model.ContactHistoryBean;
import com.mivevo.iosdialpad.model.HistoryDetailBean;
import com.mivevo.iosdialpad.observer.ContactAsyncObserver;
import com.mivevo.iosdialpad.observer.ContactEmailAsyncObserver;
import com.mivevo.iosdialpad.utils.CopyPasteUtils;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.iosdialpad.views.CircularContactView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.Locale;

public class CallHistoryDetailActivity extends AppCompatActivity {

    private RelativeLayout back_layout;
    private MaterialTextView tv_title, text_edit_contact;
    private CircularContactView img_contact_details_contact;
    private LinearLayout loutMessage, loutCall, loutWhatsapp, loutEmail;
    private AppCompatImageView ic_contact_details_message, ic_contact_details_call, ic_contact_details_whatsapp, ic_contact_details_email;
    /**
     * isFav mirrors the favourite flag from the last contact callback and is also flipped locally
     * by the favourites toggle. showLogs is read once in init and decides, in init and
     * showDetails, between listing call-log rows and using a passed contact id.
     */
    private boolean isFav, showLogs;
    /**
     * contact_id is reassigned on every showDetails: from a phone-number lookup when showLogs is
     * set, otherwise from default_contact_id. default_contact_id is only read in init's non-log
     * branch, so it stays null in log mode. lookupKey stays null until the contact callback
     * supplies one.
     */
    private String phone_number, contact_id, lookupKey, default_contact_id;
    private MaterialCardView card_list_call_logs, card_list_phone_numbers, card_list_emails;
    private MaterialTextView txt_contact_details_contact_name, txt_contact_details_add_contact, txt_contact_details_share_number, txt_contact_details_add_contact_to_existing, txt_option_add_favourites, txt_option_delete_contact, txt_option_block_contact;
    /**
     * Both lists are cleared at the start of each showDetails and refilled only inside the
     * observer callbacks, so they are empty between those two moments. The action buttons index
     * into them by chooser position.
     */
    private final ArrayList<String> numberList = new ArrayList<>(), emailList = new ArrayList<>();
    private AppBarLayout appbarLayout;

    private GoogleNativeAdView adContainerView;

    /**
     * Must run after setContentView and before init and setOnClick, because both dereference these
     * fields straight away.
     */
    private void findByID() {

        adContainerView = findViewById(R.id.adContainerView);


        appbarLayout = findViewById(R.id.appBarLayout);


        back_layout = findViewById(R.id.back_layout);
        tv_title = findViewById(R.id.tv_title);

        img_contact_details_contact = findViewById(R.id.img_contact_details_contact);

        loutMessage = findViewById(R.id.loutMessage);
        loutCall = findViewById(R.id.loutCall);
        loutWhatsapp = findViewById(R.id.loutWhatsapp);
        loutEmail = findViewById(R.id.loutEmail);

        ic_contact_details_message = findViewById(R.id.ic_contact_details_message);
        ic_contact_details_call = findViewById(R.id.ic_contact_details_call);
        ic_contact_details_whatsapp = findViewById(R.id.ic_contact_details_whatsapp);
        ic_contact_details_email = findViewById(R.id.ic_contact_details_email);

        card_list_call_logs = findViewById(R.id.card_list_call_logs);
        card_list_phone_numbers = findViewById(R.id.card_list_phone_numbers);
        card_list_emails = findViewById(R.id.card_list_emails);

        text_edit_contact = findViewById(R.id.text_edit_contact);


        txt_contact_details_contact_name = findViewById(R.id.txt_contact_details_contact_name);
        txt_contact_details_add_contact = findViewById(R.id.txt_contact_details_add_contact);
        txt_contact_details_share_number = findViewById(R.id.txt_contact_details_share_number);
        txt_contact_details_add_contact_to_existing = findViewById(R.id.txt_contact_details_add_contact_to_existing);

        txt_option_add_favourites = findViewById(R.id.txt_option_add_favourites);
        txt_option_delete_contact = findViewById(R.id.txt_option_delete_contact);
        txt_option_block_contact = findViewById(R.id.txt_option_block_contact);


    }

    private void init() {
        phone_number = getIntent().getStringExtra("phone_number");
        showLogs = getIntent().getBooleanExtra("show_logs", false);
        // With call logs hidden, the phone-numbers card becomes the first card and gets margins of
        // 8dp at the sides and 10dp on top in code. The contact id extra is only read on this
        // path.
        if (showLogs) {
            card_list_call_logs.setVisibility(View.VISIBLE);
        } else {
            card_list_call_logs.setVisibility(View.GONE);
            default_contact_id = getIntent().getStringExtra("contact_id");
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card_list_phone_numbers.getLayoutParams();
            lp.setMargins(Constant.dpToPx(8), Constant.dpToPx(10), Constant.dpToPx(8), 0);
            card_list_phone_numbers.setLayoutParams(lp);
        }

        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);


        // The avatar starts at 33, and the two sizes captured next become the base values that the
        // collapse listener scales from.
        img_contact_details_contact.setTextSize(33);
        final float originalContactNameTextSize = txt_contact_details_contact_name.getTextSize();
        final float orginalContactInitialTextSize = img_contact_details_contact.getTextView().getTextSize();


        // Shrink the name and avatar as the app bar collapses
        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int originalContactIconWidth = Constant.dpToPx(80);
            int originalContactIconHeight = Constant.dpToPx(80);
            // temp is the bar's Y position over its total scroll range, and multi is 1 plus that.
            // With a range of 400px and the bar at Y -100, temp is -0.25 and multi 0.75, so an
            // 80dp avatar becomes 60dp and the name text shrinks to 75%. Below 0.5 nothing is
            // updated, so sizes stop at the last value above half. A zero range gives NaN or
            // negative infinity, which fails the check, so nothing resizes.
            float temp = appBarLayout.getY() / appBarLayout.getTotalScrollRange();
            float multi = 1 + temp;
            if (multi > 0.5) {
                txt_contact_details_contact_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalContactNameTextSize * multi);
                img_contact_details_contact.setTextSize(TypedValue.COMPLEX_UNIT_PX, orginalContactInitialTextSize * multi);

                // Width and height are written straight into the existing layout params object
                // rather than a new one.
                img_contact_details_contact.getLayoutParams().width = (int) (originalContactIconWidth * multi);
                img_contact_details_contact.getLayoutParams().height = (int) (originalContactIconHeight * multi);
            }
        });

    }


    /**
     * Called once from onCreate. Every handler reads the activity's fields at tap time, not when
     * it is wired, so each one sees the values from the most recent showDetails callbacks.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick() {
        // Dims the back button while pressed and restores it on release or cancel. Returning false
        // leaves the event unconsumed, so the click listener below still fires.
        back_layout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                back_layout.setAlpha(1);
            }
            return false;
        });
        back_layout.setOnClickListener(view -> {
            onBackPressed();
        });
        text_edit_contact.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                text_edit_contact.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                text_edit_contact.setAlpha(1);
            }
            return false;
        });
        // Opens the system contact editor on the URI built from contact_id, which must parse as a
        // long. This button is made visible only when the contact callback returned numbers. The
        // "finishActivityOnSaveCompleted" extra asks the contacts editor to come back after
        // saving, and onResume then reloads the details.
        text_edit_contact.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact_id));
            intent.setData(uri);
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivity(intent);
        });

        txt_contact_details_contact_name.setOnLongClickListener(v -> {
            CopyPasteUtils.copyText(this, "contactName", txt_contact_details_contact_name.getText().toString());
            Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
            return true;
        });

        // Each quick action follows one rule: an empty list does nothing, one entry acts at once,
        // and more entries open a chooser whose position indexes the same list. The call and
        // message buttons share numberList, so the chooser order is the order in which the
        // callback added numbers.
        loutMessage.setOnClickListener(view -> {
            if (numberList.size() == 0) return;
            if (numberList.size() == 1) {
                PhoneBookUtils.openMessageApp(this, numberList.get(0));
            } else
                DialogUtils.openOptionDialog(this, "Send SMS to", numberList, position -> PhoneBookUtils.openMessageApp(this, numberList.get(position)));
        });
        loutCall.setOnClickListener(view -> {
            if (numberList.size() == 0) return;
            if (numberList.size() == 1) {
                PhoneBookUtils.makeCall(this, numberList.get(0));
            } else
                DialogUtils.openOptionDialog(this, "Dial call in", numberList, position -> PhoneBookUtils.makeCall(this, numberList.get(position)));
        });
        loutWhatsapp.setOnClickListener(view -> {
            if (numberList.size() == 0) return;
            if (numberList.size() == 1) {
                PhoneBookUtils.openWa(this, numberList.get(0));
            } else
                DialogUtils.openOptionDialog(this, "Send WhatsApp SMS or Call in", numberList, position -> PhoneBookUtils.openWa(this, numberList.get(position)));
        });
        // Email draws from emailList, which only the email observer fills, so this button is
        // independent of the number list.
        loutEmail.setOnClickListener(view -> {
            if (emailList.size() == 0) return;
            if (emailList.size() == 1) {
                PhoneBookUtils.openMailApp(this, emailList.get(0));
            } else
                DialogUtils.openOptionDialog(this, "Send email in", emailList, position -> PhoneBookUtils.openMailApp(this, emailList.get(position)));
        });

        // Starts a new-contact insert with the current phone_number prefilled. If no app handles
        // the intent, ActivityNotFoundException is caught and a toast is shown instead of
        // crashing.
        txt_contact_details_add_contact.setOnClickListener(v -> {
            try {
                Intent addContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                addContact.putExtra("finishActivityOnSaveCompleted", true);
                addContact.putExtra(ContactsContract.Intents.Insert.PHONE, phone_number);
                startActivity(addContact);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
            }
        });
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user choose an existing
        // contact or create one, again with the number prefilled and the same fallback toast.
        txt_contact_details_add_contact_to_existing.setOnClickListener(v -> {
            try {
                Intent addContact = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                addContact.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                addContact.putExtra("finishActivityOnSaveCompleted", true);
                addContact.putExtra(ContactsContract.Intents.Insert.PHONE, phone_number);
                startActivity(addContact);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
            }
        });
        txt_contact_details_share_number.setOnClickListener(v -> {
            // Sharing needs the lookup key from the contact callback; before that arrives, or for
            // an unsaved number, the tap is ignored.
            if (lookupKey != null) PhoneBookUtils.shareContact(this, lookupKey);
        });
        // Flips the local flag, writes 1 or 0 through the helper, and relabels the row with the
        // opposite action. The next resume replaces isFav with the value the contact callback
        // reports.
        txt_option_add_favourites.setOnClickListener(v -> {
            if (isFav) {
                isFav = false;
                PhoneBookUtils.addRemoveFavById(this, contact_id, 0);
                txt_option_add_favourites.setText(getResources().getString(R.string.add_to_favourites));
            } else {
                isFav = true;
                PhoneBookUtils.addRemoveFavById(this, contact_id, 1);
                txt_option_add_favourites.setText(getResources().getString(R.string.remove_from_favourites));
            }
        });
        txt_option_delete_contact.setOnClickListener(v -> {
            // Deletion happens only after the confirmation button is pressed. The activity then
            // closes whatever the helper returns.
            DialogUtils.openAlertDialog(this, "Are you sure you want to delete " + txt_contact_details_contact_name.getText().toString() + " ?", "Delete", "Cancel", view -> {
                int deleted = PhoneBookUtils.deleteContact(this, contact_id);
                if (deleted == 0) {
                    finish();
                } else
                    finish();
            });
        });
        // Blocking is offered only from Android N onward, so taps do nothing on older versions.
        // The current blocked state is checked at tap time, and after confirmation the label and
        // colour are swapped to match the branch used in showDetails.
        txt_option_block_contact.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (PhoneBookUtils.isBlocked(this, phone_number)) {
                    DialogUtils.openAlertDialog(this, "Unblock " + phone_number + " ?", "Unblock", null, view -> {
                        PhoneBookUtils.deleteFromBlocklist(this, phone_number);
                        txt_option_block_contact.setText(getResources().getString(R.string.block_this_number));
                        txt_option_block_contact.setTextColor(Color.RED);
                    });
                } else {
                    DialogUtils.openAlertDialog(this, "Block " + phone_number + " ?", "Block", null, view -> {
                        PhoneBookUtils.addToBlocklist(this, phone_number);
                        txt_option_block_contact.setText(getResources().getString(R.string.unblock_this_number));
                        txt_option_block_contact.setTextColor(getResources().getColor(R.color.design_color, null));
                    });
                }
            }
        });
    }

    /**
     * Runs on every resume, so it first clears the number and email lists and then rebuilds every
     * generated row. Without this, repeated resumes would stack duplicate entries.
     */
    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void showDetails() {
        numberList.clear();
        emailList.clear();
        // In log mode the id is looked up from the phone number on each call rather than kept. The
        // result therefore follows whatever PhoneBookUtils reports now, for example after a
        // contact was added and the user came back.
        if (showLogs) {
            contact_id = PhoneBookUtils.getContactId(this, phone_number);
        } else {
            contact_id = default_contact_id;
        }

        if (showLogs) {
            LinearLayout layout_logs = findViewById(R.id.layout_logs);
            // Old log rows are removed before inflating, so returning to the screen does not
            // duplicate them.
            layout_logs.removeAllViews();
            // Log mode requires a serializable ContactHistoryBean under the "contact" extra. Its
            // details list supplies one row per call, each with date, type and duration.
            ArrayList<HistoryDetailBean> historyDetailsList = ((ContactHistoryBean) getIntent().getExtras().getSerializable("contact")).getDetails();

            for (int i = 0; i < historyDetailsList.size(); i++) {
                HistoryDetailBean bean = historyDetailsList.get(i);
                // Inflating with a null parent ignores the item root's layout attributes; addView
                // then gives the row default LinearLayout params.
                View view = getLayoutInflater().inflate(R.layout.item_contact_details_call_log, null);
                layout_logs.addView(view);

                MaterialTextView call_date = view.findViewById(R.id.call_date);
                MaterialTextView call_type = view.findViewById(R.id.call_type);
                MaterialTextView call_duration = view.findViewById(R.id.call_duration);
                View view_divider = view.findViewById(R.id.view_divider);

                call_date.setText(PhoneBookUtils.getTimeStr(bean.callDate));
                call_type.setText(PhoneBookUtils.getCallType(bean.callType));
                call_duration.setText(bean.callDuration);

                // Log rows do nothing when clicked
                view.setOnClickListener(v -> {

                });

                // Only the last row loses its divider. With three entries, rows 0 and 1 keep one
                // and row 2 does not.
                if (i == historyDetailsList.size() - 1) {
                    view_divider.setVisibility(View.GONE);
                }
            }
        }


        // The callback delivers the phone rows, favourite flag, lookup key and photo. It stores
        // isFav and lookupKey for the click handlers. The display name is fetched separately: by
        // phone number in log mode, by contact id otherwise.
        new ContactAsyncObserver(this, contact_id).startObserver((detailModelList, isFavourites, lookupKey, photo) -> {
            isFav = isFavourites;
            CallHistoryDetailActivity.this.lookupKey = lookupKey;
            String name;

            if (showLogs) {
                name = PhoneBookUtils.getDisplayName(this, phone_number);
            } else {
                name = PhoneBookUtils.getDisplayNameByID(this, contact_id);
            }

            // A null name means no match was found. The raw number is then shown as the title and
            // the unknown-contact icon replaces the avatar.
            if (name == null) {
                txt_contact_details_contact_name.setText(phone_number);
            } else {
                txt_contact_details_contact_name.setText(name);
            }
            if (name != null) {
                if (photo != null) {
                    img_contact_details_contact.setImageBitmap(photo);
                } else {
                    // An empty but non-null name shows "U". Otherwise the first character is
                    // upper-cased with the default locale, so "alice" becomes "A".
                    if (TextUtils.isEmpty(name)) {
                        img_contact_details_contact.setTextAndBackgroundColor("U", Constant.getColorWrapper(CallHistoryDetailActivity.this, R.color.img_back_color));
                    } else {
                        String value;
                        if (TextUtils.isEmpty(name)) {
                            value = "";
                        } else {
                            value = name.substring(0, 1).toUpperCase(Locale.getDefault());
                        }
                        img_contact_details_contact.setTextAndBackgroundColor(value, Constant.getColorWrapper(CallHistoryDetailActivity.this, R.color.img_back_color));
                    }
                    img_contact_details_contact.setTextSize(33);
                }
            } else {
                img_contact_details_contact.getImageView().setImageResource(R.drawable.ic_contact_unknown);
            }

            // The favourites label always names the action a tap would perform, based on the flag
            // just received.
            if (isFavourites) {
                txt_option_add_favourites.setText(getResources().getString(R.string.remove_from_favourites));
            } else {
                txt_option_add_favourites.setText(getResources().getString(R.string.add_to_favourites));
            }

            // The number list is rebuilt on every callback, for the same duplicate-avoiding reason
            // as the log rows.
            LinearLayout layout_contacts = findViewById(R.id.layout_contacts);
            layout_contacts.removeAllViews();
            // A non-empty list turns on call, message and chat actions and clears their grey tint.
            // It also shows edit, share, favourites and delete, and hides the add options and the
            // header block row, because each number row carries its own block toggle.
            if (detailModelList.size() != 0) {
                loutMessage.setEnabled(true);
                loutCall.setEnabled(true);
                loutWhatsapp.setEnabled(true);
                ic_contact_details_message.setColorFilter(null);
                ic_contact_details_call.setColorFilter(null);
                ic_contact_details_whatsapp.setColorFilter(null);

                text_edit_contact.setVisibility(View.VISIBLE);

                ((View) txt_contact_details_add_contact.getParent()).setVisibility(View.GONE);
                ((View) txt_contact_details_add_contact_to_existing.getParent()).setVisibility(View.GONE);
                ((View) txt_contact_details_share_number.getParent()).setVisibility(View.VISIBLE);
                ((View) txt_option_add_favourites.getParent()).setVisibility(View.VISIBLE);
                ((View) txt_option_delete_contact.getParent()).setVisibility(View.VISIBLE);
                ((View) txt_option_block_contact.getParent()).setVisibility(View.GONE);

                card_list_phone_numbers.setVisibility(View.VISIBLE);

                for (int i = 0; i < detailModelList.size(); i++) {
                    ContactDetailModel model = detailModelList.get(i);
                    // Numbers are appended in row order, so a chooser position selects the same
                    // number as the matching row.
                    numberList.add(model.number);
                    View view = getLayoutInflater().inflate(R.layout.item_contact_details_number_email, null);
                    layout_contacts.addView(view);

                    MaterialTextView txt_contact_details_contact_type = view.findViewById(R.id.txt_contact_details_contact_type);
                    MaterialTextView txt_contact_details_contact_number = view.findViewById(R.id.txt_contact_details_contact_number);
                    MaterialTextView text_block = view.findViewById(R.id.text_block);
                    View view_divider = view.findViewById(R.id.view_divider);

                    if (i == detailModelList.size() - 1) {
                        view_divider.setVisibility(View.GONE);
                    }

                    // The per-row block toggle needs Android N and a true isAppDefaultSet. On
                    // Android, blocked-number storage is open only to the default dialer or
                    // messaging app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Utility.isAppDefaultSet(this)) {
                        text_block.setVisibility(View.VISIBLE);
                        if (model.isBlocked) {
                            text_block.setText(getResources().getString(R.string.unblock_this_number));
                            text_block.setTextColor(getResources().getColor(R.color.design_color, null));
                        } else {
                            text_block.setText(getResources().getString(R.string.block_this_number));
                            text_block.setTextColor(Color.RED);
                        }
                        // The click reads model.isBlocked when tapped, and each confirm action
                        // flips it. The same button therefore alternates between block and unblock
                        // without reloading the screen.
                        text_block.setOnClickListener(v -> {
                            if (model.isBlocked) {
                                DialogUtils.openAlertDialog(this, "Unblock " + model.number + " ?", "Unblock", null, view1 -> {
                                    model.isBlocked = false;
                                    PhoneBookUtils.deleteFromBlocklist(this, model.number);
                                    text_block.setText(getResources().getString(R.string.block_this_number));
                                    text_block.setTextColor(Color.RED);
                                });
                            } else {
                                DialogUtils.openAlertDialog(this, "Block " + model.number + " ?", "Block", null, view1 -> {
                                    model.isBlocked = true;
                                    PhoneBookUtils.addToBlocklist(this, model.number);
                                    text_block.setText(getResources().getString(R.string.unblock_this_number));
                                    text_block.setTextColor(getResources().getColor(R.color.design_color, null));
                                });
                            }
                        });
                    } else {
                        text_block.setVisibility(View.GONE);
                    }

                    txt_contact_details_contact_type.setText(model.type);
                    txt_contact_details_contact_number.setText(model.number);

                    // Tapping a number row dials it; a long press copies it and returns true so
                    // the tap does not also fire.
                    view.setOnClickListener(v -> PhoneBookUtils.makeCall(this, model.number));

                    view.setOnLongClickListener(v -> {
                        CopyPasteUtils.copyText(this, "phoneNumber", model.number);
                        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
                        return true;
                    });
                }
            } else {
                // No numbers came back while in log mode, so the number is treated as unsaved.
                // Edit, share, favourite and delete are hidden, and the two add-contact options
                // are shown instead.
                if (showLogs) {
                    text_edit_contact.setVisibility(View.GONE);

                    ((View) txt_contact_details_add_contact.getParent()).setVisibility(View.VISIBLE);
                    ((View) txt_contact_details_add_contact_to_existing.getParent()).setVisibility(View.VISIBLE);
                    ((View) txt_contact_details_share_number.getParent()).setVisibility(View.GONE);
                    ((View) txt_option_add_favourites.getParent()).setVisibility(View.GONE);
                    ((View) txt_option_delete_contact.getParent()).setVisibility(View.GONE);
                    // The header block row appears only under the same Android N and default-app
                    // condition as the per-row toggles. Its initial label follows the number's
                    // current blocked state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Utility.isAppDefaultSet(this)) {
                        ((View) txt_option_block_contact.getParent()).setVisibility(View.VISIBLE);
                        if (PhoneBookUtils.isBlocked(this, phone_number)) {
                            txt_option_block_contact.setText(getResources().getString(R.string.unblock_this_number));
                            txt_option_block_contact.setTextColor(getResources().getColor(R.color.design_color, null));
                        } else {
                            txt_option_block_contact.setText(getResources().getString(R.string.block_this_number));
                            txt_option_block_contact.setTextColor(Color.RED);
                        }
                    } else {
                        ((View) txt_option_block_contact.getParent()).setVisibility(View.GONE);
                    }

                    // The raw number is added unless null, so call and message still work for an
                    // unsaved number. The phone-numbers card is hidden even though one row is
                    // inflated into it.
                    if (phone_number != null) numberList.add(phone_number);
                    card_list_phone_numbers.setVisibility(View.GONE);
                    View view = getLayoutInflater().inflate(R.layout.item_contact_details_number_email, null);
                    layout_contacts.addView(view);

                    MaterialTextView txt_contact_details_contact_type = view.findViewById(R.id.txt_contact_details_contact_type);
                    MaterialTextView txt_contact_details_contact_number = view.findViewById(R.id.txt_contact_details_contact_number);
                    MaterialTextView text_block = view.findViewById(R.id.text_block);
                    View view_divider = view.findViewById(R.id.view_divider);

                    text_block.setVisibility(View.GONE);
                    view_divider.setVisibility(View.GONE);

                    // No stored label exists for an unsaved number, so the row type is fixed to
                    // "Mobile".
                    txt_contact_details_contact_type.setText("Mobile");
                    txt_contact_details_contact_number.setText(phone_number);

                    view.setOnClickListener(v -> PhoneBookUtils.makeCall(this, phone_number));

                    view.setOnLongClickListener(v -> {
                        CopyPasteUtils.copyText(this, "phoneNumber", phone_number);
                        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
                        return true;
                    });

                    // After the add above, the list can only be empty when phone_number was null.
                    // In that case the actions are disabled and tinted grey.
                    if (numberList.size() != 0) {
                        loutMessage.setEnabled(true);
                        loutCall.setEnabled(true);
                        loutWhatsapp.setEnabled(true);
                        ic_contact_details_message.setColorFilter(null);
                        ic_contact_details_call.setColorFilter(null);
                        ic_contact_details_whatsapp.setColorFilter(null);
                    } else {
                        loutMessage.setEnabled(false);
                        loutCall.setEnabled(false);
                        loutWhatsapp.setEnabled(false);
                        ic_contact_details_message.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                        ic_contact_details_call.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                        ic_contact_details_whatsapp.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                    }
                } else {
                    // In contact mode with no numbers, only the three quick actions are disabled
                    // and greyed. The header option rows keep whatever visibility they already
                    // had.
                    loutMessage.setEnabled(false);
                    loutCall.setEnabled(false);
                    loutWhatsapp.setEnabled(false);
                    ic_contact_details_message.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                    ic_contact_details_call.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                    ic_contact_details_whatsapp.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                }
            }
        });

        // The email observer runs independently of the number observer, so the email card and
        // button can update before or after the numbers. An empty result hides the card and
        // disables the email button.
        new ContactEmailAsyncObserver(this, contact_id).startObserver(emails -> {
            if (emails.size() != 0) {
                loutEmail.setEnabled(true);
                ic_contact_details_email.setColorFilter(null);
                card_list_emails.setVisibility(View.VISIBLE);
                LinearLayout layout_email = findViewById(R.id.layout_email);
                // The email rows are cleared only in the non-empty branch; the empty branch hides
                // the whole card instead.
                layout_email.removeAllViews();
                for (int i = 0; i < emails.size(); i++) {
                    ContactDetailModel model = emails.get(i);
                    // The address is stored in the model's number field, which is what the list,
                    // the row text, the mail action and the copy action all read.
                    emailList.add(model.number);
                    View view = getLayoutInflater().inflate(R.layout.item_contact_details_number_email, null);
                    layout_email.addView(view);

                    MaterialTextView txt_contact_details_contact_type = view.findViewById(R.id.txt_contact_details_contact_type);
                    MaterialTextView txt_contact_details_contact_number = view.findViewById(R.id.txt_contact_details_contact_number);
                    MaterialTextView text_block = view.findViewById(R.id.text_block);
                    View view_divider = view.findViewById(R.id.view_divider);

                    if (i == emails.size() - 1) {
                        view_divider.setVisibility(View.GONE);
                    }

                    // Email rows reuse the number-row layout, so the block button is hidden here.
                    text_block.setVisibility(View.GONE);

                    txt_contact_details_contact_type.setText(model.type);
                    txt_contact_details_contact_number.setText(model.number);
                    view.setOnClickListener(v -> PhoneBookUtils.openMailApp(this, model.number));
                    view.setOnLongClickListener(v -> {
                        CopyPasteUtils.copyText(this, "email", model.number);
                        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
                        return true;
                    });
                }
            } else {
                loutEmail.setEnabled(false);
                ic_contact_details_email.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                card_list_emails.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The animation override is called right after super, which finishes the activity, so the
        // custom exit animation replaces the default one.
        super.onBackPressed();

        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_right_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before findByID, findByID must run before init
        // reads views, and init reads the extras before any handler can run.
        setContentView(R.layout.activity_call_history_detail);
        findByID();
        init();
        setOnClick();

        // The ad view gets its loader and the shared first native ad before show is called.
        adContainerView.setNativeAdLoader(this, GoogleNativeAdManager.getInstance().getNativeAd1(), false);
        adContainerView.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The check repeats on every resume. If it fails, this screen is replaced by
        // ColorCallPermissionActivity and showDetails never runs. Otherwise details reload each
        // time the screen returns, for example after the contacts editor finishes.
        if (!Utility.isAppDefaultSet(this)) {
            startActivity(new Intent(this, ColorCallPermissionActivity.class));
            finish();
        } else {
            showDetails();
        }

    }
}
