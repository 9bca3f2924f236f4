/*
 * Edits a schedule in a form and sends it to the institute API, either as a new schedule or as an
 * update of the one handed in. onCreate picks the mode from the intent and fills the form from
 * that schedule or from a default one-hour slot. It also wires pickers that change the start and
 * end calendars, which showDateTime then shows again. The batch, subject and professor spinners
 * are fed from parallel name and id lists: first with only their placeholder entries, then again
 * once getChoices has loaded the institute's choices. save checks the form, copies it into the
 * schedule and hands a result back to the caller only when the server reports success.
 */
package com.telverio.renraria.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.SchedulePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a schedule ("Flag" "") or edits the one in "schedulePojo" ("Flag" "Edit"): title,
 * description, type, batch, subject, professor, date, start and end time. Returns RESULT_OK with
 * "schedule Add" or "schedule Update" once the server has saved it.
 */
public class AddScheduleActivity extends AppCompatActivity {

    private EditText et_Title, et_Description;
    private Spinner sp_EventType, sp_Batch, sp_Subject, sp_Professor;
    private TextView tv_Date, tv_StartTime, tv_EndTime;
    /**
     * start and end always share the schedule's date. The date picker sets the same day on both,
     * and each time picker changes only the hour and minute of one of them.
     */
    private Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
    private boolean edit;
    private SchedulePojo schedule;
    /**
     * Each id list runs parallel to its name list, so a spinner position indexes both. Position 0
     * is a placeholder whose id is null.
     */
    private List<String> batchIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> subjectIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> professorIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> batchNames = new ArrayList<>(Collections.singletonList("Select batch"));
    private List<String> subjectNames = new ArrayList<>(Collections.singletonList("Select subject"));
    /**
     * Professor's placeholder reads Not Assigned because save accepts position 0 here and sends a
     * null professor id.
     */
    private List<String> professorNames = new ArrayList<>(Collections.singletonList("Not Assigned"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule);
        edit = "Edit".equals(getIntent().getStringExtra("Flag"));
        // In edit mode the schedule from the extra is changed and sent, so any field this screen
        // does not set keeps its value from the extra.
        schedule = edit ? (SchedulePojo) getIntent().getSerializableExtra("schedulePojo") : new SchedulePojo();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(edit ? "Edit Schedule" : "Add Schedule");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_Title = findViewById(R.id.et_Title);
        et_Description = findViewById(R.id.et_Description);
        sp_EventType = findViewById(R.id.sp_EventType);
        sp_Batch = findViewById(R.id.sp_Batch);
        sp_Subject = findViewById(R.id.sp_Subject);
        sp_Professor = findViewById(R.id.sp_Professor);
        tv_Date = findViewById(R.id.tv_Date);
        tv_StartTime = findViewById(R.id.tv_StartTime);
        tv_EndTime = findViewById(R.id.tv_EndTime);

        // The entries are the enum names in ordinal order, so a spinner position equals the
        // ordinal. Both the edit prefill and save rely on this.
        List<String> types = new ArrayList<>();
        for (CoreEnum.CALENDAR_EVENT type : CoreEnum.CALENDAR_EVENT.values()) {
            types.add(type.name());
        }
        sp_EventType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types));

        if (edit) {
            et_Title.setText(schedule.getTitle());
            et_Description.setText(schedule.getTopicdesc());
            if (schedule.getEventType() != null) {
                sp_EventType.setSelection(schedule.getEventType().ordinal());
            }
            // An edited schedule must carry both a start and an end, since setTime is called on
            // each.
            start.setTime(schedule.getStart());
            end.setTime(schedule.getEnd());
        } else {
            // A new schedule starts at the next full hour and lasts an hour.
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Example: at 14:37 the start becomes 14:00, then 15:00, and the end becomes 16:00. At
            // exactly 14:00 the start becomes 15:00.
            start.add(Calendar.HOUR_OF_DAY, 1);
            end.setTime(start.getTime());
            end.add(Calendar.HOUR_OF_DAY, 1);
        }
        showDateTime();
        // At first the spinners hold only their placeholders. getChoices, called at the end of
        // onCreate, fills them again after loading.
        showChoices();

        tv_Date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddScheduleActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only year, month and day change, so both times keep their hours and
                        // minutes. month is zero-based, as in Calendar.
                        start.set(year, month, dayOfMonth);
                        end.set(year, month, dayOfMonth);
                        showDateTime();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        tv_StartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(start);
            }
        });
        tv_EndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(end);
            }
        });
        findViewById(R.id.btn_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Called last, after every view exists, because its callback fills the spinners again.
        getChoices();
    }

    /**
     * Changes the calendar it is given in place, so passing start or end decides which side of the
     * slot moves. false selects a 12-hour clock.
     */
    private void pickTime(final Calendar time) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                showDateTime();
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false).show();
    }

    private void showDateTime() {
        // The date is read from start only, since end shares it.
        tv_Date.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(start.getTime()));
        // 12-hour English format: 15:00 shows as 03:00 PM.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        tv_StartTime.setText(time.format(start.getTime()));
        tv_EndTime.setText(time.format(end.getTime()));
    }

    private void showChoices() {
        // Each call hands a spinner its name list, its id list and the schedule's current id for
        // that choice.
        ScheduleChoices.fill(this, sp_Batch, batchNames, batchIds, schedule.getBatchid());
        ScheduleChoices.fill(this, sp_Subject, subjectNames, subjectIds, schedule.getSubjectid());
        ScheduleChoices.fill(this, sp_Professor, professorNames, professorIds, schedule.getProfessorId());
    }

    /** The institute's batches and subjects (getCourseBranchList) and professors (getUserList). */
    private void getChoices() {
        // ScheduleChoices.load fills all six lists, and the Runnable runs showChoices again to
        // display them.
        ScheduleChoices.load(this, batchIds, batchNames, subjectIds, subjectNames, professorIds, professorNames, new Runnable() {
            @Override
            public void run() {
                showChoices();
            }
        });
    }

    private void save() {
        if (et_Title.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter title", Toast.LENGTH_SHORT).show();
            return;
        }
        // Position 0 is the placeholder, so a real batch and subject are required. The professor
        // may stay unassigned.
        if (sp_Batch.getSelectedItemPosition() == 0 || sp_Subject.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select batch and subject", Toast.LENGTH_SHORT).show();
            return;
        }
        // after is strict, so equal times fail too. Because both calendars share one day, an end
        // earlier in the day than the start is rejected, not moved to the next day.
        if (!end.after(start)) {
            Toast.makeText(this, "End time must be after start time", Toast.LENGTH_SHORT).show();
            return;
        }
        schedule.setTitle(et_Title.getText().toString().trim());
        schedule.setTopicdesc(et_Description.getText().toString().trim());
        // values()[position] relies on the spinner listing the enum in ordinal order.
        schedule.setEventType(CoreEnum.CALENDAR_EVENT.values()[sp_EventType.getSelectedItemPosition()]);
        schedule.setBatchid(batchIds.get(sp_Batch.getSelectedItemPosition()));
        schedule.setSubjectid(subjectIds.get(sp_Subject.getSelectedItemPosition()));
        schedule.setProfessorId(professorIds.get(sp_Professor.getSelectedItemPosition()));
        schedule.setStart(start.getTime());
        schedule.setEnd(end.getTime());
        // The institute id is taken from Constant.selUserPojo, not from the form.
        schedule.setInst_id(Constant.selUserPojo.getInst_id());

        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        req.setSchedule(schedule);
        // The mode picks the endpoint, updateSchedule for edit and addSchedule otherwise, with the
        // same request shape for both.
        Call<RequestBase> call = edit
                ? RestApi.instituteApi.updateSchedule(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req)
                : RestApi.instituteApi.addSchedule(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(AddScheduleActivity.this, edit ? "Schedule updated" : "Schedule added", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The extra's key tells the caller which mode finished, and its value is the
                    // server's message.
                    intent.putExtra(edit ? "schedule Update" : "schedule Add", response.body().getMessage());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (response.body() != null && response.body().getMessage() != null) {
                    Toast.makeText(AddScheduleActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddScheduleActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(AddScheduleActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        finish();
        return true;
    }
}
