/*
 * Loads one exam with examInit, using the id from the "examId" extra, and fills the title,
 * duration and instruction views from the returned quiz. The toolbar's back arrow closes the
 * screen. Until the reply arrives, the views keep their layout text.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the instructions of the exam whose id comes in the extra "examId": the quiz is loaded
 * with examInit and its name, duration and description are shown.
 */
public class ExamInstructionActivity extends AppCompatActivity {

    /**
     * Kept as fields because the network callback fills them after onCreate returns.
     */
    private TextView tv_exam_title, tv_exam_duration, tv_instruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_instruction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar runs just before, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.exam_instructions);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_exam_title = findViewById(R.id.tv_exam_title);
        tv_exam_duration = findViewById(R.id.tv_exam_duration);
        tv_instruction = findViewById(R.id.tv_instruction);
        // A missing extra gives a null id, which is sent as is.
        loadInstructions(getIntent().getStringExtra("examId"));
    }

    private void loadInstructions(String examId) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = CommonUtil.getApiBasicReq();
        QuizPojo quiz = new QuizPojo();
        quiz.set_id(examId);
        requestBase.setQuiz(quiz);
        RestApi.subjectiveApi.examInit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // The views are filled only when the call succeeded and a quiz came back. A failed
                // status shows the server's message, and a null body shows nothing.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getQuiz() != null) {
                    QuizPojo quizPojo = response.body().getQuiz();
                    // The title and the description may hold HTML, so both pass through
                    // htmlToPlainText before display.
                    tv_exam_title.setText(CommonUtil.htmlToPlainText(quizPojo.getTitle()));
                    // Without a duration, the duration view keeps its layout text.
                    if (quizPojo.getExamDuration() != null) {
                        tv_exam_duration.setText("Duration : " + quizPojo.getExamDuration() + " min");
                    }
                    // A description that is only whitespace counts as none, and the fallback text
                    // is shown.
                    if (quizPojo.getDescr() != null && !quizPojo.getDescr().trim().isEmpty()) {
                        tv_instruction.setText(CommonUtil.htmlToPlainText(quizPojo.getDescr()));
                    } else {
                        tv_instruction.setText("No instructions for this exam.");
                    }
                } else if (response.body() != null) {
                    Toast.makeText(ExamInstructionActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(ExamInstructionActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
