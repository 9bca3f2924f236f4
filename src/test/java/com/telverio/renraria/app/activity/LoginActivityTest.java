/*
 * Drives the login screen under Robolectric against the local TestServer by typing into the login
 * id and password fields, pressing login, and then checking toasts, the next launched activity
 * with its extras, and the saved preferences. Server replies arrive later, so checks wait through
 * TestServer.waitFor or stepUntil instead of asserting at once. setUp builds a fresh LoginActivity
 * for each test. Tests that need a saved session call TestServer.login first and then build a
 * second activity, so the redirect it makes at start can be observed.
 */
package com.telverio.renraria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.TestServer;
import com.telverio.renraria.app.activity.registration.InviteUserLoginActivity;
import com.telverio.renraria.app.activity.registration.RecoverUserNameStepOneActivity;
import com.telverio.renraria.app.activity.registration.SignUpStepOneActivity;
import com.telverio.renraria.rest.pojo.AuthPojo;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built anew in setUp for each test. The helpers below read its views and its queue of started
     * intents.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the screen exists only once the server is up.
        TestServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String loginId, String password) {
        ((IntlPhoneInput) activity.findViewById(R.id.ipi_phone_input)).mPhoneEdit.setText(loginId);
        ((TextView) activity.findViewById(R.id.edit_pass)).setText(password);
        // The click runs the screen's checks and, if they pass, sends the request. Any reply is
        // handled later, on the looper.
        activity.findViewById(R.id.btn_login).performClick();
    }

    private Intent nextStarted() {
        // peekNextStartedActivity leaves the intent queued while waiting, and
        // getNextStartedActivity then removes it. Repeated calls therefore return successive
        // launches in the order they happened.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared. A toast with the same text shown earlier in the test
        // satisfies the wait at once.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper one task at a time, so a screen state that the next answer replaces can be seen. */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is 10 000 ms from the first call. The check is made before each task, so a
        // condition that is already true returns without running anything.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                // When the looper is idle, a short sleep gives background replies time to post
                // their work before the next check.
                Thread.sleep(5);
            } else {
                // Running exactly one task per loop stops as soon as the condition holds, before
                // later tasks can change the screen again.
                looper.runOneTask();
            }
        }
    }

    @Test
    public void userWithRolesSyncsThenOpensMainScreen() throws Exception {
        logIn("admin@academy.example", "admin123");
        // Stepping task by task catches the first message before the next reply replaces it with
        // "Loading Screen...".
        stepUntil(() -> activity.findViewById(R.id.tv_msg) != null);
        assertEquals("Syncing your data...", ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Loading Screen...", ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());
        // A successful login is stored under the key isUserLogedIn in the SP_MBL preferences,
        // spelled as the app stores it.
        assertTrue(activity.getSharedPreferences("SP_MBL", 0).getBoolean("isUserLogedIn", false));
    }

    @Test
    public void userWithoutRolesOpensMainScreenAsNewUser() {
        logIn("newuser@academy.example", "newuser123");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // An account without roles is still sent to MainActivity, with the extra newUser set to
        // "Y".
        assertEquals("Y", main.getStringExtra("newUser"));
    }

    @Test
    public void aSavedLoginOpensTheMainScreenOnTheNextStart() throws Exception {
        TestServer.login("student@academy.example");
        // With a saved session, building the activity launches MainActivity during setup itself.
        // The intent is therefore read without waiting, and the login screen has already finished.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = shadowOf(restarted).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A saved user with roles gets no newUser extra. Only the no-roles case sets it.
        assertNull(main.getStringExtra("newUser"));
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void aSavedLoginWithoutRolesResumesAsANewUser() throws Exception {
        TestServer.login("newuser@academy.example");
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Y", shadowOf(restarted).getNextStartedActivity().getStringExtra("newUser"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsGiveToasts() {
        // The empty-field checks run before any request, login id first and then password. That is
        // why both toasts are read without waiting.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter Login Id", ShadowToast.getTextOfLatestToast());
        logIn("admin@academy.example", "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());

        logIn("admin@academy.example", "wrong-password");
        waitForToast("Invalid login ID & Password.");
        // After the server's rejection toast, no launch has been queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inviteOnlyAccountOpensItsInvitations() {
        logIn("invited@academy.example", "invite123");
        Intent invite = nextStarted();
        assertEquals(InviteUserLoginActivity.class.getName(), invite.getComponent().getClassName());
        // The invite screen receives the login reply as a serializable AuthPojo under the key
        // "auth".
        assertEquals("invited@academy.example", ((AuthPojo) invite.getSerializableExtra("auth")).getLoginId());

        // The captured intent is used to build the invite screen, as if it had been launched. Its
        // list shows both invitations, each as role, a dash, then the institute.
        InviteUserLoginActivity screen = Robolectric.buildActivity(InviteUserLoginActivity.class, invite).setup().get();
        ListView invites = screen.findViewById(R.id.lv_invites);
        assertEquals(2, invites.getAdapter().getCount());
        assertEquals("Student - Sample Coaching Institute", invites.getAdapter().getItem(0).toString());
    }

    @Test
    public void phoneLoginNeedsAValidNumberAndSendsItInE164() throws Exception {
        IntlPhoneInput ipi = activity.findViewById(R.id.ipi_phone_input);
        ipi.mCountrySpinner.setSelection(0); // IN +91
        // Five digits fail the number check for the selected country, which produces the toast
        // below.
        logIn("12345", "student123");
        waitForToast("Invalid mobile number or country.");

        logIn("9876500003", "student123");
        // tv_msg appearing shows that the valid number got past the check and the login went
        // ahead.
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_msg) != null);
        // The field reports the number in E.164 form: "+91" plus "9876500003" gives
        // "+919876500003".
        assertEquals("+919876500003", ipi.getText());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        activity.findViewById(R.id.tv_forgot).performClick();
        // The forgot-password dialog has its own IntlPhoneInput, separate from the screen's field.
        // It takes an email address here as well.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((IntlPhoneInput) dialog.findViewById(R.id.ipi_phone_input)).mPhoneEdit.setText("student@academy.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast repeats the server's reply, with the address masked, word for word.
        waitForToast("Password reset instructions have been sent to s***@academy.example.");
    }

    @Test
    public void linksOpenCustomTabsAndScreens() {
        activity.findViewById(R.id.tv_tc).performClick();
        // Each link launches an intent whose data is the page URL. nextStarted consumes it, so the
        // next check sees only the next launch.
        assertEquals("http://www.app-vendor.example/TermsofUse.html", nextStarted().getDataString());
        activity.findViewById(R.id.tv_pp).performClick();
        assertEquals("http://www.app-vendor.example/privacy-policy.html", nextStarted().getDataString());

        activity.findViewById(R.id.tv_user_name).performClick();
        Intent recover = nextStarted();
        assertEquals(RecoverUserNameStepOneActivity.class.getName(), recover.getComponent().getClassName());
        // Username recovery starts at step one, marked by the boolean extra recoverStep1.
        assertTrue(recover.getBooleanExtra("recoverStep1", false));
        activity.findViewById(R.id.tv_JoinExam).performClick();
        assertEquals(JoinExamActivity2.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.btn_reg).performClick();
        Intent register = nextStarted();
        assertEquals(SignUpStepOneActivity.class.getName(), register.getComponent().getClassName());
        // Registration passes the flag "Login" and closes the login screen behind it.
        assertEquals("Login", register.getStringExtra("flag"));
        assertTrue(activity.isFinishing());
    }
}
