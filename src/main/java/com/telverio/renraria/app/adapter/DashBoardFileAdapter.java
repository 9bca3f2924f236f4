/*
 * Shows a short list of dashboard entries (folders, files, quizzes and institutes) in a
 * RecyclerView and opens each one when it is tapped. getItemViewType picks a list or card holder
 * for each row, and onBindViewHolder sets an icon, a label and the name, then stores the item in
 * the image's tag. Each holder's click listener reads that tag back and sends the item on by
 * content type: PDFs, videos, links, quizzes, directories or institutes. The Vimeo path is a chain
 * of two requests, getVimeoClientDetails and then getVimeoVideoLink, which reads the adapter-level
 * fileDetailView, so that field must be set before the chain starts.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.CustomPDFTronActivity;
import com.telverio.renraria.app.activity.ExamInfoActivityNew;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.VimeoPlayerActivity;
import com.telverio.renraria.app.activity.VimeoUrlActivity;
import com.telverio.renraria.app.activity.YoutubePlayerActivity;
import com.telverio.renraria.app.bottomsheet.ContentInfoBottomSheetFragment;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.endpoint.RestClient;
import com.telverio.renraria.app.endpoint.api.VimeoApi;
import com.telverio.renraria.app.fragment.tab.DashBoardTab;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.model.VimeoClientDetailsModel;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.app.util.DownloadedFileListener;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.FilePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.veer.exvidplayer.VideoPlayer.ExVidPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter over a snapshot of dashboard items. It also takes DownloadedFileListener callbacks,
 * which open or report a download for the item held in fileDetailView.
 */
public class DashBoardFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadedFileListener {
    /**
     * Row type for the list holder. Every row gets this type when the grid is off.
     */
    public static final int VIEW_TYPE_LIST_ITEM = 0;
    /**
     * getItemViewType never returns this value, and onCreateViewHolder rejects it.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    /**
     * Row type for the card holder. It is chosen only in grid mode and only for FILE and QUIZ
     * items.
     */
    public static final int VIEW_TYPE_CARD_ITEM = 2;
    /**
     * The list given to the constructor. Rows are drawn from mItems, which is built from this list
     * once.
     */
    public List<FileDetailView> fileModels;
    /**
     * The item that the Vimeo chain and openDownloadedFile act on. Folder-row clicks set it, and
     * so do card clicks on Vimeo links.
     */
    public FileDetailView fileDetailView;
    /**
     * Used to start activities, build dialogs and read resources. Several paths cast it to
     * Activity or MainActivity, so it must be an activity of that kind for those paths to work.
     */
    private Context mContext;
    private ArrayList<LineItem> mItems;
    /**
     * Dialog shown by updateProgress while a PDF URL is looked up. The PDF request callbacks
     * cancel it.
     */
    private ProgressDialog pDialog;
    private ContentInfoBottomSheetFragment bottomSheetDialogFragment;
    private boolean isMoveActivity;
    /**
     * Request passed to DashBoardTab when a directory row is tapped, so the tab can load that
     * directory's entries.
     */
    private RequestBase requestBase;
    public String filePathG;

    /**
     * Wraps each item in a LineItem that is not a header, with section values -1 and 0. Items
     * added to the passed list afterwards do not reach mItems, because mItems is a separate list
     * filled only here.
     */
    public DashBoardFileAdapter(final List<FileDetailView> fileModels, int mode,
                                Context objContext, boolean isMove, RequestBase objResponse) {
        mContext = objContext;
        isMoveActivity = isMove;
        this.fileModels = fileModels;
        requestBase = objResponse;
        mItems = new ArrayList<>();
        // An empty list gives an empty mItems, and getItemCount then reports 0.
        for (int i = 0; i < fileModels.size(); i++) {
            mItems.add(new LineItem(fileModels.get(i), false, -1, 0));
        }
    }

    /**
     * Both holders inflate the same item layout. The holder class alone decides which binding
     * branch and which click handler a row gets.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LIST_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dash_board_file, parent, false);
            return new VFolderHolder(view);
        } else if (viewType == VIEW_TYPE_CARD_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dash_board_file, parent, false);
            return new VFileCardHolder(view);
        } else {
            // Any other type ends here with an exception, VIEW_TYPE_HEADER included.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * Picks the icon and label by checking, in order: folder data, then the file content type,
     * then the institute or quiz type. The tag is set on every bind because a recycled holder's
     * click listener finds its item only through that tag.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VFolderHolder) {
            // Folder rows tint a folder icon orange and use it as placeholder and error image.
            // When the folder has a cover photo, that photo is loaded over the icon.
            if (mItems.get(position).model.getFolderPojo() != null) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_folder_black_24dp);
                // mutate gives this row its own drawable state, so the color filter does not tint
                // other places that use the same resource.
                drawable = drawable.mutate();
                drawable.setColorFilter(mContext.getResources().getColor(R.color.orange500), PorterDuff.Mode.SRC_IN);
                String path = null;
                if (mItems.get(position).model.getFolderPojo().getCoverPhoto() != null) {
                    // The cover URL is built as service base + "/pub/rest/pubrest/" + institute id
                    // + "/public/binary/" + cover name. For example, institute 7 with cover "c1"
                    // gives base + "/pub/rest/pubrest/7/public/binary/c1". With no cover the path
                    // stays null, and Picasso then shows the placeholder.
                    path = AppConfig.SERVICE_URL1 +
                            "/pub/rest/pubrest/" +
                            mItems.get(position).model.getFolderPojo().getInst_id() +
                            "/public/binary/" +
                            mItems.get(position).model.getFolderPojo().getCoverPhoto();
                }
                Picasso.get().
                        load(path).
                        error(drawable).
                        placeholder(drawable).
                        into(((VFolderHolder) holder).iv_Exam);
                ((VFolderHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                ((VFolderHolder) holder).tv_Type.setText("Folder");
            } else if (mItems.get(position).model.getFilePojo() != null && mItems.get(position).model.getFilePojo().getFileContentType() != null) {
                // The PDF type is compared without regard to case. "video/" is matched as a
                // case-sensitive prefix, and "link" is matched only after lowercasing.
                if (mItems.get(position).model.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                    String path = null;
                    if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                        path = AppConfig.SERVICE_URL1 +
                                "/pub/rest/pubrest/" +
                                mItems.get(position).model.getFilePojo().getInst_id() +
                                "/public/binary/" +
                                mItems.get(position).model.getFilePojo().getCoverPhoto();
                    }
                    Picasso.get().
                            load(path).
                            error(R.drawable.ic_pdf_icon).
                            placeholder(R.drawable.ic_pdf_icon).
                            into(((VFolderHolder) holder).iv_Exam);
                    ((VFolderHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                    ((VFolderHolder) holder).tv_Type.setText("Notes");
                } else if (mItems.get(position).model.getFilePojo().getFileContentType().startsWith("video/")) {
                    // Videos use the same cover URL form as PDFs, with the video icon as fallback.
                    // They are labelled "Notes", like PDFs.
                    String path = null;
                    if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                        path = AppConfig.SERVICE_URL1 +
                                "/pub/rest/pubrest/" +
                                mItems.get(position).model.getFilePojo().getInst_id() +
                                "/public/binary/" +
                                mItems.get(position).model.getFilePojo().getCoverPhoto();
                    }
                    Picasso.get().
                            load(path).
                            error(R.drawable.ic_video_icon).
                            placeholder(R.drawable.ic_video_icon).
                            into(((VFolderHolder) holder).iv_Exam);
                    ((VFolderHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                    ((VFolderHolder) holder).tv_Type.setText("Notes");
                } else if (mItems.get(position).model.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                    // Link rows have no cover photo. The weblink resource is given as placeholder
                    // and error image, and that resource is what the row shows.
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_weblink_icon)).
                            error(R.drawable.ic_weblink_icon).
                            placeholder(R.drawable.ic_weblink_icon).
                            into(((VFolderHolder) holder).iv_Exam);
                    ((VFolderHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                    ((VFolderHolder) holder).tv_Type.setText("Link");
                }
            } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.INSTITUTE.toString())) {
                Picasso.get().
                        load(String.valueOf(R.drawable.ic_institute_icon)).
                        error(R.drawable.ic_institute_icon).
                        placeholder(R.drawable.ic_institute_icon).
                        into(((VFolderHolder) holder).iv_Exam);
                ((VFolderHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                ((VFolderHolder) holder).tv_Type.setText("Institute");
            } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.toString())) {
                // The quiz icon follows the exam type enum: the professional icon, the subjective
                // icon, or the eOMR icon for BASIC.
                if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_professional_exam_icon)).
                            error(R.drawable.ic_professional_exam_icon).
                            placeholder(R.drawable.ic_professional_exam_icon).
                            into(((VFolderHolder) holder).iv_Exam);
                } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_subjective_exam_icon)).
                            error(R.drawable.ic_subjective_exam_icon).
                            placeholder(R.drawable.ic_subjective_exam_icon).
                            into(((VFolderHolder) holder).iv_Exam);
                } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_eomr_icon)).
                            error(R.drawable.ic_eomr_icon).
                            placeholder(R.drawable.ic_eomr_icon).
                            into(((VFolderHolder) holder).iv_Exam);
                }
            } else {
                ((VFolderHolder) holder).iv_Exam.setImageResource(R.drawable.ic_pdf_icon);
                ((VFolderHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                ((VFolderHolder) holder).tv_Type.setText("Notes");
            }
            ((VFolderHolder) holder).iv_Exam.setTag(mItems.get(position).model);
            ((VFolderHolder) holder).tv_FileName.setText(mItems.get(position).model.getTvcname());
        } else {
            // Card rows handle only file and quiz content. This matches getItemViewType, which
            // gives the card type to FILE and QUIZ items alone.
            if (mItems.get(position).model.getFilePojo() != null && mItems.get(position).model.getFilePojo().getFileContentType() != null) {
                // Card branches build the same cover URL and use the same fallback icons as list
                // rows. They write into the card holder's views.
                if (mItems.get(position).model.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                    String path = null;
                    if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                        path = AppConfig.SERVICE_URL1 +
                                "/pub/rest/pubrest/" +
                                mItems.get(position).model.getFilePojo().getInst_id() +
                                "/public/binary/" +
                                mItems.get(position).model.getFilePojo().getCoverPhoto();
                    }
                    Picasso.get().
                            load(path).
                            error(R.drawable.ic_pdf_icon).
                            placeholder(R.drawable.ic_pdf_icon).
                            into(((VFileCardHolder) holder).iv_Exam);
                    ((VFileCardHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                    ((VFileCardHolder) holder).tv_Type.setText("Notes");
                } else if (mItems.get(position).model.getFilePojo().getFileContentType().startsWith("video/")) {
                    String path = null;
                    if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                        path = AppConfig.SERVICE_URL1 +
                                "/pub/rest/pubrest/" +
                                mItems.get(position).model.getFilePojo().getInst_id() +
                                "/public/binary/" +
                                mItems.get(position).model.getFilePojo().getCoverPhoto();
                    }
                    Picasso.get().
                            load(path).
                            error(R.drawable.ic_video_icon).
                            placeholder(R.drawable.ic_video_icon).
                            into(((VFileCardHolder) holder).iv_Exam);
                    ((VFileCardHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                    ((VFileCardHolder) holder).tv_Type.setText("Notes");
                } else if (mItems.get(position).model.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                    // This call passes the resource id itself, so Picasso loads the drawable
                    // resource directly.
                    Picasso.get().
                            load(R.drawable.ic_weblink_icon).
                            error(R.drawable.ic_weblink_icon).
                            placeholder(R.drawable.ic_weblink_icon).
                            into(((VFileCardHolder) holder).iv_Exam);
                    ((VFileCardHolder) holder).tv_Type.setVisibility(View.VISIBLE);
                    ((VFileCardHolder) holder).tv_Type.setText("Link");
                }
            } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.toString())) {
                // Quiz cards take their icon from the exam type, in the same order as list rows.
                if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_professional_exam_icon)).
                            error(R.drawable.ic_professional_exam_icon).
                            placeholder(R.drawable.ic_professional_exam_icon).
                            into(((VFileCardHolder) holder).iv_Exam);
                } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_subjective_exam_icon)).
                            error(R.drawable.ic_subjective_exam_icon).
                            placeholder(R.drawable.ic_subjective_exam_icon).
                            into(((VFileCardHolder) holder).iv_Exam);
                } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                    Picasso.get().
                            load(String.valueOf(R.drawable.ic_eomr_icon)).
                            error(R.drawable.ic_eomr_icon).
                            placeholder(R.drawable.ic_eomr_icon).
                            into(((VFileCardHolder) holder).iv_Exam);
                }
            }
            ((VFileCardHolder) holder).iv_Exam.setTag(mItems.get(position).model);
            ((VFileCardHolder) holder).tv_FileName.setText(mItems.get(position).model.getTvcname());
        }
    }

    /**
     * Checks for the local copy at BASE_PATH + "SELF" + the item's server path, the same layout
     * that openDownloadedFile reads from. For example, "/a/b.pdf" becomes BASE_PATH +
     * "SELF/a/b.pdf".
     */
    private boolean isFileExist(FileDetailView fileDetailView) {
        String path = Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath();
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end of mItems returns the list type instead of indexing out of
        // range. With isGrid on, a FILE row gets VIEW_TYPE_CARD_ITEM and an INSTITUTE or DIRECTORY
        // row gets VIEW_TYPE_LIST_ITEM. With isGrid off, every row is a list row.
        if (mItems.size() > position && !mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.DIRECTORY.toString())
                && MainActivity.isGrid) {
            if (mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FILE.toString()) || mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.toString())) {
                return VIEW_TYPE_CARD_ITEM;
            } else {
                return VIEW_TYPE_LIST_ITEM;
            }
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The dashboard shows at most five entries
        int maxItemCount = 5;
        // For example, 8 items report 5, so only positions 0 to 4 are ever bound. 3 items report
        // 3.
        if (mItems.size() > maxItemCount) {
            return maxItemCount;
        } else {
            return mItems.size();
        }
    }

    /**
     * Creates a new horizontal dialog running from 0 to 100 and keeps it in pDialog. The user
     * cannot cancel it, so it closes when a PDF callback cancels pDialog.
     */
    public void updateProgress(String title, String content) {
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setTitle(title);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMax(100);
        pDialog.setMessage(content);
        pDialog.show();
    }

    /**
     * Asks the institute API for the file with this id. When the status is true and a file comes
     * back, it starts ExVidPlayerActivity with one-entry url and type lists and index 0, so the
     * player has a single entry. The upload id is what goes in as the URL. The file size, id,
     * login id and full name go along as extras.
     */
    public void getVideoAndPlay(String fileId) {
        RequestBase rb = CommonUtil.getApiBasicReq();
        FilePojo fp = new FilePojo();
        fp.set_id(fileId);
        rb.setFile(fp);
        // This dialog is local and can be cancelled, unlike pDialog, so the user can back out
        // while the request runs.
        ProgressDialog progDia = new ProgressDialog(mContext);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RestApi.instituteApi.getVideo(Constant.getAuth(Constant.selUserPojo.getLoginId()),
                Constant.selUserPojo.getLoginId(), rb)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        Log.d("OXL :", response.message());
                        // A null body or a false status starts nothing, but the dialog is still
                        // dismissed below.
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            if (response.body().getFile() != null) {
                                Intent intent = new Intent(mContext, ExVidPlayerActivity.class);
                                ArrayList<String> arrUrl = new ArrayList<>();
                                arrUrl.add(response.body().getFile().getUploadId());
                                intent.putStringArrayListExtra("urls", arrUrl);
                                intent.putStringArrayListExtra("types", new ArrayList<String>(Arrays.asList("others")));
                                intent.putExtra("size", response.body().getFile().getFileSize());
                                intent.putExtra("id", response.body().getFile().get_id());
                                intent.putExtra("currentIndex", 0);
                                intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                mContext.startActivity(intent);
                            }
                        }
                        // The dialog is dismissed only while the activity is alive, because
                        // dismissing a dialog whose window is gone can throw. This runs whether or
                        // not a file was found.
                        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                            progDia.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        Log.e("OXL : ", "Failure:" + t.getMessage());
                        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                            progDia.dismiss();
                        }
                    }
                });
    }

    /**
     * First step of the Vimeo chain. It fetches the institute's Vimeo client details, then passes
     * the private access token and the Vimeo id of the adapter-level fileDetailView to
     * getVimeoVideoLink. The institute id must parse as an int, because Integer.parseInt converts
     * it before the request is sent.
     */
    private void getVimeoClientDetails() {
        ProgressDialog progDia = new ProgressDialog(mContext);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RequestBase rb = new RequestBase();
        VimeoClientDetailsModel vimeoClientDetailsModel = new VimeoClientDetailsModel();
        vimeoClientDetailsModel.setVimeoInstituteId(Integer.parseInt(Constant.selUserPojo.getInst_id()));
        rb.setVimeoClntDtls(vimeoClientDetailsModel);
        RestApi.instituteApi.getVimeoClientDtls(Constant.getAuth(Constant.selUserPojo.getLoginId()), Constant.selUserPojo.getLoginId(), rb)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        Log.d("OXL :", response.message());
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            // fileDetailView is read when the response arrives, not when the
                            // request is made. It therefore holds whichever row last set it before
                            // this point.
                            getVimeoVideoLink(fileDetailView.getFilePojo().getVimeoId(),
                                    response.body().getVimeoClntDtls().getPrivateAccessToken());
                        }
                        // This dialog closes after getVimeoVideoLink has shown its own, so the two
                        // dialogs overlap briefly.
                        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                            progDia.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        Log.e("OXL : ", "Failure:" + t.getMessage());
                        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                            progDia.dismiss();
                        }
                    }
                });
    }

    /**
     * Second step of the Vimeo chain. It calls the Vimeo API with a bearer header and the
     * base64-decoded id, reads the first entry of the response's "files" array, and plays that
     * entry's "link" in VimeoPlayerActivity.
     */
    private void getVimeoVideoLink(String vimeoId, String vimeoPersonalAccessToken) {
        try {
            ProgressDialog progDia = new ProgressDialog(mContext);
            progDia.setMessage("Please Wait...");
            progDia.setCancelable(true);
            progDia.show();
            // The header value is "bearer " followed by the token. For example, token t1 gives
            // "bearer t1".
            String bearer = "bearer " + vimeoPersonalAccessToken;
            RestClient.getClient().create(VimeoApi.class).getVimeoVideoLink(bearer, CommonUtil.base64Decode(vimeoId))
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.body() != null) {
                                Log.d("OXL RES:", response.body().toString());
                                JSONObject jsonObject = null;
                                try {
                                    // The Gson JsonObject is written out as text and parsed again
                                    // as an org.json object so the org.json getters can be used. A
                                    // missing "files" key throws JSONException, which the catch
                                    // below prints.
                                    jsonObject = new JSONObject(new Gson().toJson(response.body()));
                                    JSONArray jsonArray = jsonObject.getJSONArray("files");
                                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                                        progDia.dismiss();
                                    }
                                    // Only the first file entry is used. An empty array starts
                                    // nothing.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        JSONObject fileJson = (JSONObject) jsonArray.get(0);
                                        Intent intent = new Intent(mContext, VimeoPlayerActivity.class);
                                        intent.putExtra("url", fileJson.getString("link"));
                                        intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                        intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                        mContext.startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            Log.e("OXL : ", "Failure:" + t.getMessage());
                            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                                progDia.dismiss();
                            }
                        }
                    });
        } catch (Exception ex) {
            // Exceptions raised while building the request or showing the dialog are printed here
            // and do not reach the caller.
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a JSON document with Volley and plays the URL found at
     * request.files.progressive[1].url, which is the second progressive entry. With fewer than two
     * entries, getJSONObject(1) throws JSONException; it is printed and no activity starts.
     */
    private void getUrl(String url) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject reqObject = jsonObject.getJSONObject("request");
                JSONObject filesObject = reqObject.getJSONObject("files");
                JSONArray progressiveArray = filesObject.getJSONArray("progressive");
                JSONObject urlObject = progressiveArray.getJSONObject(1);
                String videoUrl = urlObject.getString("url");
                Log.d("PRG_URL", videoUrl);
                Intent intent = new Intent(mContext, VimeoPlayerActivity.class);
                intent.putExtra("url", videoUrl);
                intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                mContext.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {}
        );
        // A new request queue is created for each call. The empty error handler drops Volley
        // errors.
        Volley.newRequestQueue(mContext).add(strReq);
    }

    /**
     * Requests the file URL for the given request. On a true status it passes the returned absPath
     * to fileUrl. Failures are only logged.
     */
    private void openPdfDocumentWithLink(final RequestBase rb) {
        RestApi.attachmentApi
                .getFileUrl(Constant.getAuth(), Constant.selUserPojo.getLoginId(), rb)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            fileUrl(response.body().getFile().getAbsPath());
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        Log.e("OXL : ", "Failure:" + t.getMessage());
                    }
                });
    }

    /**
     * Opens the local copy of fileDetailView in CustomPDFTronActivity. It passes the item name,
     * the file path and the PDF password that CommonUtil.getPdfPassword finds for the file.
     */
    @Override
    public void openDownloadedFile() {
        String path = null;
        path = Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath();
        File file = null;
        // A path with "docx" anywhere in it has ".docx" replaced by ".pdf", and the file is
        // renamed on disk before opening. For example, BASE_PATH + "SELF/n/a.docx" becomes
        // BASE_PATH + "SELF/n/a.pdf", and the viewer receives that new path.
        if (path.contains("docx")) {
            path = path.replace(".docx", ".pdf");
            // Constant.openFile receives the original name, the "File not exist." message and the
            // context cast to Activity, so mContext must be an Activity here.
            file = Constant.openFile(Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath(), "File not exist.", (Activity) mContext);
            file.renameTo(new File(path));
            file = new File(path);
        } else {
            file = Constant.openFile(Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath(), "File not exist.", (Activity) mContext);
        }
        String password = CommonUtil.getPdfPassword(file);
        Intent intent = new Intent(mContext, CustomPDFTronActivity.class);
        intent.putExtra("name", fileDetailView.getTvcname());
        intent.putExtra("filePath", path);
        intent.putExtra("passward", password);
        mContext.startActivity(intent);
    }

    /**
     * Shows a fixed retry message whatever the argument is. OK only dismisses the dialog.
     */
    @Override
    public void downloadFailed(Object o) {
        MaterialDialog dialogFailed;
        dialogFailed = new MaterialDialog(mContext);
        dialogFailed.setTitle("Download failed");
        dialogFailed.setMessage("Please try again later.");
        dialogFailed.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFailed.dismiss();
            }
        });
        dialogFailed.show();
    }

    /**
     * Holder for card rows. Its view fields are found through itemView, which super() has already
     * set by the time the field initializers run.
     */
    public class VFileCardHolder extends RecyclerView.ViewHolder {
        private ImageView iv_Exam = itemView.findViewById(R.id.iv_Exam);
        private TextView tv_FileName = itemView.findViewById(R.id.tv_FileName);
        private TextView tv_Type = itemView.findViewById(R.id.tv_Type);
        private TextView tv_ExpiryDateTime = itemView.findViewById(R.id.tv_ExpiryDateTime);
        private LinearLayout ll_Main = itemView.findViewById(R.id.ll_Main);

        public VFileCardHolder(final View itemLayoutView) {
            super(itemLayoutView);
            // The listener is attached once per holder, so the tapped item must come from
            // iv_Exam's tag, which onBindViewHolder rewrites on every bind.
            ll_Main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses a local variable, so the adapter-level fileDetailView is only
                    // changed by card clicks that start the Vimeo lookup.
                    FileDetailView fileDetailView = (FileDetailView) iv_Exam.getTag();
                    if (fileDetailView.getFilePojo() != null && fileDetailView.getFilePojo().getFileContentType() != null) {
                        // PDFs are not downloaded here. The server is asked for a URL, and the
                        // viewer opens that URL.
                        if (fileDetailView.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                            updateProgress("Please wait", "");
                            // The grid reference id is sent as the file name. The absPath that
                            // comes back goes straight to the viewer as filePath.
                            String fileGridRefId = fileDetailView.getFilePojo().getFileGridRefId();
                            RequestBase requestBase = new RequestBase();
                            FilePojo filePojo = new FilePojo();
                            filePojo.setFileName(fileGridRefId);
                            requestBase.setFile(filePojo);
                            RestApi.attachmentApi
                                    .getFileUrl(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase)
                                    .enqueue(new Callback<RequestBase>() {
                                        @Override
                                        public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                            if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                                String pdfUrl = response.body().getFile().getAbsPath();
                                                if (pdfUrl != null) {
                                                    if (pDialog != null && pDialog.isShowing())
                                                        pDialog.cancel();
                                                    Intent intent = new Intent(mContext, CustomPDFTronActivity.class);
                                                    intent.putExtra("name", fileDetailView.getTvcname());
                                                    intent.putExtra("filePath", pdfUrl);
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                            // This second cancel covers a false status, a null
                                            // body or a null absPath. The isShowing check makes it
                                            // harmless after a successful start.
                                            if (pDialog != null && pDialog.isShowing())
                                                pDialog.cancel();
                                        }

                                        @Override
                                        public void onFailure(Call<RequestBase> call, Throwable t) {
                                            if (pDialog != null && pDialog.isShowing())
                                                pDialog.cancel();
                                            Log.e("OXL : ", "Failure:" + t.getMessage());
                                        }
                                    });
                        } else if (fileDetailView.getFilePojo().getFileContentType().startsWith("video/")) {
                            // Videos are looked up by the file's _id. The player starts from that
                            // request's callback.
                            getVideoAndPlay(fileDetailView.getFilePojo().get_id());
                        } else if (fileDetailView.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                            // A Vimeo link needs both the flag and an id; a vimeo.com page link
                            // goes to VimeoUrlActivity. Otherwise YouTube is detected by the
                            // substrings "youtube.com" or "youtu.be", and every other link opens
                            // in a custom tab.
                            if (fileDetailView.getFilePojo().getIsVimeoLink() && fileDetailView.getFilePojo().getVimeoId() != null) {
                                // The local item is copied into the adapter field because
                                // getVimeoClientDetails reads that field when its response
                                // arrives.
                                DashBoardFileAdapter.this.fileDetailView = fileDetailView;
                                getVimeoClientDetails();
                            } else if (fileDetailView.getFilePojo().getLink() != null && fileDetailView.getFilePojo().getLink().startsWith("https://vimeo.com/")) {
                                // A vimeo.com page link is resolved to its video file by VimeoUrlActivity.
                                Intent intent = new Intent(mContext, VimeoUrlActivity.class);
                                intent.putExtra("url", fileDetailView.getFilePojo().getLink());
                                intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                mContext.startActivity(intent);
                            } else if (fileDetailView.getFilePojo().getLink() != null && !fileDetailView.getFilePojo().getLink().isEmpty() &&
                                    (fileDetailView.getFilePojo().getLink().contains("youtube.com") || fileDetailView.getFilePojo().getLink().contains("youtu.be"))) {
                                Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
                                intent.putExtra("youtubeLink", fileDetailView.getFilePojo().getLink());
                                // isDownload is added only when it is set, so the player gets no
                                // extra rather than a null value.
                                if (fileDetailView.getFilePojo().getIsDownload() != null) {
                                    intent.putExtra("isDownload", fileDetailView.getFilePojo().getIsDownload());
                                }
                                mContext.startActivity(intent);
                            } else {
                                if (fileDetailView.getFilePojo().getLink() != null && !fileDetailView.getFilePojo().getLink().startsWith("http://") && !fileDetailView.getFilePojo().getLink().startsWith("https://")) {
                                    fileDetailView.getFilePojo().setLink("http://" + fileDetailView.getFilePojo().getLink());
                                }
                                try {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setShowTitle(true);
                                    builder.setToolbarColor(ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, null));
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.abc_ic_ab_back_material));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(mContext, Uri.parse(fileDetailView.getFilePojo().getLink()));
                                } catch (Exception e) {
                                    // Any failure while building or launching the tab shows the
                                    // link in a toast and is reported to Crashlytics.
                                    Toast.makeText(mContext, "Unable to open: " + fileDetailView.getFilePojo().getLink(), Toast.LENGTH_SHORT).show();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }
                    } else {
                        // Items without file data open only if they are QUIZ items. The exam type
                        // sets the "examType" extra: BASIC gives "eOMR", PROFESSIONAL gives
                        // "Professional" and SUBJECTIVE gives "Subjective".
                        if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.name())) {
                            Intent intent = new Intent(mContext, ExamInfoActivityNew.class);
                            intent.putExtra("examId", fileDetailView.get_id());
                            if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                                intent.putExtra("examType", "eOMR");
                            } else if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                                intent.putExtra("examType", "Professional");
                            } else if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                                intent.putExtra("examType", "Subjective");
                            }
                            // The quiz object is passed through DataHolder under "quizPojo"
                            // instead of inside the intent. It is stored before the activity
                            // starts.
                            DataHolder.setData("quizPojo", fileDetailView.getQuizPojo());
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "File not supported", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the path it is given.
     */
    private String fileUrl(String relPath) {
        return relPath;
    }

    /**
     * Wrapper for one row. The adapter reads rows only through model. The constructor sets every
     * field except text, which stays null.
     */
    private static class LineItem {
        public FileDetailView model;
        public boolean isHeader;
        public String text;
        public int sectionManager;
        public int sectionFirstPosition;

        public LineItem(FileDetailView model, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.model = model;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    /**
     * Holder for list rows. It is used for every row when the grid is off, and for folders,
     * institutes and other non-card rows in grid mode.
     */
    private class VFolderHolder extends RecyclerView.ViewHolder {
        private ImageView iv_Exam = itemView.findViewById(R.id.iv_Exam);
        private TextView tv_FileName = itemView.findViewById(R.id.tv_FileName);
        private TextView tv_Type = itemView.findViewById(R.id.tv_Type);
        private TextView tv_ExpiryDateTime = itemView.findViewById(R.id.tv_ExpiryDateTime);
        /**
         * Looked up in the constructor from the inflated layout, not in a field initializer.
         */
        private LinearLayout ll_Main;
        private RelativeLayout rl_ProgressBar;

        public VFolderHolder(final View itemLayoutView) {
            super(itemLayoutView);
            ll_Main = itemLayoutView.findViewById(R.id.ll_Main);

            ll_Main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the card handler, this writes the adapter-level fileDetailView, which
                    // getVimeoClientDetails and openDownloadedFile read later.
                    fileDetailView = (FileDetailView) iv_Exam.getTag();
                    // A directory reloads the list in place: the current fragment, cast to
                    // DashBoardTab, fetches the entries under this item's path using the
                    // constructor's request. mContext must be a MainActivity for the cast on the
                    // next line.
                    if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.DIRECTORY.name())) {
                        MainActivity mainActivity = (MainActivity) mContext;
                        ((DashBoardTab) MainActivity.curFragment).getFileDetailList(fileDetailView.getRestabspath(), requestBase);
                    } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FILE.name())) {
                        if (fileDetailView.getFilePojo() != null && fileDetailView.getFilePojo().getFileContentType() != null) {
                            if (fileDetailView.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                                // Same PDF flow as on card rows: a pDialog wait, a file-URL
                                // request by grid reference id, then CustomPDFTronActivity with
                                // the returned URL.
                                updateProgress("Please wait", "");
                                String fileGridRefId = fileDetailView.getFilePojo().getFileGridRefId();
                                RequestBase requestBase = new RequestBase();
                                FilePojo filePojo = new FilePojo();
                                filePojo.setFileName(fileGridRefId);
                                requestBase.setFile(filePojo);
                                RestApi.attachmentApi
                                        .getFileUrl(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase)
                                        .enqueue(new Callback<RequestBase>() {
                                            @Override
                                            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                                    String pdfUrl = response.body().getFile().getAbsPath();
                                                    if (pdfUrl != null) {
                                                        if (pDialog != null && pDialog.isShowing())
                                                            pDialog.cancel();
                                                        Intent intent = new Intent(mContext, CustomPDFTronActivity.class);
                                                        intent.putExtra("name", fileDetailView.getTvcname());
                                                        intent.putExtra("filePath", pdfUrl);
                                                        mContext.startActivity(intent);
                                                    }
                                                }
                                                if (pDialog != null && pDialog.isShowing())
                                                    pDialog.cancel();
                                            }

                                            @Override
                                            public void onFailure(Call<RequestBase> call, Throwable t) {
                                                if (pDialog != null && pDialog.isShowing())
                                                    pDialog.cancel();
                                                Log.e("OXL : ", "Failure:" + t.getMessage());
                                            }
                                        });
                            } else if (fileDetailView.getFilePojo().getFileContentType().startsWith("video/")) {
                                // Plays the video through the same lookup that card rows use.
                                getVideoAndPlay(fileDetailView.getFilePojo().get_id());
                            } else if (fileDetailView.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                                // fileDetailView here is the adapter field set at the top of this
                                // listener, and that field is what getVimeoClientDetails reads.
                                if (fileDetailView.getFilePojo().getIsVimeoLink() && fileDetailView.getFilePojo().getVimeoId() != null) {
                                    getVimeoClientDetails();
                                } else if (fileDetailView.getFilePojo().getLink() != null && fileDetailView.getFilePojo().getLink().startsWith("https://vimeo.com/")) {
                                    Intent intent = new Intent(mContext, VimeoUrlActivity.class);
                                    intent.putExtra("url", fileDetailView.getFilePojo().getLink());
                                    intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                    intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                    mContext.startActivity(intent);
                                } else if (fileDetailView.getFilePojo().getLink() != null && !fileDetailView.getFilePojo().getLink().isEmpty() &&
                                        (fileDetailView.getFilePojo().getLink().contains("youtube.com") || fileDetailView.getFilePojo().getLink().contains("youtu.be"))) {
                                    Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
                                    intent.putExtra("youtubeLink", fileDetailView.getFilePojo().getLink());
                                    if (fileDetailView.getFilePojo().getIsDownload() != null) {
                                        intent.putExtra("isDownload", fileDetailView.getFilePojo().getIsDownload());
                                    }
                                    mContext.startActivity(intent);
                                } else {
                                    // A link without a scheme gets "http://", as on the cards. A
                                    // parse or launch failure shows a toast.
                                    if (fileDetailView.getFilePojo().getLink() != null && !fileDetailView.getFilePojo().getLink().startsWith("http://") && !fileDetailView.getFilePojo().getLink().startsWith("https://")) {
                                        fileDetailView.getFilePojo().setLink("http://" + fileDetailView.getFilePojo().getLink());
                                    }
                                    try {
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setShowTitle(true);
                                        builder.setToolbarColor(ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, null));
                                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.abc_ic_ab_back_material));
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(mContext, Uri.parse(fileDetailView.getFilePojo().getLink()));
                                    } catch (Exception e) {
                                        // Failures are printed and shown in a toast. Unlike card
                                        // rows, nothing is sent to Crashlytics.
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "Please enter valid link!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    } else {
                        // Items that are neither FILE nor DIRECTORY open as quizzes, with the same
                        // exam type mapping as card rows, or as institutes in the branch below.
                        if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.name())) {
                            Intent intent = new Intent(mContext, ExamInfoActivityNew.class);
                            intent.putExtra("examId", fileDetailView.get_id());
                            if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                                intent.putExtra("examType", "eOMR");
                            } else if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                                intent.putExtra("examType", "Professional");
                            } else if (fileDetailView.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                                intent.putExtra("examType", "Subjective");
                            }
                            DataHolder.setData("quizPojo", fileDetailView.getQuizPojo());
                            mContext.startActivity(intent);
                        } else {
                            if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.INSTITUTE.name())) {
                                Constant.startProgressDialog(mContext);
                                // The institute is browsed in the Resource screen (LatestFileTab),
                                // opened first through its drawer entry, which clears the
                                // shared-institute state; the flag and id are set after it and
                                // before the server fetch. mContext must be a MainActivity.
                                MainActivity mainActivity = (MainActivity) mContext;
                                mainActivity.drawerObj.setSelection(11);
                                Constant.isInsideSharedInst = true;
                                Constant.sharedInstId = fileDetailView.get_id();
                                // Loads this institute's files from the server for the tapped
                                // item.
                                Constant.getInstituteWiseFilesFromServer2(mContext, fileDetailView);
                            }
                        }
                    }
                    // After any tap while DashBoardTab is the current screen, the back control
                    // shows only when pathStack holds more than one entry: size 1 hides it, size 2
                    // or more shows it. Classes are compared by name, so a subclass of
                    // DashBoardTab does not match.
                    if (MainActivity.curFragment != null && MainActivity.curFragment.getClass() != null && MainActivity.curFragment.getClass().getName().equalsIgnoreCase(DashBoardTab.class.getName())) {
                        if (Constant.pathStack.size() > 1) {
                            DashBoardTab.tv_Back.setVisibility(View.VISIBLE);
                        } else {
                            DashBoardTab.tv_Back.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
