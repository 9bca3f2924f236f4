/*
 * Robolectric tests that drive the exam screens through real activities against a test server,
 * then check both the server's JSON collections and the toasts and dialogs the app shows. The
 * helpers chain together: openExams logs in and opens the Exam fragment, openQuiz clicks a list
 * row and builds ExamInfoActivityNew from the intent it started, and startExam presses Start Exam
 * and builds ProfessionalExamActivity the same way. Each step records the intent it caught in
 * static fields (started, main, info, infoIntent), so later helpers and result hand-offs depend on
 * the earlier steps having run in that order. The last group fills DataHolder directly, lets an
 * exam's one-minute timer run out, and reads the score computed on the device.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenchtose.tooltip.Tooltip;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.activity.CustomPDFTronActivity;
import com.telverio.renraria.app.activity.EomrQuizCreationActivity;
import com.telverio.renraria.app.activity.ExamInfoActivityNew;
import com.telverio.renraria.app.activity.ExamInstructionActivity;
import com.telverio.renraria.app.activity.SelectEOMRQuizFileActivity;
import com.telverio.renraria.app.activity.SelectEomrQuestionsOptionActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.ProfessionalExamActivity;
import com.telverio.renraria.app.fragment.ExamFragment;
import com.telverio.renraria.app.fragment.tab.ExamListTab;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenAnswer;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/**
 * Robolectric runs each test on a simulated main looper, so queued work only runs when a test
 * idles the looper or waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    /**
     * Runs before every test: it starts the test server and sets up Picasso's content provider so
     * code that loads images finds Picasso initialized.
     */
    @Before
    public void setUp() {
        TestServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Logs in, starts the main screen and opens the drawer's Exam screen. */
    private static MainActivity openExams(String loginId) throws Exception {
        // Logs in before the activity is built, so MainActivity starts with the user already in
        // place.
        TestServer.login(loginId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that activity setup queued on the main looper before the drawer is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The second argument fires the drawer's selection listener, which is what swaps in the
        // Exam fragment; the same identifier is read back for the badge in the refresh test.
        main.drawerObj.setSelection(13, true);
        // The upcoming tab is created and filled asynchronously, so the wait polls the static
        // current fragment until the tab exists and is resumed.
        TestServer.waitFor(() -> MainActivity.curFragment instanceof ExamFragment
                && ((ExamFragment) MainActivity.curFragment).mSectionsPagerAdapter.uExamTab != null
                && ((ExamFragment) MainActivity.curFragment).mSectionsPagerAdapter.uExamTab.isResumed());
        return main;
    }

    private static ExamFragment exams() {
        // Throws ClassCastException if the current fragment is anything other than the Exam
        // fragment.
        return (ExamFragment) MainActivity.curFragment;
    }

    /** The row titles of a tab. */
    private static String titles(ExamListTab tab) {
        // Only rows that are laid out as children are read, so this reports visible rows, not
        // every adapter item.
        RecyclerView rv = tab.getView().findViewById(R.id.rv_plain_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each title ends with ';', so contains("Algebra Unit Test;") matches a whole title;
            // two rows read as "Chemistry Weekly Test;Algebra Unit Test;".
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.tv_QuizTitle)).getText()).append(';');
        }
        return sb.toString();
    }

    private static int upcomingCount() {
        // Counts every item in the adapter, unlike titles, which only sees laid-out rows.
        return ((RecyclerView) exams().mSectionsPagerAdapter.uExamTab.getView().findViewById(R.id.rv_plain_list)).getAdapter().getItemCount();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the message view of both framework and AppCompat alert dialogs,
        // so this helper serves both kinds.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void examListShowsTheSyncedQuizzesAndRefreshesAfterASync() throws Exception {
        // Checks that the upcoming tab lists the two graded quizzes but not the practice quiz, and
        // that the count stored in preferences matches the adapter; the -1 default makes a missing
        // key fail.
        MainActivity main = openExams("student@academy.example");
        ExamListTab upcoming = exams().mSectionsPagerAdapter.uExamTab;
        assertTrue(titles(upcoming).contains("Chemistry Weekly Test;") && titles(upcoming).contains("Algebra Unit Test;"));
        assertTrue(!titles(upcoming).contains("Kinematics Practice Test"));
        assertEquals(upcomingCount(), main.getSharedPreferences("SP_MBL", 0).getInt("examCount_u3_101_9", -1));

        // deepCopy keeps the new quiz independent of q2, so changing its id and title leaves the
        // original unchanged and the server then holds one more upcoming quiz.
        JsonObject quiz = TestServer.server.find("quizzes", "_id", "q2").deepCopy();
        quiz.addProperty("_id", "q9");
        quiz.addProperty("title", "Biology Test");
        TestServer.server.list("quizzes").add(quiz);
        // The refresh indicator is switched on by hand so the test can check that the sync
        // switches it off again.
        upcoming.swipeRefreshLayout.setRefreshing(true);
        // Runs the quiz sync directly for the stored user, standing in for a pull-to-refresh.
        Constant.getAllQuiz(Constant.selUserPojo, main, true);
        // The tab is looked up afresh on each poll rather than through the local variable.
        TestServer.waitFor(() -> titles(exams().mSectionsPagerAdapter.uExamTab).contains("Biology Test"));
        assertEquals(false, upcoming.swipeRefreshLayout.isRefreshing());
        // The drawer badge on the Exam item must show the same number as the upcoming adapter
        // after the sync.
        assertEquals(String.valueOf(upcomingCount()), ((PrimaryDrawerItem)
                main.drawerObj.getDrawerItem(13)).getBadge().getText().toString());
    }

    /** The attempts of a user at a quiz on the server. */
    private static List<JsonObject> attempts(String quizId, String userId) {
        // StandInServer.str reads a string field; calling equals on the fixed id means a missing
        // field simply fails to match.
        return TestServer.server.where("quizAttempts", a -> quizId.equals(StandInServer.str(a, "quizId"))
                && userId.equals(StandInServer.str(a, "userId")));
    }

    /** The saved answer of a question in the user's only attempt. */
    private static JsonObject saved(String quizId, String userId, String questionId) {
        // get(0) throws if the user has no attempt, so callers must already have saved at least
        // one answer; if the question has no saved answer the method returns null.
        for (JsonElement e : attempts(quizId, userId).get(0).getAsJsonArray("answers")) {
            if (questionId.equals(StandInServer.str(e.getAsJsonObject(), "questionId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Holds the intent caught by the latest waitStarted; every later start overwrites it, so
     * callers copy it when they still need it.
     */
    private static Intent started;

    /** Waits until the activity starts another one of the class, kept in started. */
    private static void waitStarted(Activity from, Class<?> cls) {
        // peek does not consume the started intent, which lets the wait poll it repeatedly; the
        // following get removes it, so the next call needs a fresh start.
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        started = shadowOf(from).getNextStartedActivity();
        // Fails if the activity started any class other than the expected one.
        assertEquals(cls.getName(), started.getComponent().getClassName());
    }

    /** Builds the activity the given one started last (kept in started). */
    private static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        waitStarted(from, cls);
        // Building from the caught intent passes its extras to the new activity; setup takes it
        // through create, start and resume.
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a quiz of a tab (0 upcoming, 1 submitted, 2 practice) of the Exam screen. */
    private static ExamInfoActivityNew openQuiz(MainActivity main, int tab, String title) {
        ((ViewPager) exams().getView().findViewById(R.id.plain_pager)).setCurrentItem(tab, false);
        // Idles the looper after the page switch so the selected tab's view exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ExamFragment.SectionsPagerAdapter pager = exams().mSectionsPagerAdapter;
        // Tab index 0 maps to upcoming, 1 to submitted and any other value to practice.
        ExamListTab list = tab == 0 ? pager.uExamTab : tab == 1 ? pager.sExamTab : pager.pExamTab;
        RecyclerView rv = list.getView().findViewById(R.id.rv_plain_list);
        // Every visible row whose title matches is clicked, and the loop does not stop at the
        // first match.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (title.contentEquals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_QuizTitle)).getText())) {
                rv.getChildAt(i).performClick();
            }
        }
        // The quiz screen must be started for a result with the exam request code, because the
        // graded-exam test later returns a result through that intent.
        assertEquals(ExamInfoActivityNew.EXAM_REQUEST_CODE, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return startNext(main, ExamInfoActivityNew.class);
    }

    /**
     * Set by openQuiz(String, int, String) and read by tests that press buttons on the quiz screen
     * or pass results back up to the main screen.
     */
    private static MainActivity main;
    private static ExamInfoActivityNew info;
    private static Intent infoIntent;

    /** From the launcher's main screen: Exam, the quiz. */
    private static ExamInfoActivityNew openQuiz(String loginId, int tab, String title) throws Exception {
        main = openExams(loginId);
        info = openQuiz(main, tab, title);
        // The quiz screen's intent is copied here because started is overwritten as soon as the
        // exam starts.
        infoIntent = started;
        return info;
    }

    /** From the launcher's main screen: Exam, the quiz, Start Exam. */
    private static ProfessionalExamActivity startExam(String loginId, int tab, String title) throws Exception {
        openQuiz(loginId, tab, title);
        // Pressing Start Exam on the quiz screen starts the exam activity, which is then built
        // from that intent.
        info.findViewById(R.id.btn_StartExam).performClick();
        return startNext(info, ProfessionalExamActivity.class);
    }

    private static View option(Activity exam, int index, int id) {
        // The index is a child position in the options list, so only options that are laid out can
        // be reached.
        RecyclerView rv = exam.findViewById(R.id.rv_question_options);
        return rv.getChildAt(index).findViewById(id);
    }

    /** Performs the action and waits for the toast it ends with. */
    private static void andToast(Runnable action, String toast) {
        // Clearing the toast record first keeps an earlier identical toast from ending the wait
        // too soon.
        ShadowToast.reset();
        action.run();
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The toast shown once an answer has been saved on the server.
     */
    private static final String SENT = "Your answer submitted successfully.";

    @Test
    public void takingAnExamSendsEachAnswerFromTheOptionsAndTheQuestionStrip() throws Exception {
        // The practice quiz has three questions; the timer text has to begin with "00:0".
        ProfessionalExamActivity exam = startExam("student@academy.example", 2, "Kinematics Practice Test");
        assertEquals("Kinematics Practice Test", ((TextView) exam.findViewById(R.id.tv_exam_name)).getText().toString());
        assertEquals(3, ((RecyclerView) exam.findViewById(R.id.rv_question)).getAdapter().getItemCount());
        assertTrue(((TextView) exam.findViewById(R.id.tv_timer)).getText().toString().startsWith("00:0"));

        // Picking the second option of the first question saves that option's id, q1q1o2, as the
        // first saved option.
        andToast(() -> option(exam, 1, R.id.ll_opt).performClick(), SENT);
        assertEquals("q1q1o2", saved("q1", "u3", "q1q1").getAsJsonArray("options").get(0).getAsJsonObject().get("_id").getAsString());

        // Moving to the second question and picking two options leaves both saved, so that
        // question allows several picks.
        exam.btn_next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        andToast(() -> option(exam, 0, R.id.ll_opt).performClick(), SENT);
        andToast(() -> option(exam, 2, R.id.ll_opt).performClick(), SENT);
        assertEquals(2, saved("q1", "u3", "q1q2").getAsJsonArray("options").size());
        // By this point the first question's saved answer has a timespent field.
        assertTrue(saved("q1", "u3", "q1q1").has("timespent"));

        // Jump to the fill-up through the question strip and type the answer.
        ((RecyclerView) exam.findViewById(R.id.rv_question)).getChildAt(2).performClick();
        // Idles so the option list shows the fill-up question chosen in the question strip.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the edit row opens a framework AlertDialog whose custom view has the EditText
        // as its first child.
        option(exam, 0, R.id.ll_edit).performClick();
        android.app.AlertDialog typed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(typed).getView()).getChildAt(0)).setText("m/s2");
        // The positive button sends the typed text, which the server stores as userAnswer and the
        // fill field then displays.
        andToast(() -> typed.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(), SENT);
        assertEquals("m/s2", saved("q1", "u3", "q1q3").getAsJsonArray("options").get(0).getAsJsonObject().get("userAnswer").getAsString());
        assertEquals("m/s2", ((TextView) option(exam, 0, R.id.et_fill).findViewById(R.id.et_fill)).getText().toString());
    }

    @Test
    public void aRefusedAnswerIsRolledBack() throws Exception {
        ProfessionalExamActivity exam = startExam("student@academy.example", 2, "Kinematics Practice Test");
        // Moving the server attempt's endTime one minute into the past makes the server refuse the
        // next answer.
        attempts("q1", "u3").get(0).addProperty("endTime", System.currentTimeMillis() - 60_000);
        // After the refusal the screen must undo the pick, so the option, the answered flag and
        // the server's answer list all stay empty.
        andToast(() -> option(exam, 1, R.id.ll_opt).performClick(), "Exam time is over. Your answer was not saved.");
        assertEquals(Boolean.FALSE, exam.testAdapter.tests.get(0).getOptions().get(1).getAnswer());
        assertEquals(Boolean.FALSE, exam.testAdapter.quizTakenAnswerList.get(0).getAnswered());
        assertEquals(0, attempts("q1", "u3").get(0).getAsJsonArray("answers").size());
    }

    @Test
    public void clearAndMarkForReviewAreSaved() throws Exception {
        ProfessionalExamActivity exam = startExam("student@academy.example", 2, "Kinematics Practice Test");
        andToast(() -> option(exam, 1, R.id.ll_opt).performClick(), SENT);
        SwitchCompat review = exam.findViewById(R.id.sc_review);
        // Sends a down touch before setChecked so the switch toggles as if a user pressed it,
        // rather than only being changed by code.
        andToast(() -> {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state, all
            // zero here apart from the action.
            review.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            review.setChecked(true);
        }, "Your request submitted successfully.");
        assertTrue(saved("q1", "u3", "q1q1").get("markedForReview").getAsBoolean());

        // Clear empties the saved options and sets answered to false on the server, and also
        // resets the option on screen.
        andToast(() -> exam.findViewById(R.id.btn_clear).performClick(), "Clear request submitted successfully.");
        assertEquals(0, saved("q1", "u3", "q1q1").getAsJsonArray("options").size());
        assertEquals(false, saved("q1", "u3", "q1q1").get("answered").getAsBoolean());
        assertEquals(Boolean.FALSE, exam.testAdapter.tests.get(0).getOptions().get(1).getAnswer());
    }

    @Test
    public void sectionInfoShowsATooltipAndTheMenuOpensTheInstructions() throws Exception {
        ProfessionalExamActivity exam = startExam("student@academy.example", 2, "Kinematics Practice Test");
        // The section label is built from the section number and title.
        assertEquals("Section 1: Section A", ((TextView) exam.findViewById(R.id.tv_que_section)).getText().toString());
        View info = exam.findViewById(R.id.ib_section_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        ViewGroup root = exam.findViewById(R.id.root_layout);
        // Pressing section info adds a Tooltip as the last child of the root layout, and the
        // tooltip holds the wv_dec view.
        info.performClick();
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof Tooltip);
        assertTrue(root.getChildAt(root.getChildCount() - 1).findViewById(R.id.wv_dec) != null);

        // clickMenuItem returns true only when the menu handled the item.
        assertTrue(shadowOf(exam).clickMenuItem(R.id.action_instruction));
        Activity instructions = startNext(exam, ExamInstructionActivity.class);
        // The instruction screen is told which exam to show, and its text arrives asynchronously
        // from the server.
        assertEquals("q1", started.getStringExtra("examId"));
        TestServer.waitFor(() -> "Three questions on motion in one dimension.".contentEquals(
                ((TextView) instructions.findViewById(R.id.tv_instruction)).getText()));
    }

    @Test
    public void submitShowsTheSummaryFinishesTheAttemptAndShowsTheScore() throws Exception {
        ProfessionalExamActivity exam = startExam("student@academy.example", 2, "Kinematics Practice Test");
        andToast(() -> option(exam, 1, R.id.ll_opt).performClick(), SENT);
        // With one question answered out of three, the summary must show 1 answered, 2 not visited
        // and 3 in total.
        exam.findViewById(R.id.btn_submit).performClick();
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) summary.findViewById(R.id.tv_que_ans)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.tv_que_not_visited)).getText().toString());
        assertEquals("3", ((TextView) summary.findViewById(R.id.tv_que_total)).getText().toString());
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The summary is still the latest dialog right after the click, so the wait also requires
        // a different dialog carrying the success message.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != summary && ShadowDialog.getLatestDialog().isShowing()
                && "Your exam submitted successfully.".equals(message(ShadowDialog.getLatestDialog())));
        assertTrue(attempts("q1", "u3").get(0).get("quizFinish").getAsBoolean());
        // The server marks the attempt finished and records 2 marks for the single correct pick.
        assertEquals(2.0, attempts("q1", "u3").get(0).get("marksObtained").getAsDouble(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button leads to the result dialog; 2 marks out of a total of 7 gives 2 / 7
        // = 0.2857, shown as 28.57 %.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Marks Obtained : 2\nTotal Marks    : 7\nPercentage     : 28.57 %\n\nNote : Report will be generated soon.",
                message(ShadowDialog.getLatestDialog()));
        // Confirming the result dialog returns to the main screen and finishes the exam activity.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitStarted(exam, MainActivity.class);
        assertTrue(exam.isFinishing());
    }

    private static AlertDialog latest() {
        // Throws ClassCastException when the latest dialog is a framework AlertDialog and not an
        // AppCompat one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog with this message. */
    private static AlertDialog dialog(String text) {
        // startsWith allows messages whose ending changes, such as a publish date or a score; the
        // instanceof check skips framework dialogs.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && message(ShadowDialog.getLatestDialog()).startsWith(text));
        return latest();
    }

    @Test
    public void aGradedExamShowsThePublishDateAndTheMainScreenSyncsItIntoSubmitted() throws Exception {
        // Chemistry Weekly Test is a graded upcoming exam; its intent is copied because later
        // starts replace started.
        ProfessionalExamActivity exam = startExam("student@academy.example", 0, "Chemistry Weekly Test");
        Intent examIntent = started;
        andToast(() -> option(exam, 0, R.id.ll_opt).performClick(), SENT);
        exam.findViewById(R.id.btn_submit).performClick();
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Your exam submitted successfully.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // For a graded exam, a notice of the publish date follows the success dialog, and
        // confirming it finishes the exam with result code 2.
        dialog("Your result will be published on ").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(exam::isFinishing);
        assertEquals(2, shadowOf(exam).getResultCode());

        // Results are passed back by hand along the chain: the exam's code 2 goes to the quiz
        // screen, which finishes with RESULT_OK, and that result goes to the main screen.
        shadowOf(info).receiveResult(examIntent, 2, shadowOf(exam).getResultIntent());
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(infoIntent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // After the main screen syncs, the quiz appears only in the submitted tab and the stored
        // upcoming count follows the smaller list.
        TestServer.waitFor(() -> titles(exams().mSectionsPagerAdapter.sExamTab).equals("Chemistry Weekly Test;"));
        assertTrue(!titles(exams().mSectionsPagerAdapter.uExamTab).contains("Chemistry"));
        assertEquals(upcomingCount(), main.getSharedPreferences("SP_MBL", 0).getInt("examCount_u3_101_9", -1));
    }

    @Test
    public void whenTheTimeIsUpTheExamEndsWithTheResult() throws Exception {
        openQuiz("student@academy.example", 2, "Kinematics Practice Test").findViewById(R.id.btn_StartExam).performClick();
        // The intent is caught here but the activity is not built yet, so the deadline can be
        // changed first.
        waitStarted(info, ProfessionalExamActivity.class);
        ((QuizTakenPojo) DataHolder.getData("quizTakenPojo")).setEndTime(new Date(System.currentTimeMillis() + 60_000));
        ProfessionalExamActivity exam = Robolectric.buildActivity(ProfessionalExamActivity.class, started).setup().get();
        // Moving the looper clock forward 61 seconds takes it past the deadline, so the timer
        // shows "Times Up" and the automatic submit dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Times Up", ((TextView) exam.findViewById(R.id.tv_timer)).getText().toString());
        dialog("Exam Time is Up. Exam will be submitted Automatically").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Your exam submitted successfully.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(attempts("q1", "u3").get(0).get("quizFinish").getAsBoolean());
        // No answer was picked, so the result reports 0 marks.
        dialog("Marks Obtained : 0\n");
    }

    @Test
    public void reviewShowsThePicksRightOrWrongWithTheirMarks() throws Exception {
        openQuiz("student@academy.example", 0, "Algebra Unit Test").findViewById(R.id.btn_StartExam).performClick();
        // Starting a quiz that was already taken shows a notice; confirming it opens the exam in
        // review mode.
        dialog("This exam is already taken.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProfessionalExamActivity exam = startNext(info, ProfessionalExamActivity.class);
        int green = exam.getColor(R.color.green);
        int red = exam.getColor(R.color.red500);
        // In review mode the explanation is shown and the mark-for-review row is hidden.
        assertTrue(exam.reviewMode);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_explanation).getVisibility());
        assertEquals(View.GONE, exam.findViewById(R.id.ll_review).getVisibility());
        // The first question scored full marks, and its correct pick is tinted green with
        // SRC_ATOP.
        assertEquals("Marks 2/2", ((TextView) exam.findViewById(R.id.tv_marksObtained)).getText().toString());
        assertEquals(new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_ATOP), ((ImageView) option(exam, 1, R.id.iv_opt)).getColorFilter());

        exam.btn_next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second question lost 0.5 marks: the wrong pick at index 3 is red and the correct
        // option at index 2 is green.
        assertEquals("Marks -0.5/2", ((TextView) exam.findViewById(R.id.tv_marksObtained)).getText().toString());
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), ((ImageView) option(exam, 3, R.id.iv_opt)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_ATOP), ((ImageView) option(exam, 2, R.id.iv_opt)).getColorFilter());

        exam.btn_next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third question has a comprehension passage; its fill field shows the saved answer
        // and a green circle marks it as correct.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.wv_comprehension).getVisibility());
        assertEquals("12.0", ((TextView) option(exam, 0, R.id.et_fill)).getText().toString());
        assertEquals(R.drawable.ic_green_cricle, shadowOf(((ImageView) option(exam, 0, R.id.iv_edit)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void readModeShowsTheQuestionsWithTheirAnswersToStaff() throws Exception {
        // A staff login opens the same quiz with Read Exam and gets read mode, which shows the
        // explanation and hides Clear.
        openQuiz("admin@academy.example", 2, "Kinematics Practice Test").findViewById(R.id.btn_ReadExam).performClick();
        ProfessionalExamActivity exam = startNext(info, ProfessionalExamActivity.class);
        assertTrue(exam.readMode);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_explanation).getVisibility());
        assertEquals(View.GONE, exam.findViewById(R.id.btn_clear).getVisibility());
        // Read mode marks the key option with a checked radio icon and the others with unchecked
        // ones.
        assertEquals(R.drawable.ic_radio_button_checked_black_24dp,
                shadowOf(((ImageView) option(exam, 1, R.id.iv_opt)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp,
                shadowOf(((ImageView) option(exam, 0, R.id.iv_opt)).getDrawable()).getCreatedFromResId());
        // Only reading the quiz leaves no attempt on the server for the staff user.
        assertTrue(attempts("q1", "u1").isEmpty());
    }

    // ---- eOMR quiz creation

    private static EomrQuizCreationActivity openEomr() throws Exception {
        // Staff open the OMR quiz from the practice tab and press Edit Quiz; the helper returns
        // once the latest dialog has closed.
        openQuiz("admin@academy.example", 2, "Physics OMR Mock").findViewById(R.id.btn_EditQuiz).performClick();
        EomrQuizCreationActivity eomr = startNext(info, EomrQuizCreationActivity.class);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return eomr;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void quizCreationLoadsTheQuizAndRenamesIt() throws Exception {
        EomrQuizCreationActivity eomr = openEomr();
        // The loaded fields are, in order, name, sections, questions, options and duration.
        assertEquals("Physics OMR Mock|1|10|4|60", text(eomr, R.id.et_QuizName) + "|" + text(eomr, R.id.et_NoOfSections) + "|"
                + text(eomr, R.id.et_NoOfQuestion) + "|" + text(eomr, R.id.et_NoOfOptions) + "|" + text(eomr, R.id.et_QuizDuration));
        assertEquals(1, ((RecyclerView) eomr.findViewById(R.id.rv_SectionsList)).getAdapter().getItemCount());

        ((TextView) eomr.findViewById(R.id.et_QuizName)).setText("Physics OMR Mock 2");
        // The name is saved when its field loses focus, so focus moves to the duration field and
        // the test waits for the server title to change.
        eomr.findViewById(R.id.et_QuizName).requestFocus();
        eomr.findViewById(R.id.et_QuizDuration).requestFocus();
        TestServer.waitFor(() -> "Physics OMR Mock 2".equals(StandInServer.str(TestServer.server.find("quizzes", "_id", "q3"), "title")));
    }

    @Test
    public void proceedSavesTheSectionsAndGeneratesTheQuestions() throws Exception {
        EomrQuizCreationActivity eomr = openEomr();
        ((TextView) eomr.findViewById(R.id.et_NoOfSections)).setText("2");
        // Changing the section count rebuilds the section list once the looper is idled, giving
        // two rows here.
        RecyclerView sections = eomr.findViewById(R.id.rv_SectionsList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sections.getAdapter().getItemCount());
        ((TextView) sections.getChildAt(1).findViewById(R.id.et_SectionName)).setText("Mechanics");
        // Proceed saves the sections and generates the questions from the counts: 10 questions
        // with 4 options each, and the second section named Mechanics.
        eomr.findViewById(R.id.btn_Proceed).performClick();
        Activity next = startNext(eomr, SelectEomrQuestionsOptionActivity.class);
        JsonObject quiz = TestServer.server.find("quizzes", "_id", "q3");
        assertEquals("Mechanics", quiz.getAsJsonArray("sectionList").get(1).getAsJsonObject().get("title").getAsString());
        assertEquals(10, quiz.getAsJsonArray("questions").size());
        assertEquals(4, quiz.getAsJsonArray("questions").get(9).getAsJsonObject().getAsJsonArray("options").size());
        assertTrue(text(next, R.id.tv_quiz_summary).startsWith("Questions : 10"));
    }

    @Test
    public void aQuestionPaperIsUploadedViewedAndDeleted() throws Exception {
        EomrQuizCreationActivity eomr = openEomr();
        // Turning on the switch shows the extra parameters, including the question-paper upload.
        eomr.findViewById(R.id.switch1).performClick();
        assertEquals(View.VISIBLE, eomr.findViewById(R.id.cv_MoreParameters).getVisibility());
        eomr.findViewById(R.id.tv_UploadQuestionFile).performClick();
        // The upload is started for a result with request code 1013.
        assertEquals(1013, shadowOf(eomr).peekNextStartedActivityForResult().requestCode);
        SelectEOMRQuizFileActivity select = startNext(eomr, SelectEOMRQuizFileActivity.class);
        Intent selectIntent = started;
        // A small PDF-like file is written to the cache to act as the file picked in the chooser.
        File paper = new File(select.getCacheDir(), "paper.pdf");
        Files.write(paper.toPath(), "%PDF-1.4 paper".getBytes());
        // The select screen opens an ACTION_GET_CONTENT chooser, and the test answers it with the
        // file's URI.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(paper)));
        TestServer.waitFor(select::isFinishing);
        // The stored name is built from the quiz id, "QP" and the file name, and the server keeps
        // the same value in gfsqueid.
        assertEquals("q3-QP-paper.pdf", shadowOf(select).getResultIntent().getStringExtra("fileName"));
        assertEquals("q3-QP-paper.pdf", StandInServer.str(TestServer.server.find("quizzes", "_id", "q3"), "gfsqueid"));

        // Passing the result back makes the creation screen show the file row with its name.
        shadowOf(eomr).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        TestServer.waitFor(() -> eomr.findViewById(R.id.ll_QPFile).getVisibility() == View.VISIBLE);
        assertEquals("q3-QP-paper.pdf", text(eomr, R.id.tv_QuestionFile));
        eomr.findViewById(R.id.tv_ViewQPFile).performClick();
        // Viewing the paper opens the PDF viewer with a path to a file that exists on the device.
        waitStarted(eomr, CustomPDFTronActivity.class);
        assertTrue(new File(started.getStringExtra("filePath")).exists());

        // Delete asks for confirmation in a framework dialog; confirming it hides the row and
        // removes gfsqueid from the server quiz.
        eomr.findViewById(R.id.tv_DeleteQPFile).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> eomr.findViewById(R.id.ll_QPFile).getVisibility() == View.GONE);
        assertEquals(null, StandInServer.str(TestServer.server.find("quizzes", "_id", "q3"), "gfsqueid"));
    }

    // ---- the score computed on the device (G3 section 8)

    /**
     * The result of a practice quiz (10 marks) with these questions and earlier answers once its time
     * is up. JSON with single quotes.
     */
    private static String score(String questions, String answers) {
        // Sets the user and the quiz straight into static state, so no login or list is involved;
        // every single quote in the JSON becomes a double quote, which means texts cannot contain
        // apostrophes.
        Constant.selUserPojo = JsonUtil.jsonToObject("{'_id':'u3','loginId':'student@academy.example','inst_id':'101'}", UserPojo.class);
        DataHolder.setData("quiz", JsonUtil.jsonToObject(("{'_id':'qs','title':'Rules','practiceMode':true,'examDuration':1,"
                + "'totalMarks':10.0,'sectionList':[],'questions':" + questions + "}").replace('\'', '"'), QuizPojo.class));
        // The attempt id "none" is not on the server, and its deadline is one minute ahead.
        QuizTakenPojo taken = new QuizTakenPojo();
        taken.set_id("none");
        taken.setEndTime(new Date(System.currentTimeMillis() + 60_000));
        DataHolder.setData("quizTakenPojo", taken);
        DataHolder.setQuizAnswerData("quizTakenAnswer", JsonUtil.jsonArrayToListObject(answers.replace('\'', '"'), QuizTakenAnswer.class));
        // Built without an intent, the activity reads the quiz, the attempt and the earlier
        // answers from DataHolder.
        Robolectric.buildActivity(ProfessionalExamActivity.class).setup();
        // 61 seconds takes the clock past the deadline, so the time-up dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        dialog("Exam Time is Up.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The attempt is not on the server, so the finish request fails; Close shows the result.
        dialog("Due to network failure").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String result = message(latest());
        // Keeps the text before " %", so "Percentage     : 40 %" ends as "Percentage     : 40";
        // the call throws if the message has no " %".
        return result.substring(0, result.indexOf(" %"));
    }

    /** A question: id, qtype, points, negpoints, partialMark (or null), options as id:title:isKey. */
    private static String q(String id, String type, double points, double neg, String partial, String... options) {
        // Each option string is split on ':', so titles cannot contain a colon; the third part is
        // written into the JSON without quotes as the answer flag.
        StringBuilder o = new StringBuilder();
        for (String opt : options) {
            String[] p = opt.split(":");
            o.append(o.length() > 0 ? "," : "").append("{'_id':'").append(p[0]).append("','title':'").append(p[1])
                    .append("','answer':").append(p[2]).append('}');
        }
        // The question's title is its id, and partialMark is inserted as raw JSON, only when it is
        // not null.
        return "{'_id':'" + id + "','title':'" + id + "','qtype':{'type':'" + type + "'},'points':" + points + ",'negpoints':" + neg
                + (partial != null ? ",'partialMark':" + partial : "") + ",'options':[" + o + "]}";
    }

    /** An earlier answer: question id and the picked option ids (or option id=typed text). */
    private static String a(String questionId, String... picks) {
        // Each pick is saved as an option with answer true.
        StringBuilder o = new StringBuilder();
        for (String pick : picks) {
            // A pick is split on '=', and only the text between the first and second '=' is used
            // as userAnswer.
            String[] p = pick.split("=");
            o.append(o.length() > 0 ? "," : "").append("{'_id':'").append(p[0]).append("','answer':true")
                    .append(p.length > 1 ? ",'userAnswer':'" + p[1] + "'" : "").append('}');
        }
        // Every earlier answer is marked answered.
        return "{'questionId':'" + questionId + "','answered':true,'options':[" + o + "]}";
    }

    @Test
    public void choiceAnswersScoreOnlyWithEveryPickCorrectAndWrongOnesLoseTheNegativeMarks() {
        // The multiple-choice set has one key, a; the checkbox set has two keys, a and b, and one
        // wrong option, x.
        String[] mcq = {"a:A:true", "b:B:false"};
        String[] boxes = {"a:A:true", "b:B:true", "x:X:false"};
        // The six questions cover a correct pick, wrong picks with negative and positive
        // negpoints, a checkbox answer with only one of its two keys, one that includes the wrong
        // box, and an unanswered question; the total of -1 out of 10 gives -10.
        assertEquals("Marks Obtained : -1\nTotal Marks    : 10\nPercentage     : -10", score("[" + String.join(",",
                q("c1", "multiplechoice", 2, -0.5, null, mcq), q("c2", "multiplechoice", 2, 0.5, null, mcq),
                q("c3", "multiplechoice", 2, -0.5, null, mcq), q("c4", "checkboxes", 3, 1, null, boxes),
                q("c5", "checkboxes", 3, 1, null, boxes), q("c6", "multiplechoice", 2, 1, null, mcq)) + "]",
                "[" + String.join(",", a("c1", "a"), a("c2", "b"), a("c3", "b"), a("c4", "a"), a("c5", "a", "x")) + "]"));
    }

    @Test
    public void partialMarksGoByTheNumberOfCorrectPicks() {
        // The partialMark maps are keyed by the number of correct picks, plus a "-1" entry.
        String[] boxes = {"a:A:true", "b:B:true", "x:X:false"};
        // Full picks, a single correct pick and wrong picks, with and without negpoints, add up to
        // 4 out of 10, which gives 40.
        assertEquals("Marks Obtained : 4\nTotal Marks    : 10\nPercentage     : 40", score("[" + String.join(",",
                q("p1", "checkboxes", 2, 0, "{'1':1.0,'2':3.0}", boxes), q("p2", "checkboxes", 2, 0, "{'1':1.0,'2':3.0}", boxes),
                q("p3", "checkboxes", 2, 0, "{'1':1.0,'-1':-1.5}", boxes), q("p4", "checkboxes", 2, 0.5, "{'1':1.0}", boxes),
                q("p5", "checkboxes", 2, 0, "{'1':1.0}", boxes)) + "]",
                "[" + String.join(",", a("p1", "a", "b"), a("p2", "a"), a("p3", "x"), a("p4", "x"), a("p5", "a", "b")) + "]"));
    }

    @Test
    public void fillUpsCompareTheTypedTextWithoutTagsAndIntegersAsNumbers() {
        // The keys cover an HTML-tagged formula, an integer compared with "5.0", a wrong word with
        // 0.5 negpoints, and a key made only of a tag; the total of 1.5 out of 10 gives 15.
        assertEquals("Marks Obtained : 1.5\nTotal Marks    : 10\nPercentage     : 15", score("[" + String.join(",",
                q("f1", "FILL_UP", 1, 0, null, "o:<p>H<sub>2</sub>O&nbsp;</p>:true"), q("f2", "INTEGER_BASED_FILL_UP", 1, 0, null, "o:5:true"),
                q("f3", "INTEGER_BASED_FILL_UP", 1, 0.5, null, "o:5:true"), q("f4", "FILL_UP", 1, 0, null, "o:<img src=k>:true")) + "]",
                "[" + String.join(",", a("f1", "o=h2o"), a("f2", "o=5.0"), a("f3", "o=five"), a("f4", "o=<img src=k>")) + "]"));
    }
}
