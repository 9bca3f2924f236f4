/*
 * Drives the content-sharing screens, the attendance report's batch and branch filter, and the
 * marketing home's filter chips under Robolectric against the local test server. Each test logs in
 * through TestServer, which also syncs the institute's files so Constant.getFileDetailList has
 * entries. It then builds activities from intents, waits with settle until no dialog is showing,
 * and finds list rows by their exact visible text after forcing a layout. Outcomes are read from
 * toasts, started and result intents, and the records the server stored. Constant's fields are
 * static, so setUp resets the server and login state and tearDown clears the marketing flag before
 * the next test.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.activity.AttendanceReportActivity;
import com.telverio.renraria.app.activity.FilterActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.SelectedBatchUserShareActivity;
import com.telverio.renraria.app.activity.ShareBatchUserActivity;
import com.telverio.renraria.app.fragment.MarketingHomeFragment;
import com.telverio.renraria.app.marketing.fragment.FilterTabFragment;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Issue 7: share a file or quiz with batches or people; the batch, branch and marketing filter lists. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Staff login used by the sharing and filter tests; the last test logs in a student instead to
     * get a refused share.
     */
    private static final String ADMIN = "admin@academy.example";

    @Before
    public void setUp() {
        // Must run before any screen calls the REST API; it also reloads the server's data and
        // clears the static login, so no test sees another test's shares or user.
        TestServer.start();
        // Set up by hand so Picasso has the context it takes from this provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        // Only the marketing test sets this static flag; resetting it keeps it from reaching later
        // tests that build MainActivity.
        Constant.isMarketingEnabled = false;
    }

    /** Logs in and opens the main screen, which selects the user's role in the institute. */
    private static MainActivity login(String loginId) throws Exception {
        TestServer.login(loginId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until the selected user carries an institute id means the role selection the
        // main screen starts has finished before a test opens another screen; TestServer.login has
        // already set Constant.selUserPojo, so the condition cannot meet a null user.
        TestServer.waitFor(() -> Constant.selUserPojo.getInst_id() != null);
        return main;
    }

    /** Idles until no progress dialog is up (all loads answered). */
    private static void settle() {
        TestServer.waitFor(() -> {
            // Any dialog still showing counts as a pending load; with no shown dialog the wait
            // ends at once, and each round of waitFor idles the main looper so replies can close
            // their dialogs.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }

    private static View find(View root, String text) {
        // Depth-first, returns the first TextView whose whole text equals the argument, case
        // included; the instanceof test in the loop condition keeps leaf views from being cast.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView binds no rows until measured and laid out, so the list gets a box 1080
        // wide and at most 4000 high, which must be tall enough for the rows a test looks for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Without an item animator, a row rebound after a click or search is not kept as an extra
        // animating child that find could match.
        list.setItemAnimator(null);
        return list;
    }

    /** The row (its clickable frame) showing text, or null. */
    private static View row(RecyclerView list, String text) {
        View v = find(laidOut(list), text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        return v;
    }

    private static void search(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Idles the looper so the filtering the new text sets off, and any load behind a progress
        // dialog, has finished before rows are read.
        settle();
    }

    private static ShareBatchUserActivity openPicker(String fileName, String flag) {
        FileDetailView file = null;
        // Scans the files synced at login; with duplicate names the last match wins, and with no
        // match the extra is null.
        for (FileDetailView f : Constant.getFileDetailList()) if (fileName.equals(f.getTvcname())) file = f;
        Intent intent = new Intent().putExtra("fileDetailView", file);
        // No flag opens the sharing flow that ends on the confirm screen; "quiz" makes the picker
        // return its picks instead, as quizPicksGoBackToTheOpener checks.
        if (flag != null) intent.putExtra("flag", flag);
        ShareBatchUserActivity picker = Robolectric.buildActivity(ShareBatchUserActivity.class, intent).setup().get();
        settle();
        return picker;
    }

    /** The report's Filter action opens FilterActivity with flag "attendance". */
    private static FilterActivity openFilter(AttendanceReportActivity report) {
        shadowOf(report).clickMenuItem(R.id.action_report_filter);
        // Robolectric only records the started intent, so the filter screen is built from that
        // same intent once its target and flag are checked.
        Intent intent = shadowOf(report).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("attendance", intent.getStringExtra("flag"));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        settle();
        return filter;
    }

    @Test
    public void shareFileWithPeople() throws Exception {
        // Walks the whole flow: Done refused with nothing picked, a batch searched and picked, a
        // switch to people, one person searched and picked, then confirmation; the server must end
        // with one share of the file for that person.
        login(ADMIN);
        ShareBatchUserActivity picker = openPicker("Syllabus.pdf", null);
        RecyclerView list = picker.findViewById(R.id.rv_batch);
        assertNotNull(row(list, "JEE Morning Batch"));
        picker.findViewById(R.id.btn_done).performClick();
        // The toast text, trailing space included, must match exactly.
        assertEquals("Please select batch or user to be share content ", ShadowToast.getTextOfLatestToast());

        search(picker, R.id.search_expanded_edit_text, "neet");
        // Typing "neet" keeps the batch named in capitals, so the search is expected to ignore
        // case, and it hides the other batch.
        assertTrue(row(list, "JEE Morning Batch") == null && row(list, "NEET Evening Batch") != null);
        row(list, "NEET Evening Batch").performClick();
        assertEquals("1", picker.tv_count.getText().toString());

        // Switching to people hides the count; after one person is picked it reads 1, so the batch
        // picked earlier is not counted with the person.
        picker.findViewById(R.id.btn_ind).performClick();
        settle();
        assertEquals(View.INVISIBLE, picker.ll_count.getVisibility());
        assertNotNull(row(list, "Riya Sharma"));
        search(picker, R.id.search_expanded_edit_text, "kabir");
        assertNull(row(list, "Riya Sharma"));
        row(list, "Kabir Singh").performClick();
        assertEquals("1", picker.tv_count.getText().toString());
        assertEquals(View.VISIBLE, picker.ll_count.getVisibility());

        picker.findViewById(R.id.btn_done).performClick();
        // With a pick made, Done starts the confirm screen rather than sharing.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectedBatchUserShareActivity.class.getName(), next.getComponent().getClassName());
        SelectedBatchUserShareActivity confirm = Robolectric.buildActivity(SelectedBatchUserShareActivity.class, next).setup().get();
        assertNotNull(find(laidOut(confirm.findViewById(R.id.rv_selected)), "Kabir Singh"));
        confirm.findViewById(R.id.btn_share).performClick();
        // The share is sent asynchronously; the confirm screen finishing is the sign its reply
        // arrived.
        TestServer.waitFor(confirm::isFinishing);
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());
        List<JsonObject> shares = TestServer.server.where("shares", s -> "f6".equals(StandInServer.str(s, "resId")));
        // Exactly one record for this file, and it holds the person's id, so the earlier batch
        // pick was not shared as well.
        assertEquals(1, shares.size());
        assertEquals("u4", StandInServer.str(shares.get(0), "userid"));
    }

    /** The picker recreated after the process died in the background lists the batches again. */
    @Test
    public void pickerRecreatedAfterProcessDeathListsBatches() throws Exception {
        login(ADMIN);
        Intent intent = new Intent().putExtra("fileDetailView", Constant.getFileDetailList().get(0));
        Robolectric.buildActivity(ShareBatchUserActivity.class, intent).setup().pause();
        settle();
        // Clearing the static user leaves the state a process killed in the background comes back
        // to; the first picker was only paused, and the second, built from the same intent, must
        // list the batches without Constant.selUserPojo.
        Constant.selUserPojo = null;
        ShareBatchUserActivity picker = Robolectric.buildActivity(ShareBatchUserActivity.class, intent).setup().get();
        settle();
        assertNotNull(row(picker.findViewById(R.id.rv_batch), "JEE Morning Batch"));
    }

    @Test
    public void quizPicksGoBackToTheOpener() throws Exception {
        login(ADMIN);
        ShareBatchUserActivity picker = openPicker("Syllabus.pdf", "quiz");
        row(picker.findViewById(R.id.rv_batch), "JEE Morning Batch").performClick();
        // With flag "quiz", Done finishes the picker with RESULT_OK instead of starting the
        // confirm screen; the picked batch comes back by its id both in the result intent and in
        // DataHolder under "selectedBatchList".
        picker.findViewById(R.id.btn_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<?> picks = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selectedUserBatchList");
        assertEquals("g1", ((UserFolderGroup) picks.get(0)).get_id());
        assertEquals("g1", ((UserFolderGroup) ((List<?>) DataHolder.getData("selectedBatchList")).get(0)).get_id());
    }

    @Test
    public void batchFilterKeepsPicksAcrossSearches() throws Exception {
        login(ADMIN);
        AttendanceReportActivity report = Robolectric.buildActivity(AttendanceReportActivity.class).setup().get();
        settle();
        FilterActivity filter = openFilter(report);
        RecyclerView list = filter.findViewById(R.id.rv_filter);
        View jee = row(list, "JEE Morning Batch");
        // The batch row is expected to show the month and year of the day 120 days from today;
        // building that date in the system zone and formatting it with the app's own
        // DateFormateMMMyyyy keeps the check independent of the run date.
        assertNotNull(find(jee, Constant.DateFormateMMMyyyy(java.util.Date.from(java.time.LocalDate.now().plusDays(120).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant()))));
        jee.performClick();
        // The search hides the first pick, a second batch is picked on the filtered list, and
        // clearing the search must still show the first ticked, so picks are kept apart from the
        // visible rows.
        search(filter, R.id.et_search, "neet");
        assertNull(row(list, "JEE Morning Batch"));
        row(list, "NEET Evening Batch").performClick();
        search(filter, R.id.et_search, "");
        assertTrue(((CheckBox) row(list, "JEE Morning Batch").findViewById(R.id.chk_batch)).isChecked());

        filter.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(2, ((List<?>) result.getSerializableExtra("selectedBatchList")).size());
        // Robolectric delivers no results itself, so the filter's result is handed to the report
        // as the reply to the request it recorded; the subtitle joins the picked names with a
        // comma and a space.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals("JEE Morning Batch, NEET Evening Batch", report.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void rowsUntickedAfterASearchLeaveThePicks() throws Exception {
        login(ADMIN);
        AttendanceReportActivity report = Robolectric.buildActivity(AttendanceReportActivity.class).setup().get();
        settle();
        FilterActivity filter = openFilter(report);
        RecyclerView list = filter.findViewById(R.id.rv_filter);
        // Each batch and branch is ticked on the full list and unticked again after a search
        // narrows it, so an untick on a filtered row must remove the pick made on the unfiltered
        // one; both returned lists must end empty.
        row(list, "JEE Morning Batch").performClick();
        search(filter, R.id.et_search, "jee");
        row(list, "JEE Morning Batch").performClick();
        filter.findViewById(R.id.btn_branch).performClick();
        row(list, "Thane").performClick();
        search(filter, R.id.et_search, "tha");
        row(list, "Thane").performClick();
        filter.findViewById(R.id.btn_done).performClick();
        assertTrue(((List<?>) shadowOf(filter).getResultIntent().getSerializableExtra("selectedBatchList")).isEmpty());
        assertTrue(((List<?>) shadowOf(filter).getResultIntent().getSerializableExtra("selectedBranchList")).isEmpty());
    }

    @Test
    public void branchFilterSearchesAndReturnsPicks() throws Exception {
        login(ADMIN);
        AttendanceReportActivity report = Robolectric.buildActivity(AttendanceReportActivity.class).setup().get();
        settle();
        FilterActivity filter = openFilter(report);
        // The branch button switches the same list over to branches.
        filter.findViewById(R.id.btn_branch).performClick();
        RecyclerView list = filter.findViewById(R.id.rv_filter);
        assertNotNull(row(list, "Andheri"));
        search(filter, R.id.et_search, "tha");
        assertNull(row(list, "Andheri"));
        row(list, "Thane").performClick();
        filter.findViewById(R.id.btn_done).performClick();
        List<?> branches = (List<?>) shadowOf(filter).getResultIntent().getSerializableExtra("selectedBranchList");
        // The returned branch carries its server id, and the untouched batch list comes back
        // present but empty.
        assertEquals("b2", ((BranchPojo) branches.get(0)).get_id());
        assertTrue(((List<?>) shadowOf(filter).getResultIntent().getSerializableExtra("selectedBatchList")).isEmpty());
    }

    @Test
    public void marketingHomeShowsFilterChips() {
        // Set before MainActivity is built, because the main screen is expected to choose the
        // marketing home from it; no login is done in this test.
        Constant.isMarketingEnabled = true;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment's view exists only after its transaction runs, so the wait needs both
        // conditions.
        TestServer.waitFor(() -> MainActivity.curFragment instanceof MarketingHomeFragment && MainActivity.curFragment.getView() != null);
        FilterTabFragment chips = null;
        // The chips are a child fragment of the marketing home; if several matched, the last would
        // be kept.
        for (Fragment f : MainActivity.curFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof FilterTabFragment) chips = (FilterTabFragment) f;
        }
        assertNotNull(chips);
        RecyclerView list = (RecyclerView) chips.getView();
        // Clicks toggle: ticking one chip, ticking another, then tapping the first again leaves
        // only the second in selectedFilters, and the checkboxes must agree.
        row(list, "Practice Test").performClick();
        row(list, "Study Material").performClick();
        row(list, "Practice Test").performClick();
        assertEquals(List.of("Study Material"), chips.selectedFilters);
        assertTrue(((CheckBox) row(list, "Study Material").findViewById(R.id.cb_filter)).isChecked());
        assertFalse(((CheckBox) row(list, "Practice Test").findViewById(R.id.cb_filter)).isChecked());
    }

    /** Only staff share: a student's share is refused by the server and the screen says why. */
    @Test
    public void studentCannotShare() throws Exception {
        login("student@academy.example");
        // The picker is skipped: the confirm screen is built directly with the first synced file
        // and a user object holding only the id u4.
        FileDetailView file = Constant.getFileDetailList().get(0);
        UserPojo kabir = new UserPojo();
        kabir.set_id("u4");
        Intent intent = new Intent().putExtra("fileDetailView", file)
                .putExtra("selectedUserBatchList", new java.util.ArrayList<Object>(List.of(kabir)));
        SelectedBatchUserShareActivity confirm = Robolectric.buildActivity(SelectedBatchUserShareActivity.class, intent).setup().get();
        confirm.findViewById(R.id.btn_share).performClick();
        // The server refuses the student; the toast carries its reason, the screen stays open and
        // no share record exists.
        settle();
        assertEquals("Only the institute's staff can share content.", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        assertTrue(TestServer.server.where("shares", s -> true).isEmpty());
    }
}
