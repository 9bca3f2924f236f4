/*
 * Loads the logged-in user's enrolment requests once, when the screen is created, and shows them
 * in a vertical RecyclerView. getHistory sends the basic request with the app code set on its
 * user. It then refills the shared userPojos list from a successful response, hands that list to a
 * new RequestHistoryAdapter and shows the empty text when nothing came back.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.RequestHistoryAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's own enrolment requests (enrollHistory), each withdrawable through
 * RequestHistoryAdapter.
 */
public class EnrollHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tv_EmptyText;
    /**
     * The same list instance is handed to each adapter; it is cleared and refilled on every
     * response, never replaced.
     */
    private List<UserPojo> userPojos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Requests");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getHistory();
    }

    private void getHistory() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        // Relies on getApiBasicReq returning a request whose user is already set.
        req.getUser().setAppCode(AppConfig.APP_CODE);
        RestApi.instituteApi.enrollHistory(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // Dismissed first so the dialog closes whatever the response holds.
                progDia.dismiss();
                // Cleared even when the status is false or the body is null, so a rejected reply
                // shows the empty text rather than earlier rows.
                userPojos.clear();
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getUserList() != null) {
                    userPojos.addAll(response.body().getUserList());
                }
                // A fresh adapter is set each time rather than notifying the old one.
                recyclerView.setAdapter(new RequestHistoryAdapter(EnrollHistoryActivity.this, userPojos));
                tv_EmptyText.setVisibility(userPojos.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                // On a network failure the list and adapter are untouched and the empty text keeps
                // its current visibility.
                Toast.makeText(EnrollHistoryActivity.this, "Unable to load requests", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
