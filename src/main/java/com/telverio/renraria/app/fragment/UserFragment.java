/*
 * Hosts the two user tabs in a pager and mirrors the selected tab into a static tab number and two
 * fields that alias that tab's list and adapter, so code outside the tabs can act on the visible
 * one. onCreateView also starts one asynchronous load of the institute's lookup lists. stepTwo
 * returns null after a toast until that load succeeds, because rolList stays null until then.
 * Activity results are routed to a tab by the static tab number.
 */
package com.telverio.renraria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.AddUserStepOneActivity;
import com.telverio.renraria.app.activity.AddUserStepTwoActivity;
import com.telverio.renraria.app.adapter.PlainListAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.tab.InvitedUserTab;
import com.telverio.renraria.app.fragment.tab.RegisteredUserTab;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.SubjectPojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer item "User Management / User": tabs of registered (USER_VISIBLE_TAB 1) and invited
 * (USER_VISIBLE_TAB 2) users. data and userBatchAdapter are the visible tab's rows. With
 * IS_BATCH_FILTER set, the screen was opened for the batch ufg. The add button starts
 * AddUserStepOneActivity; the institute's roles, courses, branches, batches and subjects loaded
 * here are handed to AddUserStepTwoActivity when a tab edits a member or filters its list.
 */
public class UserFragment extends Fragment {

    /**
     * These statics are shared process-wide with other screens; IS_BATCH_FILTER and ufg are not
     * assigned anywhere in this class.
     */
    public static boolean IS_BATCH_FILTER;
    /**
     * One-based: page index plus one, so 1 is Registered and 2 is Invited.
     */
    public static int USER_VISIBLE_TAB = 1;
    public static UserFolderGroup ufg;
    private final RegisteredUserTab registeredUserTab = new RegisteredUserTab();
    private final InvitedUserTab invitedUserTab = new InvitedUserTab();
    /**
     * Starts on the registered tab's objects because the pager opens on page 0 and onPageSelected
     * is not called for it. These fields hold the objects the tab's fields held at assignment
     * time, not live links to those fields.
     */
    public List<Object> data = registeredUserTab.data;
    public PlainListAdapter<Object> userBatchAdapter = registeredUserTab.userBatchAdapter;
    /**
     * Stays null until a successful load, and stepTwo uses that as its "loaded" test.
     */
    private List<RolePojo> rolList;
    private List<CoursePojo> courseList;
    private List<BranchPojo> locationList;
    private List<UserFolderGroup> batchList;
    private List<SubjectPojo> subLIst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        ViewPager viewPager = view.findViewById(R.id.pager_user);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? registeredUserTab : invitedUserTab;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Registered" : "Invited";
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                USER_VISIBLE_TAB = position + 1;
                // Both aliases are swapped together so data and userBatchAdapter always belong to
                // the same tab.
                data = position == 0 ? registeredUserTab.data : invitedUserTab.data;
                userBatchAdapter = position == 0 ? registeredUserTab.userBatchAdapter : invitedUserTab.userBatchAdapter;
            }
        });
        // Reset because a newly built pager starts on the Registered page even if the static still
        // holds 2 from an earlier screen.
        USER_VISIBLE_TAB = 1;
        ((TabLayout) view.findViewById(R.id.tabs_user)).setupWithViewPager(viewPager);
        view.findViewById(R.id.fab_add_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so no result comes back to this screen.
                startActivity(new Intent(getActivity(), AddUserStepOneActivity.class));
            }
        });
        // Runs on every view creation, so the lookup lists are refreshed each time the screen is
        // built.
        getCourseBranchList();
        return view;
    }

    /** Loads the institute's roles (without Parent), courses, branches, batches and subjects. */
    private void getCourseBranchList() {
        RequestBase req = CommonUtil.getApiBasicReq();
        RestApi.instituteApi.getCourseBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // A new list is built on each success. Role names are compared
                    // case-insensitively, so "Parent" and "PARENT" are both left out.
                    rolList = new ArrayList<>();
                    if (response.body().getRoleList() != null) {
                        for (RolePojo role : response.body().getRoleList()) {
                            if (!"parent".equalsIgnoreCase(role.getRolename())) {
                                rolList.add(role);
                            }
                        }
                    }
                    // These four lists are stored exactly as returned and may be null; stepTwo
                    // then passes null extras.
                    courseList = response.body().getCourseList();
                    locationList = response.body().getBranchList();
                    batchList = response.body().getUfgList();
                    subLIst = response.body().getSubjectList();
                } else if (response.body() != null && getActivity() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // A failure is only logged, and rolList keeps its previous value (null before any
                // success), so stepTwo keeps asking the user to wait.
                Log.e("OXL : ", "Failure:" + t.getMessage());
            }
        });
    }

    /**
     * AddUserStepTwoActivity in the given mode ("user" or "filter") with the loaded lists, the
     * role list in DataHolder "rolePojo" and the given role; null while the lists are loading.
     */
    public Intent stepTwo(String flag, RolePojo rolePojo) {
        // Gate: with no roles loaded yet, callers get null and must not start anything.
        if (rolList == null) {
            Toast.makeText(getActivity(), "Please Wait...", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The role list goes through DataHolder rather than the intent. The other lists go in as
        // extras, and each cast requires the list's runtime class to be Serializable.
        DataHolder.setData("rolePojo", rolList);
        Intent intent = new Intent(getActivity(), AddUserStepTwoActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("courseList", (Serializable) courseList);
        intent.putExtra("batchList", (Serializable) batchList);
        intent.putExtra("locationList", (Serializable) locationList);
        intent.putExtra("subLIst", (Serializable) subLIst);
        intent.putExtra("rolePojo", (Serializable) rolePojo);
        return intent;
    }

    /** The role the filter screen opens with: Student, whose form shows all four lists. */
    public RolePojo filterRole() {
        // A null rolList iterates an empty list and yields null. Example: roles [Admin, Student]
        // returns the Student entry, matched case-insensitively.
        for (RolePojo role : rolList == null ? new ArrayList<RolePojo>() : rolList) {
            if ("student".equalsIgnoreCase(role.getRolename())) {
                return role;
            }
        }
        return null;
    }

    /** MainActivity hands on the filter result (request 125); the visible tab applies it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A tab number of 2 goes to the invited tab; any other value goes to the registered tab.
        super.onActivityResult(requestCode, resultCode, data);
        (USER_VISIBLE_TAB == 2 ? invitedUserTab : registeredUserTab).onActivityResult(requestCode, resultCode, data);
    }
}
