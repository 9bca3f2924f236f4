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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.BatchAttendanceAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.AttendanceListModel;
import com.telverio.renraria.app.model.InstituteSettingsModel;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.SchedulePojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Attendance for the lectures of one day (the "Date" extra, "EEE MMM dd HH:mm:ss z yyyy"): pick a
 * lecture, mark each student present or absent, and submit or update.
 */
public class AttendanceActivity extends AppCompatActivity {

    private Date date = new Date();
    private ListView lv_Lectures;
    private TextView tv_Lecture, tv_EmptyText;
    private RecyclerView recyclerView;
    private View btn_Submit;
    private List<SchedulePojo> lectures = new ArrayList<>();
    private List<AttendanceListModel> attendanceList = new ArrayList<>();
    private InstituteSettingsModel instituteSettings;
    private String query;
    private SchedulePojo lecture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String sDate = getIntent().getStringExtra("Date");
        if (sDate != null) {
            try {
                date = new SimpleDateFormat(DateUtil.DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY.getPattern(), Locale.US).parse(sDate);
            } catch (ParseException e) {
                Log.e("OXL : ", "Bad date " + sDate);
            }
        }
        getSupportActionBar().setTitle("Attendance " + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date));

        lv_Lectures = findViewById(R.id.lv_Lectures);
        tv_Lecture = findViewById(R.id.tv_Lecture);
        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btn_Submit = findViewById(R.id.btn_Submit);

        lv_Lectures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (lectures.get(position).getStart().getTime() > System.currentTimeMillis()) {
                    Toast.makeText(AttendanceActivity.this, "Future attendance not allowed!", Toast.LENGTH_SHORT).show();
                    return;
                }
                lecture = lectures.get(position);
                tv_Lecture.setText(lecture.getTitle() + " - " + lecture.getBatchname());
                tv_Lecture.setVisibility(View.VISIBLE);
                getAttendanceList();
            }
        });
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        getLectures();
    }

    private ProgressDialog progress() {
        ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        return progDia;
    }

    private void getLectures() {
        final ProgressDialog progDia = progress();
        RequestBase req = CommonUtil.getApiBasicReq();
        SchedulePojo schedule = new SchedulePojo();
        schedule.setStart(DateUtil.getStartOfDate(date));
        schedule.setEnd(DateUtil.getEndOfDate(date));
        req.setSchedule(schedule);
        RestApi.instituteApi.getSchedule(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                lectures.clear();
                List<String> rows = new ArrayList<>();
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getScheduleList() != null) {
                    SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    for (SchedulePojo schedule : response.body().getScheduleList()) {
                        if (CoreEnum.CALENDAR_EVENT.LECTURE.equals(schedule.getEventType())) {
                            lectures.add(schedule);
                            rows.add(time.format(schedule.getStart()) + "   " + schedule.getTitle() + " (" + schedule.getBatchname() + ")");
                        }
                    }
                }
                tv_EmptyText.setVisibility(lectures.isEmpty() ? View.VISIBLE : View.GONE);
                lv_Lectures.setAdapter(new ArrayAdapter<>(AttendanceActivity.this, android.R.layout.simple_list_item_1, rows));
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(AttendanceActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                progDia.dismiss();
            }
        });
    }

    private void getAttendanceList() {
        final ProgressDialog progDia = progress();
        RequestBase req = CommonUtil.getApiBasicReq();
        SchedulePojo schedule = new SchedulePojo();
        schedule.set_id(lecture.get_id());
        req.setSchedule(schedule);
        RestApi.instituteApi.attendanceList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getAttendanceList() != null) {
                    query = response.body().getQuery();
                    instituteSettings = response.body().getInstituteSettings();
                    attendanceList = response.body().getAttendanceList();
                    BatchAttendanceAdapter adapter = new BatchAttendanceAdapter(AttendanceActivity.this, attendanceList, query, "");
                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                        @Override
                        public void onItemClick(String status, int position) {
                            AttendanceListModel row = attendanceList.get(position);
                            row.setAttendanceStatus(status);
                            row.setChanged(!status.equalsIgnoreCase(row.getDefaultStatus()));
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    btn_Submit.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(AttendanceActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(AttendanceActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                progDia.dismiss();
            }
        });
    }

    /** "Submit" sends every row; "Update" only the rows changed since the load. */
    private void submit() {
        final ProgressDialog progDia = progress();
        RequestBase req = CommonUtil.getApiBasicReq();
        List<AttendanceListModel> rows = new ArrayList<>();
        for (AttendanceListModel row : attendanceList) {
            if (!"Update".equalsIgnoreCase(query) || row.isChanged()) {
                rows.add(row);
            }
        }
        req.setAttendanceList(rows);
        req.setDate(lecture.getStart());
        req.setInstituteSettings(instituteSettings);
        Call<RequestBase> call = "Update".equalsIgnoreCase(query)
                ? RestApi.instituteApi.updateAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req)
                : RestApi.instituteApi.submitAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(AttendanceActivity.this, "Attendance saved", Toast.LENGTH_SHORT).show();
                    getAttendanceList();
                } else {
                    Toast.makeText(AttendanceActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(AttendanceActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                progDia.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
