/*
 * Drives user management under Robolectric against the local test server. It covers inviting users
 * through step one, step four filled by hand or from contacts, and step two for roles that need
 * batches, courses and subjects; editing a member's assignments; and filtering the user list. Each
 * test reaches the admin's user screen through the drawer, then moves on by building the next
 * activity from the intent the last one started and hands a finished child's result back with
 * result(). Outcomes are checked on toasts, list rows and the records the test server holds for
 * invites, batches, courses and users.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInServer.str;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.activity.AddBatchActivity;
import com.telverio.renraria.app.activity.AddUserStepFourActivity;
import com.telverio.renraria.app.activity.AddUserStepOneActivity;
import com.telverio.renraria.app.activity.AddUserStepTwoActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.contact.ContactsPickerActivity;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.util.MultiSelectSpinnerBase;
import com.telverio.renraria.app.util.NumberButton;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Users (issue 6): invite (step one, step two), edit a member, filter the user list. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Before
    public void setUp() {
        TestServer.start();
        // batchAdded is static and one test adds a batch, so it is emptied before each test.
        AddBatchActivity.batchAdded = "";
        // Set up by hand so Picasso has the context it takes from this provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A phone book of one contact with a mobile and an email. */
    public static class PhoneBook extends ContentProvider {
        /**
         * A fixed contacts provider, registered under the contacts authority by the contacts test:
         * onCreate reports success and every write does nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same rows whatever its URI, selection or order; values are
            // placed by position, so they fit a four-column projection of contact id, display
            // name, MIME type and value, in that order.
            MatrixCursor c = new MatrixCursor(projection);
            // Both rows share contact id 7, so the picker is expected to show one contact holding
            // a mobile number and an email; the email later appears on step four.
            c.addRow(new Object[]{7L, "Sara Khan", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+91 98765 00200"});
            c.addRow(new Object[]{7L, "Sara Khan", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "sara@mail.example"});
            return c;
        }
    }

    private static void idle() {
        // Runs what is already queued on the main looper; unlike TestServer.waitFor it does not
        // wait for replies still on the network.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click makes the work the click posts run before the next check.
        idle();
    }

    private static void toast(String text) {
        // Toasts often follow a server reply, so this waits up to TestServer's limit for the
        // latest one to read exactly the given text.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Takes the next intent the activity started, checks its target class and builds that
        // activity through create, start and resume; the controller is returned so a test can
        // pause and resume it later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Finishes the child and hands its result to the parent that started it. */
    private static void result(Activity parent, Activity child) {
        // A child that has not finished fails here; its result code and intent go to the parent as
        // the answer to the parent's next recorded startActivityForResult, which this call removes
        // from the queue.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The admin's main screen on User Management > User, its Registered tab loaded. */
    private static MainActivity userScreen() throws Exception {
        TestServer.login("admin@academy.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The drawer opens without animation, and each drawer item is clicked by id in turn; the
        // list is measured and laid out before every click because
        // findViewHolderForAdapterPosition only finds bound holders.
        main.drawerObj.getDrawerLayout().openDrawer(GravityCompat.START, false);
        for (long id : new long[]{10001L, 10002L}) {
            RecyclerView rv = main.drawerObj.getRecyclerView();
            rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 800, 4000);
            rv.findViewHolderForAdapterPosition(main.drawerObj.getPosition(id)).itemView.performClick();
            idle();
        }
        // The Registered tab is ready once its adapter holds the six users the server data gives
        // this admin.
        TestServer.waitFor(() -> rows(main).getAdapter().getItemCount() == 6);
        return main;
    }

    private static RecyclerView rows(Activity a) {
        // Lays out the screen's main list at exactly 800 by 4000 so holders for its rows exist.
        return rows(a, R.id.rv_plain_list);
    }

    private static RecyclerView rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        return rv;
    }

    private static String row(Activity a, int pos) {
        // Reads the label of a bound row; a position outside the laid-out rows has no holder.
        return ((TextView) rows(a).findViewHolderForAdapterPosition(pos).itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    /** Step one on the user screen's add button, its lists loaded, the role of the given name picked. */
    private static AddUserStepOneActivity stepOne(MainActivity main) {
        click(main, R.id.fab_add_user);
        AddUserStepOneActivity one = next(main, AddUserStepOneActivity.class).get();
        Spinner roles = one.findViewById(R.id.spinner_nav_role);
        // The role spinner is filled by a load, so the wait ends once it holds six entries; role()
        // skips the first entry, so it is not taken as a role.
        TestServer.waitFor(() -> roles.getAdapter() != null && roles.getAdapter().getCount() == 6);
        return one;
    }

    private static void role(AddUserStepOneActivity one, String role) {
        Spinner roles = one.findViewById(R.id.spinner_nav_role);
        // Index 0 is skipped; a name found twice ends on the later entry, and a name not found
        // leaves the selection as it was.
        for (int i = 1; i < roles.getAdapter().getCount(); i++) {
            if (role.equals(((RolePojo) roles.getAdapter().getItem(i)).getRolename())) roles.setSelection(i);
        }
        idle();
    }

    /** Step four by hand: fills the one empty entry and returns it to step one. */
    private static void addByHand(AddUserStepOneActivity one, String name, String mobile) {
        // The add row opens a dialog whose new-user button starts step four; the filled entry then
        // goes back to step one through result().
        click(one, R.id.ll_AddUser);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_NewUser).performClick();
        ActivityController<AddUserStepFourActivity> four = next(one, AddUserStepFourActivity.class);
        ((EditText) four.get().findViewById(R.id.et_name)).setText(name);
        ((EditText) four.get().findViewById(R.id.et_mobile)).setText(mobile);
        click(four.get(), R.id.btn_done);
        result(one, four.get());
    }

    /** Ticks the named entries of a multi-select spinner's dialog and closes it. */
    private static void pick(Activity a, int spinnerId, String... names) {
        // Opens the spinner's choice dialog and clicks each entry whose text equals a given name,
        // which toggles it, so an entry already ticked is unticked; unmatched names are skipped,
        // and the positive button commits the choices.
        click(a, spinnerId);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        for (String name : names) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // performItemClick needs a view, so one is built from the adapter.
                if (name.equals(lv.getAdapter().getItem(i).toString())) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject invite(String fullname) {
        // The invite record the server stored under the given full name.
        return TestServer.server.find("invites", "fullname", fullname);
    }

    @Test
    public void stepOneChecksRoleUsersAndCountryCodeThenInvitesAnAdminAtOnce() throws Exception {
        // Step one refuses Next with no role, then with no user once Admin is picked, then a
        // mobile with no country code; after that entry is removed and added again with a +91
        // prefix, the admin is invited straight from step one.
        MainActivity main = userScreen();
        AddUserStepOneActivity one = stepOne(main);
        click(one, R.id.btn_next);
        assertEquals("Select Role", ShadowToast.getTextOfLatestToast());
        role(one, "Admin");
        // For Admin the button reads Done, so no step two follows.
        assertEquals("Done", ((Button) one.findViewById(R.id.btn_next)).getText().toString());
        click(one, R.id.btn_next);
        assertEquals("Add User", ShadowToast.getTextOfLatestToast());

        addByHand(one, "Meena Iyer", "98765 00100");
        click(one, R.id.btn_next);
        assertEquals("Please enter country code!", ShadowToast.getTextOfLatestToast());
        // The refused entry is removed first so only the corrected one is sent.
        rows(one, R.id.rv_recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove).performClick();
        addByHand(one, "Meena Iyer", "+91 98765 00100");
        click(one, R.id.btn_next);
        toast("Invite Sent to 1 Admin");
        assertTrue(one.isFinishing());
        assertEquals("2", str(invite("Meena Iyer"), "roleid"));
        // The stored mobile loses its spaces: "+91 98765 00100" becomes "+919876500100".
        assertEquals("+919876500100", str(invite("Meena Iyer"), "mobile"));
        // Back on the user screen, the Invited tab lists the new invitation with the two pending ones.
        ((ViewPager) main.findViewById(R.id.pager_user)).setCurrentItem(1);
        idle();
        UserFragment users = (UserFragment) MainActivity.curFragment;
        // Both the data and the adapter are checked because the Invited tab fills from a load; the
        // new invitation comes last, after the two already pending.
        TestServer.waitFor(() -> users.data.size() == 3 && users.userBatchAdapter.getItemCount() == 3);
        assertEquals("Meena Iyer", ((UserPojo) users.data.get(2)).getFullname());
    }

    @Test
    public void stepTwoAddsCourseAndBatchThenInvitesAContactWithAssignments() throws Exception {
        MainActivity main = userScreen();
        AddUserStepOneActivity one = stepOne(main);
        role(one, "Student");
        // For Student the button reads Next, so step two follows step one; the invitee comes from
        // contacts, and a course and a batch are added on the way.
        assertEquals("Next", ((Button) one.findViewById(R.id.btn_next)).getText().toString());
        // From contacts: the picker lists the phone book, step four checks the entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Reading contacts needs the permission, and PhoneBook is registered under the contacts
        // authority so the picker's queries reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        click(one, R.id.ll_AddUser);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_PickFromContact).performClick();
        ContactsPickerActivity picker = next(one, ContactsPickerActivity.class).get();
        ((ListView) picker.findViewById(R.id.lv_contacts)).setItemChecked(0, true);
        click(picker, R.id.btn_done);
        result(one, picker);
        // After the picker's result, step one starts step four with the contact's details filled
        // in.
        AddUserStepFourActivity four = next(one, AddUserStepFourActivity.class).get();
        assertEquals("sara@mail.example", ((EditText) four.findViewById(R.id.et_email)).getText().toString());
        click(four, R.id.btn_done);
        result(one, four);
        click(one, R.id.btn_next);
        ActivityController<AddUserStepTwoActivity> c2 = next(one, AddUserStepTwoActivity.class);
        AddUserStepTwoActivity two = c2.get();

        // A course by the add-field dialog: a taken name is refused, a new one reloads the lists.
        click(two, R.id.fab_course);
        View field = ShadowDialog.getLatestDialog().findViewById(R.id.et_Name);
        ((EditText) field).setText("NEET");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Done).performClick();
        // The name NEET is already taken on the server, so the dialog is refused with this
        // message; a fresh name is then accepted.
        toast("Course NEET already exists.");
        click(two, R.id.fab_course);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_Name)).setText("Foundation");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Done).performClick();
        toast("Course added successfully!");
        // A batch by AddBatchActivity: the lists reload when step two shows again.
        click(two, R.id.fab_batch);
        AddBatchActivity batch = next(two, AddBatchActivity.class).get();
        ((EditText) batch.findViewById(R.id.et_batch_name)).setText("Crash Course");
        click(batch, R.id.btn_save);
        // Saving the batch is asynchronous; the batch screen finishing means the server answered.
        TestServer.waitFor(batch::isFinishing);
        // Pausing and resuming step two makes it reload its lists, so the new batch shows up as a
        // third entry; mSelected holds one flag per batch.
        c2.pause().resume();
        MultiSelectSpinnerBase<?> batches = two.findViewById(R.id.multiSelectSpinner_Batch);
        TestServer.waitFor(() -> batches.mSelected.length == 3);

        pick(two, R.id.multiSelectSpinner_Batch, "Crash Course");
        pick(two, R.id.multiSelectSpinner_Course, "Foundation");
        pick(two, R.id.multiSelectSpinner_Subject, "Physics", "Chemistry");
        // The subject spinner shows the picks joined by a comma and two spaces, in list order.
        assertEquals("Physics,  Chemistry", ((TextView) two.findViewById(R.id.multiSelectSpinner_Subject)).getText().toString());
        click(two, R.id.btn_next);
        toast("Invite Sent to 1 Student");
        JsonObject sara = invite("Sara Khan");
        String batchId = TestServer.server.find("batches", "userGroupName", "Crash Course").get("_id").getAsString();
        String courseId = TestServer.server.find("courses", "name", "Foundation").get("_id").getAsString();
        // The invite must hold exactly the new batch id, the new course id and the two subject
        // ids, with the mobile's spaces removed and no branch list sent at all.
        assertEquals("[\"" + batchId + "\"]", sara.get("groupidList").toString());
        assertEquals("[\"" + courseId + "\"]", sara.get("courseidList").toString());
        assertEquals("[\"s1\",\"s2\"]", sara.get("subjectidList").toString());
        assertEquals("+919876500200", str(sara, "mobile"));
        assertTrue(!sara.has("branchidList"));
    }

    @Test
    public void editingAMemberChangesSubjectsAndDevices() throws Exception {
        MainActivity main = userScreen();
        int riya = -1;
        // Finds the student's row among the six by its label, which joins name and role.
        for (int i = 0; i < 6; i++) if (row(main, i).equals("Riya Sharma (Student)")) riya = i;
        rows(main).findViewHolderForAdapterPosition(riya).itemView.performClick();
        AddUserStepTwoActivity two = next(main, AddUserStepTwoActivity.class).get();
        MultiSelectSpinnerBase<?> subjects = two.findViewById(R.id.multiSelectSpinner_Subject);
        // One flag per subject in list order: the first and third are ticked when editing starts.
        assertArrayEquals(new boolean[]{true, false, true}, subjects.mSelected);
        assertEquals("JEE Morning Batch", ((TextView) two.findViewById(R.id.multiSelectSpinner_Batch)).getText().toString());
        NumberButton devices = two.findViewById(R.id.number_button);
        assertEquals(1, devices.getNumber());
        // nb_add raises the device count from 1 to 2.
        click(two, R.id.nb_add);
        // Mathematics is already ticked, so pick unticks it, and the stored membership keeps the
        // single subject id "s1" with the batch unchanged.
        pick(two, R.id.multiSelectSpinner_Subject, "Mathematics");
        click(two, R.id.btn_next);
        TestServer.waitFor(two::isFinishing);
        JsonObject m = TestServer.server.find("users", "_id", "u3").getAsJsonArray("memberships").get(0).getAsJsonObject();
        assertEquals(2, m.get("allowedDevices").getAsInt());
        assertEquals("[\"s1\"]", m.get("subjectidList").toString());
        assertEquals("[\"g1\"]", m.get("groupidList").toString());
    }

    @Test
    public void filterNarrowsTheListToThePickedBatchAndRole() throws Exception {
        MainActivity main = userScreen();
        idle();
        MenuItem filter = MainActivity.toolbar1.getMenu().findItem(R.id.action_filter);
        // The filter item may sit on either toolbar, so the second is tried when the first lacks
        // it.
        if (filter == null) filter = MainActivity.toolbar.getMenu().findItem(R.id.action_filter);
        assertTrue(filter.isVisible());
        // The handler is called directly rather than through a click; peek leaves the request
        // queued so result() can take it as the one being answered.
        main.onOptionsItemSelected(filter);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddUserStepTwoActivity two = Robolectric.buildActivity(AddUserStepTwoActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, two.findViewById(R.id.ll_Roles).getVisibility());
        pick(two, R.id.multiSelectSpinner_Batch, "NEET Evening Batch");
        click(two, R.id.btn_next);
        result(main, two);
        // The filtered list reloads from the server; two rows remain, a professor before the
        // student.
        TestServer.waitFor(() -> rows(main).getAdapter().getItemCount() == 2);
        assertEquals("Vikram Mehta (Professor)", row(main, 0));
        assertEquals("Kabir Singh (Student)", row(main, 1));

        main.onOptionsItemSelected(filter);
        intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        two = Robolectric.buildActivity(AddUserStepTwoActivity.class, intent).setup().get();
        pick(two, R.id.multiSelectSpinner_Role, "Student");
        click(two, R.id.btn_next);
        result(main, two);
        // A new run of the filter screen starts without the last run's batch.
        TestServer.waitFor(() -> rows(main).getAdapter().getItemCount() == 2 && row(main, 0).equals("Riya Sharma (Student)"));
    }
}
