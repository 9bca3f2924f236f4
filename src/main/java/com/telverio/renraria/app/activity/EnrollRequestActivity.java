/*
 * Shows pending enrollment requests of one kind, chosen by the "Flag" extra (CR, BR or SU), and
 * lets the user accept or reject each one. onResume calls getUserList, which fetches the
 * institute's user groups, picks the users to list into userPojos and builds a new
 * EnrollRequestAdapter. The search box rebuilds the adapter over a name-filtered subset of
 * userPojos. Row clicks come back through onItemClick, which finds the row's entry in userPojos
 * and calls acceptRejectActionEnrollRequest; that posts the one changed user and, on a true
 * status, reloads through getUserList.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.EnrollRequestAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollRequestActivity extends AppCompatActivity implements EnrollRequestAdapter.ClickListener{

    private Toolbar toolbar;
    /**
     * Users for the chosen request kind, replaced on each successful load; the search filter reads
     * it, and row actions find entries in it by indexOf.
     */
    private List<UserPojo> userPojos = new ArrayList<>();
    /**
     * Groups from the last successful response; for BR the first group may be removed before
     * indexing by position.
     */
    private List<UserFolderGroup> userFolderGroups;
    private RecyclerView recyclerView;
    private EnrollRequestAdapter adapter;
    /**
     * Reused buffer for search hits, cleared and refilled on each non-empty keystroke; it holds
     * the same entries as userPojos, not new objects.
     */
    private List<UserPojo> userPojosSearch = new ArrayList<>();
    private EditText et_SearchView;
    private TextView tv_EmptyText;
    /**
     * Request kind from the "Flag" extra, compared case-insensitively with CR, BR and SU to choose
     * the title, the selection in getUserList and what the adapter receives.
     */
    private String flag;
    /**
     * position is the batch group index from the "Position" extra, left at 0 when absent; num is
     * the group index the CR and BR checks read and is reset to 0 on each load.
     */
    int position, num = 0;
    private ImageView iv_History;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_request);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Up navigation returns result code 1 with an empty Intent before finishing, so the caller
        // gets that code rather than the default canceled result.
        if (this.toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            });
        }

        iv_History = findViewById(R.id.iv_History);
        et_SearchView = findViewById(R.id.et_SearchView);
        tv_EmptyText = findViewById(R.id.tv_EmptyText);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);


        flag = getIntent().getStringExtra("Flag");
        if(getIntent().getExtras().containsKey("Position")) {
            position = getIntent().getIntExtra("Position", 0);
        }
        // When the flag matches none of the three kinds, no title is set here.
        if(flag.equalsIgnoreCase("CR")){
            setTitle("Custom Requests");
        }
        else if(flag.equalsIgnoreCase("BR")){
            setTitle("Batch Requests");
        }
        else if(flag.equalsIgnoreCase("SU")){
            setTitle("Sign Ups Only");
        }

        et_SearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the adapter: a non-empty query keeps users whose full
                // name contains it ignoring case, so "an" matches "Ann" and "Joan"; an empty box
                // shows all of userPojos, which for CR and BR is the whole group rather than the
                // groupidList-filtered rows the load showed.
                if (s.length() > 0) {
                    userPojosSearch.clear();
                    for (int i = 0; i < userPojos.size(); i++) {
                        if (userPojos.get(i).getFullname().toLowerCase().contains(s.toString().toLowerCase()))
                            userPojosSearch.add(userPojos.get(i));
                    }
                    adapter = new EnrollRequestAdapter(EnrollRequestActivity.this, userPojosSearch, flag, EnrollRequestActivity.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter = new EnrollRequestAdapter(EnrollRequestActivity.this, userPojos, flag, EnrollRequestActivity.this);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void afterTextChanged(Editable s) {  }
        });

        iv_History.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the history screen for the same request kind; on return onResume reloads
                // the list.
                Intent intent = new Intent(EnrollRequestActivity.this, EnrollHistoryActivity.class);
                intent.putExtra("Flag", flag);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list on first display and every time the activity returns
        // to the foreground, such as after the history screen.
        getUserList();
    }

    private void getUserList(){
        // num is reset so the CR and BR checks below inspect the first group.
        num = 0;
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase apiBasicReq = CommonUtil.getApiBasicReq();
        apiBasicReq.getInst().setAppCode(AppConfig.APP_CODE);
        apiBasicReq.getUser().setAppCode(AppConfig.APP_CODE);
        // The base request from CommonUtil gets the app code on both its institute and user parts,
        // and the "IN" query.
        apiBasicReq.setQuery("IN");

        Log.d("GetUserListReq", JsonUtil.objectToJson(apiBasicReq));

        Call<RequestBase> call = RestApi.instituteApi.getUserListRequest(Constant.getAuth(), Constant.selUserPojo.getLoginId(), apiBasicReq);

        // Retrofit runs these callbacks on the main thread, so they can update views directly; the
        // dialog is dismissed on each path.
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message() + "  " + response.body());
                // Old contents are cleared only for a response with a true status, so a failed
                // one leaves the entries the shown rows act on.
                if(response.body() != null && CommonUtil.isTrue(response.body().getStatus())){
                    if(userFolderGroups != null) userFolderGroups.clear();
                    if(userPojos != null) userPojos.clear();
                    userFolderGroups = response.body().getUfgList();
                    if(flag.equalsIgnoreCase("CR")){
                        // CR lists users without a groupidList from the first group, and only when
                        // that group's first user has none; otherwise the adapter is not replaced
                        // and userPojos stays empty, so the empty text is shown.
                        if(userFolderGroups != null && userFolderGroups.size() > num && userFolderGroups.get(num).getUserList() != null &&  userFolderGroups.get(num).getUserList().size() > 0 && userFolderGroups.get(num).getUserList().get(0).getGroupidList() == null ){
                            userPojos = userFolderGroups.get(0).getUserList();
                            List<UserPojo> modifiedUserpojo = new ArrayList<>();
                            for(int i = 0 ; i < userPojos.size() ; i++){
                                if(userPojos.get(i).getGroupidList() == null)
                                    modifiedUserpojo.add(userPojos.get(i));
                            }
                            adapter = new EnrollRequestAdapter(EnrollRequestActivity.this, modifiedUserpojo, flag, EnrollRequestActivity.this);
                            recyclerView.setAdapter(adapter);

                        }
                    } else if(flag.equalsIgnoreCase("BR")){
                        // BR treats a first group whose first user has no groupidList as ungrouped
                        // and removes it, so position counts batch groups only: with [ungrouped,
                        // A, B] and position 1, removal leaves [A, B] and B is chosen; with [A, B]
                        // and position 1, B is chosen too. A position past the end yields an empty
                        // list.
                        if(userFolderGroups != null && userFolderGroups.size() > num && userFolderGroups.get(num).getUserList() != null && userFolderGroups.get(num).getUserList().size() > 0) {
                            if (userFolderGroups.get(num).getUserList().get(0).getGroupidList() == null) {
                                userFolderGroups.remove(0);
                                userPojos = userFolderGroups.size() > position ? userFolderGroups.get(position).getUserList() : new ArrayList<UserPojo>();
                            }
                            else {
                                userPojos = userFolderGroups.size() > position ? userFolderGroups.get(position).getUserList() : new ArrayList<UserPojo>();
                            }
                            // Only users with a groupidList reach the adapter, while userPojos
                            // keeps the whole group.
                            List<UserPojo> modifiedUserpojo = new ArrayList<>();
                            for(int i = 0 ; i < userPojos.size() ; i++){
                                if(userPojos.get(i).getGroupidList() != null)
                                    modifiedUserpojo.add(userPojos.get(i));
                            }

                            adapter = new EnrollRequestAdapter(EnrollRequestActivity.this, modifiedUserpojo, flag, EnrollRequestActivity.this);
                            recyclerView.setAdapter(adapter);

                        }
                    } else if(flag.equalsIgnoreCase("SU")){
                        // SU takes the response's top-level user list as is, with no group
                        // selection or filtering.
                        userPojos = response.body().getUserList();
                        adapter = new EnrollRequestAdapter(EnrollRequestActivity.this, userPojos, flag, EnrollRequestActivity.this);
                        recyclerView.setAdapter(adapter);

                    }
                    // Visibility follows userPojos, the whole selected list, not the filtered rows
                    // given to the adapter, so a group whose users are all filtered out still
                    // shows the list view.
                    if(userPojos != null && userPojos.size() > 0) {
                        tv_EmptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    else{
                        recyclerView.setVisibility(View.GONE);
                        tv_EmptyText.setVisibility(View.VISIBLE);
                    }
                }

                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(int pos, UserPojo.REGISTRATION_STATUS status) {
        // pos counts the rows the adapter shows (filtered or searched); act on that user in userPojos.
        acceptRejectActionEnrollRequest(userPojos.indexOf(adapter.getItem(pos)), status);
    }

    @Override
    public void onItemClick(ProgressBar pb_loadMore) {

    }

    private void acceptRejectActionEnrollRequest(final int pos, final UserPojo.REGISTRATION_STATUS status){

        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        // This local list shadows the field and carries only the changed user; this.userPojos is
        // the field.
        List<UserPojo> userPojos = new ArrayList<>();
        // The status is set on the shared entry before the call and stays set even if the request
        // fails or returns a false status, until a later successful load replaces the list.
        this.userPojos.get(pos).setRegistrationStatus(status);
        userPojos.add(this.userPojos.get(pos));

        RequestBase apiBasicReq = CommonUtil.getApiBasicReq();
        apiBasicReq.getInst().setAppCode(AppConfig.APP_CODE);
        apiBasicReq.getUser().setAppCode(AppConfig.APP_CODE);
        apiBasicReq.setUserList(userPojos);

        Log.d("AcceptRejectEnrollReq", JsonUtil.objectToJson(apiBasicReq));

        Call<RequestBase> call = RestApi.instituteApi.enrollRequestAction(Constant.getAuth(), Constant.selUserPojo.getLoginId(), apiBasicReq);

        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // The toast wording depends only on the status sent, not on anything in the
                // response.
                if(response.body() != null && CommonUtil.isTrue(response.body().getStatus())){
                    if(status.equals(UserPojo.REGISTRATION_STATUS.ACCEPTED))
                        Toast.makeText(EnrollRequestActivity.this, "Invitation accepted!", Toast.LENGTH_SHORT).show();
                    else Toast.makeText(EnrollRequestActivity.this, "Invitation rejected!", Toast.LENGTH_SHORT).show();
                    // On a true status the whole list is fetched again, so the rows show the
                    // server's data after the action.
                    getUserList();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // Failures are only logged; the list and the locally set status stay as they are.
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

}
