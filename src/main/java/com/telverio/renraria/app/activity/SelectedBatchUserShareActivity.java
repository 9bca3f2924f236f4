/*
 * Lists the batches and users passed in the starting intent, and on the share button sends one
 * shareResource request pairing the single file with them. The selection is a mixed list:
 * UserFolderGroup items are batches and every other item is cast to UserPojo, both for row labels
 * and when splitting the request. A true status finishes the screen. Any other reply or a failure
 * only shows a toast, leaving the screen open so the user can press share again.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.PlainListAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the batches or people picked in ShareBatchUserActivity ("selectedUserBatchList") and
 * shares the file ("fileDetailView") with them on the server.
 */
public class SelectedBatchUserShareActivity extends AppCompatActivity {

    private FileDetailView fileDetailView;
    /**
     * Must hold only UserFolderGroup and UserPojo items; any other type is cast to UserPojo and
     * throws ClassCastException.
     */
    private List<Object> selectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_share);
        fileDetailView = (FileDetailView) getIntent().getSerializableExtra("fileDetailView");
        // Unchecked cast of the serialized extra; element types are only checked when the items
        // are labelled or shared.
        selectedList = (List<Object>) getIntent().getSerializableExtra("selectedUserBatchList");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves the same as the back button.
                onBackPressed();
            }
        });
        setTitle("Share with");
        ((TextView) findViewById(R.id.tv_FileName)).setText(fileDetailView.getTvcname());

        // Rows are labelled by type: a batch shows its group name and a user their full name.
        PlainListAdapter<Object> adapter = new PlainListAdapter<>(new PlainListAdapter.Label<Object>() {
            @Override
            public String of(Object item) {
                return item instanceof UserFolderGroup ? ((UserFolderGroup) item).getUserGroupName() : ((UserPojo) item).getFullname();
            }
        });
        RecyclerView rv_selected = findViewById(R.id.rv_selected);
        rv_selected.setLayoutManager(new LinearLayoutManager(this));
        rv_selected.setAdapter(adapter);
        adapter.setFilter(selectedList);

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // The dialog cannot be cancelled by the user, so each callback branch dismisses it.
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(false);
        progDia.show();

        List<UserFolderGroup> batches = new ArrayList<>();
        List<UserPojo> users = new ArrayList<>();
        // Splits the selection by type into the two lists the request carries. With only users
        // selected, the batch list is sent empty rather than null.
        for (Object item : selectedList) {
            if (item instanceof UserFolderGroup) {
                batches.add((UserFolderGroup) item);
            } else {
                users.add((UserPojo) item);
            }
        }
        RequestBase requestBase = CommonUtil.getApiBasicReq();
        // The single file goes as a one-item list.
        requestBase.setFileDetailViewList(Collections.singletonList(fileDetailView));
        requestBase.setUfgList(batches);
        requestBase.setUserList(users);

        Call<RequestBase> call = RestApi.instituteApi.shareResource(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // Only a true status finishes the screen with a toast.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(SelectedBatchUserShareActivity.this, "Shared successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response.body() != null) {
                    Toast.makeText(SelectedBatchUserShareActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // A reply without a body, as Retrofit gives for a non-2xx HTTP status, shows
                    // the generic unable_process text.
                    Toast.makeText(SelectedBatchUserShareActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // Network or conversion failure: a toast only, and the screen stays open.
                progDia.dismiss();
                Toast.makeText(SelectedBatchUserShareActivity.this, "Error in sharing", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
