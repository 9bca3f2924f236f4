/*
 * Lists the institute's students by full name, filtering and paging on the device. showStudentList
 * requests the users of role id "9" and turns each into a row with its id and full name. It stores
 * every row in examUserSummaryPojoList and passes only the names that contain the search to
 * reportStudentAdapter, as one page slice. onCreateView shows the first 20 rows with no search.
 */
package com.telverio.renraria.app.fragment;

import android.os.Bundle;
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
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.report.ExamUserSummaryPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer item "Report / Student View" (admins): the institute's students, one row each, fetched
 * with getUserList (role "9", students) on every showStudentList call. examUserSummaryPojoList
 * keeps every student, the rows show the page matching the search.
 */
public class ReportAdminStudentFragment extends Fragment {

    /**
     * Cleared and refilled only on a successful status, so a failed load leaves the last result
     * here.
     */
    public List<ExamUserSummaryPojo> examUserSummaryPojoList = new ArrayList<>();
    public PlainListAdapter<ExamUserSummaryPojo> reportStudentAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<ExamUserSummaryPojo>() {
        @Override
        public String of(ExamUserSummaryPojo item) {
            return item.getFullname();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Report - Student View");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(reportStudentAdapter);
        showStudentList(1, 20, "");
        return view;
    }

    /** Shows page `page` of `size` rows among the students whose name contains search. */
    public void showStudentList(final int page, final int size, String search) {
        // A null search counts as no filter; matching ignores case on both sides.
        final String query = search == null ? "" : search.toLowerCase();
        RequestBase req = CommonUtil.getApiBasicReq();
        RolePojo student = new RolePojo();
        // The role list holds a single role with this id, so only that role's users are requested.
        student.set_id("9");
        req.setRoleList(Collections.singletonList(student));
        RestApi.instituteApi.getUserList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    examUserSummaryPojoList.clear();
                    List<ExamUserSummaryPojo> rows = new ArrayList<>();
                    if (response.body().getUserList() != null) {
                        for (UserPojo user : response.body().getUserList()) {
                            ExamUserSummaryPojo row = new ExamUserSummaryPojo();
                            row.set_id(user.get_id());
                            row.setFullname(user.getFullname());
                            // Added before the name test, so this list also holds users with a
                            // null name or no match, who never appear in the rows.
                            examUserSummaryPojoList.add(row);
                            if (user.getFullname() != null && user.getFullname().toLowerCase().contains(query)) {
                                rows.add(row);
                            }
                        }
                    }
                    // A page of 0 or below is treated as page 1, and both ends are clamped to the
                    // match count. With page 2, size 20 and 25 matches: from = 20 and end =
                    // min(40, 25) = 25, so 5 rows are shown.
                    int from = Math.min(Math.max(page - 1, 0) * size, rows.size());
                    reportStudentAdapter.setFilter(rows.subList(from, Math.min(from + size, rows.size())));
                } else if (response.body() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Error in fetching data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
