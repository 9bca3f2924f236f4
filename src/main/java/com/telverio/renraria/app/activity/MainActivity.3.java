package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.fragment.ExamFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.search.material.library.MaterialSearchView;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Hosts the main fragments, both toolbars and the bottom navigation. The static fields let
 * fragments and other screens reach this shared state directly.
 */
public class MainActivity extends AppCompatActivity {
    private MaterialSearchView searchView;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    public Drawer drawerObj;
    private AccountHeader headerResult;
    public static boolean isGrid = false;
    private BroadcastReceiver receiver;
    public ProgressDialog progDia;
    public static Toolbar toolbar;
    public static Toolbar toolbar1;
    public static Fragment curFragment;
    public static TextView toolbar_title;
    public static TextView toolbar_subTitle;
    public static TextView toolbar_title1;
    private RelativeLayout rl_notification;
    private TextView tv_counter;
    private RelativeLayout rl_notification1;
    private TextView tv_counter1;
    private boolean showInviteNotification;
    private TextView tv_Logout;
    private ImageView iv_ProfileIcon;
    private ImageView iv_add;
    private ImageView iv_search_filter;
    private ImageView iv_AttendanceReport;
    private LinearLayout ll_Invites;
    private ImageView iv_Search;
    private RelativeLayout rl_Cart;
    private ImageView iv_Cart;
    public static TextView tv_CartBadge;
    public static TextView tv_Invites;
    public static boolean isProfileClick;
    public ToggleButton tb_menudotes;
    ImageView iv_search;
    public MenuItem menuRecent;
    private int SCHEDULEADD;
    String sharedInstId;
    private String newUser;
    public String subjectId, batchId, professorId;

    /**
     * Listens for the SYNC_CONTENT broadcast and updates whichever fragment is current according
     * to its STATUS extra.
     */
    public void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.telverio.renraria.app.core.action.SYNC_CONTENT");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action;
                action = intent.getAction();
                switch (action) {
                    case "com.telverio.renraria.app.core.action.SYNC_CONTENT":
                        String message = intent.getStringExtra("STATUS");
                        // sharedInstId is only overwritten when the extra is present. Otherwise
                        // the value from an earlier broadcast is kept.
                        if (intent.hasExtra("SharedInstId")) {
                            sharedInstId = intent.getStringExtra("SharedInstId");
                        }
                        // A STATUS extra is required, because a switch on a null String throws
                        // NullPointerException.
                        switch (message) {
                            case "EXAM_SYNC_SUCCESS":
                                if (curFragment instanceof ExamFragment) {
                                    // Each exam tab may not have been created yet, so each one is
                                    // null-checked before its spinner is stopped.
                                    if (((ExamFragment) curFragment).mSectionsPagerAdapter.pExamTab != null) {
                                        ((ExamFragment) curFragment).mSectionsPagerAdapter.pExamTab.swipeRefreshLayout.setRefreshing(false);
                                    }
                                    if (((ExamFragment) curFragment).mSectionsPagerAdapter.sExamTab != null) {
                                        ((ExamFragment) curFragment).mSectionsPagerAdapter.sExamTab.swipeRefreshLayout.setRefreshing(false);
                                    }
                                    if (((ExamFragment) curFragment).mSectionsPagerAdapter.uExamTab != null) {
                                        ((ExamFragment) curFragment).mSectionsPagerAdapter.uExamTab.swipeRefreshLayout.setRefreshing(false);
                                    }
                                    ((ExamFragment) curFragment).getQuizList();
                                    resetDrawerMenu(Constant.selUserPojo);
                                }
                                break;
                            case "COMPLETED":
                                // The file list is refreshed 500 ms later on this thread's looper.
                                // curFragment is checked inside run(), so a fragment swapped in
                                // during the delay is not cast to LatestFileTab.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (curFragment instanceof LatestFileTab) {
                                            // The top of pathStack is the directory being shown.
                                            // An empty stack reloads with a null path.
                                            if (Constant.pathStack.size() > 0) {
                                                ((LatestFileTab) curFragment).showDirectoryFromPath(Constant.pathStack.peek(), Constant.sharedInstId);
                                            } else {
                                                ((LatestFileTab) curFragment).showDirectoryFromPath(null, Constant.sharedInstId);
                                            }
                                            // A failure while stopping the refresh spinner is
                                            // recorded to Crashlytics instead of crashing the
                                            // receiver.
                                            try {
                                                ((LatestFileTab) curFragment).swipeRefreshLayout.setRefreshing(false);
                                            } catch (Exception e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    }
                                }, 500);
                                break;
                            case "FAILED":
                                break;
                            case "LOGOUT":
                                break;
                        }
                        // The progress dialog is dismissed for every STATUS value, including
                        // FAILED, LOGOUT and unknown ones, but not while the activity is
                        // finishing.
                        if (!isFinishing() && progDia != null) {
                            progDia.dismiss();
                        }
                        break;
                }
            }
        };
        // If registration throws, the error is only logged and sync results are never delivered to
        // this activity.
        try {
            registerReceiver(receiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    BottomNavigationView bottomNavigationView;

    /**
     * Picks the bottom tab first. A new user ("Y") always gets the shared tab. Otherwise the role
     * name, compared case-insensitively, decides the tab. A null role, or a pending profile click,
     * leaves the tab unchanged.
     */
    public void loadFragmentByName(String fragmentName, Bundle bundle) {
        if (newUser != null && newUser.equals("Y")) {
            bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);
        } else if (!isProfileClick && (Constant.selUserPojo.getRolename() != null && Constant.selUserPojo.getRolename().equalsIgnoreCase("Student")
                || Constant.selUserPojo.getRolename() != null && Constant.selUserPojo.getRolename().equalsIgnoreCase("Professor")
                || Constant.selUserPojo.getRolename() != null && Constant.selUserPojo.getRolename().equalsIgnoreCase("Parent"))) {
            bottomNavigationView.setSelectedItemId(R.id.action_sharedwithme);
        } else if (!isProfileClick && (Constant.selUserPojo.getRolename() != null && Constant.selUserPojo.getRolename().equalsIgnoreCase("Owner")
                || Constant.selUserPojo.getRolename() != null && Constant.selUserPojo.getRolename().equalsIgnoreCase("Admin")
                || Constant.selUserPojo.getRolename() != null && Constant.selUserPojo.getRolename().equalsIgnoreCase("Checker"))) {
            bottomNavigationView.setSelectedItemId(R.id.action_myresources);
        }
        // The profile-click flag suppresses the tab switch for one call only and is cleared even
        // when no fragment is loaded.
        isProfileClick = false;
        // Nothing is loaded until the drawer has at least one item.
        if (fragmentName != null && drawerObj.getDrawerItems() != null && drawerObj.getDrawerItems().size() > 0) {
            try {
                // fragmentName must be a fully qualified Fragment class with a public no-argument
                // constructor. On any reflection failure the error is logged, nothing is shown and
                // curFragment keeps its old value.
                curFragment = (Fragment) Class.forName(fragmentName).getConstructor().newInstance();
                if (bundle != null) {
                    curFragment.setArguments(bundle);
                }
                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();
                // The class name doubles as the fragment tag, so the fragment can be found again
                // by that name.
                mFragmentTransaction.replace(R.id.crossfade_content, curFragment, fragmentName).commit();
                // The active profile's tag is expected to be a UserPojo.
                if ((ProfileDrawerItem) headerResult.getActiveProfile() != null) {
                    resetDrawerMenu((UserPojo) ((ProfileDrawerItem) headerResult.getActiveProfile()).getTag());
                }
                // Rebuilds the options menu so it matches the new fragment.
                invalidateOptionsMenu();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the first drawer item and loads the fragment whose class name is stored in that
     * item's tag. Items without a tag only get selected.
     */
    private void setDefaultValue() {
        hideFileMenu(false);
        List<IDrawerItem> drawerItems = drawerObj.getDrawerItems();
        if (drawerItems != null && !drawerItems.isEmpty()) {
            drawerObj.setSelection(drawerItems.get(0).getIdentifier());
            if (drawerItems.get(0).getTag() != null) {
                loadFragmentByName((String) drawerItems.get(0).getTag(), null);
            }
        }
    }


    /**
     * Passing true hides the search and grid/list toggle. The notification icon shows only for
     * false with showInviteNotification set. The recent menu item follows the EXAM_PREVIEW
     * operation regardless of the argument. When logged out, everything is hidden.
     */
    void hideFileMenu(boolean isVisible) {
        if (Constant.isUserLogedIn) {
            if (iv_search != null) {
                iv_search.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
            if (tb_menudotes != null) {
                tb_menudotes.setVisibility(isVisible ? View.GONE : View.VISIBLE);

            }
            if (rl_notification != null) {
                rl_notification.setVisibility((isVisible || !showInviteNotification) ? View.GONE : View.VISIBLE);
            }
            if (Constant.selUserPojo.getOperations() != null && Constant.selUserPojo.getOperations().contains("EXAM_PREVIEW")) {
                if (menuRecent != null) {
                    menuRecent.setVisible(true);
                }
            } else {
                if (menuRecent != null) {
                    menuRecent.setVisible(false);
                }
            }
        } else {
            if (iv_search != null) {
                iv_search.setVisibility(View.GONE);
            }
            if (tb_menudotes != null) {
                tb_menudotes.setVisibility(View.GONE);
            }
            if (rl_notification != null) {
                rl_notification.setVisibility(View.GONE);
            }
            if (menuRecent != null) {
                menuRecent.setVisible(false);
            }
        }
    }

    private void initView() {

        //initialize progress bar
        progDia = new ProgressDialog(this);
        progDia.setCancelable(true);
        progDia.setMessage("Downloading File, Please Wait...");

        //initialize toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar1 = findViewById(R.id.toolbar1);
        // This second call makes toolbar1 the support action bar. The title and home settings
        // above were applied while toolbar held that role.
        setSupportActionBar(toolbar1);

        //initialize toolbar text view
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_subTitle = toolbar.findViewById(R.id.toolbar_subTitle);
        toolbar_title1 = toolbar1.findViewById(R.id.toolbar_title1);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        tb_menudotes = findViewById(R.id.tb_menudotes);
        // This assumes the current fragment is a LatestFileTab. Any other fragment makes the cast
        // throw ClassCastException.
        tb_menudotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGrid) {
                    ((LatestFileTab) curFragment).recyclerView.setLayoutManager(((LatestFileTab) curFragment).getGridLayoutManager());
                    // isGrid is static, so the chosen layout is remembered across instances of
                    // this activity.
                    isGrid = true;
                } else {

                    ((LatestFileTab) curFragment).recyclerView.setLayoutManager(((LatestFileTab) curFragment).linearLayoutManager);
                    isGrid = false;
                }
            }
        });

        iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddScheduleActivity.class);
                intent.putExtra("Flag", "");
                startActivityForResult(intent, SCHEDULEADD);
            }
        });
        iv_search_filter = findViewById(R.id.iv_search_filter);

        iv_search_filter.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(MainActivity.this, ScheduleSearchActivity.class);
                                                    intent.putExtra("subjectId", subjectId);
                                                    intent.putExtra("batchId", batchId);
                                                    intent.putExtra("professorId", professorId);
                                                    startActivityForResult(intent, 511);
                                                }
                                            }
        );
        iv_AttendanceReport = findViewById(R.id.iv_AttendanceReport);
        iv_AttendanceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admins and professors get the full report. Students and parents get the daily
                // report for their own id on ScheduleFragment.DATE. For non-admins, getRolename()
                // must not be null here.
                if (CommonUtil.isAdminRole()) {
                    Intent intent = new Intent(MainActivity.this, AttendanceReportActivity.class);
                    startActivity(intent);
                } else if (Constant.selUserPojo.getRolename().equalsIgnoreCase("Professor")) {
                    Intent intent = new Intent(MainActivity.this, AttendanceReportActivity.class);
                    startActivity(intent);
                } else if (Constant.selUserPojo.getRolename().equalsIgnoreCase("Student")) {
                    // The selected schedule date is passed as text in the EEE MMM dd HH:mm:ss z
                    // yyyy layout.
                    String date = DateUtil.dateToStr(ScheduleFragment.DATE, DateUtil.DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);
                    Intent intent = new Intent(MainActivity.this, DailyAttendanceReportActivity.class);
                    intent.putExtra("User", "Student");
                    intent.putExtra("Flag", "Student");
                    intent.putExtra("Uid", Constant.selUserPojo.get_id());
                    intent.putExtra("Date", date);
                    startActivity(intent);
                } else if (Constant.selUserPojo.getRolename().equalsIgnoreCase("Parent")) {
                    String date = DateUtil.dateToStr(ScheduleFragment.DATE, DateUtil.DATE_FORMATS.EEE_MMM_DD_HH_MM_SS_Z_YYYY);
                    Intent intent = new Intent(MainActivity.this, DailyAttendanceReportActivity.class);
                    intent.putExtra("User", "Parent");
                    intent.putExtra("Flag", "Parent");
                    intent.putExtra("Uid", Constant.selUserPojo.get_id());
                    intent.putExtra("Date", date);
                    startActivity(intent);
                }
            }
        });

        ll_Invites = findViewById(R.id.ll_Invites);
        tv_Invites = findViewById(R.id.tv_Invites);
        tv_Invites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the target. Exactly "Join Exam" (case-sensitive) opens exam
                // joining; any other text opens the invite history.
                if (tv_Invites.getText().toString().equals("Join Exam")) {
                    Intent intent = new Intent(MainActivity.this, JoinExamActivity2.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, InviteHistoryActivity.class);
                    intent.putExtra("isNotification", true);
                    startActivity(intent);
                }
            }
        });
        iv_Search = findViewById(R.id.iv_Search);
        iv_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ProductBundleActivity.class);
                intent.putExtra("query", "query");
                startActivity(intent);
            }
        });
        rl_Cart = findViewById(R.id.rl_Cart);
        tv_CartBadge = findViewById(R.id.tv_CartBadge);
        iv_Cart = findViewById(R.id.iv_Cart);

        iv_Cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart requires a login. Otherwise the user is offered the login screen or
                // cancel.
                if (Constant.isUserLogedIn) {
                    Intent intent = new Intent(MainActivity.this, CartActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Login");
                    builder.setMessage("Please Login to access cart.");
                    builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK leaves the login screen as the only
                            // activity in the task. finish() then closes this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
        rl_notification1 = findViewById(R.id.rl_notification1);
        tv_counter1 = findViewById(R.id.tv_counter1);
        // Shown here unconditionally. hideFileMenu does not touch this view.
        rl_notification1.setVisibility(View.VISIBLE);
        rl_notification1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, InviteHistoryActivity.class);
                intent.putExtra("isNotification", true);
                startActivity(intent);
            }
        });

        tv_Logout = findViewById(R.id.tv_Logout);
        tv_Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same view serves as Login or Logout depending on its current text, compared
                // case-insensitively.
                if (tv_Logout.getText().toString().equalsIgnoreCase("Login")) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    logout();
                }
            }
        });

        iv_ProfileIcon = findViewById(R.id.iv_ProfileIcon);
        iv_ProfileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ManageProfileActivity.class);
                intent.putExtra("newUser", newUser);
                // newUser is forwarded so the profile screen knows whether this is a first-time
                // user.
                startActivityForResult(intent, 10002);
            }
        });

        rl_notification = findViewById(R.id.rl_notification);
        tv_counter = findViewById(R.id.tv_counter);
        // Shown here. hideFileMenu may hide it again depending on login state and
        // showInviteNotification.
        rl_notification.setVisibility(View.VISIBLE);
        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notification();
            }
        });

        //Search Button
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSearch();
            }
        });

    }
}
