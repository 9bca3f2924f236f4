package com.telverio.renraria.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.AuthPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: the stand-in server in the test process, the app pointed at it, and a logged-in user.
 */
public final class TestServer {

    public static StandInServer server;

    private TestServer() {
    }

    /**
     * Starts the server once (per class loader) on a free loopback port, points AppConfig at it,
     * reloads its data and clears the app's static login state. Call before anything touches RestApi.
     */
    public static synchronized void start() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        AppConfig.serviceUrl = "http://127.0.0.1:" + server.port();
        AppConfig.SERVICE_URL = AppConfig.serviceUrl + "/samweb/rest";
        AppConfig.SERVICE_URL1 = AppConfig.serviceUrl + "/samweb";
        dropEarlierReplies();
        server.reset();
        Constant.selUserPojo = null;
        Constant.isUserLogedIn = false;
        Constant.BASE_PATH = null;
        Constant.pathStack.clear();
        Constant.sharedInstId = "";
    }

    /**
     * Lets calls an earlier test enqueued finish (OkHttp names a thread running one after its URL)
     * and drops their replies, which RestApi posted to the main looper, so none runs in this test.
     */
    private static void dropEarlierReplies() {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs the user in as LoginActivity does: authenticateWithoutTime with the stored password,
     * the user kept in SP_MBL and Constant, and for a user with roles the content and quiz sync.
     */
    public static UserPojo login(String loginId) throws Exception {
        JsonObject stored = server.userByLogin(loginId);
        String password = StandInServer.str(stored, "password");
        AuthPojo auth = new AuthPojo();
        auth.setLoginId(loginId);
        auth.setPassword(password);
        auth.setMacid(CommonUtil.getMacAddress());
        auth.setAppCode(AppConfig.APP_CODE);
        auth.setDeviceType(CoreEnum.DEVICE_TYPE.AA);
        RequestBase request = new RequestBase();
        request.setAuth(auth);
        RequestBase body = RestApi.instituteApi.authenticateWithoutTime(Constant.getAuth(loginId), loginId, request).execute().body();
        assertTrue("login of " + loginId, body != null && CommonUtil.isTrue(body.getStatus()));
        UserPojo user = body.getUser();
        Context app = RuntimeEnvironment.getApplication();
        Constant.BASE_PATH = app.getApplicationInfo().dataDir + "/samfxx/" + user.get_id() + "/";
        app.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE).edit()
                .putString("SP_UPO", JsonUtil.objectToJson(user))
                .putString("Password", password)
                .putBoolean("isUserLogedIn", true)
                .putString("basePath", Constant.BASE_PATH)
                .commit();
        Constant.selUserPojo = user;
        Constant.isUserLogedIn = true;
        if (user.getUserRoleList() != null && !user.getUserRoleList().isEmpty()) {
            final List<String> statuses = new ArrayList<>();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    statuses.add(intent.getStringExtra("STATUS"));
                }
            };
            IntentFilter filter = new IntentFilter(Constant.ACTION_SYNC_CONTENT);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            Constant.getInstituteWiseFilesFromServer1(app);
            waitFor(() -> !statuses.isEmpty());
            Constant.getAllQuiz(user, app, false);
            waitFor(() -> statuses.size() > 1);
            app.unregisterReceiver(receiver);
            assertTrue("sync of " + loginId + ": " + statuses, statuses.contains("COMPLETED") && statuses.contains("EXAM_SYNC_SUCCESS"));
        }
        return user;
    }
}
