/*
 * Lets the user choose batches and branches and returns both selections to the opener. onCreate
 * wires two tab buttons, a search box and Done, then loadLists fetches the batch list and, after
 * that reply arrives, the branch list, building one adapter for each. The selected tab button
 * decides which adapter the shared RecyclerView shows and which adapter the search text filters.
 * Done copies each adapter's selection into the result intent, using an empty list for an adapter
 * that never loaded.
 */
package com.telverio.renraria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.BatchFilterAdapter;
import com.telverio.renraria.app.adapter.BranchFilterAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pick batches and branches to filter by: a Batch tab (BatchFilterAdapter, handed the "flag"
 * extra) and a Branch tab (BranchFilterAdapter), each searched on the server. Done returns
 * "selectedBatchList" and "selectedBranchList".
 */
public class FilterActivity extends AppCompatActivity {

    private RecyclerView rv_filter;
    private EditText et_search;
    private Button btn_batch, btn_branch;
    /**
     * Stays null when its list fails to load; the search watcher and Done both check for that.
     */
    private BatchFilterAdapter batchFilterAdapter;
    private BranchFilterAdapter branchFilterAdapter;
    /**
     * Passed unchanged to BatchFilterAdapter and not used otherwise.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        flag = getIntent().getStringExtra("flag");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow leaves without setResult, so the opener gets RESULT_CANCELED and
                // no lists.
                onBackPressed();
            }
        });
        setTitle("Filter");

        rv_filter = findViewById(R.id.rv_filter);
        rv_filter.setLayoutManager(new LinearLayoutManager(this));
        et_search = findViewById(R.id.et_search);
        btn_batch = findViewById(R.id.btn_batch);
        btn_branch = findViewById(R.id.btn_branch);

        View.OnClickListener tab = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons: the batch button's id picks the batch tab, and
                // any other id picks the branch tab.
                showTab(v.getId() == R.id.btn_batch);
            }
        };
        btn_batch.setOnClickListener(tab);
        btn_branch.setOnClickListener(tab);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the selected tab's adapter is filtered, so before any tab is selected,
                // typing filters nothing.
                if (btn_batch.isSelected() && batchFilterAdapter != null) {
                    batchFilterAdapter.getFilter().filter(s.toString());
                } else if (btn_branch.isSelected() && branchFilterAdapter != null) {
                    branchFilterAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Each selection is copied into a new ArrayList, so the extra is an ArrayList
                // whatever list type the adapter returns. An adapter that never loaded gives an
                // empty list.
                intent.putExtra("selectedBatchList", batchFilterAdapter == null ? new ArrayList<UserFolderGroup>()
                        : new ArrayList<>(batchFilterAdapter.getSelectedList()));
                intent.putExtra("selectedBranchList", branchFilterAdapter == null ? new ArrayList<BranchPojo>()
                        : new ArrayList<>(branchFilterAdapter.getSelectedList()));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        loadLists();
    }

    private void showTab(boolean batch) {
        // Clearing the text first fires the watcher while the old tab is still selected, so its
        // adapter is reset to the full list before the switch.
        et_search.setText("");
        btn_batch.setSelected(batch);
        btn_branch.setSelected(!batch);
        // If the chosen adapter is not loaded yet, the list shows nothing. The branch reply
        // attaches its adapter later if the branch tab is still selected.
        rv_filter.setAdapter(batch ? batchFilterAdapter : branchFilterAdapter);
    }

    /**
     * The institute's batches and branches, page 1 each, from the share lists.
     */
    private void loadLists() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        // One dialog spans both requests. It is dismissed only when the branch call ends or when
        // the batch call fails.
        progDia.show();

        RequestBase batchReq = CommonUtil.getApiBasicReq();
        UserFolderGroup ufg = new UserFolderGroup();
        // Each list is requested for page 1 only.
        ufg.setPageNumber(1);
        batchReq.setUfg(ufg);
        RestApi.instituteApi.getShareBatchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), batchReq).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getUfgList() != null) {
                    // A loaded batch list selects the batch tab, so the screen opens on batches.
                    batchFilterAdapter = new BatchFilterAdapter(FilterActivity.this, response.body().getUfgList(), flag);
                    showTab(true);
                } else {
                    Toast.makeText(FilterActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                }
                // The branch request starts inside the batch callback, even after a batch status
                // failure, so the two calls run one after the other. A network failure of the
                // batch call skips it.
                RequestBase branchReq = CommonUtil.getApiBasicReq();
                BranchPojo branchP = new BranchPojo();
                branchP.setPageNumber(1);
                branchReq.setBranchP(branchP);
                RestApi.instituteApi.getShareBatchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), branchReq).enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getBranchPList() != null) {
                            branchFilterAdapter = new BranchFilterAdapter(FilterActivity.this, response.body().getBranchPList());
                            // The branch adapter is attached only when the branch tab is already
                            // selected; otherwise showTab attaches it on the next switch to that
                            // tab.
                            if (btn_branch.isSelected()) {
                                rv_filter.setAdapter(branchFilterAdapter);
                            }
                        } else {
                            Toast.makeText(FilterActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after either outcome, which ends the dialog opened for both
                        // calls.
                        progDia.dismiss();
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        progDia.dismiss();
                        Toast.makeText(FilterActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                progDia.dismiss();
                Toast.makeText(FilterActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
