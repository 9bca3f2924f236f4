/*
 * Colours each question cell by a fixed precedence and lets a tap jump to that question. The row
 * position indexes both tests and quizTakenAnswerList, so the answer list needs at least as many
 * entries as there are questions. A tap records the index in pos and calls the activity's initView
 * with that question. The cell colours change only when the rows are bound again.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.ProfessionalExamActivity;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenAnswer;

import java.util.List;

/**
 * The exam screen's question strip: one numbered cell per question, coloured from its answer
 * entry (current, answered, marked for review, visited without an answer, not visited). A tap
 * shows that question. tests and quizTakenAnswerList are the activity's own lists.
 */
public class ProfessionalExamAdapter extends RecyclerView.Adapter<ProfessionalExamAdapter.QuestionHolder> {

    public List<QuizQuestionPojo> tests;
    public List<QuizTakenAnswer> quizTakenAnswerList;
    /** Index of the question on screen; -1 until the first one is shown. */
    public int pos = -1;
    private final Activity activity;

    public ProfessionalExamAdapter(List<QuizQuestionPojo> tests, List<QuizTakenAnswer> quizTakenAnswerList, Activity activity) {
        this.tests = tests;
        this.quizTakenAnswerList = quizTakenAnswerList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_question_no, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        // A final copy, so that the click handler keeps this row's index.
        final int index = position;
        holder.tv_que_no.setText(String.valueOf(position + 1));
        QuizTakenAnswer answer = quizTakenAnswerList.get(position);
        int color;
        // Precedence runs: current, then marked for review, then answered, then visited (a
        // non-null state), then not visited. So an answered question that is marked for review
        // shows the review colour.
        if (position == pos) {
            color = R.color.exam_current;
        } else if (answer.getMarkedForReview() == Boolean.TRUE) {
            color = R.color.exam_review;
        } else if (answer.getAnswered() == Boolean.TRUE) {
            color = R.color.green;
        } else if (answer.getState() != null) {
            color = R.color.red500;
        } else {
            color = R.color.exam_not_visited;
        }
        holder.tv_que_no.setBackgroundColor(ContextCompat.getColor(activity, color));
        // Only not-visited cells get black text; every other colour gets white text.
        holder.tv_que_no.setTextColor(color == R.color.exam_not_visited ? Color.BLACK : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity passed to the constructor must be a ProfessionalExamActivity, or a
                // tap throws ClassCastException.
                ProfessionalExamActivity exam = (ProfessionalExamActivity) activity;
                pos = index;
                exam.initView(tests.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        TextView tv_que_no;

        QuestionHolder(View itemView) {
            super(itemView);
            tv_que_no = itemView.findViewById(R.id.tv_que_no);
        }
    }
}
