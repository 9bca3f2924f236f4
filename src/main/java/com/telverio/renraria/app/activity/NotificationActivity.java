package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;

/**
 * The user's notifications ("notification" extra), only the latest ones with "latestNotification".
 * Closing it reports RESULT_OK so the opener can refresh its badge.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        boolean latest = getIntent().getBooleanExtra("latestNotification", false);
        getSupportActionBar().setTitle(latest ? "Latest Notifications" : "Notifications");
        ((TextView) findViewById(R.id.tv_plain_message)).setText("No notifications.");
        setResult(RESULT_OK);
    }
}
