/*
 * Lists subject names through a PlainListAdapter backed by subLIst and fills that list from an
 * asynchronous institute request. The adapter is bound before the request is sent, so the screen
 * draws at once with whatever subLIst already holds. The callback then replaces the contents in
 * place.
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
import com.telverio.renraria.rest.pojo.SubjectPojo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Setup sub-screen: the institute's subjects, one row each, loaded with getCourseBranchList
 * (its subjectList).
 */
public class SubjectFragment extends Fragment {

    /**
     * Belongs to the fragment instance rather than the view, so a recreated view first shows the
     * rows from the previous load.
     */
    public List<SubjectPojo> subLIst = new ArrayList<>();
    public PlainListAdapter<SubjectPojo> subjectAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<SubjectPojo>() {
        @Override
        public String of(SubjectPojo item) {
            return item.getName();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Subject");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(subjectAdapter);
        // Shows the rows already held until the response arrives.
        subjectAdapter.setFilter(subLIst);
        // Sent on every onCreateView, so each time this view is built the list is reloaded.
        RestApi.instituteApi.getCourseBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), CommonUtil.getApiBasicReq()).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // The response can arrive after the fragment is detached; it is dropped then,
                // because getActivity would be null for the toast.
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // Clearing and refilling keeps the same list object the adapter was given. A
                    // null subjectList leaves the list empty instead of keeping the old rows.
                    subLIst.clear();
                    if (response.body().getSubjectList() != null) {
                        subLIst.addAll(response.body().getSubjectList());
                    }
                    subjectAdapter.setFilter(subLIst);
                } else if (response.body() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // The failure toast needs an attached activity, hence the isAdded check.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Error in fetching data", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
