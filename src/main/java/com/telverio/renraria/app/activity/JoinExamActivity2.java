/*
 * Shows the activity_join_exam2 layout and nothing else; it reads no extras and sets no result.
 */
package com.telverio.renraria.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;

public class JoinExamActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_exam2);
    }
}
