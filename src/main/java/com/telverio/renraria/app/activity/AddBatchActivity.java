/*
 * Lets the user name a new batch and save it through the institute API, or shows an existing batch
 * read-only when one is handed in. The save listener trims and checks the name, then calls
 * addBatch. addBatch shows a progress dialog and sends a basic request whose group carries only
 * that name. On a positive status it sets the shared batchAdded flag and closes the screen.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a batch by name (instituteApi.addBatch); batchAdded becomes "NewBatchAdded" once a batch
 * was added, so the add-user screen reloads its batches. The batch handed in as "userFolderGroup"
 * (MainActivity's edit) is only shown.
 */
public class AddBatchActivity extends AppCompatActivity {

    /**
     * Static, so its value outlives this activity. This class only ever sets it and never clears
     * it.
     */
    public static String batchAdded = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_batch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        UserFolderGroup userFolderGroup = (UserFolderGroup) getIntent().getSerializableExtra("userFolderGroup");
        getSupportActionBar().setTitle(userFolderGroup == null ? "Add Batch" : "Edit Batch");
        final EditText et_batch_name = findViewById(R.id.et_batch_name);
        View btn_save = findViewById(R.id.btn_save);
        // When a batch is handed in, the name is shown disabled and save is hidden, so no request
        // can be sent from this view.
        if (userFolderGroup != null) {
            et_batch_name.setText(userFolderGroup.getUserGroupName());
            et_batch_name.setEnabled(false);
            btn_save.setVisibility(View.GONE);
        }
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_batch_name.getText().toString().trim();
                // The name is trimmed first, so input of only spaces counts as empty.
                if (name.isEmpty()) {
                    Toast.makeText(AddBatchActivity.this, "Please enter batch name", Toast.LENGTH_SHORT).show();
                } else {
                    addBatch(name);
                }
            }
        });
    }

    private void addBatch(String name) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        UserFolderGroup ufg = new UserFolderGroup();
        ufg.setUserGroupName(name);
        req.setUfg(ufg);
        RestApi.instituteApi.addBatch(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // Success needs a body and a status that CommonUtil.isTrue accepts. Any other body
                // shows its message; a null body only closes the dialog and shows nothing.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    batchAdded = "NewBatchAdded";
                    Toast.makeText(AddBatchActivity.this, "Batch added successfully!", Toast.LENGTH_SHORT).show();
                    // The flag is set before finish, so it is already in place when this screen
                    // closes.
                    finish();
                } else if (response.body() != null) {
                    Toast.makeText(AddBatchActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // On failure the screen stays open with the typed name, so the user can try again.
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(AddBatchActivity.this, "Unable to add batch", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
