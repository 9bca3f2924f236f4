/*
 * Shows one attendance row per student and turns taps on the P and A marks into status changes. A
 * tap goes through onStatus, which reads the old status and hands the new one to the
 * ClickListener. It then adjusts the present and absent count labels of the open dialog that holds
 * this list, and rebinds the row so the marks are repainted from the model. The count labels are
 * static fields shared with ScheduleFragment and CalenderEventListAdapter; they are matched to
 * this list by comparing root views.
 */
package com.telverio.renraria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.model.AttendanceListModel;

import java.util.List;

/**
 * The attendance roster of a lecture: each row shows the student's name with a present (P) and
 * an absent (A) mark. A tap hands the new status to the ClickListener, which stores it, and moves
 * the present and absent counts of the dialog showing this list (the static labels of
 * ScheduleFragment or CalenderEventListAdapter, whichever belong to that dialog).
 */
public class BatchAttendanceAdapter extends RecyclerView.Adapter<BatchAttendanceAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClick(String status, int position);
    }

    private Context context;
    private List<AttendanceListModel> attendanceList;
    private String query;
    private String tag;
    private ClickListener clickListener;
    /**
     * Kept from onAttachedToRecyclerView so onStatus can find the root view the list sits in.
     * While it is null, the counts are left alone.
     */
    private RecyclerView recyclerView;

    public BatchAttendanceAdapter(Context context, List<AttendanceListModel> attendanceList, String query, String tag) {
        this.context = context;
        this.attendanceList = attendanceList;
        this.query = query;
        this.tag = tag;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_batch_attendance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AttendanceListModel model = attendanceList.get(position);
        holder.tv_Name.setText(model.getFullname());
        String status = model.getAttendanceStatus();
        // "PR" and "AB" are compared ignoring case. Any other status, null included, leaves both
        // marks unlit.
        mark(holder.tv_Present, "PR".equalsIgnoreCase(status), R.color.attendance_present);
        mark(holder.tv_Absent, "AB".equalsIgnoreCase(status), R.color.attendance_absent);

        holder.tv_Present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatus(holder.getAdapterPosition(), "PR");
            }
        });
        holder.tv_Absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatus(holder.getAdapterPosition(), "AB");
            }
        });
    }

    /**
     * A lit mark gets its status colour with white text. An unlit one gets a fixed light
     * background and the unmarked text colour.
     */
    private void mark(TextView view, boolean on, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        view.setBackgroundColor(on ? color : Color.parseColor("#EEEEEE"));
        view.setTextColor(on ? Color.WHITE : ContextCompat.getColor(context, R.color.attendance_unmarked));
    }

    private void onStatus(int position, String status) {
        // A holder that is not laid out, or is being removed, reports NO_POSITION, and the tap is
        // then dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Read before the listener runs, because the listener is what stores the new status in the
        // model.
        String old = attendanceList.get(position).getAttendanceStatus();
        if (clickListener != null) {
            clickListener.onItemClick(status, position);
        }
        // Tapping the mark that is already lit changes no count.
        if (!status.equalsIgnoreCase(old) && recyclerView != null) {
            View dialog = recyclerView.getRootView();
            // Each flag is true when that class's present label shares this list's root view. When
            // both match, the ScheduleFragment labels are used.
            boolean day = ScheduleFragment.tv_PresentCount != null && ScheduleFragment.tv_PresentCount.getRootView() == dialog;
            boolean list = CalenderEventListAdapter.tv_PresentCount != null && CalenderEventListAdapter.tv_PresentCount.getRootView() == dialog;
            if (day || list) {
                // Example: old "AB" and new "PR" give +1 present and -1 absent. Old null and new
                // "AB" give 0 present and +1 absent.
                add(day ? ScheduleFragment.tv_PresentCount : CalenderEventListAdapter.tv_PresentCount,
                        "PR".equalsIgnoreCase(status) ? 1 : "PR".equalsIgnoreCase(old) ? -1 : 0);
                add(day ? ScheduleFragment.tv_AbsentCount : CalenderEventListAdapter.tv_AbsentCount,
                        "AB".equalsIgnoreCase(status) ? 1 : "AB".equalsIgnoreCase(old) ? -1 : 0);
            }
        }
        // Rebinding repaints the marks from the model, which the listener has just updated.
        notifyItemChanged(position);
    }

    /** Moves a "(n)" count label by delta. */
    private void add(TextView label, int delta) {
        if (label == null || delta == 0) {
            return;
        }
        // The label must hold a number wrapped in parentheses, or parseInt throws
        // NumberFormatException. For example, "(12)" with delta -1 becomes "(11)", and a result
        // below zero is shown as "(0)".
        int count = Integer.parseInt(label.getText().toString().replace("(", "").replace(")", "").trim());
        label.setText("(" + Math.max(0, count + delta) + ")");
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return attendanceList == null ? 0 : attendanceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_Name, tv_Present, tv_Absent;

        ViewHolder(View itemView) {
            super(itemView);
            tv_Name = itemView.findViewById(R.id.tv_Name);
            tv_Present = itemView.findViewById(R.id.tv_Present);
            tv_Absent = itemView.findViewById(R.id.tv_Absent);
        }
    }
}
