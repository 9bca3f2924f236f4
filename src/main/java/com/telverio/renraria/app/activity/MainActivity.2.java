package com.telverio.renraria.app.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.core.AuthSyncService;
import com.telverio.renraria.app.fragment.CreateInstituteFragment;
import com.telverio.renraria.app.fragment.InstituteFragment;
import com.telverio.renraria.app.fragment.MarketingHomeFragment;
import com.telverio.renraria.app.fragment.SubscriptionFragment;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.AuthPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import java.util.List;

/**
 * Single host activity. It picks the first screen from login state, intent extras, the user's
 * roles and the marketing flag. It then swaps fragments into crossfade_content as bottom
 * navigation tabs are chosen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so other classes can reach the current toolbars, title and fragment. Every screen
     * switch in this class reassigns curFragment.
     */
    public static Toolbar toolbar, toolbar1;
    public static TextView toolbar_title1, tv_Invites;
    public static Fragment curFragment;
    /**
     * Set when code selects a tab after doing the screen switch itself, so the listener can skip
     * that one callback.
     */
    public static boolean isProfileClick = false;
    BottomNavigationView bottomNavigationView;
    public Drawer drawerObj;
    private AccountHeader headerResult;

    private SharedPreferences sharedPreferences;
    private String newUser, pageFlag;

    private LinearLayout ll_Invites;
    private RelativeLayout rl_notification, rl_Cart, rl_notification1;
    private ImageView iv_Cart, iv_search_filter, iv_Search, iv_add, iv_AttendanceReport, iv_ProfileIcon;
    private TextView tv_Logout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Temporary cache entries are cleared on every creation, including recreation, before the
        // layout and stored state are loaded.
        Constant.clearTempSpCache(MainActivity.this);
        setContentView(R.layout.activity_main);
        checkVersionCode();
        sharedPreferences = MainActivity.this.getSharedPreferences("SP_MBL", MODE_PRIVATE);
        // Login state and base path are loaded into static Constant fields before initView and the
        // branches below, which read them.
        Constant.isUserLogedIn = sharedPreferences.getBoolean("isUserLogedIn", false);
        Constant.BASE_PATH = sharedPreferences.getString("basePath", null);
        Intent intent = getIntent();
        // finish() only schedules the activity to close. Execution continues through the rest of
        // onCreate, so everything below still runs for an exit request.
        if (intent.hasExtra("isExit")) {
            finish();
        }

        initView();

        if (Constant.isUserLogedIn) {
            String sp_userPojo = sharedPreferences.getString("SP_UPO", "");
            Constant.selUserPojo = (UserPojo) JsonUtil.jsonToObject(sp_userPojo, UserPojo.class);

            // Background re-authentication runs only when the stored user parses, the device is
            // online, a password is saved and the user has at least one role. Otherwise startup
            // continues with the stored data alone.
            if (Constant.selUserPojo != null && CommonUtil.isOnline() && sharedPreferences.getString("Password", null) != null && Constant.selUserPojo.getUserRoleList() != null && Constant.selUserPojo.getUserRoleList().size() > 0) {
                initBroadcastReceiver1();
                String loginId = Constant.selUserPojo.getLoginId().trim();
                String pwd = sharedPreferences.getString("Password", "");
                String fcmToken = sharedPreferences.getString("authToken", "");

                RequestBase reqBase = new RequestBase();
                AuthPojo auth = new AuthPojo();
                auth.setLoginId(Constant.selUserPojo.getLoginId().trim());
                // NO_WRAP keeps the encoded password on one line with no trailing newline.
                // getBytes uses the platform default charset.
                auth.setPassword(Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
                auth.setMacid(CommonUtil.getMacAddress());
                auth.setFcmtoken(fcmToken);
                auth.setAppCode(AppConfig.APP_CODE + "");
                // valueOf throws IllegalArgumentException if DEVICE_TYPE has no constant with
                // exactly this name.
                auth.setDeviceType(CoreEnum.DEVICE_TYPE.valueOf("AA"));
                reqBase.setAuth(auth);
                AuthSyncService.startActionAuthSync(MainActivity.this, loginId, reqBase, "MainActivity");
            }

            // Must run before anything below that uses drawerObj or headerResult, including the
            // role switch for the SharedWithMe page flag.
            initDrawer(savedInstanceState);
            checkNotification();
            initStudyMaterialSearch();
            initBroadcastReceiver();

            // Restores the screen shown before recreation by its saved name instead of the default
            // one. Removing the key keeps later reads of this same bundle, such as initDrawer from
            // the navigation listener, from seeing it again.
            if (savedInstanceState != null && savedInstanceState.containsKey("sd_curFragment")) {
                String parentFragmentName = savedInstanceState.getString("sd_curFragment", null);
                loadFragmentByName(parentFragmentName, null);
                savedInstanceState.remove("sd_curFragment");
            } else {
                setDefaultValue();
            }

            // APP_CODE "0" always hides the Home and Subscriptions tabs. For any other code they
            // follow the marketing flag.
            if (AppConfig.APP_CODE.equals("0")) {
                bottomNavigationView.getMenu().findItem(R.id.action_home).setVisible(false);
                bottomNavigationView.getMenu().findItem(R.id.action_subscriptions).setVisible(false);
            } else {
                if (Constant.isMarketingEnabled) {
                    bottomNavigationView.getMenu().findItem(R.id.action_home).setVisible(true);
                    bottomNavigationView.getMenu().findItem(R.id.action_subscriptions).setVisible(true);

                } else {
                    bottomNavigationView.getMenu().findItem(R.id.action_home).setVisible(false);
                    bottomNavigationView.getMenu().findItem(R.id.action_subscriptions).setVisible(false);
                }
            }

            // isNewUser is set whenever the extra is present, whatever its value. Only "Y" changes
            // the screen chosen below.
            if (intent.hasExtra("newUser")) {
                newUser = intent.getStringExtra("newUser");
                Constant.isNewUser = true;
            }
            if (intent.hasExtra("pageFlag")) {
                pageFlag = intent.getStringExtra("pageFlag");
            }

            // A new user goes to institute creation when pageFlag is MyResources, and to institute
            // search or batch selection otherwise.
            if (newUser != null && newUser.equals("Y")) {

                if (pageFlag.equalsIgnoreCase("MyResources")) {
                    // No navigation listener is attached until the end of onCreate, so
                    // setSelectedItemId here and in the other startup branches only highlights the
                    // tab. The fragment and toolbar for that tab are set up by hand right after
                    // it.
                    bottomNavigationView.setSelectedItemId(R.id.action_myresources);
                    toolbar.setVisibility(View.GONE);
                    toolbar1.setVisibility(View.VISIBLE);
                    iv_Search.setVisibility(View.GONE);
                    rl_Cart.setVisibility(View.GONE);
                    iv_Cart.setVisibility(View.GONE);
                    rl_notification1.setVisibility(View.GONE);
                    tv_Invites.setVisibility(View.GONE);
                    ll_Invites.setVisibility(View.GONE);
                    tv_Logout.setVisibility(View.GONE);
                    iv_ProfileIcon.setVisibility(View.VISIBLE);
                    drawerObj.closeDrawer();
                    hideFileMenu(true);
                    // The secondary toolbar becomes the action bar whenever the primary one is
                    // hidden.
                    setSupportActionBar(toolbar1);
                    toolbar_title1.setText("Create New Institute");
                    curFragment = new CreateInstituteFragment();
                    findViewById(R.id.iv_add).setVisibility(View.GONE);
                    findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                    findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Each fragment is added under its class name as tag, so it can be found by
                    // that name later.
                    ft.replace(R.id.crossfade_content, curFragment, CreateInstituteFragment.class.getName());
                    ft.commit();
                } else {
                    bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);
                    toolbar.setVisibility(View.GONE);
                    toolbar1.setVisibility(View.VISIBLE);
                    iv_Search.setVisibility(View.GONE);
                    rl_Cart.setVisibility(View.GONE);
                    iv_Cart.setVisibility(View.GONE);
                    rl_notification1.setVisibility(View.VISIBLE);
                    tv_Invites.setVisibility(View.GONE);
                    ll_Invites.setVisibility(View.GONE);
                    tv_Logout.setVisibility(View.GONE);
                    iv_ProfileIcon.setVisibility(View.VISIBLE);
                    drawerObj.closeDrawer();
                    hideFileMenu(true);
                    setSupportActionBar(toolbar1);
                    // The title depends only on the app code; both cases load the same fragment.
                    if ((AppConfig.APP_CODE.equals("0"))) {
                        toolbar_title1.setText("Search Institute");
                    } else {
                        toolbar_title1.setText("Select Batch");
                    }
                    curFragment = new InstituteFragment();
                    findViewById(R.id.iv_add).setVisibility(View.GONE);
                    findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                    findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.crossfade_content, curFragment, InstituteFragment.class.getName());
                    ft.commit();
                }
            } else if (pageFlag.equalsIgnoreCase("Marketing")) {
                bottomNavigationView.setSelectedItemId(R.id.action_home);
                toolbar.setVisibility(View.GONE);
                toolbar1.setVisibility(View.VISIBLE);
                hideFileMenu(true);
                setSupportActionBar(toolbar1);
                toolbar_title1.setText("Home");
                iv_Search.setVisibility(View.VISIBLE);
                rl_Cart.setVisibility(View.VISIBLE);
                iv_Cart.setVisibility(View.VISIBLE);
                rl_notification1.setVisibility(View.GONE);
                tv_Invites.setVisibility(View.GONE);
                ll_Invites.setVisibility(View.GONE);
                tv_Logout.setVisibility(View.GONE);
                iv_ProfileIcon.setVisibility(View.GONE);
                curFragment = new MarketingHomeFragment();
                findViewById(R.id.iv_add).setVisibility(View.GONE);
                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, MarketingHomeFragment.class.getName());
                ft.commit();
            } else if (pageFlag.equalsIgnoreCase("Subscriptions")) {
                bottomNavigationView.setSelectedItemId(R.id.action_subscriptions);
                toolbar.setVisibility(View.GONE);
                toolbar1.setVisibility(View.VISIBLE);
                hideFileMenu(true);
                setSupportActionBar(toolbar1);
                toolbar_title1.setText("Subscriptions");
                iv_Search.setVisibility(View.GONE);
                rl_Cart.setVisibility(View.GONE);
                iv_Cart.setVisibility(View.GONE);
                rl_notification1.setVisibility(View.GONE);
                tv_Invites.setVisibility(View.GONE);
                ll_Invites.setVisibility(View.GONE);
                tv_Logout.setVisibility(View.GONE);
                iv_ProfileIcon.setVisibility(View.GONE);
                curFragment = new SubscriptionFragment();
                findViewById(R.id.iv_add).setVisibility(View.GONE);
                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, SubscriptionFragment.class.getName());
                ft.commit();
            } else if (pageFlag.equalsIgnoreCase("SharedWithMe")) {
                bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);
                toolbar.setVisibility(View.VISIBLE);
                toolbar1.setVisibility(View.GONE);
                iv_Search.setVisibility(View.GONE);
                rl_Cart.setVisibility(View.GONE);
                iv_Cart.setVisibility(View.GONE);
                rl_notification1.setVisibility(View.GONE);
                rl_notification.setVisibility(View.GONE);
                tv_Invites.setVisibility(View.GONE);
                ll_Invites.setVisibility(View.GONE);
                tv_Logout.setVisibility(View.GONE);
                iv_ProfileIcon.setVisibility(View.VISIBLE);

                // Switch to the first role that can see shared content
                List<UserPojo> roleList = Constant.selUserPojo.getUserRoleList();
                for (int i = 0; i < roleList.size(); i++) {
                    if (roleList.get(i).getRolename().equalsIgnoreCase("Student") || roleList.get(i).getRolename().equalsIgnoreCase("Professor")
                            || roleList.get(i).getRolename().equalsIgnoreCase("Parent")) {
                        // The drawer profile is picked by the sum of the institute id and role id
                        // hash codes, the same sum used at every setActiveProfile call in this
                        // class. For example, ids "1" and "2" give 49 + 50 = 99. The int sum wraps
                        // silently on overflow.
                        headerResult.setActiveProfile(roleList.get(i).getInst_id().hashCode() + roleList.get(i).getRoleid().hashCode());
                        // Copies the chosen role's fields onto the selected user, so later code
                        // works under that role.
                        Constant.selUserPojo.setRoleid(roleList.get(i).getRoleid());
                        Constant.selUserPojo.setRolename(roleList.get(i).getRolename());
                        Constant.selUserPojo.setInst_id(roleList.get(i).getInst_id());
                        Constant.selUserPojo.setInst_name(roleList.get(i).getInst_name());
                        Constant.selUserPojo.setOperations(roleList.get(i).getOperations());
                        Constant.selUserPojo.setParentOfUId(roleList.get(i).getParentOfUId());
                        Constant.selUserPojo.setParentOfUser(roleList.get(i).getParentOfUser());
                        // The drawer menu is rebuilt for the chosen role before the default screen
                        // is set.
                        resetDrawerMenu(roleList.get(i));
                        // Set before setDefaultValue so the next navigation callback skips its own
                        // handling once and clears the flag. During onCreate no listener is
                        // attached yet, so the flag stays set until the first callback after
                        // startup.
                        isProfileClick = true;
                        setDefaultValue();
                        // Only the first matching role in list order is used.
                        break;
                    }
                }
            } else {
                // Because && binds tighter than ||, the APP_CODE "0" test applies only to the
                // Student clause. A Professor or Parent role selects the shared tab under any app
                // code. The Owner, Admin and Checker test below is grouped the same way.
                if ((AppConfig.APP_CODE.equals("0")) && (Constant.selUserPojo.getRolename() != null && !(Constant.selUserPojo.getRolename().isEmpty()) && Constant.selUserPojo.getRolename().equalsIgnoreCase("Student"))
                        || (Constant.selUserPojo.getRolename() != null && !(Constant.selUserPojo.getRolename().isEmpty()) && Constant.selUserPojo.getRolename().equalsIgnoreCase("Professor"))
                        || (Constant.selUserPojo.getRolename() != null && !(Constant.selUserPojo.getRolename().isEmpty()) && Constant.selUserPojo.getRolename().equalsIgnoreCase("Parent"))) {
                    bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);
                } else if ((AppConfig.APP_CODE.equals("0")) && (Constant.selUserPojo.getRolename() != null && !(Constant.selUserPojo.getRolename().isEmpty()) && Constant.selUserPojo.getRolename().equalsIgnoreCase("Owner"))
                        || (Constant.selUserPojo.getRolename() != null && !(Constant.selUserPojo.getRolename().isEmpty()) && Constant.selUserPojo.getRolename().equalsIgnoreCase("Admin"))
                        || (Constant.selUserPojo.getRolename() != null && !(Constant.selUserPojo.getRolename().isEmpty()) && Constant.selUserPojo.getRolename().equalsIgnoreCase("Checker"))) {
                    bottomNavigationView.setSelectedItemId(R.id.action_myresources);
                } else if ((AppConfig.APP_CODE.equals("0"))) {
                    if (Constant.selUserPojo != null && Constant.selUserPojo.getUserRoleList() == null) {
                        Intent intent1 = new Intent(MainActivity.this, RoleSelectionActivity.class);
                        startActivity(intent1);
                        finish();
                    }
                }
            }
        } else {
            // With marketing on, logged-out users see the marketing home, with tv_Logout
            // relabelled as Login. With it off, they see the institute screen titled Login.
            if (Constant.isMarketingEnabled) {
                bottomNavigationView.getMenu().findItem(R.id.action_home).setVisible(true);
                bottomNavigationView.getMenu().findItem(R.id.action_subscriptions).setVisible(true);
                bottomNavigationView.setSelectedItemId(R.id.action_home);
                toolbar.setVisibility(View.GONE);
                toolbar1.setVisibility(View.VISIBLE);
                hideFileMenu(true);
                setSupportActionBar(toolbar1);
                toolbar_title1.setText("Home");
                iv_Search.setVisibility(View.VISIBLE);
                rl_Cart.setVisibility(View.GONE);
                iv_Cart.setVisibility(View.GONE);
                rl_notification1.setVisibility(View.GONE);
                rl_notification.setVisibility(View.GONE);
                tv_Invites.setVisibility(View.GONE);
                ll_Invites.setVisibility(View.GONE);
                tv_Logout.setVisibility(View.VISIBLE);
                tv_Logout.setText("Login");
                iv_ProfileIcon.setVisibility(View.GONE);
                curFragment = new MarketingHomeFragment();
                findViewById(R.id.iv_add).setVisibility(View.GONE);
                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, MarketingHomeFragment.class.getName());
                ft.commit();
            } else {
                bottomNavigationView.getMenu().findItem(R.id.action_home).setVisible(false);
                bottomNavigationView.getMenu().findItem(R.id.action_subscriptions).setVisible(false);
                toolbar.setVisibility(View.GONE);
                toolbar1.setVisibility(View.VISIBLE);
                iv_Search.setVisibility(View.GONE);
                rl_Cart.setVisibility(View.GONE);
                iv_Cart.setVisibility(View.GONE);
                rl_notification1.setVisibility(View.GONE);
                rl_notification.setVisibility(View.GONE);
                tv_Invites.setVisibility(View.GONE);
                ll_Invites.setVisibility(View.GONE);
                tv_Logout.setVisibility(View.GONE);
                iv_ProfileIcon.setVisibility(View.GONE);
                hideFileMenu(true);
                setSupportActionBar(toolbar1);
                toolbar_title1.setText("Login");
                curFragment = new InstituteFragment();
                findViewById(R.id.iv_add).setVisibility(View.GONE);
                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.crossfade_content, curFragment, InstituteFragment.class.getName());
                ft.commit();
            }
        }

        // Each tab rebuilds the whole toolbar state, picks one of the two toolbars as action bar
        // and replaces the content fragment, because all tabs share these views.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_sharedwithme) {
                    // When the flag is set, the selection came from code that has already switched
                    // role and content, so this call only clears the flag.
                    if (!isProfileClick) {
                        if (Constant.selUserPojo != null && Constant.isUserLogedIn) {
                            if (newUser != null && newUser.equals("Y")) {
                                Log.e("Student Role :", "Absent");
                                toolbar.setVisibility(View.GONE);
                                toolbar1.setVisibility(View.VISIBLE);
                                iv_Search.setVisibility(View.GONE);
                                rl_Cart.setVisibility(View.GONE);
                                iv_Cart.setVisibility(View.GONE);
                                rl_notification1.setVisibility(View.VISIBLE);
                                rl_notification.setVisibility(View.GONE);
                                tv_Invites.setVisibility(View.GONE);
                                ll_Invites.setVisibility(View.GONE);
                                tv_Logout.setVisibility(View.GONE);
                                iv_ProfileIcon.setVisibility(View.VISIBLE);
                                drawerObj.closeDrawer();
                                hideFileMenu(true);
                                setSupportActionBar(toolbar1);
                                if ((AppConfig.APP_CODE.equals("0"))) {
                                    toolbar_title1.setText("Search Institute");
                                } else {
                                    toolbar_title1.setText("Select Batch");
                                }
                                curFragment = new InstituteFragment();
                                findViewById(R.id.iv_add).setVisibility(View.GONE);
                                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                                FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
                                ft1.replace(R.id.crossfade_content, curFragment, InstituteFragment.class.getName());
                                ft1.commit();
                            } else {
                                toolbar.setVisibility(View.VISIBLE);
                                toolbar1.setVisibility(View.GONE);
                                iv_Search.setVisibility(View.GONE);
                                rl_Cart.setVisibility(View.GONE);
                                iv_Cart.setVisibility(View.GONE);
                                rl_notification1.setVisibility(View.GONE);
                                rl_notification.setVisibility(View.GONE);
                                tv_Invites.setVisibility(View.GONE);
                                ll_Invites.setVisibility(View.GONE);
                                tv_Logout.setVisibility(View.GONE);
                                iv_ProfileIcon.setVisibility(View.GONE);
                                // isRole records whether the loop switched to a role. The fallback
                                // below runs only when none matched or the list was empty.
                                boolean isRole = false;
                                List<UserPojo> roleList = Constant.selUserPojo.getUserRoleList();
                                if (roleList != null && roleList.size() != 0) {
                                    for (int i = 0; i < roleList.size(); i++) {

                                        if (roleList.get(i).getRolename().equalsIgnoreCase("Student") || roleList.get(i).getRolename().equalsIgnoreCase("Professor")
                                                || roleList.get(i).getRolename().equalsIgnoreCase("Parent")) {
                                            isRole = true;
                                            // Rebuilds the drawer before selecting the profile,
                                            // passing the bundle captured from onCreate.
                                            // headerResult must be set by this call before
                                            // setActiveProfile below.
                                            initDrawer(savedInstanceState);
                                            headerResult.setActiveProfile(roleList.get(i).getInst_id().hashCode() + roleList.get(i).getRoleid().hashCode());
                                            Constant.selUserPojo.setRoleid(roleList.get(i).getRoleid());
                                            Constant.selUserPojo.setRolename(roleList.get(i).getRolename());
                                            Constant.selUserPojo.setInst_id(roleList.get(i).getInst_id());
                                            Constant.selUserPojo.setInst_name(roleList.get(i).getInst_name());
                                            Constant.selUserPojo.setOperations(roleList.get(i).getOperations());
                                            Constant.selUserPojo.setParentOfUId(roleList.get(i).getParentOfUId());
                                            Constant.selUserPojo.setParentOfUser(roleList.get(i).getParentOfUser());
                                            resetDrawerMenu(roleList.get(i));
                                            isProfileClick = true;
                                            setDefaultValue();
                                            break;
                                        }
                                    }
                                }
                                // No Student, Professor or Parent role was found, so the user is
                                // sent to find an institute instead.
                                if (!isRole) {
                                    toolbar.setVisibility(View.GONE);
                                    toolbar1.setVisibility(View.VISIBLE);
                                    hideFileMenu(true);
                                    setSupportActionBar(toolbar1);
                                    if ((AppConfig.APP_CODE.equals("0"))) {
                                        toolbar_title1.setText("Search Institute");
                                    } else {
                                        toolbar_title1.setText("Select Batch");
                                    }
                                    curFragment = new InstituteFragment();
                                    findViewById(R.id.iv_add).setVisibility(View.GONE);
                                    findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                                    findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.crossfade_content, curFragment, InstituteFragment.class.getName());
                                    ft.commit();
                                }
                            }
                        } else if (!Constant.isUserLogedIn) {
                            toolbar.setVisibility(View.GONE);
                            toolbar1.setVisibility(View.VISIBLE);
                            iv_Search.setVisibility(View.GONE);
                            rl_Cart.setVisibility(View.GONE);
                            iv_Cart.setVisibility(View.GONE);
                            rl_notification1.setVisibility(View.GONE);
                            rl_notification.setVisibility(View.GONE);
                            tv_Invites.setVisibility(View.GONE);
                            ll_Invites.setVisibility(View.GONE);
                            tv_Logout.setVisibility(View.GONE);
                            iv_ProfileIcon.setVisibility(View.GONE);
                            hideFileMenu(true);
                            setSupportActionBar(toolbar1);
                            toolbar_title1.setText("Login");
                            curFragment = new InstituteFragment();
                            findViewById(R.id.iv_add).setVisibility(View.GONE);
                            findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                            findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.crossfade_content, curFragment, InstituteFragment.class.getName());
                            ft.commit();
                        }
                    } else {
                        isProfileClick = false;
                    }
                } else if (itemId == R.id.action_myresources) {
                    if (!isProfileClick) {
                        if (Constant.selUserPojo != null && Constant.isUserLogedIn) {
                            if (newUser != null && newUser.equals("Y")) {
                                Log.e("Owner Role :", "Absent");
                                toolbar.setVisibility(View.GONE);
                                toolbar1.setVisibility(View.VISIBLE);
                                iv_Search.setVisibility(View.GONE);
                                rl_Cart.setVisibility(View.GONE);
                                iv_Cart.setVisibility(View.GONE);
                                rl_notification1.setVisibility(View.GONE);
                                rl_notification.setVisibility(View.GONE);
                                tv_Invites.setVisibility(View.GONE);
                                ll_Invites.setVisibility(View.GONE);
                                tv_Logout.setVisibility(View.GONE);
                                iv_ProfileIcon.setVisibility(View.VISIBLE);
                                drawerObj.closeDrawer();
                                hideFileMenu(true);
                                setSupportActionBar(toolbar1);
                                toolbar_title1.setText("Create New Institute");
                                curFragment = new CreateInstituteFragment();
                                findViewById(R.id.iv_add).setVisibility(View.GONE);
                                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.crossfade_content, curFragment, CreateInstituteFragment.class.getName());
                                ft.commit();
                            } else {
                                toolbar.setVisibility(View.VISIBLE);
                                toolbar1.setVisibility(View.GONE);
                                iv_Search.setVisibility(View.GONE);
                                rl_Cart.setVisibility(View.GONE);
                                iv_Cart.setVisibility(View.GONE);
                                rl_notification1.setVisibility(View.GONE);
                                rl_notification.setVisibility(View.GONE);
                                tv_Invites.setVisibility(View.GONE);
                                ll_Invites.setVisibility(View.GONE);
                                tv_Logout.setVisibility(View.GONE);
                                iv_ProfileIcon.setVisibility(View.GONE);
                                boolean isRole = false;
                                List<UserPojo> roleList = Constant.selUserPojo.getUserRoleList();
                                if (roleList != null && roleList.size() != 0) {
                                    for (int i = 0; i < roleList.size(); i++) {

                                        // Professor is accepted by both tabs, so a Professor role
                                        // can be chosen from either side.
                                        if (roleList.get(i).getRolename().equalsIgnoreCase("Owner") || roleList.get(i).getRolename().equalsIgnoreCase("Admin")
                                                || roleList.get(i).getRolename().equalsIgnoreCase("Professor") || roleList.get(i).getRolename().equalsIgnoreCase("Checker")) {
                                            isRole = true;
                                            initDrawer(savedInstanceState);
                                            headerResult.setActiveProfile(roleList.get(i).getInst_id().hashCode() + roleList.get(i).getRoleid().hashCode());
                                            Constant.selUserPojo.setRoleid(roleList.get(i).getRoleid());
                                            Constant.selUserPojo.setRolename(roleList.get(i).getRolename());
                                            Constant.selUserPojo.setInst_id(roleList.get(i).getInst_id());
                                            Constant.selUserPojo.setInst_name(roleList.get(i).getInst_name());
                                            Constant.selUserPojo.setOperations(roleList.get(i).getOperations());
                                            Constant.selUserPojo.setParentOfUId(roleList.get(i).getParentOfUId());
                                            Constant.selUserPojo.setParentOfUser(roleList.get(i).getParentOfUser());
                                            resetDrawerMenu(roleList.get(i));
                                            isProfileClick = true;
                                            setDefaultValue();
                                            break;
                                        }
                                    }
                                }
                                // No role that manages content was found, so the user is offered
                                // institute creation.
                                if (!isRole) {
                                    Log.e("Owner Role :", "Absent");
                                    toolbar.setVisibility(View.GONE);
                                    toolbar1.setVisibility(View.VISIBLE);
                                    hideFileMenu(true);
                                    setSupportActionBar(toolbar1);
                                    toolbar_title1.setText("Create New Institute");
                                    curFragment = new CreateInstituteFragment();
                                    findViewById(R.id.iv_add).setVisibility(View.GONE);
                                    findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                                    findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.crossfade_content, curFragment, CreateInstituteFragment.class.getName());
                                    ft.commit();
                                }
                            }
                        } else if (!Constant.isUserLogedIn) {
                            toolbar.setVisibility(View.GONE);
                            toolbar1.setVisibility(View.VISIBLE);
                            iv_Search.setVisibility(View.GONE);
                            rl_Cart.setVisibility(View.GONE);
                            iv_Cart.setVisibility(View.GONE);
                            rl_notification1.setVisibility(View.GONE);
                            rl_notification.setVisibility(View.GONE);
                            tv_Invites.setVisibility(View.GONE);
                            ll_Invites.setVisibility(View.GONE);
                            tv_Logout.setVisibility(View.GONE);
                            iv_ProfileIcon.setVisibility(View.GONE);
                            hideFileMenu(true);
                            setSupportActionBar(toolbar1);
                            toolbar_title1.setText("Login");
                            curFragment = new CreateInstituteFragment();
                            findViewById(R.id.iv_add).setVisibility(View.GONE);
                            findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                            findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.crossfade_content, curFragment, CreateInstituteFragment.class.getName());
                            ft.commit();
                        }
                    } else {
                        isProfileClick = false;
                    }
                } else if (itemId == R.id.action_home) {
                    if (!isProfileClick) {
                        toolbar.setVisibility(View.GONE);
                        toolbar1.setVisibility(View.VISIBLE);
                        hideFileMenu(true);
                        setSupportActionBar(toolbar1);
                        toolbar_title1.setText("Home");
                        if (Constant.isUserLogedIn) {
                            iv_Search.setVisibility(View.VISIBLE);
                            rl_Cart.setVisibility(View.VISIBLE);
                            iv_Cart.setVisibility(View.VISIBLE);
                            rl_notification1.setVisibility(View.GONE);
                            rl_notification.setVisibility(View.GONE);
                            tv_Invites.setVisibility(View.GONE);
                            ll_Invites.setVisibility(View.GONE);
                            tv_Logout.setVisibility(View.GONE);
                            iv_ProfileIcon.setVisibility(View.GONE);
                        } else {
                            iv_Search.setVisibility(View.VISIBLE);
                            rl_Cart.setVisibility(View.GONE);
                            iv_Cart.setVisibility(View.GONE);
                            rl_notification1.setVisibility(View.GONE);
                            rl_notification.setVisibility(View.GONE);
                            tv_Invites.setVisibility(View.GONE);
                            ll_Invites.setVisibility(View.GONE);
                            tv_Logout.setVisibility(View.VISIBLE);
                            tv_Logout.setText("Login");
                            iv_ProfileIcon.setVisibility(View.GONE);
                        }
                        curFragment = new MarketingHomeFragment();
                        findViewById(R.id.iv_add).setVisibility(View.GONE);
                        findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                        findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.crossfade_content, curFragment, MarketingHomeFragment.class.getName());
                        ft.commit();
                    } else {
                        isProfileClick = true;
                    }
                } else if (itemId == R.id.action_subscriptions) {
                    if (!isProfileClick) {
                        toolbar.setVisibility(View.GONE);
                        toolbar1.setVisibility(View.VISIBLE);
                        hideFileMenu(true);
                        setSupportActionBar(toolbar1);
                        toolbar_title1.setText("Subscriptions");
                        iv_Search.setVisibility(View.GONE);
                        rl_Cart.setVisibility(View.GONE);
                        iv_Cart.setVisibility(View.GONE);
                        rl_notification1.setVisibility(View.GONE);
                        rl_notification.setVisibility(View.GONE);
                        tv_Invites.setVisibility(View.GONE);
                        ll_Invites.setVisibility(View.GONE);
                        tv_Logout.setVisibility(View.GONE);
                        iv_ProfileIcon.setVisibility(View.GONE);
                        curFragment = new SubscriptionFragment();
                        findViewById(R.id.iv_add).setVisibility(View.GONE);
                        findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                        findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.crossfade_content, curFragment, SubscriptionFragment.class.getName());
                        ft.commit();
                    } else {
                        isProfileClick = true;
                    }
                }
                // Returning true shows the tapped item as selected in every branch, including the
                // ones that only touch the flag.
                return true;
            }
        });
    }

}
