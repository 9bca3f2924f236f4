package com.telverio.renraria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.SubjectPojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Filter for the calendar's events: a subject, a batch and a professor, each "All" or one of the
 * institute's. Opened with the current "subjectId", "batchId" and "professorId"; returns
 * "subject", "batch" and "professor" (null for All).
 */
public class ScheduleSearchActivity extends AppCompatActivity {

    private Spinner sp_Subject, sp_Batch, sp_Professor;
    private List<String> subjectIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> batchIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> professorIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> subjectNames = new ArrayList<>(Collections.singletonList("All"));
    private List<String> batchNames = new ArrayList<>(Collections.singletonList("All"));
    private List<String> professorNames = new ArrayList<>(Collections.singletonList("All"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filter Events");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sp_Subject = findViewById(R.id.sp_Subject);
        sp_Batch = findViewById(R.id.sp_Batch);
        sp_Professor = findViewById(R.id.sp_Professor);
        showChoices();

        findViewById(R.id.btn_Apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(subjectIds.get(sp_Subject.getSelectedItemPosition()),
                        batchIds.get(sp_Batch.getSelectedItemPosition()),
                        professorIds.get(sp_Professor.getSelectedItemPosition()));
            }
        });
        findViewById(R.id.btn_Clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(null, null, null);
            }
        });
        getChoices();
    }

    private void finishWith(String subject, String batch, String professor) {
        Intent intent = new Intent();
        intent.putExtra("subject", subject);
        intent.putExtra("batch", batch);
        intent.putExtra("professor", professor);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showChoices() {
        fill(sp_Subject, subjectNames, subjectIds, getIntent().getStringExtra("subjectId"));
        fill(sp_Batch, batchNames, batchIds, getIntent().getStringExtra("batchId"));
        fill(sp_Professor, professorNames, professorIds, getIntent().getStringExtra("professorId"));
    }

    private void fill(Spinner spinner, List<String> names, List<String> ids, String selectedId) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setSelection(Math.max(0, ids.indexOf(selectedId)));
    }

    /** The institute's batches and subjects (getCourseBranchList) and professors (getUserList). */
    private void getChoices() {
        RestApi.instituteApi.getCourseBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), CommonUtil.getApiBasicReq()).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (response.body().getUfgList() != null) {
                        for (UserFolderGroup batch : response.body().getUfgList()) {
                            batchIds.add(batch.get_id());
                            batchNames.add(batch.getUserGroupName());
                        }
                    }
                    if (response.body().getSubjectList() != null) {
                        for (SubjectPojo subject : response.body().getSubjectList()) {
                            subjectIds.add(subject.get_id());
                            subjectNames.add(subject.getName());
                        }
                    }
                    showChoices();
                } else {
                    Toast.makeText(ScheduleSearchActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(ScheduleSearchActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
            }
        });

        RequestBase req = CommonUtil.getApiBasicReq();
        RolePojo professor = new RolePojo();
        professor.set_id("8");
        req.setRoleList(Collections.singletonList(professor));
        RestApi.instituteApi.getUserList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getUserList() != null) {
                    for (UserPojo user : response.body().getUserList()) {
                        professorIds.add(user.get_id());
                        professorNames.add(user.getFullname());
                    }
                    showChoices();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
