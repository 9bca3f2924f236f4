/*
 * Shows the first sign-up layout with its next button hidden; the only action left is the sign-up
 * text, which acts like back. Going back reopens the login screen when the "flag" extra is
 * "Login", then closes this one.
 */
package com.telverio.renraria.app.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.LoginActivity;

public class SignUpStepOneActivity extends AppCompatActivity {
    /**
     * Set from the starting intent; only the value "Login" changes back behaviour.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_step_1);
        flag = getIntent().getStringExtra("flag");
        // GONE also frees the button's space in the layout, leaving back as the only way out.
        findViewById(R.id.btn_next).setVisibility(View.GONE);
        findViewById(R.id.tv_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the text follows the same "Login" check.
                onBackPressed();
            }
        });
    }

    // LoginActivity finishes itself when it opens this screen ("flag" = "Login"), so going back reopens it.
    @Override
    public void onBackPressed() {
        // Calling equals on the literal makes a missing flag (null) simply finish.
        if ("Login".equals(flag)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
