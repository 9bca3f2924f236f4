/*
 * Loads batch, subject and professor choices for spinners and binds them. load sends two
 * independent asynchronous requests, one for batches and subjects and one for users with role id
 * "8". Each reply appends ids and names to caller-owned parallel lists, so index i of an id list
 * always matches index i of its name list. Each successful reply runs the loaded callback, so it
 * can run twice, once per request and in either order. Callers redraw the spinners with fill,
 * which reselects an entry by id.
 */
package com.telverio.renraria.app.activity;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.SubjectPojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Batch, subject and professor choices shared by AddScheduleActivity and ScheduleSearchActivity. */
class ScheduleChoices {

    /**
     * Builds the adapter from names, then picks the position of selectedId in ids. The two lists
     * must have the same length and order, because a position found in ids is applied to the names
     * adapter.
     */
    static void fill(Context context, Spinner spinner, List<String> names, List<String> ids, String selectedId) {
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        // indexOf returns -1 when selectedId is absent, and Math.max turns that into 0, the first
        // entry. With ids [null, "b1"], a selectedId of null is found at 0, "b1" gives 1 and "x"
        // falls back to 0.
        spinner.setSelection(Math.max(0, ids.indexOf(selectedId)));
    }

    /** The institute's batches and subjects (getCourseBranchList) and professors (getUserList); runs loaded after each arrives. */
    static void load(final Context context, final List<String> batchIds, final List<String> batchNames,
                     final List<String> subjectIds, final List<String> subjectNames,
                     final List<String> professorIds, final List<String> professorNames, final Runnable loaded) {
        // Results are appended after whatever the lists already hold, such as a leading "All"
        // entry. The lists are never cleared here.
        RestApi.instituteApi.getCourseBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), CommonUtil.getApiBasicReq()).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // Retrofit on Android delivers these callbacks on the main thread, so the lists
                // and toasts are touched from the UI thread.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // Either part of the reply may be missing; a missing batch or subject list
                    // adds nothing but still lets loaded run.
                    if (response.body().getUfgList() != null) {
                        for (UserFolderGroup batch : response.body().getUfgList()) {
                            batchIds.add(batch.get_id());
                            batchNames.add(batch.getUserGroupName());
                        }
                    }
                    if (response.body().getSubjectList() != null) {
                        for (SubjectPojo subject : response.body().getSubjectList()) {
                            subjectIds.add(subject.get_id());
                            subjectNames.add(subject.getName());
                        }
                    }
                    loaded.run();
                } else {
                    // A false status or an empty body shows a toast and skips loaded, so the
                    // spinners keep only the entries they had before.
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
            }
        });

        RequestBase req = CommonUtil.getApiBasicReq();
        // Asks only for users holding the single role with id "8", sent as a one-item role list on
        // a fresh basic request.
        RolePojo professor = new RolePojo();
        professor.set_id("8");
        req.setRoleList(Collections.singletonList(professor));
        RestApi.instituteApi.getUserList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // Unlike the batch request, a missing user list, a false status or a network
                // failure here shows nothing; no entries are added and loaded does not run for
                // this request.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getUserList() != null) {
                    for (UserPojo user : response.body().getUserList()) {
                        professorIds.add(user.get_id());
                        professorNames.add(user.getFullname());
                    }
                    // This is the second possible call of loaded, so callers must cope with it
                    // running once per successful request.
                    loaded.run();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
            }
        });
    }
}
