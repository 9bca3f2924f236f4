/*
 * Shows a fixed screen on the plain layout with the toolbar titled "Offline Files" and a message
 * that there are none; nothing is loaded from the device or the server.
 */
package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;

/**
 * Files kept on the device for checking answer sheets offline.
 */
public class OfflineFilesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        // getSupportActionBar() on the next line returns the action bar backed by the toolbar set
        // here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Offline Files");
        ((TextView) findViewById(R.id.tv_plain_message)).setText("No offline files.");
    }
}
