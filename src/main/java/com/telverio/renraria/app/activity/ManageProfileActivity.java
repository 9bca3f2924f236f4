/*
 * Shows the logged-in user's name and login id, plus the email and mobile when present, on a plain
 * screen. The title asks the user to complete the profile when the "newUser" extra is "Y". The
 * result is set once in onCreate, so every way of closing the screen reports RESULT_OK with
 * "isDeleted" false.
 */
package com.telverio.renraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.UserPojo;

/**
 * The logged-in user's profile. Returns RESULT_OK with "isDeleted" false: nothing of the user's
 * roles was removed, so the opener keeps its drawer.
 */
public class ManageProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Y".equals(getIntent().getStringExtra("newUser")) ? "Complete Your Profile" : "Profile");
        UserPojo user = Constant.selUserPojo;
        // With no user held in Constant, the message view keeps its layout text.
        if (user != null) {
            ((TextView) findViewById(R.id.tv_plain_message)).setText(user.getFirstname() + " " + user.getLastname()
                    + "\n" + user.getLoginId()
                    + (user.getEmail() != null ? "\n" + user.getEmail() : "")
                    + (user.getMobile() != null ? "\n" + user.getMobile() : ""));
        }
        setResult(RESULT_OK, new Intent().putExtra("isDeleted", false));
    }
}
