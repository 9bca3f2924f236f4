/*
 * Keeps rows as a filtered copy of Constant.getQuizList() and shows it through an anonymous
 * adapter. showQuizzes refills rows from scratch and notifies the adapter, so it can be called
 * again after a sync. kindOf classifies a quiz: the practice flag first, then whether the stored
 * submitted ids contain the quiz id. A tap stores the quiz in DataHolder and starts the info
 * screen from the activity.
 */
package com.telverio.renraria.app.fragment.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.ExamInfoActivityNew;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.model.ExamSubmitted;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab of the exam screen: one kind of the user's synced quizzes (argument "kind": UPCOMING,
 * SUBMITTED or PRACTICE). Practice tests are the quizzes in practice mode; the others are
 * submitted once this device recorded their finish (SP_MBL "examSubmitted"), else upcoming.
 * A tap opens the quiz's information screen; pulling down syncs the quizzes again and the exam
 * screen stops the spinner when the sync ends.
 */
public class ExamListTab extends Fragment {

    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Owned by the tab and reused across refreshes; the adapter reads it by position, so every
     * change must be followed by a notify.
     */
    private final List<QuizPojo> rows = new ArrayList<>();
    private RecyclerView.Adapter<QuizHolder> quizAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_refresh_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.plain_swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Syncs again for the selected user, passing true as shown. Nothing in this tab
                // calls setRefreshing(false).
                Constant.getAllQuiz(Constant.selUserPojo, getContext(), true);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_plain_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        quizAdapter = new RecyclerView.Adapter<QuizHolder>() {
            @NonNull
            @Override
            public QuizHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new QuizHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_list, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull QuizHolder holder, int position) {
                final QuizPojo quiz = rows.get(position);
                holder.tv_QuizTitle.setText(quiz.getTitle());
                // Example: a BASIC quiz with duration 60 shows "eOMR · 60 min". A null duration
                // shows the type alone, and an unknown type with duration 60 shows " · 60 min".
                holder.tv_QuizDetail.setText(examType(quiz) + (quiz.getExamDuration() != null ? " · " + quiz.getExamDuration() + " min" : ""));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openQuiz(quiz);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        recyclerView.setAdapter(quizAdapter);
        showQuizzes();
        return view;
    }

    /** Shows this tab's kind of the quizzes from the last sync. */
    public void showQuizzes() {
        // Missing arguments or a missing "kind" key both mean UPCOMING.
        String kind = getArguments() == null ? "UPCOMING" : getArguments().getString("kind", "UPCOMING");
        rows.clear();
        for (QuizPojo quiz : Constant.getQuizList()) {
            // kindOf reads the preferences and parses the JSON once per quiz in the list.
            if (kindOf(getContext(), quiz).equals(kind)) {
                rows.add(quiz);
            }
        }
        // The adapter is null before onCreateView; rows are still filled, and the adapter picks
        // them up when created.
        if (quizAdapter != null) {
            quizAdapter.notifyDataSetChanged();
        }
    }

    /** PRACTICE, SUBMITTED or UPCOMING. */
    public static String kindOf(Context context, QuizPojo quiz) {
        // Boolean.TRUE.equals treats a null flag as not practice. Practice wins even over a
        // recorded submission.
        if (Boolean.TRUE.equals(quiz.getPracticeMode())) {
            return "PRACTICE";
        }
        SharedPreferences sp = context.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE);
        // With nothing stored, "{}" is parsed, so a null examId gives UPCOMING.
        ExamSubmitted submitted = JsonUtil.jsonToObject(sp.getString("examSubmitted", "{}"), ExamSubmitted.class);
        return submitted != null && submitted.getExamId() != null && submitted.getExamId().contains(quiz.get_id()) ? "SUBMITTED" : "UPCOMING";
    }

    private static String examType(QuizPojo quiz) {
        // A null or unlisted exam type yields "", which openQuiz treats as "no examType extra".
        if (quiz.getExamType() == CoreEnum.EXAM_TYPE.BASIC) {
            return "eOMR";
        } else if (quiz.getExamType() == CoreEnum.EXAM_TYPE.PROFESSIONAL) {
            return "Professional";
        } else if (quiz.getExamType() == CoreEnum.EXAM_TYPE.SUBJECTIVE) {
            return "Subjective";
        }
        return "";
    }

    /** Opens the quiz's information screen as the file lists do, for result 3000 of the main screen. */
    private void openQuiz(QuizPojo quiz) {
        Intent intent = new Intent(getActivity(), ExamInfoActivityNew.class);
        intent.putExtra("examId", quiz.get_id());
        // The examType extra is left out when the type is not one of the three known ones.
        if (!examType(quiz).isEmpty()) {
            intent.putExtra("examType", examType(quiz));
        }
        // The full quiz is passed through DataHolder under "quizPojo", while the intent carries
        // only the id and type.
        DataHolder.setData("quizPojo", quiz);
        // Started from the activity so EXAM_REQUEST_CODE's result reaches the activity's
        // onActivityResult, not this fragment's.
        requireActivity().startActivityForResult(intent, ExamInfoActivityNew.EXAM_REQUEST_CODE);
    }

    /**
     * Holds the item's two text views, looked up once per inflated row.
     */
    static class QuizHolder extends RecyclerView.ViewHolder {
        final TextView tv_QuizTitle, tv_QuizDetail;

        QuizHolder(View itemView) {
            super(itemView);
            tv_QuizTitle = itemView.findViewById(R.id.tv_QuizTitle);
            tv_QuizDetail = itemView.findViewById(R.id.tv_QuizDetail);
        }
    }
}
