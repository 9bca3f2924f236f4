package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Batch selection for an enrolment request. With Flag "Owner" the institute's owner picks one of
 * the batches of InstId, and the request of the UserPojo extra is accepted into that batch.
 */
public class BatchActivity extends AppCompatActivity {

    private String flag, instId;
    private UserPojo userPojo;
    private ListView listView;
    private TextView tv_EmptyText;
    private List<UserFolderGroup> batches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select Batch");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flag = getIntent().getStringExtra("Flag");
        instId = getIntent().getStringExtra("InstId");
        userPojo = (UserPojo) getIntent().getSerializableExtra("UserPojo");

        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("Owner".equals(flag) && userPojo != null) {
                    acceptIntoBatch(batches.get(position));
                }
            }
        });
        getBatchList();
    }

    private void getBatchList() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = new RequestBase();
        UserPojo user = new UserPojo();
        user.set_id(Constant.selUserPojo.get_id());
        InstitutePojo inst = new InstitutePojo();
        inst.set_id(instId != null ? instId : Constant.selUserPojo.getInst_id());
        req.setUser(user);
        req.setInst(inst);
        RestApi.instituteApi.getCourseBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                batches.clear();
                if (response.body() != null && response.body().getUfgList() != null) {
                    batches.addAll(response.body().getUfgList());
                }
                List<String> names = new ArrayList<>();
                for (UserFolderGroup ufg : batches) {
                    names.add(ufg.getUserGroupName());
                }
                listView.setAdapter(new ArrayAdapter<>(BatchActivity.this, android.R.layout.simple_list_item_1, names));
                tv_EmptyText.setVisibility(batches.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(BatchActivity.this, "Unable to load batches", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void acceptIntoBatch(UserFolderGroup batch) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        userPojo.setGroupidList(new ArrayList<>(Collections.singletonList(batch.get_id())));
        userPojo.setRegistrationStatus(UserPojo.REGISTRATION_STATUS.ACCEPTED);
        List<UserPojo> userPojoList = new ArrayList<>();
        userPojoList.add(userPojo);
        RequestBase req = CommonUtil.getApiBasicReq();
        req.getInst().setAppCode(AppConfig.APP_CODE);
        req.getUser().setAppCode(AppConfig.APP_CODE);
        req.setUserList(userPojoList);
        Log.d("AcceptIntoBatchReq", JsonUtil.objectToJson(req));
        RestApi.instituteApi.enrollRequestAction(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(BatchActivity.this, "Invitation accepted!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(BatchActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(BatchActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
