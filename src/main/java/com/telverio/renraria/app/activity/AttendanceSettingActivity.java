package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;

/**
 * Attendance settings, opened from the calendar's options menu.
 */
public class AttendanceSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Attendance Setting");
        ((TextView) findViewById(R.id.tv_plain_message)).setText("No attendance settings to change.");
    }
}
