/*
 * Each bind reads one AttendanceListModel, formats its counts with an integer percentage and
 * attaches a click listener that launches DailyAttendanceReportActivity for that user. The report
 * month lives in a static field that every constructor call overwrites. As a result, the most
 * recently built adapter decides the month that any row sends, including rows of an older
 * instance.
 */
package com.telverio.renraria.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.AttendanceReportActivity;
import com.telverio.renraria.app.activity.DailyAttendanceReportActivity;
import com.telverio.renraria.app.model.AttendanceListModel;

import java.util.List;

/**
 * Monthly attendance summary, one row per professor or student: name, lectures present and
 * absent. A tap opens that user's daily report for the month in sDate.
 */
public class UsersAttendanceReportAdapter extends RecyclerView.Adapter<UsersAttendanceReportAdapter.ViewHolder> {

    /** The report month, "EEE MMM dd HH:mm:ss z yyyy", shared by every instance. */
    public static String sDate;

    private AttendanceReportActivity activity;
    private List<AttendanceListModel> attendanceList;
    private String userType;

    public UsersAttendanceReportAdapter(AttendanceReportActivity activity, List<AttendanceListModel> attendanceList, String userType, String sDate) {
        this.activity = activity;
        this.attendanceList = attendanceList;
        this.userType = userType;
        // Writes the shared static, not an instance field.
        UsersAttendanceReportAdapter.sDate = sDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_users_attendance_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AttendanceListModel model = attendanceList.get(position);
        // Lectures counted for this user; a total of zero guards the division below.
        int total = model.getPresent() + model.getAbsent();
        holder.tv_Name.setText(model.getFullname());
        // The percentage is integer arithmetic and truncates: 2 present of 3 gives 200 / 3 = 66%.
        // A user with no lectures shows 0%.
        holder.tv_Counts.setText("Present: " + model.getPresent() + "   Absent: " + model.getAbsent()
                + "   Attendance: " + (total == 0 ? 0 : model.getPresent() * 100 / total) + "%");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DailyAttendanceReportActivity.class);
                // The user type is sent under both the "User" and the "Flag" keys.
                intent.putExtra("User", userType);
                intent.putExtra("Flag", userType);
                intent.putExtra("Uid", model.getUserId());
                // Reads the static at click time, so the month comes from the latest constructor
                // call.
                intent.putExtra("Date", sDate);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return attendanceList == null ? 0 : attendanceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_Name, tv_Counts;

        ViewHolder(View itemView) {
            super(itemView);
            tv_Name = itemView.findViewById(R.id.tv_Name);
            tv_Counts = itemView.findViewById(R.id.tv_Counts);
        }
    }
}
