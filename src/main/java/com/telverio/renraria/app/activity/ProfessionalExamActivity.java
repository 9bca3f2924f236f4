/*
 * Drives a timed exam screen that shows one question at a time, and also acts as a read-only
 * viewer when readMode or reviewMode is set. onCreate collects the exam, the attempt record and
 * earlier answers from the intent, DataHolder and a JSON state file. loadExam then has
 * initQuizData build display copies of the questions and one answer record per shown question.
 * Both go to a ProfessionalExamAdapter whose pos field is the cursor that navigation, rendering
 * and every answer edit read. Picks, clears, review toggles and exam-mode moves each send one
 * answer record to the server, and failures undo the local change. Submission, started by the user
 * or by the countdown reaching zero, calls the finish endpoint and ends in showResult, which
 * either announces a later result or scores the attempt on the device.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.Database.DatabaseHandler;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.ProfessionalExamAdapter;
import com.telverio.renraria.app.adapter.ProfessionalQuestionOptionsAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.model.ExamSubmitted;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.app.util.Utils;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionOptionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizSectionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenAnswer;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.fenchtose.tooltip.Tooltip;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfessionalExamActivity extends AppCompatActivity implements ProfessionalQuestionOptionsAdapter.ClickListener {
    public Button btn_prv, btn_next;
    private Button btn_clear;
    public ProfessionalExamAdapter testAdapter;
    WebView wv_question, wv_comprehension;
    TextView tv_neg_mark;
    TextView tv_positive_mark;
    TextView tv_marksObtained;
    TextView tv_exam_name;
    TextView tv_que_section;
    /**
     * Formats marks with at most two decimals and no trailing zeros: 2.5 prints as 2.5, 4.0 as 4
     * and 1.456 as 1.46.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    private WebView wv_explanation;
    private ImageButton ib_section_info;
    /**
     * Created by initQuizData when the exam has a duration. A later initQuizData call cancels it
     * and builds a fresh one from g_millisUntilFinished. onDestroy cancels it so onFinish cannot
     * start a submission after the screen is gone.
     */
    private CountDownTimer startCountDownTimer;
    private TextView tv_timer;
    private SwitchCompat sc_review;
    /**
     * reviewMode and readMode come from intent extras and can be replaced by the saved state file.
     * Either one hides the review switch and the clear button, shows the explanation panel, skips
     * time reporting on navigation and keeps the countdown from being created. reviewMode also
     * shows per-question marks and flags the user's picks.
     */
    public boolean reviewMode;
    public boolean readMode;
    /**
     * Set to true once the finish or submit endpoint accepts the attempt.
     */
    private boolean quizSubmited;
    private ProgressDialog progDiaQuizSubmit;
    ProfessionalQuestionOptionsAdapter optionsAdapter;
    /**
     * The exam definition. onCreate reads it from several sources in turn, and each one present
     * replaces the one before. The order is the quizTaken intent extra, DataHolder "quiz",
     * DataHolder "largeQuizPojo", DataHolder "sd_quizPojos" on recreation, and finally
     * "sd_quizPojo" from the state file.
     */
    private QuizPojo quizPojo;
    /**
     * Display copies of the non-comprehension questions in quizPojo order, given to the adapter at
     * construction. In exam mode their option answer flags carry the user's picks rather than the
     * correct answers. That is why initQuizData clears them and why rollbacks replace the element
     * at testAdapter.pos.
     */
    ArrayList<QuizQuestionPojo> quizQuestionPojos;
    private SharedPreferences sharedPreferences;
    /**
     * Whether the current submission came from the countdown. syncExamScore sets it, and
     * quizSubmitOrKeepForResend picks its dialog titles from it.
     */
    private boolean isTimeOut = false;
    private Map<String, Object> currentStateMap;
    /**
     * Separates a user tap on the review switch from the setChecked calls made in initView. The
     * touch listener raises it, and the checked-change listener acts only when it is raised,
     * lowering it first, so redrawing a question sends no review request. It is static, so every
     * instance of this activity shares it.
     */
    private static boolean isTouched = false;
    /**
     * Millisecond timestamps of the last navigation mark. next() and prev() pass them to
     * CommonUtil.getSpentTime to get the time credited to the question being left. Afterwards both
     * fields hold the new mark.
     */
    private long prevTime = 0, nextTime = 0;
    /**
     * Set to true when the instruction screen is opened from the menu.
     */
    private boolean showInstruction;
    /**
     * Last value returned by CommonUtil.getSpentTime, sent along with submitTimeSpent.
     */
    private int spentTime = 0;
    private ProgressDialog progDiaSingleAnswer;
    /**
     * The server's attempt record. Its id goes into every answer, time and finish request, and
     * initQuizData derives the remaining exam time from it through
     * CommonUtil.calculateRemainingTime.
     */
    QuizTakenPojo quizTakenPojo;
    ArrayList<QuizTakenAnswer> quizTakenAnswerList;
    /**
     * quizTakenAnswerList is built by initQuizData with one entry per non-comprehension question.
     * priorQuizTakenAnswerList holds prior entries to resume from, filled from DataHolder, the state
     * file or onSaveInstanceState.
     */
    ArrayList<QuizTakenAnswer> priorQuizTakenAnswerList;
    private CoordinatorLayout root;
    /**
     * Raw JSON read from TEMP_FILE_NAME. It stays null when the file is absent or empty, or when
     * the activity starts fresh.
     */
    private String currentState;
    /**
     * Kept in the app's private files directory. onSaveInstanceState writes it, and onCreate reads
     * it only when a saved-instance bundle is present, so a fresh launch ignores a file left over
     * from an earlier run.
     */
    private final String TEMP_FILE_NAME = "save_state.txt";
    /**
     * Characters read per call while loading the state file; it sets the chunk size only, not a
     * limit on the file's length.
     */
    private static final int READ_BLOCK_SIZE = 1048;
    /**
     * Tooltip sizes and colour, loaded from dimension and colour resources in onCreate.
     */
    private int tooltipSize;
    private int tooltipColor;
    private int tooltipPadding;
    private int tipSizeSmall;
    private int tipSizeRegular;
    private int tipRadius;
    private Context context;
    /**
     * User for the join-exam flow, taken from DataHolder "user". When it is set, getRequestBase
     * builds the finish request for this user instead of the default one.
     */
    private UserPojo joinExamUserPojo;
    /**
     * Milliseconds left on the countdown, null until first taken from the attempt record. Each
     * tick stores the latest value so a rebuilt timer resumes where the old one stopped: 1,800,000
     * left becomes a new 30-minute timer.
     */
    private Long g_millisUntilFinished;
    private DatabaseHandler dbHandler;
    /**
     * Read from the intent only in the join-exam flow. The value "PA", together with an existing
     * role not yet selected, makes back and the result dialog offer a role switch.
     */
    private String accessType;

    /**
     * rv_question is a horizontal list backed by testAdapter. rv_question_options lists the
     * current question's options and gets a new adapter on each initView call.
     */
    RecyclerView rv_question, rv_question_options;

    /**
     * Sets up views and handlers, then restores state in a fixed order. That order is the login
     * flag and user from shared preferences, mode flags from extras, the state file (recreation
     * only), then exam, attempt and prior answers from the intent, DataHolder and finally the
     * state file. A value from the file therefore wins over all others. loadExam runs last because
     * initQuizData reads all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used later as the context for the section tooltip.
        context = this.getApplicationContext();
        setContentView(R.layout.activity_professional_exam);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        root = findViewById(R.id.root_layout);
        rv_question = findViewById(R.id.rv_question);
        rv_question_options = findViewById(R.id.rv_question_options);
        tv_exam_name = findViewById(R.id.tv_exam_name);
        tv_que_section = findViewById(R.id.tv_que_section);
        ib_section_info = findViewById(R.id.ib_section_info);
        tv_positive_mark = findViewById(R.id.tv_positive_mark);
        tv_marksObtained = findViewById(R.id.tv_marksObtained);
        sc_review = findViewById(R.id.sc_review);
        tv_neg_mark = findViewById(R.id.tv_neg_mark);
        tv_timer = findViewById(R.id.tv_timer);
        wv_question = findViewById(R.id.wv_question);
        // JavaScript and DOM storage are enabled so the MathJax script that setView embeds can run
        // and typeset formulas.
        wv_question.getSettings().setDomStorageEnabled(true);
        wv_question.getSettings().setJavaScriptEnabled(true);
        wv_question.setBackgroundColor(Color.TRANSPARENT);

        ib_section_info.setVisibility(View.GONE);
        final Resources resources = getResources();
        tooltipSize = resources.getDimensionPixelOffset(R.dimen.tooltip_width);
        tooltipColor = ContextCompat.getColor(this, R.color.colorPrimary);
        tooltipPadding = resources.getDimensionPixelOffset(R.dimen.tooltip_padding);
        tipSizeSmall = resources.getDimensionPixelSize(R.dimen.tip_dimen_small);
        tipSizeRegular = resources.getDimensionPixelSize(R.dimen.tip_dimen_regular);
        tipRadius = resources.getDimensionPixelOffset(R.dimen.tip_radius);
        wv_comprehension = findViewById(R.id.wv_comprehension);
        btn_next = findViewById(R.id.btn_next);
        btn_prv = findViewById(R.id.btn_prv);
        btn_clear = findViewById(R.id.btn_clear);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        btn_prv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prev();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        // Reloads the login flag and, when the static user was lost, the user stored as JSON under
        // "SP_UPO". initQuizData and every request read Constant.selUserPojo.
        sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
        Constant.isUserLogedIn = sharedPreferences.getBoolean("isUserLogedIn", false);
        if (Constant.selUserPojo == null) {
            Constant.selUserPojo = JsonUtil.jsonToObject(sharedPreferences.getString("SP_UPO", ""), UserPojo.class);
        }

        Intent intent = getIntent();
        // Each flag changes only when its extra is present, so a missing extra leaves it false.
        if (intent.hasExtra("readMode")) {
            readMode = intent.getBooleanExtra("readMode", false);
        }
        if (intent.hasExtra("reviewMode")) {
            reviewMode = intent.getBooleanExtra("reviewMode", false);
        }

        // In the join-exam flow, the access type and a separate user are collected for later use
        // by submission, the result dialog and the back handler.
        if(Constant.isJoinExamFlow){
            if (intent.getExtras().containsKey("accessType")) {
                accessType = intent.getExtras().getString("accessType");
            }
            joinExamUserPojo = (UserPojo) DataHolder.getData("user");
        }

        // The file is read only on recreation (savedInstanceState not null). Any I/O error is
        // printed and leaves currentState null, so restoration falls back to the intent and
        // DataHolder.
        try {
            FileInputStream fin;
            String filePath = getFilesDir().getAbsolutePath() + "/" + TEMP_FILE_NAME;
            File file = new File(filePath);
            if (savedInstanceState != null) {
                if (file.exists()) {
                    fin = openFileInput(TEMP_FILE_NAME);
                    InputStreamReader isr = new InputStreamReader(fin);
                    StringBuilder sb = new StringBuilder();
                    char[] inputBuffer = new char[READ_BLOCK_SIZE];
                    int charRead;
                    // Appends chunks until read returns -1 at end of stream; only the characters
                    // actually read are copied out of the buffer.
                    while ((charRead = isr.read(inputBuffer)) > 0) {
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        sb.append(readString);
                    }
                    isr.close();
                    if (!(sb.toString().isEmpty())) {
                        currentState = sb.toString();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure leaves currentStateMap null, and every later restore step then skips the
        // file.
        if (savedInstanceState != null) {
            if (currentState != null && !currentState.isEmpty()) {
                try {
                    currentStateMap = JsonUtil.jsonToMap(this.currentState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (currentStateMap != null) {
            // Applies the file only when its "activity" entry names this class, so a file saved by
            // another screen is ignored. The boolean casts rely on the JSON map holding Boolean
            // values for the mode keys.
            if (currentStateMap.containsKey("activity")
                    && currentStateMap.get("activity").equals(ProfessionalExamActivity.class.getName())) {
                if (currentStateMap.containsKey("sd_selUserPojo")) {
                    Constant.selUserPojo = JsonUtil.jsonToObject(currentStateMap.get("sd_selUserPojo").toString(), UserPojo.class);
                }
                if (currentStateMap.containsKey("readMode")) {
                    readMode = (boolean) currentStateMap.get("readMode");
                }
                if (currentStateMap.containsKey("reviewMode")) {
                    reviewMode = (boolean) currentStateMap.get("reviewMode");
                }
            }
        }

        // Read and review layout: the explanation WebView is shown, and long presses on it are
        // consumed and disabled so no text selection starts. The toolbar row is hidden and the
        // title cleared.
        if (readMode || reviewMode) {
            LinearLayout ll_explanation = findViewById(R.id.ll_explanation);
            ll_explanation.setVisibility(View.VISIBLE);
            wv_explanation = findViewById(R.id.wv_explanation);
            wv_explanation.getSettings();
            wv_explanation.setBackgroundColor(Color.TRANSPARENT);
            wv_explanation.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            wv_explanation.setLongClickable(false);

            findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
            setTitle("");
        }

        // Each source present replaces quizPojo: first the intent JSON, then the DataHolder
        // entries, then the state file further down.
        if (intent.hasExtra("quizTaken")) {
            quizPojo = CommonUtil.getObjectFromExamTakenJson(intent.getStringExtra("quizTaken"));
            Log.e("JSON", JsonUtil.objectToJson(quizPojo));
        }

        if (DataHolder.hasData("quiz")) {
            quizPojo = (QuizPojo) DataHolder.getData("quiz");
        }

        if (DataHolder.hasData("largeQuizPojo")) {
            quizPojo = (QuizPojo) DataHolder.getData("largeQuizPojo");
        }

        // "sd_quizPojos" is read only when the activity is being recreated.
        if (savedInstanceState != null && DataHolder.hasData("sd_quizPojos")) {
            quizPojo = (QuizPojo) DataHolder.getData("sd_quizPojos");
        }

        if (DataHolder.hasData("quizTakenPojo")) {
            quizTakenPojo = (QuizTakenPojo) DataHolder.getData("quizTakenPojo");
        }

        // Prior answer records, such as those placed by reloadExam, let initQuizData resume an
        // attempt instead of starting with blank records.
        if (DataHolder.hasQuizAnswerData("quizTakenAnswer")) {
            priorQuizTakenAnswerList = (ArrayList<QuizTakenAnswer>) DataHolder.getQuizAnswerData("quizTakenAnswer");
        }

        // State file entries come last, so they override the quiz, attempt and prior answers taken
        // from the intent and DataHolder.
        if (currentStateMap != null) {
            if (currentStateMap.containsKey("activity")
                    && currentStateMap.get("activity").equals(ProfessionalExamActivity.class.getName())) {
                if (currentStateMap.containsKey("sd_quizPojo")) {
                    quizPojo = JsonUtil.jsonToObject(currentStateMap.get("sd_quizPojo").toString(), QuizPojo.class);
                }
                if (currentStateMap.containsKey("sd_quizTakenPojo")) {
                    quizTakenPojo = JsonUtil.jsonToObject(currentStateMap.get("sd_quizTakenPojo").toString(), QuizTakenPojo.class);
                }
                if (currentStateMap.containsKey("sd_quizTakenAnswerList1")) {
                    priorQuizTakenAnswerList = JsonUtil.jsonArrayToListObject(currentStateMap.get("sd_quizTakenAnswerList1").toString(), QuizTakenAnswer.class);
                }
            }
        }
        // loadExam does nothing when no source supplied quizPojo, leaving the screen without a
        // question.
        loadExam(savedInstanceState);
        // Long presses on the question and the passage are consumed so no selection or copy menu
        // appears.
        wv_question.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        wv_question.setLongClickable(false);
        wv_comprehension.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        wv_comprehension.setLongClickable(false);
    }

    /**
     * Builds the question lists and the adapter, then opens the first or the saved question. It
     * needs quizPojo and, for the answer records, Constant.selUserPojo.
     */
    private void loadExam(Bundle savedInstanceState) {
        if (quizPojo != null) {
            tv_exam_name.setText(CommonUtil.htmlToPlainText(quizPojo.getTitle()) + "");
            quizQuestionPojos = new ArrayList<>();
            if (currentStateMap != null) {
                if (currentStateMap.containsKey("activity") && currentStateMap.get("activity").equals(ProfessionalExamActivity.class.getName())) {
                    // A list restored here does not survive: initQuizData clears quizQuestionPojos
                    // and refills it from quizPojo and the prior answers.
                    if (currentStateMap.containsKey("sd_quizQuestionPojos")) {
                        quizQuestionPojos = JsonUtil.jsonArrayToListObject(currentStateMap.get("sd_quizQuestionPojos").toString(), QuizQuestionPojo.class);
                    }
                }
            }
            initQuizData();
            // The adapter is created only when none exists; it receives both lists and this
            // activity.
            if (testAdapter == null) {
                testAdapter = new ProfessionalExamAdapter(quizQuestionPojos, quizTakenAnswerList, this);
                rv_question.setAdapter(testAdapter);
                LinearLayoutManager ll = new LinearLayoutManager(getApplicationContext());
                ll.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_question.setLayoutManager(ll);
            }
            if (currentStateMap != null) {
                if (currentStateMap.containsKey("activity") && currentStateMap.get("activity").equals(ProfessionalExamActivity.class.getName())) {
                    // start() shows the question after pos and then increments pos, so the saved
                    // index is reduced by one first. A saved position of 4 becomes 3, and start()
                    // reopens question 4.
                    if (currentStateMap.containsKey("sd_currentPos")) {
                        testAdapter.pos = (int) currentStateMap.get("sd_currentPos");
                        testAdapter.pos = testAdapter.pos - 1;
                    }
                }
            }
            start();
        }

    }

    /**
     * Renders the question whose answer record sits at testAdapter.pos, so callers move pos before
     * calling. It scrolls the strip, marks the record visited and wires the review switch, section
     * label and info tooltip, comprehension passage, explanation, marks and a new options adapter.
     * It then refreshes the navigation buttons. Rollback handlers call it again to redraw after
     * restoring data.
     */
    public void initView(final QuizQuestionPojo questionPojo) {
        rv_question.smoothScrollToPosition(testAdapter.pos);
        // A null state means the question has never been shown. syncExamScore counts such records
        // as not visited and the rest as visited.
        if (testAdapter.quizTakenAnswerList.get(testAdapter.pos).getState() == null) {
            testAdapter.quizTakenAnswerList.get(testAdapter.pos).setState("VISITED");
        }
        if (!readMode && !reviewMode) {
            // setChecked here fires the change listener, but isTouched is false at this point, so
            // no request is sent.
            if (testAdapter.quizTakenAnswerList.get(testAdapter.pos).getMarkedForReview() != null) {
                sc_review.setChecked(testAdapter.quizTakenAnswerList.get(testAdapter.pos).getMarkedForReview());
            } else {
                sc_review.setChecked(false);
            }
            // Both listeners are replaced on every call, and they act on the record at the current
            // pos rather than on questionPojo.
            sc_review.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    isTouched = true;
                    return false;
                }
            });
            sc_review.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                    if (isTouched) {
                        isTouched = false;
                        // The copy is taken before anything changes so the offline OK handler can
                        // redraw with it.
                        final QuizQuestionPojo quizQuestionPojo = (QuizQuestionPojo) testAdapter.tests.get(testAdapter.pos).clone();
                        // The flag is set before the request. submitSingleQuiz flips it back if
                        // the server rejects it or the call fails.
                        testAdapter.quizTakenAnswerList.get(testAdapter.pos).setMarkedForReview(b);
                        if (CommonUtil.isOnline()) {
                            submitSingleQuiz("review", testAdapter.quizTakenAnswerList.get(testAdapter.pos), b, quizQuestionPojo);
                        } else {
                            // Offline, nothing is sent: OK restores the previous flag (!b) and
                            // redraws the question.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("No Internet Connection");
                            builder.setMessage("Internet connection not available. Please switch to better connection.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    testAdapter.quizTakenAnswerList.get(testAdapter.pos).setMarkedForReview(!b);
                                    initView(quizQuestionPojo);
                                    dialog.dismiss();
                                }
                            });
                            if (!isFinishing()) {
                                builder.show();
                            }
                        }
                    }
                }
            });
        } else {
            findViewById(R.id.ll_review).setVisibility(View.GONE);
            btn_clear.setVisibility(View.GONE);
        }
        tv_que_section.setText(getSectionName(questionPojo) + "");
        // getSectionDec prefixes the section number, so its result is empty only when no section
        // matches; a matching section with a blank description still shows the button.
        if (!getSectionDec(questionPojo).isEmpty()) {
            ib_section_info.setVisibility(View.VISIBLE);
        } else {
            ib_section_info.setVisibility(View.GONE);
        }
        ib_section_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup width is the screen width less 250 pixels, so 1080 becomes 830. The
                // tooltip is attached to root, below the tapped button.
                View layout = getLayoutInflater().inflate(R.layout.list_layout, null);
                layout.findViewById(R.id.wv_dec);
                DisplayMetrics metrics = new DisplayMetrics();
                ProfessionalExamActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                layout.findViewById(R.id.wv_dec).setLayoutParams(new ViewGroup.LayoutParams(width - 250, ViewGroup.LayoutParams.WRAP_CONTENT));
                CommonUtil.setWebViewText((WebView) layout.findViewById(R.id.wv_dec), getSectionDec(questionPojo));
                new Tooltip.Builder(context)
                        .anchor(v, Tooltip.BOTTOM)
                        .content(layout)
                        .into(root)
                        .withPadding(10)
                        .withTip(new Tooltip.Tip(40, 30, Color.WHITE)).show();

            }
        });

        // A question with a comprehension parent shows the parent's text above it. getQuestion
        // searches all of quizPojo's questions, including the comprehension ones the display list
        // leaves out. When the parent id matches nothing, the passage view's visibility is left as
        // it was.
        if (questionPojo.getCompParentRef() != null) {
            final QuizQuestionPojo compParentQuestion = getQuestion(questionPojo.getCompParentRef());
            if (compParentQuestion != null) {
                CommonUtil.setWebViewText(wv_comprehension, compParentQuestion.getTitle());
                wv_comprehension.setVisibility(View.VISIBLE);
            }
        } else {
            // Loading about:blank empties the passage view so the old text is not kept behind the
            // hidden view.
            wv_comprehension.setVisibility(View.GONE);
            wv_comprehension.loadUrl("about:blank");
        }
        // Read and review show the explanation, or the text "No Explanation" when it is null or
        // empty.
        if (readMode || reviewMode) {
            setView((questionPojo.getExplanation() != null && questionPojo.getExplanation().length() > 0) ? questionPojo.getExplanation() : "No Explanation", wv_explanation);
        }
        if (questionPojo != null) {
            if (questionPojo.getTitle() != null)
                setView(questionPojo.getTitle(), wv_question);
        }

        // A null negpoints or points makes toString throw. The exception goes to Crashlytics, and
        // the labels not yet set keep their previous text. In review the label reads, for example,
        // "Marks 2.5/4".
        try {
            tv_neg_mark.setText(questionPojo.getNegpoints().toString() + " Marks");
            tv_positive_mark.setText(questionPojo.getPoints().toString() + " Marks");
            if (reviewMode) {
                tv_marksObtained.setVisibility(View.VISIBLE);
                tv_marksObtained.setText("Marks " + df.format(questionPojo.getMarksObtained()) + "/" + df.format(questionPojo.getPoints()));
            } else {
                tv_marksObtained.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // A fresh options adapter is bound to the answer record at pos with this activity as its
        // ClickListener, so picks come back through onItemClick.
        optionsAdapter = new ProfessionalQuestionOptionsAdapter(questionPojo, questionPojo.getOptions(), testAdapter.quizTakenAnswerList.get(testAdapter.pos),this, this);
        rv_question_options.setAdapter(optionsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_question_options.setLayoutManager(linearLayoutManager);
        toggleNavigation();
    }

    /**
     * Wraps the HTML fragment in a MathJax configuration that treats text between single dollar
     * signs as inline TeX, inside a justified paragraph with 1.5 line height. It loads the result
     * as UTF-8 HTML with a fixed base URL. Setting a WebViewClient keeps any page navigation
     * inside the view.
     */
    public void setView(String str, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        String mimeType = "text/html";
        String encoding = "utf-8";
        String htmlPage = "</style><script type='text/x-mathjax-config'>  MathJax.Hub.Config({    showMathMenu: false,             jax: ['input/TeX','output/HTML-CSS', 'output/CommonHTML'],      extensions: ['tex2jax.js','MathMenu.js','MathZoom.js', 'CHTML-preview.js'],         tex2jax: { inlineMath: [ ['$','$'] ], processEscapes: true },             TeX: {               extensions:['AMSmath.js','AMSsymbols.js',                           'noUndefined.js']             }  });</script><script type='text/javascript' async src='https://cdnjs.cloudflare.com/ajax/libs/mathjax/2.7.1/MathJax.js?config=MML_CHTML'></script><p style=\"line-height:1.5; padding: 16 16\" align=\"justify\"><span >";
        String endTags = "</span></p>";
        String dataString = htmlPage + str + endTags;
        final String baseUrl = "http://bar";
        webView.loadDataWithBaseURL(baseUrl, dataString, mimeType, encoding, "");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }


    /**
     * Escapes text for embedding in a quoted script string: a backslash goes before each single
     * quote, each backslash is doubled and newlines are dropped. For example, a'\b followed by a
     * newline becomes a\'\\b. The result is built by string concatenation, one character at a
     * time.
     */
    private String doubleEscapeTeX(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\'')
                result += "\\";
            if (str.charAt(i) == '\n')
                continue;
            result += str.charAt(i);
            if (str.charAt(i) == '\\')
                result += "\\";
        }
        return result;
    }


    /**
     * Numbers sections from 1 in list order and returns, for example, "Section 2: " plus the
     * second section's plain-text title. A question whose section id matches none gives "".
     */
    private String getSectionName(QuizQuestionPojo questionPojo) {
        for (int i = 1; i <= quizPojo.getSectionList().size(); i++) {
            if (quizPojo.getSectionList().get(i - 1).get_id().equals(questionPojo.getSectionId())) {
                return "Section " + i + ": " + CommonUtil.htmlToPlainText(quizPojo.getSectionList().get(i - 1).getTitle());
            }
        }
        return "";
    }

    /**
     * Same search as getSectionName, but returns the number and the raw description, such as "2: "
     * followed by the description.
     */
    private String getSectionDec(QuizQuestionPojo questionPojo) {
        for (int i = 1; i <= quizPojo.getSectionList().size(); i++) {
            if (quizPojo.getSectionList().get(i - 1).get_id().equals(questionPojo.getSectionId())) {
                return i + ": " + quizPojo.getSectionList().get(i - 1).getDescr();
            }
        }
        return "";
    }

    /**
     * Clears the current question's picks locally first, then asks the server to record the clear.
     * A copy of the question taken before the reset is what gets restored if the device is offline
     * or the request fails. The clear button stays disabled until submitSingleQuiz gets a response
     * or a failure.
     */
    private void clear() {
        if (testAdapter.tests != null && testAdapter.tests.get(testAdapter.pos) != null) {
            final QuizQuestionPojo quizQuestionPojo = (QuizQuestionPojo) testAdapter.tests.get(testAdapter.pos).clone();
            for (QuizQuestionOptionPojo o : testAdapter.tests.get(testAdapter.pos).getOptions()) {
                o.setAnswer(false);
            }
            // The record's options list is emptied in place rather than replaced, so the record
            // keeps the same list object.
            if (testAdapter.quizTakenAnswerList != null && testAdapter.quizTakenAnswerList.get(testAdapter.pos).getOptions() != null) {
                testAdapter.quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                testAdapter.quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
            }
            if (CommonUtil.isOnline()) {
                btn_clear.setEnabled(false);
                submitSingleQuiz("clear", testAdapter.quizTakenAnswerList.get(testAdapter.pos), false, quizQuestionPojo);
            } else {
                // Offline, OK undoes the local clear by putting the saved copy back at pos and
                // rebuilding the record's options from the copy's picks. For example, a copy with
                // option B picked gives the record one option B and answered true.
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setCancelable(false);
                builder.setTitle("No Internet Connection");
                builder.setMessage("Internet connection not available. Please switch to better connection.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                        quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                        // remove followed by add at the same index replaces the element in place.
                        quizQuestionPojos.remove(testAdapter.pos);
                        quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                        for (QuizQuestionOptionPojo o: quizQuestionPojos.get(testAdapter.pos).getOptions()){
                            if (o.getAnswer()){
                                QuizQuestionOptionPojo pojo = new QuizQuestionOptionPojo();
                                pojo.setAnswer(true);
                                pojo.set_id(o.get_id());
                                quizTakenAnswerList.get(testAdapter.pos).getOptions().add(pojo);
                                quizTakenAnswerList.get(testAdapter.pos).setAnswered(true);
                            }
                        }
                        testAdapter.notifyDataSetChanged();
                        initView(testAdapter.tests.get(testAdapter.pos));
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            }
        }
    }

    /**
     * Stamps prevTime as the start of timing, then opens the question after testAdapter.pos and
     * advances pos. Nothing is shown when pos + 1 has no answer record, and any exception is
     * printed and ignored.
     */
    private void start() {
        try {
            prevTime = new Date().getTime();
            if (testAdapter.quizTakenAnswerList != null && testAdapter.quizTakenAnswerList.size() > testAdapter.pos + 1 && testAdapter.quizTakenAnswerList.get(testAdapter.pos + 1) != null) {
                QuizQuestionPojo questionPojo = testAdapter.tests.get(testAdapter.pos + 1);
                testAdapter.pos++;
                initView(questionPojo);
                toggleNavigation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves forward one question when an answer record exists at pos + 1. In exam mode it first
     * credits the time since the last mark to the question being left, through submitTimeSpent
     * with flag "next", and resets the mark to now. Read and review only move.
     */
    private void next() {
        try {
            if (testAdapter.quizTakenAnswerList != null && testAdapter.quizTakenAnswerList.size() > testAdapter.pos + 1 && testAdapter.quizTakenAnswerList.get(testAdapter.pos + 1) != null) {
                if (readMode || reviewMode) {
                    QuizQuestionPojo questionPojo = testAdapter.tests.get(testAdapter.pos + 1);
                    testAdapter.pos++;
                    initView(questionPojo);
                    toggleNavigation();
                } else {
                    nextTime = new Date().getTime();
                    spentTime = CommonUtil.getSpentTime("next", prevTime, nextTime);
                    prevTime = nextTime;
                    submitTimeSpent("next", testAdapter.quizTakenAnswerList.get(testAdapter.pos), spentTime);
                    QuizQuestionPojo questionPojo = testAdapter.tests.get(testAdapter.pos + 1);
                    testAdapter.pos++;
                    initView(questionPojo);
                    toggleNavigation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * qtype is read as a Map whose "type" entry names the kind, and "checkboxes" in any case
     * counts as multiple choice. A non-null qtype that is not a Map throws ClassCastException.
     */
    public boolean isMultiChoiceQuestion(final QuizQuestionPojo question) {
        return (question.getQtype() != null && "checkboxes"
                .equalsIgnoreCase((String) ((Map) question.getQtype()).get("type")));
    }

    /**
     * Moves back one question when pos - 1 is at least 0, so Math.abs(pos - 1) equals pos - 1. In
     * exam mode prevTime is set to now before the call, so getSpentTime gets the new mark first
     * and the old mark second, the reverse of next(). Afterwards both fields hold now.
     */
    private void prev() {
        try {
            if (((testAdapter.pos - 1) >= 0) && testAdapter.quizTakenAnswerList.get(testAdapter.pos - 1) != null) {
                if (readMode || reviewMode) {
                    QuizQuestionPojo questionPojo = testAdapter.tests.get(Math.abs(testAdapter.pos - 1));
                    testAdapter.pos--;
                    initView(questionPojo);
                    toggleNavigation();
                } else {
                    prevTime = new Date().getTime();
                    spentTime = CommonUtil.getSpentTime("prev", prevTime, nextTime);
                    nextTime = prevTime;
                    submitTimeSpent("prev", testAdapter.quizTakenAnswerList.get(testAdapter.pos), spentTime);
                    QuizQuestionPojo questionPojo = testAdapter.tests.get(Math.abs(testAdapter.pos - 1));
                    testAdapter.pos--;
                    initView(questionPojo);
                    toggleNavigation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables Next on the last question and Previous on the first. With 10 questions, pos 9
     * disables Next and pos 0 disables Previous. The question strip is refreshed as well.
     */
    private void toggleNavigation() {
        if (testAdapter.pos + 1 >= testAdapter.tests.size()) {
            btn_next.setEnabled(false);
        } else {
            btn_next.setEnabled(true);
        }
        if (testAdapter.pos - 1 < 0) {
            btn_prv.setEnabled(false);
        } else {
            btn_prv.setEnabled(true);
        }
        testAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    /**
     * Opening the instructions passes the exam id. The countdown is not paused here, so it keeps
     * running while that screen is in front.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_instruction) {
            showInstruction = true;
            Intent intent = new Intent(this, ExamInstructionActivity.class);
            intent.putExtra("examId", quizPojo.get_id());
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search over all of quizPojo's questions by id, comprehension parents included;
     * returns null when none match.
     */
    protected QuizQuestionPojo getQuestion(final String qId) {
        for (final QuizQuestionPojo question : quizPojo.getQuestions()) {
            if (question.get_id().equals(qId)) {
                return question;
            }
        }
        return null;
    }

    /**
     * Builds quizQuestionPojos and appends answer records to quizTakenAnswerList, then marks
     * review picks and starts or restarts the countdown. With no prior answers, each
     * non-comprehension question gets a blank record. With prior answers, exam mode reuses the
     * matching prior record and restores its picks onto the display copy. Both lists follow
     * quizPojo's question order.
     */
    private void initQuizData() {
        Log.d("ProfExamActivity", "initQuizData method called");
        // An existing quizTakenAnswerList is kept and only appended to below.
        if (quizTakenAnswerList == null) {
            quizTakenAnswerList = new ArrayList<>();
        }
        if (priorQuizTakenAnswerList == null) {
            priorQuizTakenAnswerList = new ArrayList<>();
        }
        if (quizQuestionPojos == null) {
            quizQuestionPojos = new ArrayList<>();
        } else {
            quizQuestionPojos.clear();
        }
        // Fresh start: one display copy and one blank record per non-comprehension question. In
        // exam mode the copy's option answer flags are cleared, because in the display copy that
        // flag stands for the user's pick.
        if (priorQuizTakenAnswerList.size() == 0) {
            for (final QuizQuestionPojo question : quizPojo.getQuestions()) {
                if (!Utils.isComprehensionQuestion(question)) {
                    QuizQuestionPojo displayQuestion = (QuizQuestionPojo) question.clone();
                    if (!readMode && !reviewMode) {
                        for (QuizQuestionOptionPojo o: displayQuestion.getOptions()) {
                            o.setAnswer(false);
                        }
                    }
                    quizQuestionPojos.add(displayQuestion);
                    QuizTakenAnswer quizTakenAnswer = new QuizTakenAnswer();
                    quizTakenAnswer.setQuizId(quizPojo.get_id());
                    quizTakenAnswer.setQuestionId(question.get_id());
                    // User and institute ids come from Constant.selUserPojo, which onCreate and
                    // onResume restore from preferences when it is missing.
                    quizTakenAnswer.setInst_id(Constant.selUserPojo.getInst_id());
                    quizTakenAnswer.setUserId(Constant.selUserPojo.get_id());
                    quizTakenAnswer.setTimespent(0);
                    quizTakenAnswer.setMarkedForReview(false);
                    quizTakenAnswer.setAnswered(false);
                    quizTakenAnswer.setOptions(new ArrayList<>());
                    quizTakenAnswerList.add(quizTakenAnswer);
                }
            }
        } else {
            // Resume: for each question the prior list is searched by question id. In read and
            // review modes the search body is empty, so their records come from the blank-record
            // step below.
            for (final QuizQuestionPojo question : quizPojo.getQuestions()) {
                if (!Utils.isComprehensionQuestion(question)) {
                    QuizQuestionPojo displayQuestion = (QuizQuestionPojo) question.clone();
                    if (!readMode && !reviewMode) {
                        for (QuizQuestionOptionPojo o : displayQuestion.getOptions()) {
                            o.setAnswer(false);
                        }
                    }
                    Map que_Type = (Map) displayQuestion.getQtype();
                    for (int i = 0; i < priorQuizTakenAnswerList.size(); i++) {
                        if (readMode || reviewMode) {

                        } else {
                            // The matched prior record itself is appended, and each of its option
                            // ids found on the display copy is marked picked. Fill-up types also
                            // copy the typed answer.
                            if (priorQuizTakenAnswerList.get(i).getQuestionId().equals(question.get_id())) {
                                quizTakenAnswerList.add(priorQuizTakenAnswerList.get(i));
                                if (priorQuizTakenAnswerList.get(i).getMarkedForReview() != null) {
                                    displayQuestion.setMarkedForReview(priorQuizTakenAnswerList.get(i).getMarkedForReview());
                                }
                                if (priorQuizTakenAnswerList.get(i).getOptions() != null) {
                                    for (QuizQuestionOptionPojo o : priorQuizTakenAnswerList.get(i).getOptions()) {
                                        // For each prior pick the inner loop sweeps all display
                                        // options. The matching one is set true, and the others
                                        // are set false unless the type is checkboxes and they are
                                        // already true. Picks therefore accumulate for checkboxes,
                                        // so prior {A, C} leaves A and C set. For other types the
                                        // last pick wins, so prior {A, C} leaves only C.
                                        for (QuizQuestionOptionPojo o1 : displayQuestion.getOptions()) {
                                            if (o.get_id().equals(o1.get_id())) {
                                                o1.setAnswer(true);
                                                displayQuestion.setAnswered(true);
                                                if ("FILL_UP".equalsIgnoreCase((String) que_Type.get("type")) || "INTEGER_BASED_FILL_UP".equalsIgnoreCase((String) que_Type.get("type"))) {
                                                    o1.setUserAnswer(o.getUserAnswer());
                                                }
                                            } else {
                                                if ("checkboxes".equalsIgnoreCase((String) que_Type.get("type")) && o1.getAnswer() == Boolean.TRUE) {
                                                    o1.setAnswer(true);
                                                } else {
                                                    o1.setAnswer(false);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Stops at the first record for this question; later records with
                                // the same id are ignored.
                                break;
                            }
                        }
                    }
                    quizQuestionPojos.add(displayQuestion);
                    // An unanswered question gets a blank record unless the last record is already
                    // for this question. That happens when a prior record matched but restored no
                    // pick, such as one only marked for review. A restored pick needs no new
                    // record because the prior record was appended above.
                    if (quizTakenAnswerList != null && quizTakenAnswerList.size() > 0) {
                        if (displayQuestion.getAnswered() == null || displayQuestion.getAnswered() != Boolean.TRUE) {
                            if (!question.get_id().equals(quizTakenAnswerList.get(quizTakenAnswerList.size() - 1).getQuestionId())) {
                                QuizTakenAnswer quizTakenAnswer = new QuizTakenAnswer();
                                quizTakenAnswer.setQuizId(quizPojo.get_id());
                                quizTakenAnswer.setQuestionId(question.get_id());
                                quizTakenAnswer.setInst_id(Constant.selUserPojo.getInst_id());
                                quizTakenAnswer.setUserId(Constant.selUserPojo.get_id());
                                quizTakenAnswer.setTimespent(0);
                                quizTakenAnswer.setMarkedForReview(false);
                                quizTakenAnswer.setAnswered(false);
                                quizTakenAnswer.setOptions(new ArrayList<>());
                                quizTakenAnswerList.add(quizTakenAnswer);
                            }
                        }
                    } else {
                        // The list is empty, so nothing can be duplicated and an unanswered
                        // question gets a blank record directly.
                        if (displayQuestion.getAnswered() == null || displayQuestion.getAnswered() != Boolean.TRUE) {
                            QuizTakenAnswer quizTakenAnswer = new QuizTakenAnswer();
                            quizTakenAnswer.setQuizId(quizPojo.get_id());
                            quizTakenAnswer.setQuestionId(question.get_id());
                            quizTakenAnswer.setInst_id(Constant.selUserPojo.getInst_id());
                            quizTakenAnswer.setUserId(Constant.selUserPojo.get_id());
                            quizTakenAnswer.setTimespent(0);
                            quizTakenAnswer.setMarkedForReview(false);
                            quizTakenAnswer.setAnswered(false);
                            quizTakenAnswer.setOptions(new ArrayList<>());
                            quizTakenAnswerList.add(quizTakenAnswer);
                        }
                    }
                }
            }
        }

        // Review: each option the user picked, taken from getUserOptions, is flagged as marked on
        // the display option with the same id. The search stops at the first match.
        if (reviewMode) {
            for (QuizQuestionPojo o: quizQuestionPojos){
                if (o.getUserOptions() != null && !o.getUserOptions().isEmpty()){
                    for (QuizQuestionOptionPojo uo: o.getUserOptions()){
                        if (uo.getAnswer()){
                            for (QuizQuestionOptionPojo option: o.getOptions()){
                                if (uo.get_id().equals(option.get_id())){
                                    option.setMarkedAnswer(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The countdown is created only in exam mode, for an exam with a duration, and when no
        // timer exists yet. The remaining time comes from the attempt record on first use and from
        // the last tick after that.
        if (quizPojo.getExamDuration() != null && !readMode && !reviewMode && startCountDownTimer == null) {
            if (g_millisUntilFinished == null) {
                g_millisUntilFinished = CommonUtil.calculateRemainingTime(quizTakenPojo).getTime();
            }
            startCountDownTimer = new CountDownTimer(g_millisUntilFinished, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Shown as hh:mm:ss. For example, 3,725,000 ms gives 01:02:05: 1 hour, 62 % 60
                    // = 2 minutes and 3725 % 60 = 5 seconds.
                    String watchTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                    tv_timer.setText(watchTime);
                    // Stored so the restart branch below can resume from the last tick.
                    g_millisUntilFinished = millisUntilFinished;
                }

                // Reaching zero starts a timeout submission, which shows a non-cancelable dialog
                // before sending the finish request.
                public void onFinish() {
                    tv_timer.setText("Times Up");
                    syncExamScore(true);
                }
            }.start();
        } else if (startCountDownTimer != null) {
            if (g_millisUntilFinished == null) {
                g_millisUntilFinished = CommonUtil.calculateRemainingTime(quizTakenPojo).getTime();
            }
            if (startCountDownTimer != null) {
                startCountDownTimer.cancel();
            }
            startCountDownTimer = new CountDownTimer(g_millisUntilFinished, 1000) {

                public void onTick(long millisUntilFinished) {
                    String watchTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                    tv_timer.setText(watchTime);
                    g_millisUntilFinished = millisUntilFinished;
                }

                public void onFinish() {
                    tv_timer.setText("Times Up");
                    syncExamScore(true);
                }
            }.start();
        }
    }

    /**
     * Manual submission entry; the View argument is not read.
     */
    public void examSubmit(View view) {
        syncExamScore(false);
    }

    /**
     * Builds the finish request first, then shows the timeout or confirmation dialog that sends
     * it.
     */
    protected void syncExamScore(boolean isTimeOut) {
        RequestBase reqBase = getRequestBase(isTimeOut);
        syncExamScore(reqBase, isTimeOut);
    }

    /**
     * The finish request names the attempt id and quiz id and sets quizFinish to true, using the
     * join-exam user when one is present. Any exception, such as one from a null attempt record,
     * is recorded to Crashlytics, and an empty RequestBase is returned instead.
     */
    private RequestBase getRequestBase(boolean isTimeOut) {
        try {
            RequestBase reqBase;
            if(Constant.isJoinExamFlow && joinExamUserPojo != null){
                reqBase = CommonUtil.getApiBasicReq(joinExamUserPojo);
            }else {
                reqBase = CommonUtil.getApiBasicReq();
            }

            QuizTakenPojo requestQuizTakenPojo = new QuizTakenPojo();
            requestQuizTakenPojo.set_id(quizTakenPojo.get_id());
            requestQuizTakenPojo.setQuizFinish(true);
            requestQuizTakenPojo.setQuizId(quizPojo.get_id());
            reqBase.setQuizTaken(requestQuizTakenPojo);
            return reqBase;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return new RequestBase();
    }

    /**
     * Before any dialog, the time on the current question is sent with flag "last", whether or not
     * the submission then goes ahead.
     */
    private void syncExamScore(final RequestBase reqBase, boolean isTimeOut) {
        if (testAdapter.pos >= 0) {
            nextTime = new Date().getTime();
            spentTime = CommonUtil.getSpentTime("next", prevTime, nextTime);
            prevTime = nextTime;
            submitTimeSpent("last", testAdapter.quizTakenAnswerList.get(testAdapter.pos), spentTime);
        }
        this.isTimeOut = isTimeOut;
        // On timeout the user can only confirm. OK sends the finish request as Continue does, and
        // the result follows it.
        if (isTimeOut) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Timeout");
            builder.setMessage("Exam Time is Up. Exam will be submitted Automatically");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quizSubmit(reqBase);
                    dialog.cancel();
                }
            });
            if (!isFinishing()) {
                builder.show();
            }
        } else {
            // The summary counts overlap: a record can be both answered and marked for review. Not
            // visited means state null, and unanswered means visited with no picks. For example, 5
            // records with 2 answered, 1 visited with no pick and 2 never shown give answered 2,
            // unanswered 1, not visited 2 and total 5.
            int qAttempted = 0;
            int qUntouched = 0;
            int qMarkForRev = 0;
            int qUnAttempted = 0;
            int totalQuestions;

            if (quizTakenAnswerList != null) {
                for (QuizTakenAnswer o : quizTakenAnswerList) {
                    if (o.getAnswered() == Boolean.TRUE) {
                        qAttempted = qAttempted + 1;
                    }
                    if (o.getMarkedForReview() == Boolean.TRUE) {
                        qMarkForRev = qMarkForRev + 1;
                    }
                    if (o.getState() == null) {
                        qUntouched = qUntouched + 1;
                    }
                    if (o.getState() != null && (o.getOptions() == null || o.getOptions().size() == 0)) {
                        qUnAttempted = qUnAttempted + 1;
                    }
                }
                totalQuestions = quizTakenAnswerList.size();
            } else {
                totalQuestions = 0;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
            View alertView = getLayoutInflater().inflate(R.layout.layout_exam_submit_summary, null);

            TextView tv_que_total = alertView.findViewById(R.id.tv_que_total);
            TextView tv_que_not_visited = alertView.findViewById(R.id.tv_que_not_visited);
            TextView tv_que_ans = alertView.findViewById(R.id.tv_que_ans);
            TextView tv_que_un_ans = alertView.findViewById(R.id.tv_que_un_ans);
            TextView tv_que_rev = alertView.findViewById(R.id.tv_que_rev);

            tv_que_not_visited.setText(qUntouched + "");
            tv_que_ans.setText(qAttempted + "");
            tv_que_un_ans.setText(qUnAttempted + "");
            tv_que_rev.setText(qMarkForRev + "");
            tv_que_total.setText(totalQuestions + "");

            builder.setView(alertView)
                    .setMessage("Are you sure to submit exam?")
                    .setCancelable(false)
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Offline, only an error dialog is shown and the exam stays open, so
                            // the user can submit again.
                            if (CommonUtil.isOnline()) {
                                quizSubmit(reqBase);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("Network Connection");
                                builder.setMessage("Network connection error. Please check your connection.");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                if (!isFinishing()) {
                                    builder.show();
                                }
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                alert.show();
            }
        }
    }

    /**
     * Chooses between deferring and scoring. Outside practice mode, with score display off or a
     * report type other than IMMEDIATE, it only says the result will come later, giving the
     * publish date when one is set. Otherwise it scores the attempt on the device from quizPojo's
     * questions and the answer records, and shows marks and percentage.
     */
    private void showResult() {
        if (!quizPojo.getPracticeMode() && (!CommonUtil.isTrue(quizPojo.getResultDisplayScore())
                || quizPojo.getReportType() != CoreEnum.REPORT_TYPE.IMMEDIATE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
            String msg;
            if (quizPojo.getResultPublishDate() != null) {
                // The publish date is shown as day, short month, year and 12-hour time in the
                // device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                msg = "Your result will be published on " + dateFormat.format(quizPojo.getResultPublishDate());
            } else
                msg = "Exam submitted successfully";
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Logged-in users return to the caller with result code 2 and
                            // examAppeared true; other users are sent to login.
                            if (Constant.isUserLogedIn) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("examAppeared", true);
                                setResult(2, returnIntent);
                                finish();
                            } else {
                                Intent loginIntent = new Intent(ProfessionalExamActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                finish();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                alert.show();
            }
        } else {
            try {
                double marks_obtained = 0;
                double subMarks = 0;
                Boolean isCorrect = false;
                double maxTotalMarks = 0.0D;
                // Total marks stay 0 when quizPojo has none.
                if (quizPojo.getTotalMarks() != null) {
                    maxTotalMarks = quizPojo.getTotalMarks();
                }
                // count pairs questions with answer records by position, 1-based, and moves only
                // on non-comprehension questions. It relies on both lists following quizPojo's
                // question order, as initQuizData builds them.
                int count = 0;
                for (QuizQuestionPojo questionPojo : quizPojo.getQuestions()) {
                    if (!Utils.isComprehensionQuestion(questionPojo)) {
                        isCorrect = false;
                        // On quizPojo's own questions the option answer flag marks the correct
                        // options, so this set holds the correct ids.
                        Set<String> correctOptionIdSet = getUserOptionId(questionPojo.getOptions());
                        int correctPickCount = 0;
                        if (count == 0) {
                            count = 1;
                        }
                        QuizTakenAnswer quizTakenAnswer = quizTakenAnswerList.get(count - 1);
                        Set<String> userOptionIdSet = getUserOptionId(quizTakenAnswer.getOptions());
                        // A question with no picks adds nothing: neither points nor a penalty.
                        if (!userOptionIdSet.isEmpty()) {
                            Map que_Type = (Map) questionPojo.getQtype();
                            // Fill-up types compare the first option's title with the first typed
                            // answer.
                            if ("FILL_UP".equalsIgnoreCase((String) que_Type.get("type")) || "INTEGER_BASED_FILL_UP".equalsIgnoreCase((String) que_Type.get("type"))) {
                                isCorrect = isRightFillup(questionPojo.getOptions().get(0).getTitle(), quizTakenAnswer.getOptions().get(0).getUserAnswer(), (String) que_Type.get("type"));
                            } else {
                                // Every chosen option must be among the correct ones, and one
                                // wrong pick makes the whole answer wrong. A strict subset of the
                                // correct options counts as correct only when partial marks
                                // exist: correct {A, B} and chosen {A} gives correctPickCount 1
                                // with them, and a wrong answer without them.
                                for (String optionId : userOptionIdSet) {
                                    if (correctOptionIdSet.contains(optionId)) {
                                        if (questionPojo.getPartialMark() != null) {
                                            correctPickCount = correctPickCount + 1;
                                        }
                                        isCorrect = true;
                                    } else {
                                        isCorrect = false;
                                        break;
                                    }
                                }
                                isCorrect = isCorrect && (questionPojo.getPartialMark() != null || userOptionIdSet.equals(correctOptionIdSet));
                            }
                            if (isCorrect) {
                                if (questionPojo.getPartialMark() != null) {
                                    try {
                                        // With partial marks, the award is looked up by the number
                                        // of correct picks (correctPickCount). If the lookup throws,
                                        // full points are given instead.
                                        subMarks = (Double) questionPojo.getPartialMark().get(correctPickCount);
                                    } catch (Exception e) {
                                        subMarks = questionPojo.getPoints();
                                    }
                                } else {
                                    subMarks = questionPojo.getPoints();
                                }
                                marks_obtained = marks_obtained + subMarks;
                            } else {
                                // Without partial marks, a wrong answer costs the size of
                                // negpoints whichever sign is stored: -1 adds -1, and 1 subtracts
                                // 1.
                                if (questionPojo.getPartialMark() == null) {
                                    if (questionPojo.getNegpoints() < 0) {
                                        marks_obtained = marks_obtained + questionPojo.getNegpoints();
                                    } else {
                                        marks_obtained = marks_obtained - questionPojo.getNegpoints();
                                    }
                                } else {
                                    try {
                                        // With partial marks, a wrong answer uses the entry under
                                        // -1. If that lookup throws, negpoints is deducted whatever
                                        // sign it is stored with, as without partial marks.
                                        subMarks = (Double) questionPojo.getPartialMark().get(-1);
                                    } catch (Exception e) {
                                        subMarks = -Math.abs(questionPojo.getNegpoints());
                                    }
                                    marks_obtained = marks_obtained + subMarks;
                                }
                            }
                        }
                        // The pairing advances only on questions that have a record.
                        count = count + 1;
                    }
                }

                double totalPercentage = 0.0D;

                // For example, 45 of 60 marks gives 75.0. 40 of 60 gives 66.666..., which
                // formatDouble rounds to 66.67.
                totalPercentage = marks_obtained / maxTotalMarks * 100.0;
                // Rounding off into two decimal places
                totalPercentage = formatDouble(totalPercentage, null);

                AlertDialog.Builder rs_builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                rs_builder.setTitle("Result");
                rs_builder.setCancelable(false);
                // Each label is padded to the same width so the values line up. The spans mark the
                // three values at 1.5x size and the percentage in red, finding each value by its
                // label's position in msg.
                String msg = "Marks Obtained : " + df.format(marks_obtained) + "\nTotal Marks    : " + df.format(maxTotalMarks) + "\nPercentage     : " + df.format(totalPercentage) + " %";
                SpannableString spannableString = new SpannableString(msg);
                spannableString.setSpan(new RelativeSizeSpan(1.5F),
                        msg.indexOf("Marks Obtained : ") + "Marks Obtained : ".length(),
                        msg.indexOf("Total Marks    : ") - msg.indexOf("Marks Obtained : "), 0);
                spannableString.setSpan(new RelativeSizeSpan(1.5F),
                        msg.indexOf("Total Marks    : ") + "Total Marks    : ".length(),
                        msg.indexOf("Percentage     : "), 0);
                spannableString.setSpan(new RelativeSizeSpan(1.5F),
                        msg.indexOf("Percentage     : ") + "Percentage     : ".length(),
                        msg.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                        msg.indexOf("Percentage     : ") + "Percentage     : ".length(),
                        msg.length(), 0);
                rs_builder.setMessage(spannableString + "\n\nNote : Report will be generated soon.");
                rs_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A logged-in user in the join-exam flow with access type PA and an
                        // existing role not yet selected is asked about switching role. Other
                        // logged-in users go to the main screen, and logged-out users go to login.
                        if (Constant.isUserLogedIn) {
                            if(Constant.isJoinExamFlow && accessType.equalsIgnoreCase("PA")
                                    && Constant.isUserRoleExists && !Constant.isUserRoleSelected){
                                showRoleSwitchPopUp("submit");
                            }else {
                                Intent mainIntent = new Intent(ProfessionalExamActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }
                        } else {
                            Intent loginIntent = new Intent(ProfessionalExamActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    }
                });
                if (!isFinishing()) {
                    rs_builder.show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Rounds by formatting and parsing back: the default pattern %.2f keeps two decimals, so
     * 66.666 becomes 66.67, and tr can supply another pattern. Locale.US fixes the decimal
     * separator as '.', which is the form Double.parseDouble reads back.
     */
    public double formatDouble(Double val, String tr) {
        if (val != null) {
            val = Double.parseDouble(String.format(Locale.US, (tr == null ? "%.2f" : tr), val));
        }
        return val;
    }

    /**
     * Collects the ids of options whose answer flag is true; a null list gives an empty set.
     * Scoring uses it on both sides: the correct options of a quiz question and the picks in an
     * answer record.
     */
    public Set<String> getUserOptionId(final List<QuizQuestionOptionPojo> options) {
        final Set<String> userOptionIdSet = new HashSet<>();
        if (options != null) {
            for (final QuizQuestionOptionPojo option : options) {
                if (CommonUtil.isTrue(option.getAnswer())) {
                    userOptionIdSet.add(option.get_id());
                }
            }
        }
        return userOptionIdSet;
    }

    /**
     * Any "img" in either answer fails the match. Both sides lose &nbsp;, all spaces, empty
     * paragraphs and every tag before comparing, so "<p>H<sub>2</sub> O</p>" becomes "H2O".
     */
    private Boolean isRightFillup(String actualAnswer, String userAnswer, String type) {
        Log.e("ActualAnswer...", actualAnswer);
        Log.e("UserAnswer...", userAnswer);
        Boolean pass = false;
        if (actualAnswer.contains("img") || userAnswer.contains("img")) {
            return false;
        }
        // The correct answer loses &nbsp; here and its spaces two lines down, while the user
        // answer loses both on the next line, so both end in the same form.
        actualAnswer = actualAnswer.replaceAll("&nbsp;", "");
        userAnswer = userAnswer.replaceAll("&nbsp;", "").replaceAll(" ", "");
        String answer = actualAnswer.replaceAll(" ", "");
        String trimmedActualAnswer = answer.replaceAll("<p><br></p>", "");
        String trimmedUserAnswer = userAnswer.replaceAll("<p><br></p>", "");
        trimmedActualAnswer = trimmedActualAnswer.replaceAll("<[^>]*>", "");
        trimmedUserAnswer = trimmedUserAnswer.replaceAll("<[^>]*>", "");

        // Integer type: both sides must be plain decimal numbers, optionally negative, and are
        // compared by value, so 5 matches 5.00 and -2.5 matches -2.50. Anything else fails. Other
        // types compare the text ignoring case, so Paris matches paris.
        if ("INTEGER_BASED_FILL_UP".equals(type)) {
            if (trimmedActualAnswer.matches("-?\\d+(\\.\\d+)?") && trimmedUserAnswer.matches("-?\\d+(\\.\\d+)?")) {
                Log.e("trimmed ActualAnswer...", trimmedActualAnswer);
                Log.e("trimmed UserAnswer...", trimmedUserAnswer);
                Double actualValue = Double.parseDouble(trimmedActualAnswer);
                Double userValue = Double.parseDouble(trimmedUserAnswer);
                pass = actualValue.equals(userValue);
            }
        } else {
            pass = trimmedActualAnswer.equalsIgnoreCase(trimmedUserAnswer);
        }
        return pass;
    }

    /**
     * Sends the finish request behind a non-cancelable progress dialog. On success it records the
     * exam id in preferences for non-practice exams and leads to showResult, and
     * EXAM_ALREADY_TAKEN closes the screen. Any other reply with a body, and a transport failure,
     * offer Retry, which sends the same request again, or Close, which goes to showResult without
     * a successful submission. A null body only dismisses the progress dialog.
     */
    private void quizSubmit(final RequestBase reqBase) {
        progDiaQuizSubmit = new ProgressDialog(ProfessionalExamActivity.this);
        progDiaQuizSubmit.setCancelable(false);
        progDiaQuizSubmit.setTitle("Exam Submitted");
        progDiaQuizSubmit.setMessage("Please Wait Your Scores are getting updated. \nPlease Wait...");
        progDiaQuizSubmit.show();
        // The auth token and login id come from Constant. Retrofit's enqueue on Android runs the
        // callbacks on the main thread, which the dialog code below depends on.
        Call<RequestBase> quizFinishCall = RestApi.examApi.quizfinish(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase);
        quizFinishCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    quizSubmited = true;
                    if (!quizPojo.getPracticeMode()) {
                        SharedPreferences sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
                        String examSubmitStr = "{}";
                        if (sharedPreferences.contains("examSubmitted")) {
                            examSubmitStr = sharedPreferences.getString("examSubmitted", "{}");
                        }
                        // Missing stored data parses to an object without a list, so a new list is
                        // started. The exam id is then appended even if it is already there.
                        ExamSubmitted examSubmitted = JsonUtil.jsonToObject(examSubmitStr, ExamSubmitted.class);
                        if (examSubmitted == null || examSubmitted.getExamId() == null) {
                            examSubmitted = new ExamSubmitted();
                            List<String> examIds = new ArrayList<>();
                            examSubmitted.setExamId(examIds);
                        }
                        examSubmitted.getExamId().add(quizPojo.get_id());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("examSubmitted", JsonUtil.objectToJson(examSubmitted));
                        // commit writes synchronously, so the id is stored before the success
                        // dialog appears.
                        editor.commit();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setTitle("Exam Alert");
                    builder.setMessage("Your exam submitted successfully.").setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // showResult opens its own dialog, so this one is dismissed
                                    // after it is called.
                                    showResult();
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus()) && "EXAM_ALREADY_TAKEN".equals(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Exam Already Taken");
                    builder.setMessage("This exam is already taken. Please exit from the exam.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setTitle("Exam Alert");
                    builder.setMessage("Due to network failure the exam was not submitted in this attempt. \n\n'Close' to submit automatically on completion of time or \n\n'Retry' to submit again now.")
                            .setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    quizSubmit(reqBase);
                                }
                            }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    showResult();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                } else if (response.body() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setTitle("Exam Alert");
                    builder.setMessage("Due to network failure the exam was not submitted in this attempt. \n\n'Close' to submit automatically on completion of time or \n\n'Retry' to submit again now.")
                            .setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            quizSubmit(reqBase);
                        }
                    }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            showResult();
                        }
                    });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                }
                // Dismissed after whichever branch ran, including a null body where no dialog
                // appears.
                if (progDiaQuizSubmit != null) {
                    progDiaQuizSubmit.cancel();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (progDiaQuizSubmit != null) {
                    progDiaQuizSubmit.cancel();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setTitle("Exam Alert");
                builder.setMessage("Due to network failure the exam was not submitted in this attempt. \n\n'Close' to submit automatically on completion of time or \n\n'Retry' to submit again now.")
                        .setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                quizSubmit(reqBase);
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                showResult();
                            }
                        });
                AlertDialog alert = builder.create();
                if (!isFinishing()) {
                    alert.show();
                }
            }
        });
    }

    /**
     * Alternative submission through the quizSubmit endpoint that offers no retry. Success matches
     * quizSubmit, but the title reads Timeout when isTimeOut is set. REQUEST_FAILED, any other
     * reply with a body, and a transport failure all hand reqBase to
     * Constant.createExamMetaTestInfo and show a dialog whose OK closes the screen. It cancels
     * progDiaQuizSubmit but does not create one.
     */
    private void quizSubmitOrKeepForResend(final RequestBase reqBase) {
        Call<RequestBase> quizSubmitCall = RestApi.examApi.quizSubmit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase);
        quizSubmitCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    quizSubmited = true;
                    if (!quizPojo.getPracticeMode()) {
                        SharedPreferences sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
                        String examSubmitStr = "{}";
                        if (sharedPreferences.contains("examSubmitted")) {
                            examSubmitStr = sharedPreferences.getString("examSubmitted", "{}");
                        }
                        ExamSubmitted examSubmitted = JsonUtil.jsonToObject(examSubmitStr, ExamSubmitted.class);
                        if (examSubmitted == null || examSubmitted.getExamId() == null) {
                            examSubmitted = new ExamSubmitted();
                            List<String> examIds = new ArrayList<>();
                            examSubmitted.setExamId(examIds);
                        }
                        examSubmitted.getExamId().add(quizPojo.get_id());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("examSubmitted", JsonUtil.objectToJson(examSubmitted));
                        editor.commit();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    if(isTimeOut){
                        builder.setTitle("Timeout");
                    }else {
                        builder.setTitle("Exam Alert");
                    }
                    builder.setMessage("Your exam submitted successfully.").setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    showResult();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus()) && "EXAM_ALREADY_TAKEN".equals(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Exam Already Taken");
                    builder.setMessage("This exam is already taken. Please exit from the exam.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                    // The toast shows R.string.unable_process before the request is handed on and
                    // the dialog appears.
                    Toast.makeText(ProfessionalExamActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                    Constant.createExamMetaTestInfo(reqBase);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    if(isTimeOut){
                        builder.setTitle("Timeout");
                    }else {
                        builder.setTitle("Exam Alert");
                    }
                    builder.setMessage("Data has not synced. Pls try later ones network is fine.\nTo Retry just open the App when internet is consistent.")
                            .setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                } else if (response.body() != null) {
                    Toast.makeText(ProfessionalExamActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    Constant.createExamMetaTestInfo(reqBase);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    if(isTimeOut){
                        builder.setTitle("Timeout");
                    }else {
                        builder.setTitle("Exam Alert");
                    }
                    builder.setMessage("Data has not synced. Pls try later ones network is fine.\nTo Retry just open the App when internet is consistent.")
                            .setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                }
                if (progDiaQuizSubmit != null) {
                    progDiaQuizSubmit.cancel();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                Constant.createExamMetaTestInfo(reqBase);
                if (progDiaQuizSubmit != null) {
                    progDiaQuizSubmit.cancel();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                if(isTimeOut){
                    builder.setTitle("Timeout");
                }else {
                    builder.setTitle("Exam Alert");
                }
                builder.setMessage("Data has not synced. Pls try later ones network is fine.\nTo Retry just open the App when internet is consistent.")
                        .setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                if (!isFinishing()) {
                    alert.show();
                }
            }
        });
    }

    /**
     * Back always asks for confirmation first. Read and review modes leave on Yes. In exam mode
     * Yes leaves too, except that a join-exam user with access type PA and an existing role not
     * yet selected gets the role prompt, which then performs the back itself. Leaving does not
     * submit the exam, and onDestroy cancels the countdown.
     */
    @Override
    public void onBackPressed() {
        if (readMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
            builder.setMessage("Are you sure to exit exam?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ProfessionalExamActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                alert.show();
            }
        } else {
            if (reviewMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setMessage("Do you want to exit review?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ProfessionalExamActivity.super.onBackPressed();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                if (!isFinishing()) {
                    alert.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setMessage("Are you sure to exit exam?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if(Constant.isJoinExamFlow && accessType.equalsIgnoreCase("PA")
                                        && Constant.isUserRoleExists && !Constant.isUserRoleSelected){
                                    showRoleSwitchPopUp("back");
                                }else {
                                    ProfessionalExamActivity.super.onBackPressed();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                if (!isFinishing()) {
                    alert.show();
                }
            }
        }
    }


    /**
     * Both answers clear isUserRoleSelected, and they set isUserRoleExists to true for Yes and
     * false for No. The flag then decides the exit: "back" performs the default back, and any
     * other value opens the main screen and finishes.
     */
    private void showRoleSwitchPopUp(final String flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
        builder.setMessage("Do you want to switch the role?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constant.isUserRoleExists = true;
                        Constant.isUserRoleSelected = false;
                        dialog.cancel();
                        if(flag.equals("back")){
                            ProfessionalExamActivity.super.onBackPressed();
                        }else {
                            Intent mainIntent = new Intent(ProfessionalExamActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constant.isUserRoleExists = false;
                        Constant.isUserRoleSelected = false;
                        dialog.cancel();
                        if(flag.equals("back")){
                            ProfessionalExamActivity.super.onBackPressed();

                        }else {
                            Intent mainIntent = new Intent(ProfessionalExamActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Writes the restore snapshot to TEMP_FILE_NAME as JSON. priorQuizTakenAnswerList is refilled
     * with only the records that are answered or marked for review. For example, 10 records with 3
     * answered and 1 marked give 4 entries, or 3 when the marked one is also answered; in read and
     * review the list stays empty. The map also holds the user, the mode flags, quiz, attempt,
     * display questions and pos, and replaces currentStateMap.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("TAG, onSavedInstanceState");
        Log.d("ProfExamActivity", "onSavedInstanceState method called");
        try {
            if (priorQuizTakenAnswerList == null) {
                priorQuizTakenAnswerList = new ArrayList<>();
            } else {
                priorQuizTakenAnswerList.clear();
            }
            if (quizTakenAnswerList == null) {
                quizTakenAnswerList = new ArrayList<>();
            }
            if (!readMode && !reviewMode) {
                if (quizTakenAnswerList != null && quizTakenAnswerList.size() > 0) {
                    for (int i = 0; i < quizTakenAnswerList.size(); i++) {
                        if ((quizTakenAnswerList.get(i).getMarkedForReview() != null
                                && quizTakenAnswerList.get(i).getMarkedForReview() == true)
                                || (quizTakenAnswerList.get(i).getAnswered() != null
                                && quizTakenAnswerList.get(i).getAnswered() == true)) {
                            priorQuizTakenAnswerList.add(quizTakenAnswerList.get(i));
                        }
                    }
                }
            }

            currentStateMap = new HashMap<>();
            currentStateMap.put("activity", ProfessionalExamActivity.class.getName());
            currentStateMap.put("sd_selUserPojo", Constant.selUserPojo);
            if (readMode) {
                currentStateMap.put("readMode", readMode);
            }
            if (reviewMode) {
                currentStateMap.put("reviewMode", reviewMode);
            }

            if (quizPojo != null) {
                currentStateMap.put("sd_quizPojo", quizPojo);
            }
            if (quizTakenPojo != null) {
                currentStateMap.put("sd_quizTakenPojo", quizTakenPojo);
            }
            if (quizQuestionPojos != null) {
                currentStateMap.put("sd_quizQuestionPojos", quizQuestionPojos);
            }
            if (priorQuizTakenAnswerList != null) {
                currentStateMap.put("sd_quizTakenAnswerList1", priorQuizTakenAnswerList);
            }
            // When loadExam never created testAdapter this line throws; the outer catch records it
            // and no file is written.
            currentStateMap.put("sd_currentPos", testAdapter.pos);
            String jsonStr = JsonUtil.objectToJson(currentStateMap);

            try {
                FileOutputStream fos;
                String filePath = getFilesDir().getAbsolutePath() + "/" + TEMP_FILE_NAME;
                File file = new File(filePath);
                // The old file is deleted first, and MODE_PRIVATE limits the new one to this app.
                // A write failure is printed, and the bundle is still saved.
                if (file.exists()) {
                    file.delete();
                }
                fos = openFileOutput(TEMP_FILE_NAME, Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(jsonStr);
                osw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // super runs after the file step, whether or not writing succeeded.
        super.onSaveInstanceState(outState);
    }


    /**
     * Reloads the login flag and, when missing, the user from preferences, then hands this
     * activity to Constant.restoreInstanceState. The screen is kept on while the exam is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
        Constant.isUserLogedIn = sharedPreferences.getBoolean("isUserLogedIn", false);
        if (Constant.selUserPojo == null) {
            Constant.selUserPojo = JsonUtil.jsonToObject(sharedPreferences.getString("SP_UPO", ""), UserPojo.class);
        }

        Constant.restoreInstanceState(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Passes this activity to Constant.saveInstanceState and lets the screen turn off again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Constant.saveInstanceState(ProfessionalExamActivity.this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sends one answer record for a review toggle or a clear, behind a non-cancelable progress
     * dialog; the request carries the attempt id, the quiz id and the record. On success a clear
     * is applied again to the copy and that copy is redrawn, while a review needs only a toast.
     * EXAM_ALREADY_TAKEN closes the screen. Any other reply with a body, or a failure followed by
     * OK, undoes the change. A null body changes nothing.
     */
    private void submitSingleQuiz(final String flag, final QuizTakenAnswer quizTakenAnswer, final boolean markedForReview, final QuizQuestionPojo quizQuestionPojo) {
        progDiaSingleAnswer = new ProgressDialog(ProfessionalExamActivity.this);
        progDiaSingleAnswer.setCancelable(false);
        progDiaSingleAnswer.setTitle("Answer Syncing");
        progDiaSingleAnswer.setMessage("Your Answer is getting sync. \nPlease Wait...");
        progDiaSingleAnswer.show();
        QuizTakenPojo requestQuizTakenPojo = new QuizTakenPojo();
        requestQuizTakenPojo.set_id(quizTakenPojo.get_id());
        requestQuizTakenPojo.setQuizId(quizPojo.get_id());
        RequestBase reqBase = CommonUtil.getApiBasicReq();
        reqBase.setQuizTaken(requestQuizTakenPojo);
        reqBase.setQuizAnswer(quizTakenAnswer);
        Log.e("REQ", JsonUtil.objectToJson(reqBase));
        Call<RequestBase> submitAnswerCall = RestApi.examApi.submitSingleAns(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase);
        submitAnswerCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // Clear is re-enabled on any response, undoing the disable done in clear().
                btn_clear.setEnabled(true);
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (flag.equals("answer")) {
                        Toast.makeText(ProfessionalExamActivity.this, "Your answer submitted successfully.", Toast.LENGTH_SHORT).show();
                    } else if (flag.equals("clear")) {
                        Toast.makeText(ProfessionalExamActivity.this, "Clear request submitted successfully.", Toast.LENGTH_SHORT).show();
                        // The copy was taken before clear() reset the options, so its picks are
                        // reset here before it replaces the element at pos.
                        for (QuizQuestionOptionPojo o: quizQuestionPojo.getOptions()){
                            o.setAnswer(false);
                        }
                        if (quizTakenAnswerList != null && quizTakenAnswerList.get(testAdapter.pos).getOptions() != null) {
                            quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                            quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                        }

                        quizQuestionPojos.remove(testAdapter.pos);
                        quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                        testAdapter.notifyDataSetChanged();
                        initView(quizQuestionPojo);
                    } else if (flag.equals("review")) {
                        Toast.makeText(ProfessionalExamActivity.this, "Your request submitted successfully.", Toast.LENGTH_SHORT).show();
                    }

                } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus()) && "EXAM_ALREADY_TAKEN".equals(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Exam Already Taken");
                    builder.setMessage("This exam is already taken. Please exit from the exam.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                } else if (response.body() != null) {
                    Toast.makeText(ProfessionalExamActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Rejected: a review toggle is flipped back on the record, while an answer or
                    // clear restores the copy at pos and rebuilds the record's picks from it.
                    if (flag.equals("review")) {
                        quizTakenAnswer.setMarkedForReview(!markedForReview);
                    } else if (flag.equals("answer") || flag.equals("clear")) {
                        if (quizTakenAnswerList != null && quizTakenAnswerList.get(testAdapter.pos).getOptions() != null) {
                            quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                            quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                        }
                        quizQuestionPojos.remove(testAdapter.pos);
                        quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                        // Rebuilds the record from the copy's picks. Each option flagged answer
                        // becomes a new option holding only its id and answer true, and any such
                        // option sets answered. A copy with no picks leaves the record empty and
                        // unanswered.
                        for (QuizQuestionOptionPojo o: quizQuestionPojos.get(testAdapter.pos).getOptions()){
                            if (o.getAnswer()){
                                QuizQuestionOptionPojo q = new QuizQuestionOptionPojo();
                                q.setAnswer(true);
                                q.set_id(o.get_id());
                                quizTakenAnswerList.get(testAdapter.pos).getOptions().add(q);
                                quizTakenAnswerList.get(testAdapter.pos).setAnswered(true);
                            }
                        }
                    }
                    testAdapter.notifyDataSetChanged();
                    initView(testAdapter.tests.get(testAdapter.pos));
                }
                if (progDiaSingleAnswer != null) {
                    progDiaSingleAnswer.cancel();
                }

            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                btn_clear.setEnabled(true);
                if (progDiaSingleAnswer != null) {
                    progDiaSingleAnswer.cancel();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Network Connection");
                builder.setMessage("Network connection error. Please check your connection.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag.equals("review")) {
                            quizTakenAnswer.setMarkedForReview(!markedForReview);
                        } else if (flag.equals("answer") || flag.equals("clear")) {
                            quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                            quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                            quizQuestionPojos.remove(testAdapter.pos);
                            quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                            for (QuizQuestionOptionPojo o: quizQuestionPojos.get(testAdapter.pos).getOptions()){
                                if (o.getAnswer()){
                                    QuizQuestionOptionPojo q = new QuizQuestionOptionPojo();
                                    q.setAnswer(true);
                                    q.set_id(o.get_id());
                                    quizTakenAnswerList.get(testAdapter.pos).getOptions().add(q);
                                    quizTakenAnswerList.get(testAdapter.pos).setAnswered(true);
                                }
                            }
                        }
                        testAdapter.notifyDataSetChanged();
                        initView(testAdapter.tests.get(testAdapter.pos));
                        dialog.cancel();
                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * Variant of submitSingleQuiz used for option picks coming from onItemClick. It shows no
     * progress dialog of its own and closes the one the options adapter passed in. It adds the
     * YOU_HAVE_REACHED_YOUR_QUESTION_LIMIT case: the server message is shown, and OK calls
     * clear(), which clears the question at pos and sends a clear request. Other outcomes follow
     * submitSingleQuiz.
     */
    private void submitSingleAnswer(final String flag, final QuizTakenAnswer quizTakenAnswer, final boolean markedForReview, final QuizQuestionPojo quizQuestionPojo, final ProgressDialog adapterProgDia) {
        QuizTakenPojo requestQuizTakenPojo = new QuizTakenPojo();
        requestQuizTakenPojo.set_id(quizTakenPojo.get_id());
        requestQuizTakenPojo.setQuizId(quizPojo.get_id());
        RequestBase reqBase = CommonUtil.getApiBasicReq();
        reqBase.setQuizTaken(requestQuizTakenPojo);
        reqBase.setQuizAnswer(quizTakenAnswer);
        Log.e("REQ", JsonUtil.objectToJson(reqBase));
        Call<RequestBase> submitAnswerCall = RestApi.examApi.submitSingleAns(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase);
        submitAnswerCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                btn_clear.setEnabled(true);
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (flag.equals("answer")) {
                        Toast.makeText(ProfessionalExamActivity.this, "Your answer submitted successfully.", Toast.LENGTH_SHORT).show();
                    } else if (flag.equals("clear")) {
                        Toast.makeText(ProfessionalExamActivity.this, "Clear request submitted successfully.", Toast.LENGTH_SHORT).show();
                        for (QuizQuestionOptionPojo o: quizQuestionPojo.getOptions()){
                            o.setAnswer(false);
                        }
                        if (quizTakenAnswerList != null && quizTakenAnswerList.get(testAdapter.pos).getOptions() != null) {
                            quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                            quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                        }
                        quizQuestionPojos.remove(testAdapter.pos);
                        quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                        testAdapter.notifyDataSetChanged();
                        initView(quizQuestionPojo);
                    } else if (flag.equals("review")) {
                        Toast.makeText(ProfessionalExamActivity.this, "Your request submitted successfully.", Toast.LENGTH_SHORT).show();
                    }

                } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus()) && "EXAM_ALREADY_TAKEN".equals(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Exam Already Taken");
                    builder.setMessage("This exam is already taken. Please exit from the exam.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
                else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus()) && "YOU_HAVE_REACHED_YOUR_QUESTION_LIMIT".equals(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Attention!");
                    builder.setMessage(response.body().getMessage());
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            clear();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
                else if (response.body() != null) {
                    Toast.makeText(ProfessionalExamActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    if (flag.equals("review")) {
                        quizTakenAnswer.setMarkedForReview(!markedForReview);
                    } else if (flag.equals("answer") || flag.equals("clear")) {
                        if (quizTakenAnswerList != null && quizTakenAnswerList.get(testAdapter.pos).getOptions() != null) {
                            quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                            quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                        }
                        quizQuestionPojos.remove(testAdapter.pos);
                        quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                        for (QuizQuestionOptionPojo o: quizQuestionPojos.get(testAdapter.pos).getOptions()){
                            if (o.getAnswer()){
                                QuizQuestionOptionPojo q = new QuizQuestionOptionPojo();
                                q.setAnswer(true);
                                q.set_id(o.get_id());
                                quizTakenAnswerList.get(testAdapter.pos).getOptions().add(q);
                                quizTakenAnswerList.get(testAdapter.pos).setAnswered(true);
                            }
                        }
                    }
                    testAdapter.notifyDataSetChanged();
                    initView(testAdapter.tests.get(testAdapter.pos));
                }
                if (adapterProgDia != null) {
                    adapterProgDia.cancel();
                }

            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                btn_clear.setEnabled(true);
                if (adapterProgDia != null) {
                    adapterProgDia.cancel();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Network Connection");
                builder.setMessage("Network connection error. Please check your connection.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag.equals("review")) {
                            quizTakenAnswer.setMarkedForReview(!markedForReview);
                        } else if (flag.equals("answer") || flag.equals("clear")) {
                            quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                            quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                            quizQuestionPojos.remove(testAdapter.pos);
                            quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                            for (QuizQuestionOptionPojo o: quizQuestionPojos.get(testAdapter.pos).getOptions()){
                                if (o.getAnswer()){
                                    QuizQuestionOptionPojo q = new QuizQuestionOptionPojo();
                                    q.setAnswer(true);
                                    q.set_id(o.get_id());
                                    quizTakenAnswerList.get(testAdapter.pos).getOptions().add(q);
                                    quizTakenAnswerList.get(testAdapter.pos).setAnswered(true);
                                }
                            }
                        }
                        testAdapter.notifyDataSetChanged();
                        initView(testAdapter.tests.get(testAdapter.pos));
                        dialog.cancel();
                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * Called by the options adapter after a pick. Without an attempt record nothing is sent, and
     * only the adapter's progress dialog is closed. Offline, OK closes that dialog, puts the
     * question copy passed in back at pos and rebuilds the record's picks from it, as the failure
     * paths do.
     */
    @Override
    public void onItemClick(final QuizTakenAnswer quizTakenAnswer, final QuizQuestionPojo quizQuestionPojo, final ProgressDialog progDiaSingleAnswer) {
        if (quizTakenPojo != null) {
            if (CommonUtil.isOnline()) {
                submitSingleAnswer("answer", quizTakenAnswer, false, quizQuestionPojo, progDiaSingleAnswer);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                builder.setCancelable(false);
                builder.setTitle("No Internet Connection");
                builder.setMessage("Internet connection not available. Please switch to better connection.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (progDiaSingleAnswer != null) {
                            progDiaSingleAnswer.cancel();
                        }
                        quizTakenAnswerList.get(testAdapter.pos).setAnswered(false);
                        quizTakenAnswerList.get(testAdapter.pos).getOptions().clear();
                        quizQuestionPojos.remove(testAdapter.pos);
                        quizQuestionPojos.add(testAdapter.pos, quizQuestionPojo);
                        for (QuizQuestionOptionPojo o: quizQuestionPojos.get(testAdapter.pos).getOptions()){
                            if (o.getAnswer()){
                                QuizQuestionOptionPojo q = new QuizQuestionOptionPojo();
                                q.setAnswer(true);
                                q.set_id(o.get_id());
                                quizTakenAnswerList.get(testAdapter.pos).getOptions().add(q);
                                quizTakenAnswerList.get(testAdapter.pos).setAnswered(true);
                            }
                        }
                        testAdapter.notifyDataSetChanged();
                        initView(testAdapter.tests.get(testAdapter.pos));
                        dialog.cancel();
                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            }

        } else if (progDiaSingleAnswer != null) {
            progDiaSingleAnswer.cancel();
        }
    }

    /**
     * Requests a fresh test init for this exam with quizPreview false. For a professional exam, a
     * successful reply puts the quiz, the new attempt record and the answer list into DataHolder
     * under the keys onCreate reads. It then starts a new instance of this activity and finishes
     * this one. EXAM_ALREADY_TAKEN offers an exit, and other rejections show a toast.
     */
    private void reloadExam() {
        RequestBase reqBase = CommonUtil.getApiBasicReq();
        reqBase.getUser().setDeviceType(CoreEnum.DEVICE_TYPE.valueOf("AA"));
        QuizPojo qp = new QuizPojo();
        qp.set_id(quizPojo.get_id());
        qp.setQuizPreview(false);
        reqBase.setQuiz(qp);

        final ProgressDialog progDia = new ProgressDialog(ProfessionalExamActivity.this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        Call<RequestBase> testInitCall = RestApi.examApi.testinit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase);
        testInitCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    JsonUtil.objectToJson(response.body());
                    QuizTakenPojo newQuizTakenPojo = response.body().getQuizTaken();
                    ArrayList<QuizTakenAnswer> quizAnswerList = (ArrayList<QuizTakenAnswer>) response.body().getQuizAnswerList();
                    if (Utils.isProfessionalExam(quizPojo)) {
                        Intent mainIntent = new Intent(ProfessionalExamActivity.this, ProfessionalExamActivity.class);
                        DataHolder.setData("quiz", quizPojo);
                        DataHolder.setData("quizTakenPojo", newQuizTakenPojo);
                        // In the new instance this list becomes priorQuizTakenAnswerList, so
                        // initQuizData resumes from it.
                        DataHolder.setQuizAnswerData("quizTakenAnswer", (ArrayList) quizAnswerList);
                        startActivity(mainIntent);
                        finish();
                    }
                } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus()) && "EXAM_ALREADY_TAKEN".equals(response.body().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionalExamActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Exam Already Taken");
                    builder.setMessage("This exam is already taken. Please exit from the exam.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                    Toast.makeText(ProfessionalExamActivity.this, "Unable to start the exam", Toast.LENGTH_SHORT).show();
                } else if (response.body() != null) {
                    Toast.makeText(ProfessionalExamActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is cancelable and is closed after any reply or failure,
                // unless the activity is already finishing.
                if (!isFinishing()) {
                    progDia.cancel();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (!isFinishing()) {
                    progDia.cancel();
                }
            }
        });
    }

    /**
     * Stores spentTime on the record itself, then sends the record through the single-answer
     * endpoint. Replies and failures are only logged, and nothing is rolled back.
     */
    private void submitTimeSpent(final String flag, final QuizTakenAnswer quizTakenAnswer, int spentTime) {
        QuizTakenPojo requestQuizTakenPojo = new QuizTakenPojo();
        requestQuizTakenPojo.set_id(quizTakenPojo.get_id());
        requestQuizTakenPojo.setQuizId(quizPojo.get_id());
        quizTakenAnswer.setTimespent(spentTime);
        RequestBase reqBase = CommonUtil.getApiBasicReq();
        reqBase.setQuizTaken(requestQuizTakenPojo);
        reqBase.setQuizAnswer(quizTakenAnswer);
        Log.e("REQ", JsonUtil.objectToJson(reqBase));
        Call<RequestBase> submitAnswerCall = RestApi.examApi.submitSingleAns(Constant.getAuth(), Constant.selUserPojo.getLoginId(), reqBase);
        submitAnswerCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
            }
        });
    }

    /**
     * Cancelling the countdown keeps onFinish from starting a timeout submission after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (startCountDownTimer != null) {
            startCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
