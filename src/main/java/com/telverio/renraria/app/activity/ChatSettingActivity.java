package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;

/**
 * Chat settings, opened from the main screen's options menu.
 */
public class ChatSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Chat Settings");
        ((TextView) findViewById(R.id.tv_plain_message)).setText("No chat settings to change.");
    }
}
