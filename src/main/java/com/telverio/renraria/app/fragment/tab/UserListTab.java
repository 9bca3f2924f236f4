/*
 * Lists the institute's users of one kind, with the flag and the title fixed by the subclass
 * constructor. Each onResume records the tab in the static shown field and reloads through
 * getUsers, which copies the filter's id lists and the role filter into the request. A subclass's
 * filterItem reaches startFilter only through shown, so it works only while that tab is resumed.
 * The filter result comes back in onActivityResult, which rebuilds the filter and reloads. The
 * parent fragment must be a UserFragment, since row taps and filtering both build their intent
 * through it.
 */
package com.telverio.renraria.app.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.PlainListAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A tab of the user screen: the institute's users of one kind (instituteApi.getUserList with the
 * flag "REGISTERED" or "INVITED"), one row each, reloaded whenever the tab shows. Tapping a row
 * opens AddUserStepTwoActivity in "user" mode for that member; filterItem opens it in "filter"
 * mode (request 125, handed back by MainActivity) and the picked ids narrow the list.
 */
public abstract class UserListTab extends Fragment {

    /**
     * Passed to the activity's startActivityForResult, so the result reaches this fragment only
     * when it is forwarded to onActivityResult.
     */
    public static final int FILTER_REQUEST = 125;
    /**
     * The tab currently resumed, if any; filterShown acts only through it.
     */
    private static UserListTab shown;
    public List<Object> data = new ArrayList<>();
    public PlainListAdapter<Object> userBatchAdapter = new PlainListAdapter<Object>(new PlainListAdapter.Label<Object>() {
        @Override
        public String of(Object item) {
            // Every item must be a UserPojo; the role name is added in parentheses when present,
            // as "Fullname (Rolename)".
            UserPojo user = (UserPojo) item;
            return user.getFullname() + (user.getRolename() == null ? "" : " (" + user.getRolename() + ")");
        }
    }) {
        private List<Object> rows = new ArrayList<>();

        @Override
        public void setFilter(List<Object> list) {
            // A private copy for click lookups, so later changes to the list passed in do not
            // shift which user a row opens; null becomes empty.
            rows = list == null ? new ArrayList<>() : new ArrayList<>(list);
            super.setFilter(list);
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, not at bind time, so the user who
                    // is tapped is looked up by the row's current place.
                    editMember((UserPojo) rows.get(holder.getAdapterPosition()));
                }
            });
        }
    };
    private final String flag;
    private final String title;
    /** The filter: the id lists of the last filter result, sent with each list request. */
    private final UserPojo filter = new UserPojo();
    /**
     * Null until the first filter result; afterwards it holds RolePojo objects that carry only
     * ids.
     */
    private List<RolePojo> roleFilter;
    private TextView tv_message;

    protected UserListTab(String flag, String title) {
        this.flag = flag;
        this.title = title;
    }

    /** Opens the filter screen from the shown tab when it is of the given class. */
    protected static void filterShown(Class<? extends UserListTab> tabClass) {
        if (tabClass.isInstance(shown)) {
            shown.startFilter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText(title);
        tv_message = view.findViewById(R.id.tv_plain_message);
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(userBatchAdapter);
        // With UserFragment's batch filter on, the list starts limited to the selected group; this
        // replaces the group ids each time the view is created.
        if (UserFragment.IS_BATCH_FILTER && UserFragment.ufg != null) {
            filter.setGroupidList(Collections.singletonList(UserFragment.ufg.get_id()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        shown = this;
        getUsers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared only if this tab is still the one recorded, so a tab resumed since is not
        // forgotten.
        if (shown == this) {
            shown = null;
        }
    }

    private void getUsers() {
        RequestBase req = CommonUtil.getApiBasicReq();
        // Every list is copied even when null; the request's user comes from
        // CommonUtil.getApiBasicReq.
        req.getUser().setGroupidList(filter.getGroupidList());
        req.getUser().setCourseidList(filter.getCourseidList());
        req.getUser().setBranchidList(filter.getBranchidList());
        req.getUser().setSubjectidList(filter.getSubjectidList());
        req.setRoleList(roleFilter);
        // The flag, "REGISTERED" or "INVITED" from the subclasses, selects which users the server
        // returns.
        RestApi.instituteApi.getUserList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req, flag).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // On success the list is replaced in full; on failure the previous rows stay.
                    data.clear();
                    if (response.body().getUserList() != null) {
                        data.addAll(response.body().getUserList());
                    }
                    userBatchAdapter.setFilter(data);
                    if (tv_message != null) {
                        // "No users" shows only when the returned list is empty.
                        tv_message.setText("No users");
                        tv_message.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } else if (response.body() != null && getActivity() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // A network failure is only logged, and the rows stay as they were.
                Log.e("OXL : ", "Failure:" + t.getMessage());
            }
        });
    }

    private void editMember(UserPojo user) {
        RolePojo role = new RolePojo();
        // A role is rebuilt from the user's role id and name, because stepTwo takes a RolePojo.
        role.set_id(user.getRoleid());
        role.setRolename(user.getRolename());
        // stepTwo may return null, and then nothing opens.
        Intent intent = ((UserFragment) getParentFragment()).stepTwo("user", role);
        if (intent != null) {
            intent.putExtra("user", flag);
            intent.putExtra("UserInfo", JsonUtil.objectToJson(user));
            // A user with no allowed-device count is sent as 1.
            intent.putExtra("AllowedDevices", user.getAllowedDevices() == null ? 1 : user.getAllowedDevices());
            startActivity(intent);
        }
    }

    private void startFilter() {
        UserFragment userFragment = (UserFragment) getParentFragment();
        Intent intent = userFragment.stepTwo("filter", userFragment.filterRole());
        if (intent != null) {
            // Started from the activity, so the result goes to the activity first, keyed by
            // FILTER_REQUEST.
            getActivity().startActivityForResult(intent, FILTER_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Each list is replaced as a whole; a missing extra sets it to null, which removes
            // that part of the filter.
            filter.setGroupidList((List<String>) data.getSerializableExtra("batchidList"));
            filter.setCourseidList((List<String>) data.getSerializableExtra("courseidList"));
            filter.setBranchidList((List<String>) data.getSerializableExtra("branchidList"));
            filter.setSubjectidList((List<String>) data.getSerializableExtra("subjectidList"));
            List<String> roleIds = (List<String>) data.getSerializableExtra("roleidList");
            roleFilter = new ArrayList<>();
            // Role ids become id-only RolePojo objects; for example, ["r1", "r2"] gives two roles.
            // A missing list gives an empty role filter rather than null.
            for (String id : roleIds == null ? new ArrayList<String>() : roleIds) {
                RolePojo role = new RolePojo();
                role.set_id(id);
                roleFilter.add(role);
            }
            getUsers();
        }
    }
}
