/*
 * Robolectric tests that drive MainActivity through its drawer to the Resource screen
 * (LatestFileTab) and the Overview screen (DashBoardTab), then check the rows shown, folder
 * navigation, search, and the activity or toast each kind of row leads to. Row and file data come
 * from records held by TestServer.server, which some tests change before or during the run. The
 * helper open logs in through TestServer, builds the activity and clicks a drawer entry; click,
 * find and texts force a layout and then walk the view tree by visible text. MainActivity.isGrid,
 * the Constant shared-institute fields and the default TimeZone are static, so setUp and tearDown
 * reset them around every test.
 */
package com.telverio.renraria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.telverio.renraria.app.activity.CustomPDFTronActivity;
import com.telverio.renraria.app.activity.ExamInfoActivityNew;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.MoveActivity;
import com.telverio.renraria.app.activity.VimeoPlayerActivity;
import com.telverio.renraria.app.activity.VimeoUrlActivity;
import com.telverio.renraria.app.activity.YoutubePlayerActivity;
import com.telverio.renraria.app.bottomsheet.ContentInfoBottomSheetFragment;
import com.telverio.renraria.app.fragment.tab.DashBoardTab;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.veer.exvidplayer.VideoPlayer.ExVidPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

/** Issue 5: study files from the main screen: browse, overview, search, open each kind of row, details, Vimeo pages. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * ADMIN drives the Resource screen and the admin-only actions; STUDENT drives the Overview
     * screen and the check that non-admins cannot move content.
     */
    private static final String ADMIN = "admin@academy.example", STUDENT = "student@academy.example";
    /**
     * Set by open; next, tap and files depend on it, so tests that skip open (moveRules) must not
     * use them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Started before anything logs in, builds an activity or reads TestServer.server.
        TestServer.start();
        // Robolectric does not create this provider here, and Picasso takes its context from it,
        // so rows that load images through Picasso need it set up first.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // isGrid is static and outlives a test; starting in list mode keeps rows in their list
        // layout unless a test sets it to true before calling open.
        MainActivity.isGrid = false;
    }

    /** Leaves no shared institute or grid mode behind for later tests. */
    @After
    public void tearDown() {
        Constant.isInsideSharedInst = false;
        Constant.sharedInstId = "";
        MainActivity.isGrid = false;
        // A null zone makes TimeZone fall back to the runtime's own default, undoing the
        // Asia/Kolkata zone set in meetingAndSharedInstituteRows.
        TimeZone.setDefault(null);
    }

    /** Logs in, opens the main screen and picks a drawer entry. */
    private void open(String loginId, String entry, Class<? extends Fragment> screen) throws Exception {
        // Login comes before the activity is built so that MainActivity starts with that user's
        // session.
        TestServer.login(loginId);
        // setup() runs create, start and resume, and visible() attaches a window, so views can
        // later be measured, laid out and clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // curFragment is a static field that MainActivity sets once its first screen is in place;
        // the drawer is used only after that.
        TestServer.waitFor(() -> MainActivity.curFragment != null);
        // Opening without animation lets the drawer's list be laid out at once, with no animation
        // to wait for.
        main.drawerObj.getDrawerLayout().openDrawer(GravityCompat.START, false);
        // A RecyclerView only creates row views during layout, so without this the drawer entry
        // could not be found by its text.
        layout(main.drawerObj.getRecyclerView());
        click(main.drawerObj.getRecyclerView(), entry);
        // Both checks are needed, because curFragment can already be the expected type before its
        // view has been created.
        TestServer.waitFor(() -> screen.isInstance(MainActivity.curFragment) && MainActivity.curFragment.getView() != null);
    }

    /**
     * Throws ClassCastException if the current screen is not LatestFileTab, for example after the
     * Overview drawer entry.
     */
    private LatestFileTab files() {
        return (LatestFileTab) MainActivity.curFragment;
    }

    /**
     * Width is fixed at 1080 pixels and height may grow to 6000, so a RecyclerView binds only the
     * rows that fit within 6000 pixels; rows past that are never created and cannot be found.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /**
     * Depth-first search, parents before children, for the first visible view whose content
     * description or TextView text equals s exactly. An EditText is a TextView, so find(search,
     * "") returns the first visible view with empty text, which the search tests use to reach the
     * query field.
     */
    private static View find(View root, String s) {
        // A GONE or INVISIBLE view and its whole subtree are skipped, so hidden rows never match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (s.equals(String.valueOf(root.getContentDescription())) || root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), s);
            if (v != null) return v;
        }
        return null;
    }

    private static void click(View root, String s) {
        // Laying out first makes sure the rows of a RecyclerView exist before the search.
        layout(root);
        View v = find(root, s);
        // The text is the failure message, so a missing row names what was looked for.
        assertNotNull(s, v);
        while (!v.isClickable()) v = (View) v.getParent();
        // Labels are often not clickable themselves, so the loop above climbs to the first
        // clickable ancestor, such as the row itself, before clicking.
        v.performClick();
        // The condition is already met, so this call is made only to let queued work from the
        // click run before the caller goes on.
        TestServer.waitFor(() -> true);
    }

    /** The texts of a list's rows (headers and titles), as shown. */
    private static List<String> texts(RecyclerView list) {
        // Texts come in view-tree order, which searchFiltersAndOpensPick relies on when it
        // compares a sublist by position.
        layout(list);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    /**
     * Hidden subtrees are left out entirely, and an empty TextView adds nothing.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Every visible non-empty TextView counts, so section headers such as "STUDY MATERIAL" and
        // meeting time lines appear next to row titles.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private Intent next(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the next started activity, and a second call does not see the same one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("started " + type.getSimpleName(), intent);
        // Compares the fully qualified class name of the intent's component with the expected
        // activity type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens a folder of the root and the row named name in it. */
    private void tap(String folder, String name) {
        // Each click lays out the list again, so the second click sees the rows of the folder just
        // opened.
        click(files().recyclerView, folder);
        click(files().recyclerView, name);
    }

    @Test
    public void browseSectionsFoldersBackAndGrid() throws Exception {
        // The "Resource" drawer entry shows LatestFileTab at the root folder.
        open(ADMIN, "Resource", LatestFileTab.class);
        List<String> root = texts(files().recyclerView);
        assertTrue(root.toString(), root.containsAll(List.of("Physics", "Chemistry", "STUDY MATERIAL", "Syllabus.pdf")));

        click(files().recyclerView, "Physics");
        List<String> physics = texts(files().recyclerView);
        // Inside Physics the list has a subfolder, a file, the "PRACTICE TEST" header and a quiz,
        // but not the root file.
        assertTrue(physics.toString(), physics.containsAll(List.of("Kinematics", "Motion Notes.pdf", "PRACTICE TEST", "Kinematics Practice Test")));
        assertFalse(physics.contains("Syllabus.pdf"));
        // pathStack holds the absolute path of each folder opened; its top is the folder shown
        // now.
        assertEquals("/Physics", Constant.pathStack.peek());

        // Back goes up one folder level instead of leaving the screen.
        main.onBackPressed();
        TestServer.waitFor(() -> true);
        assertTrue(texts(files().recyclerView).contains("Syllabus.pdf"));

        // tb_menudotes flips the static isGrid flag and switches the list to a GridLayoutManager.
        main.findViewById(R.id.tb_menudotes).performClick();
        assertTrue(MainActivity.isGrid);
        assertTrue(files().recyclerView.getLayoutManager() instanceof GridLayoutManager);
        layout(files().recyclerView);
        // In grid mode a file name is shown in the tv_pdf view of a card rather than in a list
        // row.
        assertEquals("Syllabus.pdf on a card", R.id.tv_pdf, find(files().recyclerView, "Syllabus.pdf").getId());
    }

    @Test
    public void menuFilterRecentAndRefresh() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        click(files().recyclerView, "Physics");
        // The study-material filter keeps files such as the PDF and hides quiz rows.
        shadowOf(main).clickMenuItem(R.id.action_study_material);
        TestServer.waitFor(() -> true);
        List<String> study = texts(files().recyclerView);
        assertTrue(study.contains("Motion Notes.pdf"));
        assertFalse(study.contains("Kinematics Practice Test"));

        shadowOf(main).clickMenuItem(R.id.action_all_file);
        shadowOf(main).clickMenuItem(R.id.action_recent);
        // After switching back to all files and then to recent, the root file Syllabus.pdf is
        // listed again.
        TestServer.waitFor(() -> texts(files().recyclerView).contains("Syllabus.pdf"));

        // A file added on the server shows after "All Content" syncs again.
        JsonObject added = TestServer.server.find("files", "_id", "f6").deepCopy();
        // deepCopy leaves the f6 record untouched; the copy gets a new id, a new name and a path
        // at the root.
        added.addProperty("_id", "f99");
        added.addProperty("name", "Timetable.pdf");
        added.addProperty("absPath", "/Timetable.pdf");
        TestServer.server.list("files").add(added);
        // action_content starts a new sync from TestServer.server, which now holds the added
        // record.
        shadowOf(main).clickMenuItem(R.id.action_content);
        // MainActivity shows the synced content half a second after the sync.
        TestServer.waitFor(() -> {
            // Moving the main looper's clock forward 600 ms on each poll takes it past the
            // half-second delay before the synced content is shown.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return texts(files().recyclerView).contains("Timetable.pdf");
        });
    }

    @Test
    public void overviewShowsSharedContentAndFolders() throws Exception {
        // The student opens the Overview screen, whose list is rv_DashBoardFiles.
        open(STUDENT, "Overview", DashBoardTab.class);
        RecyclerView list = MainActivity.curFragment.getView().findViewById(R.id.rv_DashBoardFiles);
        // Four top-level items; texts would run before binding without this wait on the adapter
        // count.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertTrue(texts(list).containsAll(List.of("Physics", "Folder", "Syllabus.pdf", "Notes", "Open Physics Library", "Institute")));
        // tv_Back is a static view of DashBoardTab and stays hidden at the top level.
        assertEquals(View.GONE, DashBoardTab.tv_Back.getVisibility());

        click(list, "Physics");
        TestServer.waitFor(() -> texts(list).contains("Motion Notes.pdf"));
        // Inside Physics the adapter holds five items and the back control becomes visible.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, DashBoardTab.tv_Back.getVisibility());

        DashBoardTab.tv_Back.performClick();
        TestServer.waitFor(() -> texts(list).contains("Syllabus.pdf"));
        assertEquals(View.GONE, DashBoardTab.tv_Back.getVisibility());

        // A shared institute opens in the Resource screen.
        click(list, "Open Physics Library");
        TestServer.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return MainActivity.curFragment instanceof LatestFileTab && files().fileAdapter != null
                    && texts(files().recyclerView).contains("Optics");
        });
        // sharedInstId now holds the institute's id; tearDown clears it again.
        assertEquals("102", Constant.sharedInstId);
    }

    @Test
    public void searchFiltersAndOpensPick() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        // iv_search opens search_view, whose query field is empty at first.
        main.findViewById(R.id.iv_search).performClick();
        View search = main.findViewById(R.id.search_view);
        EditText text = (EditText) find(search, "");
        text.setText("kinematics");
        // The suggestion list is taken as the child at index 1 of the query field's parent.
        ListView suggestions = (ListView) ((ViewGroup) text.getParent()).getChildAt(1);
        // "kinematics" gives two suggestions, and the file list below is filtered at the same
        // time.
        TestServer.waitFor(() -> suggestions.getAdapter().getCount() == 2);
        // The first text is skipped; the next three are the Kinematics folder, the practice header
        // and the matching quiz, in that order.
        assertEquals(List.of("Kinematics", "PRACTICE TEST", "Kinematics Practice Test"), texts(files().recyclerView).subList(1, 4));

        // getView builds row 1 directly, the second suggestion, and clicks it, without laying out
        // the ListView.
        suggestions.getAdapter().getView(1, null, suggestions).performClick();
        Intent intent = next(ExamInfoActivityNew.class);
        assertEquals("q1", intent.getStringExtra("examId"));
        assertEquals("Professional", intent.getStringExtra("examType"));
        // The picked quiz is handed to ExamInfoActivityNew through DataHolder under the key
        // "quizPojo", as well as through intent extras.
        assertEquals("Kinematics Practice Test", ((QuizPojo) DataHolder.getData("quizPojo")).getTitle());
        // Building the activity from the same intent checks that it reads the title from that
        // hand-off.
        ExamInfoActivityNew info = Robolectric.buildActivity(ExamInfoActivityNew.class, intent).setup().get();
        assertEquals("Kinematics Practice Test", ((TextView) info.findViewById(R.id.tv_ExamTitle)).getText().toString());
    }

    @Test
    public void pdfOpensThroughItsFileUrl() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        tap("Physics", "Motion Notes.pdf");
        // The activity is started later, not inside the click, so the test waits until an intent
        // is queued.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = next(CustomPDFTronActivity.class);
        assertEquals("Motion Notes.pdf", intent.getStringExtra("name"));
        // filePath points at the file's binary URL on the server, not at a local copy.
        assertTrue(intent.getStringExtra("filePath"), intent.getStringExtra("filePath").endsWith("/samweb/pub/rest/pubrest/binary/grid-f1"));
        CustomPDFTronActivity pdf = Robolectric.buildActivity(CustomPDFTronActivity.class, intent).setup().get();
        assertEquals("Motion Notes.pdf", ((TextView) pdf.findViewById(R.id.tv_PdfName)).getText().toString());
        // The document loads on its own thread; its answer must land in this test, not in the next one.
        TextView pageNumber = pdf.findViewById(R.id.tv_PageNumber);
        TestServer.waitFor(() -> !"Loading...".equals(pageNumber.getText().toString()));
    }

    /** A search pick of a PDF without local copy downloads it, then opens the local copy; a failed download says so. */
    @Test
    public void downloadOpensLocalCopyOrReportsFailure() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        main.findViewById(R.id.iv_search).performClick();
        EditText text = (EditText) find(main.findViewById(R.id.search_view), "");
        // "syllabus" matches exactly one suggestion, the root PDF, which has no local copy yet.
        text.setText("syllabus");
        ListView suggestions = (ListView) ((ViewGroup) text.getParent()).getChildAt(1);
        TestServer.waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = next(CustomPDFTronActivity.class);
        assertEquals("Syllabus.pdf", intent.getStringExtra("name"));
        // The download is saved under Constant.BASE_PATH in the "SELF/" folder, and that local
        // path is passed on.
        assertEquals(Constant.BASE_PATH + "SELF/Syllabus.pdf", intent.getStringExtra("filePath"));
        // More than 100 bytes on disk shows that the downloaded content was written.
        assertTrue(new java.io.File(intent.getStringExtra("filePath")).length() > 100);

        // Removing the second entry of fileBlobs and deleting the local copy makes the next open
        // try a download that fails.
        TestServer.server.list("fileBlobs").remove(1);
        new java.io.File(intent.getStringExtra("filePath")).delete();
        main.findViewById(R.id.iv_search).performClick();
        text.setText("syllabus");
        TestServer.waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        // The failure appears as a dialog containing the text "Download failed", and no activity
        // is started.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download failed") != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void videoPlaysItsStreamLink() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        click(files().recyclerView, "Physics");
        // Physics is opened first because tap starts from the list shown, here the Physics folder.
        tap("Kinematics", "Projectile Lecture.mp4");
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = next(ExVidPlayerActivity.class);
        // The player gets the video's binary URL as the first entry of "urls", plus the file id in
        // "id".
        assertTrue(intent.getStringArrayListExtra("urls").get(0).endsWith("/binary/grid-f2"));
        assertEquals("f2", intent.getStringExtra("id"));
    }

    @Test
    public void youtubeLinkPlaysWithItsControls() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        tap("Chemistry", "Organic Chemistry Basics");
        Intent intent = next(YoutubePlayerActivity.class);
        YoutubePlayerActivity yt = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        TestServer.waitFor(() -> true);
        // player is a private field with no accessor here, so reflection reads it.
        java.lang.reflect.Field f = YoutubePlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        YouTubePlayer player = (YouTubePlayer) f.get(yt);
        // The video starts playing as soon as the activity is set up.
        assertTrue(player.isPlaying());

        yt.findViewById(R.id.ll_PlayPause).performClick();
        assertFalse(player.isPlaying());
        // Forward adds 10 s per press and Backward subtracts 10 s: from at, two forwards give at +
        // 20000 ms and one backward gives at + 10000 ms.
        int at = player.getCurrentTimeMillis();
        yt.findViewById(R.id.ll_Forward).performClick();
        yt.findViewById(R.id.ll_Forward).performClick();
        assertEquals(at + 20_000, player.getCurrentTimeMillis());
        yt.findViewById(R.id.ll_Backward).performClick();
        assertEquals(at + 10_000, player.getCurrentTimeMillis());
        yt.findViewById(R.id.ll_PlayPause).performClick();
        assertTrue(player.isPlaying());
        yt.findViewById(R.id.ll_FullScreen).performClick();
        // Full screen makes the player view's height MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, yt.findViewById(R.id.youtube_view).getLayoutParams().height);
    }

    /** The YouTube player plays on when the user comes back to it; the seek bar waits for the player. */
    @Test
    public void youtubePlayerResumesAfterBackgroundAndSeeks() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        tap("Chemistry", "Organic Chemistry Basics");
        // Only create() runs, so no player exists yet when the seek bar listener is called next.
        ActivityController<YoutubePlayerActivity> yt = Robolectric.buildActivity(YoutubePlayerActivity.class, next(YoutubePlayerActivity.class)).create();
        SeekBar bar = yt.get().findViewById(R.id.seekBar);
        // A seek before the player exists must not throw; the seek bar waits for the player.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        yt.start().resume().visible();
        TestServer.waitFor(() -> true);
        java.lang.reflect.Field f = YoutubePlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        YouTubePlayer player = (YouTubePlayer) f.get(yt.get());

        // Pausing and stopping the activity pauses playback, and start plus resume plays it again.
        yt.pause().stop();
        assertFalse(player.isPlaying());
        yt.start().resume();
        assertTrue(player.isPlaying());
        // The seek bar's progress is in milliseconds: progress 60000 moves the player to 60000 ms
        // when tracking stops.
        bar.setProgress(60_000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(60_000, player.getCurrentTimeMillis());
    }

    /** Vimeo link files: through the institute's token and the Vimeo API, or (a vimeo.com page) through VimeoUrlActivity. */
    @Test
    public void vimeoLinksResolveToTheirVideoFile() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        tap("Physics", "Newton's Laws (Vimeo)");
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // A Vimeo link goes through the institute's token and the Vimeo API; the resulting file
        // URL and the user's full name are passed as extras.
        Intent intent = next(VimeoPlayerActivity.class);
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").endsWith("/vimeo/76979871/hd.mp4"));
        assertEquals("Asha Rao", intent.getStringExtra("fullName"));

        // A vimeo.com page link instead starts VimeoUrlActivity, which resolves the video itself.
        click(files().recyclerView, "Wave Motion (Vimeo page)");
        intent = next(VimeoUrlActivity.class);
        // Routing must be in place before VimeoUrlActivity is built, because that activity fetches
        // from player.vimeo.com.
        routeVimeoPlayerToStandIn();
        VimeoUrlActivity page = Robolectric.buildActivity(VimeoUrlActivity.class, intent).setup().get();
        // The page activity starts VimeoPlayerActivity itself once it has the 720p file URL.
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VimeoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").endsWith("/vimeo/22439234/720p.mp4"));
    }

    /** Answers https://player.vimeo.com from the stand-in server, as a hosts entry would. */
    private static void routeVimeoPlayerToStandIn() {
        // The port is stored on every call because the URL handler reads this property each time
        // it opens a connection, so it always uses the current server's port.
        System.setProperty("standin.port", String.valueOf(TestServer.server.port()));
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call; this property marks that it has already been installed.
        if (System.getProperty("standin.vimeoRoute") != null) return;
        System.setProperty("standin.vimeoRoute", "set");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!"player.vimeo.com".equals(u.getHost())) throw new IOException("no network for " + u.getHost());
                return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty("standin.port")), u.getFile()).openConnection();
            }
        });
    }

    /** Overview rows of links: one kept without a scheme opens over http; a card with no link says so. */
    @Test
    public void overviewLinkWithoutSchemeOrLink() throws Exception {
        JsonObject periodic = TestServer.server.find("files", "_id", "f5");
        // The f5 record is changed before open, so the synced Periodic Table row holds a link with
        // no scheme.
        periodic.addProperty("link", "www.example.org/periodic-table");
        open(STUDENT, "Overview", DashBoardTab.class);
        RecyclerView list = MainActivity.curFragment.getView().findViewById(R.id.rv_DashBoardFiles);
        TestServer.waitFor(() -> texts(list).contains("Chemistry"));
        click(list, "Chemistry");
        TestServer.waitFor(() -> texts(list).contains("Periodic Table"));
        click(list, "Periodic Table");
        assertEquals("http://www.example.org/periodic-table", shadowOf(main).getNextStartedActivity().getDataString());

        // With the link removed and grid mode on, the same row is shown again as a card with no
        // link.
        periodic.remove("link");
        MainActivity.isGrid = true;
        DashBoardTab.tv_Back.performClick();
        TestServer.waitFor(() -> texts(list).contains("Chemistry"));
        click(list, "Chemistry");
        TestServer.waitFor(() -> texts(list).contains("Periodic Table"));
        click(list, "Periodic Table");
        // The toast joins "Unable to open: " with the missing link, which prints as "null".
        assertEquals("Unable to open: null", ShadowToast.getTextOfLatestToast());
    }

    /** A link card in the Resource screen with no link says so. */
    @Test
    public void linkCardWithoutLinkSaysSo() throws Exception {
        // The record is changed before open, and grid mode makes the row a card.
        TestServer.server.find("files", "_id", "f5").remove("link");
        MainActivity.isGrid = true;
        open(ADMIN, "Resource", LatestFileTab.class);
        tap("Chemistry", "Periodic Table");
        assertEquals("Unable to open: null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherLinkOpensCustomTabAndQuizOpensExamInfo() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        tap("Chemistry", "Periodic Table");
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // With f5's link left as stored, the row starts an ACTION_VIEW intent for that https URL.
        assertEquals("https://www.example.org/periodic-table", tab.getDataString());

        // Back returns to the root so tap can open the Physics folder.
        main.onBackPressed();
        tap("Physics", "Kinematics Practice Test");
        Intent intent = next(ExamInfoActivityNew.class);
        assertEquals("q1", intent.getStringExtra("examId"));
    }

    /** An admin's add button uploads a picked file into the folder shown; it is listed after the sync. */
    @Test
    public void addButtonUploadsPickedFile() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        // Granting read access up front lets the add button start the picker without asking for
        // permission.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(files().recyclerView, "Chemistry");
        // fab_AddFolder is a static view of LatestFileTab; while Chemistry is shown it adds into
        // that folder.
        LatestFileTab.fab_AddFolder.performClick();
        // The picker is started for a result, so the test reads it from the started-for-result
        // queue.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        android.net.Uri uri = android.net.Uri.parse("content://com.example.docs/document/Circuits.pdf");
        // Registering the bytes for this URI makes the content resolver return them when the
        // upload reads the picked file.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("%PDF-1.4 circuits".getBytes()));
        // Returning the URI to MainActivity starts the upload into the open folder.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        TestServer.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return texts(files().recyclerView).contains("Circuits.pdf");
        });
        // The server stores the new file under the folder that was shown, giving
        // /Chemistry/Circuits.pdf.
        assertEquals("/Chemistry/Circuits.pdf", StandInServer.str(TestServer.server.find("files", "name", "Circuits.pdf"), "absPath"));
    }

    /** A meeting row shows its UTC start in the device's zone and opens its host link for an admin; an institute row browses that institute's content until Back. */
    @Test
    public void meetingAndSharedInstituteRows() throws Exception {
        // Asia/Kolkata is UTC+5:30, so a meeting that starts at 10:00 UTC is shown as 03:30 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        open(ADMIN, "Resource", LatestFileTab.class);
        List<String> root = texts(files().recyclerView);
        assertTrue(root.toString(), root.containsAll(List.of("Weekly Doubt Session", "Meeting Time : 15 Jan 30 03:30 PM", "Meeting Duration : 45 min", "Open Physics Library", "Olympiad Prep")));
        click(files().recyclerView, "Weekly Doubt Session");
        // For an admin the meeting row opens the host link, with role=host.
        assertEquals("https://meet.example/s/m1?role=host", shadowOf(main).getNextStartedActivity().getDataString());

        click(files().recyclerView, "Open Physics Library");
        // sharedInstId is set by the click itself, before the institute's content arrives.
        assertEquals("102", Constant.sharedInstId);
        TestServer.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return texts(files().recyclerView).contains("Optics");
        });
        // Inside the institute the home institute's folders, such as Physics, are not listed.
        assertFalse(texts(files().recyclerView).contains("Physics"));
        // Back leaves the shared institute and clears isInsideSharedInst.
        main.onBackPressed();
        TestServer.waitFor(() -> true);
        assertFalse(Constant.isInsideSharedInst);
        assertTrue(texts(files().recyclerView).contains("Physics"));
    }

    /** The detail button opens the sheet; its Move picks a folder in MoveActivity and the server moves the file. */
    @Test
    public void detailsSheetSharesAndMoves() throws Exception {
        open(ADMIN, "Resource", LatestFileTab.class);
        layout(files().recyclerView);
        View row = find(files().recyclerView, "Syllabus.pdf");
        while (row.findViewById(R.id.ib_detaile) == null) row = (View) row.getParent();
        row.findViewById(R.id.ib_detaile).performClick();
        TestServer.waitFor(() -> true);
        ContentInfoBottomSheetFragment sheet = null;
        // The last ContentInfoBottomSheetFragment held by the fragment manager is taken as the
        // sheet just shown.
        for (Fragment fr : main.getSupportFragmentManager().getFragments()) {
            if (fr instanceof ContentInfoBottomSheetFragment) sheet = (ContentInfoBottomSheetFragment) fr;
        }
        assertNotNull(sheet);
        assertEquals("Syllabus.pdf", ((TextView) sheet.getView().findViewById(R.id.tv_InfoName)).getText().toString());
        sheet.getView().findViewById(R.id.tv_InfoShare).performClick();
        // Share starts ShareBatchUserActivity, checked here by its class name.
        assertEquals("com.telverio.renraria.app.activity.ShareBatchUserActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The detail button is clicked again and the sheet is looked up again, so Move runs on a
        // sheet that is shown now.
        row.findViewById(R.id.ib_detaile).performClick();
        TestServer.waitFor(() -> true);
        for (Fragment fr : main.getSupportFragmentManager().getFragments()) {
            if (fr instanceof ContentInfoBottomSheetFragment) sheet = (ContentInfoBottomSheetFragment) fr;
        }
        sheet.getView().findViewById(R.id.tv_InfoMove).performClick();
        Intent intent = next(MoveActivity.class);
        MoveActivity move = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        TestServer.waitFor(() -> move.fragment.fileAdapter != null);
        List<String> folders = texts(move.fragment.recyclerView);
        // The move screen lists only folders, so the file being moved is not among them.
        assertFalse(folders.contains("Syllabus.pdf"));
        click(move.fragment.recyclerView, "Chemistry");
        // The move button becomes visible once a target folder has been opened.
        assertEquals(View.VISIBLE, move.btn_move.getVisibility());
        move.btn_move.performClick();
        TestServer.waitFor(move::isFinishing);
        // Syllabus.pdf is record f6; after the move its parent path is /Chemistry, and a "Moved"
        // toast is shown.
        assertEquals("/Chemistry", StandInServer.str(TestServer.server.find("files", "_id", "f6"), "absParentPath"));
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());
    }

    /** Never a folder into itself, and only admins move or copy. */
    @Test
    public void moveRules() throws Exception {
        // Only logs in and never builds MainActivity, because MoveActivity is built directly.
        TestServer.login(ADMIN);
        // Moving Physics into its own subfolder Kinematics is refused.
        assertEquals("A folder cannot go into itself.", movePhysicsInto("Physics", "Kinematics"));
        TestServer.login(STUDENT);
        assertEquals("Only admins can move or copy content.", movePhysicsInto("Chemistry"));
        // Folder d1 still has "/" as its parent path, so neither attempt moved it.
        assertEquals("/", StandInServer.str(TestServer.server.find("folders", "_id", "d1"), "absParentPath"));
    }

    /** Moves the folder Physics through MoveActivity into the folder reached by the names; the toast shown. */
    private static String movePhysicsInto(String... names) {
        // The first entry of Constant.getFileDetailList() is taken to be the Physics folder, and
        // isMove selects a move rather than a copy.
        Intent intent = new Intent().putExtra("fileDetailView", Constant.getFileDetailList().get(0)).putExtra("isMove", true);
        MoveActivity move = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        TestServer.waitFor(() -> move.fragment.fileAdapter != null);
        for (String name : names) click(move.fragment.recyclerView, name);
        // Clearing old toasts makes the wait below see only the toast from this move.
        ShadowToast.reset();
        move.btn_move.performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
