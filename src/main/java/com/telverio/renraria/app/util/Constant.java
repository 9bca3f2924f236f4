/*
 * Holds app-wide static state (the current user, the local root path, shared-institute browsing
 * flags, the path stack, one progress dialog and the application context) and the work that reads
 * it. The content and quiz syncs build a request from a user, call the server asynchronously,
 * write the answer as JSON under BASE_PATH + "meta/", and broadcast ACTION_SYNC_CONTENT with a
 * STATUS extra. getFileDetailList and getQuizList read those files back. Exam finishes that could
 * not be sent wait in preferences and are resent at every quiz sync. Downloads run on their own
 * thread and report on the main thread, and every method that takes a Context first passes it to
 * keepContext.
 */
package com.telverio.renraria.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.ContentPojo;
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.FilePojo;
import com.telverio.renraria.rest.pojo.FolderPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * App-wide state (current user and role, local paths, navigation stacks) and the work around it:
 * the auth token, content and quiz sync into local storage, file download, saved state.
 */
public class Constant {

    /**
     * The action of the sync status broadcast. Receivers read STATUS (COMPLETED, EXAM_SYNC_SUCCESS
     * or FAILED) and, after a shared-institute sync, SharedInstId.
     */
    public static final String ACTION_SYNC_CONTENT = "com.telverio.renraria.app.core.action.SYNC_CONTENT";

    /**
     * Public uid for calls made before login (version check); its token is getAuth(OX_AUTH).
     */
    public static final String OX_AUTH = "oxpublic";

    /**
     * The logged-in user, with the fields of the active role copied in.
     */
    public static UserPojo selUserPojo;
    /**
     * restoreInstanceState refills this from the isUserLogedIn preference only while it is false.
     */
    public static boolean isUserLogedIn;
    /**
     * Local file root, dataDir + "/samfxx/" + userId + "/".
     */
    public static String BASE_PATH;
    public static boolean isMarketingEnabled;
    /**
     * "" for the user's own institute, otherwise the shared/featured institute being browsed.
     */
    public static String sharedInstId = "";
    /**
     * Saved and restored together with sharedInstId.
     */
    public static boolean isInsideSharedInst;
    public static boolean homeBack;
    /**
     * Directory paths entered in the file browser; the top is the one shown.
     */
    public static Stack<String> pathStack = new Stack<>();
    public static Stack<CoursePojo> courseStack = new Stack<>();
    public static Stack<Object> basePojoStack = new Stack<>();
    /**
     * Starts as SELF, the only constant of ENUM_FOLDER_TYPE.
     */
    public static ENUM_FOLDER_TYPE folderType = ENUM_FOLDER_TYPE.SELF;
    public static String CALENDAR_VIEW_FLAG = "Month";
    public static boolean isJoinExamFlow;
    public static boolean isUserRoleExists;
    public static boolean isUserRoleSelected;
    public static boolean isNewUser;
    public static boolean isNewExamCreated;

    /**
     * The application context, taken from each Context handed to this class.
     */
    static Context appContext;
    /**
     * The single dialog opened by startProgressDialog. stopProgressDialog clears it, and
     * sendSyncStatus calls stopProgressDialog for shared-institute syncs.
     */
    private static ProgressDialog progressDialog;

    public enum CONTENT {
        ALL, STUDY_MATERIAL, PRACTICE_EXAM
    }

    public enum SUCCESS_FAIL {
        REQUEST_FAILED
    }

    public enum ENUM_FOLDER_TYPE {
        SELF
    }

    /**
     * Keeps the application context when there is one, so the static field does not hold on to an
     * Activity. A null context leaves the stored one unchanged.
     */
    static void keepContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    // ---------------------------------------------------------------- auth

    /**
     * The "auth" header for the logged-in user.
     */
    public static String getAuth() {
        // With no user the uid is null, and getAuth(null) returns null.
        return getAuth(selUserPojo == null ? null : selUserPojo.getLoginId());
    }

    /**
     * The "auth" header for a uid: Base64 (no line wrap) of the SHA-256 of its UTF-8 bytes.
     */
    public static String getAuth(String loginId) {
        // A null uid gives a null header, not a hash.
        if (loginId == null) {
            return null;
        }
        try {
            // The 32-byte digest is encoded as ten 3-byte groups plus 2 leftover bytes, which
            // gives a 44-character string ending in one '='.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(loginId.getBytes(StandardCharsets.UTF_8));
            // The basic java.util.Base64 encoder never inserts line breaks, so the header stays on
            // one line.
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this turns a checked exception that
            // should not occur into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidPhoneNo(Context context, IntlPhoneInput phoneInput) {
        // Apart from the validity check, the only effect is keeping the context for later calls.
        keepContext(context);
        return phoneInput.isValid();
    }

    /**
     * Keeps the login answer as the local meta info (SharedPreferences "meta-inf.txt").
     */
    public static void createAuthMetaInfo(String responseJson) {
        // Before any Context has been seen there is nowhere to save, so the answer is dropped.
        if (appContext == null) {
            return;
        }
        // commit() writes synchronously and replaces any earlier authMeta value.
        appContext.getSharedPreferences("meta-inf.txt", Context.MODE_PRIVATE).edit()
                .putString("authMeta", responseJson).commit();
    }

    // ---------------------------------------------------------------- content sync

    /**
     * Syncs the content tree of the user's institute (sf/syncContent), then broadcasts
     * SYNC_CONTENT with STATUS COMPLETED or FAILED. The request is getApiBasicReq(); the answer's
     * baseList (ContentPojo rows, uiFileType DIRECTORY, FILE or QUIZ, with absPath and
     * absParentPath) and quizList are kept under BASE_PATH + "meta/" and read back by
     * getFileDetailList.
     */
    public static void getInstituteWiseFilesFromServer(Context context) {
        // A null shared institute means the user's own institute: the data goes to content.json,
        // the broadcast has no SharedInstId, and the progress dialog is left alone.
        syncContent(context, null);
    }

    /**
     * The same sync, as run right after login.
     */
    public static void getInstituteWiseFilesFromServer1(Context context) {
        syncContent(context, null);
    }

    /**
     * Syncs the content of a shared or featured institute (the item's _id); the broadcast also
     * carries "SharedInstId". Closes the dialog of startProgressDialog.
     */
    public static void getInstituteWiseFilesFromServer2(Context context, FileDetailView institute) {
        // The item's _id chooses both the institute sent in the request and the store file name.
        syncContent(context, institute.get_id());
    }

    /**
     * The order is: keep the context, fail at once without a user, build the request, pick the
     * store file, and enqueue the call. The callback writes the store and only then broadcasts, so
     * a receiver of COMPLETED can read the new file.
     */
    private static void syncContent(Context context, final String sharedInst) {
        keepContext(context);
        // With no user it reports FAILED at once and makes no network call.
        if (selUserPojo == null) {
            sendSyncStatus("FAILED", sharedInst);
            return;
        }
        // getApiBasicReq builds fresh user and institute objects, so changing the institute id
        // below leaves selUserPojo untouched.
        RequestBase req = CommonUtil.getApiBasicReq();
        if (sharedInst != null) {
            req.getInst().set_id(sharedInst);
        }
        // For example, shared id 42 is stored as content-42.json, while the own institute uses
        // content.json, so the two stores never overwrite each other.
        final String store = sharedInst == null ? "content.json" : "content-" + sharedInst + ".json";
        // enqueue is asynchronous, and on Android Retrofit runs the callbacks on the main thread,
        // so this method returns before any status is sent.
        RestApi.instituteApi.getInstituteWiseContent(getAuth(), selUserPojo.getLoginId(), req)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, retrofit2.Response<RequestBase> response) {
                        RequestBase body = response.body();
                        // COMPLETED needs a parsed body, a true status and a successful write. A
                        // missing BASE_PATH or an IO error turns a good answer into FAILED.
                        if (body != null && CommonUtil.isTrue(body.getStatus())
                                && writeStore(store, JsonUtil.objectToJson(body))) {
                            sendSyncStatus("COMPLETED", sharedInst);
                        } else {
                            sendSyncStatus("FAILED", sharedInst);
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        // On a failed call, any earlier store file stays as it was.
                        sendSyncStatus("FAILED", sharedInst);
                    }
                });
    }

    private static void sendSyncStatus(String status, String sharedInst) {
        if (sharedInst != null) {
            // Only shared-institute syncs close the progress dialog, and they do it even when no
            // context is known.
            stopProgressDialog();
        }
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SYNC_CONTENT);
        // Every category of an intent must appear in a receiver's intent filter, so the filter has
        // to list DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("STATUS", status);
        if (sharedInst != null) {
            intent.putExtra("SharedInstId", sharedInst);
        }
        appContext.sendBroadcast(intent);
    }

    /**
     * The synced content of the user's institute as rows (folders, files, quizzes); empty before
     * the first sync.
     */
    public static List<FileDetailView> getFileDetailList() {
        return getFileDetailList("");
    }

    /**
     * The synced content as rows: of the user's institute for a null or "" sharedInstId, else of
     * that shared/featured institute.
     */
    public static List<FileDetailView> getFileDetailList(String sharedInstId) {
        List<FileDetailView> list = new ArrayList<>();
        // Null and "" both mean the own institute, matching how syncContent names its store file.
        boolean own = sharedInstId == null || sharedInstId.isEmpty();
        String json = readStore(own ? "content.json" : "content-" + sharedInstId + ".json");
        // A missing BASE_PATH, a missing file or a read error all give null here, and so an empty
        // list.
        RequestBase stored = json == null ? null : JsonUtil.jsonToObject(json, RequestBase.class);
        if (stored == null) {
            return list;
        }
        // baseList rows come first, then quizList rows, each in stored order. Either list may be
        // absent.
        if (stored.getBaseList() != null) {
            for (ContentPojo content : stored.getBaseList()) {
                list.add(toFileDetailView(content));
            }
        }
        if (stored.getQuizList() != null) {
            for (QuizPojo quiz : stored.getQuizList()) {
                list.add(toFileDetailView(quiz));
            }
        }
        return list;
    }

    /** A synced quiz as a row of the file lists. */
    public static FileDetailView toFileDetailView(QuizPojo quiz) {
        // A quiz row gets type QUIZ and carries the QuizPojo object itself, not a JSON copy.
        FileDetailView row = new FileDetailView();
        row.set_id(quiz.get_id());
        row.setTvcname(quiz.getTitle());
        row.setTvcftype(CoreEnum.FILE_TYPE.QUIZ.name());
        row.setRestabspath(quiz.getAbsPath());
        row.setParentpath(quiz.getAbsParentPath());
        row.setQuizPojo(quiz);
        return row;
    }

    private static FileDetailView toFileDetailView(ContentPojo content) {
        FileDetailView row = new FileDetailView();
        // The typed pojo below is rebuilt from this JSON, so it is a separate object from content.
        String json = JsonUtil.objectToJson(content);
        // Upper-cased with Locale.US so that, for example, "directory" matches DIRECTORY in any
        // device locale. A null type becomes "", which matches none of the branches below.
        String type = content.getUiFileType() == null ? "" : content.getUiFileType().toUpperCase(Locale.US);
        row.set_id(content.get_id());
        // Uses the title when the item has no name.
        row.setTvcname(content.getName() != null ? content.getName() : content.getTitle());
        row.setTvcftype(type);
        row.setRestabspath(content.getAbsPath());
        row.setParentpath(content.getAbsParentPath());
        // The meeting fields are copied for every type; rows without them get nulls.
        row.setStart_time(content.getStart_time());
        row.setStart_url(content.getStart_url());
        row.setJoin_url(content.getJoin_url());
        row.setDuration(content.getDuration());
        // At most one of the folder, file and quiz pojos is set. Any other type, such as MEETING,
        // keeps only the flat fields.
        if (CoreEnum.FILE_TYPE.DIRECTORY.name().equals(type)) {
            row.setFolderPojo(JsonUtil.jsonToObject(json, FolderPojo.class));
        } else if (CoreEnum.FILE_TYPE.FILE.name().equals(type)) {
            row.setFilePojo(JsonUtil.jsonToObject(json, FilePojo.class));
        } else if (CoreEnum.FILE_TYPE.QUIZ.name().equals(type)) {
            row.setQuizPojo(JsonUtil.jsonToObject(json, QuizPojo.class));
        }
        return row;
    }

    // ---------------------------------------------------------------- quiz sync

    /**
     * Resends exam finishes kept by createExamMetaTestInfo, then fetches the user's quizzes
     * (quiz/getAllQuiz) into local storage and broadcasts SYNC_CONTENT with STATUS
     * EXAM_SYNC_SUCCESS or FAILED.
     */
    public static void getAllQuiz(final UserPojo user, Context context, boolean isRefresh) {
        // The user is passed in here instead of being read from selUserPojo, and both the request
        // and the auth header are built from it.
        keepContext(context);
        if (user == null) {
            // It fails without a SharedInstId, so the progress dialog is left alone.
            sendSyncStatus("FAILED", null);
            return;
        }
        // The resends are only enqueued here, and the quiz fetch does not wait for them, so their
        // answers can arrive in any order relative to it.
        resendExamMetaTestInfo(user);
        RequestBase req = CommonUtil.getApiBasicReq(user);
        RestApi.examApi.getAllQuiz(getAuth(user.getLoginId()), user.getLoginId(), req)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, retrofit2.Response<RequestBase> response) {
                        RequestBase body = response.body();
                        // A missing quizList is stored as an empty array, so a successful sync
                        // that returns no quizzes clears the previous list.
                        List<QuizPojo> quizzes = body == null || body.getQuizList() == null ? new ArrayList<QuizPojo>() : body.getQuizList();
                        if (body != null && CommonUtil.isTrue(body.getStatus())
                                && writeStore("quiz.json", JsonUtil.listObjectToJsonArray(quizzes))) {
                            sendSyncStatus("EXAM_SYNC_SUCCESS", null);
                        } else {
                            // On FAILED, quiz.json keeps its earlier contents.
                            sendSyncStatus("FAILED", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        sendSyncStatus("FAILED", null);
                    }
                });
    }

    /**
     * The user's quizzes from the last getAllQuiz; empty before it.
     */
    public static List<QuizPojo> getQuizList() {
        String json = readStore("quiz.json");
        // Reads the array written by getAllQuiz. With no file it returns an empty list.
        return json == null ? new ArrayList<QuizPojo>() : JsonUtil.jsonArrayToListObject(json, QuizPojo.class);
    }

    /**
     * Keeps an exam finish request that could not be sent; getAllQuiz resends it.
     */
    public static void createExamMetaTestInfo(RequestBase requestBase) {
        // Without a context the request is not kept.
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("meta-inf.txt", Context.MODE_PRIVATE);
        // Read, append, write back: all pending requests form one JSON array under examMetaTest,
        // which defaults to "[]".
        List<RequestBase> pending = JsonUtil.jsonArrayToListObject(sp.getString("examMetaTest", "[]"), RequestBase.class);
        pending.add(requestBase);
        sp.edit().putString("examMetaTest", JsonUtil.listObjectToJsonArray(pending)).commit();
    }

    private static void resendExamMetaTestInfo(UserPojo user) {
        if (appContext == null) {
            return;
        }
        final SharedPreferences sp = appContext.getSharedPreferences("meta-inf.txt", Context.MODE_PRIVATE);
        List<RequestBase> pending = JsonUtil.jsonArrayToListObject(sp.getString("examMetaTest", "[]"), RequestBase.class);
        // Each pending request gets its own call, and the loop does not wait for any answer.
        for (final RequestBase request : pending) {
            RestApi.examApi.quizfinish(getAuth(user.getLoginId()), user.getLoginId(), request)
                    .enqueue(new Callback<RequestBase>() {
                        @Override
                        public void onResponse(Call<RequestBase> call, retrofit2.Response<RequestBase> response) {
                            // An answer without a body keeps the entry for the next getAllQuiz.
                            if (response.body() == null) {
                                return;
                            }
                            // Answered (finished now or already finished): no longer pending.
                            String sent = JsonUtil.objectToJson(request);
                            // The queue is re-read inside the callback because other callbacks may
                            // have changed it since the loop read it.
                            List<RequestBase> left = JsonUtil.jsonArrayToListObject(sp.getString("examMetaTest", "[]"), RequestBase.class);
                            List<RequestBase> keep = new ArrayList<>();
                            for (RequestBase r : left) {
                                // Entries are matched by their JSON text, so one answer removes
                                // every identical copy.
                                if (!JsonUtil.objectToJson(r).equals(sent)) {
                                    keep.add(r);
                                }
                            }
                            sp.edit().putString("examMetaTest", JsonUtil.listObjectToJsonArray(keep)).commit();
                        }

                        // A failed call leaves the entry queued.
                        @Override
                        public void onFailure(Call<RequestBase> call, Throwable t) {
                        }
                    });
        }
    }

    // ---------------------------------------------------------------- local files

    private static File storeFile(String name) {
        // Until BASE_PATH is known, nothing is read or written.
        if (BASE_PATH == null) {
            return null;
        }
        // For example, BASE_PATH ending in "samfxx/u1/" gives "samfxx/u1/meta/quiz.json", because
        // BASE_PATH ends with a slash.
        return new File(BASE_PATH + "meta/" + name);
    }

    private static boolean writeStore(String name, String json) {
        File file = storeFile(name);
        if (file == null) {
            return false;
        }
        try {
            // Creates meta/ on the first write. The result is not checked; if the folder cannot be
            // made, the write below fails with an IOException.
            file.getParentFile().mkdirs();
            // Files.write truncates an existing file, so each sync replaces the store completely.
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String readStore(String name) {
        File file = storeFile(name);
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Downloads a file (AppConfig.FILE_DOWNLOAD_URL, body {file}) to BASE_PATH + folder type +
     * absPath, then tells the listener on the main thread.
     */
    public static void downloadFile(final FilePojo filePojo, ENUM_FOLDER_TYPE type, final DownloadedFileListener listener, Activity activity) {
        keepContext(activity);
        // type adds its enum name to the path. For example, BASE_PATH ending in "u1/", type SELF
        // and absPath "/docs/a.pdf" give "u1/SELF/docs/a.pdf".
        final File target = new File(BASE_PATH + type + filePojo.getAbsPath());
        // The request and uid are built on the calling thread, from the user current at that
        // moment, before the worker starts.
        final RequestBase req = CommonUtil.getApiBasicReq();
        req.setFile(filePojo);
        final String loginId = selUserPojo == null ? null : selUserPojo.getLoginId();
        final Handler main = new Handler(Looper.getMainLooper());
        // OkHttp's execute blocks, so the download runs on its own thread, and each download
        // creates a fresh OkHttpClient.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder request = new Request.Builder()
                        .url(AppConfig.SERVICE_URL + AppConfig.FILE_DOWNLOAD_URL)
                        .post(okhttp3.RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), JsonUtil.objectToJson(req)));
                // Without a user, the request is sent with no auth or uid header.
                if (loginId != null) {
                    request.header("auth", getAuth(loginId)).header("uid", loginId);
                }
                String failure = null;
                // try-with-resources closes the response on every path.
                try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // For example, a 404 answer is reported as "HTTP 404".
                        failure = "HTTP " + response.code();
                    } else {
                        // Creates the folders of absPath below BASE_PATH + type before writing.
                        target.getParentFile().mkdirs();
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // read returns -1 at the end of the stream, and each chunk is at most
                            // 8192 bytes.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                        // The password is stored only after the whole file is written. A missing
                        // Pdf-Password header removes any password kept for an earlier download to
                        // the same path.
                        storePdfPassword(target, response.header("Pdf-Password"));
                    }
                } catch (IOException e) {
                    // A network or write error is reported as the exception's text.
                    failure = e.toString();
                }
                final String error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is told exactly once, on the main thread:
                        // openDownloadedFile on success, or downloadFailed with the error text
                        // otherwise.
                        if (error == null) {
                            listener.openDownloadedFile();
                        } else {
                            listener.downloadFailed(error);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Keys each password by absolute path, as "pdfPwd:" plus the path in SP_MBL, which is the same
     * key getStoredPdfPassword reads.
     */
    private static void storePdfPassword(File file, String password) {
        if (appContext == null) {
            return;
        }
        // A .docx is opened renamed to .pdf, so its password is kept under that name.
        file = new File(file.getAbsolutePath().replace(".docx", ".pdf"));
        // For example, ".../a.docx" is keyed as ".../a.pdf". String.replace changes every ".docx"
        // in the path, not only the one at the end.
        SharedPreferences.Editor edit = appContext.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE).edit();
        if (password == null) {
            edit.remove("pdfPwd:" + file.getAbsolutePath());
        } else {
            edit.putString("pdfPwd:" + file.getAbsolutePath(), password);
        }
        edit.commit();
    }

    static String getStoredPdfPassword(File file) {
        if (appContext == null) {
            return null;
        }
        // Looks up the file's absolute path as given, and returns null for a file that was never
        // downloaded or came without a password.
        return appContext.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE).getString("pdfPwd:" + file.getAbsolutePath(), null);
    }

    /**
     * Whether a PDF's trailer names an /Encrypt dictionary.
     */
    static boolean isEncryptedPdf(File file) {
        // Reads only the last 4096 bytes, or the whole file if it is shorter. A 10000-byte file is
        // read from offset 5904, and a 1000-byte file from offset 0.
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            int tail = (int) Math.min(length, 4096);
            byte[] bytes = new byte[tail];
            raf.seek(length - tail);
            raf.readFully(bytes);
            // ISO-8859-1 maps each byte to exactly one char, so binary bytes cannot disturb the
            // search for "/Encrypt".
            return new String(bytes, StandardCharsets.ISO_8859_1).contains("/Encrypt");
        } catch (IOException e) {
            // A file that cannot be read counts as not encrypted, so getPdfPassword returns null
            // for it.
            return false;
        }
    }

    /**
     * The local file at path; shows notFoundMsg when it does not exist.
     */
    public static File openFile(String path, String notFoundMsg, Context context) {
        // The File is returned even when it is missing; the caller sees the toast and must check
        // exists() itself.
        keepContext(context);
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, notFoundMsg, Toast.LENGTH_SHORT).show();
        }
        return file;
    }

    // ---------------------------------------------------------------- saved state

    /**
     * Saves the user with its active role and the browsing state (SharedPreferences SP_MBL), so
     * they survive the process.
     */
    public static void saveInstanceState(Context context) {
        keepContext(context);
        // Writes through the given context, and the single commit at the end writes all keys
        // together.
        SharedPreferences.Editor edit = context.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE).edit();
        // A null user removes the saved one, so a later restore cannot bring it back.
        if (selUserPojo == null) {
            edit.remove("sd_selUserPojo");
        } else {
            edit.putString("sd_selUserPojo", JsonUtil.objectToJson(selUserPojo));
        }
        edit.putString("sd_sharedInstId", sharedInstId);
        edit.putBoolean("sd_isInsideSharedInst", isInsideSharedInst);
        // The stack is copied bottom first, and restoreInstanceState appends in the same order.
        // For example, [a, b] with b on top is saved as [a, b] and restored with b on top.
        edit.putString("sd_pathStack", JsonUtil.listObjectToJsonArray(new ArrayList<>(pathStack)));
        edit.commit();
    }

    /**
     * Fills the state saved by saveInstanceState back into the fields that are empty.
     */
    public static void restoreInstanceState(Context context) {
        keepContext(context);
        SharedPreferences sp = context.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE);
        // Each field is filled only while it is still empty, so values already set in this process
        // win over saved ones.
        if (selUserPojo == null && sp.contains("sd_selUserPojo")) {
            selUserPojo = JsonUtil.jsonToObject(sp.getString("sd_selUserPojo", null), UserPojo.class);
        }
        if (BASE_PATH == null) {
            // If there is no basePath key, BASE_PATH stays null, and every store read and write is
            // then skipped.
            BASE_PATH = sp.getString("basePath", null);
        }
        if (!isUserLogedIn) {
            isUserLogedIn = sp.getBoolean("isUserLogedIn", false);
        }
        // The two fields are restored as a pair, and only while no shared institute is set.
        if (sharedInstId == null || sharedInstId.isEmpty()) {
            sharedInstId = sp.getString("sd_sharedInstId", "");
            isInsideSharedInst = sp.getBoolean("sd_isInsideSharedInst", false);
        }
        // Fills only an empty stack, so restoring twice does not duplicate paths.
        if (pathStack.isEmpty() && sp.contains("sd_pathStack")) {
            pathStack.addAll(JsonUtil.jsonArrayToListObject(sp.getString("sd_pathStack", "[]"), String.class));
        }
    }

    /**
     * Clears the temporary cache (SharedPreferences "SP_TEMP").
     */
    public static void clearTempSpCache(Context context) {
        keepContext(context);
        // clear() removes every key of SP_TEMP and leaves SP_MBL and meta-inf.txt untouched.
        context.getSharedPreferences("SP_TEMP", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Chat roster refresh; this build has no chat service (AppConfig.CHAT_*), so there is no
     * roster to refresh.
     */
    public static void refreshUserRoster() {
    }

    // ---------------------------------------------------------------- ui helpers

    public static void startProgressDialog(Context context) {
        keepContext(context);
        // Closes any earlier dialog first, so only one dialog is ever tracked.
        stopProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        // Because it is cancelable, Back can close the dialog, but the field keeps its reference
        // until stopProgressDialog runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private static void stopProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException ignored) {
                // its window is already gone
            }
            // The field is cleared even when dismiss threw.
            progressDialog = null;
        }
    }

    /**
     * Loads a user's profile picture (public dpropic URL) with a placeholder by gender.
     */
    public static void setProfilePhoto(Context context, ImageView imageView, String userId, String instId, String gender) {
        keepContext(context);
        // Any gender other than female, including null, gets the male placeholder. The same image
        // also stands in when loading fails.
        int placeholder = "female".equalsIgnoreCase(gender) ? R.drawable.ic_profile_female : R.drawable.ic_profile_male;
        // Picasso loads asynchronously and fills imageView when the picture arrives.
        Picasso.get().load(AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/dpropic/" + userId + "/" + instId)
                .placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void pathPopStack() {
        // Popping an empty stack does nothing instead of throwing EmptyStackException.
        if (!pathStack.isEmpty()) {
            pathStack.pop();
        }
    }

    public static String DateFormateMMMyyyy(Date date) {
        // Three-letter English month and four-digit year, fixed by Locale.US. A null date gives
        // "".
        return date == null ? "" : new SimpleDateFormat("MMM yyyy", Locale.US).format(date);
    }

    public static String DateToStringTimeddmmmyyyhhmmaaa(Date date) {
        // 12-hour clock with an AM/PM marker and an English month. A null date gives "".
        return date == null ? "" : new SimpleDateFormat("dd MMM yyyy hh:mm aaa", Locale.US).format(date);
    }
}
