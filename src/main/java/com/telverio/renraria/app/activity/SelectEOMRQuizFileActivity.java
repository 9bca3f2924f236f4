/*
 * Picks a quiz document, copies it locally, uploads it, then returns the result. onCreate opens
 * the system picker once. onActivityResult copies the chosen content URI into files/eomr under its
 * display name, shows that name, then calls upload. upload sends the copy as multipart form data
 * with the quiz id and file type. Only a successful reply sets RESULT_OK with the local path and
 * the server name for that type; every other outcome shows a toast or log and finishes without a
 * result.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks a question paper (extra fileType "QP") or solution paper ("SP") for the quiz in DataHolder
 * "quizPojo" with the system document picker, keeps a copy in the app's files, uploads it and
 * attaches it to the quiz. Returns RESULT_OK with "file" (the local copy's path) and "fileName"
 * (the name the server stored it under).
 */
public class SelectEOMRQuizFileActivity extends AppCompatActivity {

    private static final int PICK_FILE_REQUEST_CODE = 1;
    private String fileType;
    private QuizPojo quizPojo;
    private TextView tv_FileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eomr_quiz_file);
        tv_FileName = findViewById(R.id.tv_FileName);
        fileType = getIntent().getStringExtra("fileType");
        // The quiz must already be stored in DataHolder; upload reads its id.
        quizPojo = (QuizPojo) DataHolder.getData("quizPojo");
        // Any value other than "QP", including a missing extra, is titled as a solution paper.
        setTitle("QP".equals(fileType) ? "Question Paper" : "Solution Paper");
        // Only on a fresh start, because after a recreation the pending picker result still
        // reaches onActivityResult; launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_FILE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE_REQUEST_CODE) {
            return;
        }
        // A cancelled picker or a reply without a URI closes the screen at once, so the caller
        // sees RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // Any failure while copying, such as a null stream or an I/O error, lands in the catch
        // below, and upload starts only after the copy is complete.
        try {
            File file = copyToFiles(data.getData());
            tv_FileName.setText(file.getName());
            upload(file);
        } catch (Exception e) {
            Log.e("SelectEOMRQuizFile", "Cannot read the picked file", e);
            Toast.makeText(this, "Unable to read the selected file.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private File copyToFiles(Uri uri) throws Exception {
        // Fallback name in case the provider gives no display name: the URI's last path segment.
        String name = uri.getLastPathSegment();
        // Only the DISPLAY_NAME column is requested. A null cursor is allowed, because
        // try-with-resources skips closing a null resource.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // A failed query is only logged, and the fallback name from the URI is kept.
            Log.d("SelectEOMRQuizFile", "No display name for " + uri);
        }
        // The result of mkdirs is not checked; if the folder cannot be made, opening the output
        // stream below throws and onActivityResult's catch handles it.
        File dir = new File(getFilesDir(), "eomr");
        dir.mkdirs();
        // getName() keeps only the text after the last separator, so a display name such as
        // "a/b.pdf" becomes "b.pdf" inside eomr. An existing file with that name is overwritten.
        File file = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; data is copied in
            // 8192-byte chunks.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private void upload(final File file) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Uploading...");
        progDia.setCancelable(false);
        // The dialog cannot be cancelled, so every callback branch below must dismiss it.
        progDia.show();

        // Only names ending in .pdf are sent as application/pdf; "Notes.PDF" matches after
        // lower-casing, but .docx goes as application/octet-stream.
        String type = file.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse(type), file));
        RequestBody quizId = RequestBody.create(MediaType.parse("text/plain"), quizPojo.get_id());
        // The type is sent exactly as received in the extra, for example "QP" or "SP".
        RequestBody fileTypeBody = RequestBody.create(MediaType.parse("text/plain"), fileType);
        RestApi.examApi.uploadQuizFile(Constant.getAuth(), Constant.selUserPojo.getLoginId(), part, quizId, fileTypeBody).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // Success needs a body, a true status and the updated quiz in the reply; a true
                // status without a quiz counts as failure.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus()) && response.body().getQuiz() != null) {
                    QuizPojo quiz = response.body().getQuiz();
                    Intent result = new Intent();
                    result.putExtra("file", file.getAbsolutePath());
                    // Every type other than "QP" reads getGfssolid, matching the title choice in
                    // onCreate.
                    result.putExtra("fileName", "QP".equals(fileType) ? quiz.getGfsqueid() : quiz.getGfssolid());
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // Shows the server's message when there is a body, otherwise a generic text.
                    // The local copy stays in files/eomr and no result is set.
                    Toast.makeText(SelectEOMRQuizFileActivity.this, response.body() != null ? response.body().getMessage()
                            : "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
                // A network or conversion failure ends the same way as a rejected upload: no
                // result is set.
                Toast.makeText(SelectEOMRQuizFileActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
