/*
 * Checks the enrolment request screens with Robolectric and TestServer. A test logs in, builds
 * MainActivity, walks the drawer by entry id and the toolbar menu, then follows each started
 * intent by building the activity it names. It finally compares view text, toasts and the records
 * in TestServer.server. Helpers lay lists out at a fixed size so row views exist to be tapped.
 * Some tests hold the lock on TestServer.server while acting, or sleep and idle the main looper,
 * to control whether a server reply is handled before or after the user's next step.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.adapter.EnrollRequestAdapter;
import com.telverio.renraria.app.activity.BatchActivity;
import com.telverio.renraria.app.activity.EnrollActivity;
import com.telverio.renraria.app.activity.EnrollHistoryActivity;
import com.telverio.renraria.app.activity.EnrollPendingRequestActivity;
import com.telverio.renraria.app.activity.EnrollRequestActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.fragment.EnrollFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Enrolment requests (issue 8): the admin's overview, lists by kind, the overview fragment, a user's own requests. */
@RunWith(RobolectricTestRunner.class)
public class EnrollTest {

    /**
     * Used to build intents directly, grant permissions and read shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void idle() {
        // Runs the tasks due on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MainActivity main(String loginId) throws Exception {
        TestServer.login(loginId);
        // Built but not made visible; the idle lets the first screen's posted work finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Opens the drawer and taps its entries, as a user would (a group entry expands). */
    private static void drawer(MainActivity main, long... ids) {
        // Opened without animation so its rows can be tapped at once.
        main.drawerObj.getDrawerLayout().openDrawer(GravityCompat.START, false);
        for (long id : ids) {
            RecyclerView rv = main.drawerObj.getRecyclerView();
            // The list is re-measured before each tap because the previous tap can add rows, as an
            // expanded group does; 800 x 4000 px is enough for the entries these tests tap.
            rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 800, 4000);
            // getPosition maps a drawer entry id to its adapter position; a view holder exists
            // only for a laid-out row.
            rv.findViewHolderForAdapterPosition(main.drawerObj.getPosition(id)).itemView.performClick();
            // Lets the tap's expansion or fragment change finish before the next id is tapped.
            idle();
        }
    }

    /** Taps a toolbar menu entry of the main screen, which must be shown. */
    private static void menu(MainActivity main, int id) {
        // Idles first so a menu set up by posted work is in place.
        idle();
        // The menu is on whichever toolbar is the support action bar.
        MenuItem item = MainActivity.toolbar1.getMenu().findItem(id);
        if (item == null) item = MainActivity.toolbar.getMenu().findItem(id);
        // Fails on a hidden entry, which onOptionsItemSelected would otherwise still run.
        assertTrue(item.isVisible());
        // Called directly instead of through a click on the toolbar.
        main.onOptionsItemSelected(item);
    }

    /** Starts the activity the given one started last, which must be of the given class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Takes the oldest start still queued on the shadow, so each call uses up one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through its start-up lifecycle.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static RecyclerView rows(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits for the adapter and the exact count before laying out, so the row holders match
        // the loaded data.
        TestServer.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        return rv;
    }

    private static void clickRow(RecyclerView rv, int pos, int viewId) {
        // Taps a view inside the row, not the row itself.
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(viewId).performClick();
    }

    private static String status(String requestId) {
        return TestServer.server.find("enrollRequests", "_id", requestId).get("status").getAsString();
    }

    private static boolean memberOf(String userId, String batchId) {
        JsonObject user = TestServer.server.find("users", "_id", userId);
        // The regex runs over the user's JSON text: "roleid":"9" and then, in the same object, a
        // groupidList array holding the batch id. For example,
        // {"roleid":"9","groupidList":["g1","g2"]} matches g2. [^}]* keeps the match within one
        // object and [^]]* within one array, so roleid must come before groupidList.
        return user.toString().matches(".*\"roleid\":\"9\"[^}]*\"groupidList\":\\[[^]]*\"" + batchId + "\".*");
    }

    /** Admin: User Management > User, menu "Enroll" opens the overview with its three cards. */
    private ActivityController<EnrollActivity> overview() throws Exception {
        MainActivity main = main("admin@academy.example");
        // The group entry, then its User entry.
        drawer(main, 10001L, 10002L);
        menu(main, R.id.action_edit_batch);
        ActivityController<EnrollActivity> c = next(main, EnrollActivity.class);
        // Both cards' names must be filled before the overview is used.
        TestServer.waitFor(() -> text(c.get(), R.id.tv_Name).length() > 0 && text(c.get(), R.id.tv_Name1).length() > 0);
        return c;
    }

    @Test
    public void overviewDialsDeletesRejectsAndAcceptsIntoAPickedBatch() throws Exception {
        ActivityController<EnrollActivity> c = overview();
        EnrollActivity ea = c.get();
        // The first card shows the oldest pending request with its comment and batch, plus the
        // count still pending.
        assertEquals("Neha Verma", text(ea, R.id.tv_Name));
        assertEquals("Comment : Looking for weekend JEE classes", text(ea, R.id.tv_Comment));
        assertEquals("JEE Morning Batch", text(ea, R.id.tv_BatchName));
        assertEquals("2 requests pending", text(ea, R.id.tv_Info));
        // tv_Name1 belongs to the second card, whose entries are visits.
        assertEquals("Meera Pillai", text(ea, R.id.tv_Name1));

        // From the overview activity the call button opens the dialer, with no CALL_PHONE request.
        ea.findViewById(R.id.iv_Calling).performClick();
        Intent dial = shadowOf(ea).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919876500006", dial.getDataString());

        // Deleting the second card's entry loads the next one into it.
        ea.findViewById(R.id.iv_Delete1).performClick();
        TestServer.waitFor(() -> "Rohan Das".equals(text(ea, R.id.tv_Name1)));
        assertEquals("Visit deleted!", ShadowToast.getTextOfLatestToast());

        // Rejecting the first card's request brings the next one into the first card.
        ea.findViewById(R.id.btn_Reject).performClick();
        TestServer.waitFor(() -> "Riya Sharma".equals(text(ea, R.id.tv_Name)));
        assertEquals("Invitation rejected!", ShadowToast.getTextOfLatestToast());

        // Riya's custom request: pick the NEET batch for her.
        ea.findViewById(R.id.btn_SelectBatch).performClick();
        // The batch picker opens as "Owner" for institute 101.
        BatchActivity batch = next(ea, BatchActivity.class).get();
        assertEquals("Owner", batch.getIntent().getStringExtra("Flag"));
        assertEquals("101", batch.getIntent().getStringExtra("InstId"));
        ListView lv = batch.findViewById(R.id.listView);
        TestServer.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("NEET Evening Batch", lv.getItemAtPosition(1));
        // Picking the second batch accepts the custom request into it and closes the picker.
        shadowOf(lv).performItemClick(1);
        TestServer.waitFor(batch::isFinishing);
        assertEquals("Invitation accepted!", ShadowToast.getTextOfLatestToast());
        // The user is now in g2 with roleid 9.
        assertTrue(memberOf("u3", "g2"));

        // Back on the overview: no custom request is left.
        c.pause().resume();
        TestServer.waitFor(() -> ea.findViewById(R.id.rl_CustomRequest).getVisibility() == View.GONE);

        // Parallel arrays: each link must open EnrollRequestActivity with the flag at the same
        // index.
        int[] links = {R.id.tv_SeeMore2, R.id.cv_BatchRequest, R.id.tv_SeeMore};
        String[] flags = {"SU", "BR", "CR"};
        for (int i = 0; i < links.length; i++) {
            ea.findViewById(links[i]).performClick();
            Intent list = shadowOf(ea).getNextStartedActivity();
            assertEquals(EnrollRequestActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(flags[i], list.getStringExtra("Flag"));
        }
    }

    @Test
    public void batchListSearchesAcceptsAndRejectsFromRows() throws Exception {
        EnrollActivity ea = overview().get();
        // tv_SeeMore1 opens the requests grouped by batch.
        ea.findViewById(R.id.tv_SeeMore1).performClick();
        EnrollPendingRequestActivity pending = next(ea, EnrollPendingRequestActivity.class).get();
        ListView groups = pending.findViewById(R.id.listView);
        TestServer.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // Each group row reads "batch - N requests pending".
        assertEquals("JEE Morning Batch - 2 requests pending", groups.getItemAtPosition(0));
        // The first group opens its requests under the title "Batch Requests".
        shadowOf(groups).performItemClick(0);
        ActivityController<EnrollRequestActivity> c = next(pending, EnrollRequestActivity.class);
        EnrollRequestActivity era = c.get();
        assertEquals("Batch Requests", era.getTitle().toString());

        // Newest first: Kabir, then Arjun. Search finds Arjun; accept him from his row.
        RecyclerView rv = rows(era, 2);
        ((EditText) era.findViewById(R.id.et_SearchView)).setText("arj");
        rv = rows(era, 1);
        // Accepts from the row's own button.
        clickRow(rv, 0, R.id.btn_Accept);
        // rv is reassigned below, so a final copy is needed for the lambdas.
        RecyclerView list = rv;
        // After accepting, the list reloads and only the other request remains.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1
                && "Kabir Singh".equals(((EnrollRequestAdapter) list.getAdapter()).getItem(0).getFullname()));
        assertEquals("Invitation accepted!", ShadowToast.getTextOfLatestToast());
        assertTrue(memberOf("u7", "g1"));

        rv = rows(era, 1);
        // Rejects the last request of the group.
        clickRow(rv, 0, R.id.btn_Reject);
        // The emptied JEE group is gone from the reloaded list (Position 0 now reads the next batch group).
        TestServer.waitFor(() -> !"Kabir Singh".equals(((EnrollRequestAdapter) list.getAdapter()).getItem(0).getFullname()));
        assertEquals("Invitation rejected!", ShadowToast.getTextOfLatestToast());
        assertEquals("REJECTED", TestServer.server.find("enrollRequests", "_id", "er5").get("status").getAsString());

        // History opens with the same flag, BR, as the list it came from.
        era.findViewById(R.id.iv_History).performClick();
        assertEquals("BR", next(era, EnrollHistoryActivity.class).get().getIntent().getStringExtra("Flag"));
    }

    @Test
    public void signUpListHasNoActionsAndCustomListShowsComments() throws Exception {
        // The activity is built straight from an intent, so Constant.selUserPojo is set here from
        // the admin's first role.
        Constant.selUserPojo = TestServer.login("admin@academy.example").getUserRoleList().get(0);
        EnrollRequestActivity su = Robolectric.buildActivity(EnrollRequestActivity.class,
                new Intent(app, EnrollRequestActivity.class).putExtra("Flag", "SU")).setup().get();
        RecyclerView rv = rows(su, 2);
        // Sign-up rows have their accept and reject actions hidden.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_Actions).getVisibility());

        EnrollRequestActivity cr = Robolectric.buildActivity(EnrollRequestActivity.class,
                new Intent(app, EnrollRequestActivity.class).putExtra("Flag", "CR")).setup().get();
        rv = rows(cr, 2);
        // Custom requests show their comment in the row's detail text.
        assertEquals("Comment : Please add me to the chemistry doubt sessions",
                ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_Detail)).getText().toString());
    }

    /** Typing in the search box before the list has arrived finds nothing, then the list shows. */
    @Test
    public void searchTypedBeforeTheListArrives() throws Exception {
        Constant.selUserPojo = TestServer.login("admin@academy.example").getUserRoleList().get(0);
        // Declared outside the block so it can be used after the lock is released.
        EnrollRequestActivity cr;
        synchronized (TestServer.server) { // the server answers only once the user has typed
            cr = Robolectric.buildActivity(EnrollRequestActivity.class,
                    new Intent(app, EnrollRequestActivity.class).putExtra("Flag", "CR")).setup().get();
            ((EditText) cr.findViewById(R.id.et_SearchView)).setText("riya");
        }
        // In the end both custom requests show, the same count the list has without a search.
        rows(cr, 2);
    }

    @Test
    public void overviewFragmentInMainScreenAsksForCallPermissionThenCalls() throws Exception {
        MainActivity main = main("admin@academy.example");
        // The group entry, then the entry that shows EnrollFragment inside the main screen.
        drawer(main, 10001L, 10101L);
        TestServer.waitFor(() -> MainActivity.curFragment instanceof EnrollFragment && MainActivity.curFragment.getView() != null
                && "Neha Verma".equals(((TextView) MainActivity.curFragment.getView().findViewById(R.id.tv_Name)).getText().toString()));
        View overview = MainActivity.curFragment.getView();
        assertEquals("JEE Morning Batch", ((TextView) overview.findViewById(R.id.tv_BatchName)).getText().toString());

        // Without CALL_PHONE the first tap asks for it and records in SP_MBL that it was asked.
        overview.findViewById(R.id.iv_Calling).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(app.getSharedPreferences("SP_MBL", 0).getBoolean(Manifest.permission.CALL_PHONE, false));

        // With the permission granted, the same tap calls at once with ACTION_CALL instead of
        // opening the dialer.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        overview.findViewById(R.id.iv_Calling).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919876500006", call.getDataString());
    }

    /** A delete answered after the user has gone on to another screen of the drawer. */
    @Test
    public void overviewFragmentLeftBeforeTheAnswer() throws Exception {
        MainActivity main = main("admin@academy.example");
        drawer(main, 10001L, 10101L);
        TestServer.waitFor(() -> MainActivity.curFragment instanceof EnrollFragment && MainActivity.curFragment.getView() != null
                && "Meera Pillai".equals(((TextView) MainActivity.curFragment.getView().findViewById(R.id.tv_Name1)).getText().toString()));
        // Counted before the delete so the wait below can detect the server's removal.
        int visits = TestServer.server.list("visits").size();
        synchronized (TestServer.server) { // the server answers only once the user has left
            // The delete is sent and the drawer moves to the User entry before the lock is
            // released.
            MainActivity.curFragment.getView().findViewById(R.id.iv_Delete1).performClick();
            drawer(main, 10002L);
        }
        TestServer.waitFor(() -> TestServer.server.list("visits").size() == visits - 1);
        // The sleep gives the delete's reply time to be posted, and idle then runs it while
        // UserFragment is shown.
        Thread.sleep(300);
        idle();
        // Handling the late reply leaves the user on the screen they chose.
        assertTrue(MainActivity.curFragment instanceof UserFragment);
    }

    @Test
    public void studentWithdrawsOwnPendingRequestButNotAnAcceptedOne() throws Exception {
        MainActivity main = main("student@academy.example");
        // Drawer entry 14, then the toolbar's request entry, opens the user's own request history.
        drawer(main, 14L);
        menu(main, R.id.action_request);
        EnrollHistoryActivity history = next(main, EnrollHistoryActivity.class).get();

        // Newest first: NEET batch request, custom request, an accepted JEE request.
        RecyclerView rv = rows(history, 3);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sample Coaching Institute", ((TextView) row.findViewById(R.id.tv_InstName)).getText().toString());
        assertEquals("NEET Evening Batch", ((TextView) row.findViewById(R.id.tv_BatchName)).getText().toString());
        assertEquals("Comment : Please add me to the chemistry doubt sessions",
                ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_Comment)).getText().toString());

        // Withdraw asks for confirmation first; OK sends it.
        clickRow(rv, 0, R.id.tv_Withdraw);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to Withdraw this Request?", ((TextView) confirm.findViewById(R.id.tv_Msg)).getText().toString());
        confirm.findViewById(R.id.tv_Ok).performClick();
        // The withdrawn request's row is gone, and er3 is WITHDRAWN on the server.
        rv = rows(history, 2);
        assertEquals("Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("WITHDRAWN", TestServer.server.find("enrollRequests", "_id", "er3").get("status").getAsString());

        // The accepted request cannot be withdrawn: the row stays.
        clickRow(rv, 1, R.id.tv_Withdraw);
        // Confirming on the accepted request gives "Failed!", and the list keeps both rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_Ok).performClick();
        TestServer.waitFor(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** Two withdrawals sent before the first is answered each take their own row off. */
    @Test
    public void withdrawalsAnsweredAfterAnotherIsSentRemoveTheirOwnRows() throws Exception {
        MainActivity main = main("student@academy.example");
        drawer(main, 14L);
        menu(main, R.id.action_request);
        EnrollHistoryActivity history = next(main, EnrollHistoryActivity.class).get();
        RecyclerView rv = rows(history, 3);
        // Confirms the first withdrawal, then opens the second row's dialog before the first reply
        // is handled.
        clickRow(rv, 0, R.id.tv_Withdraw);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_Ok).performClick();
        clickRow(rv, 1, R.id.tv_Withdraw);
        // The first withdrawal is answered (its reply waiting on the main thread) before the second is sent.
        for (int i = 0; i < 500 && !"WITHDRAWN".equals(status("er3")); i++) Thread.sleep(20);
        // Gives the first reply time to be posted before the second confirmation is tapped.
        Thread.sleep(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_Ok).performClick();
        TestServer.waitFor(() -> "WITHDRAWN".equals(status("er4")));
        // Rows 0 and 1 each removed their own row, leaving only the accepted JEE request.
        rv = rows(history, 1);
        assertEquals("JEE Morning Batch", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_BatchName)).getText().toString());
    }
}
