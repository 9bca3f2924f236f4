/*
 * Navigates a server-side folder tree. The static Constant.pathStack holds the path, and its top
 * is the folder last requested. Each load converts the response into rows and builds a new
 * DashBoardFileAdapter. The request object given to a load is kept and reused by the back button
 * and handed to the adapter, and each load overwrites its file field with the folder being opened.
 */
package com.telverio.renraria.app.fragment.tab;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.DashBoardFileAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.ContentPojo;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.FilePojo;
import com.telverio.renraria.rest.pojo.FolderPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "Overview" screen: the content shared with the user (sf/sharedWithMe), newest first, one
 * folder at a time through DashBoardFileAdapter. Constant.pathStack holds the folders entered;
 * tv_Back goes up one.
 */
public class DashBoardTab extends Fragment {

    /**
     * Static and reassigned on each view creation; getFileDetailList writes to it, so it must not
     * run before onCreateView.
     */
    public static TextView tv_Back;
    private RecyclerView rv_DashBoardFiles;
    private TextView tv_NoContent;
    /**
     * The request from the last load, which the back button reuses.
     */
    private RequestBase requestBase;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board_tab, container, false);
        tv_Back = view.findViewById(R.id.tv_Back);
        tv_NoContent = view.findViewById(R.id.tv_NoContent);
        rv_DashBoardFiles = view.findViewById(R.id.rv_DashBoardFiles);
        rv_DashBoardFiles.setLayoutManager(new LinearLayoutManager(getActivity()));

        tv_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.pathPopStack();
                // After Constant.pathPopStack, the next entry is taken off and reloaded, or the
                // top (null) if the stack is empty. getFileDetailList pushes it back because it no
                // longer matches the top.
                String parent = Constant.pathStack.isEmpty() ? null : Constant.pathStack.pop();
                getFileDetailList(parent, requestBase);
            }
        });

        // The stack is shared static state, so a fresh screen clears it and starts at the top
        // folder.
        Constant.pathStack.clear();
        getFileDetailList(null, CommonUtil.getApiBasicReq());
        return view;
    }

    /**
     * Makes the folder restabspath (null: the top) the one shown and loads what is shared with
     * the user there, with the request the screen was opened with.
     */
    public void getFileDetailList(String restabspath, RequestBase req) {
        requestBase = req;
        // String.valueOf lets a null path compare as "null". Reloading the folder already on top
        // therefore pushes nothing. Example: stack [null, "/a"], loading "/a" keeps size 2;
        // loading "/a/b" makes it 3.
        if (Constant.pathStack.isEmpty() || !String.valueOf(Constant.pathStack.peek()).equals(String.valueOf(restabspath))) {
            Constant.pathStack.push(restabspath);
        }
        // Back appears only below the top level: size 1 is the top folder alone.
        tv_Back.setVisibility(Constant.pathStack.size() > 1 ? View.VISIBLE : View.GONE);

        FilePojo folder = new FilePojo();
        folder.setAbsParentPath(restabspath);
        // The same request object is also stored in requestBase and passed to the adapter, so they
        // see the folder set here.
        req.setFile(folder);

        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        RestApi.instituteApi.getDashBoardContent(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        // Dismissed before the isAdded check so the dialog closes even when the
                        // fragment has left.
                        progDia.dismiss();
                        if (!isAdded()) {
                            return;
                        }
                        RequestBase body = response.body();
                        if (body != null && CommonUtil.isTrue(body.getStatus())) {
                            showRows(toRows(body));
                        } else if (body != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(body.getErrorCode())) {
                            Toast.makeText(getActivity(), R.string.unable_process, Toast.LENGTH_SHORT).show();
                            showRows(new ArrayList<FileDetailView>());
                        } else {
                            // A null body gets a fixed message and a false status gets the
                            // server's message; both clear the list.
                            Toast.makeText(getActivity(), body == null ? "Error in fetching data" : body.getMessage(), Toast.LENGTH_SHORT).show();
                            showRows(new ArrayList<FileDetailView>());
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        // On network failure the previous rows stay on screen.
                        progDia.dismiss();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Error in fetching data", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** Rows in the order the server sent them, folders and files from baseList, then quizzes. */
    private List<FileDetailView> toRows(RequestBase body) {
        List<FileDetailView> rows = new ArrayList<>();
        if (body.getBaseList() != null) {
            for (ContentPojo content : body.getBaseList()) {
                // Each entry is converted to FolderPojo or FilePojo by serialising it to JSON and
                // parsing it back into the target class.
                String json = JsonUtil.objectToJson(content);
                FileDetailView row = new FileDetailView();
                row.set_id(content.get_id());
                // Falls back to fileName when name is null.
                row.setTvcname(content.getName() != null ? content.getName() : content.getFileName());
                // Uppercased so it can match enum names. A null type becomes "", matches neither
                // branch, and the row is kept without a folder or file object.
                row.setTvcftype(content.getUiFileType() == null ? "" : content.getUiFileType().toUpperCase());
                row.setRestabspath(content.getAbsPath());
                row.setParentpath(content.getAbsParentPath());
                if (CoreEnum.FILE_TYPE.DIRECTORY.name().equals(row.getTvcftype())) {
                    row.setFolderPojo(JsonUtil.jsonToObject(json, FolderPojo.class));
                } else if (CoreEnum.FILE_TYPE.FILE.name().equals(row.getTvcftype())) {
                    row.setFilePojo(JsonUtil.jsonToObject(json, FilePojo.class));
                }
                rows.add(row);
            }
        }
        if (body.getQuizList() != null) {
            for (QuizPojo quiz : body.getQuizList()) {
                // Quizzes always come after every baseList entry.
                rows.add(Constant.toFileDetailView(quiz));
            }
        }
        return rows;
    }

    private void showRows(List<FileDetailView> rows) {
        // A new adapter on each load replaces the old rows entirely.
        rv_DashBoardFiles.setAdapter(new DashBoardFileAdapter(rows, 0, getActivity(), false, requestBase));
        tv_NoContent.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
