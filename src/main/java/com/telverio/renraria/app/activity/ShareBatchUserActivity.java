/*
 * Lets the user pick either batches (UserFolderGroup) or individual users to share content with,
 * then passes the picks on. Two tab buttons each fetch a list over REST and put a fresh adapter in
 * rv_batch, and the search box filters whichever tab's adapter is active. The done button collects
 * the active adapter's selection into selectedList. With flag "quiz" it returns the list as a
 * result; otherwise it opens SelectedBatchUserShareActivity with the list and the file. Both loads
 * read Constant.selUserPojo, which onPause saves and onCreate and onResume restore.
 */
package com.telverio.renraria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.BatchShareAdapter;
import com.telverio.renraria.app.adapter.UserShareAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareBatchUserActivity extends AppCompatActivity {

    private RecyclerView rv_batch, rv_user;
    public EditText search;
    /**
     * Active tab: decides which adapter the search filter, the done button and the onResume reload
     * use.
     */
    private boolean isBatch = true;
    private FileDetailView fileDetailView;
    public TextView tv_count;
    public LinearLayout ll_count;
    /**
     * Last successful batch response, handed straight to BatchShareAdapter.
     */
    private List<UserFolderGroup> userFolderGroupList;
    private List<UserPojo> userPojoList;
    List<UserFolderGroup> userFolderGroupArrayList;
    public TextView tv_EmptyText;
    private BatchShareAdapter batchAdapter;
    private UserShareAdapter userShareAdapter;
    /**
     * Holds UserFolderGroup or UserPojo items depending on the tab, hence Object; onResume
     * replaces it with an empty list.
     */
    private List<Object> selectedList;
    /**
     * Starts as "" so the equals check in selectedBatch works when no flag extra is passed; only
     * "quiz" changes the outcome.
     */
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();

        // Optional; it is only forwarded on the non-quiz path of selectedBatch.
        if (intent.hasExtra("fileDetailView")) {
            fileDetailView = (FileDetailView) intent.getSerializableExtra("fileDetailView");
        }
        if(intent.hasExtra("flag")){
            flag = intent.getStringExtra("flag");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_count = findViewById(R.id.tv_count);
        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        ll_count = findViewById(R.id.ll_count);
        selectedList = new ArrayList<>();
        userFolderGroupArrayList = new ArrayList<>();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        setTitle("Select to share");

        findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything the done button does is in selectedBatch.
                selectedBatch();
            }
        });


        search = findViewById(R.id.search_expanded_edit_text);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.requestFocus();

        // The batch tab's load reads the logged-in user, which a process recreated in the
        // background has only in the state saved by onPause.
        Constant.restoreInstanceState(this);
        // Wires both tabs and clicks the batch tab, which starts the first network load.
        checkBoxClick();
        addTextListener();
    }

    /**
     * Appends the active adapter's selection to selectedList and then either returns it or
     * forwards it; selections made on the inactive tab are not included.
     */
    private void selectedBatch() {
        if (isBatch) {
            // A null adapter means the list has not loaded yet, so nothing is added.
            if (batchAdapter != null && batchAdapter.getSelectedList() != null) {
                List<UserFolderGroup> selectedList = batchAdapter.getSelectedList();
                this.selectedList.addAll(selectedList);
            }
        } else {
            if (userShareAdapter != null && userShareAdapter.getSelectedList() != null) {
                List<UserPojo> selectedList = userShareAdapter.getSelectedList();
                this.selectedList.addAll(selectedList);
            }
        }
        // An empty pick falls through to the toast and the screen stays open.
        if (this.selectedList != null && this.selectedList.size() > 0) {
            // Quiz path: the current tab's raw selection is also stored in DataHolder under a key
            // per kind ("selectedBatchList" or "selectedStudentList"). The caller then gets the
            // combined list with RESULT_OK.
            if(flag.equals("quiz")){
                if (isBatch) {
                    if (batchAdapter != null && batchAdapter.getSelectedList() != null) {
                        DataHolder.setBatchListData("selectedBatchList", (ArrayList) batchAdapter.getSelectedList());
                    }
                } else {
                    if (userShareAdapter != null && userShareAdapter.getSelectedList() != null) {
                        DataHolder.setUserPojoMap("selectedStudentList", (ArrayList) userShareAdapter.getSelectedList());
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("selectedUserBatchList", (Serializable) selectedList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else{
                // Share path: the next screen receives both the picks and the file being shared,
                // and this screen finishes so back does not return here.
                Intent intent = new Intent(this, SelectedBatchUserShareActivity.class);
                intent.putExtra("selectedUserBatchList", (Serializable) selectedList);
                intent.putExtra("fileDetailView", fileDetailView);
                startActivity(intent);
                finish();
            }
        } else {
            Toast.makeText(this, "Please select batch or user to be share content ", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkBoxClick() {

        rv_batch = findViewById(R.id.rv_batch);
        rv_user = findViewById(R.id.rv_user);
        Button btn_batch = findViewById(R.id.btn_batch);
        Button btn_ind = findViewById(R.id.btn_ind);

        // One listener serves both tabs by checking the view id. Clearing the search text fires
        // onTextChanged while isBatch still names the old tab, so the old adapter is filtered with
        // "" before the switch.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setText("");
                tv_count.setText("");
                // Hides the selection count row, since the new list starts with nothing chosen.
                ll_count.setVisibility(View.INVISIBLE);
                if (view.getId() == R.id.btn_batch) {
                    rv_batch.setVisibility(View.VISIBLE);
                    isBatch = true;
                    btn_batch.setSelected(true);
                    btn_ind.setSelected(false);
                    getBatchList();
                } else {
                    rv_user.setVisibility(View.VISIBLE);
                    isBatch = false;
                    btn_batch.setSelected(false);
                    btn_ind.setSelected(true);
                    getUserList();
                }
            }
        };

        btn_batch.setOnClickListener(tabClickListener);
        btn_ind.setOnClickListener(tabClickListener);

        // Makes batches the default tab and triggers getBatchList through the same path a user tap
        // takes.
        btn_batch.performClick();

    }

    private void addTextListener() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke goes to the active tab's adapter filter; typing before a list has
                // loaded does nothing because the adapter is still null.
                if (isBatch) {
                    if (batchAdapter != null && batchAdapter.getFilter() != null) {
                        batchAdapter.getFilter().filter(s.toString());
                    }
                } else {
                    if (userShareAdapter != null && userShareAdapter.getFilter() != null) {
                        userShareAdapter.getFilter().filter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void getBatchList() {
        // Cancellable, so the user can dismiss it while the request is still running; the
        // callbacks dismiss it again only if the activity is not finishing.
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = new RequestBase();

        // The request is rebuilt from Constant.selUserPojo on every call and copies only the id,
        // role, contact, login and institute fields.
        InstitutePojo instPojo = new InstitutePojo();
        instPojo.set_id(Constant.selUserPojo.getInst_id());
        requestBase.setInst(instPojo);

        UserPojo user = new UserPojo();
        user.set_id(Constant.selUserPojo.get_id());
        user.setRoleid(Constant.selUserPojo.getRoleid());
        user.setEmail(Constant.selUserPojo.getEmail());
        user.setMobile(Constant.selUserPojo.getMobile());
        user.setLoginId(Constant.selUserPojo.getLoginId());
        user.setInst_id(Constant.selUserPojo.getInst_id());
        requestBase.setUser(user);

        UserFolderGroup ufg = new UserFolderGroup();
        // Only the first page is requested; no further pages are fetched anywhere here.
        ufg.setPageNumber(1);
        requestBase.setUfg(ufg);

        // The call runs asynchronously; the callbacks below run later on the main thread and
        // update the views.
        Call<RequestBase> baseCall = RestApi.instituteApi.getShareBatchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
        baseCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // Success needs a non-null body, a status CommonUtil.isTrue accepts, and a
                // non-null ufgList.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getUfgList() != null) {
                    userFolderGroupList = response.body().getUfgList();

                    // An empty list is still a success, but it shows "No Batch Created" instead of
                    // the list.
                    if (userFolderGroupList != null && userFolderGroupList.size() > 0) {
                        tv_EmptyText.setVisibility(View.GONE);
                        rv_batch.setVisibility(View.VISIBLE);
                        // A new adapter replaces any previous one, so selections made before a
                        // reload are lost.
                        batchAdapter = new BatchShareAdapter(userFolderGroupList, ShareBatchUserActivity.this);
                        rv_batch.setAdapter(batchAdapter);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ShareBatchUserActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rv_batch.setLayoutManager(linearLayoutManager);
                    } else {
                        rv_batch.setVisibility(View.GONE);
                        tv_EmptyText.setVisibility(View.VISIBLE);
                        tv_EmptyText.setText("No Batch Created");
                    }
                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                    Toast.makeText(ShareBatchUserActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                } else if (response.body() != null) {
                    Toast.makeText(ShareBatchUserActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(ShareBatchUserActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }
        });
    }

    private void getUserList() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase requestBase = new RequestBase();

        InstitutePojo instPojo = new InstitutePojo();
        instPojo.set_id(Constant.selUserPojo.getInst_id());
        requestBase.setInst(instPojo);
        UserPojo user = new UserPojo();

        // The user query carries a one-entry role list whose role id is "9".
        List<RolePojo> roleList = new ArrayList<>();
        RolePojo role = new RolePojo();
        role.set_id("9");
        roleList.add(0, role);

        user.set_id(Constant.selUserPojo.get_id());
        user.setRoleid(Constant.selUserPojo.getRoleid());
        user.setEmail(Constant.selUserPojo.getEmail());
        user.setMobile(Constant.selUserPojo.getMobile());
        user.setLoginId(Constant.selUserPojo.getLoginId());
        user.setInst_id(Constant.selUserPojo.getInst_id());
        // For users the page number goes on the user object, unlike the batch query, which pages
        // through ufg.
        user.setPageNumber(1);
        requestBase.setUser(user);
        requestBase.setRoleList(roleList);

        Call<RequestBase> baseCall = RestApi.instituteApi.getShareUserList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
        baseCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getUserList() != null) {
                    userPojoList = response.body().getUserList();

                    if (userPojoList != null && userPojoList.size() > 0) {
                        tv_EmptyText.setVisibility(View.GONE);
                        // The user list is also shown in rv_batch, the same RecyclerView the batch
                        // tab fills, so the user adapter replaces the batch adapter there.
                        rv_batch.setVisibility(View.VISIBLE);
                        userShareAdapter = new UserShareAdapter(userPojoList, ShareBatchUserActivity.this);
                        rv_batch.setAdapter(userShareAdapter);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ShareBatchUserActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rv_batch.setLayoutManager(linearLayoutManager);
                    } else {
                        rv_batch.setVisibility(View.GONE);
                        tv_EmptyText.setVisibility(View.VISIBLE);
                        // Empty-state text for the user tab; the failure branches below match
                        // those of getBatchList.
                        tv_EmptyText.setText("No Users Registered");
                    }
                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                    Toast.makeText(ShareBatchUserActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                } else if (response.body() != null) {
                    Toast.makeText(ShareBatchUserActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(ShareBatchUserActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the active tab on every resume, including the first one after onCreate, so the
        // batch list is requested twice on a fresh start.
        if (isBatch) {
            getBatchList();
        } else {
            getUserList();
        }
        // Drops any picks gathered before the pause, matching the fresh adapter the reload
        // installs.
        selectedList = new ArrayList<>();
        tv_count.setText("");
        ll_count.setVisibility(View.INVISIBLE);
        Constant.restoreInstanceState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the state that restoreInstanceState reads back in onCreate and onResume.
        Constant.saveInstanceState(this);
    }


}
