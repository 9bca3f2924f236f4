/*
 * Turns the users handed in as an extra into one editable row each. On Done it writes the edited
 * fields back into those same user objects and returns them. rows and userPojoList stay
 * index-aligned: row i was inflated for user i, and done reads row i back into user i. done checks
 * every row before changing any user, so a failed check leaves all users untouched.
 */
package com.telverio.renraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Name, mobile and email of the people to add ("selectedContacts": one empty user for "Flag"
 * "Manual", the picked contacts for "Contact"), one editable block each. "Done" needs a name and a
 * mobile or an email for everyone, marks (setSelected) users whose mobile has no country code
 * ("+"), and returns them as "list".
 */
public class AddUserStepFourActivity extends AppCompatActivity {

    private List<UserPojo> userPojoList;
    /**
     * Kept parallel to userPojoList by index.
     */
    private final List<View> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_step_4);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RolePojo rolePojo = (RolePojo) getIntent().getSerializableExtra("rolePojo");
        String flag = getIntent().getStringExtra("Flag");
        // The title is Check or Add, followed by the role name, or User when no role was passed.
        setTitle(("Contact".equals(flag) ? "Check " : "Add ") + (rolePojo == null ? "User" : rolePojo.getRolename()));
        // The extra must be present, since the loop below iterates it directly.
        userPojoList = (List<UserPojo>) getIntent().getSerializableExtra("selectedContacts");
        LinearLayout ll_users = findViewById(R.id.ll_users);
        for (UserPojo userPojo : userPojoList) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_user_entry, ll_users, false);
            ((EditText) row.findViewById(R.id.et_name)).setText(userPojo.getFullname());
            ((EditText) row.findViewById(R.id.et_mobile)).setText(userPojo.getMobile());
            ((EditText) row.findViewById(R.id.et_email)).setText(userPojo.getEmail());
            ll_users.addView(row);
            rows.add(row);
        }
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * Returns a row's field trimmed, so blank input counts as empty.
     */
    private static String text(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString().trim();
    }

    private void done() {
        for (View row : rows) {
            // Stops at the first row that fails, with one toast for it.
            if (text(row, R.id.et_name).isEmpty()) {
                Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
                return;
            }
            // Either contact field is enough; only both empty is rejected.
            if (text(row, R.id.et_mobile).isEmpty() && text(row, R.id.et_email).isEmpty()) {
                Toast.makeText(this, "Please enter mobile or email", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ArrayList<UserPojo> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            UserPojo userPojo = userPojoList.get(i);
            // Strips whitespace, parentheses and hyphens. (012) 345-6789 becomes 0123456789 and is
            // marked, since it has no leading +. +1 234 567 becomes +1234567 and is not marked. An
            // empty mobile is never marked.
            String mobile = text(rows.get(i), R.id.et_mobile).replaceAll("[\\s()-]", "");
            userPojo.setFullname(text(rows.get(i), R.id.et_name));
            userPojo.setMobile(mobile);
            userPojo.setEmail(text(rows.get(i), R.id.et_email));
            userPojo.setSelected(!mobile.isEmpty() && !mobile.startsWith("+"));
            list.add(userPojo);
        }
        Intent data = new Intent();
        data.putExtra("list", (Serializable) list);
        setResult(RESULT_OK, data);
        finish();
    }
}
