/*
 * Fetches one user's month of attendance records and lists them as text rows. onCreate turns the
 * Date extra into a Date, falling back to the current time, shows the month heading and calls
 * getReport. getReport sends the user id, the date and the query "DAILY" in one request, then
 * builds one row per returned record and counts the present and absent ones for the summary line.
 * A progress dialog covers the call and is dismissed in both callbacks.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.AttendanceListModel;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.RequestBase;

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
 * One user's attendance, lecture by lecture, for the month of the "Date" extra ("EEE MMM dd
 * HH:mm:ss z yyyy"). "Uid" is the user (for a parent, the parent, whose child is reported);
 * "User" names the kind of user in the title.
 */
public class DailyAttendanceReportActivity extends AppCompatActivity {

    /**
     * tv_Summary keeps its layout text when the report comes back empty, since it is written only
     * for a non-empty list.
     */
    private TextView tv_Month, tv_Summary, tv_EmptyText;
    private ListView lv_Report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attendance_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The User extra is joined by string concatenation, so a missing extra shows as "null
        // Attendance".
        getSupportActionBar().setTitle(getIntent().getStringExtra("User") + " Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_Month = findViewById(R.id.tv_Month);
        tv_Summary = findViewById(R.id.tv_Summary);
        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        lv_Report = findViewById(R.id.lv_Report);

        // Stays the current time when the extra is missing, empty or unparsable, because a failed
        // parse never reaches the assignment.
        Date date = new Date();
        String sDate = getIntent().getStringExtra("Date");
        if (sDate != null && !sDate.isEmpty()) {
            try {
                // Locale.US lets English day and month names parse whatever the device language
                // is.
                date = new SimpleDateFormat(DateUtil.DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY.getPattern(), Locale.US).parse(sDate);
            } catch (ParseException e) {
                Log.e("OXL : ", "Bad date " + sDate);
            }
        }
        // The heading is the full month name and the year of the chosen date.
        tv_Month.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(date));
        getReport(getIntent().getStringExtra("Uid"), date);
    }

    private void getReport(String uid, Date date) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        AttendanceListModel attendance = new AttendanceListModel();
        attendance.setUserId(uid);
        RequestBase req = CommonUtil.getApiBasicReq();
        req.setAttendance(attendance);
        req.setDate(date);
        req.setQuery("DAILY");
        RestApi.instituteApi.attendanceReport(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // A null body or a status that isTrue rejects goes to the toast branch, and the
                // list is left as it was.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // A null list is treated as empty, so the empty text shows instead of a crash.
                    List<AttendanceListModel> list = response.body().getAttendanceList() != null
                            ? response.body().getAttendanceList() : new ArrayList<AttendanceListModel>();
                    // Each row starts with day, short month and 12-hour time with AM or PM.
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH);
                    List<String> rows = new ArrayList<>();
                    int present = 0, absent = 0;
                    for (AttendanceListModel row : list) {
                        String status = "Not marked";
                        // The codes are compared case-insensitively, and equalsIgnoreCase on a
                        // null status returns false, so any other or missing value counts as
                        // neither present nor absent; statuses PR, ab and null give Present 1,
                        // Absent 1 and one "Not marked" row.
                        if ("PR".equalsIgnoreCase(row.getAttendanceStatus())) {
                            status = "Present";
                            present++;
                        } else if ("AB".equalsIgnoreCase(row.getAttendanceStatus())) {
                            status = "Absent";
                            absent++;
                        }
                        // A record without a date gets an empty time column; the columns are
                        // separated by three spaces.
                        rows.add((row.getDate() != null ? format.format(row.getDate()) : "") + "   " + row.getTitle() + "   " + status);
                    }
                    if (!list.isEmpty()) {
                        // The name is taken from the first record only.
                        tv_Summary.setText(list.get(0).getFullname() + ":  Present " + present + ",  Absent " + absent);
                    }
                    tv_EmptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    lv_Report.setAdapter(new ArrayAdapter<>(DailyAttendanceReportActivity.this, android.R.layout.simple_list_item_1, rows));
                } else {
                    Toast.makeText(DailyAttendanceReportActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
                // Dismissed after the list is updated, in both the success and the failure branch.
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(DailyAttendanceReportActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                progDia.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation simply closes this screen.
        finish();
        return true;
    }
}
