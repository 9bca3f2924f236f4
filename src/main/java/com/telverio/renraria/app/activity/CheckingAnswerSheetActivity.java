package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.AnswerSheetEditAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DrawingViewModel;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Checks one answer sheet (extra "assessmentPojo"; extra "flag" "offline" for offline checking):
 * its page images are written to oxloop/annotation first, then shown one per page with ink, marks
 * and comments (AnswerSheetEditAdapter, DrawingView). The toolbar switches between pen and marks,
 * keeps the running total of the marks and submits it with the checked pages that the adapter saved
 * to oxloop/updated; a submitted sheet returns RESULT_OK.
 */
public class CheckingAnswerSheetActivity extends AppCompatActivity {

    public AssessmentPojo assessmentPojo;
    public FloatingActionButton fab;
    public FABRevealMenu fabMenu;
    public Map<Integer, DrawingViewModel> drawingViewPageMap = new HashMap<>();
    public ViewPager view_pager;
    public TextView tv_page_number;
    public ImageView main_prev, main_next;
    public static ImageView iv_score, iv_pen;

    private AnswerSheetEditAdapter adapter;
    private String flag;
    private TextView tv_marks;
    private float marksObtained;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking_answer_sheet);
        assessmentPojo = (AssessmentPojo) getIntent().getSerializableExtra("assessmentPojo");
        flag = getIntent().getStringExtra("flag") == null ? "online" : getIntent().getStringExtra("flag");

        Toolbar toolbar = findViewById(R.id.toolbar_checking);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(assessmentPojo.getUserName());
        getSupportActionBar().setSubtitle(assessmentPojo.getQuizName());

        fab = findViewById(R.id.fab);
        fabMenu = findViewById(R.id.fabMenu);
        fabMenu.setMenu(R.menu.menu_answer_sheet_fab);
        view_pager = findViewById(R.id.view_pager);
        tv_page_number = findViewById(R.id.tv_page_number);
        main_prev = findViewById(R.id.main_prev);
        main_next = findViewById(R.id.main_next);
        iv_pen = findViewById(R.id.iv_pen);
        iv_score = findViewById(R.id.iv_score);
        tv_marks = findViewById(R.id.tv_marks);
        updateMarksInToolbar(true, 0);
        tint(iv_pen, R.color.colorPrimary);
        tint(iv_score, R.color.md_grey_400);

        iv_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTool(false);
            }
        });
        iv_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTool(true);
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMarks();
            }
        });
        // The adapter binds only page 0 itself; every page selected later is bound here.
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setViewByPosition(position);
            }
        });

        new File(Environment.getExternalStorageDirectory(), "oxloop/annotation").mkdirs();
        File updated = new File(Environment.getExternalStorageDirectory(), "oxloop/updated");
        updated.mkdirs();
        // The checked pages saved there are named by page number alone: an earlier sheet's go.
        for (File page : updated.listFiles()) {
            page.delete();
        }
        if ("offline".equals(flag)) {
            showPages();
        } else {
            downloadPages();
        }
    }

    /** Writes each page image of the sheet to oxloop/annotation/<id>A_<n>.jpg, then shows the pages. */
    private void downloadPages() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        final List<String> pages = assessmentPojo.getAnswerSheetPages();
        final String loginId = Constant.selUserPojo.getLoginId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = true;
                OkHttpClient client = new OkHttpClient();
                for (int i = 0; pages != null && i < pages.size(); i++) {
                    Request request = new Request.Builder().url(pages.get(i))
                            .header("auth", Constant.getAuth()).header("uid", loginId).build();
                    File page = new File(Environment.getExternalStorageDirectory() + File.separator + "oxloop/annotation",
                            assessmentPojo.get_id() + "A_" + i + ".jpg");
                    try (Response response = client.newCall(request).execute();
                         FileOutputStream out = new FileOutputStream(page)) {
                        if (!response.isSuccessful()) {
                            throw new java.io.IOException("HTTP " + response.code());
                        }
                        out.write(response.body().bytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                        page.delete();
                        loaded = false;
                    }
                }
                final boolean allLoaded = loaded;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        if (!allLoaded) {
                            Toast.makeText(CheckingAnswerSheetActivity.this, "Unable to load the answer sheet.", Toast.LENGTH_SHORT).show();
                        }
                        showPages();
                    }
                });
            }
        }).start();
    }

    private void showPages() {
        int pages = assessmentPojo.getAnswerSheetPages() == null ? 0 : assessmentPojo.getAnswerSheetPages().size();
        adapter = new AnswerSheetEditAdapter(this, pages,
                Environment.getExternalStorageDirectory() + File.separator + "oxloop/annotation", fabMenu, flag, assessmentPojo);
        view_pager.setAdapter(adapter);
    }

    /** Keeps the FAB above the page and the revealed menu. */
    public void bindAncherViewFab(View fab) {
        fab.bringToFront();
    }

    /** Marks mode: a tap on the page opens the marks dialog; pen mode: the finger draws. Both end zoom. */
    private void selectTool(boolean marks) {
        if (AnswerSheetEditAdapter.drawingView != null) {
            AnswerSheetEditAdapter.drawingView.setMarkDrawing(marks);
        }
        if (AnswerSheetEditAdapter.curZoomlayout != null) {
            AnswerSheetEditAdapter.curZoomlayout.setZoom(false);
        }
        tint(iv_score, marks ? R.color.colorPrimary : R.color.md_grey_400);
        tint(iv_pen, marks ? R.color.md_grey_400 : R.color.colorPrimary);
        fab.setImageResource(R.drawable.ic_mic_white_36dp);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)));
    }

    private void tint(ImageView view, int color) {
        view.setColorFilter(ContextCompat.getColor(this, color), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /** Adds a mark given on a page to the running total shown in the toolbar, or takes it off. */
    public void updateMarksInToolbar(boolean add, float marks) {
        marksObtained += add ? marks : -marks;
        tv_marks.setText(number(marksObtained) + " / " + number(assessmentPojo.getQuiz().getTotalMarks()));
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf((float) value);
    }

    /** Saves the page on screen as the pager does for a page left, then sends the total and the checked pages. */
    private void submitMarks() {
        if ("offline".equals(flag)) {
            Toast.makeText(this, "You are in offline checking.", Toast.LENGTH_SHORT).show();
            return;
        }
        View page = AnswerSheetEditAdapter.getActiveView(view_pager);
        if (adapter != null && page != null && page.getWidth() > 0) {
            // Run on this thread, so the page is written before it is uploaded.
            adapter.new SaveBitmapThread(page, Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888),
                    view_pager.getCurrentItem()).run();
        }
        RequestBase req = CommonUtil.getApiBasicReq();
        AssessmentPojo marks = new AssessmentPojo();
        marks.set_id(assessmentPojo.get_id());
        marks.setMarksObtained((double) marksObtained);
        req.setAssessment(marks);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.show();
        RestApi.subjectiveApi.submitAssessment(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req)
                .enqueue(onAccepted(pDialog, new Runnable() {
                    @Override
                    public void run() {
                        uploadCheckedPages(0, pDialog);
                    }
                }));
    }

    /** Runs next once the server accepts a call; otherwise the dialog closes and the server's message shows. */
    private Callback<RequestBase> onAccepted(final ProgressDialog pDialog, final Runnable next) {
        return new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, retrofit2.Response<RequestBase> response) {
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    next.run();
                } else {
                    pDialog.dismiss();
                    Toast.makeText(CheckingAnswerSheetActivity.this,
                            response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                pDialog.dismiss();
                Toast.makeText(CheckingAnswerSheetActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /** Uploads the checked pages saved in oxloop/updated (<page>_AA.png) from the given page on, one at a time, then closes. */
    private void uploadCheckedPages(final int page, final ProgressDialog pDialog) {
        if (page >= (assessmentPojo.getAnswerSheetPages() == null ? 0 : assessmentPojo.getAnswerSheetPages().size())) {
            pDialog.dismiss();
            Toast.makeText(this, "Marks submitted successfully", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "oxloop/updated", page + "_AA.png");
        if (!file.exists()) {
            uploadCheckedPages(page + 1, pDialog);
            return;
        }
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            pDialog.dismiss();
            Toast.makeText(this, "Unable to read the file.", Toast.LENGTH_SHORT).show();
            return;
        }
        upload(file.getName(), "image/png", bytes).enqueue(onAccepted(pDialog, new Runnable() {
            @Override
            public void run() {
                uploadCheckedPages(page + 1, pDialog);
            }
        }));
    }

    /** The document picked for the attachment tool (request 201) is uploaded to the sheet. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadAttachment(data.getData());
        }
    }

    private void uploadAttachment(Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        String type = getContentResolver().getType(uri) == null ? "application/octet-stream" : getContentResolver().getType(uri);
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            Toast.makeText(this, "Unable to read the file.", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.show();
        upload(name, type, bytes).enqueue(onAccepted(pDialog, new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
                Toast.makeText(CheckingAnswerSheetActivity.this, "Attachment uploaded successfully", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /** The sheet's upload form with the file under its name as the comment. */
    private Call<RequestBase> upload(String name, String type, byte[] bytes) {
        MediaType text = MediaType.parse("text/plain");
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse(type), bytes));
        return RestApi.attachmentApi.attachment(Constant.getAuth(), Constant.selUserPojo.getLoginId(), file,
                RequestBody.create(text, assessmentPojo.getQuiz().getCuid()), RequestBody.create(text, name),
                RequestBody.create(text, Constant.selUserPojo.getInst_id()), RequestBody.create(text, assessmentPojo.getQuiz().get_id()),
                RequestBody.create(text, assessmentPojo.get_id()),
                RequestBody.create(text, name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""), null);
    }

    /** Record permissions asked by the voice-note tool (10) open the recorder once granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 10 && requestCode != 11) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(this, "Recording needs the storage, camera and microphone permissions.", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 10) {
            adapter.onMenuItemSelected(fab, R.id.menu_record);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
