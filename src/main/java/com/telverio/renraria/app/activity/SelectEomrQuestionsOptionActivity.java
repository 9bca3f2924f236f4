/*
 * Shows a read-only summary of the quiz stored in DataHolder under "quizPojo": its title, question
 * count, options per question, duration in minutes, and one numbered line per section. It finishes
 * at once when no quiz is stored, and the toolbar's navigation icon also just finishes.
 */
package com.telverio.renraria.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizSectionPojo;

/**
 * Next step after saving an OMR quiz: shows the saved quiz from DataHolder "quizPojo" with its
 * question and option counts and its sections.
 */
public class SelectEomrQuestionsOptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eomr_questions_option);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        QuizPojo quizPojo = (QuizPojo) DataHolder.getData("quizPojo");
        // Returns before any view is filled, so nothing below runs without a quiz.
        if (quizPojo == null) {
            finish();
            return;
        }
        setTitle(quizPojo.getTitle());
        ((TextView) findViewById(R.id.tv_quiz_summary)).setText("Questions : " + quizPojo.getNumberOfQuestion()
                + "\nOptions per question : " + quizPojo.getNumberOfOptions()
                + "\nDuration : " + quizPojo.getExamDuration() + " min");
        LinearLayout ll_sections = findViewById(R.id.ll_sections);
        // A null section list leaves the container empty.
        if (quizPojo.getSectionList() != null) {
            // Numbering starts at 1 and follows list order. i++ inside the text uses the current
            // number and then advances it, giving Section 1, Section 2 and so on.
            int i = 1;
            for (QuizSectionPojo section : quizPojo.getSectionList()) {
                TextView tv = new TextView(this);
                // setPadding takes pixels, not dp, so the gap changes with screen density.
                tv.setPadding(0, 8, 0, 8);
                tv.setText("Section " + i++ + ": " + section.getTitle());
                ll_sections.addView(tv);
            }
        }
    }
}
