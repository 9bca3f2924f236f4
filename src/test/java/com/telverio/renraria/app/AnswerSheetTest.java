/*
 * Drives the answer-sheet checking screen through Robolectric, from login to submit. Each test
 * logs in with TestServer, opens an Assessment list from the MainActivity drawer and taps a row,
 * so MainActivity starts CheckingAnswerSheetActivity for result; the test then builds that
 * activity from the captured intent. Helpers send synthetic touch events to
 * AnswerSheetEditAdapter.curZoomlayout, choose tools from the FAB popup and fill the marks dialog.
 * Assertions read the screen's views, the drawing model's paths and comments, files under external
 * storage and the records in TestServer.server. The static AnswerSheetEditAdapter.drawingView is
 * shared state that setUp clears, and assessment and start set main and sheet, so both must run
 * before the page and tool helpers.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.activity.CheckingAnswerSheetActivity;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.recoding.RecordingService;
import com.telverio.renraria.app.activity.stylus.StylusScalableActivity;
import com.telverio.renraria.app.adapter.AnswerSheetEditAdapter;
import com.telverio.renraria.app.fragment.AssessmentFragment;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.StandInServer;

/** Issue 11: checking answer sheets from the Assessment screens: pages, ink, marks, the FAB tools. */
@RunWith(RobolectricTestRunner.class)
public class AnswerSheetTest {

    /**
     * Login ids for TestServer.login: the checker's Student View shows two sheets and the admin's
     * Exam View three, the counts that assessment waits for.
     */
    private static final String CHECKER = "professor@academy.example", ADMIN = "admin@academy.example";
    /**
     * Set by assessment; open takes the started intent from it, and tests later deliver results
     * back to it.
     */
    private MainActivity main;
    /**
     * Set by start; tool, marks and the tests read it, so a relaunch through start replaces the
     * screen they act on.
     */
    private CheckingAnswerSheetActivity sheet;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before any activity is built, since login, the lists and the page data all come
        // from it.
        TestServer.start();
        // Picasso's content provider is created by hand so Picasso has a context when the screens
        // load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Cleared so that start's wait ends only once the newly built screen has set its own page
        // view, not one left from an earlier test.
        AnswerSheetEditAdapter.drawingView = null;
    }

    /** Logs in, opens Assessment / view from the drawer and returns its rows as shown. */
    private RecyclerView assessment(String loginId, String view, int rows) throws Exception {
        // Login comes first so MainActivity is built as that user.
        TestServer.login(loginId);
        // Built visible so its views can be measured, laid out and clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestServer.waitFor(() -> MainActivity.curFragment != null);
        // Opened without animation (false) so its list can be laid out and tapped at once.
        main.drawerObj.getDrawerLayout().openDrawer(GravityCompat.START, false);
        // The first tap opens the Assessment entry so that the view named next can be found and
        // tapped.
        click(main.drawerObj.getRecyclerView(), "Assessment");
        click(main.drawerObj.getRecyclerView(), view);
        // Right after the tap curFragment may still be a fragment without rv_plain_list, so the
        // wait looks for the list itself.
        TestServer.waitFor(() -> MainActivity.curFragment.getView() != null && MainActivity.curFragment.getView().findViewById(R.id.rv_plain_list) != null);
        RecyclerView list = MainActivity.curFragment.getView().findViewById(R.id.rv_plain_list);
        // Waits for exactly rows items, so the caller's count also checks what the list loaded.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Taps a row of the list and opens the checking screen MainActivity was asked to start (2000). */
    private Intent open(RecyclerView list, String row) {
        click(list, row);
        // Takes the oldest for-result start still queued on MainActivity's shadow, which must
        // carry request code 2000.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2000, started.requestCode);
        // Robolectric only records the start, so the intent is replayed into a real
        // CheckingAnswerSheetActivity.
        start(started.intent);
        // Returned so a test can relaunch the screen with it or deliver a result for it back to
        // main.
        return started.intent;
    }

    private void start(Intent intent) {
        // Built visible so pages are laid out and touch events reach curZoomlayout.
        sheet = Robolectric.buildActivity(CheckingAnswerSheetActivity.class, intent).setup().visible().get();
        // Ready once the pager has an adapter and the first page has set drawingView; this is why
        // drawingView is cleared before each start.
        TestServer.waitFor(() -> sheet.view_pager.getAdapter() != null && AnswerSheetEditAdapter.drawingView != null);
    }

    private static void layout(View v) {
        // Exactly 1080 px wide and at most 6000 px tall; a RecyclerView creates its child views
        // only once measured and laid out, so without this find and rows would see none.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static <T extends View> T find(View root, String text, Class<T> type) {
        // Depth-first with the root checked first: a view matches when it has the type and text is
        // either null or equals the text of a TextView; find(decor, null, EditText.class) returns
        // the first EditText in tree order.
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // The instanceof test in the loop condition makes the loop empty for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = find(((ViewGroup) root).getChildAt(i), text, type);
            if (v != null) return v;
        }
        // Returns null when no view in the tree matches; click turns that into an assertion
        // failure that names the text.
        return null;
    }

    private static void click(View root, String text) {
        // Laid out first so the rows of a RecyclerView exist as views to search.
        layout(root);
        View v = find(root, text, TextView.class);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        TestServer.waitFor(() -> true);
    }

    private static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> out = new ArrayList<>();
        // Each laid-out child is cast to TextView, so a row's root must be the TextView itself;
        // only rows within the 6000 px height are read.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i)).getText().toString());
        return out;
    }

    /** Picks a tool of the FAB menu. */
    private void tool(String title) {
        // The FAB shows fabMenu, whose view tree click then lays out and searches for the tool's
        // title.
        sheet.fab.performClick();
        assertTrue(sheet.fabMenu.isShowing());
        click(sheet.fabMenu, title);
    }

    private static void touch(View v, int action, float x, float y) {
        // A single-pointer event with downTime, eventTime and metaState all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void stroke(float x, float y) {
        // One stroke goes down at (x, y), moves once to (x + 40, y + 20) and lifts at (x + 80, y +
        // 40); stroke(100, 100) ends at (180, 140).
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_DOWN, x, y);
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_MOVE, x + 40, y + 20);
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_UP, x + 80, y + 40);
    }

    private static int strokes() {
        // Counts every entry of the current page's drawing model; the undo tests show that marks
        // and text marks count too, e.g. a stroke plus a 20 mark gives 2.
        return AnswerSheetEditAdapter.drawingView.drawingViewModel.getmPaths().size();
    }

    /** In marks mode, taps the page and gives a mark (whole, quarter index) or, when text is set, a text. */
    private void mark(int whole, int quarter, String text) {
        // In marks mode the press alone opens the mark dialog; no move or up event is sent.
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_DOWN, 150, 200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first picker is set to whole + 20 and the second to the quarter index: mark(3, 2,
        // null) sets 23 and 2, and the toolbar then reads 3.5; mark(1, 1, null) adds 1.25.
        if (text != null) {
            // The switch turns the dialog to text entry before et_comments is filled.
            dialog.findViewById(R.id.simpleSwitch).performClick();
            ((EditText) dialog.findViewById(R.id.et_comments)).setText(text);
        } else {
            ((NumberPicker) dialog.findViewById(R.id.np_number_picker1)).setValue(whole + 20);
            ((NumberPicker) dialog.findViewById(R.id.np_number_picker2)).setValue(quarter);
        }
        // Confirms the mark; the assertion after it requires that confirming also dismisses the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    private String marks() {
        // Toolbar text in the form "obtained / total", e.g. "3.5 / 20", with whole numbers shown
        // without a decimal point ("20 / 20").
        return ((TextView) sheet.findViewById(R.id.tv_marks)).getText().toString();
    }

    private static List<JsonObject> attachments(String kind) {
        // Returns the records in assessmentAttachments whose kind field equals kind, e.g. COMMENT,
        // FILE or VOICE_NOTE.
        return TestServer.server.where("assessmentAttachments", a -> kind.equals(StandInServer.str(a, "kind")));
    }

    @Test
    public void job1PagesAreWrittenThenPagedWithTheirInkKept() throws Exception {
        RecyclerView list = assessment(CHECKER, "Student View", 2);
        assertEquals(List.of("Riya Sharma - Mechanics Descriptive Test", "Kabir Singh - Organic Chemistry Descriptive Test"), rows(list));
        open(list, "Riya Sharma - Mechanics Descriptive Test");

        // Each of the three pages of as1 that the server stores as Base64 must arrive byte for
        // byte as annotation/as1A_<page>.jpg under external storage, page 0 first.
        for (int i = 0; i < 3; i++) {
            byte[] stored = Base64.getDecoder().decode(StandInServer.str(TestServer.server.where("answerSheetPages",
                    p -> "as1".equals(StandInServer.str(p, "assessmentId"))).get(i), "data"));
            assertArrayEquals(stored, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "oxloop/annotation/as1A_" + i + ".jpg").toPath()));
        }
        // The page counter is 1-based, while the file names and drawingViewPageMap are 0-based.
        assertEquals("1 / 3", sheet.tv_page_number.getText().toString());
        assertEquals(View.INVISIBLE, sheet.main_prev.getVisibility());
        // One stroke on the first page, to check that it survives paging.
        stroke(100, 100);

        sheet.main_next.performClick();
        // The page left is drawn and saved on the UI thread, before the click returns.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "oxloop/updated/0_AA.png").exists());
        // The page change itself is awaited, unlike the saved file.
        TestServer.waitFor(() -> "2 / 3".equals(sheet.tv_page_number.getText().toString()));
        // The second page opens with no paths of its own.
        assertEquals(0, strokes());
        sheet.main_next.performClick();
        TestServer.waitFor(() -> "3 / 3".equals(sheet.tv_page_number.getText().toString()));
        assertEquals(View.INVISIBLE, sheet.main_next.getVisibility());
        // drawingViewPageMap keeps page 0's model, with its one stroke, while other pages are
        // shown.
        assertEquals(1, sheet.drawingViewPageMap.get(0).getmPaths().size());

        // Two steps back; only the second waits until the counter reads "1 / 3".
        sheet.main_prev.performClick();
        TestServer.waitFor(() -> true);
        sheet.main_prev.performClick();
        TestServer.waitFor(() -> "1 / 3".equals(sheet.tv_page_number.getText().toString()));
        // Returning to the first page restores its stroke from that map.
        assertEquals(1, strokes());
    }

    @Test
    public void job2InkIsDrawnUndoneAndRedone() throws Exception {
        RecyclerView list = assessment(ADMIN, "Exam View", 3);
        ((AssessmentFragment) MainActivity.curFragment).showSubjectiveExamList(1, 20, "organic");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        open(list, "Organic Chemistry Descriptive Test - Kabir Singh");
        // Two strokes in different places give two paths.
        stroke(50, 50);
        stroke(60, 200);
        assertEquals(2, strokes());
        // Undo and Redo from the FAB menu each change the count by one.
        tool("Undo");
        assertEquals(1, strokes());
        tool("Redo");
        assertEquals(2, strokes());
    }

    @Test
    public void job3MarksAddUpInTheToolbarTextIsWrittenAndTheTotalIsSubmitted() throws Exception {
        RecyclerView list = assessment(CHECKER, "Student View", 2);
        Intent opened = open(list, "Riya Sharma - Mechanics Descriptive Test");
        // Nothing marked yet; the total of 20 comes from the quiz.
        assertEquals("0 / 20", marks());
        // iv_score switches the page to marks mode, where a press opens the mark dialog.
        sheet.findViewById(R.id.iv_score).performClick();
        // 3 whole plus quarter index 2 gives 3.5.
        mark(3, 2, null);
        assertEquals("3.5 / 20", marks());
        // Each mark adds a comment entry whose index 2 holds the shown text, here "3.5".
        String[] entry = AnswerSheetEditAdapter.drawingView.drawingViewModel.getComment().get(0);
        assertEquals("3.5", entry[2]);
        // A text mark is stored as the second entry and leaves the total at 3.5.
        mark(0, 0, "See step 2");
        assertEquals("See step 2", AnswerSheetEditAdapter.drawingView.drawingViewModel.getComment().get(1)[2]);
        assertEquals("3.5 / 20", marks());

        sheet.findViewById(R.id.tv_submit).performClick();
        TestServer.waitFor(sheet::isFinishing);
        assertEquals(CheckingAnswerSheetActivity.RESULT_OK, shadowOf(sheet).getResultCode());
        // The server now has as1 as CHECKED, with the toolbar's 3.5 as marksObtained.
        JsonObject stored = TestServer.server.find("assessments", "_id", "as1");
        assertEquals("CHECKED", StandInServer.str(stored, "status"));
        assertEquals(3.5, stored.get("marksObtained").getAsDouble(), 0);

        // The result goes back to MainActivity under the intent it started, and the reloaded list
        // no longer holds the checked sheet.
        shadowOf(main).receiveResult(opened, CheckingAnswerSheetActivity.RESULT_OK, null);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Kabir Singh - Organic Chemistry Descriptive Test"), rows(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void submitSendsTheCheckedPageWithItsInkAndTheServerHandsItOut() throws Exception {
        Intent opened = open(assessment(CHECKER, "Student View", 2), "Riya Sharma - Mechanics Descriptive Test");
        stroke(100, 100);
        sheet.findViewById(R.id.tv_submit).performClick();
        TestServer.waitFor(sheet::isFinishing);
        List<JsonObject> pages = TestServer.server.where("answerSheetPages", p -> "as1".equals(StandInServer.str(p, "assessmentId")));
        // checkedData is sent only for the page that was drawn on, page 0.
        assertEquals(List.of(true, false, false), List.of(pages.get(0).has("checkedData"), pages.get(1).has("checkedData"), pages.get(2).has("checkedData")));
        // The uploaded page is decoded and scanned for at least one pixel exactly equal to
        // holo_red_dark.
        byte[] checked = Base64.getDecoder().decode(StandInServer.str(pages.get(0), "checkedData"));
        Bitmap page = BitmapFactory.decodeByteArray(checked, 0, checked.length);
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int ink = app.getColor(android.R.color.holo_red_dark);
        assertTrue("the ink's colour", java.util.Arrays.stream(pixels).anyMatch(p -> p == ink));

        // Cleared so start waits for the relaunched screen's page rather than returning at once.
        AnswerSheetEditAdapter.drawingView = null;
        start(opened);
        // On relaunch page 0's file equals the checked image the server returned, not the first
        // scan.
        assertArrayEquals(checked, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "oxloop/annotation/as1A_0.jpg").toPath()));
    }

    @Test
    public void undoAndRedoTakeMarksOffAndPutThemBackAndTheServerRefusesTooManyMarks() throws Exception {
        open(assessment(CHECKER, "Student View", 2), "Riya Sharma - Mechanics Descriptive Test");
        // After the two marks below, the history holds the stroke, the 20 mark and the 1.25 mark,
        // in that order.
        stroke(40, 40);
        sheet.findViewById(R.id.iv_score).performClick();
        // 20 + 1.25 = 21.25, above the total of 20; the screen accepts it and the server refuses
        // it.
        mark(20, 0, null);
        mark(1, 1, null);
        assertEquals("21.25 / 20", marks());
        // Undo takes off the last mark first (21.25 becomes 20), and redo puts it back.
        AnswerSheetEditAdapter.drawingView.undo();
        assertEquals("20 / 20", marks());
        AnswerSheetEditAdapter.drawingView.redo();
        assertEquals("21.25 / 20", marks());

        // Refused: the toast states the server's rule and the screen stays open.
        sheet.findViewById(R.id.tv_submit).performClick();
        TestServer.waitFor(() -> "Marks obtained must be a number up to the total marks (20).".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isFinishing());

        // Three undos empty the history: the 1.25 mark, the 20 mark, then the stroke.
        for (int i = 0; i < 3; i++) AnswerSheetEditAdapter.drawingView.undo();
        assertEquals("0 / 20", marks());
        assertEquals(0, strokes());
        // An undo with nothing left changes nothing; the two redos that follow restore the stroke
        // and then the 20 mark, so the count is 2 and the total 20.
        AnswerSheetEditAdapter.drawingView.undo();
        AnswerSheetEditAdapter.drawingView.redo();
        AnswerSheetEditAdapter.drawingView.redo();
        assertEquals("20 / 20", marks());
        assertEquals(2, strokes());
    }

    @Test
    public void aHalfMarkTotalGivesTheMarksDialogAndATextWithADecimalIsUndoneAndRedoneAsText() throws Exception {
        // Set on the quiz before opening, so the screen reads a total of 20.5.
        TestServer.server.find("quizzes", "_id", "q5").addProperty("totalMarks", 20.5);
        open(assessment(CHECKER, "Student View", 2), "Riya Sharma - Mechanics Descriptive Test");
        sheet.findViewById(R.id.iv_score).performClick();
        mark(2, 0, null);
        // "See eq.5" holds a decimal point yet is a text mark; after undo and redo it still adds
        // nothing, so the total stays 2 across two entries.
        mark(0, 0, "See eq.5");
        tool("Undo");
        tool("Redo");
        assertEquals("2 / 20.5", marks());
        assertEquals(2, strokes());
    }

    @Test
    public void job4ZoomCommentAndAttachmentTools() throws Exception {
        open(assessment(CHECKER, "Student View", 2), "Riya Sharma - Mechanics Descriptive Test");
        // In zoom mode touches move and scale the page instead of drawing.
        tool("Zoom");
        assertEquals("Zoom Selected\nPinch to Zoom In and Zoom Out", ShadowToast.getTextOfLatestToast());
        View page = AnswerSheetEditAdapter.drawingView;
        pinch(AnswerSheetEditAdapter.curZoomlayout);
        // The fingers spread from 100 to 300 px apart, a factor of 3; only more than 1.5 is
        // required.
        assertTrue(page.getScaleX() > 1.5f);
        float x = page.getTranslationX();
        // A one-finger drag 50 px to the left moves the page by exactly -50 in translationX and
        // adds no stroke.
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_DOWN, 150, 300);
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_MOVE, 100, 300);
        touch(AnswerSheetEditAdapter.curZoomlayout, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(x - 50, page.getTranslationX(), 0.01);
        assertEquals(0, strokes());

        tool("Comment");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The comment dialog is searched for its first EditText, without an id.
        find(dialog.getWindow().getDecorView(), null, EditText.class).setText("Show the free-body diagram.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "Comment Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Show the free-body diagram.", StandInServer.str(attachments("COMMENT").get(0), "comment"));

        // Attachment opens the system document picker for result.
        tool("Attachment");
        Intent picker = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picked document is written to the app cache and returned as a file Uri.
        File doc = new File(app.getCacheDir(), "solution.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 model solution".getBytes());
        shadowOf(sheet).receiveResult(picker, CheckingAnswerSheetActivity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        TestServer.waitFor(() -> "Attachment uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject file = attachments("FILE").get(0);
        // File name, extension and assessment id are joined with "|" so one assertion checks all
        // three.
        assertEquals("solution.pdf|.pdf|as1", StandInServer.str(file, "fileName") + "|" + StandInServer.str(file, "extension") + "|" + StandInServer.str(file, "assessmentId"));
    }

    /** Two fingers 100 px apart spread to 300 px. */
    private static void pinch(View v) {
        // Finger x positions for each step: 100 and 200 (100 apart), 60 and 240 (180 apart), 10
        // and 310 (300 apart); y stays 300.
        float[][] steps = {{100, 200}, {60, 240}, {10, 310}};
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Finger 0 goes down alone first, at the x of its first step.
        touch(v, MotionEvent.ACTION_DOWN, 100, 300);
        // Pointer index 1 is packed into the action, so the second finger goes down after finger 0
        // and lifts before it.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int a = 0; a < actions.length; a++) {
            // The pointer-up action reuses the last step, since steps has three rows for four
            // actions.
            float[] s = steps[Math.min(a, 2)];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = s[i];
                coords[i].y = 300;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            // Event times grow by 10 ms per action; the trailing arguments are meta state and
            // button state 0, x and y precision 1, then device, edge flags, source and flags, all
            // 0.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * a + 10, actions[a], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Finger 0 lifts where its last step left it.
        touch(v, MotionEvent.ACTION_UP, 10, 300);
    }

    @Test
    public void job4VoiceNoteAfterThePermissionsAndStylus() throws Exception {
        open(assessment(CHECKER, "Student View", 2), "Riya Sharma - Mechanics Descriptive Test");
        tool("Voice Note");
        // Voice Note first asks for permissions with request code 10.
        assertEquals(10, shadowOf(sheet).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(sheet).getLastRequestedPermission().requestedPermissions;
        // Granting on the shadow is paired with a manual call of the result callback; the all-zero
        // array means PERMISSION_GRANTED for each permission.
        shadowOf(app).grantPermissions(asked);
        sheet.onRequestPermissionsResult(10, asked, new int[asked.length]);

        View record = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnRecord);
        // The first click starts RecordingService, and the second stops it.
        record.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        while (!RecordingService.class.getName().equals(started.getComponent().getClassName())) started = shadowOf(app).getNextStartedService();
        assertEquals("as1", ((AssessmentPojo) started.getSerializableExtra("assessment")).get_id());
        // create and startCommand(flags 0, startId 1) run the service's start path.
        ServiceController<RecordingService> recorder = Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        // The recorder's output (no audio hardware here).
        Files.write(new File(Environment.getExternalStorageDirectory(), "SoundRecorder/Voice_as1.mp4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        record.performClick();
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The upload is awaited only after the service is destroyed; the attachment carries the
        // recording's file name.
        recorder.destroy();
        TestServer.waitFor(() -> attachments("VOICE_NOTE").size() == 1);
        assertEquals("Voice_as1.mp4", StandInServer.str(attachments("VOICE_NOTE").get(0), "fileName"));

        // Stylus starts StylusScalableActivity, which lays out one child per page, three here.
        tool("Stylus");
        Intent stylus = shadowOf(sheet).getNextStartedActivity();
        assertEquals(StylusScalableActivity.class.getName(), stylus.getComponent().getClassName());
        StylusScalableActivity pages = Robolectric.buildActivity(StylusScalableActivity.class, stylus).setup().get();
        assertEquals(3, ((ViewGroup) pages.findViewById(R.id.ll_stylus_pages)).getChildCount());
    }

    @Test
    public void offlineCheckingRefusesTheServerTools() throws Exception {
        // A copy of the intent gets the offline flag, and start replaces the screen that open
        // built.
        Intent intent = new Intent(open(assessment(CHECKER, "Student View", 2), "Riya Sharma - Mechanics Descriptive Test"));
        start(intent.putExtra("flag", "offline"));
        // Earlier starts are cleared so the last check sees only what the tools below started.
        shadowOf(sheet).clearNextStartedActivities();
        for (String t : new String[]{"Comment", "Stylus", "Attachment"}) {
            // Reset so each tool is judged by its own toast.
            ShadowToast.reset();
            tool(t);
            assertEquals(t, "You are in offline checking.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, shadowOf(sheet).getNextStartedActivity());
    }
}
