/*
 * Lists the institute's batches and hands the tapped one on to the user screen. onCreateView
 * builds the list, binds userBatchAdapter to the shared data list and starts getBatchList. That
 * request's callback clears and refills data in place and binds it again. A tap on a row goes
 * through showBatchUsers, which passes the batch to UserFragment by writing that class's static
 * fields and then swaps a new UserFragment into the activity's content frame.
 */
package com.telverio.renraria.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.adapter.PlainListAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer item "User Management / Batch": the institute's batches (UserFolderGroup), one row each,
 * loaded with getShareBatchList. Tapping a batch opens the user screen for that batch
 * (UserFragment.ufg, IS_BATCH_FILTER), which Back and the Edit Batch menu item work on.
 */
public class BatchFragment extends Fragment {

    public ActionMode mActionMode;
    /**
     * Holds the rows as plain Objects, but both the row label and the click handler cast each one
     * to UserFolderGroup, so only UserFolderGroup instances may be added here.
     */
    public List<Object> data = new ArrayList<>();
    /**
     * The row label is the batch's group name; the cast throws for any item that is not a
     * UserFolderGroup.
     */
    public PlainListAdapter<Object> userBatchAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<Object>() {
        @Override
        public String of(Object item) {
            return ((UserFolderGroup) item).getUserGroupName();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Batch");
        final RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(userBatchAdapter);
        // Click listeners are set each time a row comes on screen, so a recycled row gets one
        // again when it reattaches. The position is looked up when the tap happens, so a listener
        // stays correct after its row is bound to another batch.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        // The position is NO_POSITION while a row is being removed or before the
                        // adapter change has been laid out; such taps are ignored rather than
                        // indexing out of range.
                        if (position != RecyclerView.NO_POSITION) {
                            showBatchUsers((UserFolderGroup) userBatchAdapter.getItem(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        // Binds the list while it is still empty so the screen shows at once; getBatchList fills
        // it when the response arrives.
        userBatchAdapter.setFilter(data);
        getBatchList();
        return view;
    }

    private void showBatchUsers(UserFolderGroup batch) {
        // UserFragment takes its batch and filter mode from these static fields, so they are
        // written before the new fragment is created and committed.
        UserFragment.ufg = batch;
        UserFragment.IS_BATCH_FILTER = true;
        MainActivity.curFragment = new UserFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.crossfade_content, MainActivity.curFragment, UserFragment.class.getName()).commit();
        // Rebuilds the options menu so that it matches the user screen now showing.
        requireActivity().invalidateOptionsMenu();
    }

    /** Loads the batches of the selected user's institute. */
    public void getBatchList() {
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        // A cancelable dialog can be dismissed by the user while the request keeps running; the
        // callbacks still dismiss it, which does nothing if it is already gone.
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        RestApi.instituteApi.getShareBatchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // The dialog is dismissed first so it never outlives the request. A response can
                // arrive after the fragment has left the screen, and then the views and
                // getActivity() must not be used.
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // Cleared in place rather than replaced, because the adapter was given this
                    // same list. A null ufgList leaves the screen empty.
                    data.clear();
                    if (response.body().getUfgList() != null) {
                        data.addAll(response.body().getUfgList());
                    }
                    userBatchAdapter.setFilter(data);
                } else if (response.body() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                progDia.dismiss();
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Error in fetching data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
