/*
 * Lists the institute's exams by title, filtering and paging on the device. showExamReportList
 * fetches the full quiz list on every call and keeps the titles that contain the search text,
 * ignoring case. It turns each kept quiz into a row with its id and name and shows one page slice
 * through reportAdapter. onCreateView shows the first 20 rows with no search.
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
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.report.ExamSummaryPojo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer item "Report / Exam View" (admins): the institute's exams, one row each, fetched with
 * getAllQuiz on every showExamReportList call.
 */
public class ReportAdminFragment extends Fragment {

    /**
     * The adapter gets a new list on each load, so the fragment keeps no list field of its own.
     */
    private final PlainListAdapter<ExamSummaryPojo> reportAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<ExamSummaryPojo>() {
        @Override
        public String of(ExamSummaryPojo item) {
            return item.getQuizName();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Report - Exam View");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(reportAdapter);
        // Page numbers start at 1.
        showExamReportList(1, 20, "");
        return view;
    }

    /** Shows page `page` of `size` rows among the exams whose name contains search. */
    public void showExamReportList(final int page, final int size, String search) {
        // A null search counts as no filter, since the empty string is contained in every title.
        final String query = search == null ? "" : search.toLowerCase();
        RestApi.examApi.getAllQuiz(Constant.getAuth(), Constant.selUserPojo.getLoginId(), CommonUtil.getApiBasicReq()).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    List<ExamSummaryPojo> rows = new ArrayList<>();
                    if (response.body().getQuizList() != null) {
                        for (QuizPojo quiz : response.body().getQuizList()) {
                            // Quizzes without a title are dropped, even when the search is empty.
                            if (quiz.getTitle() != null && quiz.getTitle().toLowerCase().contains(query)) {
                                ExamSummaryPojo row = new ExamSummaryPojo();
                                row.set_id(quiz.get_id());
                                row.setQuizName(quiz.getTitle());
                                rows.add(row);
                            }
                        }
                    }
                    // A page of 0 or below is treated as page 1. Both ends are clamped to the row
                    // count, so subList never throws. With 45 rows and size 20, page 3 gives
                    // 40..45 and page 4 gives 45..45, an empty page.
                    int from = Math.min(Math.max(page - 1, 0) * size, rows.size());
                    // The slice is a view of rows, which is a new list made for this call only.
                    reportAdapter.setFilter(rows.subList(from, Math.min(from + size, rows.size())));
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
