/*
 * Checks MainActivity's start-up and session handling against the TestServer. A saved login made
 * with TestServer.login lets the activity be built directly. The tests then read the drawer's item
 * identifiers, the active role in the static Constant.selUserPojo, shown dialogs, started services
 * and activities, and the SP_MBL preferences. Picasso's provider is set up before each test, since
 * the main screen loads images.
 */
package com.telverio.renraria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.TestServer;
import com.telverio.renraria.app.core.AuthSyncService;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context is used to read the shared preferences and the services the activity
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Picasso.get() takes its context from this provider, so the provider is set up before any
        // activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private MainActivity startMain(String loginId) throws Exception {
        TestServer.login(loginId);
        // Logging in first makes MainActivity start with a saved session instead of being empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup. Replies from the server still need
        // TestServer.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String message(android.app.Dialog dialog) {
        // Reads the platform message view, which AlertDialog uses for its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startBuildsTheRoleDrawerAndShowsItsFirstScreen() throws Exception {
        MainActivity activity = startMain("admin@academy.example");

        List<Long> ids = new ArrayList<>();
        // The identifiers are collected in drawer order, so the assertion below also checks where
        // each item sits.
        for (IDrawerItem item : activity.drawerObj.getDrawerItems()) {
            ids.add(item.getIdentifier());
        }
        // Admin: Resource, User Management, Report group, Calendar, Exam, Assessment, About,
        // Communication Center, Setup (insert positions count the account header); no flat Report
        // (non-admins only), no Overview (students, professors, parents).
        assertEquals(Arrays.asList(11L, 10001L, 14001L, 12L, 13L, 17001L, 15L, 18L, 10004L), ids);
        // curFragment is static. The wait ends only once the admin's first screen, LatestFileTab,
        // is attached.
        TestServer.waitFor(() -> MainActivity.curFragment instanceof LatestFileTab && MainActivity.curFragment.isAdded());
        assertEquals("Admin", Constant.selUserPojo.getRolename());
    }

    @Test
    public void refusedReAuthenticationAsksToLogInAgain() throws Exception {
        TestServer.login("student@academy.example");
        // Changing the saved password after login makes the next re-authentication fail. commit()
        // writes it at once, before the activity is built.
        app.getSharedPreferences("SP_MBL", 0).edit().putString("Password", "changed-elsewhere").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Robolectric only records started services. The test takes the recorded intent and runs
        // AuthSyncService itself, with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AuthSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AuthSyncService.class, started).create().startCommand(0, 1);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Something went wrong. Please login again.".equals(message(ShadowDialog.getLatestDialog())));
        // The activity stays open until the user answers the dialog.
        assertFalse(activity.isFinishing());

        // Ok signs out: the login screen opens and the logout's progress dialog is closed.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The sign-out work finishes later, so the test waits for the login screen's launch to be
        // queued.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is now the logout's progress dialog, and it has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutAsksThenSignsOutAndReturnsToLogin() throws Exception {
        MainActivity activity = startMain("student@academy.example");

        // tv_Logout only asks first. Nothing is cleared until the positive button is pressed.
        activity.findViewById(com.telverio.renraria.app.R.id.tv_Logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Logout?", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waiting for the activity to finish shows that the sign-out work has completed.
        TestServer.waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = app.getSharedPreferences("SP_MBL", 0);
        // Logout clears the login flag, removes the stored SP_UPO entry and resets the static
        // selected user.
        assertFalse(sp.getBoolean("isUserLogedIn", false));
        assertNull(sp.getString("SP_UPO", null));
        assertNull(Constant.selUserPojo);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versionCheckAsksToUpdateWhenServerCodesAreAboveInstalled() throws Exception {
        // The data's codes (latest 119, force 100) are not both above the installed 119: publish
        // a newer version.
        JsonObject android = TestServer.server.list("appVersions").get(0).getAsJsonObject().getAsJsonObject("android");
        // These are set before startMain, so the version check made at start reads 121 and 120.
        // Both are above the installed 119.
        android.addProperty("latestVersionCode", 121);
        android.addProperty("forceUpdateVersionCode", 120);
        startMain("student@academy.example");
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("A new version is available. Please update.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The update dialog is still shown and has not been dismissed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
