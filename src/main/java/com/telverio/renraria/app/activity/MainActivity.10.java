package com.telverio.renraria.app.activity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.StudentAssessmentFragment;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.fragment.tab.RegisteredUserTab;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.Android;
import com.telverio.renraria.rest.pojo.AuthPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.materialdrawer.AccountHeader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen with drawer and bottom navigation. It routes activity and permission results to the
 * current fragment, checks the app version on each resume, and listens for a forced-logout
 * broadcast.
 */
public class MainActivity extends AppCompatActivity  {
    public static boolean isProfileClick = false;
    private AccountHeader headerResult = null;
    private BroadcastReceiver receiver, receiver1;
    private SharedPreferences sharedPreferences;
    private int SCHEDULEADD;
    private int NOTIFICATION;
    private int SCHEDULEUPDATE;
    /**
     * Static, and read by the result and permission handlers to reach the fragment currently
     * shown.
     */
    public static Fragment curFragment;
    public String subjectId, batchId, professorId;
    public ProgressDialog progDia;
    BottomNavigationView bottomNavigationView;
    PackageInfo pInfo;



    @Override
    protected void onResume() {
        super.onResume();
        // The version check is a network call started on every resume, not only at launch.
        checkVersionCode();
        // Login state and base path are reread on every resume because static fields do not
        // survive the process being recreated.
        sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
        Constant.isUserLogedIn = sharedPreferences.getBoolean("isUserLogedIn", false);
        Constant.BASE_PATH = sharedPreferences.getString("basePath", null);
        Constant.restoreInstanceState(this);


        if (Constant.isJoinExamFlow) {
            MainActivity.this.initDrawer(null);
            if (Constant.isUserRoleExists && !Constant.isUserRoleSelected) {

                // Activate the last role in the user's role list
                headerResult.setActiveProfile(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getInst_id().hashCode() + Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getRoleid().hashCode());

                // The last role's fields are copied onto selUserPojo, so the rest of this flow
                // treats it as the chosen role. This branch relies on isUserRoleExists meaning the
                // list holds at least one role; with an empty list, get(size() - 1) throws.
                Constant.selUserPojo.setRoleid(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getRoleid());
                Constant.selUserPojo.setRolename(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getRolename());
                Constant.selUserPojo.setInst_id(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getInst_id());
                Constant.selUserPojo.setInst_name(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getInst_name());
                Constant.selUserPojo.setOperations(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getOperations());
                Constant.selUserPojo.setParentOfUId(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getParentOfUId());
                Constant.selUserPojo.setParentOfUser(Constant.selUserPojo.getUserRoleList().get(Constant.selUserPojo.getUserRoleList().size() - 1).getParentOfUser());
            } else {
                // The active profile key is inst_id.hashCode() plus roleid.hashCode(), the same
                // sum used for the last role above, and both places must stay in step. The int sum
                // may overflow and wrap, which still gives the same key each time. A null inst_id
                // or roleid throws here.
                headerResult.setActiveProfile(Constant.selUserPojo.getInst_id().hashCode() + Constant.selUserPojo.getRoleid().hashCode());

            }
            MainActivity.this.resetDrawerMenu(Constant.selUserPojo);


            isProfileClick = true;

            // Student, Professor and Parent roles, in any letter case, land on the shared-with-me
            // tab; every other role opens my resources. A null role name throws here.
            if (((Constant.selUserPojo.getRolename().equalsIgnoreCase("Student")) || (Constant.selUserPojo.getRolename().equalsIgnoreCase("Professor")) || (Constant.selUserPojo.getRolename().equalsIgnoreCase("Parent")))) {
                bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);
            } else {
                bottomNavigationView.setSelectedItemId(R.id.action_myresources);
            }
            isProfileClick = true;

            setDefaultValue();

            // Both flags are cleared at the end, so this block runs once per join-exam flow and
            // not on every later resume.
            Constant.isUserRoleExists = false;
            Constant.isJoinExamFlow = false;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static Constant state is saved on every pause so onResume can restore it.
        Constant.saveInstanceState(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        Log.d("MainActivity", "onRestoreInstanceState method called");
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        invalidateOptionsMenu();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch casts curFragment to the fragment type that started the request; if another
        // fragment is current when the result arrives, the cast throws ClassCastException. data is
        // read without a null check, so these results must carry an Intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 511) {
            this.subjectId = data.getStringExtra("subject");
            this.batchId = data.getStringExtra("batch");
            this.professorId = data.getStringExtra("professor");
            ((ScheduleFragment) MainActivity.curFragment).applyEventFilter(batchId, subjectId, professorId);
        } else if (resultCode == Activity.RESULT_OK && requestCode == SCHEDULEADD) {
            String msg = data.getStringExtra("schedule Add");
            ((ScheduleFragment) MainActivity.curFragment).getSchedule();
        } else if (resultCode == Activity.RESULT_OK && requestCode == SCHEDULEUPDATE) {
            String msg = data.getStringExtra("schedule Update");
            ((ScheduleFragment) MainActivity.curFragment).getSchedule();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3000) {
            // A missing extra counts as true, so quizzes reload unless the exam screen reports
            // false.
            boolean examAppeared = data.getBooleanExtra("examAppeared", true);

            if (examAppeared)
                Constant.getAllQuiz(Constant.selUserPojo, MainActivity.this, true);
        } else if (resultCode == Activity.RESULT_OK && requestCode == NOTIFICATION) {
            try {
                // Keeping the class-name check inside the try also covers a null curFragment; the
                // exception is only recorded, not rethrown.
                if (curFragment.getClass().getName().equalsIgnoreCase(LatestFileTab.class.getName())) {
                    checkNotification();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10002) {
            // A missing isDeleted extra counts as true and rebuilds the view, drawer and defaults.
            boolean isDelete = data.getBooleanExtra("isDeleted", true);

            if (isDelete) {
                initView();
                initDrawer(null);
                setDefaultValue();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 125) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null)
                    f.onActivityResult(requestCode, resultCode, data);
                else
                    new RegisteredUserTab().onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
            new StudentAssessmentFragment().onActivityResult(resultCode, 2000);
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover a receiver that was never registered; unregistering an unknown
        // receiver throws IllegalArgumentException.
        if (receiver != null)
            unregisterReceiver(receiver);
        if (receiver1 != null)
            unregisterReceiver(receiver1);
        super.onDestroy();
    }

    private void checkVersionCode() {
        try {
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup above failed, pInfo is still null and this line throws. The
            // outer catch records it to Crashlytics, so no version check runs on that resume.
            Call<RequestBase> userCall = RestApi.userRegistrationApi.versioninfo(Constant.getAuth(Constant.OX_AUTH), Constant.OX_AUTH, pInfo.versionName, AppConfig.APP_CODE);
            userCall.enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, final Response<RequestBase> response) {
                    if ((response.body() != null) && CommonUtil.isTrue(response.body().getStatus())) {
                        Log.e("body", response.body().toString());

                        int versionCode = pInfo.versionCode;
                        // The dialog appears only when the server sends both version codes and the
                        // installed code is below each. With installed 10, latest 12 and force 11
                        // it shows; with force 10 it does not, since 10 < 10 is false.
                        if (response.body().getAppVersionInfo() != null && response.body().getAppVersionInfo().getAndroid() != null && response.body().getAppVersionInfo().getAndroid().getLatestVersionCode() != null && response.body().getAppVersionInfo().getAndroid().getForceUpdateVersionCode() != null && versionCode < response.body().getAppVersionInfo().getAndroid().getLatestVersionCode() && versionCode < response.body().getAppVersionInfo().getAndroid().getForceUpdateVersionCode())
                            showForceUpdateDialog(response.body().getAppVersionInfo().getAndroid(), true);
                    } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                        Toast.makeText(MainActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                    } else if (response.body() != null) {
                        Toast.makeText(MainActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());

                }

            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void showForceUpdateDialog(final Android android1, boolean isforceUpdate) {

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);

        dialog.setTitle("Product update");
        dialog.setMessage(isforceUpdate ? "A new version is available. Please update." : "A new version is available. Would you like to upgrade now?");
        // Tapping Upgrade still dismisses the dialog. Because onResume runs the check again, it is
        // shown again on return while the server still reports a newer forced version.
        dialog.setCancelable(false);

        String url = android1.getAppUrl();
        // With no URL from the server, the store link is built from AppConfig.APP_CODE, so that
        // value must match the id of the store listing.
        final String finalUrl =  url == null ? "https://play.google.com/store/apps/details?id=" + AppConfig.APP_CODE : url;
        dialog.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                builder.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_ab_back_material));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(MainActivity.this, Uri.parse(finalUrl));
            }
        });

        if (!isforceUpdate)
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        android.app.AlertDialog dialog1 = dialog.create();
        dialog1.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 1 the first denial stops the loop, and fileUpload runs only when nothing was
        // denied and LatestFileTab is current. Results for code 5 are only logged.
        switch (requestCode) {
            case 1:
                boolean flag = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        flag = false;
                        break;
                    }
                }

                if (flag) {
                    if (MainActivity.curFragment instanceof LatestFileTab)
                        ((LatestFileTab) MainActivity.curFragment).fileUpload();
                }
                return;
            case 5:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The receiver is registered as not exported, so only broadcasts sent from within this app
     * reach it.
     */
    private void initBroadcastReceiver1() {
        IntentFilter intentFilter = new IntentFilter("com.telverio.renraria.app.core.action.SYNC_AUTH");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "com.telverio.renraria.app.core.action.SYNC_AUTH":
                        String status = intent.getStringExtra("STATUS");
                        // A broadcast without STATUS is ignored; only LOGOUT shows the dialog, and
                        // other values fall through.
                        if (status == null)
                            break;
                        switch (status) {
                            case "LOGOUT":
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                // set title
                                alertDialogBuilder.setTitle("Note");
                                // set dialog message
                                alertDialogBuilder.setMessage("Something went wrong. Please login again.").setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // authLogout only starts the request and returns, so
                                        // finish() runs before the server replies. Clearing
                                        // preferences and opening LoginActivity happen later in
                                        // the callback, and only on success.
                                        authLogout();
                                        finish();
                                    }
                                });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                // show it
                                if (!MainActivity.this.isFinishing()) {
                                    alertDialog.show();
                                }
                                break;
                        }
                        break;
                }
            }
        };

        try {
            ContextCompat.registerReceiver(this, receiver1, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void authLogout() {
        try {
            // The stored authToken is sent as the FCM token; if none is stored, an empty string is
            // sent.
            String token = sharedPreferences.getString("authToken", "");
            RequestBase requestBase = new RequestBase();
            AuthPojo authPojo = new AuthPojo();
            authPojo.setLoginId(Constant.selUserPojo.getUid());
            authPojo.setMacid(CommonUtil.getMacAddress());
            authPojo.setFcmtoken(token);
            authPojo.setAppCode(AppConfig.APP_CODE);
            requestBase.setAuth(authPojo);
            final ProgressDialog progDia = new ProgressDialog(this);
            progDia.setMessage("Please Wait...");
            progDia.setCancelable(true);
            progDia.show();
            Call<RequestBase> logout = RestApi.instituteApi.logOut(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
            logout.enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL :", response.message());
                    if (response.body() != null) {
                        if (CommonUtil.isTrue(response.body().getStatus())) {

                            // Clear all stored preferences and return to login
                            sharedPreferences = MainActivity.this.getSharedPreferences("SP_MBL", MODE_PRIVATE);
                            // commit() writes synchronously, so all four stores are empty before
                            // LoginActivity starts and reads them.
                            sharedPreferences.edit().clear().commit();
                            sharedPreferences = MainActivity.this.getSharedPreferences("meta-inf.txt", MODE_PRIVATE);
                            sharedPreferences.edit().clear().commit();
                            sharedPreferences = MainActivity.this.getPreferences(MODE_PRIVATE);
                            sharedPreferences.edit().clear().commit();
                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
                            sharedPreferences.edit().clear().commit();
                            // The static state is cleared as well because it outlives this
                            // activity within the same process.
                            Constant.selUserPojo = null;
                            Constant.isUserLogedIn = false;
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            if (MainActivity.this != null) {
                                if (Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                                    Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    // Dismiss is skipped once the activity is finishing, as it is after a
                    // successful logout.
                    if (!MainActivity.this.isFinishing()) {
                        progDia.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    Toast.makeText(MainActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
                    if (!MainActivity.this.isFinishing()) {
                        progDia.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("[MainActivity]:", e.getMessage());
        }
    }


}
