/*
 * Lists one day's schedule entries and, when a lecture entry is tapped, opens a detail dialog that
 * also lets admin and professor roles take attendance for it. The roster is fetched by
 * getAttendanceList and kept in attendanceListModel. It is edited through BatchAttendanceAdapter
 * rows, a name search, filter views and bulk actions from a popup menu. Each bulk action first
 * saves the roster as JSON so a Snackbar UNDO can restore it. The server-supplied mode in sQuery
 * decides whether Submit sends the whole roster, only the changed rows, or a clear request. Dialog
 * views and roster state live in fields, so getEventDetail must run before any of its listeners or
 * network callbacks use them.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.AddScheduleActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.model.AttendanceListModel;
import com.telverio.renraria.app.model.InstituteSettingsModel;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.SchedulePojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RecyclerView adapter over a list of SchedulePojo entries, where each row is an EventViewHolder
 * and tapping a row's description area calls getEventDetail. The adapter also holds every piece of
 * state for the open detail dialog in instance fields. Opening another entry's dialog overwrites
 * those fields, so at any moment the state of only one dialog is tracked.
 */
public class CalenderEventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The day passed in by the caller. submitAttendance and updateAttendance send it as the
     * request date; neither uses the schedule entry's own start time for that.
     */
    private Date date;
    /**
     * Held as an Activity rather than a plain Context because getEventDetail calls
     * getLayoutInflater, the edit button calls startActivityForResult, and scheduleDelete casts it
     * to MainActivity to reach curFragment.
     */
    private Activity context;
    /**
     * The single UNDO Snackbar currently on screen. Each bulk action dismisses and nulls the
     * previous one before building its own, so only the most recent action can be undone.
     */
    private Snackbar snackbar;
    /**
     * Adapter currently attached to the dialog's roster RecyclerView. It is replaced whenever the
     * shown list switches between the full roster and the filtered list. Bulk actions call
     * notifyDataSetChanged on whichever instance is attached at that moment.
     */
    private BatchAttendanceAdapter adapter;
    /**
     * json is the roster exactly as loaded from the server and is the baseline "Reset" goes back
     * to. undoJson is the roster captured just before the latest bulk action and is what UNDO
     * restores. sQuery is the submit mode ("Submit", "Update", or "ClearAll" set locally). query
     * keeps the mode that was active before "ClearAll". queryBeforeReset lets a Reset's undo re-enter
     * "ClearAll".
     */
    private String json, undoJson, query, queryBeforeReset, sQuery;
    /**
     * Entries shown by this adapter, kept by reference as given to the constructor; getItemCount
     * and onBindViewHolder read it directly.
     */
    private ArrayList<SchedulePojo> eventModelList;
    /**
     * Request code passed to startActivityForResult when the edit button opens
     * AddScheduleActivity, so the host Activity can tell that result apart from others.
     */
    private int SCHEDULEUPDATE = 502;
    /**
     * Working copy of the roster being edited. Load, Reset and every UNDO replace it with a new
     * list instead of mutating it. Listeners therefore read the field on each call and never hold
     * a reference to an older list.
     */
    private List<AttendanceListModel> attendanceListModel = new ArrayList<>();
    /**
     * Rows shown while a name search or a Show Present/Absent/Unmarked filter is active. It is
     * filled with the same objects held in attendanceListModel, so a status set through either
     * list lands on the same row. It is only rebuilt when a search or filter runs, not when
     * attendanceListModel is replaced.
     */
    private List<AttendanceListModel> attendanceListModelSearch = new ArrayList<>();
    /**
     * Rebuilt just before an Update is sent, holding only the rows whose changed flag is set, so
     * updateAttendance receives the difference from the loaded roster and not the whole roster.
     */
    private List<AttendanceListModel> attendanceListModelChanged = new ArrayList<>();
    /**
     * Settings returned with the roster. Submit reads askEveryTime from it, and the SMS dialog
     * writes the present and absent SMS choices into it before it goes out with the submit or
     * update request.
     */
    private InstituteSettingsModel instituteSettings;
    /**
     * Name filter box. Clearing it with setText("") fires its TextWatcher, which rebinds the full
     * roster with a fresh adapter. Several code paths rely on that side effect before they set
     * their own adapter.
     */
    private EditText et_SearchView;
    /**
     * The lecture detail dialog. Successful submit, update and clear callbacks dismiss it, and
     * every UNDO Snackbar is anchored to its ll_MainDialog view.
     */
    AlertDialog alertDialog;
    /**
     * Public and static, so they outlive any single adapter; a successful getAttendanceList zeroes
     * both.
     */
    public static int PR_COUNT, AB_COUNT;
    /**
     * Snackbar display time in milliseconds. 5000 keeps the UNDO action on screen for five
     * seconds, after which the saved snapshot can no longer be restored from the UI.
     */
    private int DURATION = 5000;
    /**
     * Active popup filter: "PR", "AB", "UN", or "" when the full roster is shown. The filter
     * views' click listeners treat a non-empty value as meaning that positions refer to
     * attendanceListModelSearch.
     */
    String filterFlag = "";
    private String strViewFlag;

    /**
     * The two dialog panes; the tab listeners and the load callback keep exactly one of them
     * visible at a time.
     */
    private LinearLayout lL_Lecture, lL_Attendance;
    private TextView tv_Lecture, tv_Attendance;
    /**
     * Static, so they always point at the views of the most recently opened dialog. Counts are
     * written as "(n)", and Mark Remaining Absent parses that exact format back into an int.
     */
    static TextView tv_PresentCount, tv_AbsentCount;
    /**
     * Scratch counters for the present/absent recounts. Every recount resets them to zero before
     * it loops.
     */
    private int pCount, aCount;
    private ImageView iv_ThreeDotMenu;
    /**
     * Copied from instituteSettings each time Submit is pressed. When true, the SMS choice dialog
     * appears before the request is sent.
     */
    private boolean askEveryTime;
    private RecyclerView recyclerView;
    /**
     * Attendance-pane header and submit views. They are filled when the Attendance tab is tapped,
     * not when the dialog opens.
     */
    private TextView tv_Submit, tv_Date, tv_Time, tv_BatchName, tv_Subject;


    /**
     * Stores the Activity, the entry list and the day without copying. Later changes the caller
     * makes to the list show only after a notify call on this adapter.
     */
    public CalenderEventListAdapter(Activity context, ArrayList<SchedulePojo> eventModelList, Date date) {
        this.context = context;
        this.eventModelList = eventModelList;
        this.date = date;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout parameters but not attached (false), because
        // RecyclerView attaches item views itself.
        View singleView = LayoutInflater.from(context).inflate(R.layout.item_scdule, parent, false);
        return new EventViewHolder(singleView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The entry is read at bind time and captured by the click listener below. A recycled
        // holder gets a new listener with its new entry on each bind.
        final SchedulePojo eventModel = eventModelList.get(position);
        EventViewHolder eventHolder = (EventViewHolder) holder;
        eventHolder.setEvent(eventModel);

        // Only the description container reacts to taps. The whole row does not, because this
        // listener is set on that child view alone.
        eventHolder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventDetail(eventModel);

            }
        });
    }

    /**
     * Opens the lecture dialog. Only entries whose event type is LECTURE get one; a null entry, a
     * null type or any other type makes the tap do nothing. The method inflates
     * dialog_schedule_new and stores its views in fields for the other methods and callbacks. It
     * then wires the tab, search, menu and button listeners and shows the dialog. The dialog
     * always starts on the Lecture pane, and it switches to Attendance only after
     * getAttendanceList succeeds.
     */
    private void getEventDetail(final SchedulePojo schedulePojo) {
        if (schedulePojo != null && schedulePojo.getEventType() != null && schedulePojo.getEventType().equals(CoreEnum.CALENDAR_EVENT.LECTURE)) {
            View viewDialog = context.getLayoutInflater().inflate(R.layout.dialog_schedule_new, null);
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setView(viewDialog);

            View v2 = viewDialog.findViewById(R.id.view2);

            LinearLayout llAttendance = viewDialog.findViewById(R.id.ll_Attendance);
            lL_Lecture = viewDialog.findViewById(R.id.lL_Lecture);
            lL_Attendance = viewDialog.findViewById(R.id.lL_Attendance);
            tv_Lecture = viewDialog.findViewById(R.id.tv_title);
            tv_Attendance = viewDialog.findViewById(R.id.tv_title1);
            tv_PresentCount = viewDialog.findViewById(R.id.tv_PresentCount);
            tv_AbsentCount = viewDialog.findViewById(R.id.tv_AbsentCount);
            tv_Date = viewDialog.findViewById(R.id.tv_Date);
            tv_Time = viewDialog.findViewById(R.id.tv_Time);
            tv_BatchName = viewDialog.findViewById(R.id.tv_BatchName);
            tv_Subject = viewDialog.findViewById(R.id.tv_Subject);
            tv_Submit = viewDialog.findViewById(R.id.tv_Submit);
            TextView tv_Cancel = viewDialog.findViewById(R.id.tv_Cancel);
            Button btnDelete = viewDialog.findViewById(R.id.btn_delete);
            Button btnEdit = viewDialog.findViewById(R.id.btn_edit);
            Button btnOkay = viewDialog.findViewById(R.id.btn_ok);
            recyclerView = viewDialog.findViewById(R.id.recyclerView);
            iv_ThreeDotMenu = viewDialog.findViewById(R.id.iv_ThreeDotMenu);
            et_SearchView = viewDialog.findViewById(R.id.et_SearchView);

            // The Attendance tab header and its divider are shown only to admin or professor
            // roles. For every other role the attendance flow cannot be reached from this dialog.
            if (CommonUtil.isAdminRole() || CommonUtil.isProfessorRole()) {
                v2.setVisibility(View.VISIBLE);
                llAttendance.setVisibility(View.VISIBLE);
            } else {
                v2.setVisibility(View.GONE);
                llAttendance.setVisibility(View.GONE);
            }

            // Every time the dialog opens it starts on the Lecture pane with the Attendance pane
            // hidden, whatever was shown last time.
            lL_Lecture.setVisibility(View.VISIBLE);
            lL_Attendance.setVisibility(View.GONE);

            // Delete and edit are offered to the admin role alone; professors can take attendance
            // but cannot change the schedule entry.
            if(CommonUtil.isAdminRole()) {
                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
            }else {
                btnDelete.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
            }

            if (schedulePojo != null) {
                Date startDateTime = schedulePojo.getStart();
                Date endDateTime = schedulePojo.getEnd();

                // Two-digit day, short month name and four-digit year, separated by dashes. Both
                // formats use the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

                viewDialog.findViewById(R.id.nsv_detail).setVisibility(View.VISIBLE);
                // Relative text for the start time, such as a number of minutes or days ago or
                // ahead, at minute resolution and relative up to one week. Further away,
                // CommonUtil decides the wording.
                viewDialog.findViewById(R.id.rl_ago).setVisibility(View.VISIBLE);
                ((TextView) viewDialog.findViewById(R.id.tv_ago)).setText(
                        CommonUtil.getRelativeDateTimeString(context, startDateTime.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));

                ((TextView) viewDialog.findViewById(R.id.tv_description)).setText(schedulePojo.getTopicdesc() != null ? schedulePojo.getTopicdesc() : "No Description");
                ((TextView) viewDialog.findViewById(R.id.tv_prof)).setText(schedulePojo.getUname() != null ? schedulePojo.getUname() : "Not Assigned");
                ((TextView) viewDialog.findViewById(R.id.tv_subject)).setText(schedulePojo.getSubjectname() != null ? schedulePojo.getSubjectname() : "Not Assigned");
                ((TextView) viewDialog.findViewById(R.id.tv_batch_name)).setText(schedulePojo.getBatchname() != null ? schedulePojo.getBatchname() : "Not Assigned");
                ((TextView) viewDialog.findViewById(R.id.tv_date)).setText(sdf.format(startDateTime));
                ((TextView) viewDialog.findViewById(R.id.tv_start_time)).setText(timeFormat.format(startDateTime));
                ((TextView) viewDialog.findViewById(R.id.tv_end_time)).setText(timeFormat.format(endDateTime));
            } else {
                viewDialog.findViewById(R.id.nsv_detail).setVisibility(View.GONE);
                viewDialog.findViewById(R.id.rl_ago).setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
            }

            ((TextView) viewDialog.findViewById(R.id.tv_Topic)).setText(schedulePojo.getTitle());
            // Underlined bold text marks the active tab; the tab listeners swap this styling
            // between the two headers.
            tv_Lecture.setText(Html.fromHtml("<u><b>Lecture</b></u>"));

            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // The layout manager is set once here. Every later roster view only swaps the adapter.
            recyclerView.setLayoutManager(mLayoutManager);
            // False because the number of rows changes as searches and filters swap lists of
            // different lengths.
            recyclerView.setHasFixedSize(false);

            // Filters the roster on each keystroke. The rule is a case-insensitive substring match
            // on full name: typing "an" keeps a row whose full name contains "AN" or "an"
            // anywhere. Each change builds a new adapter. Empty text, including the setText("")
            // calls elsewhere, rebinds the full attendanceListModel.
            et_SearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-empty text shows the matching subset. Because its rows are the roster's
                    // own objects, marks made while searching persist after the search is cleared.
                    if (s.length() > 0) {
                        attendanceListModelSearch.clear();
                        for (int i = 0; i < attendanceListModel.size(); i++) {
                            // Both sides are lower-cased with the default locale, so the match
                            // ignores case.
                            if (attendanceListModel.get(i).getFullname().toLowerCase().contains(s.toString().toLowerCase())) {
                                attendanceListModelSearch.add(attendanceListModel.get(i));
                            }
                        }

                        // The current submit mode goes to the row adapter, so rows render
                        // according to whether the lecture is in Submit, Update or ClearAll mode.
                        adapter = new BatchAttendanceAdapter(context, attendanceListModelSearch, sQuery, "");
                        recyclerView.setAdapter(adapter);
                        // Here position indexes the filtered list, so the roster row is found by
                        // exact full-name equality and given the tapped status. Every roster row
                        // with that same name gets the status too. The changed flag is true only
                        // when the new status differs from the row's default status, ignoring
                        // case. For example, a row loaded as AB and tapped to PR becomes changed,
                        // and tapping it back to AB clears the flag.
                        adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                            @Override
                            public void onItemClick(String status, int position) {
                                // The search box's current text, not the list that was bound,
                                // decides how position is read. A non-empty box means position is
                                // in attendanceListModelSearch.
                                if (!et_SearchView.getText().toString().equals("")) {
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                            attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                            attendanceListModel.get(i).setAttendanceStatus(status);

                                            if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                attendanceListModel.get(i).setChanged(false);
                                            } else
                                                attendanceListModel.get(i).setChanged(true);
                                        }
                                    }
                                } else {
                                    // With no search text, position indexes attendanceListModel
                                    // directly, so the row is updated without any name lookup.
                                    attendanceListModel.get(position).setAttendanceStatus(status);
                                    if (attendanceListModel.get(position).getAttendanceStatus()
                                            .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                        attendanceListModel.get(position).setChanged(false);
                                    } else
                                        attendanceListModel.get(position).setChanged(true);
                                }
                            }
                        });
                    } else {
                        // Empty text restores the full roster with a listener of the same shape,
                        // so taps again address attendanceListModel by position.
                        adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                        recyclerView.setAdapter(adapter);
                        adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                            @Override
                            public void onItemClick(String status, int position) {
                                if (!et_SearchView.getText().toString().equals("")) {
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                            attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                            attendanceListModel.get(i).setAttendanceStatus(status);

                                            if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                attendanceListModel.get(i).setChanged(false);
                                            } else
                                                attendanceListModel.get(i).setChanged(true);
                                        }
                                    }
                                } else {
                                    attendanceListModel.get(position).setAttendanceStatus(status);
                                    if (attendanceListModel.get(position).getAttendanceStatus()
                                            .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                        attendanceListModel.get(position).setChanged(false);
                                    } else
                                        attendanceListModel.get(position).setChanged(true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Switching back to Lecture makes no network call and keeps the loaded roster in
            // memory. It hides the three-dot menu because the bulk actions apply only to the
            // attendance list.
            tv_Lecture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lL_Lecture.setVisibility(View.VISIBLE);
                    lL_Attendance.setVisibility(View.GONE);
                    iv_ThreeDotMenu.setVisibility(View.GONE);
                    tv_Lecture.setText(Html.fromHtml("<u><b>Lecture</b></u>"));
                    tv_Attendance.setText("Attendance");
                }
            });

            // Fills the attendance header from the entry and then loads the roster, but only when
            // the lecture has already started. For a future lecture a toast is shown and the
            // dialog stays on the Lecture pane.
            tv_Attendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (schedulePojo != null) {
                        // Same day, month and year as the Lecture pane but separated by spaces.
                        // The time line below joins start and end as "start - end".
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

                        Date startDateTime = schedulePojo.getStart();
                        Date endDateTime = schedulePojo.getEnd();

                        tv_Date.setText(sdf.format(startDateTime));
                        tv_Time.setText(timeFormat.format(startDateTime) + " - " + timeFormat.format(endDateTime));
                        tv_BatchName.setText("Batch: " + (schedulePojo.getBatchname() != null ? schedulePojo.getBatchname() : "Not Assigned"));
                        tv_Subject.setText(schedulePojo.getSubjectname() != null ? schedulePojo.getSubjectname() : "Not Assigned");

                        // Formats the start and parses it back. The pattern has no milliseconds
                        // field, so the round trip drops them: a start at 10:00:00.750 yields
                        // 10:00:00.000. If parsing throws, dateInMillis stays 0. Zero is never
                        // later than the current time, so the roster still loads.
                        SimpleDateFormat input = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                        String output = input.format(schedulePojo.getStart());

                        long dateInMillis = 0;
                        try {
                            dateInMillis = input.parse(output).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Current device time in milliseconds, compared against the lecture start
                        // below.
                        Calendar cal= Calendar.getInstance();
                        long currentTimeMillis = cal.getTimeInMillis();

                        System.out.println("Date in milli :: " + dateInMillis  + "  " + currentTimeMillis);
                        // Loading is allowed at or after the start instant. A lecture due to start
                        // one minute from now shows the "Future attendance not allowed!" toast
                        // instead.
                        if (currentTimeMillis >= dateInMillis)
                            getAttendanceList(schedulePojo.getInst_id(), schedulePojo.get_id(), alertDialog);
                        else
                            Toast.makeText(context, "Future attendance not allowed!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Builds the popup menu on every tap. Items are recognised by their title text, so
            // changing a title in attendance_popup_menu without changing the matching string here
            // makes that item do nothing.
            iv_ThreeDotMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.attendance_popup_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Marks every unmarked row present. Like every bulk mark, it first
                            // leaves ClearAll mode by restoring the mode saved in query, so a
                            // later Submit sends marks instead of a clear request.
                            if (item.getTitle().toString().equals("Mark Remaining Present")) {
                                // With an empty roster the action does nothing, and no snapshot or
                                // Snackbar is made.
                                if (attendanceListModel.size() > 0) {
                                    if (sQuery.equalsIgnoreCase("ClearAll"))
                                        sQuery = query;

                                    // The roster is saved before any change. UNDO deserializes
                                    // this JSON into new row objects instead of reusing the
                                    // mutated ones.
                                    undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                    // cnt counts the rows that end up PR: newly marked rows plus
                                    // rows already PR. A roster of 5 with 2 PR, 1 AB and 2
                                    // unmarked gives 4.
                                    int cnt = 0;
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        // A row counts as unmarked when its status is null,
                                        // "NOT_MARKED" or empty. AB rows are left as they are, so
                                        // the absent label needs no change.
                                        if (attendanceListModel.get(i).getAttendanceStatus() == null || attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") || attendanceListModel.get(i).getAttendanceStatus().equals("")) {
                                            attendanceListModel.get(i).setAttendanceStatus("PR");
                                            // The changed flag stays false when the row's default
                                            // status was already PR, so an Update does not resend
                                            // it.
                                            attendanceListModel.get(i).setChanged(!"PR".equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus()));
                                            cnt += 1;
                                        } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                            cnt += 1;
                                        }
                                    }
                                    // Notifies whichever adapter is attached. If a filter or
                                    // search view is showing, that adapter's list is
                                    // attendanceListModelSearch, whose rows are the same objects
                                    // and so show the new marks.
                                    adapter.notifyDataSetChanged();
                                    // Only the present label is rewritten; cnt already includes
                                    // rows that were PR before the action.
                                    tv_PresentCount.setText("(" + cnt + ")");

                                    // Only one UNDO is kept. The earlier Snackbar is dismissed,
                                    // and its action goes away with it.
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }

                                    // Anchored to a view inside the detail dialog so the Snackbar
                                    // appears over the dialog and not over the Activity behind it.
                                    snackbar = Snackbar.make(
                                            alertDialog.findViewById(R.id.ll_MainDialog),
                                            "Mark Remaining Present", Snackbar.LENGTH_LONG
                                    ).setDuration(DURATION).setAction("UNDO", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The current list is emptied and the attached adapter
                                            // notified before the field is replaced, so the old
                                            // adapter never shows the stale rows.
                                            attendanceListModel.clear();
                                            adapter.notifyDataSetChanged();
                                            // The restored list is assigned before the search box
                                            // is cleared. The TextWatcher fired by setText("")
                                            // then binds the restored roster, and the line after
                                            // that replaces its adapter again.
                                            attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                            et_SearchView.setText("");
                                            // sQuery is not rolled back, so after this undo the
                                            // roster keeps the mode that was in force when UNDO
                                            // was tapped.
                                            adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                                            recyclerView.setAdapter(adapter);
                                            adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                                @Override
                                                public void onItemClick(String status, int position) {
                                                    if (!et_SearchView.getText().toString().equals("")) {
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                                attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                                attendanceListModel.get(i).setAttendanceStatus(status);

                                                                if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                                    attendanceListModel.get(i).setChanged(false);
                                                                } else
                                                                    attendanceListModel.get(i).setChanged(true);
                                                            }
                                                        }
                                                    } else {
                                                        attendanceListModel.get(position).setAttendanceStatus(status);
                                                        if (attendanceListModel.get(position).getAttendanceStatus()
                                                                .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                            attendanceListModel.get(position).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(position).setChanged(true);
                                                    }
                                                }
                                            });

                                            // Both labels are zeroed first because the loop below
                                            // writes a label only when it finds a row of that
                                            // status. A roster with no AB rows therefore keeps
                                            // "(0)" for absent.
                                            tv_PresentCount.setText("(0)");
                                            tv_AbsentCount.setText("(0)");

                                            // An empty restored roster leaves both labels at
                                            // "(0)".
                                            if (attendanceListModel.size() > 0) {
                                                pCount = 0;
                                                aCount = 0;

                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    // Null, "NOT_MARKED" and empty statuses are skipped,
                                                    // so unmarked rows count as neither present nor
                                                    // absent.
                                                    if (attendanceListModel.get(i).getAttendanceStatus() != null
                                                            && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED")
                                                            && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                                            pCount = pCount + 1;
                                                            tv_PresentCount.setText("(" + pCount + ")");
                                                        } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                                            aCount = aCount + 1;
                                                            tv_AbsentCount.setText("(" + aCount + ")");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    snackbar.show();
                                }
                            } else if (item.getTitle().toString().equals("Mark Remaining Absent")) {
                                if (attendanceListModel.size() > 0) {
                                    if (sQuery.equalsIgnoreCase("ClearAll"))
                                        sQuery = query;

                                    undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                    // The starting count is parsed from the label text: "(3)"
                                    // becomes "3" and then 3. This depends on the label holding
                                    // exactly the "(n)" format, and a label in any other format
                                    // makes parseInt throw.
                                    int absentCount = Integer.parseInt(tv_AbsentCount.getText().toString().replace("(", "").replace(")", ""));
                                    // PR rows and existing AB rows are left as they are. Only the
                                    // newly marked rows are added to the parsed count, so the
                                    // present label stays the same.
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getAttendanceStatus() == null || attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") || attendanceListModel.get(i).getAttendanceStatus().equals("")) {
                                            attendanceListModel.get(i).setAttendanceStatus("AB");
                                            // The changed flag stays false when the row's default
                                            // was already AB.
                                            attendanceListModel.get(i).setChanged(!"AB".equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus()));
                                            absentCount += 1;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    // With 3 absent before and 2 rows newly marked, the label
                                    // becomes "(5)".
                                    tv_AbsentCount.setText("(" + absentCount + ")");

                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }

                                    snackbar = Snackbar.make(
                                            alertDialog.findViewById(R.id.ll_MainDialog),
                                            "Mark Remaining Absent", Snackbar.LENGTH_LONG
                                    ).setDuration(DURATION).setAction("UNDO", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // UNDO restores the roster saved before this action,
                                            // using the same steps as the Mark Remaining Present
                                            // undo.
                                            attendanceListModel.clear();
                                            adapter.notifyDataSetChanged();
                                            // Fresh objects from the snapshot become the roster.
                                            // attendanceListModelSearch still holds the previous
                                            // objects until the next search or filter rebuilds it.
                                            attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                            et_SearchView.setText("");
                                            adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                                            recyclerView.setAdapter(adapter);
                                            adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                                @Override
                                                public void onItemClick(String status, int position) {
                                                    if (!et_SearchView.getText().toString().equals("")) {
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                                attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                                attendanceListModel.get(i).setAttendanceStatus(status);

                                                                if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                                    attendanceListModel.get(i).setChanged(false);
                                                                } else
                                                                    attendanceListModel.get(i).setChanged(true);
                                                            }
                                                        }
                                                    } else {
                                                        attendanceListModel.get(position).setAttendanceStatus(status);
                                                        if (attendanceListModel.get(position).getAttendanceStatus()
                                                                .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                            attendanceListModel.get(position).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(position).setChanged(true);
                                                    }
                                                }
                                            });

                                            // The counts are rebuilt from the restored rows
                                            // instead of reversing the increment, so they always
                                            // match the list shown.
                                            tv_PresentCount.setText("(0)");
                                            tv_AbsentCount.setText("(0)");

                                            if (attendanceListModel.size() > 0) {
                                                pCount = 0;
                                                aCount = 0;

                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getAttendanceStatus() != null
                                                            && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED")
                                                            && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                                            pCount = pCount + 1;
                                                            tv_PresentCount.setText("(" + pCount + ")");
                                                        } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                                            aCount = aCount + 1;
                                                            tv_AbsentCount.setText("(" + aCount + ")");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    snackbar.show();
                                }
                            } else if (item.getTitle().toString().equals("Reset")) {
                                // queryBeforeReset stays empty unless "ClearAll" was active. The Reset undo
                                // uses it to decide whether to re-enter "ClearAll".
                                queryBeforeReset = "";
                                // Reset leaves ClearAll mode and goes back to the mode saved
                                // before it, because the reloaded baseline holds the server's
                                // marks.
                                if (sQuery.equalsIgnoreCase("ClearAll")){
                                    queryBeforeReset = sQuery;
                                    sQuery = query;
                                }

                                // Reset has no empty-roster guard, unlike the other bulk actions.
                                // It snapshots the current roster for UNDO, then reloads the
                                // baseline saved in json when the roster was first loaded.
                                undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                attendanceListModel.clear();
                                adapter.notifyDataSetChanged();
                                // Deserializing json each time gives new objects, so no edit ever
                                // changes the saved baseline and Reset can be repeated.
                                attendanceListModel = JsonUtil.jsonArrayToListObject(json, AttendanceListModel.class);
                                // Clearing the search makes the TextWatcher bind the reloaded
                                // roster; the adapter below then replaces that binding with one in
                                // the current mode.
                                et_SearchView.setText("");
                                adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery , "");
                                recyclerView.setAdapter(adapter);
                                adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(String status, int position) {
                                        if (!et_SearchView.getText().toString().equals("")) {
                                            for (int i = 0; i < attendanceListModel.size(); i++) {
                                                if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                    attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                    attendanceListModel.get(i).setAttendanceStatus(status);

                                                    if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                        attendanceListModel.get(i).setChanged(false);
                                                    } else
                                                        attendanceListModel.get(i).setChanged(true);
                                                }
                                            }
                                        } else {
                                            attendanceListModel.get(position).setAttendanceStatus(status);
                                            if (attendanceListModel.get(position).getAttendanceStatus()
                                                    .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                attendanceListModel.get(position).setChanged(false);
                                            } else
                                                attendanceListModel.get(position).setChanged(true);
                                        }
                                    }
                                });

                                // Labels are zeroed and recounted from the baseline, e.g. a
                                // baseline with 12 PR and 3 AB shows "(12)" and "(3)".
                                tv_PresentCount.setText("(0)");
                                tv_AbsentCount.setText("(0)");

                                // The UNDO Snackbar is shown only when the baseline has rows; an
                                // empty baseline resets silently.
                                if (attendanceListModel.size() > 0) {
                                    pCount = 0;
                                    aCount = 0;

                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getAttendanceStatus() != null
                                                && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED")
                                                && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
                                            if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                                pCount = pCount + 1;
                                                tv_PresentCount.setText("(" + pCount + ")");
                                            } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                                aCount = aCount + 1;
                                                tv_AbsentCount.setText("(" + aCount + ")");
                                            }
                                        }
                                    }

                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }

                                    snackbar = Snackbar.make(
                                            alertDialog.findViewById(R.id.ll_MainDialog),
                                            "Reset", Snackbar.LENGTH_LONG
                                    ).setDuration(DURATION).setAction("UNDO", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // If Reset had left ClearAll mode, its UNDO goes back
                                            // into it. Otherwise the mode in force when UNDO is
                                            // tapped stays.
                                            if (queryBeforeReset.equalsIgnoreCase("ClearAll"))
                                                sQuery = queryBeforeReset;

                                            attendanceListModel.clear();
                                            adapter.notifyDataSetChanged();
                                            // The snapshot taken just before Reset becomes the
                                            // roster again, including any edits that Reset had
                                            // discarded.
                                            attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                            et_SearchView.setText("");
                                            adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                                            recyclerView.setAdapter(adapter);
                                            adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                                @Override
                                                public void onItemClick(String status, int position) {
                                                    if (!et_SearchView.getText().toString().equals("")) {
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                                attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                                attendanceListModel.get(i).setAttendanceStatus(status);

                                                                if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                                    attendanceListModel.get(i).setChanged(false);
                                                                } else
                                                                    attendanceListModel.get(i).setChanged(true);
                                                            }
                                                        }
                                                    } else {
                                                        attendanceListModel.get(position).setAttendanceStatus(status);
                                                        if (attendanceListModel.get(position).getAttendanceStatus()
                                                                .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                            attendanceListModel.get(position).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(position).setChanged(true);
                                                    }
                                                }
                                            });

                                            tv_PresentCount.setText("(0)");
                                            tv_AbsentCount.setText("(0)");

                                            if (attendanceListModel.size() > 0) {
                                                pCount = 0;
                                                aCount = 0;

                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getAttendanceStatus() != null
                                                            && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED")
                                                            && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                                            pCount = pCount + 1;
                                                            tv_PresentCount.setText("(" + pCount + ")");
                                                        } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                                            aCount = aCount + 1;
                                                            tv_AbsentCount.setText("(" + aCount + ")");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    snackbar.show();
                                }
                            } else if (item.getTitle().toString().equals("Clear All")) {
                                if (attendanceListModel.size() > 0) {
                                    // The mode is saved only when ClearAll is not already active.
                                    // A second Clear All therefore leaves query holding "Update"
                                    // (for example) instead of "ClearAll".
                                    if (!sQuery.equalsIgnoreCase("ClearAll"))
                                        query = sQuery;
                                    sQuery = "ClearAll";

                                    // Snapshot for UNDO, taken after the mode switch but before
                                    // any row changes.
                                    undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);

                                    // Every row is set to "NOT_MARKED" in place, flagged as changed
                                    // where it had a mark, so an "Update" still clears it.
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        attendanceListModel.get(i).setAttendanceStatus("NOT_MARKED");
                                        attendanceListModel.get(i).setChanged(!"NOT_MARKED".equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus()));
                                    }

                                    // The new adapter is given the "ClearAll" mode so the rows
                                    // render as cleared.
                                    et_SearchView.setText("");
                                    adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {
                                            if (!et_SearchView.getText().toString().equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);

                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(i).setChanged(true);
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus()
                                                        .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else
                                                    attendanceListModel.get(position).setChanged(true);
                                            }
                                        }
                                    });

                                    // Every row is now NOT_MARKED, so both counts are zero without
                                    // a loop.
                                    tv_PresentCount.setText("(0)");
                                    tv_AbsentCount.setText("(0)");

                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }

                                    snackbar = Snackbar.make(
                                            alertDialog.findViewById(R.id.ll_MainDialog),
                                            "Clear All", Snackbar.LENGTH_LONG
                                    ).setDuration(DURATION).setAction("UNDO", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // UNDO always goes back to the mode saved in query.
                                            // That is the mode that was active before the first
                                            // Clear All in a row.
                                            sQuery = query;
                                            attendanceListModel.clear();
                                            adapter.notifyDataSetChanged();
                                            attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                            et_SearchView.setText("");
                                            adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                                            recyclerView.setAdapter(adapter);
                                            adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                                @Override
                                                public void onItemClick(String status, int position) {
                                                    if (!et_SearchView.getText().toString().equals("")) {
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                                attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                                attendanceListModel.get(i).setAttendanceStatus(status);

                                                                if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                                    attendanceListModel.get(i).setChanged(false);
                                                                } else
                                                                    attendanceListModel.get(i).setChanged(true);
                                                            }
                                                        }
                                                    } else {
                                                        attendanceListModel.get(position).setAttendanceStatus(status);
                                                        if (attendanceListModel.get(position).getAttendanceStatus()
                                                                .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                            attendanceListModel.get(position).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(position).setChanged(true);
                                                    }
                                                }
                                            });

                                            tv_PresentCount.setText("(0)");
                                            tv_AbsentCount.setText("(0)");

                                            if (attendanceListModel.size() > 0) {
                                                pCount = 0;
                                                aCount = 0;

                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getAttendanceStatus() != null
                                                            && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED")
                                                            && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                                            pCount = pCount + 1;
                                                            tv_PresentCount.setText("(" + pCount + ")");
                                                        } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                                            aCount = aCount + 1;
                                                            tv_AbsentCount.setText("(" + aCount + ")");
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    });
                                    snackbar.show();
                                }
                            } else if (item.getTitle().toString().equals("Show Present")) {
                                filterFlag = "PR";
                                // The subset is rebuilt from the current roster objects. Status
                                // changes made in this view therefore reach attendanceListModel as
                                // well.
                                attendanceListModelSearch.clear();
                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                    if (attendanceListModel.get(i).getAttendanceStatus() != null && attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                        attendanceListModelSearch.add(attendanceListModel.get(i));
                                    }
                                }

                                // With no matching row a "Not Found" toast appears and the
                                // attached adapter is left as it was.
                                if (attendanceListModelSearch.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(context, attendanceListModelSearch, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    // This listener checks filterFlag, not the search text. Any
                                    // active filter means position is looked up in
                                    // attendanceListModelSearch and matched to roster rows by full
                                    // name.
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {
                                            if (!filterFlag.equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);

                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(i).setChanged(true);
                                                    }
                                                }
                                            } else {
                                                // Reached only when filterFlag is empty, so position
                                                // indexes the full roster directly.
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus()
                                                        .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else
                                                    attendanceListModel.get(position).setChanged(true);
                                            }
                                        }
                                    });
                                } else
                                    Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                            } else if (item.getTitle().toString().equals("Show Absent")) {
                                // Shows only AB rows, with the same empty-result handling as Show
                                // Present.
                                filterFlag = "AB";
                                attendanceListModelSearch.clear();
                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                    if (attendanceListModel.get(i).getAttendanceStatus() != null && attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                        attendanceListModelSearch.add(attendanceListModel.get(i));
                                    }
                                }

                                if (attendanceListModelSearch.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(context, attendanceListModelSearch, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {
                                            if (!filterFlag.equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);

                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(i).setChanged(true);
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus()
                                                        .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else
                                                    attendanceListModel.get(position).setChanged(true);
                                            }
                                        }
                                    });
                                } else
                                    Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                            } else if (item.getTitle().toString().equals("Show Unmarked")) {
                                // Shows only rows whose status is exactly "NOT_MARKED", ignoring
                                // case. Null or empty statuses, which the bulk marks treat as
                                // unmarked, are not listed here.
                                filterFlag = "UN";
                                attendanceListModelSearch.clear();
                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                    if (attendanceListModel.get(i).getAttendanceStatus() != null && attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("NOT_MARKED")) {
                                        attendanceListModelSearch.add(attendanceListModel.get(i));
                                    }
                                }

                                if (attendanceListModelSearch.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(context, attendanceListModelSearch, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {
                                            if (!filterFlag.equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);

                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(i).setChanged(true);
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus()
                                                        .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else
                                                    attendanceListModel.get(position).setChanged(true);
                                            }
                                        }
                                    });
                                } else
                                    Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                            } else if (item.getTitle().toString().equals("Show All")) {
                                // Clears the filter and rebinds the whole roster. An empty roster
                                // shows "Not Found" and leaves the current adapter as it is.
                                filterFlag = "";
                                if (attendanceListModel.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {
                                            if (!filterFlag.equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);

                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else
                                                            attendanceListModel.get(i).setChanged(true);
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus()
                                                        .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else
                                                    attendanceListModel.get(position).setChanged(true);
                                            }
                                        }
                                    });
                                } else
                                    Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                            }

                            // Returns true for every item, even one whose title matches no branch,
                            // so the popup treats each click as handled.
                            return true;
                        }
                    });
                    // The popup is shown anchored to the three-dot icon that was tapped.
                    popup.show();
                }
            });

            // Sends the attendance according to the mode in sQuery. Submit and Update may first
            // show the SMS choice dialog, and ClearAll goes straight to its request.
            tv_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read on every press, so a settings value from a later roster load takes
                    // effect.
                    askEveryTime = instituteSettings.getAttendanceSettings().getAskEveryTime();
                    // A student marked after Clear All leaves "ClearAll" mode, as the bulk marks
                    // do, so the marks are sent instead of a clear.
                    for (int i = 0; i < attendanceListModel.size() && sQuery.equalsIgnoreCase("ClearAll"); i++) {
                        // The loop condition stops as soon as sQuery leaves ClearAll, so one
                        // marked row is enough. A null status counts as marked here because equals
                        // is called on the literal.
                        if (!"NOT_MARKED".equals(attendanceListModel.get(i).getAttendanceStatus()))
                            sQuery = query;
                    }

                    // Submit mode sends the whole roster via submitAttendance.
                    if (sQuery.equalsIgnoreCase("Submit")) {
                        if (!askEveryTime) {
                            submitAttendance();
                        } else {
                            askEveryTimeDialog();
                        }
                    } else if (sQuery.equalsIgnoreCase("Update")) {
                        // Update mode sends only the flagged rows. A 30-row roster with 2 changed
                        // sends 2 rows, and with none changed an empty list is still sent.
                        attendanceListModelChanged.clear();
                        for (int i = 0; i < attendanceListModel.size(); i++) {
                            if (attendanceListModel.get(i).isChanged())
                                attendanceListModelChanged.add(attendanceListModel.get(i));
                        }

                        // Without the SMS prompt the update goes out at once; with it,
                        // askEveryTimeDialog rebuilds the same changed list before sending.
                        if (!askEveryTime) {
                            updateAttendance(attendanceListModelChanged);
                        } else {
                            askEveryTimeDialog();
                        }
                    } else if (sQuery.equalsIgnoreCase("ClearAll")) {
                        // ClearAll sends just the schedule id. No SMS prompt is shown, and the row
                        // list is not included.
                        clearAllAttendance(schedulePojo.get_id());
                    }
                }
            });

            tv_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog discards unsent edits. The roster fields stay in memory
                    // until the next dialog load overwrites them.
                    alertDialog.dismiss();
                }
            });

            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail dialog is dismissed right away; the delete itself waits for the
                    // separate confirmation dialog built by scheduleDelete.
                    scheduleDelete(schedulePojo);
                    alertDialog.dismiss();
                }
            });

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AddScheduleActivity.class);
                    intent.putExtra("Flag", "Edit");
                    // The entry is passed whole as an extra, which Intent.putExtra allows only for
                    // a Serializable or Parcelable type. The edit activity is started for a result
                    // under SCHEDULEUPDATE.
                    intent.putExtra("schedulePojo", schedulePojo);
                    context.startActivityForResult(intent, SCHEDULEUPDATE);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Asks which attendance SMS to send, then performs the pending Submit or Update. The local
     * alertDialog hides the field of the same name here, so OK dismisses only this prompt. The
     * detail dialog is dismissed later by the request's success callback.
     */
    private void askEveryTimeDialog() {

        View viewDialog = context.getLayoutInflater().inflate(R.layout.item_ask_every_time_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(viewDialog);

        TextView tv_Msg = viewDialog.findViewById(R.id.tv_Msg);
        TextView tv_Cancel = viewDialog.findViewById(R.id.tv_Cancel);
        TextView tv_Ok = viewDialog.findViewById(R.id.tv_Ok);
        final CheckBox checkBox1 = viewDialog.findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = viewDialog.findViewById(R.id.checkBox2);

        // The prompt text is fixed; the two checkboxes carry the present and absent choices.
        tv_Msg.setText("Send Attendance SMS.");

        // Each toggle writes its flag straight into instituteSettings. Cancelling the prompt
        // therefore still leaves the last toggled values there for the next request.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox1.isChecked()) {
                    instituteSettings.getAttendanceSettings().setPresentSMS(true);
                } else {
                    instituteSettings.getAttendanceSettings().setPresentSMS(false);
                }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox2.isChecked()) {
                    instituteSettings.getAttendanceSettings().setAbsentSMS(true);
                } else {
                    instituteSettings.getAttendanceSettings().setAbsentSMS(false);
                }
            }
        });

        tv_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK writes both flags again from the final checkbox states. They match even if
                // the change listeners never fired, for example when a box was left untouched.
                if (checkBox1.isChecked()) {
                    instituteSettings.getAttendanceSettings().setPresentSMS(true);
                } else {
                    instituteSettings.getAttendanceSettings().setPresentSMS(false);
                }

                if (checkBox2.isChecked()) {
                    instituteSettings.getAttendanceSettings().setAbsentSMS(true);
                } else {
                    instituteSettings.getAttendanceSettings().setAbsentSMS(false);
                }

                // Only Submit and Update are handled; ClearAll never opens this prompt because the
                // Submit button sends it directly.
                if (sQuery.equalsIgnoreCase("Submit")) {
                    submitAttendance();
                    alertDialog.dismiss();
                } else if (sQuery.equalsIgnoreCase("Update")) {
                    // The changed list is rebuilt here too, so marks changed between pressing
                    // Submit and pressing OK are included.
                    attendanceListModelChanged.clear();
                    for (int i = 0; i < attendanceListModel.size(); i++) {
                        if (attendanceListModel.get(i).isChanged())
                            attendanceListModelChanged.add(attendanceListModel.get(i));
                    }

                    updateAttendance(attendanceListModelChanged);
                    alertDialog.dismiss();
                }
            }
        });

        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Fetches the roster for one schedule entry and, on success, switches the dialog to the
     * Attendance pane. It then binds the roster and sets the present/absent labels. The
     * alertDialog parameter hides the field, but the callback works through the view fields set by
     * getEventDetail.
     */
    private void getAttendanceList(String inst_id, String id, final AlertDialog alertDialog) {
        final ProgressDialog progDia = new ProgressDialog(context);
        progDia.setMessage("Please Wait...");
        // The progress dialog can be cancelled by the user, but that does not cancel the request.
        // The callback still runs and updates the views when the request completes.
        progDia.setCancelable(true);
        progDia.show();

        // Starts from the common request and adds a SchedulePojo that carries only the schedule
        // id; the inst_id argument is not put into the request here.
        RequestBase request = CommonUtil.getApiBasicReq();
        SchedulePojo schedulePojo = new SchedulePojo();
        schedulePojo.set_id(id);
        request.setSchedule(schedulePojo);

        Log.d("GetAttendanceReq", JsonUtil.objectToJson(request));
        // Auth and the signed-in user's login id come from Constant. enqueue runs the call in the
        // background and delivers the callback on the main thread.
        Call<RequestBase> call = RestApi.instituteApi.attendanceList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), request);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // A null body, which Retrofit returns for non-2xx responses, or a false status
                // leaves the dialog on the Lecture pane with no message.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // The panes switch only after a successful response, so a failed load never
                    // shows an empty attendance list.
                    lL_Lecture.setVisibility(View.GONE);
                    lL_Attendance.setVisibility(View.VISIBLE);
                    iv_ThreeDotMenu.setVisibility(View.VISIBLE);
                    tv_Lecture.setText("Lecture");
                    tv_Attendance.setText(Html.fromHtml("<u><b>Attendance</b></u>"));

                    PR_COUNT = 0;
                    AB_COUNT = 0;

                    // The roster is bound only when the response carries a mode. Without one, the
                    // pane switches but keeps whatever roster fields were set before.
                    if (response.body().getQuery() != null) {
                        sQuery = response.body().getQuery();
                        attendanceListModel = response.body().getAttendanceList();
                        // Serialized right after loading; this becomes the baseline that Reset
                        // restores for the life of this load.
                        json = JsonUtil.listObjectToJsonArray(attendanceListModel);
                        instituteSettings = response.body().getInstituteSettings();

                        // Clearing the search here makes the TextWatcher bind the new roster
                        // before the adapter below replaces it.
                        et_SearchView.setText("");
                        adapter = new BatchAttendanceAdapter(context, attendanceListModel, sQuery, "");
                        recyclerView.setAdapter(adapter);
                        adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                            @Override
                            public void onItemClick(String status, int position) {
                                if (!et_SearchView.getText().toString().equals("")) {
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                            attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                            attendanceListModel.get(i).setAttendanceStatus(status);

                                            if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                attendanceListModel.get(i).setChanged(false);
                                            } else
                                                attendanceListModel.get(i).setChanged(true);
                                        }
                                    }
                                } else {
                                    attendanceListModel.get(position).setAttendanceStatus(status);
                                    if (attendanceListModel.get(position).getAttendanceStatus()
                                            .equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                        attendanceListModel.get(position).setChanged(false);
                                    } else
                                        attendanceListModel.get(position).setChanged(true);
                                }
                            }
                        });

                        // Counts PR and AB rows. NOT_MARKED rows match neither branch, so with 20
                        // rows of which 15 PR and 2 AB the labels read "(15)" and "(2)".
                        if (attendanceListModel.size() > 0) {
                            pCount = 0;
                            aCount = 0;

                            for (int i = 0; i < attendanceListModel.size(); i++) {
                                if (attendanceListModel.get(i).getAttendanceStatus() != null && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
                                    if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                        pCount = pCount + 1;
                                        tv_PresentCount.setText("(" + pCount + ")");
                                    } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                        aCount = aCount + 1;
                                        tv_AbsentCount.setText("(" + aCount + ")");
                                    }
                                }
                            }
                        }
                    }
                }

                // The progress dialog is dismissed after both the success and the failed-status
                // paths.
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    /**
     * Sends the full roster with the adapter's day and the settings, including the SMS flags
     * chosen in the prompt. On success it takes the server's new mode and roster and closes the
     * detail dialog.
     */
    private void submitAttendance() {
        final ProgressDialog progDia = new ProgressDialog(context);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase request = CommonUtil.getApiBasicReq();
        request.setAttendanceList(attendanceListModel);
        request.setDate(date);
        request.setInstituteSettings(instituteSettings);

        Log.d("SubmitAttendanceReq", JsonUtil.objectToJson(request));
        Call<RequestBase> call = RestApi.instituteApi.submitAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), request);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // The server reply replaces sQuery and the roster, so a reopened dialog would
                    // fetch the new mode instead of resubmitting.
                    sQuery = response.body().getQuery();
                    attendanceListModel = response.body().getAttendanceList();
                    if (alertDialog != null)
                        alertDialog.dismiss();
                } else {
                    // A null body or a false status shows "Failed!" and leaves the dialog open
                    // with its edits, so the user can retry.
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    /**
     * Sends only the rows it is given; the parameter hides the roster field. On success the detail
     * dialog closes, and on failure "Failed!" is shown and the dialog stays.
     */
    private void updateAttendance(List<AttendanceListModel> attendanceListModel) {
        final ProgressDialog progDia = new ProgressDialog(context);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase request = CommonUtil.getApiBasicReq();
        request.setAttendanceList(attendanceListModel);
        request.setDate(date);
        // The same settings object is sent, so the SMS choices from the prompt apply to updates
        // too.
        request.setInstituteSettings(instituteSettings);

        Log.d("UpdateAttendanceReq", JsonUtil.objectToJson(request));
        Call<RequestBase> call = RestApi.instituteApi.updateAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), request);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                } else {
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    /**
     * Asks the server to clear all attendance for the schedule id. The detail dialog closes only
     * when the reply succeeds and carries a mode; every other outcome just hides the progress
     * dialog, with no message.
     */
    private void clearAllAttendance(String id) {
        final ProgressDialog progDia = new ProgressDialog(context);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase request = CommonUtil.getApiBasicReq();
        SchedulePojo schedulePojo = new SchedulePojo();
        schedulePojo.set_id(id);
        request.setSchedule(schedulePojo);

        Log.d("ClearAllAttendReq", JsonUtil.objectToJson(request));
        Call<RequestBase> call = RestApi.instituteApi.clearAllAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), request);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (response.body().getQuery() != null) {
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    /**
     * Shows a confirmation naming the entry and its time. On Yes it sends a delete request that
     * carries only the institute id, the schedule id and a deleted flag.
     */
    private void scheduleDelete(final SchedulePojo schedulePojo) {

        AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the platform Material light alert theme; older
        // versions get the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        Date startDateTime = schedulePojo.getStart();
        Date endDateTime = schedulePojo.getEnd();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");


        // HTML message with the title, date and start and end times shown in bold and colour. The
        // date and times use the same formats as the Lecture pane.
        builder.setMessage(Html.fromHtml("Do you really want to delete event <font color='#00897B'><b>" + schedulePojo.getTitle() + "</b></font> on date <font color='#00897B'><b>" + sdf.format(startDateTime) + "</b></font> of time <font color='#00897B'><b>" + timeFormat.format(startDateTime) +
                "</b></font> to <font color='#00897B'><b>" + timeFormat.format(endDateTime) + "</b></font>"))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Built by hand instead of with CommonUtil.getApiBasicReq. The institute
                        // id comes from the selected user, not from the schedule entry.
                        RequestBase reqObj = new RequestBase();
                        InstitutePojo instituteObj = new InstitutePojo();
                        instituteObj.set_id(Constant.selUserPojo.getInst_id());
                        reqObj.setInst(instituteObj);

                        SchedulePojo eventPojo = new SchedulePojo();
                        eventPojo.set_id(schedulePojo.get_id());
                        eventPojo.setDeleted(true);
                        reqObj.setSchedule(eventPojo);

                        Call<RequestBase> call = RestApi.instituteApi.deleteSchedule(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqObj);
                        call.enqueue(new Callback<RequestBase>() {
                            @Override
                            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                Log.d("OXL :", response.message());
                                // On success a toast is shown, and the schedule list is reloaded
                                // if the Activity's current fragment is a ScheduleFragment. The
                                // deleted row is not removed from this adapter directly.
                                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                    Toast.makeText(context, "Schedule Deleted  successfully", Toast.LENGTH_SHORT).show();
                                    if (((MainActivity) context).curFragment instanceof ScheduleFragment) {
                                        ((ScheduleFragment) ((MainActivity) context).curFragment).getSchedule();
                                    }
                                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                                    // A REQUEST_FAILED error code gets the app's own
                                    // schedule_delete message; any other failure with a body shows
                                    // the server's message.
                                    Toast.makeText(context, R.string.schedule_delete, Toast.LENGTH_SHORT).show();
                                } else if (response.body() != null) {
                                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<RequestBase> call, Throwable t) {
                                // A transport failure is only logged; the user sees no message.
                                Log.e("OXL : ", "Failure:" + t.getMessage());
                            }
                        });

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Removes one entry and refreshes the rows from that position to the end.
     * notifyItemRangeChanged rebinds the rows whose positions shifted down by one.
     */
    private void remove(int position) {
        eventModelList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, eventModelList.size());
    }

    @Override
    public int getItemCount() {
        // Row count is the entry list's current size, with no extra header or footer rows.
        return eventModelList.size();
    }

    /**
     * Holds one schedule row's views. Its constructor looks them up once, and setEvent fills them
     * on each bind.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView txtTitle;
        private TextView tv_quiz_start_time;
        private TextView tv_quiz_end_time;
        private RelativeLayout ll_quiz_container;
        private TextView txtLocation;
        private LinearLayout descriptionContainer;
        private LinearLayout locationContainer;
        private TextView view_agenda_event_time;
        private ImageView iv_batch;

        public EventViewHolder(View itemView) {

            super(itemView);
            imageView = itemView.findViewById(R.id.view_agenda_event_image);
            txtTitle = itemView.findViewById(R.id.view_agenda_event_title);
            tv_quiz_start_time = itemView.findViewById(R.id.tv_quiz_start_time);
            tv_quiz_end_time = itemView.findViewById(R.id.tv_quiz_end_time);
            ll_quiz_container = itemView.findViewById(R.id.ll_quiz_container);
            txtLocation = itemView.findViewById(R.id.view_agenda_event_location);
            descriptionContainer = itemView.findViewById(R.id.view_agenda_event_description_container);
            locationContainer = itemView.findViewById(R.id.view_agenda_event_location_container);
            view_agenda_event_time = itemView.findViewById(R.id.view_agenda_event_time);
            iv_batch = itemView.findViewById(R.id.iv_batch);

            // The description container is forced visible because it is the only tap target that
            // opens the detail dialog.
            descriptionContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Shows subject and batch for every entry. EXAM entries hide the batch and show formatted
         * start and end times; every other type shows a relative start time.
         */
        public void setEvent(SchedulePojo event) {

            txtTitle.setText(event.getSubjectname());
            txtLocation.setText(event.getBatchname());

            // The event type is compared to the EXAM constant with equals; any other value, null
            // included, takes the relative-time branch.
            if (event != null && event.getEventType() != null && event.getEventType().equals(CoreEnum.CALENDAR_EVENT.EXAM)) {

                iv_batch.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);

                ll_quiz_container.setVisibility(View.VISIBLE);
                view_agenda_event_time.setVisibility(View.GONE);
                // Start and end are formatted by Constant's date-and-time helper into the quiz
                // container's two labels.
                String start = Constant.DateToStringTimeddmmmyyyhhmmaaa(event.getStart());
                tv_quiz_start_time.setText(start);
                String end = Constant.DateToStringTimeddmmmyyyhhmmaaa(event.getEnd());
                tv_quiz_end_time.setText(end);
            } else {
                // Relative start time with minute resolution, relative up to one week, the same as
                // the dialog's "ago" line.
                view_agenda_event_time.setText(CommonUtil.getRelativeDateTimeString(context, event.getStart().getTime(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
            }
        }
    }
}
