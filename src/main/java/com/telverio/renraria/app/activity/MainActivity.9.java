package com.telverio.renraria.app.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.AboutFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.model.ContentPojo;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.FilePojo;
import com.telverio.renraria.rest.pojo.FolderPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.search.material.library.MaterialSearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the main content fragments. Back navigation and refreshes work on static state kept in
 * Constant: pathStack, courseStack, homeBack and the shared-institute fields.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity. getRecentFile and
     * onSearchItemClick cast it to LatestFileTab without checking its type.
     */
    public static Fragment curFragment;
    public Constant.CONTENT filterContent;
    public boolean recentFile = false;
    private SharedPreferences sharedPreferences;
    private MaterialSearchView searchView;
    String sharedInstId;

    /**
     * Fetches recently viewed content and turns it into rows for the current LatestFileTab.
     * Folders are always shown. Files are shown only for the ALL or STUDY_MATERIAL filter. Quizzes
     * come from getQuizList and are shown only for ALL or PRACTICE_EXAM.
     */
    public void getRecentFile() {


        RequestBase apiBasicReq = CommonUtil.getApiBasicReq();
        apiBasicReq.setQuery("ALl");
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        // The user can dismiss the dialog while the call is still running, and the response is
        // still applied when it arrives.
        progDia.setCancelable(true);
        progDia.show();
        Call<RequestBase> taskCall = RestApi.instituteApi.viewrecent(Constant.getAuth(), Constant.selUserPojo.getLoginId(), apiBasicReq);
        taskCall.enqueue(new Callback<RequestBase>() {

            @Override
            public void onResponse(Call<RequestBase> call,
                                   Response<RequestBase> response) {
                Log.d("SyncService OXL :", response.message());
                try {
                    if (response.body() != null) {
                        // Quizzes are read from their own list in the response, not from baseList.
                        List<QuizPojo> quiz = ((RequestBase) response.body()).getQuizList();
                        List fileList = new ArrayList();
                        if (CommonUtil.isTrue(((RequestBase) response.body()).getStatus())) {

                            List baseList = ((RequestBase) response.body()).getBaseList();
                            if (baseList != null && baseList.size() > 0) {

                                List<FilePojo> fileG = new ArrayList<>();
                                List<FolderPojo> Folder = new ArrayList<>();
                                List<QuizPojo> quizzes = new ArrayList<>();

                                for (int i = 0; i < baseList.size(); i++) {

                                    // Directories flagged as course type are left out, and any
                                    // other UI file type is ignored.
                                    if (((ContentPojo) baseList.get(i)).getUiFileType().equalsIgnoreCase("DIRECTORY") && !((ContentPojo) baseList.get(i)).getCoursetype()) {

                                        // Converts ContentPojo to FolderPojo by a JSON round trip,
                                        // so only fields whose JSON names match are carried over.
                                        FolderPojo folderPojo = (FolderPojo) JsonUtil.jsonToObject(JsonUtil.objectToJson((ContentPojo) baseList.get(i)), FolderPojo.class);
                                        Folder.add(folderPojo);
                                    } else if (((ContentPojo) baseList.get(i)).getUiFileType().equalsIgnoreCase("FILE")) {

                                        FilePojo filePojo = (FilePojo) JsonUtil.jsonToObject(JsonUtil.objectToJson((ContentPojo) baseList.get(i)), FilePojo.class);
                                        fileG.add(filePojo);
                                    } else if (((ContentPojo) baseList.get(i)).getUiFileType().equalsIgnoreCase("QUIZ")) {

                                        QuizPojo filePojo = (QuizPojo) JsonUtil.jsonToObject(JsonUtil.objectToJson((ContentPojo) baseList.get(i)), QuizPojo.class);
                                        quizzes.add(filePojo);
                                    }
                                }

                                // Rows are appended in a fixed order: folders, then files, then
                                // quizzes.
                                fileList.addAll(((LatestFileTab) curFragment).getFileDetailViewForFolder(Folder));
                                if (filterContent == Constant.CONTENT.ALL || filterContent == Constant.CONTENT.STUDY_MATERIAL) {
                                    fileList.addAll(((LatestFileTab) curFragment).getFileDetailViewForFiles(fileG));
                                }
                            }
                            if ((filterContent == Constant.CONTENT.ALL || filterContent == Constant.CONTENT.PRACTICE_EXAM) && (quiz != null && quiz.size() > 0)) {
                                fileList.addAll(((LatestFileTab) curFragment).getFileDetailViewForQuiz(quiz));
                            }

                            // An empty result, including one caused by the filter, shows a toast
                            // and puts the tab into its no-response state.
                            if (fileList.size() > 0) {
                                ((LatestFileTab) curFragment).showDirectoryFromList((ArrayList<Object>) fileList);
                            } else {
                                Toast.makeText(MainActivity.this, "No recent file", Toast.LENGTH_SHORT).show();
                                ((LatestFileTab) curFragment).getNoResponse();
                            }
                        } else if (Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase((response.body()).getErrorCode())) {
                            Toast.makeText(MainActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                            ((LatestFileTab) curFragment).getNoResponse();
                        } else {
                            Toast.makeText(MainActivity.this, (response.body()).getMessage(), Toast.LENGTH_SHORT).show();
                            ((LatestFileTab) curFragment).getNoResponse();
                        }
                    } else {
                        ((LatestFileTab) curFragment).getNoResponse();
                    }
                    if (MainActivity.this != null) {
                        progDia.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // A network failure shows a toast and closes the dialog but leaves the tab's current
            // content unchanged.
            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                if (MainActivity.this != null) {
                    Toast.makeText(MainActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
                    progDia.dismiss();
                }
            }
        });
    }

    /**
     * Reloads the LatestFileTab and does nothing for other fragments. In recent-file mode it
     * fetches again. Otherwise it shows the top of pathStack without popping it, or the root when
     * the stack is empty.
     */
    private void refreshContentView() {

        if (curFragment instanceof LatestFileTab) {
            if (recentFile) {
                getRecentFile();
                return;
            } else {
                if (Constant.pathStack.size() > 0) {
                    ((LatestFileTab) curFragment).showDirectoryFromPath(Constant.pathStack.peek(), "");
                } else {
                    ((LatestFileTab) curFragment).showDirectoryFromPath(null, "");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Inside LatestFileTab, Back steps up through pathStack until homeBack is set. After that
        // the later branches, including the exit dialog, handle Back.
        if (curFragment != null && curFragment.getClass() != null && curFragment.getClass().getName().equalsIgnoreCase(LatestFileTab.class.getName()) && Constant.pathStack.size() > 0 && !Constant.homeBack) {
            // In a shared institute, Back walks up the path while more than one entry remains. At
            // the last entry it leaves the institute, clears its id, shows the root, marks
            // homeBack and shows the add-folder button again.
            if (Constant.isInsideSharedInst) {
                if (Constant.pathStack.size() > 1) {
                    Constant.pathPopStack();
                    ((LatestFileTab) curFragment).showDirectoryFromPath(Constant.pathStack.pop(), Constant.sharedInstId);
                } else {
                    Constant.sharedInstId = "";
                    Constant.isInsideSharedInst = false;
                    ((LatestFileTab) curFragment).showDirectoryFromPath(null, Constant.sharedInstId);
                    Constant.homeBack = true;
                    LatestFileTab.fab_AddFolder.setVisibility(View.VISIBLE);
                }
            } else {
                // With one entry left, homeBack is set so that the next Back reaches the exit
                // dialog. Either way an entry is then popped and shown.
                if (Constant.pathStack.size() > 1) {
                    Constant.pathPopStack();
                } else {
                    Constant.homeBack = true;
                }
                if (Constant.pathStack.peek() != null) {
                    ((LatestFileTab) curFragment).showDirectoryFromPath(Constant.pathStack.pop(), "");
                } else {
                    ((LatestFileTab) curFragment).showDirectoryFromPath(Constant.pathStack.pop(), "");
                    Constant.homeBack = true;
                }


            }
        } else if (curFragment != null && curFragment.getClass() != null && curFragment.getClass().getName().equalsIgnoreCase(SettingFragment.class.getName()) && !Constant.homeBack && Constant.courseStack.size() > 0) {

            // courseStack and basePojoStack are popped together so they stay the same depth.
            if (Constant.courseStack.size() > 0 && curFragment != null) {
                CoursePojo parentCourse = Constant.courseStack.pop();
                Constant.basePojoStack.pop();
                ((SettingFragment) curFragment).courseFragment.loadFolderData(parentCourse, true);
            } else {
                Constant.homeBack = true;
            }
        } else if (curFragment != null && curFragment.getClass() != null && curFragment.getClass().getName().equalsIgnoreCase(UserFragment.class.getName()) && UserFragment.IS_BATCH_FILTER) {
            UserFragment.IS_BATCH_FILTER = false;
            Fragment fragment = new BatchFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.crossfade_content, fragment, BatchFragment.class.getName());
            ft.commit();
            invalidateOptionsMenu();
        } else {
            // In this app build, a user without a role list is sent back to role selection and
            // this activity finishes.
            if (AppConfig.APP_CODE.equals("0") && Constant.selUserPojo != null && Constant.selUserPojo.getUserRoleList() == null) {
                Intent intent = new Intent(this, RoleSelectionActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            // The dialog cannot be cancelled, so the user must choose. Yes passes Back to the
            // framework, which finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Opens a search result by type: a file (PDF, video or link), a directory or a quiz. The
     * result's name is always shown in a toast afterwards.
     */
    public void onSearchItemClick(FileDetailView fileDetailView) {
        searchView.closeSearch();

        if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FILE.name())) {
            if (fileDetailView.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                // If a .docx path is requested, the local copy is looked up under the .pdf name.
                String filePath = Constant.BASE_PATH + Constant.folderType.toString() + "/" + fileDetailView.getRestabspath();

                if (filePath.contains("docx")) {
                    filePath = filePath.replace(".docx", ".pdf");
                }

                File mFile = new File(filePath);
                if (!mFile.exists()) {
                    FilePojo filePojo = new FilePojo();
                    filePojo.set_id(fileDetailView.get_id());
                    filePojo.setAbsPath(fileDetailView.getRestabspath());
                    filePojo.setAbsParentPath(fileDetailView.getParentpath());
                    // A missing file is downloaded into the SELF folder type, and the adapter
                    // remembers where it will be saved.
                    Constant.downloadFile(filePojo, Constant.ENUM_FOLDER_TYPE.SELF, ((LatestFileTab) curFragment).fileAdapter, MainActivity.this);
                    ((LatestFileTab) curFragment).fileAdapter.filePathG = Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath();

                } else {

                    String fileUrl = Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath();
                    if (fileUrl.contains(".docx")) {
                        fileUrl = fileUrl.replace(".docx", ".pdf");
                    }

                    // The password read from the file is passed under the key "passward". That key
                    // must match the one CustomPDFTronActivity reads.
                    Uri uri = Constant.openFile(fileUrl, "File not exist.", this);
                    String pdfPassword = CommonUtil.getPdfPassword(uri);
                    Intent intent = new Intent(MainActivity.this, CustomPDFTronActivity.class);
                    intent.putExtra("name", fileDetailView.getTvcname());
                    intent.putExtra("filePath", fileUrl);
                    intent.putExtra("passward", pdfPassword);
                    startActivity(intent);

                }
            } else if (fileDetailView.getFilePojo().getFileContentType().startsWith("video/")) {
                ((LatestFileTab) curFragment).fileAdapter.getVideoAndPlay(fileDetailView.getFilePojo().get_id());
            } else if (fileDetailView.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                // A Vimeo link needs a Vimeo id. YouTube links are recognised by a host substring.
                // Everything else opens in a Custom Tab.
                if (fileDetailView.getFilePojo().getIsVimeoLink() && fileDetailView.getFilePojo().getVimeoId() != null) {
                    getVimeoClientDetails(fileDetailView);
                } else if (fileDetailView.getFilePojo().getLink() != null && !fileDetailView.getFilePojo().getLink().isEmpty() && ((fileDetailView.getFilePojo().getLink().contains("youtube.com")) || fileDetailView.getFilePojo().getLink().contains("youtu.be"))) {
                    Intent intent = new Intent(MainActivity.this, YoutubePlayerActivity.class);
                    intent.putExtra("youtubeLink", fileDetailView.getFilePojo().getLink());
                    if(fileDetailView.getFilePojo().getIsDownload() != null){
                        intent.putExtra("isDownload", fileDetailView.getFilePojo().getIsDownload());
                    }
                    intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                    intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                    startActivity(intent);
                } else {
                    if (!fileDetailView.getFilePojo().getLink().startsWith("http://") && !fileDetailView.getFilePojo().getLink().startsWith("https://")) {
                        fileDetailView.getFilePojo().setLink("http://" + fileDetailView.getFilePojo().getLink());
                    }
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setShowTitle(true);
                        // set toolbar color and/or setting custom actions before invoking build()
                        int colorInt = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
                        builder.setToolbarColor(colorInt);
                        // Uses the back arrow as the Custom Tab close icon so it looks like in-app
                        // navigation.
                        Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_ab_back_material);
                        builder.setCloseButtonIcon(backArrow);
                        CustomTabsIntent customTabsIntent = builder.build();
                        // and launch the desired Url with CustomTabsIntent.launchUrl()
                        customTabsIntent.launchUrl(this, Uri.parse(fileDetailView.getFilePojo().getLink()));
                    } catch (Exception e) {
                        // Any launch failure, for example no app able to handle the URL, becomes a
                        // toast that includes the link.
                        Toast.makeText(MainActivity.this, "Unable to open: " + fileDetailView.getFilePojo().getLink(), Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.DIRECTORY.name())) {
            ((LatestFileTab) curFragment).showDirectoryList(fileDetailView, "");
        } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.name())) {
            Intent intent = new Intent(MainActivity.this, ExamInfoActivityNew.class);

            intent.putExtra("examId", fileDetailView.get_id());
            // Only BASIC, PROFESSIONAL and SUBJECTIVE set examType; any other type starts the
            // activity without that extra.
            if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                intent.putExtra("examType", "eOMR");
            } else if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                intent.putExtra("examType", "Professional");
            } else if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                intent.putExtra("examType", "Subjective");
            }

            // The quiz object is handed over through DataHolder instead of intent extras, so it
            // must be set before startActivity.
            DataHolder.setData("quizPojo", fileDetailView.getQuizPojo());
            startActivity(intent);
        }

        Toast.makeText(MainActivity.this, "" + fileDetailView.getTvcname(), Toast.LENGTH_SHORT).show();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices returns only the caller's own services, so
        // this can only detect this app's services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Saves the current fragment class and the user's role and institute ids. If the static user
     * was lost, it is reloaded from preferences first.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("MainActivity", "onSavedInstanceState method called");
        try {
            sharedPreferences = getSharedPreferences("SP_MBL", MODE_PRIVATE);
            if (Constant.selUserPojo == null) {
                Constant.selUserPojo = (UserPojo) JsonUtil.jsonToObject(sharedPreferences.getString("SP_UPO", ""), UserPojo.class);
            }
            if (curFragment == null) {
                // If curFragment is null, a default is chosen by role name, ignoring case. For any
                // other role curFragment stays null. The getClass call below then throws, the
                // catch records the exception, and none of these keys are written.
                if (Constant.selUserPojo.getRolename().equalsIgnoreCase("Owner") || Constant.selUserPojo.getRolename().equalsIgnoreCase("Admin") || Constant.selUserPojo.getRolename().equalsIgnoreCase("Professor") || Constant.selUserPojo.getRolename().equalsIgnoreCase("Student")) {
                    curFragment = new LatestFileTab();
                } else if (Constant.selUserPojo.getRolename().equalsIgnoreCase("Checker") || Constant.selUserPojo.getRolename().equalsIgnoreCase("Parent")) {
                    curFragment = new AboutFragment();
                }
            }

            // Saved as a class-name string, not as a fragment instance.
            savedInstanceState.putSerializable("sd_curFragment", curFragment.getClass().getName());
            if (Constant.selUserPojo != null && Constant.selUserPojo.getRoleid() != null) {
                savedInstanceState.putSerializable("sd_curRole", Constant.selUserPojo.getRoleid());
            }
            if (Constant.selUserPojo != null && Constant.selUserPojo.getInst_id() != null) {
                savedInstanceState.putSerializable("sd_curInst", Constant.selUserPojo.getInst_id());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Called after the try so the framework's own state is saved even if the code above
        // throws.
        super.onSaveInstanceState(savedInstanceState);
    }
}
