package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.SearchFileAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.AssessmentFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.ReportAdminFragment;
import com.telverio.renraria.app.fragment.ReportAdminStudentFragment;
import com.telverio.renraria.app.fragment.ReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.StudentAssessmentFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.DashBoardTab;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.AuthPojo;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.search.material.library.MaterialSearchView;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the app's fragments and builds the toolbar menu to match whichever fragment is current. It
 * also runs the file search and logout.
 */
public class MainActivity extends AppCompatActivity {

    public MenuItem menuRecent;

    public MenuItem action_content;

    private MaterialSearchView searchView;

    private ArrayList searchDataList;

    /**
     * Static, so every instance of this activity shares one current fragment. Menu building and
     * search filtering both read it.
     */
    public static Fragment curFragment;

    private SharedPreferences sharedPreferences;

    public MenuItem actionSearch;

    private AlertDialog alertLogout;

    public ProgressDialog progDia;

    /**
     * Shows a confirmation dialog unless one is already showing, so repeated taps never stack
     * dialogs. Local state is wiped only after the server confirms the logout.
     */
    private void logout() {
        if (alertLogout == null || !alertLogout.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to Logout?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // An empty string is sent when no token has been stored.
                                String ftc = sharedPreferences.getString("authToken", "");
                                RequestBase requestBase = new RequestBase();
                                AuthPojo authPojo = new AuthPojo();
                                authPojo.setLoginId(Constant.selUserPojo.getUid());
                                authPojo.setMacid(CommonUtil.getMacAddress());
                                authPojo.setFcmtoken(ftc);
                                authPojo.setAppCode(AppConfig.APP_CODE);
                                requestBase.setAuth(authPojo);
                                // This local dialog hides the progDia field. Each callback closes
                                // this one, not the field.
                                ProgressDialog progDia = new ProgressDialog(MainActivity.this);
                                progDia.setMessage("Please Wait...");
                                progDia.setCancelable(true);
                                progDia.show();
                                RestApi.instituteApi.logOut(Constant.getAuth(),
                                        Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
                                    @Override
                                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                        Log.d("OXL :", response.message());
                                        if (response.body() != null) {
                                            if (CommonUtil.isTrue(response.body().getStatus())) {
                                                // commit() writes synchronously, so all four stores
                                                // are cleared before the login screen starts and
                                                // reads preferences.
                                                sharedPreferences = getSharedPreferences("SP_MBL", 0);
                                                sharedPreferences.edit().clear().commit();
                                                sharedPreferences = getSharedPreferences("meta-inf.txt", 0);
                                                sharedPreferences.edit().clear().commit();
                                                sharedPreferences = getPreferences(0);
                                                sharedPreferences.edit().clear().commit();
                                                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                sharedPreferences.edit().clear().commit();
                                                // The in-memory user is cleared only after the
                                                // stored data, and before switching screens.
                                                Constant.selUserPojo = null;
                                                Constant.isUserLogedIn = false;
                                                Intent myIntent = new Intent(MainActivity.this,
                                                        LoginActivity.class);
                                                startActivity(myIntent);
                                                // finish() removes this activity from the back
                                                // stack, so Back from the login screen cannot return
                                                // to it.
                                                finish();
                                            } else {
                                                if (MainActivity.this != null) {
                                                    // A REQUEST_FAILED code gets a generic message. Any
                                                    // other error shows the server's own text.
                                                    if (Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                                                        Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(MainActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }

                                        // Not called once the activity is finishing, which
                                        // includes right after the successful-logout finish().
                                        if (!isFinishing()) {
                                            progDia.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<RequestBase> call, Throwable t) {
                                        Log.e("OXL : ", "Failure:" + t.getMessage());
                                        Toast.makeText(MainActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
                                        if (!isFinishing()) {
                                            progDia.dismiss();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("[MainActivity]:", e.getMessage());
                            }
                            // The confirmation closes as soon as the request is queued. It does
                            // not wait for the response.
                            if (!isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!isFinishing()) {
                                dialog.cancel();
                            }
                        }
                    });
            alertLogout = builder.create();
            if (!isFinishing()) {
                alertLogout.show();
            }
        }
    }

    private void initStudyMaterialSearch() {

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // The adapter is set even for an empty or null list. The query listeners below are
        // attached only when the list has items.
        searchDataList = (ArrayList) Constant.getFileDetailList();
        SearchFileAdapter adapter = new SearchFileAdapter(this, searchDataList, getResources());
        searchView.setAdapter(adapter);

        if (searchDataList != null && !searchDataList.isEmpty()) {
            searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters a fresh copy, so searchDataList itself is never
                    // changed.
                    List items = new ArrayList<>();
                    items.addAll(searchDataList);
                    List filterList = filterContentList(items, newText);
                    // Class names are compared, so only an exact DashBoardTab is skipped. Any
                    // other current fragment is cast to LatestFileTab.
                    if (!curFragment.getClass().toString().equals(DashBoardTab.class.toString())) {
                        ((LatestFileTab) curFragment).fileAdapter.setContentFilter(filterList);
                    }
                    return true;
                }
            });

            //Handling Search open/close
            searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                }

                @Override
                public void onSearchViewClosed() {
                }
            });

            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                }
            });
        }
    }

    /**
     * Keeps items whose getTvcname() contains the filter, ignoring case, in their original order.
     * For example, "alg" keeps "Linear Algebra". Null items and items with a null name are
     * dropped. An empty filter keeps every item that has a name. p_filter must not be null.
     */
    private List<Object> filterContentList(List<Object> items, String p_filter) {
        String filter = p_filter.toLowerCase();
        List<Object> filterList = new ArrayList<>();
        for (Object item : items) {
            FileDetailView fdl = (FileDetailView)item;
            if (fdl != null && fdl.getTvcname() != null
                    && fdl.getTvcname().toLowerCase().contains(filter)) {
                filterList.add(item);
            }
        }
        return filterList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each branch inflates a different menu resource. When curFragment is null or matches no
        // branch, nothing is inflated, but true is still returned.
        if (curFragment != null && curFragment instanceof ScheduleFragment) {
            getMenuInflater().inflate(R.menu.menu_main_calender, menu);
            // Only the LatestFileTab branch passes false here. Every other screen passes true.
            hideFileMenu(true);
        } else if (curFragment != null && (curFragment instanceof UserFragment
                || curFragment instanceof BatchFragment || curFragment instanceof SettingFragment
                || curFragment instanceof ReportFragment
                || curFragment instanceof ReportAdminFragment || curFragment instanceof ReportAdminStudentFragment
                || curFragment instanceof AssessmentFragment)) {
            getMenuInflater().inflate(R.menu.menu_search, menu);
            // For non-admin roles, the items keep the visibility set in the menu resource.
            if (CommonUtil.isAdminRole()) {
                if (curFragment instanceof UserFragment || curFragment instanceof BatchFragment) {
                    menu.findItem(R.id.action_request).setVisible(false);
                    menu.findItem(R.id.action_reset_device).setVisible(true);
                } else {
                    menu.findItem(R.id.action_request).setVisible(false);
                    menu.findItem(R.id.action_reset_device).setVisible(false);
                }
                // The user screen gets a filter item in place of search. Edit appears only while
                // UserFragment.IS_BATCH_FILTER is set.
                if (curFragment instanceof UserFragment) {
                    menu.findItem(R.id.action_filter).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);
                    if(UserFragment.IS_BATCH_FILTER) {
                        menu.findItem(R.id.action_edit).setVisible(true);
                    } else {
                        menu.findItem(R.id.action_edit).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.action_filter).setVisible(false);
                    menu.findItem(R.id.action_edit).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(true);
                }
            }
            // Uses an exact class-name match, so a subclass of SettingFragment does not match
            // here. Search is hidden only while the settings screen shows OtherSettingFragment.
            if(curFragment!=null && curFragment.getClass().getName().equalsIgnoreCase(SettingFragment.class.getName()) && (((SettingFragment)curFragment).curVisibleFragment instanceof OtherSettingFragment)){
                actionSearch = menu.findItem(R.id.action_search).setVisible(false);
            }
            if(curFragment!=null && curFragment.getClass().getName().equalsIgnoreCase(AssessmentFragment.class.getName())) {
                menu.findItem(R.id.action_files).setVisible(true);
            }
            hideFileMenu(true);
        } else if (curFragment != null && curFragment.getClass().getName().equalsIgnoreCase(LatestFileTab.class.getName())) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_all_file).setVisible(true);
            menu.findItem(R.id.action_study_material).setVisible(true);
            menu.findItem(R.id.action_practice_test).setVisible(true);
            menuRecent = menu.findItem(R.id.action_recent);
            action_content = menu.findItem(R.id.action_content);
            hideFileMenu(false);
        } else if (curFragment != null && curFragment.getClass().getName().equalsIgnoreCase(StudentAssessmentFragment.class.getName())) {
            getMenuInflater().inflate(R.menu.menu_main_subjective, menu);
            menu.findItem(R.id.action_unchecked).setVisible(true);
            menu.findItem(R.id.action_all).setVisible(true);
            menu.findItem(R.id.action_files).setVisible(true);
            hideFileMenu(true);
        }

        return true;
    }


}
