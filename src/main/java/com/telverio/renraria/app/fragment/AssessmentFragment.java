/*
 * The fragment owns a PlainListAdapter whose rows read "exam - student"; onCreateView wires it up
 * and loads the first page. openAnswerSheet, loadAssessments and page are static and take their
 * inputs as arguments, so other code in this package can share the opening, fetching and paging.
 * Each load shows a blocking progress dialog and fetches the institute's sheets. Only then are
 * they filtered and sliced locally, and every new page or search fetches again.
 */
package com.telverio.renraria.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.telverio.renraria.app.activity.CheckingAnswerSheetActivity;
import com.telverio.renraria.app.adapter.PlainListAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer item "Assessment / Exam View": the uploaded answer sheets of the subjective exams, one row
 * per sheet (exam - student), searched on the exam name. A tap opens the sheet for checking; the
 * result (2000) comes back through MainActivity.
 */
public class AssessmentFragment extends Fragment {

    /**
     * Created with the fragment rather than the view, so a recreated view reuses it; each load
     * only replaces its rows.
     */
    private final PlainListAdapter<AssessmentPojo> assessmentAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<AssessmentPojo>() {
        @Override
        public String of(AssessmentPojo item) {
            return item.getQuizName() + " - " + item.getUserName();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Assessment - Exam View");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(assessmentAdapter);
        assessmentAdapter.setOnRowClick(new PlainListAdapter.OnRowClick<AssessmentPojo>() {
            @Override
            public void onClick(AssessmentPojo item) {
                openAnswerSheet(AssessmentFragment.this, item);
            }
        });
        // Page 1 of 20 rows with no search gives the first 20 sheets.
        showSubjectiveExamList(1, 20, "");
        return view;
    }

    /** Opens a sheet for checking, for result 2000 of the activity (MainActivity reloads the list). */
    static void openAnswerSheet(Fragment fragment, AssessmentPojo item) {
        Intent intent = new Intent(fragment.getActivity(), CheckingAnswerSheetActivity.class);
        intent.putExtra("assessmentPojo", item);
        // Started from the activity, not the fragment, so result code 2000 is delivered to the
        // activity's onActivityResult.
        fragment.getActivity().startActivityForResult(intent, 2000);
    }

    /** Loads the sheets and shows page `page` of `size` rows among those whose exam name contains search. */
    public void showSubjectiveExamList(final int page, final int size, final String search) {
        loadAssessments(this, null, new Loaded() {
            @Override
            public void show(List<AssessmentPojo> list) {
                // byQuiz is true here, so the search matches exam names.
                assessmentAdapter.setFilter(page(list, page, size, search, true));
            }
        });
    }

    /**
     * Receives the loaded list; it is called only when the server reports success.
     */
    interface Loaded {
        void show(List<AssessmentPojo> list);
    }

    /** The institute's answer sheets (getPendingAssessments; filter "ONLY_UPLOADED" for unchecked ones only). */
    static void loadAssessments(final Fragment fragment, String filter, final Loaded loaded) {
        // A detached fragment gets no dialog and no request.
        if (fragment.getContext() == null) {
            return;
        }
        RequestBase req = CommonUtil.getApiBasicReq();
        // The filter is passed as given; null leaves the query unset.
        req.setQuery(filter);
        final ProgressDialog pDialog = new ProgressDialog(fragment.getContext());
        pDialog.setMessage("Please wait...");
        pDialog.show();
        // Uses the selected user's login id as the uid header.
        RestApi.instituteApi.getPendingAssessments(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        pDialog.dismiss();
                        // On success a null list becomes an empty one, so show never receives
                        // null.
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            loaded.show(response.body().getAssessmentList() == null
                                    ? new ArrayList<AssessmentPojo>() : response.body().getAssessmentList());
                        } else if (fragment.getContext() != null) {
                            Toast.makeText(fragment.getContext(), response.body() != null ? response.body().getMessage()
                                    : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        pDialog.dismiss();
                        if (fragment.getContext() != null) {
                            Toast.makeText(fragment.getContext(), R.string.unable_process, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** Page `page` (from 1) of `size` rows among the sheets whose exam (or student) name contains search. */
    static List<AssessmentPojo> page(List<AssessmentPojo> list, int page, int size, String search, boolean byQuiz) {
        // A null search is treated like no search, and matching ignores case.
        String query = search == null ? "" : search.toLowerCase();
        List<AssessmentPojo> rows = new ArrayList<>();
        for (AssessmentPojo item : list) {
            String name = byQuiz ? item.getQuizName() : item.getUserName();
            // Sheets with a null name are always left out.
            if (name != null && name.toLowerCase().contains(query)) {
                rows.add(item);
            }
        }
        // Page numbers below 1 act as page 1, and a start past the end gives an empty list. For
        // example, 45 matches with page 3 and size 20 give from = 40 and to = min(60, 45) = 45,
        // which is five rows.
        int from = Math.min(Math.max(page - 1, 0) * size, rows.size());
        // A subList view over rows, which is a new list on each call.
        return rows.subList(from, Math.min(from + size, rows.size()));
    }
}
