/*
 * Only inflates the first username-recovery layout; it binds no views, reads no extras and sends
 * no requests.
 */
package com.telverio.renraria.app.activity.registration;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;

public class RecoverUserNameStepOneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_user_name_step_one);
    }
}
