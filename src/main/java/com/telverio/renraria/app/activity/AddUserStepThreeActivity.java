/*
 * Displays read-only the role, batch, course, branch and device count chosen in earlier add-user
 * steps, as a title and one text block.
 */
package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

/**
 * Shows the role, batch, course, branch and device count handed over as "rolePojo", "batchPojo",
 * "coursePojo", "locationPojo" and "numberDevice".
 */
public class AddUserStepThreeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.plain_toolbar));
        RolePojo role = (RolePojo) getIntent().getSerializableExtra("rolePojo");
        UserFolderGroup batch = (UserFolderGroup) getIntent().getSerializableExtra("batchPojo");
        CoursePojo course = (CoursePojo) getIntent().getSerializableExtra("coursePojo");
        BranchPojo branch = (BranchPojo) getIntent().getSerializableExtra("locationPojo");
        // Without a role the title falls back to Add User. In the text, a missing pojo shows as -,
        // and a missing numberDevice string is joined in as the text null.
        getSupportActionBar().setTitle(role == null ? "Add User" : role.getRolename());
        ((TextView) findViewById(R.id.tv_plain_message)).setText("Batch: " + (batch == null ? "-" : batch.getUserGroupName())
                + "\nCourse: " + (course == null ? "-" : course.getName())
                + "\nBranch: " + (branch == null ? "-" : branch.getBname())
                + "\nDevices: " + getIntent().getStringExtra("numberDevice"));
    }
}
