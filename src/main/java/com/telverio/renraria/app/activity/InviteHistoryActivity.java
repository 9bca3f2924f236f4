/*
 * Shows a plain screen titled Invitations with a one-line message. The "isNotification" extra,
 * false by default, picks the pending text instead of the history text.
 */
package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;

/**
 * The user's invitations; the "isNotification" extra opens it on the pending ones.
 */
public class InviteHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        // The title is set after setSupportActionBar, so the action bar is present.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Invitations");
        // A launch without the extra shows the history wording.
        boolean isNotification = getIntent().getBooleanExtra("isNotification", false);
        ((TextView) findViewById(R.id.tv_plain_message)).setText(isNotification ? "Your pending invitations." : "Your invitation history.");
    }
}
