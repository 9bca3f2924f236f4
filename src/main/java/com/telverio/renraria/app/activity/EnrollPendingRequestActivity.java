/*
 * Lists batch groups with their pending enrolment request counts, skipping the groups before index
 * num. onCreate wires row taps and shows any group list handed in through the intent at once.
 * onResume refetches on every visit, so the counts refresh after returning from
 * EnrollRequestActivity. getUserList replaces userFolderGroups and num from the response and calls
 * showGroups, which rebuilds the list adapter.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The batches that have pending enrolment requests, one row per batch group with its count.
 * "Num" is the index of the first batch group (1 when group 0 holds the custom requests); "UFG",
 * when handed, is shown until the list is fetched again. A row opens that batch's requests
 * (EnrollRequestActivity, Flag "BR", Position = the batch's index among the batch groups).
 */
public class EnrollPendingRequestActivity extends AppCompatActivity {

    /**
     * Index of the first group shown; it is 0 or 1 after a fetch, and rows for groups before it
     * are hidden.
     */
    private int num;
    private List<UserFolderGroup> userFolderGroups;
    private ListView listView;
    private TextView tv_EmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_pending_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Batch Requests");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EnrollPendingRequestActivity.this, EnrollRequestActivity.class);
                intent.putExtra("Flag", "BR");
                // Only the flag and the row index travel in the intent; the group list itself is
                // not passed.
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });

        num = getIntent().getIntExtra("Num", 0);
        // An unchecked cast of the Serializable extra; it is null when no list was handed in, and
        // the screen then stays blank until the fetch returns.
        userFolderGroups = (List<UserFolderGroup>) getIntent().getSerializableExtra("UFG");
        if (userFolderGroups != null) {
            showGroups();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first fetch happens here and again on
        // every return to this screen.
        getUserList();
    }

    private void showGroups() {
        List<String> rows = new ArrayList<>();
        // Starts at num: with 3 groups and num 1, rows are built for groups 1 and 2; if num is at
        // or past the size, no rows are built and the empty text shows.
        for (int i = num; i < userFolderGroups.size(); i++) {
            UserFolderGroup ufg = userFolderGroups.get(i);
            // A group with a null user list counts as 0 pending requests.
            int count = ufg.getUserList() == null ? 0 : ufg.getUserList().size();
            rows.add(ufg.getUserGroupName() + " - " + count + " requests pending");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        tv_EmptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void getUserList() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        req.getInst().setAppCode(AppConfig.APP_CODE);
        req.getUser().setAppCode(AppConfig.APP_CODE);
        req.setQuery("IN");
        RestApi.instituteApi.getUserListRequest(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // A null body or false status leaves the current rows and num as they were, with
                // no message.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // A null group list becomes empty, which makes num 0 and shows the empty text.
                    userFolderGroups = response.body().getUfgList() != null ? response.body().getUfgList() : new ArrayList<UserFolderGroup>();
                    // As on the overview: group 0 holds the custom requests when its first user
                    // asked for no batch, and the batch groups follow it.
                    num = userFolderGroups.size() > 0 && userFolderGroups.get(0).getUserList() != null
                            && userFolderGroups.get(0).getUserList().size() > 0
                            && userFolderGroups.get(0).getUserList().get(0).getGroupidList() == null ? 1 : 0;
                    // Uses the num just computed, so the hidden first group changes with each
                    // fetch.
                    showGroups();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                // A network failure only logs; rows from earlier show on.
                progDia.dismiss();
            }
        });
    }
}
