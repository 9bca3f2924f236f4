package com.telverio.renraria.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.fragment.AboutFragment;
import com.telverio.renraria.app.fragment.AssessmentFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.ExamFragment;
import com.telverio.renraria.app.fragment.ReportAdminFragment;
import com.telverio.renraria.app.fragment.ReportAdminStudentFragment;
import com.telverio.renraria.app.fragment.ReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.StudentAssessmentFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.DashBoardTab;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.marketing.fragment.CommunicationCenterFragment;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Static fields are shared by every MainActivity instance and read from other classes; each
     * assignment replaces the value for all of them.
     */
    public static Fragment curFragment;
    public static Toolbar toolbar;
    public static TextView toolbar_subTitle;
    public static TextView tv_Invites;
    private ImageView iv_AttendanceReport;
    private ImageView iv_add;
    private ImageView iv_search_filter;
    private LinearLayout ll_Invites;
    public boolean recentFile;
    //save our header
    private AccountHeader headerResult = null;
    public Drawer drawerObj;
    private int NOTIFICATION;
    public boolean unchekedPaper;
    String sharedInstId;

    /**
     * Builds the account header with one profile per role of Constant.selUserPojo, picks the
     * active role from saved state or falls back to the last role, then builds the drawer and
     * applies that role's menu. Must run after toolbar is assigned, since the drawer binds to it.
     */
    private void initDrawer(Bundle savedInstanceState) {
        UserPojo selUserPojo;
        getIntent();
        //Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.hedarbackground)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile p, boolean current) {
                        if(p instanceof IDrawerItem) {
                            return handleProfileClick((IDrawerItem) p);
                        }
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
        // When no user is set, no profiles are added and selProfile stays null, but the drawer is
        // still built.
        selUserPojo = Constant.selUserPojo;
        String tUrl;
        ProfileDrawerItem selProfile = null;
        ProfileDrawerItem profileItem = null;
        UserPojo selPojo = null ;

        if(selUserPojo != null) {

            List<UserPojo> userRoleList = Constant.selUserPojo.getUserRoleList();
            if(userRoleList != null){

                // Declared outside the loop, selPojo and profileItem still hold the last role and
                // its profile when the loop ends, and the fallback below reads them.
                for (UserPojo userPojo : userRoleList) {
                    selPojo = userPojo;
                    tUrl = AppConfig.SERVICE_URL1+ "/pub/rest/pubrest/dpropic/" +Constant.selUserPojo.get_id()+"/"+selPojo.getInst_id();
                    try {
                        profileItem = new ProfileDrawerItem()
                                .withName(Constant.selUserPojo.getFirstname() + " " + Constant.selUserPojo.getLastname())
                                .withTag(selPojo)
                                .withEmail(selPojo.toString())
                                .withIcon(tUrl)
                                .withIdentifier(selPojo.getInst_id().hashCode() + selPojo.getRoleid().hashCode());

                        // DrawerImageLoader holds a single process-wide loader, so each pass
                        // replaces the previous one. Picasso's no-cache policies make every
                        // profile picture load from the network, so a changed picture shows
                        // instead of a stored copy.
                        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
                            @Override
                            public void set(ImageView imageView, Uri uri, Drawable placeholder) {

                                Picasso.get().load(uri)
                                        .placeholder(placeholder)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                        .into(imageView);

                            }

                            @Override
                            public void cancel(ImageView imageView) {
                                Picasso.get().cancelRequest(imageView);
                            }
                        });

                    } catch (Exception e) {
                     e.printStackTrace();
                    }
                    boolean isSaveStateUserRole = false;
                    if(savedInstanceState != null) {
                        // Both role id and institution id must match, ignoring case. Only
                        // "sd_curRole" is checked for presence; if "sd_curInst" is absent,
                        // getString returns null and equalsIgnoreCase(null) is false, so no match.
                        if( savedInstanceState.containsKey("sd_curRole") && selPojo.getRoleid().equalsIgnoreCase(savedInstanceState.getString("sd_curRole")) && selPojo.getInst_id().equalsIgnoreCase(savedInstanceState.getString("sd_curInst"))){
                            isSaveStateUserRole = true;
                        }
                    }

                    // Copying the matched role's fields into the shared user object makes it the
                    // active role for the rest of the app.
                    if(isSaveStateUserRole){
                            Constant.selUserPojo.setRoleid(selPojo.getRoleid());
                            Constant.selUserPojo.setRolename(selPojo.getRolename());

                            Constant.selUserPojo.setInst_id(selPojo.getInst_id());
                            Constant.selUserPojo.setInst_name(selPojo.getInst_name());

                            Constant.selUserPojo.setOperations(selPojo.getOperations());

                        Constant.selUserPojo.setParentOfUId(selPojo.getParentOfUId());
                        Constant.selUserPojo.setParentOfUser(selPojo.getParentOfUser());

                        selProfile = profileItem;
                    }

                    // Inserting at index 0 places each new profile first, so the header lists
                    // roles in reverse order of userRoleList.
                    headerResult.addProfile(profileItem, 0);
                    headerResult.updateProfile(profileItem);
                }

                // no saved role matched: fall back to the last role in the list
                if( selProfile == null && !Constant.isUserRoleExists) {
                    Constant.selUserPojo.setRoleid(selPojo.getRoleid());
                    Constant.selUserPojo.setRolename(selPojo.getRolename());

                    Constant.selUserPojo.setInst_id(selPojo.getInst_id());
                    Constant.selUserPojo.setInst_name(selPojo.getInst_name());

                    Constant.selUserPojo.setOperations(selPojo.getOperations());

                    Constant.selUserPojo.setParentOfUId(selPojo.getParentOfUId());
                    Constant.selUserPojo.setParentOfUser(selPojo.getParentOfUser());

                    selProfile = profileItem;
                }
            }
        }
        drawerObj = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withAccountHeader(headerResult)
                .withOnDrawerItemClickListener(
                        new Drawer.OnDrawerItemClickListener() {
                            @Override
                            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                // The menu identifiers are small values, so narrowing to int keeps
                                // them intact for the switch.
                                int tId = (int) drawerItem.getIdentifier();

                                // Every click first hides the toolbar extras, clears the subtitle
                                // and unlocks orientation; each case then shows only what its
                                // screen uses.
                                getSupportActionBar().setSubtitle(null);
                                findViewById(R.id.iv_add).setVisibility(View.GONE);
                                findViewById(R.id.iv_search_filter).setVisibility(View.GONE);
                                findViewById(R.id.iv_AttendanceReport).setVisibility(View.GONE);
                                tv_Invites.setVisibility(View.GONE);
                                ll_Invites.setVisibility(View.GONE);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                FragmentTransaction transaction = null;
                                switch (tId) {
                                    case 10:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        recentFile = false;
                                        // The dashboard leaves any shared institution and empties
                                        // the path stack, so it always starts at the top level.
                                        Constant.sharedInstId = "";
                                        Constant.isInsideSharedInst = false;

                                        Constant.homeBack = true;
                                        Constant.pathStack.clear();
                                        ll_Invites.setVisibility(View.VISIBLE);
                                        MainActivity.tv_Invites.setVisibility(View.VISIBLE);
                                        curFragment = new DashBoardTab();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        // The class name serves as the fragment tag, so the screen
                                        // can be found again with findFragmentByTag.
                                        transaction.replace(R.id.crossfade_content,curFragment, DashBoardTab.class.getName());
                                        transaction.commit();
                                        break;
                                    case 11:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(false);
                                        recentFile = false;

                                            // The latest files entry resets the same shared
                                            // institution and path state as the dashboard.
                                            Constant.sharedInstId = "";
                                            Constant.isInsideSharedInst = false;
                                            Constant.homeBack = true;
                                            Constant.pathStack.clear();
                                            ll_Invites.setVisibility(View.VISIBLE);
                                            MainActivity.tv_Invites.setVisibility(View.VISIBLE);


                                        curFragment = new LatestFileTab();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("autoAddAction", true);
                                        curFragment.setArguments(bundle);
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content,curFragment, LatestFileTab.class.getName());
                                        transaction.commit();
                                        // commit() only schedules the transaction, so
                                        // LatestFileTab is not yet attached when this runs.
                                        initStudyMaterialSearch();

                                        break;

                                    case 12:
                                        toolbar_subTitle.setVisibility(View.GONE);

                                        // The add button is shown only for admin roles; search and
                                        // attendance report are shown for every role.
                                        if (CommonUtil.isAdminRole()) {
                                            findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                                        }

                                        findViewById(R.id.iv_search_filter).setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_AttendanceReport).setVisibility(View.VISIBLE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        curFragment = new ScheduleFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, ScheduleFragment.class.getName());
                                        transaction.commit();

                                        break;
                                    case 13:

                                        toolbar_subTitle.setVisibility(View.GONE);
                                        curFragment = new ExamFragment();
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, ExamFragment.class.getName());
                                        transaction.commit();
                                        break;
                                    case 14:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        curFragment = new ReportFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, ReportFragment.class.getName());
                                        transaction.commit();
                                        break;

                                    case 14002:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();

                                        transaction = getSupportFragmentManager().beginTransaction();
                                        curFragment = new ReportAdminFragment();

                                        transaction.replace(R.id.crossfade_content, curFragment, ReportAdminFragment.class.getName());
                                        transaction.commit();
                                        break;

                                    case 14003:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        curFragment = new ReportAdminStudentFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, ReportAdminStudentFragment.class.getName());
                                        transaction.commit();

                                        break;
                                    case 15:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        curFragment = new AboutFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, AboutFragment.class.getName());
                                        transaction.commit();
                                        break;
                                    case 16:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        // This entry replaces no fragment; on API 23 and above it
                                        // only asks for READ_CONTACTS with request code 5, and the
                                        // answer arrives in onRequestPermissionsResult with that
                                        // code. Below 23 the permission is granted at install, so
                                        // nothing happens.
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            // Marshmallow+
                                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
                                            }
                                        }
                                        break;
                                    case 17002:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        curFragment = new AssessmentFragment();
                                        transaction.replace(R.id.crossfade_content, curFragment, AssessmentFragment.class.getName());
                                        transaction.commit();
                                        break;

                                    case 17003:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        // Set before StudentAssessmentFragment is created.
                                        unchekedPaper = true;
                                        Constant.pathStack.clear();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        curFragment = new StudentAssessmentFragment();
                                        transaction.replace(R.id.crossfade_content, curFragment, StudentAssessmentFragment.class.getName());
                                        transaction.commit();
                                        break;
                                    case 18:

                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        ll_Invites.setVisibility(View.VISIBLE);
                                        MainActivity.tv_Invites.setVisibility(View.VISIBLE);
                                        transaction = getSupportFragmentManager().beginTransaction();

                                        curFragment = new CommunicationCenterFragment();
                                        Bundle bundle3 = new Bundle();
                                        bundle3.putBoolean("notification", true);
                                        curFragment.setArguments(bundle3);
                                        transaction.replace(R.id.crossfade_content, curFragment, CommunicationCenterFragment.class.getName());
                                        transaction.commit();
                                        break;
                                    case 19:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();

                                        Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                                        intent.putExtra("notification", true);
                                        // NotificationActivity runs over this screen and
                                        // curFragment is left unchanged; its result comes back to
                                        // onActivityResult under the NOTIFICATION request code.
                                        startActivityForResult(intent, NOTIFICATION);
                                        break;
                                    case 10002:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        // Reset on both the user and batch entries before the
                                        // fragment opens.
                                        UserFragment.IS_BATCH_FILTER = false;
                                        curFragment = new UserFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, UserFragment.class.getName());
                                        transaction.commit();
                                        break;

                                    case 10003:

                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        UserFragment.IS_BATCH_FILTER = false;
                                        curFragment = new BatchFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, BatchFragment.class.getName());
                                        transaction.commit();
                                        break;

                                    case 10004:
                                        toolbar_subTitle.setVisibility(View.GONE);
                                        hideFileMenu(true);
                                        Constant.pathStack.clear();
                                        curFragment = new SettingFragment();
                                        transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.crossfade_content, curFragment, SettingFragment.class.getName());
                                        transaction.commit();
                                        break;

                                }

                                // Forces the options menu to be rebuilt for the screen just shown.
                                invalidateOptionsMenu();


                                if (drawerItem != null && drawerItem.getIdentifier() == 10101L) {
                                }

                                // Returning false lets the drawer close itself after the click.
                                return false;
                            }

                        })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Ends any contextual action mode in the batch list when the drawer opens,
                        // so it does not stay up over the navigation.
                        if( curFragment instanceof BatchFragment ){
                            if( ((BatchFragment) curFragment).mActionMode != null ){
                                ((BatchFragment) curFragment).mActionMode.finish();
                            }
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // Defaults apply only on first creation; on recreation the drawer and header restore from
        // the saved bundle.
        if (savedInstanceState == null) {
            setDefaultValue();
        }

        // Applied after the drawer exists, because resetDrawerMenu rebuilds its items for the
        // chosen role taken from the profile's tag.
        if(selProfile != null) {
            headerResult.setActiveProfile(selProfile);
            UserPojo userPojo = (UserPojo) selProfile.getTag();
            resetDrawerMenu(userPojo);
        }
    }

}
