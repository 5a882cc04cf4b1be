/*
 * Shows who the last call was with. The number is looked up in the phone book: a known contact
 * gets the name with the number below it, and an unknown number gets the number alone plus an
 * add-to-contacts action. Each button hands off to PhoneBookUtils or a system intent. The static
 * activity field points at the current instance from onCreate until that same instance's
 * onDestroy, so another component can close it.
 */
package com.mivevo.CallerId.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mitra.icall.dialer.callscreen.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * After-call screen for the last number: call back, message, add to contacts, block, close.
 * CallService finishes the previous one through the static activity.
 */
public class PostCallActivity extends AppCompatActivity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_call);
        activity = this;
        String number = getIntent().getStringExtra("number");

        TextView tvName = findViewById(R.id.tv_post_name);
        TextView tvNumber = findViewById(R.id.tv_post_number);
        CircleImageView userImg = findViewById(R.id.user_img);
        TextView txtAddContact = findViewById(R.id.txtAddContact);
        TextView txtBlock = findViewById(R.id.txtBlock);

        String name = PhoneBookUtils.searchDisplayName(this, number);
        tvName.setText(name != null ? name : number);
        // With no name the number is already the title, so the second line is left empty instead
        // of repeating it.
        tvNumber.setText(name != null ? number : "");
        txtAddContact.setVisibility(name != null ? View.GONE : View.VISIBLE);
        // A photo is looked up only for a known contact, and without one the default drawable is
        // shown.
        String photo = name != null ? PhoneBookUtils.getDisplayImage((android.content.Context) this, number) : null;
        if (photo != null) Glide.with(getApplicationContext()).load(photo).circleCrop().into(userImg);
        else userImg.setImageResource(R.drawable.contdefault);

        // The block list can be written only on API 24+ by the default dialer.
        txtBlock.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Utility.isAppDefaultSet(this)
                ? View.VISIBLE : View.GONE);

        findViewById(R.id.txtCallBack).setOnClickListener(v -> {
            PhoneBookUtils.makeCall(this, number);
            // The screen finishes after placing the call, so it does not stay behind the new call.
            finish();
        });
        findViewById(R.id.txtMessage).setOnClickListener(v -> PhoneBookUtils.openMessageApp(this, number));
        txtAddContact.setOnClickListener(v -> {
            try {
                startActivity(new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI)
                        .putExtra(ContactsContract.Intents.Insert.PHONE, number));
            } catch (ActivityNotFoundException e) {
                // If no contacts app handles the insert intent, the error is only logged and the
                // screen stays open.
                e.printStackTrace();
            }
        });
        txtBlock.setOnClickListener(v -> {
            PhoneBookUtils.addToBlocklist(this, number);
            Toast.makeText(this, getString(R.string.incall_number_blocked), Toast.LENGTH_SHORT).show();
            // Block is hidden after use, so the same number cannot be added twice from this
            // screen.
            txtBlock.setVisibility(View.GONE);
        });
        findViewById(R.id.ivClose).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only while it still points at this instance. A newer
        // PostCallActivity may already have replaced it in its onCreate, and clearing it
        // unconditionally would drop that reference.
        if (activity == this) activity = null;
    }
}
