/*
 * Robolectric tests that drive the app's calendar screens through their views against TestServer,
 * logging in as one of four roles and then checking view state, toasts or records stored on the
 * server. Each test reaches the calendar through calendar(), which sets the shared fields main and
 * cal. The tests then tap views found by visible text or content description and wait after each
 * step so assertions see a settled screen. Screens opened from main pass through follow(), which
 * records the launching intent in started, and returnTo() reads that intent to feed the child's
 * result back, so follow must come before returnTo.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.desai.vatsal.mydynamiccalendar.AppConstants;
import com.desai.vatsal.mydynamiccalendar.EventModel;
import com.desai.vatsal.mydynamiccalendar.MyDynamicCalendar;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.activity.AddScheduleActivity;
import com.telverio.renraria.app.activity.AttendanceActivity;
import com.telverio.renraria.app.activity.AttendanceReportActivity;
import com.telverio.renraria.app.activity.DailyAttendanceReportActivity;
import com.telverio.renraria.app.activity.FilterActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.ScheduleSearchActivity;
import com.telverio.renraria.app.fragment.ProfAttendanceReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.StudentAttendanceReportFragment;
import com.telverio.renraria.rest.pojo.SchedulePojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Issue 9: the calendar from the drawer, lectures, attendance and reports, as admin, professor, student and parent. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Login ids handed to TestServer.login; the tests depend on their roles: the admin gets edit,
     * delete and the add button, the professor takes attendance, and the student and parent get
     * the daily report.
     */
    private static final String ADMIN = "admin@academy.example", PROF = "professor@academy.example",
            STUDENT = "student@academy.example", PARENT = "parent@academy.example";
    /**
     * Rebuilt by every calendar() call, so a test that logs in twice works on a fresh MainActivity
     * the second time.
     */
    private MainActivity main;
    /**
     * Read from the static ScheduleFragment.myCalendar, so it points at the calendar of the
     * fragment shown most recently.
     */
    private MyDynamicCalendar cal;
    /**
     * Set by follow() and used by returnTo() as the request intent when the child screen's result
     * is delivered to main.
     */
    private Intent started;

    /**
     * Runs before each test; the Picasso content provider is registered so image loading that the
     * screens do has its provider under Robolectric.
     */
    @Before
    public void setUp() {
        TestServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Logs in, opens the main screen and picks "Calendar" in the drawer. */
    private void calendar(String loginId) throws Exception {
        // The login is done before MainActivity is built, so the activity starts with that role's
        // session.
        TestServer.login(loginId);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views can be measured and clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestServer.waitFor(() -> MainActivity.curFragment != null);
        // The drawer opens without animation (false), so its list can be laid out at once.
        main.drawerObj.getDrawerLayout().openDrawer(GravityCompat.START, false);
        // The drawer's RecyclerView creates its rows only on layout, and find() can see only rows
        // that exist.
        layout(main.drawerObj.getRecyclerView());
        click(main.drawerObj.getRecyclerView(), "Calendar");
        // Waiting for the fragment's view as well as the fragment makes sure myCalendar has been
        // assigned before it is read.
        TestServer.waitFor(() -> MainActivity.curFragment instanceof ScheduleFragment && MainActivity.curFragment.getView() != null);
        cal = ScheduleFragment.myCalendar;
        loaded();
    }

    /**
     * The wait ends when the latest dialog exists and is no longer showing, or when it is an
     * AlertDialog other than a ProgressDialog. ProgressDialog is itself an AlertDialog subclass,
     * which is why it is excluded. If no dialog has been shown at all, the first branch can never
     * hold.
     */
    private static void loaded() {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    }

    private void menu(int id) {
        // Goes through the activity's options menu, as a tap on the toolbar item would, and then
        // waits for the reload.
        shadowOf(main).clickMenuItem(id);
        loaded();
    }

    /**
     * Measures at an exact width of 1080 and at most 4000 high, then lays the view out from the
     * origin. Lists are passed through here before getChildAt or find, because rows are only
     * created on layout.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** The view whose content description (a calendar cell) or else whose text is exactly s. */
    private static View find(View root, String s) {
        View v = find(root, s, true);
        return v != null ? v : find(root, s, false);
    }

    /**
     * Depth-first and pre-order, returning the first match; a view that is not a ViewGroup stops
     * the loop at once because of the instanceof test in its condition.
     */
    private static View find(View root, String s, boolean described) {
        if (described ? s.equals(String.valueOf(root.getContentDescription()))
                : root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), s, described);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Fails with s as the message when nothing matches. It then climbs from the match to the
     * nearest clickable ancestor, so a label inside a row fires the row's listener; some ancestor
     * must be clickable.
     */
    private static void click(View root, String s) {
        View v = find(root, s);
        assertNotNull(s, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        TestServer.waitFor(() -> true);
    }

    /**
     * The L suffix makes the product a long. For example, day(-2) formats the instant 172,800,000
     * ms before now with the app's own date format, so it matches the descriptions of the calendar
     * cells.
     */
    private static String day(int days) {
        return AppConstants.sdfDate.format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** The event marker of a date cell: "● n", or blank without events. */
    private String marker(int days) {
        // The cell is found by its date description; its second child holds the marker, and trim
        // turns a blank marker into "".
        ViewGroup cell = (ViewGroup) find(cal, day(days));
        return ((TextView) cell.getChildAt(1)).getText().toString().trim();
    }

    /**
     * Titles in the order of the static AppConstants.eventList, which reflects the events
     * currently loaded and filtered.
     */
    private static List<String> titles() {
        List<String> names = new ArrayList<>();
        for (EventModel e : AppConstants.eventList) names.add(e.getStrName());
        return names;
    }

    private static Dialog dialog() {
        // Whichever dialog was shown last, by any code, so callers must read it right after the
        // tap that opens theirs.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the first row of the day's list below the calendar and returns the lecture dialog. */
    private Dialog openFirstOfDay(int days) {
        // The date cell must be visible in the current view. The rows of the list below are only
        // created once it is laid out, and the first row's description container is the part that
        // opens the lecture.
        find(cal, day(days)).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView_month_view_below_events);
        layout(list);
        list.getChildAt(0).findViewById(R.id.view_agenda_event_description_container).performClick();
        return dialog();
    }

    /** Day view of today + days, tap on the hour cell: the lecture dialog. */
    private Dialog openSlot(int days, String hour) {
        // Switches to the day view, then finds how many days the shown date lies from today. The
        // scan starts at -10 and counts upward, so it assumes the shown date is no earlier than
        // ten days back. Previous or next is then pressed one day at a time. For example, with
        // today shown and days = -2, at reaches 0 and two presses of previous bring it to -2. Hour
        // cells are described as the date, a space and the hour.
        menu(R.id.action_day);
        int at = -10;
        while (!day(at).equals(AppConstants.sdfDate.format(AppConstants.main_calendar.getTime()))) at++;
        for (; at != days; at += days < at ? -1 : 1) {
            (days < at ? cal.ll_previous : cal.ll_next).performClick();
            loaded();
        }
        find(cal, day(days) + " " + hour).performClick();
        return dialog();
    }

    private static void openAttendance(Dialog d) {
        // tv_title1 is the dialog's Attendance tab; for a future lecture the tap shows a toast
        // instead (see the last step of job5UpdateClearAll).
        d.findViewById(R.id.tv_title1).performClick();
        loaded();
    }

    private static JsonObject record(String scheduleId) {
        // The first attendance record of the schedule for any user, or null once none are stored.
        List<JsonObject> l = TestServer.server.where("attendance", a -> scheduleId.equals(a.get("scheduleId").getAsString()));
        return l.isEmpty() ? null : l.get(0);
    }

    private static String status(String scheduleId, String userId) {
        // One user's status for one schedule, or null when that user has no record.
        List<JsonObject> l = TestServer.server.where("attendance", a -> scheduleId.equals(a.get("scheduleId").getAsString()) && userId.equals(a.get("userId").getAsString()));
        return l.isEmpty() ? null : l.get(0).get("status").getAsString();
    }

    /** Kabir Singh joins the JEE Morning Batch: its lectures' roster is Kabir, then Riya. */
    private static void secondStudent() {
        // Adds group g1 to the first membership of user u4 on the server. It must run before
        // calendar() so that the data loaded afterwards includes it.
        TestServer.server.find("users", "_id", "u4").getAsJsonArray("memberships").get(0).getAsJsonObject().getAsJsonArray("groupidList").add("g1");
    }

    /** Taps a calendar cell of the day view and opens the lecture's Attendance tab. */
    private Dialog attendanceAt(String cell) {
        // The cell must be on screen, which holds after openSlot has moved the day view to that
        // date.
        find(cal, cell).performClick();
        Dialog d = dialog();
        openAttendance(d);
        return d;
    }

    /** Item of the attendance menu: 0 Mark Remaining Present, 1 Mark Remaining Absent, 2 Reset, 3 Clear All. */
    private static void pick(Dialog d, int item) {
        // The listener of the latest popup is invoked directly with the item at the given index,
        // so the index has to follow the menu's order.
        d.findViewById(R.id.iv_ThreeDotMenu).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        TestServer.waitFor(() -> true);
    }

    /** UNDO on the dialog's snackbar that reads text. */
    private static void undo(Dialog d, String text) {
        // The snackbar is attached to the dialog's window, so the search runs in that decor view.
        // The UNDO button is looked up as a sibling inside the parent of the message text.
        View root = d.getWindow().getDecorView();
        TestServer.waitFor(() -> find(root, text) != null);
        ((View) find(root, text).getParent()).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    /** Submit, with OK on the SMS choice where it is asked, until the dialog closes. */
    private static void submit(Dialog d) {
        // After Submit, the latest dialog is either the SMS choice, which has tv_Ok, or not. OK is
        // tapped without touching its checkbox, which job5UpdateClearAll shows leaving the SMS
        // outbox empty. The wait then lasts until the lecture dialog itself closes.
        d.findViewById(R.id.tv_Submit).performClick();
        View ok = dialog().findViewById(R.id.tv_Ok);
        if (ok != null) ok.performClick();
        TestServer.waitFor(() -> !d.isShowing());
    }

    private <T extends Activity> T follow(Class<T> type) {
        // getNextStartedActivity takes the intent out of main's queue, so each started screen can
        // be followed once. The child is built with that same intent so its extras arrive.
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void returnTo(Activity screen) {
        // Waits for the child to finish, then requires RESULT_OK and hands its result intent to
        // main as onActivityResult would, followed by a wait for the reload.
        TestServer.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        loaded();
    }

    private static void select(Activity screen, int spinner, String name) {
        Spinner s = screen.findViewById(spinner);
        // The wait needs more than one entry before the search, so a spinner filled asynchronously
        // is tested only once its data has arrived. A duplicate name selects its last position,
        // and a missing name fails the final assertion.
        TestServer.waitFor(() -> s.getCount() > 1);
        for (int i = 0; i < s.getCount(); i++) if (name.equals(s.getItemAtPosition(i))) s.setSelection(i);
        assertEquals(name, s.getSelectedItem());
    }

    private static View tab(AttendanceReportActivity report, Class<?> type) {
        // Looks among the fragments the activity's support manager holds, such as the report's
        // pager tabs. If none has the type, it throws an AssertionError naming the class.
        for (androidx.fragment.app.Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getName());
    }

    private static String counts(RecyclerView list, String name) {
        layout(list);
        // The row is the parent of the TextView showing the name, and its tv_Counts holds the
        // "Present / Absent / Attendance" line.
        View row = (View) find(list, name).getParent();
        return ((TextView) row.findViewById(R.id.tv_Counts)).getText().toString();
    }

    @Test
    public void job1CalendarViewsDrawEachRolesEventsForTheVisibleRange() throws Exception {
        // Each role gets its own calendar() call and therefore a freshly built MainActivity.
        for (String loginId : new String[]{ADMIN, STUDENT}) {
            calendar(loginId);
            assertTrue(AppConstants.isAgenda);
            // The agenda view holds 7 date models and the month view 42, which is six rows of
            // seven days.
            assertEquals(7, cal.dateModelList.size());
            assertEquals("\u25CF 1", marker(0));

            menu(R.id.action_month_with_below_events);
            assertEquals(42, cal.dateModelList.size());
            // Tomorrow's lecture is for the other batch: not shown to a student of the first.
            assertEquals(loginId.equals(STUDENT) ? "" : "\u25CF 1", marker(1));
            Date first = cal.dateModelList.get(0).getDates();
            cal.ll_next.performClick();
            loaded();
            // Next moves the first shown date later, and previous brings back exactly the same
            // first date, so the range round-trips.
            assertTrue(cal.dateModelList.get(0).getDates().after(first));
            cal.ll_previous.performClick();
            loaded();
            assertEquals(first, cal.dateModelList.get(0).getDates());
            assertEquals("\u25CF 1", marker(0));

            menu(R.id.action_day);
            // The day view has one slot per hour, and the 10:00 cell's text starts with the
            // lecture's title.
            assertEquals(24, cal.showEventsModelList.size());
            assertTrue(((TextView) find(cal, day(0) + " 10:00")).getText().toString().startsWith("Kinematics Lecture"));
            menu(R.id.action_agenda);
            assertTrue(AppConstants.isAgenda);
        }
    }

    @Test
    public void job2ADateTapListsItsSchedulesAndASlotTapOpensTheLecture() throws Exception {
        calendar(PROF);
        find(cal, day(0)).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView_month_view_below_events);
        // A date tap shows the list below the calendar with one schedule and writes the date into
        // tv_sel_date in the same format as day().
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(day(0), ((TextView) main.findViewById(R.id.tv_sel_date)).getText().toString());

        // Yesterday's 10:00 slot opens the lecture dialog, whose topic proves the slot is tied to
        // the right schedule.
        Dialog d = openSlot(-1, "10:00");
        assertEquals("Vectors Lecture", ((TextView) d.findViewById(R.id.tv_Topic)).getText().toString());
    }

    @Test
    public void job3LectureDetailsWithEditAndDeleteForAdmins() throws Exception {
        calendar(STUDENT);
        Dialog d = openFirstOfDay(0);
        assertEquals("Kinematics Lecture", ((TextView) d.findViewById(R.id.tv_Topic)).getText().toString());
        assertEquals("Vikram Mehta", ((TextView) d.findViewById(R.id.tv_prof)).getText().toString());
        assertEquals("Physics", ((TextView) d.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("JEE Morning Batch", ((TextView) d.findViewById(R.id.tv_batch_name)).getText().toString());
        // For a student, both the edit button and the attendance section of the dialog are GONE.
        assertEquals(View.GONE, d.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_Attendance).getVisibility());

        calendar(ADMIN);
        d = openFirstOfDay(0);
        d.findViewById(R.id.btn_edit).performClick();
        AddScheduleActivity edit = follow(AddScheduleActivity.class);
        // Edit is launched with Flag "Edit" and the tapped schedule as a serializable extra, and
        // the assertion checks its id.
        assertEquals("Edit", edit.getIntent().getStringExtra("Flag"));
        assertEquals("sc1", ((SchedulePojo) edit.getIntent().getSerializableExtra("schedulePojo")).get_id());
        ((EditText) edit.findViewById(R.id.et_Title)).setText("Kinematics Revision");
        select(edit, R.id.sp_Batch, "JEE Morning Batch");
        select(edit, R.id.sp_Professor, "Vikram Mehta");
        edit.findViewById(R.id.btn_Save).performClick();
        returnTo(edit);
        assertTrue(titles().contains("Kinematics Revision"));

        d = openFirstOfDay(0);
        d.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast text is compared character for character.
        TestServer.waitFor(() -> "Schedule Deleted  successfully".equals(ShadowToast.getTextOfLatestToast()));
        loaded();
        assertFalse(titles().contains("Kinematics Revision"));
        // After deletion the record is still on the server with deleted set to "true", while the
        // title has left the event list.
        assertEquals("true", TestServer.server.find("schedules", "_id", "sc1").get("deleted").getAsString());
    }

    @Test
    public void job4AddAScheduleAndFilterTheEvents() throws Exception {
        calendar(ADMIN);
        menu(R.id.action_month_with_below_events);
        // The add button is checked in the month view with events below, under the admin login.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_add).getVisibility());
        main.findViewById(R.id.iv_add).performClick();
        AddScheduleActivity add = follow(AddScheduleActivity.class);
        // Adding is launched with an empty Flag, unlike Edit.
        assertEquals("", add.getIntent().getStringExtra("Flag"));
        ((EditText) add.findViewById(R.id.et_Title)).setText("Doubt Clearing");
        select(add, R.id.sp_Batch, "NEET Evening Batch");
        select(add, R.id.sp_Subject, "Chemistry");
        add.findViewById(R.id.btn_Save).performClick();
        returnTo(add);
        assertTrue(titles().contains("Doubt Clearing"));

        main.findViewById(R.id.iv_search_filter).performClick();
        ScheduleSearchActivity search = follow(ScheduleSearchActivity.class);
        select(search, R.id.sp_Batch, "NEET Evening Batch");
        search.findViewById(R.id.btn_Apply).performClick();
        returnTo(search);
        // After the filter for one batch, the toast count and the event list size agree at 2, one
        // being the schedule just added.
        assertEquals("Filter Applied. 2 Events", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppConstants.eventList.size());
        assertTrue(titles().contains("Organic Chemistry Lecture"));
    }

    @Test
    public void job5TakeAttendanceMarkUndoSearchAndSubmitWithTheSmsChoice() throws Exception {
        calendar(PROF);
        Dialog d = openSlot(-1, "10:00");
        openAttendance(d);
        RecyclerView roster = d.findViewById(R.id.recyclerView);
        layout(roster);
        // Checks the name shown in the roster's first row before any marks are made.
        assertEquals("Riya Sharma", ((TextView) roster.getChildAt(0).findViewById(R.id.tv_Name)).getText().toString());

        d.findViewById(R.id.iv_ThreeDotMenu).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 marks the one unmarked student absent; the snackbar's UNDO must then bring the
        // count back to (0).
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        TextView absent = d.findViewById(R.id.tv_AbsentCount), present = d.findViewById(R.id.tv_PresentCount);
        assertEquals("(1)", absent.getText().toString());
        TestServer.waitFor(() -> d.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action) != null);
        d.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("(0)", absent.getText().toString());

        ((EditText) d.findViewById(R.id.et_SearchView)).setText("zzz");
        // A search with no match empties the adapter; "riy" brings the row back for the tap that
        // follows.
        assertEquals(0, roster.getAdapter().getItemCount());
        ((EditText) d.findViewById(R.id.et_SearchView)).setText("riy");
        layout(roster);
        roster.getChildAt(0).findViewById(R.id.tv_Present).performClick();
        assertEquals("(1)", present.getText().toString());

        d.findViewById(R.id.tv_Submit).performClick();
        Dialog ask = dialog();
        ((CheckBox) ask.findViewById(R.id.checkBox1)).setChecked(true);
        ask.findViewById(R.id.tv_Ok).performClick();
        TestServer.waitFor(() -> !d.isShowing());
        // With the checkbox of the SMS choice ticked, Submit stores PR and queues exactly one
        // message in the outbox.
        assertEquals("PR", record("sc4").get("status").getAsString());
        assertEquals(1, TestServer.server.list("smsOutbox").size());
    }

    @Test
    public void job5UpdateClearAllAndFutureLecturesFromTheDialog() throws Exception {
        calendar(PROF);
        Dialog d = openSlot(-2, "12:00");
        openAttendance(d);
        RecyclerView roster = d.findViewById(R.id.recyclerView);
        layout(roster);
        // Marks the first row present and submits through OK with the checkbox left clear, which
        // queues no SMS.
        roster.getChildAt(0).findViewById(R.id.tv_Present).performClick();
        d.findViewById(R.id.tv_Submit).performClick();
        dialog().findViewById(R.id.tv_Ok).performClick();
        TestServer.waitFor(() -> !d.isShowing());
        assertEquals("PR", record("sc5").get("status").getAsString());
        assertEquals(0, TestServer.server.list("smsOutbox").size());

        // Still on that day: open it again, clear all and submit.
        find(cal, day(-2) + " 12:00").performClick();
        Dialog d2 = dialog();
        openAttendance(d2);
        // The day view is still on that date, so the cell is found directly. Item 3 is Clear All,
        // and submitting it removes every record of sc5.
        d2.findViewById(R.id.iv_ThreeDotMenu).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        d2.findViewById(R.id.tv_Submit).performClick();
        TestServer.waitFor(() -> !d2.isShowing());
        assertEquals(null, record("sc5"));

        // Tomorrow's lecture opens, but its Attendance tab answers with a toast.
        Dialog future = openSlot(1, "16:00");
        future.findViewById(R.id.tv_title1).performClick();
        assertEquals("Future attendance not allowed!", ShadowToast.getTextOfLatestToast());
    }

    /** Issue 24: what Submit sends after bulk marks, Clear All and their UNDO is what the roster shows. */
    @Test
    public void job5BulkMarksClearAllAndUndoReachTheServerAsShown() throws Exception {
        secondStudent();
        calendar(PROF);
        // Newton's Laws has Riya absent, Kabir unmarked: mark the rest present and update.
        Dialog d = openSlot(-2, "12:00");
        openAttendance(d);
        // Item 0 marks the remaining student present, giving u4 PR.
        pick(d, 0);
        submit(d);
        assertEquals("PR", status("sc5", "u4"));

        String cell = day(-2) + " 12:00";
        d = attendanceAt(cell);
        // Clear All, then Mark Remaining Absent, then its UNDO, returns the roster to all cleared,
        // so Submit leaves no record.
        pick(d, 3);
        pick(d, 1);
        undo(d, "Mark Remaining Absent");
        submit(d);
        assertEquals(null, record("sc5"));

        d = attendanceAt(cell);
        // Clear All runs twice, the second time on an already cleared roster. Mark Remaining
        // Absent then marks u3 absent, and the server gets AB.
        pick(d, 3);
        pick(d, 3);
        pick(d, 1);
        submit(d);
        assertEquals("AB", status("sc5", "u3"));

        // Clear all, then mark Riya present by hand.
        d = attendanceAt(cell);
        pick(d, 3);
        RecyclerView roster = d.findViewById(R.id.recyclerView);
        layout(roster);
        // Row 1 is the second student of the roster, u3. After Clear All only that student is
        // marked, so u4 has no record.
        roster.getChildAt(1).findViewById(R.id.tv_Present).performClick();
        submit(d);
        assertEquals("PR", status("sc5", "u3"));
        assertEquals(null, status("sc5", "u4"));
    }

    /** Issue 24: after a search, Reset shows the whole roster, and a tap marks the student tapped. */
    @Test
    public void job5AfterASearchAndResetATapMarksThatStudent() throws Exception {
        secondStudent();
        calendar(PROF);
        menu(R.id.action_month_with_below_events);
        Dialog d = openFirstOfDay(-1);
        openAttendance(d);
        ((EditText) d.findViewById(R.id.et_SearchView)).setText("riy");
        // Reset (item 2) after a search brings back the whole roster. Row 0 is then the first
        // roster student, u4, not the one the search matched. The assertions show the tap marked
        // u4 only.
        pick(d, 2);
        RecyclerView roster = d.findViewById(R.id.recyclerView);
        layout(roster);
        roster.getChildAt(0).findViewById(R.id.tv_Present).performClick();
        submit(d);
        assertEquals("PR", status("sc4", "u4"));
        assertEquals(null, status("sc4", "u3"));
    }

    @Test
    public void job5AdminsOpenAttendanceForThePickedDateButNotAFutureOne() throws Exception {
        calendar(ADMIN);
        menu(R.id.action_month_with_below_events);
        find(cal, day(1)).performClick();
        // lL_SelDate opens attendance for the selected date, but for tomorrow it refuses with a
        // toast.
        cal.lL_SelDate.performClick();
        assertEquals("Future attendance not allowed!", ShadowToast.getTextOfLatestToast());

        find(cal, day(-1)).performClick();
        cal.lL_SelDate.performClick();
        AttendanceActivity screen = follow(AttendanceActivity.class);
        ListView lectures = screen.findViewById(R.id.lv_Lectures);
        TestServer.waitFor(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 1);
        // Picks the only lecture of yesterday; a null view is passed since the click is handled
        // through the adapter position.
        lectures.performItemClick(null, 0, 0);
        RecyclerView roster = screen.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> roster.getAdapter() != null);
        layout(roster);
        roster.getChildAt(0).findViewById(R.id.tv_Absent).performClick();
        screen.findViewById(R.id.btn_Submit).performClick();
        TestServer.waitFor(() -> "Attendance saved".equals(ShadowToast.getTextOfLatestToast()));
        // The absent mark on row 0 is saved as AB for sc4.
        assertEquals("AB", record("sc4").get("status").getAsString());
    }

    @Test
    public void attendanceReportFilteredToABatchListsItsPeople() throws Exception {
        calendar(ADMIN);
        main.findViewById(R.id.iv_AttendanceReport).performClick();
        // The report is built from main's queued intent without follow, so started is left
        // unchanged.
        ActivityController<AttendanceReportActivity> controller = Robolectric.buildActivity(AttendanceReportActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AttendanceReportActivity report = controller.get();
        RecyclerView students = tab(report, StudentAttendanceReportFragment.class).findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == 2);

        shadowOf(report).clickMenuItem(R.id.action_report_filter);
        ShadowActivity.IntentForResult opened = shadowOf(report).getNextStartedActivityForResult();
        // The report is paused while FilterActivity runs and resumed only after receiving its
        // result, which keeps the report's lifecycle in the order a real launch would give.
        controller.pause();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, opened.intent).setup().get();
        loaded();
        layout(filter.findViewById(R.id.rv_filter));
        click(filter.findViewById(R.id.rv_filter), "JEE Morning Batch");
        filter.findViewById(R.id.btn_done).performClick();
        shadowOf(report).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        controller.resume();
        // The JEE Morning Batch filter brings the student list from 2 down to 1.
        TestServer.waitFor(() -> students.getAdapter().getItemCount() == 1);
        layout(students);
        assertNotNull(find(students, "Riya Sharma"));
    }

    @Test
    public void job6AttendanceReportsPerMonthForStaffAndDailyForStudentsAndParents() throws Exception {
        // The absent mark of the Newton's Laws lecture counts in this month's reports.
        TestServer.server.find("schedules", "_id", "sc5").addProperty("start", Instant.now().minusSeconds(60).toString());
        calendar(ADMIN);
        main.findViewById(R.id.iv_AttendanceReport).performClick();
        AttendanceReportActivity report = follow(AttendanceReportActivity.class);
        ViewPager pager = report.findViewById(R.id.viewPager);
        View profTab = tab(report, ProfAttendanceReportFragment.class), studTab = tab(report, StudentAttendanceReportFragment.class);
        RecyclerView profs = profTab.findViewById(R.id.recyclerView), students = studTab.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> profs.getAdapter() != null && profs.getAdapter().getItemCount() == 1);
        // Page 1 is the student tab; switching to it sets MONTH_FLAG to "Stud".
        pager.setCurrentItem(1);
        loaded();
        assertEquals("Stud", AttendanceReportActivity.MONTH_FLAG);
        assertEquals(2, students.getAdapter().getItemCount());
        ((EditText) studTab.findViewById(R.id.et_SearchView)).setText("riy");
        assertEquals(1, students.getAdapter().getItemCount());
        // One absent and no present gives 0%; the previous month has no marks, so both counts are
        // 0.
        assertEquals("Present: 0   Absent: 1   Attendance: 0%", counts(students, "Riya Sharma"));
        report.findViewById(R.id.tv_PreviousMonth).performClick();
        loaded();
        assertEquals("Present: 0   Absent: 0   Attendance: 0%", counts(students, "Riya Sharma"));

        // A student and a parent each get the daily report screen instead of the monthly one, with
        // a summary that shows the same absent mark.
        for (String loginId : new String[]{STUDENT, PARENT}) {
            calendar(loginId);
            main.findViewById(R.id.iv_AttendanceReport).performClick();
            DailyAttendanceReportActivity daily = follow(DailyAttendanceReportActivity.class);
            TestServer.waitFor(() -> ((TextView) daily.findViewById(R.id.tv_Summary)).length() > 0);
            assertTrue(((TextView) daily.findViewById(R.id.tv_Summary)).getText().toString().startsWith("Riya Sharma:  Present 0,  Absent 1"));
        }
    }
}
