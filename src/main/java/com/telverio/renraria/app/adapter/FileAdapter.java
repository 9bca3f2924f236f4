/*
 * Feeds a RecyclerView laid out by SuperSLiM with rows for folders, files, quizzes, meetings and
 * institute entries, adding a header row before each run of items that share a type and
 * alternating linear and grid sections. The constructor and setContentFilter flatten the input
 * list into LineItem rows. getItemViewType picks a header, list or card layout from the row and
 * the static MainActivity.isGrid flag, and onBindViewHolder fills icons, titles and SuperSLiM
 * layout params. Click handlers in the holders read the bound item back from a view tag and open
 * the matching target: a remote PDF, a video, a web, YouTube or Vimeo link, an exam, a meeting URL
 * or another folder listing. The chosen item is also kept in the shared fileDetailView field,
 * which the Vimeo lookup and the downloaded-file callback read later, so that field must be set
 * before either runs.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.CustomPDFTronActivity;
import com.telverio.renraria.app.activity.ExamInfoActivityNew;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.MoveActivity;
import com.telverio.renraria.app.activity.VimeoPlayerActivity;
import com.telverio.renraria.app.activity.VimeoUrlActivity;
import com.telverio.renraria.app.activity.YoutubePlayerActivity;
import com.telverio.renraria.app.bottomsheet.ContentInfoBottomSheetFragment;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.endpoint.RestClient;
import com.telverio.renraria.app.endpoint.api.VimeoApi;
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
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;
import com.veer.exvidplayer.VideoPlayer.ExVidPlayerActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DownloadedFileListener so a download started elsewhere can call back into
 * openDownloadedFile or downloadFailed. Both callbacks use mContext for their dialog or activity,
 * and openDownloadedFile relies on fileDetailView naming the downloaded item.
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadedFileListener {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder: header is 1,
     * list row 0 and grid card 2. Any other value makes onCreateViewHolder throw.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_LIST_ITEM = 0;
    public static final int VIEW_TYPE_CARD_ITEM = 2;
    /**
     * Section-manager value that means a linear section. At the end of onBindViewHolder a row
     * whose sectionManager equals this uses LinearSLM, and any other value uses GridSLM.
     */
    private static final int LINEAR = 0;
    ColorGenerator generator = ColorGenerator.MATERIAL;
    public String filePathG;
    public List<FileDetailView> fileModels;
    /**
     * Flattened rows shown by the RecyclerView. Each header LineItem is followed by the rows of
     * its run, so adapter positions index this list, not fileModels. setContentFilter replaces it
     * as a whole.
     */
    private ArrayList<LineItem> mItems;
    /**
     * Host activity. Click handlers cast it to MainActivity, MoveActivity or AppCompatActivity
     * depending on the path, so the adapter must be built with an activity of the kind each path
     * expects.
     */
    private Activity mContext;
    private String letter;
    /**
     * Header layout settings. onBindViewHolder copies them into each header's SuperSLiM layout
     * params. They change through setHeaderDisplay and setMarginsFixed, and both of those rebind
     * the headers.
     */
    private boolean mMarginsFixed;
    private int mHeaderDisplay;
    /**
     * Dialog from the most recent updateProgress call. The remote-PDF callbacks cancel whichever
     * dialog this field holds when their reply arrives.
     */
    private ProgressDialog pDialog;

    /**
     * True when the list is shown inside MoveActivity. The details buttons are then hidden, and
     * folder clicks drive the move screen's fragment instead of LatestFileTab.
     */
    private boolean isMoveActivity;
    /**
     * Item last chosen for opening. A list-row click always sets it, and a card click sets it only
     * for a Vimeo link. getVimeoClientDetails and openDownloadedFile read it later, so a second
     * click before a reply arrives changes which item they use.
     */
    public FileDetailView fileDetailView;
    /**
     * Details sheet from the latest details-button click. Each click replaces it with a new
     * instance.
     */
    private ContentInfoBottomSheetFragment bottomSheetDialogFragment;

    /**
     * Builds mItems in one pass over fileModels. A header row is added whenever an item's tvcftype
     * differs from the previous item's. Each row records its section's layout choice and the
     * adapter position of that section's header. Equal types that are not next to each other get
     * separate sections, so the input should be ordered by type. An empty list gives no rows.
     */
    public FileAdapter(List<FileDetailView> fileModels, int headermode, Activity context, boolean isMoveActivity) {
        this.mContext = context;
        this.isMoveActivity = isMoveActivity;
        this.fileModels = fileModels;
        mHeaderDisplay = headermode;
        mItems = new ArrayList<>();

        // group holds the current run's type, sectionManager the 0/1 layout choice, firstPosition
        // the adapter position of the current header, and headerOffset the number of headers
        // inserted so far.
        String group = "";
        int sectionManager = -1;
        int firstPosition = 0;
        int headerOffset = 0;
        for (int i = 0; i < fileModels.size(); i++) {
            String newGroup = fileModels.get(i).getTvcftype();
            if (!TextUtils.equals(group, newGroup)) {

                group = newGroup;
                // Sections alternate between 0 (linear) and 1 (grid). The first section gets 0
                // because the counter starts at -1.
                sectionManager++;
                sectionManager = sectionManager % 2;
                // The header's adapter position is the item index plus the headers already
                // inserted. For types DIRECTORY, DIRECTORY, FILE, QUIZ the headers land at 0, 3
                // (2+1) and 5 (3+2), the items at 1, 2, 4 and 6, and the sections get managers 0,
                // 1 and 0.
                firstPosition = i + headerOffset;
                headerOffset++;

                // The header row carries the run's first model so onBindViewHolder can read its
                // tvcftype for the title.
                mItems.add(new LineItem(fileModels.get(i), true, sectionManager, firstPosition));
            }

            // Every item, including the one that opened a section, also gets its own non-header
            // row after the header.
            mItems.add(new LineItem(fileModels.get(i), false, sectionManager, firstPosition));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == VIEW_TYPE_HEADER) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_item, parent, false);
            return new VHeaderHolder(view);

        } else if (type == VIEW_TYPE_LIST_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_files, parent, false);
            return new VFolderHolder(view);
        } else if (type == VIEW_TYPE_CARD_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_card, parent, false);
            return new VFileCardHolder(view);
        }

        // An unknown type fails here at once rather than returning no holder.
        throw new RuntimeException("there is no type that matches the type " + type
                + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows and item rows share the SuperSLiM params step at the end of this method.
        // Each branch fills only its views and then falls through to that step.
        LineItem currentItem = mItems.get(position);
        View itemView = holder.itemView;
        // Converts whatever params the recycled view carries into GridSLM params so the section
        // settings below can be applied to them.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (currentItem.isHeader) {

            // Header text: FILE shows STUDY MATERIAL, EXAM and QUIZ show PRACTICE TEST, and any
            // other type is shown as its raw tvcftype.
            switch (mItems.get(position).model.getTvcftype()) {
                case "FILE":
                    ((VHeaderHolder) holder).tv_title.setText("STUDY MATERIAL");
                    break;
                case "EXAM":
                case "QUIZ":
                    ((VHeaderHolder) holder).tv_title.setText("PRACTICE TEST");
                    break;
                default:
                    ((VHeaderHolder) holder).tv_title.setText(mItems.get(position).model.getTvcftype());
            }

            lp.headerDisplay = mHeaderDisplay;

            // An inline header, or a non-overlay header while margins are fixed, spans the full
            // width; otherwise the header wraps its text. When margins are not fixed, the layout
            // manager sizes the header's start and end margins itself.
            if (lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }

            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;

        } else {
            // getItemViewType has already decided whether a non-header row is a list row or a
            // card. The cast in the else branch holds as long as that method returns only these
            // three types.
            if (holder instanceof VFolderHolder) {

                VFolderHolder vFolderHolder = (VFolderHolder) holder;

                // Holders are recycled, so each bind first resets visibility that an earlier item
                // may have changed, and the type branches below then hide what does not apply.
                vFolderHolder.iv_playButton1.setVisibility(View.VISIBLE);

                vFolderHolder.im_button.setVisibility(View.GONE);
                // The details button stays hidden on the move screen and shows everywhere else.
                if (isMoveActivity) {
                    vFolderHolder.im_button.setVisibility(View.GONE);
                } else {
                    vFolderHolder.im_button.setVisibility(View.VISIBLE);
                }
                // Only admins see the uploader icon. For other roles the uploader name is hidden
                // as well.
                if (CommonUtil.isAdminRole()) {
                    vFolderHolder.iv_User.setVisibility(View.VISIBLE);
                } else {
                    vFolderHolder.iv_User.setVisibility(View.GONE);
                    vFolderHolder.tv_subtitle.setVisibility(View.GONE);
                }

                // Meeting details are hidden here and shown again only in the meeting branch, so a
                // recycled meeting row does not carry them over to other items.
                vFolderHolder.ll_MeetingDetails.setVisibility(View.GONE);
                // A folder shows its cover photo if one is set, otherwise an orange-tinted folder
                // icon. mutate() gives this drawable its own state, so the tint does not change
                // the same icon where it is used elsewhere. With a null path Picasso makes no
                // request and shows the placeholder.
                if (mItems.get(position).model.getFolderPojo() != null) {
                    Drawable defaultBitmap = mContext.getResources().getDrawable(R.drawable.ic_folder_black_24dp);
                    defaultBitmap.mutate().setColorFilter(mContext.getResources().getColor(R.color.orange500), PorterDuff.Mode.SRC_IN);
                    String coverPath = null;
                    if (mItems.get(position).model.getFolderPojo().getCoverPhoto() != null) {
                        // The cover URL points at the institute's public binary endpoint:
                        // SERVICE_URL1, then /pub/rest/pubrest/, the institute id, /public/binary/
                        // and the cover photo id.
                        coverPath = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/" + mItems.get(position).model.getFolderPojo().getInst_id() + "/public/binary/" + mItems.get(position).model.getFolderPojo().getCoverPhoto();
                    }
                    Picasso.get().load(coverPath).error(defaultBitmap).placeholder(defaultBitmap).into(vFolderHolder.iv_file);

                    vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                } else if (mItems.get(position).model.getFilePojo() != null && mItems.get(position).model.getFilePojo().getFileContentType() != null) {
                    if (mItems.get(position).model.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                        // PDFs and videos show their cover photo when one is set. Otherwise they
                        // show their type icon, which is also the placeholder while the photo
                        // loads.
                        String coverPath = null;
                        if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                            coverPath = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/" + mItems.get(position).model.getFilePojo().getInst_id() + "/public/binary/" + mItems.get(position).model.getFilePojo().getCoverPhoto();
                        }
                        Picasso.get().load(coverPath).error(R.drawable.ic_pdf_icon).placeholder(R.drawable.ic_pdf_icon).into(vFolderHolder.iv_file);

                        vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    } else if (mItems.get(position).model.getFilePojo().getFileContentType().startsWith("video/")) {

                        String coverPath = null;
                        if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                            coverPath = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/" + mItems.get(position).model.getFilePojo().getInst_id() + "/public/binary/" + mItems.get(position).model.getFilePojo().getCoverPhoto();
                        }
                        Picasso.get().load(coverPath).error(R.drawable.ic_video_icon).placeholder(R.drawable.ic_video_icon).into(vFolderHolder.iv_file);

                        vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    } else if (mItems.get(position).model.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_weblink_icon)).error(R.drawable.ic_weblink_icon).placeholder(R.drawable.ic_weblink_icon).into(vFolderHolder.iv_file);
                        vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    }
                } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.MEETING.toString())) {
                    Picasso.get().load(String.valueOf(R.drawable.ic_meeting_icon)).error(R.drawable.ic_meeting_icon).placeholder(R.drawable.ic_meeting_icon).into(vFolderHolder.iv_file);
                    vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    vFolderHolder.im_button.setVisibility(View.GONE);
                    vFolderHolder.iv_User.setVisibility(View.GONE);
                    vFolderHolder.ll_MeetingDetails.setVisibility(View.VISIBLE);
                    vFolderHolder.tv_MeetingTime.setVisibility(View.VISIBLE);
                    vFolderHolder.tv_MeetingDuration.setVisibility(View.VISIBLE);
                    if (mItems.get(position).model.getStart_time() != null) {
                        // The trailing Z marks UTC, so the start time is read in UTC and shown in
                        // the device's time zone, as dd MMM yy hh:mm a with a 12-hour clock and
                        // AM/PM.
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        DateFormat targetFormat = new SimpleDateFormat("dd MMM yy hh:mm a");
                        Date date;
                        String formattedDate = null;
                        try {
                            date = originalFormat.parse(mItems.get(position).model.getStart_time());
                            formattedDate = targetFormat.format(date);
                        } catch (ParseException e) {
                            vFolderHolder.tv_MeetingTime.setVisibility(View.GONE);
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // The label is built as HTML so the value shows in bold in the gray600
                        // colour after a plain caption.
                        vFolderHolder.tv_MeetingTime.setText(Html.fromHtml("Meeting Time : " + "<font color='" + mContext.getResources().getColor(R.color.gray600) + "'><b>" + formattedDate + "</b></font>"));
                    } else {
                        vFolderHolder.tv_MeetingTime.setText("Meeting Time : NA");
                    }
                    // The duration is shown in minutes when present; otherwise its row is hidden.
                    if (mItems.get(position).model.getDuration() != null) {
                        vFolderHolder.tv_MeetingDuration.setText(Html.fromHtml("Meeting Duration : " + "<font color='" + mContext.getResources().getColor(R.color.gray600) + "'><b>" + mItems.get(position).model.getDuration() + " min</b></font>"));
                    } else {
                        vFolderHolder.tv_MeetingDuration.setVisibility(View.GONE);
                    }
                } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.INSTITUTE.toString())) {
                    Picasso.get().load(String.valueOf(R.drawable.ic_institute_icon)).error(R.drawable.ic_institute_icon).placeholder(R.drawable.ic_institute_icon).into(vFolderHolder.iv_file);
                    vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FEATURED.toString())) {
                    Picasso.get().load(String.valueOf(R.drawable.ic_featured)).error(R.drawable.ic_featured).placeholder(R.drawable.ic_featured).into(vFolderHolder.iv_file);
                    vFolderHolder.iv_User.setVisibility(View.GONE);
                    vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.toString())) {
                    if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_professional_exam_icon)).error(R.drawable.ic_professional_exam_icon).placeholder(R.drawable.ic_professional_exam_icon).into(vFolderHolder.iv_file);
                        vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_subjective_exam_icon)).error(R.drawable.ic_subjective_exam_icon).placeholder(R.drawable.ic_subjective_exam_icon).into(vFolderHolder.iv_file);
                        vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_eomr_icon)).error(R.drawable.ic_eomr_icon).placeholder(R.drawable.ic_eomr_icon).into(vFolderHolder.iv_file);
                        vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                    }
                } else {
                    vFolderHolder.iv_file.setImageResource(R.drawable.ic_pdf_icon);
                    vFolderHolder.iv_playButton1.setVisibility(View.GONE);
                }

                // The model is stored on the details button so both click listeners in the holder
                // can read the current item after the holder is recycled and rebound.
                vFolderHolder.im_button.setTag(mItems.get(position).model);
                vFolderHolder.tv_title.setText(mItems.get(position).model.getTvcname());
                vFolderHolder.tv_subtitle.setText(mItems.get(position).model.getTvcuploadedby());

                // Titles are bold until the file exists at the local download path checked by
                // isFileExist, so items not yet downloaded stand out.
                if (!isFileExist(mItems.get(position).model)) {
                    vFolderHolder.tv_title.setTypeface(null, Typeface.BOLD);
                } else {
                    vFolderHolder.tv_title.setTypeface(null, Typeface.NORMAL);
                }
                // The uploader row appears only in list mode, and never for meetings.
                if (!MainActivity.isGrid && !mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.MEETING.toString())) {
                    vFolderHolder.ll_userdetail.setVisibility(View.VISIBLE);
                } else {
                    vFolderHolder.ll_userdetail.setVisibility(View.GONE);
                }

            } else {
                // Card rows exist only for FILE and QUIZ items in grid mode, so only those two
                // kinds are handled here.
                VFileCardHolder vFileCardHolder = (VFileCardHolder) holder;
                vFileCardHolder.iv_playButton.setVisibility(View.GONE);
                if (mItems.get(position).model.getFilePojo() != null && mItems.get(position).model.getFilePojo().getFileContentType() != null) {
                    if (mItems.get(position).model.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                        String coverPath = null;
                        if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                            coverPath = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/" + mItems.get(position).model.getFilePojo().getInst_id() + "/public/binary/" + mItems.get(position).model.getFilePojo().getCoverPhoto();
                        }
                        Picasso.get().load(coverPath).error(R.drawable.ic_pdf_icon).placeholder(R.drawable.ic_pdf_icon).into(vFileCardHolder.iv_pdf_folder);
                        vFileCardHolder.iv_playButton.setVisibility(View.GONE);

                    } else if (mItems.get(position).model.getFilePojo().getFileContentType().startsWith("video/")) {
                        String coverPath = null;
                        if (mItems.get(position).model.getFilePojo().getCoverPhoto() != null) {
                            coverPath = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/" + mItems.get(position).model.getFilePojo().getInst_id() + "/public/binary/" + mItems.get(position).model.getFilePojo().getCoverPhoto();
                        }
                        Picasso.get().load(coverPath).error(R.drawable.ic_video_icon).placeholder(R.drawable.ic_video_icon).into(vFileCardHolder.iv_pdf_folder);
                        vFileCardHolder.iv_playButton.setVisibility(View.GONE);
                    } else if (mItems.get(position).model.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                        Picasso.get().load(R.drawable.ic_weblink_icon).error(R.drawable.ic_weblink_icon).placeholder(R.drawable.ic_weblink_icon).into(vFileCardHolder.iv_pdf_folder);
                        vFileCardHolder.iv_playButton.setVisibility(View.GONE);
                    }
                } else if (mItems.get(position).model.getFilePojo() == null && mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.toString())) {
                    vFileCardHolder.iv_playButton.setVisibility(View.GONE);
                    if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_professional_exam_icon)).error(R.drawable.ic_professional_exam_icon).placeholder(R.drawable.ic_professional_exam_icon).into(vFileCardHolder.iv_pdf_folder);
                    } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_subjective_exam_icon)).error(R.drawable.ic_subjective_exam_icon).placeholder(R.drawable.ic_subjective_exam_icon).into(vFileCardHolder.iv_pdf_folder);
                    } else if (mItems.get(position).model.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                        Picasso.get().load(String.valueOf(R.drawable.ic_eomr_icon)).error(R.drawable.ic_eomr_icon).placeholder(R.drawable.ic_eomr_icon).into(vFileCardHolder.iv_pdf_folder);
                    }
                }
                // Same move-screen rule as the list row's details button.
                vFileCardHolder.ib_file_detaile.setVisibility(View.GONE);
                if (isMoveActivity) {
                    vFileCardHolder.ib_file_detaile.setVisibility(View.GONE);
                } else {
                    vFileCardHolder.ib_file_detaile.setVisibility(View.VISIBLE);
                }
                vFileCardHolder.tv_pdf.setText(mItems.get(position).model.getTvcname());

                if (!isFileExist(mItems.get(position).model)) {
                    vFileCardHolder.tv_pdf.setTypeface(null, Typeface.BOLD);
                } else {
                    vFileCardHolder.tv_pdf.setTypeface(null, Typeface.NORMAL);
                }

                // The card's click listener and details button both read the item from this tag.
                vFileCardHolder.ib_file_detaile.setTag(mItems.get(position).model);

            }

        }

        // Every row, header or not, needs its section's manager id and the position of its header
        // so SuperSLiM can group the rows into one section. Sections alternate between linear (0)
        // and grid layout.
        lp.setSlm(currentItem.sectionManager == LINEAR ? LinearSLM.ID : GridSLM.ID);
        // The column width comes from the grid_column_width dimension and matters for grid
        // sections.
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(currentItem.sectionFirstPosition);

        // Setting the params on the view again makes it request a new layout with the section
        // settings.
        itemView.setLayoutParams(lp);
    }

    /**
     * this will return true if we find the fileDetailModel in the BASE_PATH
     */
    private boolean isFileExist(FileDetailView fileDetailView) {
        // The local path is BASE_PATH, the fixed SELF folder and the item's server path.
        // openDownloadedFile builds the same path.
        String path = Constant.BASE_PATH + "SELF" + fileDetailView.getRestabspath();

        File file = new File(path);
        return file.exists();
    }

    /**
     * Headers are type 1. Directories and every type other than FILE and QUIZ are list rows. FILE
     * and QUIZ items become cards only while MainActivity.isGrid is set. A position past the end
     * of mItems also gets a list row. For example, in grid mode a MEETING row is 0 and a QUIZ row
     * is 2. The static flag is read only at bind time, so the list must be refreshed after it
     * changes.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_LIST_ITEM;

        if (mItems.size() > position) {
            if (mItems.get(position).isHeader) {
                viewType = VIEW_TYPE_HEADER;
            } else if (!mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.DIRECTORY.toString())) {
                if (MainActivity.isGrid) {
                    if (MainActivity.isGrid && (mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FILE.toString()) ||
                            mItems.get(position).model.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.toString()))) {
                        viewType = VIEW_TYPE_CARD_ITEM;
                    }
                }
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * onBindViewHolder reads this field only for headers, so changing it rebinds just the header
     * rows.
     */
    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    /**
     * The margin rule decides header width and auto margins, so only headers need rebinding.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Notifies each header position on its own, leaving item rows bound as they are.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebuilds the rows from the given rows (FileDetailView) with the same grouping as the
     * constructor. notifyDataSetChanged is needed because header positions and section starts can
     * all shift.
     */
    public void setContentFilter(List<Object> filterlistObj) {
        // The list arrives as raw Objects and is cast without a check. An element that is not a
        // FileDetailView fails with ClassCastException only when the loop reads it. The fileModels
        // field is not updated, so it still holds the constructor's list.
        List<FileDetailView> fileModels = (List<FileDetailView>) (List) filterlistObj;

        // A fresh list replaces mItems, and the counters below start over, so the sections are
        // numbered exactly as in the constructor.
        mItems = new ArrayList<>();

        String group = "";
        int sectionManager = -1;
        int firstPosition = 0;
        int headerOffset = 0;
        for (int i = 0; i < fileModels.size(); i++) {
            String newGroup = fileModels.get(i).getTvcftype();
            if (!TextUtils.equals(group, newGroup)) {

                group = newGroup;
                sectionManager++;
                sectionManager = sectionManager % 2;
                firstPosition = i + headerOffset;
                headerOffset++;

                mItems.add(new LineItem(fileModels.get(i), true, sectionManager, firstPosition));
            }

            mItems.add(new LineItem(fileModels.get(i), false, sectionManager, firstPosition));
        }

        notifyDataSetChanged();
    }

    /**
     * Shows a new horizontal, non-cancelable progress dialog on a 0 to 100 scale and keeps it in
     * pDialog. The user cannot dismiss it, so only the remote-PDF callbacks close it.
     */
    public void updateProgress(String fileTitle, String fileDescription) {
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setTitle(fileTitle);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMax(100);
        pDialog.setMessage(fileDescription);
        pDialog.show();
    }

    /**
     * Asks the institute API for the video record of fileId using the logged-in user's auth, then
     * opens ExVidPlayerActivity with a one-item playlist. Constant.selUserPojo must be set,
     * because its login id is read before the request is sent.
     */
    public void getVideoAndPlay(String fileId) {
        RequestBase apiBasicReq = CommonUtil.getApiBasicReq();
        FilePojo filePojo = new FilePojo();
        filePojo.set_id(fileId);
        apiBasicReq.setFile(filePojo);

        // Spinner for the duration of the request. Both callbacks dismiss it unless the activity
        // is finishing.
        ProgressDialog progDia = new ProgressDialog(mContext);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        Call<RequestBase> requestBaseCall = RestApi.instituteApi.getVideo(Constant.getAuth(Constant.selUserPojo.getLoginId()), Constant.selUserPojo.getLoginId(), apiBasicReq);
        requestBaseCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // The video plays only when the reply succeeds and carries a file. A failed status
                // shows the server's message as a toast, and a missing body shows nothing.
                if (response.body() != null && (CommonUtil.isTrue(response.body().getStatus()) && response.body().getFile() != null)) {

                    Intent intent = new Intent(mContext, ExVidPlayerActivity.class);
                    ArrayList<String> videoUrls = new ArrayList<>();
                    // The player takes parallel lists of URLs and types. The file's upload id is
                    // the only URL, its type is others, and currentIndex 0 starts at that entry.
                    videoUrls.add(response.body().getFile().getUploadId());
                    intent.putStringArrayListExtra("urls", videoUrls);
                    ArrayList<String> videoTypes = new ArrayList<>(Arrays.asList("others"));
                    intent.putStringArrayListExtra("types", videoTypes);

                    intent.putExtra("size", response.body().getFile().getFileSize());
                    intent.putExtra("id", response.body().getFile().get_id());
                    intent.putExtra("currentIndex", 0);
                    intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                    intent.putExtra("fullName", Constant.selUserPojo.getFullname());

                    mContext.startActivity(intent);
                } else if (response.body() != null && !CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

                // mContext is declared as an Activity, so this check fails only when it is null.
                // The finishing check avoids dismissing a dialog whose window is being torn down.
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        progDia.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        progDia.dismiss();
                    }
                }
            }
        });
    }

    /**
     * First step of playing a Vimeo file. It fetches the institute's Vimeo client details, then
     * passes the chosen item's Vimeo id and the returned private access token to
     * getVimeoVideoLink. The item is read from fileDetailView when the reply arrives, so callers
     * set that field first.
     */
    private void getVimeoClientDetails() {
        ProgressDialog progDia = new ProgressDialog(mContext);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        RequestBase requestBase = new RequestBase();
        VimeoClientDetailsModel vimeoClientDetailsModel = new VimeoClientDetailsModel();
        // The institute id is held as a string and parsed here. A non-numeric id throws
        // NumberFormatException before the request is sent.
        vimeoClientDetailsModel.setVimeoInstituteId(Integer.parseInt(Constant.selUserPojo.getInst_id()));
        requestBase.setVimeoClntDtls(vimeoClientDetailsModel);

        Call<RequestBase> requestBaseCall = RestApi.instituteApi.getVimeoClientDtls(Constant.getAuth(Constant.selUserPojo.getLoginId()), Constant.selUserPojo.getLoginId(), requestBase);
        requestBaseCall.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // A failed status only closes the dialog, and nothing is played.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    getVimeoVideoLink(fileDetailView.getFilePojo().getVimeoId(), response.body().getVimeoClntDtls().getPrivateAccessToken());
                }
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        progDia.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        progDia.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Calls the Vimeo API with a bearer token and the video id, then opens VimeoPlayerActivity on
     * the link of the first entry in the reply's files array.
     */
    private void getVimeoVideoLink(String vimeoId, String vimeoPersonalAccessToken) {
        try {
            ProgressDialog progDia = new ProgressDialog(mContext);
            progDia.setMessage("Please Wait...");
            progDia.setCancelable(true);
            progDia.show();

            String authorization = "bearer " + vimeoPersonalAccessToken;

            // The stored Vimeo id goes through CommonUtil.base64Decode before it is used in the
            // request.
            Call<JsonObject> requestBaseCall = RestClient.getClient().create(VimeoApi.class).getVimeoVideoLink(authorization, CommonUtil.base64Decode(vimeoId));
            requestBaseCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        Log.d("OXL RES:", response.body().toString());

                        try {
                            // The Gson tree is serialised and parsed again with org.json so the
                            // files array can be read with getJSONArray. A missing files key
                            // throws JSONException before the dialog is dismissed, and that
                            // exception is only printed.
                            JSONObject jsnobject = new JSONObject(new Gson().toJson(response.body()));
                            JSONArray jsonArray = jsnobject.getJSONArray("files");
                            if (mContext instanceof Activity) {
                                if (!((Activity) mContext).isFinishing()) {
                                    progDia.dismiss();
                                }
                            }
                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {
                                    // Only the first file entry is used. An empty array opens
                                    // nothing.
                                    JSONObject fileJson = (JSONObject) jsonArray.get(0);

                                    Intent intent = new Intent(mContext, VimeoPlayerActivity.class);
                                    intent.putExtra("url", fileJson.getString("link"));
                                    intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                    intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                    mContext.startActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (mContext instanceof Activity) {
                        if (!((Activity) mContext).isFinishing()) {
                            progDia.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUrl(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject configJson = new JSONObject(response);
                        String progressiveUrl = configJson.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").getJSONObject(1).getString("url");
                        Log.d("PRG_URL", progressiveUrl);

                        Intent intent = new Intent(mContext, VimeoPlayerActivity.class);
                        intent.putExtra("url", progressiveUrl);
                        intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                        intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {

        });

        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(stringRequest);
    }

    /**
     * Called through DownloadedFileListener once the chosen item is on disk. It opens the item in
     * CustomPDFTronActivity using the local path that isFileExist checks and the password that
     * CommonUtil.getPdfPassword returns for the file.
     */
    @Override
    public void openDownloadedFile() {
        String path = Constant.BASE_PATH + "SELF" + (fileDetailView.getRestabspath());
        File file;
        // When the path contains docx, the downloaded file is renamed to the same path with .docx
        // replaced by .pdf, and the viewer gets that new path. For example, a path ending in
        // report.docx is passed on ending in report.pdf.
        if (path.contains("docx")) {
            path = path.replace(".docx", ".pdf");
            file = Constant.openFile(Constant.BASE_PATH + "SELF" + (fileDetailView.getRestabspath()), "File not exist.", mContext);
            file.renameTo(new File(path));
            file = new File(path);
        } else {
            file = Constant.openFile(Constant.BASE_PATH + "SELF" + (fileDetailView.getRestabspath()), "File not exist.", mContext);

        }
        String password = CommonUtil.getPdfPassword(file);

        // Extras are looked up by their exact key, so name, filePath and passward must match the
        // keys the viewer reads.
        Intent intent = new Intent(mContext, CustomPDFTronActivity.class);
        intent.putExtra("name", fileDetailView.getTvcname());
        intent.putExtra("filePath", path);
        intent.putExtra("passward", password);
        mContext.startActivity(intent);
    }

    /**
     * Shows a fixed Download failed dialog with an OK button that closes it. The failed object is
     * not inspected.
     */
    @Override
    public void downloadFailed(Object object) {
        MaterialDialog dialog = new MaterialDialog(mContext);
        dialog.setTitle("Download failed");
        dialog.setMessage("Please try again later.");
        dialog.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One adapter row: a header or an item, with the item's model, its section's layout choice (0
     * linear, 1 grid) and the adapter position of that section's header. A header row shares the
     * model of its section's first item.
     */
    private static class LineItem {
        public FileDetailView model;
        public boolean isHeader;
        public String text;
        public int sectionManager;
        public int sectionFirstPosition;

        public LineItem(FileDetailView fileModel, boolean header, int sectionManager, int sectionFirstPosition) {
            isHeader = header;
            model = fileModel;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;

        }
    }

    /**
     * Holder for list rows built from item_files. Its click listeners are set once in the
     * constructor and read the current item from im_button's tag, which onBindViewHolder refreshes
     * on every bind.
     */
    private class VFolderHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_subtitle, tv_date, tv_MeetingTime, tv_MeetingDuration;
        ImageView iv_file, iv_playButton1;

        ImageButton im_button;
        ImageView iv_doctype;
        ImageView iv_pdf_folder;
        ImageView iv_User;

        LinearLayout ll_userdetail;
        LinearLayout ll_main_list;
        LinearLayout ll_MeetingDetails;

        public VFolderHolder(final View itemLayoutView) {
            super(itemLayoutView);
            tv_title = itemLayoutView.findViewById(R.id.tv_title);
            tv_subtitle = itemLayoutView.findViewById(R.id.tv_UserName);
            tv_date = itemLayoutView.findViewById(R.id.tv_date);
            iv_file = itemLayoutView.findViewById(R.id.iv_folder);
            im_button = itemLayoutView.findViewById(R.id.ib_detaile);
            iv_playButton1 = itemLayoutView.findViewById(R.id.iv_playButton1);
            iv_User = itemLayoutView.findViewById(R.id.iv_User);
            ll_userdetail = itemLayoutView.findViewById(R.id.ll_userdetail);
            ll_main_list = itemLayoutView.findViewById(R.id.ll_main_list);
            ll_MeetingDetails = itemLayoutView.findViewById(R.id.ll_MeetingDetails);
            tv_MeetingTime = itemLayoutView.findViewById(R.id.tv_MeetingTime);
            tv_MeetingDuration = itemLayoutView.findViewById(R.id.tv_MeetingDuration);

            ll_main_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked item becomes the adapter-wide selection, which
                    // getVimeoClientDetails and openDownloadedFile read later.
                    fileDetailView = (FileDetailView) im_button.getTag();

                    // Directories open in place. On the move screen its fragment lists the folder
                    // and shows the copy or move button that matches its mode. Elsewhere
                    // MainActivity.curFragment must be a LatestFileTab, or the cast fails.
                    if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.DIRECTORY.name())) {
                        if (isMoveActivity) {
                            ((MoveActivity) mContext).fragment.showDirectoryList(fileDetailView, Constant.sharedInstId);

                            if (((MoveActivity) mContext).fragment.isCopy) {
                                ((MoveActivity) mContext).btn_copy.setVisibility(View.VISIBLE);
                            }
                            if (((MoveActivity) mContext).fragment.isMove) {
                                ((MoveActivity) mContext).btn_move.setVisibility(View.VISIBLE);
                            }
                        } else {
                            MainActivity activity = (MainActivity) mContext;
                            ((LatestFileTab) MainActivity.curFragment).showDirectoryList(fileDetailView, Constant.sharedInstId);
                        }

                    } else {
                        // Only FILE items that have a content type respond; a FILE row without
                        // file data or a content type ignores the click.
                        if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FILE.name())) {
                            if (fileDetailView.getFilePojo() != null && fileDetailView.getFilePojo().getFileContentType() != null) {
                                if (fileDetailView.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {
                                    // Remote PDFs are not downloaded here. The server resolves the
                                    // file's grid reference to an absolute path, and that path
                                    // goes straight to the viewer. The progress dialog is
                                    // cancelled whether or not a path comes back.
                                    updateProgress("Please wait", "");

                                    String fileGridRefId = fileDetailView.getFilePojo().getFileGridRefId();
                                    RequestBase requestBase = new RequestBase();
                                    FilePojo filePojo = new FilePojo();
                                    // The grid reference id travels in the request's fileName
                                    // field.
                                    filePojo.setFileName(fileGridRefId);
                                    requestBase.setFile(filePojo);

                                    // This call uses the no-argument Constant.getAuth, while the
                                    // video and Vimeo calls pass the login id to it.
                                    Call<RequestBase> apiCall = RestApi.attachmentApi.getFileUrl(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
                                    apiCall.enqueue(new Callback<RequestBase>() {
                                        @Override
                                        public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                            if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                                String filePath = response.body().getFile().getAbsPath();
                                                if (filePath != null) {
                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.cancel();
                                                    }
                                                    Intent intent = new Intent(mContext, CustomPDFTronActivity.class);
                                                    intent.putExtra("name", fileDetailView.getTvcname());
                                                    intent.putExtra("filePath", filePath);
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<RequestBase> call, Throwable t) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.cancel();
                                            }
                                            Log.e("OXL : ", "Failure:" + t.getMessage());
                                        }
                                    });
                                } else if (fileDetailView.getFilePojo().getFileContentType().startsWith("video/")) {

                                    // Videos are looked up by file id and played by
                                    // getVideoAndPlay.
                                    getVideoAndPlay(fileDetailView.getFilePojo().get_id());

                                } else if (fileDetailView.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {
                                    // Vimeo links need the client token first, vimeo.com page
                                    // links go to VimeoUrlActivity. Links containing youtube.com
                                    // or youtu.be go to the YouTube player, and any other link
                                    // opens in a Custom Tab.
                                    if (fileDetailView.getFilePojo().getIsVimeoLink() && fileDetailView.getFilePojo().getVimeoId() != null) {
                                        // fileDetailView was set to this item at the start of the
                                        // click, so the Vimeo lookup reads the right item.
                                        getVimeoClientDetails();
                                    } else if (fileDetailView.getFilePojo().getLink() != null && fileDetailView.getFilePojo().getLink().startsWith("https://vimeo.com/")) {
                                        // A vimeo.com page link is resolved to its video file by VimeoUrlActivity.
                                        Intent intent = new Intent(mContext, VimeoUrlActivity.class);
                                        intent.putExtra("url", fileDetailView.getFilePojo().getLink());
                                        intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                        intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                        mContext.startActivity(intent);
                                    } else if (fileDetailView.getFilePojo().getLink() != null && !fileDetailView.getFilePojo().getLink().isEmpty()
                                            && (fileDetailView.getFilePojo().getLink().contains("youtube.com")
                                            || fileDetailView.getFilePojo().getLink().contains("youtu.be"))) {

                                        Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
                                        intent.putExtra("youtubeLink", fileDetailView.getFilePojo().getLink());
                                        // isDownload is passed only when the file defines it.
                                        if (fileDetailView.getFilePojo().getIsDownload() != null) {
                                            intent.putExtra("isDownload", fileDetailView.getFilePojo().getIsDownload());
                                        }
                                        mContext.startActivity(intent);
                                    } else {
                                        if (fileDetailView.getFilePojo().getLink() != null && !(fileDetailView.getFilePojo().getLink().startsWith("http://") || fileDetailView.getFilePojo().getLink().startsWith("https://"))) {
                                            fileDetailView.getFilePojo().setLink("http://" + fileDetailView.getFilePojo().getLink());
                                        }
                                        try {
                                            // The Custom Tab shows the page title, uses the app's
                                            // primary colour for its toolbar and a back arrow as
                                            // its close icon. Any exception while building or
                                            // launching it shows a toast.
                                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                            builder.setShowTitle(true);
                                            builder.setToolbarColor(ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, null));
                                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.abc_ic_ab_back_material));

                                            CustomTabsIntent customTabsIntent = builder.build();
                                            customTabsIntent.launchUrl(mContext, Uri.parse(fileDetailView.getFilePojo().getLink()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "Please enter valid link!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                        } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.name())) {

                            // Exams open in ExamInfoActivityNew with the item id and a label for
                            // the exam type. The quiz object itself goes through DataHolder under
                            // quizPojo rather than through the intent. An exam type other than the
                            // three listed gets no examType extra.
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

                        } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.MEETING.name())) {
                            // Admins get the meeting's start URL, and students or professors its
                            // join URL. Any other role leaves the URL null, and the click does
                            // nothing. The URL opens in whatever app handles ACTION_VIEW.
                            String url = null;
                            if (CommonUtil.isAdminRole()) {
                                url = fileDetailView.getStart_url();
                            } else if (CommonUtil.isStudentRole() || CommonUtil.isProfessorRole()) {
                                url = fileDetailView.getJoin_url();
                            }


                            if (url != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                mContext.startActivity(i);
                            }
                        } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.INSTITUTE.name())) {
                            // Entering an institute sets the global shared-institute flag and id
                            // before listing the institute's root (a null folder), so
                            // showDirectoryList receives the new id. The institute's files are
                            // then fetched from the server with a progress dialog already showing.
                            Constant.startProgressDialog(mContext);
                            Constant.isInsideSharedInst = true;
                            Constant.sharedInstId = fileDetailView.get_id();
                            MainActivity activity = (MainActivity) mContext;
                            ((LatestFileTab) MainActivity.curFragment).showDirectoryList(null, Constant.sharedInstId);
                            Constant.getInstituteWiseFilesFromServer2(mContext, fileDetailView);
                        } else if (fileDetailView.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.FEATURED.name())) {
                            // Featured entries take the same path as institutes.
                            Constant.startProgressDialog(mContext);
                            Constant.isInsideSharedInst = true;
                            Constant.sharedInstId = fileDetailView.get_id();
                            MainActivity activity = (MainActivity) mContext;
                            ((LatestFileTab) MainActivity.curFragment).showDirectoryList(null, Constant.sharedInstId);
                            Constant.getInstituteWiseFilesFromServer2(mContext, fileDetailView);
                        }
                    }
                }
            });

            im_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the details bottom sheet for the tagged item. The item is passed as a
                    // Serializable argument, and mContext must be an AppCompatActivity to supply
                    // the fragment manager.
                    FileDetailView fileDetailModel = (FileDetailView) im_button.getTag();

                    bottomSheetDialogFragment = new ContentInfoBottomSheetFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileDetailView", fileDetailModel);
                    bottomSheetDialogFragment.setArguments(bundle);
                    if (bottomSheetDialogFragment != null) {
                        bottomSheetDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }

                }
            });

        }
    }

    /**
     * Header row holder. Its only view is the section title set in onBindViewHolder.
     */
    private class VHeaderHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public VHeaderHolder(final View itemLayoutView) {
            super(itemLayoutView);
            tv_title = itemLayoutView.findViewById(R.id.text);

        }
    }

    /**
     * Holder for grid cards built from item_card. Its click handler mirrors the list row's file
     * and quiz handling but keeps the item in a local variable, setting fileDetailView only for
     * Vimeo links.
     */
    public class VFileCardHolder extends RecyclerView.ViewHolder {
        TextView tv_pdf;
        ImageView iv_pdf_folder, iv_playButton;
        ImageView ib_file_detaile;
        LinearLayout ll_filetype;
        RelativeLayout rl_file;

        public VFileCardHolder(final View itemLayoutView) {
            super(itemLayoutView);

            ll_filetype = itemLayoutView.findViewById(R.id.ll_filetype);
            tv_pdf = itemLayoutView.findViewById(R.id.tv_pdf);
            iv_pdf_folder = itemLayoutView.findViewById(R.id.iv_pdf_folder);
            rl_file = itemLayoutView.findViewById(R.id.rl_file);
            iv_playButton = itemLayoutView.findViewById(R.id.iv_playButton);

            // The listener reads ib_file_detaile only when it is clicked, and by then the field
            // has been assigned further down in this constructor.
            rl_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDetailView fileDetailModel = (FileDetailView) ib_file_detaile.getTag();

                    // A card without file data or a content type skips to the type checks below. A
                    // FILE card like that ends in the File not supported toast.
                    if (fileDetailModel.getFilePojo() != null && fileDetailModel.getFilePojo().getFileContentType() != null) {
                        if (fileDetailModel.getFilePojo().getFileContentType().equalsIgnoreCase("application/pdf")) {

                            // Same remote-PDF flow as the list row: resolve the grid reference on
                            // the server, then open the returned path.
                            updateProgress("Please wait", "");

                            String fileGridRefId = fileDetailModel.getFilePojo().getFileGridRefId();
                            RequestBase requestBase = new RequestBase();
                            FilePojo filePojo = new FilePojo();
                            filePojo.setFileName(fileGridRefId);
                            requestBase.setFile(filePojo);

                            Call<RequestBase> apiCall = RestApi.attachmentApi.getFileUrl(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase);
                            apiCall.enqueue(new Callback<RequestBase>() {
                                @Override
                                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                        String filePath = response.body().getFile().getAbsPath();
                                        if (filePath != null) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.cancel();
                                            }
                                            Intent intent = new Intent(mContext, CustomPDFTronActivity.class);
                                            intent.putExtra("name", fileDetailModel.getTvcname());
                                            intent.putExtra("filePath", filePath);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.cancel();
                                    }
                                }

                                @Override
                                public void onFailure(Call<RequestBase> call, Throwable t) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.cancel();
                                    }
                                    Log.e("OXL : ", "Failure:" + t.getMessage());
                                }
                            });

                        } else if (fileDetailModel.getFilePojo().getFileContentType().startsWith("video/")) {
                            // Videos play through the same lookup as list rows.
                            getVideoAndPlay(fileDetailModel.getFilePojo().get_id());
                        } else if (fileDetailModel.getFilePojo().getFileContentType().toLowerCase().startsWith("link")) {

                            if (fileDetailModel.getFilePojo().getIsVimeoLink() && fileDetailModel.getFilePojo().getVimeoId() != null) {
                                // the Vimeo lookup reads the selected item from the adapter field
                                fileDetailView = fileDetailModel;
                                getVimeoClientDetails();
                            } else if (fileDetailModel.getFilePojo().getLink() != null && fileDetailModel.getFilePojo().getLink().startsWith("https://vimeo.com/")) {
                                Intent intent = new Intent(mContext, VimeoUrlActivity.class);
                                intent.putExtra("url", fileDetailModel.getFilePojo().getLink());
                                intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                mContext.startActivity(intent);
                            } else if (fileDetailModel.getFilePojo().getLink() != null && !fileDetailModel.getFilePojo().getLink().isEmpty()
                                    && (fileDetailModel.getFilePojo().getLink().contains("youtube.com") || fileDetailModel.getFilePojo().getLink().contains("youtu.be"))) {
                                Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
                                intent.putExtra("youtubeLink", fileDetailModel.getFilePojo().getLink());
                                if (fileDetailModel.getFilePojo().getIsDownload() != null) {
                                    intent.putExtra("isDownload", fileDetailModel.getFilePojo().getIsDownload());
                                }
                                // Unlike the list row, the card also passes the user's login id
                                // and full name to the YouTube player.
                                intent.putExtra("loginId", Constant.selUserPojo.getLoginId());
                                intent.putExtra("fullName", Constant.selUserPojo.getFullname());
                                mContext.startActivity(intent);

                            } else {
                                if (fileDetailModel.getFilePojo().getLink() != null && !(fileDetailModel.getFilePojo().getLink().startsWith("http://") || fileDetailModel.getFilePojo().getLink().startsWith("https://"))) {
                                    fileDetailModel.getFilePojo().setLink("http://" + fileDetailModel.getFilePojo().getLink());
                                }
                                try {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                    builder.setShowTitle(true);
                                    builder.setToolbarColor(ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, null));
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.abc_ic_ab_back_material));

                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(mContext, Uri.parse(fileDetailModel.getFilePojo().getLink()));
                                } catch (Exception e) {
                                    // Failures here show the link in the toast and are reported to
                                    // Crashlytics.
                                    Toast.makeText(mContext, "Unable to open: " + fileDetailModel.getFilePojo().getLink(), Toast.LENGTH_SHORT).show();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                        }
                    } else if (fileDetailModel.getTvcftype().equalsIgnoreCase(CoreEnum.FILE_TYPE.QUIZ.name())) {

                        // Same exam launch as the list row, with the quiz object passed through
                        // DataHolder.
                        Intent intent = new Intent(mContext, ExamInfoActivityNew.class);
                        intent.putExtra("examId", fileDetailModel.get_id());
                        if (fileDetailModel.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.BASIC)) {
                            intent.putExtra("examType", "eOMR");
                        } else if (fileDetailModel.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.PROFESSIONAL)) {
                            intent.putExtra("examType", "Professional");
                        } else if (fileDetailModel.getQuizPojo().getExamType().equals(CoreEnum.EXAM_TYPE.SUBJECTIVE)) {
                            intent.putExtra("examType", "Subjective");
                        }
                        DataHolder.setData("quizPojo", fileDetailModel.getQuizPojo());

                        mContext.startActivity(intent);

                    } else {
                        // Any other card kind, including a FILE without a content type, is
                        // reported as unsupported.
                        Toast.makeText(mContext, "File not supported", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Assigned after the rl_file listener is set; that listener only reads this field when
            // clicked.
            ib_file_detaile = itemLayoutView.findViewById(R.id.ib_file_detaile);
            // Same details sheet as the list row's button, built from the item stored in this
            // view's tag.
            ib_file_detaile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDetailView fileDetailModel = (FileDetailView) ib_file_detaile.getTag();

                    bottomSheetDialogFragment = new ContentInfoBottomSheetFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileDetailView", fileDetailModel);
                    bottomSheetDialogFragment.setArguments(bundle);
                    if (bottomSheetDialogFragment != null) {
                        bottomSheetDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                }
            });
        }
    }
}
