/*
 * onCreate sets up a multiple-choice ListView. It then either loads contacts at once or asks for
 * READ_CONTACTS, loading them when the user grants it and finishing when the user refuses.
 * loadContacts fills the contacts list and the visible rows in the same order, so a checked row
 * index is also an index into contacts. done relies on that to collect the picks, turn them into
 * JSON and return them.
 */
package com.telverio.renraria.app.contact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.service.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the phone book's contacts that have a phone number or an email; the user checks some and
 * "Done" returns them as "SelectedContacts" (a JSON array of Contact) together with the "rolePojo"
 * it was given.
 */
public class ContactsPickerActivity extends AppCompatActivity {

    private static final int READ_CONTACTS_REQUEST = 1;
    /**
     * Same order as the ListView rows; done reads it by row position.
     */
    private final List<Contact> contacts = new ArrayList<>();
    private ListView lv_contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_picker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Pick Contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv_contacts = findViewById(R.id.lv_contacts);
        // Multiple choice lets isItemChecked report each row on its own.
        lv_contacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // If permission is already granted the contacts load now; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled prompt, counts as a refusal and closes the
        // picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            Toast.makeText(this, "Permission to read contacts is needed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** One Contact per phone-book contact: its name, first phone number and first email. */
    private void loadContacts() {
        // Keyed by contact id. LinkedHashMap keeps first-seen order, which follows the query's
        // display-name sort.
        Map<Long, String[]> byId = new LinkedHashMap<>();
        // Returns one row per phone or email item, so a contact with two numbers and one email
        // gives three rows. The columns are 0 id, 1 name, 2 MIME type and 3 value.
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String[] c = byId.get(cursor.getLong(0));
                if (c == null) {
                    // The slots are 0 name, 1 phone and 2 email; an empty string means that value
                    // has not been found yet.
                    c = new String[]{cursor.getString(1), "", ""};
                    byId.put(cursor.getLong(0), c);
                }
                // Any row that is not a phone row is taken as email, because the query selects
                // only those two types.
                int slot = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) ? 1 : 2;
                // Only the first non-null value for each slot is kept; later numbers or emails of
                // the same contact are ignored.
                if (c[slot].isEmpty() && cursor.getString(3) != null) {
                    c[slot] = cursor.getString(3);
                }
            }
            cursor.close();
        }
        List<String> rows = new ArrayList<>();
        for (String[] c : byId.values()) {
            contacts.add(new Contact(c[0], c[1], c[2]));
            // Each row shows the name, then the phone number, or the email when there is no phone.
            rows.add(c[0] + "\n" + (c[1].isEmpty() ? c[2] : c[1]));
        }
        lv_contacts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        ((TextView) findViewById(R.id.tv_empty)).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void done() {
        List<Contact> picked = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (lv_contacts.isItemChecked(i)) {
                picked.add(contacts.get(i));
            }
        }
        // With nothing checked the picker stays open and shows a hint.
        if (picked.isEmpty()) {
            Toast.makeText(this, "Select contacts", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("SelectedContacts", JsonUtil.objectToJson(picked));
        // rolePojo is passed back unchanged, so the caller receives what it sent, or null if it
        // sent none.
        data.putExtra("rolePojo", (Serializable) getIntent().getSerializableExtra("rolePojo"));
        setResult(RESULT_OK, data);
        finish();
    }
}
