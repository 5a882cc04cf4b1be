/*
 * Keeps the ticked numbers in selectedNumbers, the same list object handed to
 * Contact_List_Adapter; every change to it is followed by notifyDataSetChanged. onCreate seeds the
 * list from the VideoSave preferences, wires taps, search, Select all and Done, then starts
 * AllContactAsyncObserver. The observer's callback replaces contacts and refreshes the adapter
 * with the current search text, so an active filter survives the load. Select all and
 * isAllSelected work on the full contacts list, not only the filtered rows.
 */
package com.mivevo.iosdialpad.activites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivevo.iosdialpad.adapter.Contact.Contact_List_Adapter;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.iosdialpad.observer.AllContactAsyncObserver;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;
import java.util.Map;

import lb.library.PinnedHeaderListView;

/**
 * Multi-select contact picker for a theme. Started for a result with "SetVideoURI" (the theme
 * path); contacts whose "VideoSave" entry already holds that path start ticked. Done returns
 * "Data_V" (the ticked numbers as the contacts provider stores them) and "CheckAllSelect" (true
 * when every contact is ticked).
 */
public class ContactListActivity extends AppCompatActivity {

    private final ArrayList<String> selectedNumbers = new ArrayList<>();
    private ArrayList<ContactBean> contacts = new ArrayList<>();
    private Contact_List_Adapter adapter;
    private EditText edtSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        String videoUri = getIntent().getStringExtra("SetVideoURI");
        // VideoSave maps a number to its theme path; each key whose value equals this theme's path
        // starts ticked. Without SetVideoURI, nothing starts ticked.
        for (Map.Entry<String, ?> entry : getSharedPreferences("VideoSave", MODE_PRIVATE).getAll().entrySet()) {
            if (videoUri != null && videoUri.equals(entry.getValue())) {
                selectedNumbers.add(entry.getKey());
            }
        }

        PinnedHeaderListView lvContacts = findViewById(R.id.lvContacts);
        lvContacts.setPinnedHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.pinned_header_listview_side_header, lvContacts, false));
        adapter = new Contact_List_Adapter(this, contacts, selectedNumbers, false, videoUri);
        lvContacts.setAdapter(adapter);
        // The adapter also receives scroll events, so it can follow scrolling for the pinned
        // section headers.
        lvContacts.setOnScrollListener(adapter);
        lvContacts.setOnItemClickListener((parent, view, position, id) -> {
            String number = adapter.getItem(position).getPhoneNumber();
            // Toggle: remove returns false when the number was not ticked, and the number is then
            // added.
            if (!selectedNumbers.remove(number)) {
                selectedNumbers.add(number);
            }
            adapter.notifyDataSetChanged();
        });

        edtSearch = findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering happens in the adapter and leaves selectedNumbers untouched, so ticks
                // on hidden rows are kept.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.txtBack).setOnClickListener(view -> finish());
        findViewById(R.id.txtSelectAll).setOnClickListener(view -> {
            // Works as a toggle: if every contact is ticked, all ticks are cleared; otherwise the
            // selection is replaced by every contact's number. Before the contacts load, contacts
            // is empty, so this only clears the pre-ticked numbers.
            boolean all = isAllSelected();
            selectedNumbers.clear();
            if (!all) {
                for (ContactBean contact : contacts) {
                    selectedNumbers.add(contact.getPhoneNumber());
                }
            }
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.btnDone).setOnClickListener(view -> {
            // An empty selection shows a toast and keeps the screen open.
            if (selectedNumbers.isEmpty()) {
                Toast.makeText(this, R.string.contact_list_none, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("CheckAllSelect", isAllSelected());
            // A copy is returned, so later changes to selectedNumbers do not reach the result.
            intent.putExtra("Data_V", new ArrayList<>(selectedNumbers));
            setResult(RESULT_OK, intent);
            finish();
        });

        new AllContactAsyncObserver(this).startObserver((items, favourites) -> {
            contacts = items;
            adapter.refresh(items, edtSearch.getText().toString());
        });
    }

    private boolean isAllSelected() {
        // An empty list counts as not all selected, so CheckAllSelect is false before the contacts
        // arrive.
        if (contacts.isEmpty()) {
            return false;
        }
        for (ContactBean contact : contacts) {
            if (!selectedNumbers.contains(contact.getPhoneNumber())) {
                return false;
            }
        }
        return true;
    }
}
