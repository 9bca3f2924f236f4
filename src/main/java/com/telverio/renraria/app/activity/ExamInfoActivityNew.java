/*
 * Shows one quiz's details, taken from the quiz left in DataHolder and the intent extras, and
 * offers actions that depend on the exam type and the user's role. Starting a professional exam
 * calls testinit, stores the quiz, the attempt and its saved answers in DataHolder, and opens the
 * exam screen for a result. If the server replies that the exam was already taken, a review dialog
 * is shown instead. Staff reading a professional exam call examInit and open the same exam screen
 * in read mode, while an eOMR quiz goes to the creation screen. When the exam screen reports
 * examAppeared, that result is passed on to the opener and this screen closes.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenAnswer;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Information about a quiz opened from the exam list, the file lists or the search: extras
 * "examId" and "examType" ("eOMR", "Professional" or "Subjective"), and the quiz in DataHolder
 * "quizPojo". A professional exam is started here (testinit, then the exam screen for result 3000,
 * whose result goes back to the opener as RESULT_OK), or reviewed when the server says it was
 * taken; staff can read its questions with the answers, and edit an eOMR quiz.
 */
public class ExamInfoActivityNew extends AppCompatActivity {

    /**
     * Request code of the exam screen; only a result under this code is forwarded in
     * onActivityResult.
     */
    public static final int EXAM_REQUEST_CODE = 3000;
    /**
     * Request code of the eOMR editor; onActivityResult takes no action for it.
     */
    private static final int EOMR_REQUEST_CODE = 3001;

    private String examId;
    private String examType;
    /**
     * Read from DataHolder once in onCreate and may be null; it backs the title, the details, the
     * Edit button and the fallback quiz in startExam.
     */
    private QuizPojo quizPojo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_info_new);
        examId = getIntent().getStringExtra("examId");
        examType = getIntent().getStringExtra("examType");
        // When the quiz is missing or has no title, the title view falls back to the exam id.
        quizPojo = (QuizPojo) DataHolder.getData("quizPojo");

        ((TextView) findViewById(R.id.tv_ExamTitle)).setText(quizPojo != null && quizPojo.getTitle() != null ? quizPojo.getTitle() : examId);
        ((TextView) findViewById(R.id.tv_ExamType)).setText("Exam type : " + examType);
        // Lines are added only for the values present, each ending with a newline, and the
        // trailing newline is trimmed. For example, duration 45, 20 questions, no marks and no
        // description give "Duration : 45 min\nQuestions : 20". With no quiz the details view is
        // empty.
        StringBuilder details = new StringBuilder();
        if (quizPojo != null) {
            if (quizPojo.getExamDuration() != null) {
                details.append("Duration : ").append(quizPojo.getExamDuration()).append(" min\n");
            }
            if (quizPojo.getTotalQuestions() != null) {
                details.append("Questions : ").append(quizPojo.getTotalQuestions()).append("\n");
            }
            if (quizPojo.getTotalMarks() != null) {
                details.append("Total marks : ").append(quizPojo.getTotalMarks()).append("\n");
            }
            if (quizPojo.getDescr() != null) {
                details.append(quizPojo.getDescr());
            }
        }
        ((TextView) findViewById(R.id.tv_ExamDetails)).setText(details.toString().trim());

        // Staff means admin or professor. It gates Read and Edit, while Start depends only on the
        // type, so staff also see Start on a professional exam.
        boolean staff = CommonUtil.isAdminRole() || CommonUtil.isProfessorRole();
        Button btn_StartExam = findViewById(R.id.btn_StartExam);
        Button btn_ReadExam = findViewById(R.id.btn_ReadExam);
        Button btn_EditQuiz = findViewById(R.id.btn_EditQuiz);
        btn_StartExam.setVisibility("Professional".equals(examType) ? View.VISIBLE : View.GONE);
        btn_ReadExam.setVisibility("Professional".equals(examType) && staff ? View.VISIBLE : View.GONE);
        // Edit also needs the quiz itself, because the quiz is handed to the editor through
        // DataHolder.
        btn_EditQuiz.setVisibility("eOMR".equals(examType) && staff && quizPojo != null ? View.VISIBLE : View.GONE);
        btn_StartExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExam();
            }
        });
        btn_ReadExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readExam();
            }
        });
        btn_EditQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor's intent carries no extras; the quiz reaches it only through this
                // DataHolder entry.
                DataHolder.setData("quizPojo", quizPojo);
                startActivityForResult(new Intent(ExamInfoActivityNew.this, EomrQuizCreationActivity.class), EOMR_REQUEST_CODE);
            }
        });
    }

    /**
     * Starts or resumes the attempt with testinit and hands quiz, attempt and saved answers to the
     * exam screen through DataHolder.
     */
    private void startExam() {
        RequestBase reqBase = CommonUtil.getApiBasicReq();
        // The request is marked with device type AA and quizPreview false, and it carries only the
        // exam id as its quiz.
        reqBase.getUser().setDeviceType(CoreEnum.DEVICE_TYPE.AA);
        QuizPojo qp = new QuizPojo();
        qp.set_id(examId);
        qp.setQuizPreview(false);
        reqBase.setQuiz(qp);

        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        // Cancelable, so the user can dismiss the dialog while the call is still running. The
        // callback still runs and may open the exam screen later.
        progDia.setCancelable(true);
        progDia.show();
        RestApi.examApi.testinit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                RequestBase body = response.body();
                if (body != null && CommonUtil.isTrue(body.getStatus())) {
                    // The server's quiz is preferred; when none is sent, the quiz from DataHolder
                    // is used, which may itself be null.
                    DataHolder.setData("quiz", body.getQuiz() != null ? body.getQuiz() : quizPojo);
                    DataHolder.setData("quizTakenPojo", body.getQuizTaken());
                    // The answers are copied into a new list, or an empty one when none came, so
                    // the exam screen always gets a list.
                    DataHolder.setQuizAnswerData("quizTakenAnswer", body.getQuizAnswerList() != null
                            ? new ArrayList<>(body.getQuizAnswerList()) : new ArrayList<QuizTakenAnswer>());
                    // Opened for a result so that an attempt ending with examAppeared reaches
                    // onActivityResult.
                    startActivityForResult(new Intent(ExamInfoActivityNew.this, ProfessionalExamActivity.class), EXAM_REQUEST_CODE);
                } else if (body != null && "EXAM_ALREADY_TAKEN".equals(body.getErrorCode())) {
                    // An already-taken exam passes the attempt, which may be null, to examTaken,
                    // and that method decides whether a review is offered.
                    examTaken(body.getQuizTaken());
                } else if (body != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(body.getErrorCode())) {
                    Toast.makeText(ExamInfoActivityNew.this, "Unable to start the exam", Toast.LENGTH_SHORT).show();
                } else if (body != null) {
                    // Any other error shows the server's message. A null body, as on an HTTP error
                    // status, only dismisses the dialog.
                    Toast.makeText(ExamInfoActivityNew.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(ExamInfoActivityNew.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The exam was taken: offers the review when the server sent the taken quiz with its marks. */
    private void examTaken(final QuizTakenPojo quizTaken) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exam Already Taken");
        // Review needs both the attempt and its quiz. Otherwise only the Ok button is shown, with
        // a message that the result is pending.
        if (quizTaken != null && quizTaken.getQuiz() != null) {
            builder.setMessage("This exam is already taken. You can review your answers.");
            builder.setPositiveButton("Review", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DataHolder.setData("quiz", quizTaken.getQuiz());
                    DataHolder.setData("quizTakenPojo", quizTaken);
                    // An empty answer list replaces any answers stored by an earlier startExam.
                    // The taken attempt also travels as JSON in the "quizTaken" extra, with
                    // reviewMode set.
                    DataHolder.setQuizAnswerData("quizTakenAnswer", new ArrayList<QuizTakenAnswer>());
                    Intent intent = new Intent(ExamInfoActivityNew.this, ProfessionalExamActivity.class);
                    intent.putExtra("reviewMode", true);
                    intent.putExtra("quizTaken", JsonUtil.objectToJson(quizTaken));
                    // Started without a request code, so a review never passes a result back
                    // through onActivityResult.
                    startActivity(intent);
                }
            });
        } else {
            builder.setMessage("This exam is already taken. The result is not out yet.");
        }
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is built in a network callback that can arrive after the screen started
        // finishing. Showing it then would fail, so it is skipped.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /** Loads the quiz with its questions and answers (examInit) and shows it in read mode. */
    private void readExam() {
        RequestBase reqBase = CommonUtil.getApiBasicReq();
        QuizPojo qp = new QuizPojo();
        qp.set_id(examId);
        reqBase.setQuiz(qp);
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RestApi.subjectiveApi.examInit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                RequestBase body = response.body();
                // Read mode needs a quiz with its question list. A missing part, a failed status
                // or a null body all end in the toast below.
                if (body != null && CommonUtil.isTrue(body.getStatus()) && body.getQuiz() != null && body.getQuiz().getQuestions() != null) {
                    DataHolder.setData("quiz", body.getQuiz());
                    // No attempt is stored and the answer list is emptied, so the exam screen
                    // shows only the questions, without an earlier attempt's data.
                    DataHolder.setData("quizTakenPojo", null);
                    DataHolder.setQuizAnswerData("quizTakenAnswer", new ArrayList<QuizTakenAnswer>());
                    Intent intent = new Intent(ExamInfoActivityNew.this, ProfessionalExamActivity.class);
                    intent.putExtra("readMode", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(ExamInfoActivityNew.this, body != null && body.getMessage() != null ? body.getMessage()
                            : "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                Toast.makeText(ExamInfoActivityNew.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exam screen ends with examAppeared; the opener (the exam list, request 3000) then
        // syncs the quizzes again.
        if (requestCode == EXAM_REQUEST_CODE && data != null && data.hasExtra("examAppeared")) {
            // The returned intent is forwarded unchanged, so the opener also sees examAppeared;
            // finishing here leaves the opener on top.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
