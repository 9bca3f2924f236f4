/*
 * Creates or edits an MCQ quiz. It loads the quiz object stored in DataHolder under "quizPojo" and
 * fetches the server copy through examInit on every resume. The user sets the name, counts,
 * duration, instructions and section titles, and can attach or remove a "QP" and an "SP" file
 * picked in SelectEOMRQuizFileActivity. Proceed validates the form, sends insertExam, then sends
 * updateSection; only when both succeed is the result stored in DataHolder and
 * SelectEomrQuestionsOptionActivity opened. Every request takes its _id from the shared quizPojo
 * field, and across recreation the fields are kept in a JSON file in app storage written by
 * onSaveInstanceState and read back by onCreate and onRestoreInstanceState.
 */
package com.telverio.renraria.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.SectionsAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.model.QType;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionOptionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizResultTypePojo;
import com.telverio.renraria.rest.pojo.quiz.QuizSectionPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves every tappable view that initViews registers. It tells them apart by
 * comparing the View reference against each field, so a view must be bound in initViews before its
 * branch can match.
 */
public class EomrQuizCreationActivity extends AppCompatActivity implements View.OnClickListener {


    private RecyclerView rv_SectionsList;
    private EditText et_QuizName, et_NoOfSections, et_NoOfQuestion, et_NoOfOptions,
            et_QuizDuration, et_QuizInstructions;
    private TextView tv_QuestionFile, tv_UploadQuestionFile, tv_UploadSolutionFile, tv_SolutionFile,
            tv_ViewQPFile, tv_DeleteQPFile, tv_ViewSPFile, tv_DeleteSPFile;
    private LinearLayout ll_SPFile, ll_QPFile;
    private CardView cv_MoreParameters;
    /**
     * Holds the last section count parsed from et_NoOfSections. It is kept between calls, so an
     * empty field leaves the previous count in place. It starts at 0, so a new quiz with an empty
     * field shows no sections.
     */
    private int sectionCount;
    private Toolbar toolbar;

    private Button btn_Proceed;
    private Switch switch1;

    private SectionsAdapter adapter;
    /**
     * Backs the SectionsAdapter. refreshSections clears and refills this same list rather than
     * replacing it. updateExam checks its titles, and updateSection reads titles from it by index,
     * so its order must match the server's section order.
     */
    private List<QuizSectionPojo> mQuizSectionPojo = new ArrayList<>();
    /**
     * onActivityResult uses these two codes to tell a "QP" pick from an "SP" pick; each upload
     * branch in onClick launches the picker with one of them.
     */
    private static final int QP_UPLOAD_REQUEST_CODE = 1013;
    private static final int SP_UPLOAD_REQUEST_CODE = 1014;
    private String flag = "";
    /**
     * Used as the label of its file row and, when no local path is known, as the last part of the
     * preview URL. If it is null when examInit succeeds, examInit fills it from the quiz's
     * Gfsqueid (or Gfssolid for spUploadFileName).
     */
    private String qpUploadFileName;
    private String spUploadFileName;
    /**
     * The working quiz. Its _id keys every request this screen sends. examInit and the insertExam
     * reply replace it wholesale, while updateExamName and updateSection only patch one part of
     * it.
     */
    private QuizPojo quizPojo;
    /**
     * Local file paths returned by the picker. When one is set, its view button opens the local
     * file; when it is null, it opens a server preview instead.
     */
    private String qpFile, spFile;

    /**
     * Snapshot map written to TEMP_FILE_NAME on save and parsed back on restore. The key names
     * used in onSaveInstanceState must match the ones read in onCreate and onRestoreInstanceState.
     */
    private Map<String, Object> currentStateMap;
    private String currentState;
    /**
     * Number of chars read per pass when loading the snapshot file. The loop keeps appending until
     * read returns nothing more, so the size only sets the chunk length, not a limit on the file.
     */
    private static final int READ_BLOCK_SIZE = 1048;
    /**
     * One fixed name in the app's private files directory. The "activity" entry stored inside it
     * is checked on restore, so a snapshot whose entry names a different class is ignored.
     */
    private final String TEMP_FILE_NAME = "save_state.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eomr_quiz_creation);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Create MCQ's Quiz");
        // Toolbar navigation returns result code 1 with an empty intent. Android's RESULT_OK is -1
        // and RESULT_CANCELED is 0, so a caller can tell this exit apart from both of those.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            });
        }

        // The quiz normally arrives through DataHolder. If the key is absent, quizPojo stays null
        // unless the snapshot below supplies it.
        if (DataHolder.hasData("quizPojo")) {
            quizPojo = (QuizPojo) DataHolder.getData("quizPojo");
        }

        if (quizPojo != null) {
            DataHolder.setData("quizPojo", quizPojo);
        }

        // The snapshot file is read only when savedInstanceState is non-null, that is, when the
        // activity is being recreated. A fresh launch ignores any file left over from an earlier
        // session.
        try {
            String path = this.getFilesDir().getAbsolutePath() + "/" + TEMP_FILE_NAME;
            File file = new File(path);
            if (savedInstanceState != null) {
                if (file.exists()) {
                    FileInputStream fin = openFileInput(TEMP_FILE_NAME);
                    InputStreamReader inputStreamReader = new InputStreamReader(fin);
                    StringBuilder outStringBuilder = new StringBuilder();
                    char[] inputBuffer = new char[READ_BLOCK_SIZE];
                    String s = "";
                    int charRead;
                    // Each pass appends only the charRead chars actually read, so chars left in
                    // the buffer from an earlier pass are never appended. For example, a 2500-char
                    // file is read as 1048 + 1048 + 404.
                    while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                        // char to string conversion
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        outStringBuilder.append(readString);
                    }
                    inputStreamReader.close();
                    s = outStringBuilder.toString();
                    // An empty file leaves currentState as it was, which is null on a new
                    // instance, so the parse below is skipped.
                    if (!s.isEmpty()) {
                        currentState = outStringBuilder.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the JSON is malformed, the JSONException leaves currentStateMap null, and nothing is
        // restored.
        if (savedInstanceState != null && currentState != null && !currentState.isEmpty()) {
            try {
                currentStateMap = JsonUtil.jsonToMap(currentState);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Nested objects are turned back into JSON with toString and parsed to their own classes,
        // while the plain string entries are cast directly. Values found here override the quiz
        // that was read from DataHolder above.
        if (currentStateMap != null && currentStateMap.containsKey("activity") && currentStateMap.get("activity").equals(EomrQuizCreationActivity.class.getName())) {
            if (currentStateMap.containsKey("sd_selUserPojo")) {
                // Constant.selUserPojo is static and supplies the login id for every request, so
                // it is put back before any request is sent.
                Constant.selUserPojo = JsonUtil.jsonToObject(currentStateMap.get("sd_selUserPojo").toString(), UserPojo.class);
            }

            if (currentStateMap.containsKey("quizPojo")) {
                quizPojo = JsonUtil.jsonToObject(currentStateMap.get("quizPojo").toString(), QuizPojo.class);
            }

            if (currentStateMap.containsKey("qpFile")) {
                qpFile = (String) currentStateMap.get("qpFile");
            }

            if (currentStateMap.containsKey("qpUploadFileName")) {
                qpUploadFileName = (String) currentStateMap.get("qpUploadFileName");
            }

            if (currentStateMap.containsKey("spFile")) {
                spFile = (String) currentStateMap.get("spFile");
            }

            if (currentStateMap.containsKey("spUploadFileName")) {
                spUploadFileName = (String) currentStateMap.get("spUploadFileName");
            }
        }

        // initViews runs after the restore, so its fields fill from the restored quizPojo.
        initViews();

        // When the loaded quiz is marked completed, reupdateQuiz runs once per onCreate, before
        // the examInit that onResume starts.
        if(quizPojo.getCompleted()){
            reupdateQuiz();
        }
    }

    /**
     * Binds the views, sets the listeners and fills the form from quizPojo. It runs from onCreate
     * and again after each successful examInit that is not a "delete" refresh, so it must work
     * when called repeatedly. Lookups and set-listener calls just replace what was there before.
     */
    private void initViews() {
        et_QuizName = findViewById(R.id.et_QuizName);
        et_NoOfSections = findViewById(R.id.et_NoOfSections);
        et_NoOfQuestion = findViewById(R.id.et_NoOfQuestion);
        et_NoOfOptions = findViewById(R.id.et_NoOfOptions);
        et_QuizDuration = findViewById(R.id.et_QuizDuration);
        et_QuizInstructions = findViewById(R.id.et_QuizInstructions);
        rv_SectionsList = findViewById(R.id.rv_SectionsList);
        switch1 = findViewById(R.id.switch1);
        cv_MoreParameters = findViewById(R.id.cv_MoreParameters);
        tv_UploadQuestionFile = findViewById(R.id.tv_UploadQuestionFile);
        tv_UploadSolutionFile = findViewById(R.id.tv_UploadSolutionFile);
        tv_QuestionFile = findViewById(R.id.tv_QuestionFile);
        tv_ViewQPFile = findViewById(R.id.tv_ViewQPFile);
        tv_DeleteQPFile = findViewById(R.id.tv_DeleteQPFile);
        tv_SolutionFile = findViewById(R.id.tv_SolutionFile);
        tv_ViewSPFile = findViewById(R.id.tv_ViewSPFile);
        tv_DeleteSPFile = findViewById(R.id.tv_DeleteSPFile);
        ll_QPFile = findViewById(R.id.ll_QPFile);
        ll_SPFile = findViewById(R.id.ll_SPFile);
        btn_Proceed = findViewById(R.id.btn_Proceed);

        tv_UploadQuestionFile.setOnClickListener(this);
        tv_UploadSolutionFile.setOnClickListener(this);
        tv_ViewQPFile.setOnClickListener(this);
        tv_DeleteQPFile.setOnClickListener(this);
        tv_ViewSPFile.setOnClickListener(this);
        tv_DeleteSPFile.setOnClickListener(this);
        btn_Proceed.setOnClickListener(this);

        // Only non-null quiz values are written. A value the quiz lacks leaves whatever text the
        // field already held, including text the user typed.
        if (quizPojo != null) {
            if (quizPojo.getTitle() != null)
                et_QuizName.setText(quizPojo.getTitle());
            
            if (quizPojo.getExamDuration() != null)
                et_QuizDuration.setText(quizPojo.getExamDuration().toString());

            if (quizPojo.getDescr() != null)
                et_QuizInstructions.setText(quizPojo.getDescr());

            if (quizPojo.getNumberOfSection() != null)
                et_NoOfSections.setText(quizPojo.getNumberOfSection().toString());

            if (quizPojo.getNumberOfQuestion() != null)
                et_NoOfQuestion.setText(quizPojo.getNumberOfQuestion().toString());

            if (quizPojo.getNumberOfOptions() != null)
                et_NoOfOptions.setText(quizPojo.getNumberOfOptions().toString());
        }


        // The card starts open when the quiz already has either file id. Visibility is set
        // directly because the switch listener is attached only further down, so setChecked on the
        // first call would not change the card.
        if (quizPojo != null && (quizPojo.getGfsqueid() != null || quizPojo.getGfssolid() != null)) {
            cv_MoreParameters.setVisibility(View.VISIBLE);
            switch1.setChecked(true);
        } else {
            cv_MoreParameters.setVisibility(View.GONE);
            switch1.setChecked(false);
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        rv_SectionsList.setLayoutManager(layoutManager);
        // setHasFixedSize(false) is used because the number of items changes with the section
        // count.
        rv_SectionsList.setHasFixedSize(false);


        // When the name field loses focus with non-blank text, the name is sent to the server at
        // once. Proceed covers the case where the field still has focus.
        et_QuizName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!et_QuizName.getText().toString().trim().isEmpty() && et_QuizName.getText().toString().trim().length() > 0)
                        updateExamName();
                }
            }
        });

        /* Generate Sections */
        // As in the watcher below, an empty field keeps the current count.
        if (et_NoOfSections.getText().length() > 0)
            sectionCount = Integer.parseInt(et_NoOfSections.getText().toString());
        // This runs after the fields are filled. If a watcher from an earlier initViews call fired
        // on setText and built placeholder sections, this call with isEdited false puts back the
        // quiz's own section list whenever it has one.
        refreshSections(sectionCount, false);
        // Every change that leaves text in the field rebuilds the list as placeholders (isEdited
        // true), discarding the current titles. For example, typing "12" rebuilds twice, first
        // with 1 section and then with 12. Clearing the field leaves the list as it is. Each
        // initViews call attaches one more watcher to this field.
        et_NoOfSections.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    sectionCount = Integer.parseInt(s.toString());
                    refreshSections(sectionCount, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The switch only shows or hides the card; it changes no quiz data.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cv_MoreParameters.setVisibility(View.VISIBLE);
                } else {
                    cv_MoreParameters.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills mQuizSectionPojo and attaches a new adapter to it. When isEdited is false and the quiz
     * already has sections, those same objects are reused and sectionCount is ignored; for
     * example, with 2 saved sections and "5" in the field, 2 are shown.
     */
    private void refreshSections(int sectionCount, boolean isEdited) {
        int i;
        mQuizSectionPojo.clear();
        // The quiz's section objects are added by reference, so any change the adapter makes to
        // them also changes quizPojo's section list.
        if (quizPojo != null && quizPojo.getSectionList() != null && quizPojo.getSectionList().size() > 0 && !isEdited) {
            for (i = 0; i < quizPojo.getSectionList().size(); i++) {
                mQuizSectionPojo.add(quizPojo.getSectionList().get(i));
            }
        } else {
            // Builds placeholder titles, such as "Section 1", "Section 2", "Section 3" for a count
            // of 3. A count of 0 or less gives an empty list.
            for (i = 0; i < sectionCount; i++) {
                QuizSectionPojo item = new QuizSectionPojo();
                item.setTitle("Section " + (i + 1));
                mQuizSectionPojo.add(item);
            }
        }

        // A new adapter is attached on every call instead of notifying the old one.
        adapter = new SectionsAdapter(EomrQuizCreationActivity.this, mQuizSectionPojo);
        rv_SectionsList.setAdapter(adapter);
    }

    /**
     * These are separate if blocks, not else-if. Each compares against a different view, so a
     * single tap runs at most one branch.
     */
    @Override
    public void onClick(View v) {
        if (v == tv_UploadQuestionFile) {
            // The current quiz is put in DataHolder before the picker opens. The result comes back
            // to onActivityResult under the request code.
            if (quizPojo != null) {
                DataHolder.setData("quizPojo", quizPojo);
            }
            Intent intent = new Intent(this, SelectEOMRQuizFileActivity.class);
            intent.putExtra("examType", "Eomr");
            intent.putExtra("fileType", "QP");
            intent.putExtra("flow", "ExamCreation");
            startActivityForResult(intent, QP_UPLOAD_REQUEST_CODE);
        }

        if (v == tv_UploadSolutionFile) {
            if (quizPojo != null) {
                DataHolder.setData("quizPojo", quizPojo);
            }
            Intent intent = new Intent(this, SelectEOMRQuizFileActivity.class);
            intent.putExtra("examType", "Eomr");
            intent.putExtra("fileType", "SP");
            intent.putExtra("flow", "ExamCreation");
            startActivityForResult(intent, SP_UPLOAD_REQUEST_CODE);
        }

        if (v == tv_ViewQPFile) {
            // The local copy shadows the field, so the .docx to .pdf swap never changes the stored
            // path. For example, "/x/paper.docx" is opened as "/x/paper.pdf". String.replace swaps
            // every occurrence, not only the extension.
            String qpFile = this.qpFile;
            if (qpFile != null) {
                if (qpFile.contains(".docx")) {
                    qpFile = qpFile.replace(".docx", ".pdf");
                }
                // The path is resolved through Constant.openFile with the given "not exist"
                // message, and the password found by CommonUtil.getPdfPassword is passed under the
                // key "passward". The viewer activity must read these same keys.
                File filePath = Constant.openFile(qpFile, "File not exist.", EomrQuizCreationActivity.this);
                String passward = CommonUtil.getPdfPassword(filePath);

                Intent intent = new Intent(EomrQuizCreationActivity.this, CustomPDFTronActivity.class);
                intent.putExtra("name", qpUploadFileName);
                intent.putExtra("filePath", qpFile);
                intent.putExtra("passward", passward);
                startActivity(intent);
            } else {
                // With no local path, the preview URL is AppConfig.serviceUrl plus a fixed path
                // plus qpUploadFileName. That name may be the Gfsqueid that examInit copied in.
                String pdfUrl = AppConfig.serviceUrl + "/samweb/pub/rest/pubrest/document/preview/" + qpUploadFileName;
                CommonUtil.openPDFUrl(EomrQuizCreationActivity.this, qpUploadFileName, pdfUrl);
            }
        }

        if (v == tv_DeleteQPFile) {
            // The dialog theme is chosen by API level. It cannot be cancelled, so the user must
            // press a button. show() is skipped while the activity is finishing, so no dialog is
            // attached to a window that is going away.
            AlertDialog.Builder alertDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog = new AlertDialog.Builder(EomrQuizCreationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertDialog = new AlertDialog.Builder(EomrQuizCreationActivity.this, R.style.MyAlertDialogStyle);
            }
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Are you sure to delete file?");
            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The server delete starts only after Delete is pressed. Cancel just closes
                    // the dialog.
                    deleteQuizFiles("QP");
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            if (!EomrQuizCreationActivity.this.isFinishing())
                alertDialog.show();
        }

        if (v == tv_ViewSPFile) {
            // Same flow as the QP view above, but using spFile and spUploadFileName.
            String spFile = this.spFile;
            if (spFile != null) {
                if (spFile.contains(".docx")) {
                    spFile = spFile.replace(".docx", ".pdf");
                }
                File filePath = Constant.openFile(spFile, "File not exist.", EomrQuizCreationActivity.this);
                String passward = CommonUtil.getPdfPassword(filePath);

                Intent intent = new Intent(EomrQuizCreationActivity.this, CustomPDFTronActivity.class);
                intent.putExtra("name", spUploadFileName);
                intent.putExtra("filePath", spFile);
                intent.putExtra("passward", passward);
                startActivity(intent);
            } else {
                String pdfUrl = AppConfig.serviceUrl + "/samweb/pub/rest/pubrest/document/preview/" + spUploadFileName;
                CommonUtil.openPDFUrl(EomrQuizCreationActivity.this, spUploadFileName, pdfUrl);
            }

        }

        if (v == tv_DeleteSPFile) {
            AlertDialog.Builder alertDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog = new AlertDialog.Builder(EomrQuizCreationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertDialog = new AlertDialog.Builder(EomrQuizCreationActivity.this, R.style.MyAlertDialogStyle);
            }
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Are you sure to delete file?");
            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteQuizFiles("SP");
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            if (!EomrQuizCreationActivity.this.isFinishing())
                alertDialog.show();
        }

        if (v == btn_Proceed) {
            // Tapping a button may not take focus away from the name field, so the focus listener
            // might not send the name. It is sent here explicitly before the exam is saved.
            if(et_QuizName.hasFocus()){
                updateExamName();
            }
            updateExam();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On back, the static flag Constant.isNewExamCreated is set to true. Toolbar navigation
        // does not set it; it returns result code 1 instead.
        Constant.isNewExamCreated = true;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, reading the "file" and "fileName" extras. Android calls
        // onResume after this callback, so a second examInit("") follows the one made here.
        if (requestCode == QP_UPLOAD_REQUEST_CODE && resultCode == RESULT_OK) {
            qpFile = data.getStringExtra("file");
            qpUploadFileName = data.getStringExtra("fileName");
            flag="QP";
            examInit("");
        }

        if (requestCode == SP_UPLOAD_REQUEST_CODE && resultCode == RESULT_OK) {
            spFile = data.getStringExtra("file");
            spUploadFileName = data.getStringExtra("fileName");
            flag="SP";
            examInit("");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // A new map is built on every save, so entries from earlier saves do not linger. Null
            // fields are left out, and restore then keeps whatever those fields already hold.
            currentStateMap = new HashMap<>();
            currentStateMap.put("activity", EomrQuizCreationActivity.class.getName());
            currentStateMap.put("sd_selUserPojo", Constant.selUserPojo);
            if (quizPojo != null) {
                currentStateMap.put("quizPojo", quizPojo);
            }

            if (qpFile != null) {
                currentStateMap.put("qpFile", qpFile);
            }

            if (qpUploadFileName != null) {
                currentStateMap.put("qpUploadFileName", qpUploadFileName);
            }

            if (spFile != null) {
                currentStateMap.put("spFile", spFile);
            }

            if (spUploadFileName != null) {
                currentStateMap.put("spUploadFileName", spUploadFileName);
            }


            // If serialization throws, the outer catch records the exception to Crashlytics and no
            // file is written. super.onSaveInstanceState still runs afterwards.
            final String json = JsonUtil.objectToJson(currentStateMap);

            try {
                String path = this.getFilesDir().getAbsolutePath() + "/" + TEMP_FILE_NAME;
                File file = new File(path);
                // The old file is removed before the new snapshot is written with MODE_PRIVATE, so
                // the file holds only the latest JSON.
                if (file.exists())
                    file.delete();
                FileOutputStream fos = openFileOutput(TEMP_FILE_NAME, MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
                outputStreamWriter.write(json);
                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
        }
        // super is called after both try blocks, so the Bundle is always saved. A non-null Bundle
        // is what makes onCreate read the file back.
        super.onSaveInstanceState(outState);
    }

    /**
     * Android calls this after onStart, and only when there is saved state. It repeats onCreate's
     * file read and field restore but does not refill the views; those are filled again when
     * onResume's examInit succeeds and calls initViews.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            String path = this.getFilesDir().getAbsolutePath() + "/" + TEMP_FILE_NAME;
            File file = new File(path);
            if (savedInstanceState != null) {
                if (file.exists()) {
                    FileInputStream fin = openFileInput(TEMP_FILE_NAME);
                    InputStreamReader inputStreamReader = new InputStreamReader(fin);
                    StringBuilder outStringBuilder = new StringBuilder();
                    char[] inputBuffer = new char[READ_BLOCK_SIZE];
                    String s = "";
                    int charRead;
                    while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                        // char to string conversion
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        outStringBuilder.append(readString);
                    }
                    inputStreamReader.close();
                    s = outStringBuilder.toString();
                    // If the file is missing or empty, currentState keeps the value onCreate read,
                    // so the same snapshot is parsed again.
                    if (!s.isEmpty()) {
                        currentState = outStringBuilder.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedInstanceState != null && currentState != null && !currentState.isEmpty()) {
            try {
                currentStateMap = JsonUtil.jsonToMap(currentState);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same key checks and conversions as in onCreate, so both readers stay in step with
        // onSaveInstanceState.
        if (currentStateMap != null && currentStateMap.containsKey("activity") && currentStateMap.get("activity").equals(EomrQuizCreationActivity.class.getName())) {
            if (currentStateMap.containsKey("sd_selUserPojo")) {
                Constant.selUserPojo = JsonUtil.jsonToObject(currentStateMap.get("sd_selUserPojo").toString(), UserPojo.class);
            }

            if (currentStateMap.containsKey("quizPojo")) {
                quizPojo = JsonUtil.jsonToObject(currentStateMap.get("quizPojo").toString(), QuizPojo.class);
            }

            if (currentStateMap.containsKey("qpFile")) {
                qpFile = (String) currentStateMap.get("qpFile");
            }

            if (currentStateMap.containsKey("qpUploadFileName")) {
                qpUploadFileName = (String) currentStateMap.get("qpUploadFileName");
            }

            if (currentStateMap.containsKey("spFile")) {
                spFile = (String) currentStateMap.get("spFile");
            }

            if (currentStateMap.containsKey("spUploadFileName")) {
                spUploadFileName = (String) currentStateMap.get("spUploadFileName");
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from the picker or from the questions screen, fetches
        // the latest quiz and redraws the file rows.
        examInit("");
    }

    /**
     * Sends only the quiz _id and its completed flag through examApi. The reply body is not used;
     * both callbacks just close the dialog, and only while the activity is not finishing.
     */
    private void reupdateQuiz() {
        RequestBase requestBase = CommonUtil.getApiBasicReq();
        QuizPojo quiz = new QuizPojo();
        quiz.set_id(quizPojo.get_id());
        quiz.setCompleted(quizPojo.getCompleted());
        requestBase.setQuiz(quiz);
        Log.e("REQ : ", JsonUtil.objectToJson(requestBase));

        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RestApi.examApi.reupdateQuiz(Constant.getAuth(),
                Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (progDia != null && !EomrQuizCreationActivity.this.isFinishing())
                    progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (progDia != null && !EomrQuizCreationActivity.this.isFinishing())
                    progDia.dismiss();
            }
        });
    }

    /**
     * Fetches the quiz by id and updates the QP/SP rows. refreshFlag "QP" or "SP" forces that file
     * row to show even without a server id. "delete" skips initViews. Any other value, including
     * "", runs it.
     */
    private void examInit(String refreshFlag) {
        // The dialog can be cancelled by the user, so every callback checks isShowing before
        // dismissing it.
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = CommonUtil.getApiBasicReq();
        QuizPojo quiz = new QuizPojo();
        // The request carries only the quiz _id; the server returns the full quiz.
        quiz.set_id(quizPojo.get_id());
        requestBase.setQuiz(quiz);

        Log.e("REQ : ", JsonUtil.objectToJson(requestBase));
        RestApi.subjectiveApi.examInit(Constant.getAuth(),
                Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL  Latest File:", response.message());
                try {
                    // The body is serialized to JSON and parsed back, giving quizPojo a copy
                    // separate from the Retrofit body. quizPojo is replaced wholesale, so values
                    // set locally but not yet saved on the server do not survive this step.
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                        RequestBase responseCopy = JsonUtil.jsonToObject(JsonUtil.objectToJson(response.body())
                                , RequestBase.class);
                        quizPojo = responseCopy.getQuiz();

                        // The QP row shows when the flag is "QP" or the server quiz has a
                        // Gfsqueid; otherwise the upload link shows. For example, with
                        // qpUploadFileName null and Gfsqueid "abc", the label reads "abc", and the
                        // later preview URL ends in "abc".
                        if(refreshFlag.equalsIgnoreCase("QP")||quizPojo.getGfsqueid()!=null){
                            tv_UploadQuestionFile.setVisibility(View.GONE);
                            ll_QPFile.setVisibility(View.VISIBLE);
                            if(qpUploadFileName!=null)
                                tv_QuestionFile.setText(qpUploadFileName);
                            else{
                                qpUploadFileName = quizPojo.getGfsqueid();
                                tv_QuestionFile.setText(quizPojo.getGfsqueid());
                            }
                        } else {
                            ll_QPFile.setVisibility(View.GONE);
                            tv_UploadQuestionFile.setVisibility(View.VISIBLE);
                        }

                        // Same rule as the QP row above, but using the flag "SP", Gfssolid and
                        // spUploadFileName.
                        if(refreshFlag.equalsIgnoreCase("SP")||quizPojo.getGfssolid()!=null){
                            tv_UploadSolutionFile.setVisibility(View.GONE);
                            ll_SPFile.setVisibility(View.VISIBLE);
                            if(spUploadFileName!=null)
                                tv_SolutionFile.setText(spUploadFileName);
                            else{
                                spUploadFileName = quizPojo.getGfssolid();
                                tv_SolutionFile.setText(quizPojo.getGfssolid());
                            }
                        } else {
                            ll_SPFile.setVisibility(View.GONE);
                            tv_UploadSolutionFile.setVisibility(View.VISIBLE);
                        }

                        // "delete" skips initViews so that text the user typed is not overwritten
                        // from the server quiz. Every other flag, "" included, refills the form.
                        if(!refreshFlag.equals("delete")) {
                            // refreshFlag is captured by this anonymous callback, so it must stay
                            // effectively final.
                            initViews();
                        }

                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                    } else {
                        // A reply without a success status shows a generic toast. A transport
                        // failure in onFailure only logs and closes the dialog.
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                        Toast.makeText(EomrQuizCreationActivity.this, "Something went wrong, try again.",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (progDia != null && progDia.isShowing())
                        progDia.dismiss();
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (progDia != null && progDia.isShowing())
                    progDia.dismiss();
            }
        });
    }

    /**
     * Sends the _id and the trimmed title with quiz set QUIZ through update. It is called when the
     * name field loses focus and from Proceed.
     */
    private void updateExamName() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = CommonUtil.getApiBasicReq();
        QuizPojo quiz = new QuizPojo();
        quiz.set_id(quizPojo.get_id());
        quiz.setTitle(et_QuizName.getText().toString().trim());
        requestBase.setQuiz(quiz);
        requestBase.setQuizSet(CoreEnum.QUIZ_SET.QUIZ);

        Log.e("REQ : ", JsonUtil.objectToJson(requestBase));
        RestApi.subjectiveApi.update(Constant.getAuth(),
                Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL  Latest File:", response.message());
                try {
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {

                        // The field is read again when the reply arrives, so the stored title is
                        // the text present at that moment.
                        quizPojo.setTitle(et_QuizName.getText().toString().trim());
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                    } else {
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                        Toast.makeText(EomrQuizCreationActivity.this, "Something went wrong, try again.",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (progDia != null && progDia.isShowing())
                        progDia.dismiss();
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (progDia != null && progDia.isShowing())
                    progDia.dismiss();
            }
        });
    }

    /**
     * The parameter shadows the field flag and is final because the callback reads it.
     */
    private void deleteQuizFiles( final String flag) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = CommonUtil.getApiBasicReq();
        QuizPojo quiz = new QuizPojo();
        quiz.set_id(quizPojo.get_id());
        // Only the id of the file being removed is sent. A flag other than "QP" or "SP" sends the
        // quiz _id alone.
        if (flag.equalsIgnoreCase("QP")) {
            quiz.setGfsqueid(quizPojo.getGfsqueid());
        } else if (flag.equalsIgnoreCase("SP")) {
            quiz.setGfssolid(quizPojo.getGfssolid());
        }
        requestBase.setQuiz(quiz);

        Log.e("REQ : ", JsonUtil.objectToJson(requestBase));
        RestApi.examApi.deleteQuizFiles(Constant.getAuth(),
                Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL  Latest File:", response.message());
                try {
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {

                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();

                        // The row is reset at once, then examInit("delete") reloads quizPojo
                        // without rerunning initViews.
                        if (flag.equalsIgnoreCase("QP")) {
                            tv_UploadQuestionFile.setVisibility(View.VISIBLE);
                            ll_QPFile.setVisibility(View.GONE);
                            tv_QuestionFile.setText("");
                        } else if (flag.equalsIgnoreCase("SP")) {
                            tv_UploadSolutionFile.setVisibility(View.VISIBLE);
                            ll_SPFile.setVisibility(View.GONE);
                            tv_SolutionFile.setText("");
                        }

                        examInit("delete");

                    } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus())) {
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                        Toast.makeText(EomrQuizCreationActivity.this, response.body().getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                        Toast.makeText(EomrQuizCreationActivity.this, "Something went wrong, try again.",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (progDia != null && progDia.isShowing())
                        progDia.dismiss();
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (progDia != null && progDia.isShowing())
                    progDia.dismiss();
            }
        });
    }

    /**
     * Validates the form, then sends insertExam. On success it chains to updateSection, which
     * opens the next screen. Nothing is sent if any check fails.
     */
    private void updateExam() {
        int i;
        Boolean check = false;
        boolean invalidSectionName = false;
        for (i = 0; i < mQuizSectionPojo.size(); i++) {
            // A null title passes this check and an empty one fails it. A title of only spaces
            // passes, because it is not trimmed.
            if (mQuizSectionPojo.get(i).getTitle()!=null && mQuizSectionPojo.get(i).getTitle().isEmpty()) {
                invalidSectionName = true;
                break;
            }
        }

        boolean isRepeatedTitle = false;

        // Compares every pair of non-null titles, case-sensitively. For example, ["A", "B", "A"]
        // matches at m=0, n=2, while "A" and "a" do not match. The break leaves only the inner
        // loop, but the flag stays true.
        for (int m = 0; m < mQuizSectionPojo.size(); m++) {
            if (mQuizSectionPojo.get(m).getTitle()!=null) {
                for (int n = 0; n < mQuizSectionPojo.size(); n++) {
                    if (mQuizSectionPojo.get(n).getTitle()!=null) {
                        if (m != n) {
                            if (mQuizSectionPojo.get(m).getTitle().equals(mQuizSectionPojo.get(n).getTitle())) {
                                isRepeatedTitle = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The section checks above are computed first but reported last. The first failing check
        // shows its toast and returns.
        if (et_QuizName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Quiz name is mandatory", Toast.LENGTH_SHORT).show();
            return;
        } else if (et_NoOfSections.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Section is mandatory", Toast.LENGTH_SHORT).show();
            return;
        } else if (et_NoOfQuestion.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Questions is mandatory", Toast.LENGTH_SHORT).show();
            return;
        } else if (et_NoOfOptions.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Options is mandatory", Toast.LENGTH_SHORT).show();
            return;
        } else if (et_QuizDuration.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Duration is mandatory", Toast.LENGTH_SHORT).show();
            return;
        } else if (invalidSectionName) {
            Toast.makeText(this, "Enter sections names", Toast.LENGTH_SHORT).show();
            return;
        } else if (isRepeatedTitle) {
            Toast.makeText(this, "Sections name can not be same", Toast.LENGTH_SHORT).show();
            return;
        } else {

            final ProgressDialog progDia = new ProgressDialog(this);
            progDia.setMessage("Please Wait...");
            progDia.setCancelable(true);
            progDia.show();

            RequestBase requestBase = CommonUtil.getApiBasicReq();
            QuizPojo quiz = new QuizPojo();
            quiz.set_id(quizPojo.get_id());
            quiz.setTitle(et_QuizName.getText().toString().trim());
            // The counts are parsed from the trimmed field text; totalQuestions and
            // numberOfQuestion below both come from the same field.
            quiz.setNumberOfSection(Integer.valueOf(et_NoOfSections.getText().toString().trim()));
            quiz.setTotalQuestions(Integer.valueOf(et_NoOfQuestion.getText().toString().trim()));
            quiz.setNumberOfQuestion(Integer.valueOf(et_NoOfQuestion.getText().toString().trim()));
            quiz.setNumberOfOptions(Integer.valueOf(et_NoOfOptions.getText().toString().trim()));
            // Fixed defaults: 1.0 point per answer, no negative marking, BASIC type, GENERAL_MCQ,
            // practice mode on, EASY, and completed false.
            quiz.setDefaultPoints(1.0d);
            quiz.setDefaultNegPoints(0.0d);
            quiz.setExamDuration(Integer.valueOf(et_QuizDuration.getText().toString().trim()));
            if (!et_QuizInstructions.getText().toString().trim().isEmpty()) {
                quiz.setDescr(et_QuizInstructions.getText().toString().trim());
            }
            // The file ids and path fields are copied from the current quiz, so the insert keeps
            // them.
            quiz.setGfsqueid(quizPojo.getGfsqueid());
            quiz.setGfssolid(quizPojo.getGfssolid());
            quiz.setExamType(CoreEnum.EXAM_TYPE.BASIC);
            quiz.setQueType("GENERAL_MCQ");
            quiz.setPracticeMode(true);
            quiz.setDifficultyLevel("EASY");
            quiz.setAbsPath(quizPojo.getAbsPath());
            quiz.setAbsParentPath(quizPojo.getAbsParentPath());
            quiz.setShowAbsPath(quizPojo.getShowAbsPath());
            quiz.setShowAbsParentPath(quizPojo.getShowAbsParentPath());
            quiz.setCompleted(check);
            quiz.setDisplaySection(true);
            quiz.setResultDisplayScore(true);
            // The result type is pass/fail with a minimum score of 34.0.
            QuizResultTypePojo resultType = new QuizResultTypePojo();
            resultType.setType("passFail");
            resultType.setDisplay("Pass or Fail");
            resultType.setMinscore(34.0d);
            quiz.setResultType(resultType);

            // A template question with a multiple-choice qtype and the institute id of
            // Constant.selUserPojo is sent along with the quiz.
            QuizQuestionPojo quizQuestionPojo = new QuizQuestionPojo();
            quizQuestionPojo.setTitle("Question");
            quizQuestionPojo.setInst_id(Constant.selUserPojo.getInst_id());
            quizQuestionPojo.setCardType("QUE");
            quizQuestionPojo.setDifficultyLevel("EASY");
            quizQuestionPojo.setQueType("GENERAL_MCQ");
            QType qType = new QType();
            qType.setType("multiplechoice");
            qType.setDisplay("Multiple Choice");
            qType.setIcon("fa fa-circle-o");
            qType.setIconanswer("fa fa-dot-circle-o");
            qType.setTooltip("Select Only One Answer");
            quizQuestionPojo.setQtype(qType);
            quizQuestionPojo.setRequired(check);
            quizQuestionPojo.setAeditor(check);
            List<QuizQuestionOptionPojo> qzopt = new ArrayList<>();
            // Exactly four options, "Option1" to "Option4", are always built, none marked as the
            // answer, whatever et_NoOfOptions holds.
            for (i = 0; i < 4; i++) {
                QuizQuestionOptionPojo qzoption = new QuizQuestionOptionPojo();
                qzoption.setAnswer(check);
                qzoption.setTitle("Option" + (i + 1));
                qzopt.add(qzoption);
            }
            quizQuestionPojo.setOptions(qzopt);
            // The template question is attached to a fixed section object with id "1".
            QuizSectionPojo quizSectionPojo = new QuizSectionPojo();
            quizSectionPojo.set_id("1");
            quizSectionPojo.setTitle("Section Name");
            quizSectionPojo.setDescr("Section Description");
            quizQuestionPojo.setSectionObj(quizSectionPojo);
            requestBase.setQuizQuestion(quizQuestionPojo);
            requestBase.setQuiz(quiz);

            Log.e("REQ : ", JsonUtil.objectToJson(requestBase));
            RestApi.subjectiveApi.insertExam(Constant.getAuth(),
                    Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL  Latest File:", response.message());
                    try {
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            RequestBase responseCopy = JsonUtil.jsonToObject(JsonUtil.objectToJson(response.body())
                                    , RequestBase.class);
                            // quizPojo becomes a copy of the returned quiz, whose section list
                            // updateSection then reads. The same dialog stays open across both
                            // requests.
                            quizPojo = responseCopy.getQuiz();
                            updateSection(progDia);

                        } else {
                            if (progDia != null && progDia.isShowing())
                                progDia.dismiss();
                            Toast.makeText(EomrQuizCreationActivity.this, "Something went wrong, try again.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (progDia != null && progDia.isShowing())
                        progDia.dismiss();
                }
            });

        }


    }

    /**
     * Pairs each server section id with the local title at the same index. It needs
     * mQuizSectionPojo to hold at least as many entries as the server list, in the same order.
     */
    private void updateSection(ProgressDialog progDia) {

        RequestBase requestBase = CommonUtil.getApiBasicReq();
        QuizPojo quiz = new QuizPojo();
        quiz.set_id(quizPojo.get_id());


        List<QuizSectionPojo> quizSectionPojoList = new ArrayList<>();

        // The loop is bounded by the server list. For example, server ids s1, s2, s3 with local
        // titles Intro, Math, Sci send (s1, Intro), (s2, Math), (s3, Sci).
        for (int i = 0; i < quizPojo.getSectionList().size(); i++) {
            QuizSectionPojo updateQryData = new QuizSectionPojo();
            updateQryData.set_id(quizPojo.getSectionList().get(i).get_id());
            updateQryData.setTitle(mQuizSectionPojo.get(i).getTitle());
            updateQryData.setQuizId(quizPojo.get_id());
            quizSectionPojoList.add(updateQryData);
        }

        requestBase.setQuiz(quiz);
        requestBase.setQuizSectionList(quizSectionPojoList);

        Log.e("REQ : ", JsonUtil.objectToJson(requestBase));
        RestApi.subjectiveApi.updateSection(Constant.getAuth(),
                Constant.selUserPojo.getLoginId(), requestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL  Latest File:", response.message());
                try {
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                        RequestBase responseCopy = JsonUtil.jsonToObject(JsonUtil.objectToJson(response.body())
                                , RequestBase.class);
                        // Only the section list of quizPojo is replaced from the reply; the rest
                        // of the quiz comes from insertExam.
                        quizPojo.setSectionList(responseCopy.getQuizSectionList());

                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();

                        if (quizPojo != null) {
                            // The quiz is stored in DataHolder before the next screen starts.
                            DataHolder.setData("quizPojo", quizPojo);
                        }

                        Intent insert = new Intent(EomrQuizCreationActivity.this, SelectEomrQuestionsOptionActivity.class);
                        // This activity is not finished, so back returns here, and onResume then
                        // fetches the quiz again.
                        startActivity(insert);

                    } else {
                        if (progDia != null && progDia.isShowing())
                            progDia.dismiss();
                        Toast.makeText(EomrQuizCreationActivity.this, "Something went wrong, try again.",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (progDia != null && progDia.isShowing())
                        progDia.dismiss();
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (progDia != null && progDia.isShowing())
                    progDia.dismiss();
            }
        });
    }

}
