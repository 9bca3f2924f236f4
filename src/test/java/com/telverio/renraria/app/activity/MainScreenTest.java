/*
 * Exercises the main screen as each role sees it: drawer navigation, role switching through the
 * tabs and the account header, list search, toolbar and menu launches, the invitation badge, back
 * handling, activity results, recreation and receiver cleanup. Each test logs in through
 * TestServer, builds MainActivity through a kept ActivityController, and waits until the static
 * MainActivity.curFragment is attached. setUp resets that field and UserFragment.IS_BATCH_FILTER
 * because static state outlives a test. Expected rows come from the server's stored JSON lists,
 * filtered to institute 101, and lists are compared after sorting, so the row order the screen
 * uses does not matter. The helpers tap drawer rows after forcing a layout, fire toolbar menu
 * items, and pop started intents.
 */
package com.telverio.renraria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.TestServer;
import com.telverio.renraria.app.fragment.AboutFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.ExamFragment;
import com.telverio.renraria.app.fragment.InstituteFragment;
import com.telverio.renraria.app.fragment.ReportAdminFragment;
import com.telverio.renraria.app.fragment.ReportAdminStudentFragment;
import com.telverio.renraria.app.fragment.ReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.DashBoardTab;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInServer;

/** Main screen jobs of issue 4: drawer, tabs, role switch, list search, toolbar actions, badge, back, results, state. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so that tests can recreate or destroy the same activity after start.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Static fields keep their values between tests. Without this reset, the start wait could
        // pass on the previous test's fragment.
        MainActivity.curFragment = null;
        // Reset because a batch row sets this flag, and a leftover true would change how the user
        // list is shown.
        UserFragment.IS_BATCH_FILTER = false;
    }

    private MainActivity start(String loginId, Intent intent) throws Exception {
        TestServer.login(loginId);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The first screen for the role counts as shown once some fragment is attached. Its data
        // may still be loading.
        TestServer.waitFor(() -> MainActivity.curFragment != null && MainActivity.curFragment.isAdded());
        return controller.get();
    }

    /** Taps the drawer entry with the given identifier, as a user does with the drawer open. */
    private static void drawer(MainActivity main, long id) {
        // The drawer opens without animation, so it is open at once.
        main.drawerObj.getDrawerLayout().openDrawer(GravityCompat.START, false);
        RecyclerView rv = main.drawerObj.getRecyclerView();
        // The list is measured and laid out at 800 by 4000 pixels so that view holders exist.
        // Without a layout, findViewHolderForAdapterPosition finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        // getPosition turns the drawer identifier into an adapter position. A negative result
        // means the entry is not in the drawer.
        rv.findViewHolderForAdapterPosition(main.drawerObj.getPosition(id)).itemView.performClick();
        // Idling runs the fragment change that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen from the drawer and waits until it shows rows. */
    private static <T extends Fragment> T open(MainActivity main, Class<T> screen, long... path) {
        // Each identifier is tapped in turn. Only the last tap's screen is waited for.
        for (long id : path) {
            drawer(main, id);
        }
        // The wait ends when the fragment has the requested type and a view. Rows are checked
        // separately, by waitForRows.
        TestServer.waitFor(() -> screen.isInstance(MainActivity.curFragment) && MainActivity.curFragment.getView() != null);
        return screen.cast(MainActivity.curFragment);
    }

    /** The texts of the rows a plain list shows. */
    private static List<String> rows(View root) {
        RecyclerView rv = root.findViewById(R.id.rv_plain_list);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a newly created holder of view type 0, instead of
            // reading laid-out children. Every row is read, whatever fits on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, i);
            // Each row's text is read from the platform's text1 view.
            out.add(((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString());
        }
        return out;
    }

    /** Waits until the screen's rows are the given names (in any order). */
    private static void waitForRows(Fragment screen, String... expected) {
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        // Sorting both sides makes the comparison independent of the order the screen uses.
        Collections.sort(want);
        try {
            TestServer.waitFor(() -> sorted(rows(screen.getView())).equals(want));
        } catch (AssertionError e) {
            // If waitFor times out, assertEquals runs again so that the failure shows the expected
            // and actual lists.
            assertEquals(want, sorted(rows(screen.getView())));
        }
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list);
        return list;
    }

    /** The field of the stand-in server's stored entries of a list that pass the test. */
    private static String[] stored(String list, String field, Predicate<JsonObject> keep) {
        List<String> out = new ArrayList<>();
        // where gives the stored entries of the named list that pass keep. For example, "batches"
        // with inst101 gives institute 101's batches, and the field read is userGroupName.
        for (JsonObject o : TestServer.server.where(list, keep)) {
            out.add(StandInServer.str(o, field));
        }
        return out.toArray(new String[0]);
    }

    private static boolean inst101(JsonObject o) {
        // The institute id is compared as a string, so entries storing it as "101" match.
        return "101".equals(StandInServer.str(o, "inst_id"));
    }

    private static boolean student101(JsonObject user) {
        // A user counts only when one of its memberships is both in institute 101 and has roleid
        // "9". A user with no such membership is left out.
        for (JsonElement m : user.getAsJsonArray("memberships")) {
            if (inst101(m.getAsJsonObject()) && "9".equals(StandInServer.str(m.getAsJsonObject(), "roleid"))) {
                return true;
            }
        }
        return false;
    }

    /** Gives the admin a Parent role (of the student u3) before its Admin role, which stays the active one. */
    private static void adminIsAlsoParent() {
        JsonObject parent = new JsonObject();
        parent.addProperty("roleid", "10");
        parent.addProperty("inst_id", "101");
        parent.addProperty("parentOfUId", "u3");
        // The admin's stored record is edited, so this must run before start logs in and reads it.
        JsonObject admin = TestServer.server.userByLogin("admin@academy.example");
        JsonArray memberships = new JsonArray();
        memberships.add(parent);
        // The new Parent membership is added first and the existing ones follow, giving the order
        // the existing comment describes.
        memberships.addAll(admin.getAsJsonArray("memberships"));
        admin.add("memberships", memberships);
    }

    /** Taps a toolbar menu item of the drawer screens' action bar (MainActivity.toolbar). */
    private static MenuItem menu(int id) {
        // Idling first lets the menu be built for the current screen before the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = MainActivity.toolbar.getMenu().findItem(id);
        // A hidden item would mean the current screen does not offer this action, so the test
        // fails here.
        assertTrue(item.isVisible());
        // performIdentifierAction runs the item's action as a tap does. The second idle then runs
        // anything that action posted.
        MainActivity.toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    private static Intent next(MainActivity main, Class<? extends Activity> cls) {
        // Removes the next started intent from the queue and checks which activity it targets.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void drawerItemsLoadTheirListsFromTheServer() throws Exception {
        MainActivity main = start("admin@academy.example", new Intent());
        assertNotNull("the drawer's icon font", new MaterialDrawerFont().getTypeface(main));
        // Setup (identifier 10004) opens SettingFragment. It holds two child fragments, one
        // listing branches and one listing courses.
        SettingFragment setting = open(main, SettingFragment.class, 10004);
        // Both child fragments must have views before their rows can be read.
        TestServer.waitFor(() -> setting.curVisibleFragment.getView() != null && setting.courseFragment.getView() != null);
        waitForRows(setting.curVisibleFragment, stored("branches", "bname", MainScreenTest::inst101));
        waitForRows(setting.courseFragment, stored("courses", "name", MainScreenTest::inst101));
        // 10001 is tapped before 10003. The same pattern is used for 14001 before 14002 on the
        // next line.
        waitForRows(open(main, BatchFragment.class, 10001, 10003), stored("batches", "userGroupName", MainScreenTest::inst101));
        waitForRows(open(main, ReportAdminFragment.class, 14001, 14002), stored("quizzes", "title", MainScreenTest::inst101));
        // Only users with a student membership in institute 101 are expected here.
        waitForRows(open(main, ReportAdminStudentFragment.class, 14003), stored("users", "fullname", MainScreenTest::student101));
        open(main, AboutFragment.class, 15);
    }

    @Test
    public void tabsSwitchRoleAndLoadTheRolesFirstScreen() throws Exception {
        adminIsAlsoParent();
        MainActivity main = start("admin@academy.example", new Intent());
        assertEquals("Admin", Constant.selUserPojo.getRolename());
        // The shared-with-me tab switches to the Parent role, whose first screen is DashBoardTab.
        main.findViewById(R.id.action_sharedwithme).performClick();
        TestServer.waitFor(() -> MainActivity.curFragment instanceof DashBoardTab && MainActivity.curFragment.isAdded());
        assertEquals("Parent", Constant.selUserPojo.getRolename());
        // The Parent drawer has the flat report entry (14) and no Setup entry (10004).
        assertTrue(main.drawerObj.getPosition(14) >= 0);
        assertTrue(main.drawerObj.getPosition(10004) < 0);
        // The my-resources tab switches back to Admin, and Setup returns to the drawer.
        main.findViewById(R.id.action_myresources).performClick();
        TestServer.waitFor(() -> MainActivity.curFragment instanceof LatestFileTab && MainActivity.curFragment.isAdded());
        assertEquals("Admin", Constant.selUserPojo.getRolename());
        assertTrue(main.drawerObj.getPosition(10004) >= 0);
    }

    @Test
    public void headerProfileSwitchesRoleOrOpensTheActiveProfile() throws Exception {
        adminIsAlsoParent();
        MainActivity main = start("admin@academy.example", new Intent());
        open(main, ReportAdminFragment.class, 14001, 14002);
        // The Parent profile also lists reports: its report screen (tabs) replaces the admin's.
        main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first).performClick();
        // The small header image switches to the other profile. Because Parent also has reports,
        // its report screen is shown.
        TestServer.waitFor(() -> MainActivity.curFragment instanceof ReportFragment && MainActivity.curFragment.isAdded());
        assertEquals("Parent", Constant.selUserPojo.getRolename());
        assertTrue(main.drawerObj.getPosition(14001) < 0);
        ReportFragment report = (ReportFragment) MainActivity.curFragment;
        TestServer.waitFor(() -> report.curVisibleFragments.getView() != null);
        // Under Parent, the report tabs list only the quizzes whose practiceMode is false.
        waitForRows(report.curVisibleFragments, stored("quizzes", "title", q -> inst101(q) && !q.get("practiceMode").getAsBoolean()));
        // Back to Admin: the exam view of the reports again, not the student view.
        main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first).performClick();
        TestServer.waitFor(() -> MainActivity.curFragment instanceof ReportAdminFragment && MainActivity.curFragment.isAdded());
        assertEquals("Admin", Constant.selUserPojo.getRolename());
        // The active profile opens profile management.
        main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ManageProfileActivity.class.getName(), manage.intent.getComponent().getClassName());
        assertEquals(10002, manage.requestCode);
        assertEquals("Admin", Constant.selUserPojo.getRolename());
    }

    @Test
    public void checkerLandsOnTheCalendarOnce() throws Exception {
        // The professor's other profile is Checker. Switching to it lands on ScheduleFragment.
        MainActivity main = start("professor@academy.example", new Intent());
        main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first).performClick();
        TestServer.waitFor(() -> "Checker".equals(Constant.selUserPojo.getRolename())
                && MainActivity.curFragment instanceof ScheduleFragment && MainActivity.curFragment.getView() != null);
        // Both screens' schedule replies arrive (each closes its progress dialog) without a crash.
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }

    @Test
    public void searchFiltersTheListsAndCollapseRestoresThem() throws Exception {
        MainActivity main = start("admin@academy.example", new Intent());
        BatchFragment batches = open(main, BatchFragment.class, 10001, 10003);
        String[] all = stored("batches", "userGroupName", MainScreenTest::inst101);
        waitForRows(batches, all);
        // menu returns the search item, so the test can reach its SearchView.
        MenuItem search = menu(R.id.action_search);
        ((SearchView) search.getActionView()).setQuery("neet", false);
        waitForRows(batches, stored("batches", "userGroupName", b -> inst101(b) && b.get("userGroupName").getAsString().contains("NEET")));
        // Collapsing the search view brings back the full list.
        search.collapseActionView();
        waitForRows(batches, all);

        ReportAdminStudentFragment students = open(main, ReportAdminStudentFragment.class, 14001, 14003);
        // The two names are fixed in the data: the institute's students.
        waitForRows(students, "Riya Sharma", "Kabir Singh");
        search = menu(R.id.action_search);
        ((SearchView) search.getActionView()).setQuery("kab", false);
        waitForRows(students, "Kabir Singh");
    }

    @Test
    public void toolbarAndMenuActionsOpenTheirScreens() throws Exception {
        MainActivity main = start("admin@academy.example", new Intent());
        menu(R.id.action_settings);
        // The settings item opens ChatSettingActivity.
        next(main, ChatSettingActivity.class);

        open(main, ScheduleFragment.class, 12);
        // The schedule's progress dialog must close before the toolbar icons are tapped.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddScheduleActivity.class.getName(), add.intent.getComponent().getClassName());
        // Adding a schedule passes an empty Flag and uses request code 501. The search filter
        // below uses 511.
        assertEquals("", add.intent.getStringExtra("Flag"));
        assertEquals(501, add.requestCode);
        main.findViewById(R.id.iv_search_filter).performClick();
        assertEquals(511, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.findViewById(R.id.iv_AttendanceReport).performClick();
        next(main, AttendanceReportActivity.class);
        menu(R.id.action_setting);
        next(main, AttendanceSettingActivity.class);

        open(main, BatchFragment.class, 10001, 10003);
        // The batch screen has its own menu items: edit opens EnrollActivity, and reset device
        // opens ResetDeviceActivity.
        menu(R.id.action_edit_batch);
        next(main, EnrollActivity.class);
        menu(R.id.action_reset_device);
        next(main, ResetDeviceActivity.class);
    }

    @Test
    public void inviteBadgeCountsPendingInvitesAndOpensNotifications() throws Exception {
        JsonObject invite = new JsonObject();
        invite.addProperty("registrationId", "r9");
        invite.addProperty("inst_id", "101");
        invite.addProperty("roleid", "8");
        invite.addProperty("email", "admin@academy.example");
        invite.addProperty("status", "PENDING");
        // A pending invite for the admin's email address is added before login, so the badge
        // counts it at start.
        TestServer.server.list("invites").add(invite);
        MainActivity main = start("admin@academy.example", new Intent());
        TextView counter = main.findViewById(R.id.tv_counter);
        // The counter is filled from a server reply, so the test waits until it reads "1".
        TestServer.waitFor(() -> "1".equals(counter.getText().toString()));
        View badge = main.findViewById(R.id.rl_notification);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NotificationActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The badge opens notifications for a result, with latestNotification set to true.
        assertTrue(opened.intent.getBooleanExtra("latestNotification", false));
        ListView invites = Robolectric.buildActivity(NotificationActivity.class, opened.intent).setup().get().findViewById(R.id.lv_plain_list);
        // The adapter appears only after the invitations reply arrives.
        TestServer.waitFor(() -> invites.getAdapter() != null);
        assertEquals(1, invites.getAdapter().getCount());
        assertEquals("Professor - Sample Coaching Institute", invites.getAdapter().getItem(0).toString());
    }

    @Test
    public void userWithoutRolesStartsOnBatchSelection() throws Exception {
        // newUser "Y" sends a user without roles straight to InstituteFragment, with the title
        // "Select Batch".
        MainActivity main = start("newuser@academy.example", new Intent().putExtra("newUser", "Y"));
        assertEquals(null, Constant.selUserPojo.getUserRoleList());
        assertTrue(MainActivity.curFragment instanceof InstituteFragment);
        assertEquals("Select Batch", MainActivity.toolbar_title1.getText().toString());
        assertFalse(main.isFinishing());
        // No invitation is this user's, though one has no login id and the user's mobile is unverified.
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no matching invitation, the list gets no adapter and the message view explains why.
        assertNull(((ListView) notifications.findViewById(R.id.lv_plain_list)).getAdapter());
        assertEquals("No notifications.", ((TextView) notifications.findViewById(R.id.tv_plain_message)).getText().toString());
    }

    @Test
    public void batchRowOpensItsUsersThenBackReturnsAndAsksToExit() throws Exception {
        MainActivity main = start("admin@academy.example", new Intent());
        BatchFragment batches = open(main, BatchFragment.class, 10001, 10003);
        waitForRows(batches, stored("batches", "userGroupName", MainScreenTest::inst101));
        RecyclerView rv = batches.getView().findViewById(R.id.rv_plain_list);
        // A 800 by 2000 layout creates the holder for position 1, the second batch.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 2000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Opening a batch's users sets the static IS_BATCH_FILTER flag.
        TestServer.waitFor(() -> MainActivity.curFragment instanceof UserFragment && MainActivity.curFragment.isAdded());
        assertTrue(UserFragment.IS_BATCH_FILTER);
        menu(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddBatchActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The edit intent carries the same batch as the tapped row, compared by id.
        assertEquals(((UserFolderGroup) batches.userBatchAdapter.getItem(1)).get_id(),
                ((UserFolderGroup) edit.intent.getSerializableExtra("userFolderGroup")).get_id());

        // Back from the user list puts BatchFragment back in crossfade_content and clears the
        // batch filter flag.
        main.onBackPressed();
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.crossfade_content) instanceof BatchFragment);
        assertFalse(UserFragment.IS_BATCH_FILTER);
        // A second back on the batch screen asks before exiting.
        main.onBackPressed();
        assertEquals("Are you sure to exit?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void resultsAreRoutedAndTheScreenSurvivesRecreation() throws Exception {
        MainActivity main = start("admin@academy.example", new Intent());
        open(main, ScheduleFragment.class, 12);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.iv_search_filter).performClick();
        Intent filter = shadowOf(main).getNextStartedActivityForResult().intent;
        // receiveResult delivers the filter's extras as if the filter screen had returned them.
        // batchId takes the value of "batch".
        shadowOf(main).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("batch", "g1").putExtra("subject", "s1").putExtra("professor", "u2"));
        assertEquals("g1", main.batchId);

        open(main, BatchFragment.class, 10001, 10003);
        // recreate builds a new activity instance. The static role must survive, and the batch
        // screen must come back.
        controller.recreate();
        TestServer.waitFor(() -> MainActivity.curFragment instanceof BatchFragment && MainActivity.curFragment.getView() != null);
        waitForRows(MainActivity.curFragment, stored("batches", "userGroupName", MainScreenTest::inst101));
        assertEquals("Admin", Constant.selUserPojo.getRolename());

        // Profile management deleted the role: the drawer is rebuilt and its first screen shows.
        MainActivity again = controller.get();
        again.findViewById(R.id.iv_ProfileIcon).performClick();
        Intent manage = shadowOf(again).getNextStartedActivityForResult().intent;
        // isDeleted true makes the screen rebuild the drawer and show the role's first screen,
        // LatestFileTab.
        shadowOf(again).receiveResult(manage, Activity.RESULT_OK, new Intent().putExtra("isDeleted", true));
        TestServer.waitFor(() -> MainActivity.curFragment instanceof LatestFileTab && MainActivity.curFragment.isAdded());
    }

    private static List<Long> drawerIds(MainActivity main) {
        List<Long> ids = new ArrayList<>();
        // Identifiers are read in drawer order, matching the start-up check in MainActivityTest.
        for (IDrawerItem item : main.drawerObj.getDrawerItems()) {
            ids.add(item.getIdentifier());
        }
        return ids;
    }

    @Test
    public void anExamSyncWhileTheProfileListIsShownKeepsTheMenu() throws Exception {
        MainActivity main = start("student@academy.example", new Intent());
        ExamFragment exam = open(main, ExamFragment.class, 13);
        TestServer.waitFor(() -> exam.mSectionsPagerAdapter.uExamTab != null && exam.mSectionsPagerAdapter.uExamTab.swipeRefreshLayout != null);
        List<Long> menu = drawerIds(main);
        View header = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header);
        // Tapping the header shows the profile list. While it is shown, getOriginalDrawerItems
        // keeps the menu items.
        header.performClick();
        assertNotNull("the profile list is shown", main.drawerObj.getOriginalDrawerItems());
        // The exam list's pull to refresh syncs the exams; its reply rebuilds the menu.
        exam.mSectionsPagerAdapter.uExamTab.swipeRefreshLayout.setRefreshing(true);
        Constant.getAllQuiz(Constant.selUserPojo, main, true);
        // Refreshing stops when the exam reply has been handled.
        TestServer.waitFor(() -> !exam.mSectionsPagerAdapter.uExamTab.swipeRefreshLayout.isRefreshing());
        // A second tap hides the profile list, and the drawer shows the rebuilt menu.
        header.performClick();
        List<Long> rebuilt = drawerIds(main);
        // Overview first again, nothing lost and each entry once.
        assertEquals(Long.valueOf(10), rebuilt.get(0));
        // containsAll checks that nothing was lost, and comparing with a set's size checks that no
        // identifier repeats.
        assertTrue(rebuilt.containsAll(menu));
        assertEquals(rebuilt.size(), new HashSet<>(rebuilt).size());
    }

    @Test
    public void typingInTheFileSearchOnAnotherScreenLeavesThatScreen() throws Exception {
        MainActivity main = start("admin@academy.example", new Intent());
        // The file search icon is shown on the admin's first screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search).getVisibility());
        main.findViewById(R.id.iv_search).performClick();
        open(main, ScheduleFragment.class, 12);
        // The EditText is the first child of the search view's first child.
        ViewGroup search = main.findViewById(R.id.search_view);
        ((EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(0)).setText("notes");
        // After typing, the schedule screen is still the current fragment.
        assertTrue(MainActivity.curFragment instanceof ScheduleFragment);
    }

    @Test
    public void contentFiltersKeepOneSyncReceiverWhichDestroyReleases() throws Exception {
        // As Android 14 does for this app's target: a receiver needs an export flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // try/finally clears the property even if an assertion fails, so later tests do not
        // validate export flags.
        try {
            MainActivity main = start("admin@academy.example", new Intent());
            // Each content filter item is applied in turn. After destroy, no receiver for
            // ACTION_SYNC_CONTENT may remain.
            menu(R.id.action_study_material);
            menu(R.id.action_all_file);
            controller.pause().stop().destroy();
            assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(new Intent(Constant.ACTION_SYNC_CONTENT)).isEmpty());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
