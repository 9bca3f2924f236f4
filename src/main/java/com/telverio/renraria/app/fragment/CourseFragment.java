/*
 * Shows one level of the course tree at a time. onCreateView binds courseAdapter to curCourseList
 * and loads the top level. getCourse asks for the children of a parent id and, on success, refills
 * curCourseList in place and binds it again. loadFolderData moves to another level: it sets the
 * title from the parent and reloads with that parent's id.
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
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.RequestBase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Setup sub-screen: the courses under the course being shown (the top level at first), one row
 * each, loaded with getCourseList.
 */
public class CourseFragment extends Fragment {

    /**
     * This is the same list the adapter is given in onCreateView, so getCourse clears and refills
     * it instead of replacing it.
     */
    public List<CoursePojo> curCourseList = new ArrayList<>();
    public PlainListAdapter<CoursePojo> courseAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<CoursePojo>() {
        @Override
        public String of(CoursePojo item) {
            return item.getName();
        }
    });
    /**
     * Stays null until onCreateView runs; loadFolderData checks it, so it may be called before the
     * view exists.
     */
    private TextView tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        tv_title = view.findViewById(R.id.tv_plain_title);
        tv_title.setText("Course");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(courseAdapter);
        courseAdapter.setFilter(curCourseList);
        // "0" is the parent id this code uses for the top level.
        getCourse("0");
        return view;
    }

    /** Loads the courses under the given parent id ("0" for the top level). */
    public void getCourse(String parentId) {
        RequestBase req = CommonUtil.getApiBasicReq();
        // The parent is sent as a course object that carries only its id.
        CoursePojo parent = new CoursePojo();
        parent.set_id(parentId);
        req.setCourse(parent);
        RestApi.instituteApi.getCourseList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // Late responses are dropped once the fragment is detached, because getActivity()
                // would be null for the toast.
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    curCourseList.clear();
                    // A null course list leaves the level empty instead of keeping the previous
                    // level's rows.
                    if (response.body().getCourseList() != null) {
                        curCourseList.addAll(response.body().getCourseList());
                    }
                    courseAdapter.setFilter(curCourseList);
                } else if (response.body() != null) {
                    // A false status shows the server's message. A null body shows nothing and
                    // keeps the current rows.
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

    /** Shows the given course's level; back is true when stepping up from a child. */
    public void loadFolderData(CoursePojo parent, boolean back) {
        if (tv_title != null) {
            tv_title.setText(parent != null && parent.getName() != null ? parent.getName() : "Course");
        }
        // A null parent, or a parent without an id, loads the top level. For example,
        // loadFolderData(null, true) sets the title "Course" and requests parent "0". The back
        // flag does not change what is loaded.
        getCourse(parent != null && parent.get_id() != null ? parent.get_id() : "0");
    }
}
