/*
 * Shows a title built from the login id in the "auth" extra and lists the users from the
 * "userPojoList" extra, one row each, with no click handling.
 */
package com.telverio.renraria.app.activity.registration;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.pojo.AuthPojo;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.List;

public class InviteUserLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user_login);

        // The "auth" extra must be present, since its login id is read for the title.
        AuthPojo auth = (AuthPojo) getIntent().getSerializableExtra("auth");
        // Each row shows the user object's toString(), because ArrayAdapter fills
        // simple_list_item_1 that way.
        List<UserPojo> userPojoList = (List<UserPojo>) getIntent().getSerializableExtra("userPojoList");

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.invite_user_login_title, auth.getLoginId()));
        ((ListView) findViewById(R.id.lv_invites)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, userPojoList));
    }
}
