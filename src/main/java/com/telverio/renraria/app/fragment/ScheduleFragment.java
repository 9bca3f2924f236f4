/*
 * Shows an institute's schedules on a calendar and lets users open lecture events to view, edit,
 * delete or take attendance for them. getSchedule asks the server for the schedules in the range
 * the calendar currently shows, then re-applies the active view, puts the events on the calendar
 * and wires the paging and attendance handlers in initCalendar; paging with next or previous moves
 * the view and fetches again. Tapping a day lists its schedules below the calendar, and tapping an
 * hour cell in week or day view opens getEventDetail, a dialog with a lecture tab and an
 * attendance tab. The attendance tab loads a student list, lets marks be set one by one or in bulk
 * with a five-second UNDO, and sends them as a submit, an update of changed rows or a clear,
 * chosen by the mode string in sQuery. The calendar widget, the count labels and the selected date
 * sit in public static fields, so they can be reached through the class.
 */
package com.telverio.renraria.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.AddScheduleActivity;
import com.telverio.renraria.app.activity.AttendanceActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.adapter.BatchAttendanceAdapter;
import com.telverio.renraria.app.adapter.CalenderEventListAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.AttendanceListModel;
import com.telverio.renraria.app.model.InstituteSettingsModel;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.SchedulePojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.desai.vatsal.mydynamiccalendar.AppConstants;
import com.desai.vatsal.mydynamiccalendar.EventModel;
import com.desai.vatsal.mydynamiccalendar.GetEventListListener;
import com.desai.vatsal.mydynamiccalendar.MyDynamicCalendar;
import com.desai.vatsal.mydynamiccalendar.OnDateClickListener;
import com.desai.vatsal.mydynamiccalendar.OnEventClickListener;
import com.desai.vatsal.mydynamiccalendar.OnWeekDayViewClickListener;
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
 * Holds the calendar screen's state and the state of the lecture dialog it opens; the dialog
 * widgets and lists are fields so the many nested listeners and the network callbacks can reach
 * and replace them.
 */
public class ScheduleFragment extends Fragment {
    /**
     * Header over the day list; getScheduleEvent writes the tapped day into it in
     * AppConstants.sdfDate form.
     */
    public TextView tv_sel_date;
    private RecyclerView recyclerView_month_view_below_events;
    private TextView tv_Submit, tv_Lecture, tv_Date, tv_BatchName, tv_Attendance, tv_Subject;
    private LinearLayout lL_Lecture, lL_Attendance, ll_month_view_below_events;
    /**
     * Present and absent count labels of the open lecture dialog, always written as "(n)" by this
     * class. Bulk actions, Reset and UNDO rewrite them, and Mark Remaining Absent parses its own
     * label back into a number.
     */
    public static TextView tv_AbsentCount, tv_PresentCount;
    private RecyclerView recyclerView;
    private EditText et_SearchView;
    /**
     * Calendar widget bound in onCreateView; static, so one widget reference is shared by every
     * instance and reachable through the class.
     */
    public static MyDynamicCalendar myCalendar;

    /**
     * Start time of the schedule last opened in getEventDetail; submit and update send it as the
     * attendance date.
     */
    private Date date;

    /**
     * Lecture dialog last built by getEventDetail. The UNDO snackbars anchor inside it, and the
     * submit, update and clear callbacks close it on success.
     */
    AlertDialog alertDialog;
    /**
     * Schedules of the tapped day, rebuilt by getScheduleEvent on every tap.
     */
    private ArrayList<SchedulePojo> eventModelList;

    /**
     * Last schedule list the server returned. The day list, the hour-cell lookups and
     * applyEventFilter read it; it starts empty so they work before the first load.
     */
    private List<SchedulePojo> scheduleList = new ArrayList<>();

    /**
     * Request code passed when the edit screen starts and matched in onActivityResult to reload
     * schedules.
     */
    private int SCHEDULEUPDATE = 502;
    /**
     * sQuery is the attendance mode: "Submit" or "Update" as returned by the server, or the local
     * "ClearAll". query parks the mode held before Clear All. queryBeforeReset marks a Reset done in
     * ClearAll mode. json is the list as first loaded, used by Reset. undoJson is the list before the
     * latest bulk action, used by UNDO.
     */
    private String sQuery, query, queryBeforeReset, json, undoJson;
    /**
     * Adapter over whichever attendance list is on screen. It is replaced rather than updated
     * whenever the shown list or the mode changes, since both are given at construction.
     */
    private BatchAttendanceAdapter adapter;
    /**
     * Settings that come with the attendance list. Its ask-every-time flag is read before sending,
     * its two SMS flags are set by askEveryTimeDialog, and the whole object goes out with submit
     * and update requests.
     */
    private InstituteSettingsModel instituteSettings;
    /**
     * Full student list of the open lecture. The load, the submit response, Reset and every UNDO
     * point this field at a new list, so listeners read the field each time rather than keeping a
     * reference.
     */
    private List<AttendanceListModel> attendanceListModel = new ArrayList<>();
    /**
     * Filtered view holding the same row objects as attendanceListModel, filled by the search box
     * and by Show Present, Absent and Unmarked. A tap on a filtered row is mapped back to the full
     * list by fullname.
     */
    private List<AttendanceListModel> attendanceListModelSearch = new ArrayList<>();
    /**
     * Rows whose isChanged is true, gathered just before an update so only those rows are sent.
     */
    private List<AttendanceListModel> attendanceListModelChanged = new ArrayList<>();
    /**
     * The single UNDO snackbar; each bulk action dismisses the previous one first, and each also
     * overwrites undoJson, so only the latest action can be undone.
     */
    private Snackbar snackbar;
    /**
     * Snackbar time in milliseconds, set with setDuration over LENGTH_LONG: 5000 keeps UNDO
     * offered for five seconds.
     */
    private int DURATION = 5000;
    /**
     * Zeroed each time an attendance list loads successfully.
     */
    public static int PR_COUNT, AB_COUNT;
    /**
     * Running present and absent counts used while the labels are recounted after a load, a Reset
     * or an UNDO.
     */
    private int pCount, aCount;
    /**
     * Copied from instituteSettings on each submit tap; true routes submit and update through
     * askEveryTimeDialog first.
     */
    private boolean askEveryTime;
    /**
     * Menu icon of the attendance panel, shown when the list loads and hidden again when the
     * lecture tab is chosen.
     */
    private ImageView iv_ThreeDotMenu;
    /**
     * Adapter of the day list under the calendar, rebuilt on every day tap.
     */
    private CalenderEventListAdapter eventListAdapter;
    /**
     * Status filter the menu last applied: "PR", "AB", "UN", or "" for none. The filter-view click
     * handlers test it, not the search text, to decide whether a position indexes
     * attendanceListModelSearch.
     */
    String filterFlag = "";

    /**
     * Calendar date copied from MyDynamicCalendar.DATE after a selection call and on resume,
     * exposed as a static field.
     */
    public static Date DATE;

    /**
     * Inflates the calendar layout, titles the host's toolbar, selects today and starts the first
     * schedule load; the day list stays hidden until a day is tapped. The host must be
     * MainActivity, since its static title is set here and getSchedule casts the activity to reach
     * its filter fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.activity_main_one, container, false);
        MainActivity.toolbar_title.setText("Calendar");

        myCalendar = view.findViewById(R.id.myCalendar);
        ll_month_view_below_events = view.findViewById(R.id.ll_month_view_below_events);

        recyclerView_month_view_below_events = view.findViewById(R.id.recyclerView_month_view_below_events);
        recyclerView_month_view_below_events.setVisibility(View.GONE);


        // Bound here so getScheduleEvent can write the tapped day into it.
        tv_sel_date = view.findViewById(R.id.tv_sel_date);

        // Read by the date click handler in initCalendar to pick the selection setter. "Week" pairs with
        // the agenda view applied next, which also selects through setSelectedDate.
        Constant.CALENDAR_VIEW_FLAG = "Week";
        showAgendaView();

        // getSchedule reads the range of shown dates from the calendar, so it runs after the date
        // selection above.
        getSchedule();
        return view;
    }


    /**
     * Plain month view whose date taps and long taps are only logged; it sets no selection flag
     * and lists no events.
     */
    private void showMonthView() {
        myCalendar.showMonthView();
        myCalendar.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onClick(Date date) {
                Log.e("date", String.valueOf(date));
            }

            @Override
            public void onLongClick(Date date) {
                Log.e("date", String.valueOf(date));
            }
        });
    }


    /**
     * Month grid with the chosen day's schedules listed below. The mark-attendance button is for
     * admins only. Today is selected through setSelectedDate1, the setter initCalendar also uses in
     * "Month" mode.
     */
    public void showMonthViewWithBelowEvents() {
        // Hidden until a day in this view is tapped.
        recyclerView_month_view_below_events.setVisibility(View.GONE);
        // Only admins see the mark-attendance button; initCalendar's click handlers for it repeat
        // the admin check.
        if (CommonUtil.isAdminRole()) {
            myCalendar.tv_MarkAttendance.setVisibility(View.VISIBLE);
        } else {
            myCalendar.tv_MarkAttendance.setVisibility(View.GONE);

        }
        Date currentDate = Calendar.getInstance().getTime();
        Constant.CALENDAR_VIEW_FLAG = "Month";
        myCalendar.setSelectedDate1(currentDate);

        // Copies MyDynamicCalendar.DATE right after the selection call.
        DATE = MyDynamicCalendar.DATE;
        // This listener is replaced by initCalendar's once schedules load.
        myCalendar.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onClick(Date date) {
                Log.e("date", String.valueOf(date));
                getScheduleEvent(date);

            }

            @Override
            public void onLongClick(Date date) {
                Log.e("date", String.valueOf(date));
            }
        });
    }


    /**
     * Week view with hour cells. Event-cell clicks are only logged; a tap on an hour cell opens
     * the first schedule in scheduleList that starts on that day within that hour.
     */
    public void showWeekView() {
        myCalendar.showWeekView();
        // Both event-cell callbacks only log.
        myCalendar.setOnEventClickListener(new OnEventClickListener() {
            @Override
            public void onClick() {
                Log.e("showWeekView", "from setOnEventClickListener onClick");
            }

            @Override
            public void onLongClick() {
                Log.e("showWeekView", "from setOnEventClickListener onLongClick");
            }
        });
        // The calendar passes the tapped cell as a day string and an hour string, which are
        // matched against each schedule's start.
        myCalendar.setOnWeekDayViewClickListener(new OnWeekDayViewClickListener() {
            @Override
            public void onClick(String date, String time) {
                Log.e("showWeekView", "from setOnWeekDayViewClickListener onClick");
                Log.e("tag", "date:-" + date + " time:-" + time);
                // Open the first event starting in the clicked hour slot
                for (SchedulePojo model : scheduleList) {
                    // 24-hour clock, as the calendar's hour cells: a 14:30 start becomes "14:00".
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:00");
                    // Both parts must match: the day in AppConstants.sdfDate form and the hour.
                    // With two schedules in one hour only the one earlier in scheduleList opens,
                    // because of the break; a slot with no schedule opens nothing.
                    if (AppConstants.sdfDate.format(model.getStart()).equals(date) && simpleDateFormat.format(model.getStart()).equalsIgnoreCase(time)) {
                        getEventDetail(model);
                        break;
                    }
                }
            }

            @Override
            public void onLongClick(String date, String time) {
                Log.e("showWeekView", "from setOnWeekDayViewClickListener onLongClick");
                Log.e("tag", "date:-" + date + " time:-" + time);
            }
        });
    }


    /**
     * Single-day view; like the week view, an hour-cell tap opens the first matching schedule and
     * event-cell clicks are only logged.
     */
    public void showDayView() {
        myCalendar.showDayView();
        // Copies MyDynamicCalendar.DATE right after switching to the day view.
        DATE = MyDynamicCalendar.DATE;
        myCalendar.setOnEventClickListener(new OnEventClickListener() {
            @Override
            public void onClick() {
                Log.e("showDayView", "from setOnEventClickListener onClick");
            }

            @Override
            public void onLongClick() {
                Log.e("showDayView", "from setOnEventClickListener onLongClick");
            }
        });
        myCalendar.setOnWeekDayViewClickListener(new OnWeekDayViewClickListener() {
            @Override
            public void onClick(String date, String time) {
                Log.e("showDayView", "from setOnWeekDayViewClickListener onClick");
                Log.e("tag", "date:-" + date + " time:-" + time);
                // Open the first event starting in the clicked hour slot
                for (SchedulePojo model : scheduleList) {
                    // HH:00 keeps the 24-hour hour and zeroes the minutes: a 09:05 start becomes
                    // "09:00", which must equal the time string of the tapped cell, ignoring case.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:00");
                    if (AppConstants.sdfDate.format(model.getStart()).equals(date) && simpleDateFormat.format(model.getStart()).equalsIgnoreCase(time)) {
                        getEventDetail(model);
                        break;
                    }
                }
            }

            @Override
            public void onLongClick(String date, String time) {
                Log.e("showDayView", "from setOnWeekDayViewClickListener onLongClick");
                Log.e("tag", "date:-" + date + " time:-" + time);
            }
        });
    }


    /**
     * Selects today through setSelectedDate under the "Week" flag and lists a tapped day's
     * schedules below the calendar. Only admins get the mark-attendance button.
     */
    public void showAgendaView() {
        if (CommonUtil.isAdminRole()) {
            myCalendar.tv_MarkAttendance.setVisibility(View.VISIBLE);
        } else {
            myCalendar.tv_MarkAttendance.setVisibility(View.GONE);
        }
        // Today at the current time, used as the selection.
        Date currentDate = Calendar.getInstance().getTime();
        Constant.CALENDAR_VIEW_FLAG = "Week";
        myCalendar.setSelectedDate(currentDate);
        DATE = MyDynamicCalendar.DATE;
        // Replaced by initCalendar's listener after a successful load; until then a tap only lists
        // the day and moves no selection.
        myCalendar.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onClick(Date date) {
                Log.e("date", String.valueOf(date));
                getScheduleEvent(date);
            }

            @Override
            public void onLongClick(Date date) {
                Log.e("date", String.valueOf(date));
            }
        });
    }



    /**
     * Loads the schedules for the dates the calendar shows and redraws it. The range runs from the
     * first to the last date of dateModelList, or of showEventsModelList when the first is null or
     * empty; with neither, both ends stay null and are passed to DateUtil unchanged. A true status
     * with a list replaces scheduleList and rebuilds events and handlers.
     */
    public void getSchedule() {
        recyclerView_month_view_below_events.setVisibility(View.GONE);
        Date startDate = null;
        Date endDate = null;
        // Request range spans the dates currently shown by the calendar
        if (myCalendar.dateModelList != null && !myCalendar.dateModelList.isEmpty()) {
            // First and last entries give the two ends of the range.
            startDate = myCalendar.dateModelList.get(0).getDates();
            endDate = myCalendar.dateModelList.get(myCalendar.dateModelList.size() - 1).getDates();
        } else if (myCalendar.showEventsModelList != null && !myCalendar.showEventsModelList.isEmpty()) {
            // Fallback range taken from the event list the calendar shows.
            startDate = myCalendar.showEventsModelList.get(0).getDates();
            endDate = myCalendar.showEventsModelList.get(myCalendar.showEventsModelList.size() - 1).getDates();
        }
        // Cancelable, so the user may close it early; the callbacks dismiss it only while it is
        // still showing.
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        // The host's batch, subject and professor filter ids are nulled on every load, in step
        // with the unfiltered list this request asks for.
        if (((MainActivity) getActivity()).batchId != null) {
            ((MainActivity) getActivity()).batchId = null;
        }

        if (((MainActivity) getActivity()).subjectId != null) {
            ((MainActivity) getActivity()).subjectId = null;
        }

        if (((MainActivity) getActivity()).professorId != null) {
            ((MainActivity) getActivity()).professorId = null;
        }

        RequestBase req = CommonUtil.getApiBasicReq();
        SchedulePojo schedule = new SchedulePojo();
        schedule.setStart(DateUtil.getStartOfDate(startDate));
        schedule.setEnd(DateUtil.getEndOfDate(endDate));
        req.setSchedule(schedule);
        // Asynchronous: the view method, events and handlers below are applied in onResponse,
        // after this method has returned.
        RestApi.instituteApi.getSchedule(
                Constant.getAuth(), Constant.selUserPojo.getLoginId(), req)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        // The screen was left before the answer came: only its dialog is closed.
                        if (getActivity() == null) {
                            if (progDia != null && progDia.isShowing()) {
                                progDia.dismiss();
                            }
                            return;
                        }
                        // Re-applies the view named by the AppConstants flags. Month-with-events
                        // is checked first, then day, then agenda; any other state, a set week
                        // flag included, also ends in showAgendaView.
                        if (AppConstants.isShowMonthWithBellowEvents) {
                            showMonthViewWithBelowEvents();
                        } else if (AppConstants.isShowDay) {
                            showDayView();
                        } else if (AppConstants.isAgenda) {
                            showAgendaView();
                        } else {
                            showAgendaView();
                        }

                        Log.d("OXL :", response.message());
                        // Only a true status with a non-null list replaces scheduleList; otherwise
                        // scheduleList keeps the previous load, and a toast shows either the
                        // not-found text or the server's message. A null body shows nothing.
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) &&
                                response.body().getScheduleList() != null) {
                            // Replaced, not merged: day lists and hour-cell lookups now read only
                            // this range.
                            scheduleList = response.body().getScheduleList();
                            showEvents(scheduleList);
                            // initCalendar runs after the view method, so its date click listener
                            // replaces the one that method set.
                            initCalendar();
                        } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                            Toast.makeText(getActivity(), "Schedule not found", Toast.LENGTH_SHORT).show();

                        } else if (response.body() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Closed last, after the calendar is redrawn.
                        if (progDia != null && progDia.isShowing()) {
                            progDia.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        Log.e("OXL : ", "Failure:" + t.getMessage());
                        if (progDia != null && progDia.isShowing()) {
                            progDia.dismiss();
                        }
                    }
                });
    }

    /**
     * Lists the tapped day's schedules under the calendar. A schedule belongs to the day when its
     * start and the tapped date format to the same string under AppConstants.sdfDate1; an empty
     * scheduleList gives a visible but empty list. A new adapter is built on each tap, given the
     * tapped date.
     */
    public void getScheduleEvent(Date date) {
        recyclerView_month_view_below_events.setVisibility(View.VISIBLE);
        // The header uses sdfDate, while matching below uses sdfDate1.
        tv_sel_date.setText(AppConstants.sdfDate.format(date));
        eventModelList = new ArrayList<>();
        if (scheduleList.size() > 0) {
            for (SchedulePojo model : scheduleList) {
                // Each schedule needs a start date, since formatting a null Date throws
                // NullPointerException.
                if (AppConstants.sdfDate1.format(model.getStart()).equals(AppConstants.sdfDate1.format(date))) {
                    eventModelList.add(model);
                }
            }
        }
        // Built over a fresh list, so the previous day's adapter is not touched.
        eventListAdapter = new CalenderEventListAdapter(getActivity(), eventModelList, date);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView_month_view_below_events.setLayoutManager(layoutManager);
        recyclerView_month_view_below_events.setAdapter(eventListAdapter);
        eventListAdapter.notifyDataSetChanged();
    }



    /**
     * Puts the given schedules on the calendar. AppConstants.eventList is cleared first, then each
     * non-null schedule is added with its day, start and end time strings and title. The
     * getEventList callback only logs what the calendar now holds.
     */
    private void showEvents(List<SchedulePojo> scheduleList) {
        AppConstants.eventList.clear();
        for (SchedulePojo schedule : scheduleList) {
            if (schedule != null) {
                Date startTime = schedule.getStart();
                Date endTime = schedule.getEnd();

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy ");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm a");

                // Schedules reaching this call need both start and end dates, since formatting a
                // null Date throws NullPointerException.
                myCalendar.addEvent(dateFormat.format(startTime), timeFormat.format(startTime), timeFormat.format(endTime), schedule.getTitle());
            }
        }
        // Logging only; the count and names it prints come from the calendar.
        myCalendar.getEventList(new GetEventListListener() {
            @Override
            public void eventList(ArrayList<EventModel> eventList) {
                Log.e("tag", "eventList.size():-" + eventList.size());
                for (int i = 0; i < eventList.size(); i++) {
                    Log.e("tag", "eventList.getStrName:-" + eventList.get(i).getStrName());
                }
            }
        });
    }

    // Applies calendar styling and wires the navigation and attendance handlers
    private void initCalendar() {

        // Replaces the date listener a view method set. A tap lists the day's schedules and moves
        // the selection with the setter matching CALENDAR_VIEW_FLAG: setSelectedDate1 for "Month",
        // setSelectedDate for "Week"; any other flag value leaves the selection as it is.
        myCalendar.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onClick(Date date) {
                Log.e("date", String.valueOf(date));
                getScheduleEvent(date);
                if (Constant.CALENDAR_VIEW_FLAG.equals("Month")) {
                    myCalendar.setSelectedDate1(date);
                } else if (Constant.CALENDAR_VIEW_FLAG.equals("Week")) {
                    myCalendar.setSelectedDate(date);
                }

            }

            @Override
            public void onLongClick(Date date) {
                Log.e("date", String.valueOf(date));
            }
        });
        // Styling only: each setter takes a hex colour string or a colour resolved from resources
        // through ContextCompat.
        myCalendar.setCalendarBackgroundColor("#eeeeee");
        myCalendar.setHeaderBackgroundColor(ContextCompat.getColor(myCalendar.getContext(), R.color.colorPrimary));
        myCalendar.setHeaderTextColor("#ffffff");
        myCalendar.setWeekDayLayoutBackgroundColor("#965471");
        myCalendar.setWeekDayLayoutTextColor("#246245");
        myCalendar.isSaturdayOff(true, "#ffffff", "#ff3300");
        myCalendar.isSaturdayOff(true, ContextCompat.getColor(myCalendar.getContext(), R.color.white), ContextCompat.getColor(myCalendar.getContext(), R.color.red));
        myCalendar.isSundayOff(true, "#ffffff", "#ff3300");
        myCalendar.isSundayOff(true, ContextCompat.getColor(myCalendar.getContext(), R.color.white), ContextCompat.getColor(myCalendar.getContext(), R.color.red));
        myCalendar.setExtraDatesOfMonthBackgroundColor(Color.RED);
        myCalendar.setExtraDatesOfMonthTextColor(Color.RED);
        myCalendar.setDatesOfMonthBackgroundColor("#145687");
        myCalendar.setDatesOfMonthTextColor("#745632");
        myCalendar.setCurrentDateBackgroundColor(ContextCompat.getColor(myCalendar.getContext(), R.color.black));
        myCalendar.setCurrentDateTextColor("#0000e6");
        myCalendar.setEventCellBackgroundColor("#852365");
        myCalendar.setEventCellTextColor("#425684");
        // Next page: hides the day list and the selected-date row, moves the view forward with
        // "add" and reloads for the new range. The first true flag wins; with none set the page
        // neither moves nor reloads.
        myCalendar.ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView_month_view_below_events.setVisibility(View.GONE);
                // The selected-date row is hidden since the selected day may no longer be on the
                // new page.
                myCalendar.lL_SelDate.setVisibility(View.GONE);
                myCalendar.tv_sel_date.setVisibility(View.GONE);
                if (AppConstants.isShowMonthWithBellowEvents) {
                    myCalendar.setMonthViewWithBelowEvents("add");
                    getSchedule();
                } else if (AppConstants.isShowWeek) {
                    myCalendar.setWeekView("add");
                    getSchedule();
                } else if (AppConstants.isShowDay) {
                    myCalendar.setDayView("add");
                    getSchedule();
                } else if (AppConstants.isAgenda) {
                    myCalendar.setAgendaView("add");
                    getSchedule();
                }
            }
        });
        // Previous page: the same steps as next with "sub", the reload asking for the range the
        // moved view now shows.
        myCalendar.ll_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView_month_view_below_events.setVisibility(View.GONE);
                myCalendar.lL_SelDate.setVisibility(View.GONE);
                myCalendar.tv_sel_date.setVisibility(View.GONE);
                if (AppConstants.isShowMonthWithBellowEvents) {
                    myCalendar.setMonthViewWithBelowEvents("sub");
                    getSchedule();
                } else if (AppConstants.isShowWeek) {
                    myCalendar.setWeekView("sub");
                    getSchedule();
                } else if (AppConstants.isShowDay) {
                    myCalendar.setDayView("sub");
                    getSchedule();
                } else if (AppConstants.isAgenda) {
                    myCalendar.setAgendaView("sub");
                    getSchedule();
                }
            }
        });


        // Admin-only entry to the attendance screen. The instant held in MyDynamicCalendar.mDate
        // must not be later than now: a selection one hour ahead shows the future-attendance
        // toast. Non-admin taps do nothing.
        myCalendar.lL_SelDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isAdminRole()) {
                    Calendar cal = Calendar.getInstance();
                    // Copies the selected instant into a Calendar only to read its epoch
                    // milliseconds.
                    cal.setTime(MyDynamicCalendar.mDate);

                    long milliDate = cal.getTimeInMillis();

                    long currentDate = Calendar.getInstance().getTimeInMillis();

                    // Equal times count as past, so a selection of exactly now opens the screen.
                    if (currentDate >= milliDate) {
                        Intent intent = new Intent(getActivity(), AttendanceActivity.class);
                        // The attendance screen receives MyDynamicCalendar.selectedDate under the
                        // "Date" extra.
                        intent.putExtra("Date", MyDynamicCalendar.selectedDate);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Future attendance not allowed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Group icon: the same admin and not-in-the-future check as the selected-date row, opening
        // the same screen with the same extra.
        myCalendar.iv_Group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isAdminRole()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(MyDynamicCalendar.mDate);

                    long milliDate = cal.getTimeInMillis();

                    long currentDate = Calendar.getInstance().getTimeInMillis();

                    if (currentDate >= milliDate) {
                        Intent intent = new Intent(getActivity(), AttendanceActivity.class);
                        intent.putExtra("Date", MyDynamicCalendar.selectedDate);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Future attendance not allowed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        myCalendar.setBelowMonthEventTextColor("#425684");
        myCalendar.setBelowMonthEventDividerColor("#635478");
        myCalendar.setHolidayCellBackgroundColor("#654248");
        myCalendar.setHolidayCellTextColor("#d590bb");
        // Holiday cells are made unclickable, then a fixed list of holiday strings is registered
        // on every initCalendar run.
        myCalendar.setHolidayCellClickable(false);
        myCalendar.addHoliday("2-5-2018");
        myCalendar.addHoliday("8-11-2016");
        myCalendar.addHoliday("12-11-2016");
        myCalendar.addHoliday("13-11-2016");
        myCalendar.addHoliday("8-10-2016");
        myCalendar.addHoliday("10-12-2016");
    }

    /**
     * Refreshes DATE from the calendar whenever the fragment returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        DATE = MyDynamicCalendar.DATE;
    }

    /**
     * Reloads schedules when the edit screen started with SCHEDULEUPDATE returns RESULT_OK; other
     * codes or results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCHEDULEUPDATE) {
                data.getStringExtra("schedule Update");
                getSchedule();
            }
        }
    }


    /**
     * Shows only schedules whose batch, subject and professor ids all equal the given ones, each
     * null argument matching anything. For example, ("B1", null, null) keeps every schedule with
     * batch id B1 whatever its subject or professor. A null scheduleList does nothing, not even
     * the toast.
     */
    public void applyEventFilter(String batchId, String subId, String profId) {
        recyclerView_month_view_below_events.setVisibility(View.GONE);
        myCalendar.lL_SelDate.setVisibility(View.GONE);
        myCalendar.tv_sel_date.setVisibility(View.GONE);
        List<SchedulePojo> finalList = new ArrayList<>();
        // scheduleList itself is left whole; only the calendar's events are narrowed.
        if (scheduleList != null) {
            // A null filter value matches every schedule
            for (SchedulePojo schedule : scheduleList) {
                boolean bMatch = false;
                // A non-null filter never matches a null schedule or a null id. With all three
                // filters null, every entry passes, null ones included, and showEvents then skips
                // the nulls.
                if (batchId == null || (batchId != null && schedule != null &&
                        schedule.getBatchid() != null && schedule.getBatchid().equals(batchId))) {
                    bMatch = true;
                }

                boolean sMatch = false;
                if (subId == null || (subId != null && schedule != null &&
                        schedule.getSubjectid() != null && schedule.getSubjectid().equals(subId))) {
                    sMatch = true;
                }

                boolean pMatch = false;
                if (profId == null || (profId != null && schedule != null &&
                        schedule.getProfessorId() != null && schedule.getProfessorId().equals(profId))) {
                    pMatch = true;
                }
                // All three must hold, so the filter is an AND of the three ids.
                if (bMatch && sMatch && pMatch) {
                    finalList.add(schedule);
                }
            }

            // Re-applies the active view in the same order getSchedule uses, before the filtered
            // events go in.
            if (AppConstants.isShowMonthWithBellowEvents) {
                showMonthViewWithBelowEvents();
            } else if (AppConstants.isShowDay) {
                showDayView();
            } else if (AppConstants.isAgenda) {
                showAgendaView();
            } else {
                showAgendaView();
            }
            // Events go in before initCalendar, so its listener replaces the one the view method set.
            showEvents(finalList);
            initCalendar();
            Toast.makeText(getActivity(), "Filter Applied. " + finalList.size() + " Events", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the detail dialog for a lecture; any other event type, a null type or a null schedule
     * does nothing. The dialog has a lecture panel with the details and an attendance panel filled
     * by getAttendanceList. The panel and list widgets are fields, so every opening rebinds them
     * to the new dialog's views and async callbacks act on the latest dialog.
     */
    private void getEventDetail(final SchedulePojo schedulePojo) {
        if (schedulePojo != null && schedulePojo.getEventType() != null && schedulePojo.getEventType().equals(CoreEnum.CALENDAR_EVENT.LECTURE)) {
            final View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_schedule_new, null);
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setView(alertLayout);
            View view2 = alertLayout.findViewById(R.id.view2);
            LinearLayout ll_Attendance = alertLayout.findViewById(R.id.ll_Attendance);
            lL_Lecture = alertLayout.findViewById(R.id.lL_Lecture);
            lL_Attendance = alertLayout.findViewById(R.id.lL_Attendance);
            tv_Lecture = alertLayout.findViewById(R.id.tv_title);
            tv_Attendance = alertLayout.findViewById(R.id.tv_title1);
            tv_PresentCount = alertLayout.findViewById(R.id.tv_PresentCount);
            tv_AbsentCount = alertLayout.findViewById(R.id.tv_AbsentCount);
            tv_Date = alertLayout.findViewById(R.id.tv_Date);
            tv_BatchName = alertLayout.findViewById(R.id.tv_BatchName);
            tv_Subject = alertLayout.findViewById(R.id.tv_Subject);
            tv_Submit = alertLayout.findViewById(R.id.tv_Submit);
            TextView tv_Cancel = alertLayout.findViewById(R.id.tv_Cancel);
            Button btnDelete = alertLayout.findViewById(R.id.btn_delete);
            Button btnEdit = alertLayout.findViewById(R.id.btn_edit);
            Button btnOk = alertLayout.findViewById(R.id.btn_ok);
            recyclerView = alertLayout.findViewById(R.id.recyclerView);
            iv_ThreeDotMenu = alertLayout.findViewById(R.id.iv_ThreeDotMenu);
            et_SearchView = alertLayout.findViewById(R.id.et_SearchView);

            // Admins and professors see the divider and the attendance link; others see only the
            // lecture panel.
            if (CommonUtil.isAdminRole() || CommonUtil.isProfessorRole()) {
                view2.setVisibility(View.VISIBLE);
                ll_Attendance.setVisibility(View.VISIBLE);
            } else {
                view2.setVisibility(View.GONE);
                ll_Attendance.setVisibility(View.GONE);
            }
            // Always opens on the lecture panel; the attendance panel appears only after a
            // successful list load.
            lL_Lecture.setVisibility(View.VISIBLE);
            lL_Attendance.setVisibility(View.GONE);

            // Edit and delete buttons are for admins only.
            if (CommonUtil.isAdminRole()) {
                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
            }

            if (schedulePojo != null) {
                Date start = schedulePojo.getStart();
                Date end = schedulePojo.getEnd();
                // Kept in the field: submit and update send this start as the attendance date.
                date = start;
                SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");

                alertLayout.findViewById(R.id.nsv_detail).setVisibility(View.VISIBLE);
                alertLayout.findViewById(R.id.rl_ago).setVisibility(View.VISIBLE);
                TextView tv_ago = alertLayout.findViewById(R.id.tv_ago);
                // CommonUtil's relative time of the start, given minute resolution and a week as
                // the transition span.
                CharSequence ago =
                        CommonUtil.getRelativeDateTimeString(getActivity(), start.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                tv_ago.setText(ago);

                TextView tv = alertLayout.findViewById(R.id.tv_description);
                // Missing fields show placeholder texts instead of blanks.
                tv.setText(schedulePojo.getTopicdesc() != null ? schedulePojo.getTopicdesc() : "No Description");

                tv = alertLayout.findViewById(R.id.tv_prof);
                tv.setText(schedulePojo.getUname() != null ? schedulePojo.getUname() : "Not Assigned");
                tv = alertLayout.findViewById(R.id.tv_subject);
                tv.setText(schedulePojo.getSubjectname() != null ? schedulePojo.getSubjectname() : "Not Assigned");
                tv = alertLayout.findViewById(R.id.tv_batch_name);
                tv.setText(schedulePojo.getBatchname() != null ? schedulePojo.getBatchname() : "Not Assigned");
                tv = alertLayout.findViewById(R.id.tv_date);
                tv.setText(dateformat.format(start));
                tv = alertLayout.findViewById(R.id.tv_start_time);
                tv.setText(timeformat.format(start));
                tv = alertLayout.findViewById(R.id.tv_end_time);
                tv.setText(timeformat.format(end));
            } else {
                alertLayout.findViewById(R.id.nsv_detail).setVisibility(View.GONE);
                alertLayout.findViewById(R.id.rl_ago).setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
            }
            ((TextView) alertLayout.findViewById(R.id.tv_Topic)).setText(schedulePojo.getTitle());

            // Underlined bold title marks the lecture tab as the active one.
            tv_Lecture.setText(Html.fromHtml("<u><b>Lecture</b></u>"));

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(false);

            // Filters the attendance list by name as the search text changes; clearing the box
            // puts the full list back.
            et_SearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Case-insensitive substring match on fullname: typing "ab" keeps both "Abc"
                    // and "Xab". The search list holds the same row objects as the full list.
                    if (s.length() > 0) {
                        attendanceListModelSearch.clear();
                        for (int i = 0; i < attendanceListModel.size(); i++) {
                            if (attendanceListModel.get(i).getFullname().toLowerCase().contains(s.toString().toLowerCase())) {
                                attendanceListModelSearch.add(attendanceListModel.get(i));
                            }
                        }

                        // The search view gets the current mode and an empty fourth argument.
                        adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModelSearch, sQuery, "");
                        recyclerView.setAdapter(adapter);

                        adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                            @Override
                            public void onItemClick(String status, int position) {

                                // With search text present, position indexes
                                // attendanceListModelSearch, so the row is found in the full list
                                // by fullname and every full-list row with that name gets the
                                // status. changed is true when the new status differs from
                                // getDefaultStatus ignoring case, and also when the default is
                                // null.
                                if (!et_SearchView.getText().toString().equals("")) {
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                            attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                            attendanceListModel.get(i).setAttendanceStatus(status);
                                            if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                attendanceListModel.get(i).setChanged(false);
                                            } else {
                                                attendanceListModel.get(i).setChanged(true);
                                            }
                                        }
                                    }
                                } else {
                                    // With an empty box the adapter shows the full list, so
                                    // position indexes it directly.
                                    attendanceListModel.get(position).setAttendanceStatus(status);
                                    if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                        attendanceListModel.get(position).setChanged(false);
                                    } else {
                                        attendanceListModel.get(position).setChanged(true);
                                    }
                                }
                            }
                        });

                    } else {
                        // Empty box: back to the full list with the current mode; the click
                        // handler is rebuilt along with the adapter.
                        adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "");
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
                                            } else {
                                                attendanceListModel.get(i).setChanged(true);
                                            }
                                        }
                                    }
                                } else {
                                    attendanceListModel.get(position).setAttendanceStatus(status);
                                    if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                        attendanceListModel.get(position).setChanged(false);
                                    } else {
                                        attendanceListModel.get(position).setChanged(true);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Switches back to the lecture panel and hides the menu; the loaded attendance and
            // marks stay in the fields.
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

            // Loads the attendance panel only for lectures that have started.
            tv_Attendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (schedulePojo != null) {
                        final SimpleDateFormat dateformat1 = new SimpleDateFormat("dd MMM yyyy");
                        Date start = schedulePojo.getStart();
                        tv_Date.setText("Date: " + dateformat1.format(start));
                        tv_BatchName.setText("Batch: " + (schedulePojo.getBatchname() != null ? schedulePojo.getBatchname() : "Not Assigned"));
                        tv_Subject.setText("Subject: " + (schedulePojo.getSubjectname() != null ? schedulePojo.getSubjectname() : "Not Assigned"));
                        // The start is printed and parsed back with a seconds-level pattern,
                        // giving its time in whole seconds: a 10:00:00.750 start compares as
                        // 10:00:00.000. A ParseException leaves milliDate at 0, which always
                        // counts as past.
                        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                        String txtDate = format.format(schedulePojo.getStart());
                        long milliDate = 0;
                        try {
                            milliDate = format.parse(txtDate).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long currentDate = Calendar.getInstance().getTimeInMillis();
                        System.out.println("Date in milli :: " + milliDate + "  " + currentDate);
                        // A lecture starting now or earlier loads the list; one starting in ten
                        // minutes shows the future-attendance toast.
                        if (currentDate >= milliDate) {
                            getAttendanceList(schedulePojo.getInst_id(), schedulePojo.get_id(), alertDialog);
                        } else {
                            Toast.makeText(getActivity(), "Future attendance not allowed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Menu of bulk marks and status filters, matched by item title text, so the titles in
            // the menu resource must read exactly as the strings tested here.
            iv_ThreeDotMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on every tap, anchored to the icon.
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.attendance_popup_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Mark Remaining Present: every row with a null, empty or "NOT_MARKED"
                            // status becomes "PR"; other marks stay. count also adds rows already
                            // present, so 2 present, 1 absent and 2 unmarked rows give "(4)". The
                            // absent label is left alone, since no absent row changes.
                            if (menuItem.getTitle().toString().equals("Mark Remaining Present")) {

                                // An empty list skips the action and shows no snackbar.
                                if (attendanceListModel.size() > 0) {

                                    // Marks end Clear All mode: the parked mode returns so a
                                    // submit sends them instead of a clear.
                                    if (sQuery.equalsIgnoreCase("ClearAll")) {
                                        sQuery = query;
                                    }
                                    // Snapshot for this action's UNDO, taken before any row
                                    // changes.
                                    undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                    int count = 0;
                                    // Rows are changed in place, so the objects in
                                    // attendanceListModelSearch change with them.
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getAttendanceStatus() == null ||
                                                attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") ||
                                                attendanceListModel.get(i).getAttendanceStatus().equals("")) {
                                            count++;
                                            attendanceListModel.get(i).setAttendanceStatus("PR");
                                            // changed is false only where the default was already
                                            // "PR", so an update sends just the rows that differ
                                            // from the loaded state.
                                            attendanceListModel.get(i).setChanged(!"PR".equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus()));
                                        } else if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                            count++;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    tv_PresentCount.setText("(" + count + ")");
                                    // Only one snackbar at a time: the older UNDO is dropped along
                                    // with its chance to restore.
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }
                                    // Anchored in the dialog's main layout so it appears inside
                                    // the dialog.
                                    snackbar = Snackbar.make(alertDialog.findViewById(R.id.ll_MainDialog), "Mark Remaining Present", Snackbar.LENGTH_LONG)
                                            .setDuration(DURATION)
                                            .setAction("UNDO", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // UNDO replaces the list with new objects parsed
                                                    // from undoJson, so the adapter and its click handler
                                                    // are rebuilt to point at the new list. Both labels
                                                    // are then counted again, skipping null, empty and
                                                    // "NOT_MARKED" rows. sQuery stays as the action set
                                                    // it.
                                                    attendanceListModel.clear();
                                                    adapter.notifyDataSetChanged();
                                                    attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                                    et_SearchView.setText("");
                                                    // UNDO views use "DayCalendar" as the fourth
                                                    // argument, as the load path does.
                                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "DayCalendar");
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
                                                                        } else {
                                                                            attendanceListModel.get(i).setChanged(true);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                                    attendanceListModel.get(position).setChanged(false);
                                                                } else {
                                                                    attendanceListModel.get(position).setChanged(true);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // Labels go to (0) first, since the loop below
                                                    // writes a label only when its count rises.
                                                    tv_PresentCount.setText("(" + 0 + ")");
                                                    tv_AbsentCount.setText("(" + 0 + ")");
                                                    if (attendanceListModel.size() > 0) {
                                                        pCount = 0;
                                                        aCount = 0;
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getAttendanceStatus() != null && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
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
                            } else if (menuItem.getTitle().toString().equals("Mark Remaining Absent")) {

                                // Mark Remaining Absent: the same rules as the present action with
                                // "AB", again skipped on an empty list.
                                if (attendanceListModel.size() > 0) {

                                    if (sQuery.equalsIgnoreCase("ClearAll")) {
                                        sQuery = query;
                                    }
                                    undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                    // Starts from the absent label, not zero, then adds each newly
                                    // marked row: label "(1)" and 2 unmarked rows give "(3)". The
                                    // label must hold the "(n)" form or parseInt throws
                                    // NumberFormatException. Present rows do not change, so the
                                    // present label stays as it is.
                                    int count = Integer.parseInt(tv_AbsentCount.getText().toString().replace("(", "").replace(")", ""));
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getAttendanceStatus() == null ||
                                                attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") ||
                                                attendanceListModel.get(i).getAttendanceStatus().equals("")) {
                                            count++;
                                            attendanceListModel.get(i).setAttendanceStatus("AB");
                                            attendanceListModel.get(i).setChanged(!"AB".equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus()));
                                        }
                                    }
                                    // Redraws whichever list the current adapter holds; rows are
                                    // shared objects, so filtered views show the new marks too.
                                    adapter.notifyDataSetChanged();
                                    tv_AbsentCount.setText("(" + count + ")");
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }
                                    snackbar = Snackbar.make(alertDialog.findViewById(R.id.ll_MainDialog), "Mark Remaining Absent", Snackbar.LENGTH_LONG)
                                            .setDuration(DURATION)
                                            .setAction("UNDO", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Restores the rows saved before the absent action;
                                                    // sQuery keeps the mode the action set.
                                                    attendanceListModel.clear();
                                                    adapter.notifyDataSetChanged();
                                                    attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                                    et_SearchView.setText("");
                                                    // A new adapter over the restored list, with the
                                                    // search box cleared above so positions index the
                                                    // full list.
                                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "DayCalendar");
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
                                                                        } else {
                                                                            attendanceListModel.get(i).setChanged(true);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                                    attendanceListModel.get(position).setChanged(false);
                                                                } else {
                                                                    attendanceListModel.get(position).setChanged(true);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // Recount from (0), skipping null, empty and
                                                    // "NOT_MARKED" rows.
                                                    tv_PresentCount.setText("(" + 0 + ")");
                                                    tv_AbsentCount.setText("(" + 0 + ")");
                                                    if (attendanceListModel.size() > 0) {
                                                        pCount = 0;
                                                        aCount = 0;
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getAttendanceStatus() != null && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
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
                            } else if (menuItem.getTitle().toString().equals("Reset")) {
                                // queryBeforeReset records that Reset was pressed in ClearAll mode so this
                                // Reset's UNDO can return to that mode; otherwise it stays empty.
                                queryBeforeReset = "";
                                if (sQuery.equalsIgnoreCase("ClearAll")) {
                                    queryBeforeReset = sQuery;
                                    sQuery = query;
                                }
                                // undoJson keeps the current marks for UNDO before the list is
                                // replaced by the load-time snapshot in json.
                                undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                // Empties the old list object and notifies its adapter before the
                                // field points at a freshly parsed list.
                                attendanceListModel.clear();
                                adapter.notifyDataSetChanged();
                                // json is the load-time snapshot, so Reset drops every mark made
                                // since the load, not only the last bulk action.
                                attendanceListModel = JsonUtil.jsonArrayToListObject(json, AttendanceListModel.class);
                                et_SearchView.setText("");
                                // Rebuilt with the mode Reset just settled on.
                                adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "DayCalendar");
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
                                                    } else {
                                                        attendanceListModel.get(i).setChanged(true);
                                                    }
                                                }
                                            }
                                        } else {
                                            attendanceListModel.get(position).setAttendanceStatus(status);
                                            if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                attendanceListModel.get(position).setChanged(false);
                                            } else {
                                                attendanceListModel.get(position).setChanged(true);
                                            }
                                        }
                                    }
                                });
                                // Labels go to (0) first, since the loop below writes a label only
                                // when its count rises.
                                tv_PresentCount.setText("(" + 0 + ")");
                                tv_AbsentCount.setText("(" + 0 + ")");

                                // An empty restored list gets no UNDO snackbar.
                                if (attendanceListModel.size() > 0) {
                                    pCount = 0;
                                    aCount = 0;
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        if (attendanceListModel.get(i).getAttendanceStatus() != null && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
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
                                    // Reset's UNDO restores undoJson, the marks held just before
                                    // the Reset.
                                    snackbar = Snackbar.make(alertDialog.findViewById(R.id.ll_MainDialog), "Reset", Snackbar.LENGTH_LONG)
                                            .setDuration(DURATION)
                                            .setAction("UNDO", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Only a Reset made in Clear All mode goes back to
                                                    // it; after any other Reset, sQuery stays as Reset
                                                    // left it. For example, sQuery "ClearAll" with query
                                                    // "Update": Reset sets "Update", and UNDO sets
                                                    // "ClearAll" again.
                                                    if (queryBeforeReset.equalsIgnoreCase("ClearAll")) {
                                                        sQuery = queryBeforeReset;
                                                    }
                                                    attendanceListModel.clear();
                                                    adapter.notifyDataSetChanged();
                                                    attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                                    et_SearchView.setText("");
                                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "DayCalendar");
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
                                                                        } else {
                                                                            attendanceListModel.get(i).setChanged(true);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                                    attendanceListModel.get(position).setChanged(false);
                                                                } else {
                                                                    attendanceListModel.get(position).setChanged(true);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    tv_PresentCount.setText("(" + 0 + ")");
                                                    tv_AbsentCount.setText("(" + 0 + ")");
                                                    if (attendanceListModel.size() > 0) {
                                                        pCount = 0;
                                                        aCount = 0;
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getAttendanceStatus() != null && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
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
                            } else if (menuItem.getTitle().toString().equals("Clear All")) {
                                // Clear All does nothing on an empty list.
                                if (attendanceListModel.size() > 0) {
                                    // Parks the current mode only once: a second Clear All keeps
                                    // query at the mode from before the first, such as "Update",
                                    // not "ClearAll".
                                    if (!sQuery.equalsIgnoreCase("ClearAll")) {
                                        query = sQuery;
                                    }
                                    // In this mode a submit tap calls clearAllAttendance unless a
                                    // row has been marked again.
                                    sQuery = "ClearAll";
                                    undoJson = JsonUtil.listObjectToJsonArray(attendanceListModel);
                                    // Every row becomes "NOT_MARKED", flagged as changed where it
                                    // had a mark, so an "Update" still clears it.
                                    for (int i = 0; i < attendanceListModel.size(); i++) {
                                        attendanceListModel.get(i).setAttendanceStatus("NOT_MARKED");
                                        attendanceListModel.get(i).setChanged(!"NOT_MARKED".equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus()));
                                    }
                                    et_SearchView.setText("");
                                    // The adapter is rebuilt so it gets the new "ClearAll" mode.
                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "DayCalendar");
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
                                                        } else {
                                                            attendanceListModel.get(i).setChanged(true);
                                                        }
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else {
                                                    attendanceListModel.get(position).setChanged(true);
                                                }
                                            }
                                        }
                                    });
                                    // No row is marked now, so both labels read (0).
                                    tv_PresentCount.setText("(" + 0 + ")");
                                    tv_AbsentCount.setText("(" + 0 + ")");


                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                        snackbar = null;
                                    }
                                    // Clear All's UNDO returns the parked mode and the saved
                                    // marks.
                                    snackbar = Snackbar.make(alertDialog.findViewById(R.id.ll_MainDialog), "Clear All", Snackbar.LENGTH_LONG)
                                            .setDuration(DURATION)
                                            .setAction("UNDO", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // UNDO returns to the mode held before Clear All and
                                                    // to the marks saved in undoJson.
                                                    sQuery = query;
                                                    attendanceListModel.clear();
                                                    adapter.notifyDataSetChanged();
                                                    attendanceListModel = JsonUtil.jsonArrayToListObject(undoJson, AttendanceListModel.class);
                                                    et_SearchView.setText("");
                                                    // Rebuilt with the mode restored from query.
                                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "DayCalendar");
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
                                                                        } else {
                                                                            attendanceListModel.get(i).setChanged(true);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                                    attendanceListModel.get(position).setChanged(false);
                                                                } else {
                                                                    attendanceListModel.get(position).setChanged(true);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    tv_PresentCount.setText("(" + 0 + ")");
                                                    tv_AbsentCount.setText("(" + 0 + ")");
                                                    if (attendanceListModel.size() > 0) {
                                                        pCount = 0;
                                                        aCount = 0;
                                                        for (int i = 0; i < attendanceListModel.size(); i++) {
                                                            if (attendanceListModel.get(i).getAttendanceStatus() != null && !attendanceListModel.get(i).getAttendanceStatus().equals("NOT_MARKED") && !attendanceListModel.get(i).getAttendanceStatus().isEmpty()) {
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
                            } else if (menuItem.getTitle().toString().equals("Show Present")) {
                                // Show Present: lists rows whose status is "PR" ignoring case,
                                // keeping the row objects so taps reach the full list by fullname.
                                // With no match a toast shows and the current list stays on
                                // screen.
                                filterFlag = "PR";
                                attendanceListModelSearch.clear();
                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                    if (attendanceListModel.get(i).getAttendanceStatus() != null) {
                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("PR")) {
                                            attendanceListModelSearch.add(attendanceListModel.get(i));
                                        }
                                    }
                                }

                                // The search list is cleared above even when nothing matches, so
                                // an earlier search view's rows no longer line up with its
                                // positions.
                                if (attendanceListModelSearch.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModelSearch, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {

                                            // filterFlag is set while this view is shown, so
                                            // position indexes the filtered list and the row is
                                            // found in the full list by fullname.
                                            if (!filterFlag.equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);
                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else {
                                                            attendanceListModel.get(i).setChanged(true);
                                                        }
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else {
                                                    attendanceListModel.get(position).setChanged(true);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else if (menuItem.getTitle().toString().equals("Show Absent")) {
                                // Show Absent: the same as Show Present for "AB".
                                filterFlag = "AB";
                                attendanceListModelSearch.clear();
                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                    if (attendanceListModel.get(i).getAttendanceStatus() != null) {
                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("AB")) {
                                            attendanceListModelSearch.add(attendanceListModel.get(i));
                                        }
                                    }
                                }
                                // With no absent row, a toast shows and the current list stays.
                                if (attendanceListModelSearch.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModelSearch, sQuery, "");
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
                                                        } else {
                                                            attendanceListModel.get(i).setChanged(true);
                                                        }
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else {
                                                    attendanceListModel.get(position).setChanged(true);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else if (menuItem.getTitle().toString().equals("Show Unmarked")) {
                                // Only rows whose status is "NOT_MARKED" count here; null or empty
                                // ones, which Mark Remaining treats as unmarked, are not listed.
                                filterFlag = "UN";
                                attendanceListModelSearch.clear();
                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                    if (attendanceListModel.get(i).getAttendanceStatus() != null) {
                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase("NOT_MARKED")) {
                                            attendanceListModelSearch.add(attendanceListModel.get(i));
                                        }
                                    }
                                }
                                // With no such row, a toast shows and the current list stays.
                                if (attendanceListModelSearch.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModelSearch, sQuery, "");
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
                                                        } else {
                                                            attendanceListModel.get(i).setChanged(true);
                                                        }
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else {
                                                    attendanceListModel.get(position).setChanged(true);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else if (menuItem.getTitle().toString().equals("Show All")) {
                                // Show All clears the filter and shows the full list; position
                                // then indexes it directly. An empty list gives the toast instead.
                                filterFlag = "";
                                if (attendanceListModel.size() > 0) {
                                    adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, sQuery, "");
                                    recyclerView.setAdapter(adapter);
                                    adapter.setClickListener(new BatchAttendanceAdapter.ClickListener() {
                                        @Override
                                        public void onItemClick(String status, int position) {

                                            // filterFlag was just cleared, so this handler takes
                                            // the direct-position branch.
                                            if (!filterFlag.equals("")) {
                                                for (int i = 0; i < attendanceListModel.size(); i++) {
                                                    if (attendanceListModel.get(i).getFullname().equals(attendanceListModelSearch.get(position).getFullname())) {
                                                        attendanceListModelSearch.get(position).setAttendanceStatus(status);
                                                        attendanceListModel.get(i).setAttendanceStatus(status);
                                                        if (attendanceListModel.get(i).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(i).getDefaultStatus())) {
                                                            attendanceListModel.get(i).setChanged(false);
                                                        } else {
                                                            attendanceListModel.get(i).setChanged(true);
                                                        }
                                                    }
                                                }
                                            } else {
                                                attendanceListModel.get(position).setAttendanceStatus(status);
                                                if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                                    attendanceListModel.get(position).setChanged(false);
                                                } else {
                                                    attendanceListModel.get(position).setChanged(true);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Every item, matched or not, is reported as handled.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });

            // Sends the marks in the way sQuery names: "Submit" sends the whole list, "Update"
            // only rows flagged as changed, "ClearAll" asks the server to clear the lecture's
            // attendance. With askEveryTime on, submit and update first go through
            // askEveryTimeDialog; a clear never asks. Any other mode sends nothing.
            tv_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // instituteSettings comes from the latest attendance load that returned a
                    // query; it must be set before this tap.
                    askEveryTime = instituteSettings.getAttendanceSettings().getAskEveryTime();
                    // A student marked after Clear All leaves "ClearAll" mode, as the bulk marks
                    // do, so the marks are sent instead of a clear.
                    for (int i = 0; i < attendanceListModel.size() && sQuery.equalsIgnoreCase("ClearAll"); i++) {
                        // The loop stops as soon as the mode changes. A null status is not equal
                        // to "NOT_MARKED", so it also ends Clear All mode.
                        if (!"NOT_MARKED".equals(attendanceListModel.get(i).getAttendanceStatus())) {
                            sQuery = query;
                        }
                    }

                    // Mode names are compared ignoring case.
                    if (sQuery.equalsIgnoreCase("Submit")) {
                        if (!askEveryTime) {
                            submitAttendance();
                        } else {
                            askEveryTimeDialog();
                        }
                    } else if (sQuery.equalsIgnoreCase("Update")) {
                        // Rebuilt on each tap from the isChanged flags, so it reflects the latest
                        // marks.
                        attendanceListModelChanged.clear();
                        for (int i = 0; i < attendanceListModel.size(); i++) {
                            if (attendanceListModel.get(i).isChanged()) {
                                attendanceListModelChanged.add(attendanceListModel.get(i));
                            }
                        }
                        if (!askEveryTime) {
                            updateAttendance(attendanceListModelChanged);
                        } else {
                            askEveryTimeDialog();
                        }

                    } else if (sQuery.equalsIgnoreCase("ClearAll")) {
                        // Clears attendance for the schedule this dialog was opened for.
                        clearAllAttendance(schedulePojo.get_id());
                    }
                }
            });

            // Cancel and OK only close the dialog; unsent marks stay in the fields until the next
            // load replaces them.
            tv_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Delete asks for confirmation in scheduleDelete; the detail dialog closes right away
            // either way.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleDelete(schedulePojo);
                    alertDialog.dismiss();
                }
            });

            // Edit opens AddScheduleActivity with "Flag" set to "Edit" and the schedule under
            // "schedulePojo", started from the host activity with SCHEDULEUPDATE.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
                    intent.putExtra("Flag", "Edit");
                    intent.putExtra("schedulePojo", schedulePojo);
                    getActivity().startActivityForResult(intent, SCHEDULEUPDATE);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

    }

    /**
     * Asks whether to send attendance SMS before a submit or update. Each checkbox sets the
     * present or absent SMS flag on instituteSettings as it changes, and OK sets both again from
     * the boxes, so the flags sent match the boxes even if neither was touched. The local
     * alertDialog hides the field: OK closes this prompt, while the lecture dialog is closed by
     * the request's success callback.
     */
    private void askEveryTimeDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.item_ask_every_time_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setView(dialogView);
        TextView tv_Msg = dialogView.findViewById(R.id.tv_Msg);
        TextView tv_Cancel = dialogView.findViewById(R.id.tv_Cancel);
        TextView tv_Ok = dialogView.findViewById(R.id.tv_Ok);
        final CheckBox checkBox1 = dialogView.findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = dialogView.findViewById(R.id.checkBox2);
        tv_Msg.setText("Send Attendance SMS.");

        // Sets the flag at once, so it changes instituteSettings even if the prompt is then
        // cancelled.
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

        // A mode other than "Submit" or "Update" sends nothing and leaves the prompt open.
        tv_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // The two modes do the same work as the submit button's direct path.
                if (sQuery.equalsIgnoreCase("Submit")) {
                    submitAttendance();
                    alertDialog.dismiss();

                } else if (sQuery.equalsIgnoreCase("Update")) {
                    attendanceListModelChanged.clear();
                    for (int i = 0; i < attendanceListModel.size(); i++) {
                        if (attendanceListModel.get(i).isChanged()) {
                            attendanceListModelChanged.add(attendanceListModel.get(i));
                        }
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
     * Fetches the student list for one schedule, sending only its id, and on a true status
     * switches the dialog to the attendance panel. When the response carries a query, it becomes
     * sQuery, the list and settings replace the fields, json keeps a snapshot for Reset and the
     * labels are counted. A response without a query shows the panel but keeps the old list and
     * mode.
     */
    private void getAttendanceList(String inst_id, String id, final AlertDialog alertDialog) {
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        SchedulePojo schedule = new SchedulePojo();
        schedule.set_id(id);
        req.setSchedule(schedule);
        Log.d("GetAttendanceReq", JsonUtil.objectToJson(req));
        RestApi.instituteApi.attendanceList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // Panels and tab titles swap only on a true status, before the query check.
                    lL_Lecture.setVisibility(View.GONE);
                    lL_Attendance.setVisibility(View.VISIBLE);
                    iv_ThreeDotMenu.setVisibility(View.VISIBLE);
                    tv_Lecture.setText("Lecture");
                    tv_Attendance.setText(Html.fromHtml("<u><b>Attendance</b></u>"));
                    // Zeroed on each successful load.
                    PR_COUNT = 0;
                    AB_COUNT = 0;
                    if (response.body().getQuery() != null) {
                        // Server's mode for this lecture's attendance; the bulk actions and the
                        // submit button branch on it.
                        sQuery = response.body().getQuery();
                        attendanceListModel = response.body().getAttendanceList();
                        instituteSettings = response.body().getInstituteSettings();

                        // Snapshot of the loaded list, restored by "Reset"
                        json = JsonUtil.listObjectToJsonArray(attendanceListModel);
                        et_SearchView.setText("");
                        // The adapter gets the raw query as its mode, the same string now in
                        // sQuery.
                        adapter = new BatchAttendanceAdapter(getActivity(), attendanceListModel, response.body().getQuery(), "DayCalendar");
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
                                            } else {
                                                attendanceListModel.get(i).setChanged(true);
                                            }
                                        }
                                    }
                                } else {
                                    attendanceListModel.get(position).setAttendanceStatus(status);
                                    if (attendanceListModel.get(position).getAttendanceStatus().equalsIgnoreCase(attendanceListModel.get(position).getDefaultStatus())) {
                                        attendanceListModel.get(position).setChanged(false);
                                    } else {
                                        attendanceListModel.get(position).setChanged(true);
                                    }
                                }
                            }
                        });

                        // Counts present and absent rows for the labels; each label is written
                        // only as its count rises.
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
                // Closed whatever the body held.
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
     * Sends the whole list with the lecture start as date and the settings, SMS flags included. On
     * success the server's query and list replace sQuery and attendanceListModel and the lecture
     * dialog closes; otherwise a "Failed!" toast shows.
     */
    private void submitAttendance() {
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        req.setAttendanceList(attendanceListModel);
        // date holds the start of the schedule opened last in getEventDetail.
        req.setDate(date);
        req.setInstituteSettings(instituteSettings);

        Log.d("SubmitAttendanceReq", JsonUtil.objectToJson(req));
        RestApi.instituteApi.submitAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // The returned list replaces the local one, so a reopened panel would load
                    // again anyway.
                    sQuery = response.body().getQuery();
                    attendanceListModel = response.body().getAttendanceList();
                    if (alertDialog != null)
                        alertDialog.dismiss();
                } else {
                    // A null body and a false status both show the same toast.
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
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
     * Sends only the rows it is given, which the callers fill with changed rows, with the same
     * date and settings as a submit; the parameter hides the field of the same name. Success
     * closes the lecture dialog and keeps the local marks; failure shows a toast.
     */
    private void updateAttendance(List<AttendanceListModel> attendanceListModel) {
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        // An empty changed list is still sent.
        req.setAttendanceList(attendanceListModel);
        req.setDate(date);
        req.setInstituteSettings(instituteSettings);

        Log.d("UpdateAttendanceReq", JsonUtil.objectToJson(req));
        RestApi.instituteApi.updateAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // The local list and mode are not replaced after an update.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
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
     * Asks the server to clear the attendance of one schedule by id. The lecture dialog closes
     * only when the status is true and a query comes back; any other answer just closes the
     * progress dialog, with no toast.
     */
    private void clearAllAttendance(String id) {
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        SchedulePojo schedule = new SchedulePojo();
        schedule.set_id(id);
        req.setSchedule(schedule);
        Log.d("ClearAllAttendReq", JsonUtil.objectToJson(req));
        RestApi.instituteApi.clearAllAttendance(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // The returned query is tested for null only; it does not replace sQuery.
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
     * Confirms and deletes a schedule. The message shows the title, date, and start and end times;
     * Yes sends the institute id of the selected user and the schedule id flagged as deleted, and
     * a success reloads the calendar through getSchedule. The schedule must have start and end
     * dates, since both are formatted before the dialog shows.
     */
    private void scheduleDelete(final SchedulePojo schedulePojo) {

        AlertDialog.Builder builder;
        // The material alert theme is used only from API 21 on, where it exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // Formatted into the message; a null start or end throws NullPointerException.
        Date start = schedulePojo.getStart();
        Date end = schedulePojo.getEnd();

        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
        builder.setMessage(Html.fromHtml("Do you really want to delete event " +
                "<font color='#00897B'><b>" + schedulePojo.getTitle() + "</b></font> on date" +
                " <font color='#00897B'><b>" + dateformat.format(start) +
                "</b></font> of time <font color='#00897B'><b>" + timeformat.format(start) +
                "</b></font> to <font color='#00897B'><b>" + timeformat.format(end) + "</b></font>"));
        // The request is built and sent only after Yes; No just closes the prompt.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Built by hand with the institute and schedule only, not through
                // CommonUtil.getApiBasicReq as the other requests are.
                RequestBase req = new RequestBase();
                InstitutePojo inst = new InstitutePojo();
                inst.set_id(Constant.selUserPojo.getInst_id());
                req.setInst(inst);

                SchedulePojo scheduleReq = new SchedulePojo();
                scheduleReq.set_id(schedulePojo.get_id());
                // Deletion is sent as a flag on the schedule object.
                scheduleReq.setDeleted(true);
                req.setSchedule(scheduleReq);

                RestApi.instituteApi.deleteSchedule(
                        Constant.getAuth(),
                        Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        Log.d("OXL :", response.message());
                        // Success reloads schedules for the current range, which also rebuilds
                        // events and listeners.
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            Toast.makeText(getActivity(), "Schedule Deleted  successfully", Toast.LENGTH_SHORT).show();
                            getSchedule();
                        } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {

                            // The REQUEST_FAILED error code gets the string resource text; other
                            // failures show the server's message.
                            Toast.makeText(getActivity(), R.string.schedule_delete, Toast.LENGTH_SHORT).show();

                        } else if (response.body() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        // A failed request only logs; no toast and no reload.
                        Log.e("OXL : ", "Failure:" + t.getMessage());
                    }
                });
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // getButton is called after show, since the dialog's buttons exist only once it has been
        // shown.
        alert.show();
        final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        final Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
    }
}
