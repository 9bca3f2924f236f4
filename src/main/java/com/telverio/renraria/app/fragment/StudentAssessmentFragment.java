package com.telverio.renraria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.PlainListAdapter;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;

import java.util.List;

/**
 * Drawer item "Assessment / Student View": students' answer sheets, one row each (student - exam,
 * with the marks once checked), searched on the student name. A tap opens the sheet for checking.
 * tv_message_checker tells the checker that only uploaded, unchecked papers are listed.
 */
public class StudentAssessmentFragment extends Fragment {

    public View tv_message_checker;
    private final PlainListAdapter<AssessmentPojo> assessmentAdapter = new PlainListAdapter<>(new PlainListAdapter.Label<AssessmentPojo>() {
        @Override
        public String of(AssessmentPojo item) {
            return item.getUserName() + " - " + item.getQuizName()
                    + (item.getMarksObtained() != null ? " (" + item.getMarksObtained() + " / " + item.getQuiz().getTotalMarks() + ")" : "");
        }
    });
    private String paperFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_list, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Assessment - Student View");
        tv_message_checker = view.findViewById(R.id.tv_plain_message);
        ((TextView) tv_message_checker).setText("Showing uploaded papers that are not checked yet.");
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(assessmentAdapter);
        assessmentAdapter.setOnRowClick(new PlainListAdapter.OnRowClick<AssessmentPojo>() {
            @Override
            public void onClick(AssessmentPojo item) {
                AssessmentFragment.openAnswerSheet(StudentAssessmentFragment.this, item);
            }
        });
        boolean unchecked = !(getActivity() instanceof MainActivity) || ((MainActivity) getActivity()).unchekedPaper;
        tv_message_checker.setVisibility(unchecked ? View.VISIBLE : View.GONE);
        showSubjectiveExamList(unchecked ? "ONLY_UPLOADED" : null, 1, 20, "");
        return view;
    }

    /** Loads the sheets (filter "ONLY_UPLOADED": unchecked ones only; null: all) and shows a page of them. */
    public void showSubjectiveExamList(String filter, final int page, final int size, final String search) {
        paperFilter = filter;
        AssessmentFragment.loadAssessments(this, filter, new AssessmentFragment.Loaded() {
            @Override
            public void show(List<AssessmentPojo> list) {
                assessmentAdapter.setFilter(AssessmentFragment.page(list, page, size, search, false));
            }
        });
    }

    public void searchAssessmentStudentList(String search) {
        showSubjectiveExamList(paperFilter, 1, 20, search);
    }

    /**
     * Called by MainActivity (on a new instance) when a checked sheet comes back (2000): reloads
     * the assessment list on screen, in its mode.
     */
    public void onActivityResult(int resultCode, int requestCode) {
        if (MainActivity.curFragment instanceof StudentAssessmentFragment) {
            StudentAssessmentFragment shown = (StudentAssessmentFragment) MainActivity.curFragment;
            shown.showSubjectiveExamList(shown.paperFilter, 1, 20, "");
        } else if (MainActivity.curFragment instanceof AssessmentFragment) {
            ((AssessmentFragment) MainActivity.curFragment).showSubjectiveExamList(1, 20, "");
        }
    }
}
