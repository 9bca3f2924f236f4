/*
 * Lists the institute's locations by name. onCreateView binds locationAdapter to branchPojos and
 * starts getLocation. Its callback clears and refills branchPojos in place and binds it again, so
 * the adapter and the fragment share one list. A failed request, or one whose status is false,
 * leaves the previous rows on screen and only shows a toast.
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
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.RequestBase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Setup sub-screen: the institute's locations (branches), one row each, loaded with getBranchList.
 */
public class LocationFragment extends Fragment {

    /**
     * This is the list handed to the adapter; it is refilled in place only on a successful
     * response.
     */
    public List<BranchPojo> branchPojos = new ArrayList<>();
    public PlainListAdapter<BranchPojo> locationAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<BranchPojo>() {
        @Override
        public String of(BranchPojo item) {
            return item.getBname();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Location");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(locationAdapter);
        // Binds the empty list first so the screen shows at once while the request runs.
        locationAdapter.setFilter(branchPojos);
        getLocation();
        return view;
    }

    /** Loads the locations of the selected user's institute. */
    public void getLocation() {
        RequestBase req = CommonUtil.getApiBasicReq();
        RestApi.instituteApi.getBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // A response that arrives after the fragment is detached is dropped, so neither
                // the views nor getActivity() are used then.
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    branchPojos.clear();
                    // A null branch list leaves the screen empty instead of keeping the old rows.
                    if (response.body().getBranchList() != null) {
                        branchPojos.addAll(response.body().getBranchList());
                    }
                    locationAdapter.setFilter(branchPojos);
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
