package com.mivevo.iosdialpad.activites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mitra.icall.dialer.callscreen.R;

/**
 * Report form for a broken theme, started with "fileName": Send opens the mail app addressed to
 * the support address with the file name in the subject and the typed message as the body.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        String fileName = getIntent().getStringExtra("fileName");
        ((TextView) findViewById(R.id.txtFileName)).setText(fileName);
        EditText edtMessage = findViewById(R.id.edtMessage);
        findViewById(R.id.txtBack).setOnClickListener(view -> finish());
        findViewById(R.id.btnSend).setOnClickListener(view -> {
            // ACTION_SENDTO with a mailto URI is answered only by mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_us_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject, fileName));
            intent.putExtra(Intent.EXTRA_TEXT, edtMessage.getText().toString());
            // The form closes only once a mail app opens. With no mail app it stays open, keeping
            // the typed message, and shows a toast.
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.contact_us_no_mail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
