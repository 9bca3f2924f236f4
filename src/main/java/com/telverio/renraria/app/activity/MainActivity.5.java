package com.telverio.renraria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.endpoint.RestClient;
import com.telverio.renraria.app.endpoint.api.VimeoApi;
import com.telverio.renraria.app.fragment.AssessmentFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.CourseFragment;
import com.telverio.renraria.app.fragment.ExamFragment;
import com.telverio.renraria.app.fragment.LocationFragment;
import com.telverio.renraria.app.fragment.ReportAdminFragment;
import com.telverio.renraria.app.fragment.ReportAdminStudentFragment;
import com.telverio.renraria.app.fragment.ReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.StudentAssessmentFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.model.VimeoClientDetailsModel;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen. It hosts the fragment in crossfade_content, tracks it in curFragment, shows the
 * invite badges and switches the active role or institute from the drawer.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * As an int field this starts at 0, and it is the request code for the notification screen.
     */
    private int NOTIFICATION;
    public static boolean isProfileClick = false;
    /**
     * This is static and shared by all instances. handleProfileClick reads its class to choose
     * which screen to rebuild, so it must be non-null before a drawer profile is clicked.
     */
    public static Fragment curFragment;
    public ProgressDialog progDia;
    private SharedPreferences sharedPreferences;
    BottomNavigationView bottomNavigationView;
    private TextView tv_counter;
    private TextView tv_counter1;
    private RelativeLayout rl_notification;
    private RelativeLayout rl_notification1;
    private boolean showInviteNotification;

    /**
     * Refreshes the roster at most once per install, using the "chatInitialization" flag in
     * "SP_MBL". The flag is committed synchronously before the refresh runs. If the refresh
     * throws, the flag stays set and the refresh is not retried.
     */
    private void loadContacts() {
        sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
        boolean isLoaded = sharedPreferences.getBoolean("chatInitialization", false);
        if (!isLoaded) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("chatInitialization", true);
            editor.commit();
            Constant.refreshUserRoster();
        }
    }

    /**
     * Each call makes a new dialog and points progDia at it. Null msg falls back to "Please
     * Wait...". It is cancelable, so back dismisses it.
     */
    public void showProgressbar(String msg) {
        progDia = new ProgressDialog(this);
        progDia.setMessage(msg == null ? "Please Wait..." : msg);
        progDia.setCancelable(true);
        progDia.show();
    }

    /**
     * Does nothing when no user is selected. Email and mobile are sent only if they are marked
     * verified.
     */
    public void checkNotification() {
        if (Constant.selUserPojo != null) {
            RequestBase requestBase = new RequestBase();
            UserPojo pojo = new UserPojo();
            if(CommonUtil.isTrue(Constant.selUserPojo.getEmailVerified())){
                pojo.setEmail(Constant.selUserPojo.getEmail());
            }
            if(CommonUtil.isTrue(Constant.selUserPojo.getMobileVerified())){
                pojo.setMobile(Constant.selUserPojo.getMobile());
            }

            pojo.setLoginId(Constant.selUserPojo.getLoginId());
            pojo.setAppCode(AppConfig.APP_CODE);
            requestBase.setUser(pojo);

            Call<RequestBase> call = RestApi.userRegistrationApi.getInvite(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
            call.enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL :", response.message());
                    // Failures while updating badges are recorded to Crashlytics instead of ending
                    // the callback with an exception.
                    try {
                        if (response.body() != null) {
                            if (response.body().getUserList() != null && !response.body().getUserList().isEmpty()) {
                                // A user with at least one role gets the invite count on
                                // rl_notification, which students never see. A user with no roles
                                // gets it on tv_counter1 instead.
                                if (Constant.selUserPojo != null && Constant.selUserPojo.getUserRoleList() != null && Constant.selUserPojo.getUserRoleList().size() > 0) {
                                    showInviteNotification = true;
                                    rl_notification1.setVisibility(View.GONE);
                                    // A null rolename throws here. The catch below records the
                                    // exception, and the badges stay as they were.
                                    if (Constant.selUserPojo.getRolename().equalsIgnoreCase("student")) {
                                        rl_notification.setVisibility(View.GONE);
                                    } else {
                                        rl_notification.setVisibility(View.VISIBLE);
                                        // The count goes in as a String because setText(int) would
                                        // treat a bare int as a string resource id.
                                        tv_counter.setText("" + response.body().getUserList().size());
                                    }

                                } else {
                                    showInviteNotification = false;
                                    rl_notification.setVisibility(View.GONE);
                                    tv_counter1.setVisibility(View.VISIBLE);
                                    tv_counter1.setText("" + response.body().getUserList().size());
                                }
                            } else {
                                showInviteNotification = false;
                                rl_notification.setVisibility(View.GONE);
                                tv_counter1.setVisibility(View.GONE);
                            }

                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the institute's private access token first, then uses it to look up the video link.
     */
    private void getVimeoClientDetails(FileDetailView filePojo) {
        ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = new RequestBase();
        VimeoClientDetailsModel model = new VimeoClientDetailsModel();
        // Inst_id must be a decimal integer string, or parseInt throws before any request is sent.
        model.setVimeoInstituteId(Integer.parseInt(Constant.selUserPojo.getInst_id()));
        requestBase.setVimeoClntDtls(model);

        Call<RequestBase> call = RestApi.instituteApi.getVimeoClientDtls(Constant.getAuth(Constant.selUserPojo.getLoginId()), Constant.selUserPojo.getLoginId(), requestBase);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());

                // The link lookup runs only when the status passes CommonUtil.isTrue. This dialog
                // is closed either way, and the lookup shows its own.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    getVimeoVideoLink(filePojo.getFilePojo().getVimeoId(), response.body().getVimeoClntDtls().getPrivateAccessToken());
                }
                // Dismissing only while the activity is not finishing avoids dismissing a dialog
                // whose window is going away, which can throw.
                if (MainActivity.this instanceof Activity && !((Activity) MainActivity.this).isFinishing()) {
                    progDia.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (MainActivity.this instanceof Activity && !((Activity) MainActivity.this).isFinishing()) {
                    progDia.dismiss();
                }
            }
        });
    }

    /**
     * Each call shows its own progress dialog, which is dismissed on failure or once "files" has
     * been read.
     */
    private void getVimeoVideoLink(String vimeoVideoId, String vimeoApiKey) {
        try {
            ProgressDialog progDia = new ProgressDialog(this);
            progDia.setMessage("Please Wait...");
            progDia.setCancelable(true);
            progDia.show();

            String bearerToken = "bearer " + vimeoApiKey;
            VimeoApi service = RestClient.getClient().create(VimeoApi.class);
            // The stored Vimeo id is base64-encoded and is decoded before it goes into the
            // request. The token is sent as "bearer <token>".
            Call<JsonObject> call = service.getVimeoVideoLink(bearerToken, CommonUtil.base64Decode(vimeoVideoId));
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        Log.d("OXL RES:", response.body().toString());
                        try {
                            String json = new Gson().toJson(response.body());
                            // The Gson tree is serialized back to text so that org.json can walk
                            // it. getJSONArray throws if "files" is absent.
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("files");
                            if (MainActivity.this instanceof Activity && !((Activity) MainActivity.this).isFinishing()) {
                                progDia.dismiss();
                            }
                            // An empty "files" array starts nothing.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Only the first entry of "files" is used. Its "link" is what the
                                // player receives.
                                JSONObject totalItemJSON = (JSONObject) jsonArray.get(0);
                                Intent intent = new Intent(MainActivity.this, VimeoPlayerActivity.class);
                                intent.putExtra("url", totalItemJSON.getString("link"));
                                intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                startActivity(intent);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (MainActivity.this instanceof Activity && !((Activity) MainActivity.this).isFinishing()) {
                        progDia.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * A new Volley queue is built per call. Errors are ignored, so a failed request opens nothing.
     */
    private void getUrl(String requestURL) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                requestURL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // This reads the second entry of request.files.progressive. If that array
                        // has fewer than two entries, a JSONException is thrown, caught below, and
                        // no player opens.
                        String url = obj.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").getJSONObject(1).getString("url");

                        Log.d("PRG_URL", url);
                        // Inside this lambda `this` is still the MainActivity, so it serves as the
                        // Intent's context.
                        Intent intent = new Intent(this, VimeoPlayerActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                        intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                }
        );
        queue.add(stringRequest);
    }


    /**
     * Opens the notification screen in latest-notification mode and waits for its result.
     */
    private void notification() {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra("latestNotification", true);
        startActivityForResult(intent, NOTIFICATION);
    }

    // Opens profile management for the active profile, otherwise switches to the selected role/institute
    private boolean handleProfileClick(final IDrawerItem drawerItem) {
        // The drawer item's tag must be a UserPojo, or this cast throws ClassCastException.
        UserPojo selProfile = (UserPojo) drawerItem.getTag();
        // TextUtils.equals is null-safe, so two null institute ids count as the same institute.
        if (Constant.selUserPojo.getRoleid() == selProfile.getRoleid() && TextUtils.equals(Constant.selUserPojo.getInst_id(), selProfile.getInst_id())) {
            startActivityForResult(new Intent(this, ManageProfileActivity.class), 10002);
        } else {
            // The role-specific fields are copied onto the existing selected user in place. Login
            // id, names and the other fields are kept, and every reader of Constant.selUserPojo
            // sees the switch at once.
            Constant.selUserPojo.setRoleid(selProfile.getRoleid());
            Constant.selUserPojo.setRolename(selProfile.getRolename());
            Constant.selUserPojo.setInst_id(selProfile.getInst_id());
            Constant.selUserPojo.setInst_name(selProfile.getInst_name());
            Constant.selUserPojo.setOperations(selProfile.getOperations());
            Constant.selUserPojo.setParentOfUId(selProfile.getParentOfUId());
            Constant.selUserPojo.setParentOfUser(selProfile.getParentOfUser());
            MainActivity.isProfileClick = true;
            // The role names are matched case-insensitively. Student, professor and parent land on
            // the shared-with-me tab, and every other role lands on my resources.
            if (Constant.selUserPojo.getRolename().equalsIgnoreCase("Student") || Constant.selUserPojo.getRolename().equalsIgnoreCase("Professor") || Constant.selUserPojo.getRolename().equalsIgnoreCase("Parent")) {
                bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);

            } else {
                bottomNavigationView.setSelectedItemId(R.id.action_myresources);
            }
            resetDrawerMenu(selProfile);
            // The current screen is rebuilt only when the new profile still has the matching
            // operation. Otherwise the chain falls through to setDefaultValue at the end.
            if (curFragment.getClass().getName().equalsIgnoreCase(LatestFileTab.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("CONTENT_LISTING")) {
                curFragment = new LatestFileTab();
                Bundle b = new Bundle();
                // Passed to LatestFileTab through its arguments as "autoAddAction".
                b.putBoolean("autoAddAction", true);
                curFragment.setArguments(b);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, LatestFileTab.class.getName());
                ft.commit();
                // Cleared so the new profile's listing starts with an empty path stack.
                Constant.pathStack.clear();
                initStudyMaterialSearch();
                hideFileMenu(false);
                new DividerDrawerItem().getType();
                if (drawerItem.isSelected()) {
                    return false;
                }
            } else if (curFragment.getClass().getName().equalsIgnoreCase(ScheduleFragment.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("SCHEDULE_LISTING")) {
                curFragment = new ScheduleFragment();
                // The add button is shown only for admin roles. Search filter and attendance
                // report are always shown on the schedule screen.
                if (CommonUtil.isAdminRole()) {
                    findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_add).setVisibility(View.GONE);
                }
                findViewById(R.id.iv_search_filter).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_AttendanceReport).setVisibility(View.VISIBLE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, ScheduleFragment.class.getName());
                ft.commit();
            } else if (curFragment.getClass().getName().equalsIgnoreCase(ExamFragment.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("UPCOMING_EXAM_LISTING")) {
                curFragment = new ExamFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, ExamFragment.class.getName());
                ft.commit();
            } else if ((curFragment.getClass().getName().equalsIgnoreCase(ReportFragment.class.getName()) || curFragment.getClass().getName().equalsIgnoreCase(ReportAdminFragment.class.getName())) && selProfile.getOperations() != null && selProfile.getOperations().contains("REPORT_LISTING")) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (CommonUtil.isAdminRole() && !curFragment.getClass().getName().equalsIgnoreCase(ReportAdminFragment.class.getName())) {
                    curFragment = new ReportAdminFragment();
                    ft.replace(R.id.crossfade_content, curFragment, ReportAdminFragment.class.getName());
                }
                if (CommonUtil.isAdminRole() && !curFragment.getClass().getName().equalsIgnoreCase(ReportAdminStudentFragment.class.getName())) {
                    curFragment = new ReportAdminStudentFragment();
                    ft.replace(R.id.crossfade_content, curFragment, ReportAdminStudentFragment.class.getName());
                }
                if (!CommonUtil.isAdminRole() && !curFragment.getClass().getName().equalsIgnoreCase(ReportFragment.class.getName())) {
                    curFragment = new ReportFragment();
                    ft.replace(R.id.crossfade_content, curFragment, ReportFragment.class.getName());
                }
                ft.commit();
                if (CommonUtil.isAdminRole()) {
                    if (curFragment.getClass().getName().equalsIgnoreCase(ReportAdminFragment.class.getName())) {
                        ((ReportAdminFragment) curFragment).showExamReportList(1, 20, "");
                    }
                } else {
                    ReportFragment.SectionsPagerAdapter mSectionsPagerAdapter = ((ReportFragment) curFragment).mSectionsPagerAdapter;
                }
            } else if (curFragment.getClass().getName().equalsIgnoreCase(AssessmentFragment.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("EXAM_ASSESSMENT_LISTING")) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (CommonUtil.isAdminRole() && !curFragment.getClass().getName().equalsIgnoreCase(AssessmentFragment.class.getName())) {
                    curFragment = new AssessmentFragment();
                    ft.replace(R.id.crossfade_content, curFragment, AssessmentFragment.class.getName());
                }
                if (CommonUtil.isAdminRole() && !curFragment.getClass().getName().equalsIgnoreCase(StudentAssessmentFragment.class.getName())) {
                    curFragment = new StudentAssessmentFragment();
                    ft.replace(R.id.crossfade_content, curFragment, StudentAssessmentFragment.class.getName());
                }
            } else if (curFragment.getClass().getName().equalsIgnoreCase(UserFragment.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("USER_LISTING")) {

            } else if (curFragment.getClass().getName().equalsIgnoreCase(BatchFragment.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("BATCH_LISTING")) {
                ((BatchFragment) curFragment).getBatchList();
            } else if (curFragment.getClass().getName().equalsIgnoreCase(SettingFragment.class.getName()) && selProfile.getOperations() != null && selProfile.getOperations().contains("COURSE_LISTING")) {
                // Only the settings sub-screen that is currently visible is reloaded.
                if (((SettingFragment) curFragment).curVisibleFragment instanceof LocationFragment) {
                    ((LocationFragment) ((SettingFragment) curFragment).curVisibleFragment).getLocation();
                } else if (((SettingFragment) curFragment).curVisibleFragment instanceof CourseFragment) {
                    ((CourseFragment) ((SettingFragment) curFragment).curVisibleFragment).getCourse("0");
                }
            } else {
                // The current screen has no matching operation in the new profile, so the default
                // screen is shown.
                MainActivity.isProfileClick = true;
                setDefaultValue();
            }
        }
        return false;
    }

}
