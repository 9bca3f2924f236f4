/*
 * Shows one folder of the synced institute content, built from Constant.getFileDetailList, and
 * lets admins upload a PDF or video into that folder. showDirectoryFromPath selects the children
 * of a path and orders them as folders, files, quizzes and others. It then makes that path the top
 * of the path stack and installs a new FileAdapter. Which stack is used, the layout, the add
 * button and which rows appear all depend on whether the host is MoveActivity. An upload runs from
 * the button click through the permission check, fileUpload and onActivityResult to uploadFile,
 * which posts the file as multipart and re-syncs content on success.
 */
package com.telverio.renraria.app.fragment.tab;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.activity.MoveActivity;
import com.telverio.renraria.app.adapter.FileAdapter;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.FilePojo;
import com.telverio.renraria.rest.pojo.FolderPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.tonicartos.superslim.LayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "Resource" screen: the synced content of the institute (or of the shared institute being
 * browsed) one folder at a time, in sections of folders, study material and practice tests.
 * Constant.pathStack holds the folders entered, its top being the one shown. Inside MoveActivity
 * it lists only folders, as the target picker, with a path stack of its own.
 */
public class LatestFileTab extends Fragment {

    /**
     * Request code of the document picker; onActivityResult acts on no other code.
     */
    private static final int PICK_FILE = 301;

    /**
     * Static, so it is shared by every instance; only the main screen's instance assigns it, so
     * the picker never replaces it.
     */
    public static View fab_AddFolder;
    public RecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced on every showDirectoryFromList; the grid's span lookup reads whichever adapter is
     * current.
     */
    public FileAdapter fileAdapter;
    /** Set by MoveActivity: the picked folder receives a copy, or the item is moved there. */
    public boolean isCopy, isMove;

    private GridLayoutManager gridLayoutManager;
    private TextView tv_NoFiles;
    /**
     * The picker's own navigation, so choosing a target never changes Constant.pathStack of the
     * main screen.
     */
    private final Stack<String> movePathStack = new Stack<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_file_tab, container, false);
        recyclerView = view.findViewById(R.id.rv_files);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tv_NoFiles = view.findViewById(R.id.tv_NoFiles);
        View fab = view.findViewById(R.id.fab_AddFolder);
        if (!isMoveHost()) {
            fab_AddFolder = fab;
        }
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The picker always uses the list layout, whatever MainActivity.isGrid says.
        recyclerView.setLayoutManager(MainActivity.isGrid && !isMoveHost() ? getGridLayoutManager() : linearLayoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isMoveHost()) {
                    // In the picker a refresh re-reads the synced rows for the folder on top;
                    // because that path already tops the stack, nothing is pushed.
                    showDirectoryFromPath(pathStack().isEmpty() ? null : pathStack().peek(), Constant.sharedInstId);
                } else {
                    // MainActivity's SYNC_CONTENT receiver shows the new content and stops the spinner.
                    Constant.getInstituteWiseFilesFromServer(getActivity());
                }
            }
        });

        // Only admins add content, and only to their own institute.
        fab.setVisibility(CommonUtil.isAdminRole() && !isMoveHost() ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.onRequestPermissionsResult calls fileUpload once code 1 is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the one MainActivity answers, so the picker opens there
                    // only after the grant.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    fileUpload();
                }
            }
        });

        // The screen opens at the top of the institute being browsed; inside a shared institute
        // Back leaves it again.
        pathStack().clear();
        // showDirectoryList also resets Constant.homeBack before showing the top of the shared
        // institute.
        if (Constant.isInsideSharedInst && !isMoveHost()) {
            showDirectoryList(null, Constant.sharedInstId);
        } else {
            // The picker always browses the own institute (""); the main screen uses
            // Constant.sharedInstId.
            showDirectoryFromPath(null, isMoveHost() ? "" : Constant.sharedInstId);
        }
        return view;
    }

    private boolean isMoveHost() {
        return getActivity() instanceof MoveActivity;
    }

    private Stack<String> pathStack() {
        return isMoveHost() ? movePathStack : Constant.pathStack;
    }

    /** The folder shown, null at the top. */
    public String getCurrentPath() {
        return pathStack().isEmpty() ? null : pathStack().peek();
    }

    /** Goes one folder up; false when already at the top. Used by MoveActivity's Back. */
    public boolean goUp() {
        // A stack of size 1 holds only the folder shown, so there is no parent to return to.
        if (pathStack().size() <= 1) {
            return false;
        }
        pathStack().pop();
        // The parent is popped as well because showDirectoryFromPath pushes the path it shows.
        // Example: [null, "/a", "/a/b"] loses "/a/b", then "/a"; showing "/a" pushes it again,
        // giving [null, "/a"].
        showDirectoryFromPath(pathStack().pop(), "");
        return true;
    }

    /**
     * Grid for the card view: cards share a row, headers, folders and other list rows take the
     * whole width.
     */
    public GridLayoutManager getGridLayoutManager() {
        if (gridLayoutManager == null) {
            int columnWidth = getResources().getDimensionPixelSize(R.dimen.grid_column_width);
            // The column count is screen width divided by grid_column_width, with a minimum of 2.
            // For example, 1080 px / 300 px gives 3, and 500 / 300 gives 1, which is raised to 2.
            int span = Math.max(2, getResources().getDisplayMetrics().widthPixels / columnWidth);
            gridLayoutManager = new GridLayoutManager(getActivity(), span);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Card items take one column; every other view type, and every position before
                    // an adapter exists, spans the full row.
                    return fileAdapter != null && fileAdapter.getItemViewType(position) == FileAdapter.VIEW_TYPE_CARD_ITEM
                            ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }
        return gridLayoutManager;
    }

    /** Enters a folder (null: the top of the institute sharedInstId, "" for the own one). */
    public void showDirectoryList(FileDetailView directory, String sharedInstId) {
        if (!isMoveHost()) {
            Constant.homeBack = false;
        }
        // A null directory means the top of the institute; otherwise the folder's absolute path is
        // the one shown.
        showDirectoryFromPath(directory == null ? null : directory.getRestabspath(), sharedInstId);
    }

    /**
     * Shows the synced content of one folder (null: the top) and makes it the top of the path
     * stack.
     */
    public void showDirectoryFromPath(String path, String sharedInstId) {
        List<FileDetailView> all = Constant.getFileDetailList(sharedInstId);
        if (!isMoveHost() && sharedInstId != null && !sharedInstId.isEmpty() && fab_AddFolder != null) {
            // Nothing is added to a shared institute; MainActivity shows the button again on leaving it.
            fab_AddFolder.setVisibility(View.GONE);
        }

        // Top-level rows are those whose parent is no folder of the tree.
        Set<String> folderPaths = new HashSet<>();
        for (FileDetailView row : all) {
            // Collects the absolute path of every directory row that has one; these decide which
            // rows count as top level.
            if (CoreEnum.FILE_TYPE.DIRECTORY.name().equalsIgnoreCase(row.getTvcftype()) && row.getRestabspath() != null) {
                folderPaths.add(row.getRestabspath());
            }
        }
        // Outside MainActivity, such as in the picker, no content filter applies.
        Constant.CONTENT filter = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).filterContent : Constant.CONTENT.ALL;
        List<FileDetailView> folders = new ArrayList<>(), files = new ArrayList<>(), quizzes = new ArrayList<>(), others = new ArrayList<>();
        for (FileDetailView row : all) {
            // At the top, a row belongs if its parent path names no known folder, so rows whose
            // parent folder is absent from the list also appear there. Below the top, the parent
            // must equal the path exactly.
            boolean inFolder = path == null ? !folderPaths.contains(row.getParentpath()) : path.equals(row.getParentpath());
            if (!inFolder) {
                continue;
            }
            String type = row.getTvcftype();
            if (CoreEnum.FILE_TYPE.DIRECTORY.name().equalsIgnoreCase(type)) {
                folders.add(row);
            } else if (isMoveHost()) {
                // The picker lists only folders, so every other row is dropped before the content
                // filter is checked.
                continue;
            } else if (CoreEnum.FILE_TYPE.FILE.name().equalsIgnoreCase(type)) {
                // PRACTICE_EXAM hides study files, STUDY_MATERIAL hides quizzes, and ALL keeps
                // both; rows of any other type are shown under every filter.
                if (filter != Constant.CONTENT.PRACTICE_EXAM) files.add(row);
            } else if (CoreEnum.FILE_TYPE.QUIZ.name().equalsIgnoreCase(type)) {
                if (filter != Constant.CONTENT.STUDY_MATERIAL) quizzes.add(row);
            } else {
                others.add(row);
            }
        }
        List<Object> rows = new ArrayList<>();
        rows.addAll(folders);
        rows.addAll(files);
        rows.addAll(quizzes);
        rows.addAll(others);

        // Pushing only when the path differs from the top keeps refreshes and repeated shows from
        // stacking duplicates; goUp relies on this.
        if (pathStack().isEmpty() || !equal(pathStack().peek(), path)) {
            pathStack().push(path);
        }
        // The cast holds because rows was created as an ArrayList.
        showDirectoryFromList((ArrayList<Object>) rows);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Shows the given rows (FileDetailView) as they are ordered. */
    public void showDirectoryFromList(ArrayList<Object> list) {
        List<FileDetailView> rows = new ArrayList<>();
        for (Object o : list) {
            // Each element must be a FileDetailView, or the cast throws ClassCastException.
            rows.add((FileDetailView) o);
        }
        // A new adapter per folder; the last argument puts it in picker mode inside MoveActivity.
        fileAdapter = new FileAdapter(rows, LayoutManager.LayoutParams.HEADER_INLINE, getActivity(), isMoveHost());
        recyclerView.setAdapter(fileAdapter);
        // The empty-folder message shows exactly when no rows remain after filtering.
        tv_NoFiles.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Ends any pull-to-refresh spinner once a folder is drawn.
        swipeRefreshLayout.setRefreshing(false);
    }

    /** Nothing to show: an empty list with its message. */
    public void getNoResponse() {
        showDirectoryFromList(new ArrayList<Object>());
    }

    /**
     * Each folder becomes a DIRECTORY row carrying its absolute and parent paths, which
     * showDirectoryFromPath needs to place it; the folder object travels with the row.
     */
    public List<FileDetailView> getFileDetailViewForFolder(List<FolderPojo> folders) {
        List<FileDetailView> rows = new ArrayList<>();
        for (FolderPojo folder : folders) {
            FileDetailView row = new FileDetailView();
            row.set_id(folder.get_id());
            row.setTvcname(folder.getName());
            row.setTvcftype(CoreEnum.FILE_TYPE.DIRECTORY.name());
            row.setRestabspath(folder.getAbsPath());
            row.setParentpath(folder.getAbsParentPath());
            row.setFolderPojo(folder);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Each file becomes a FILE row with its paths, so it passes the FILE branch of the content
     * filter; the file object travels with the row.
     */
    public List<FileDetailView> getFileDetailViewForFiles(List<FilePojo> files) {
        List<FileDetailView> rows = new ArrayList<>();
        for (FilePojo file : files) {
            FileDetailView row = new FileDetailView();
            row.set_id(file.get_id());
            row.setTvcname(file.getFileName());
            row.setTvcftype(CoreEnum.FILE_TYPE.FILE.name());
            row.setRestabspath(file.getAbsPath());
            row.setParentpath(file.getAbsParentPath());
            row.setFilePojo(file);
            rows.add(row);
        }
        return rows;
    }

    public List<FileDetailView> getFileDetailViewForQuiz(List<QuizPojo> quizzes) {
        List<FileDetailView> rows = new ArrayList<>();
        for (QuizPojo quiz : quizzes) {
            // Converting a quiz into a row is left to Constant.toFileDetailView.
            rows.add(Constant.toFileDetailView(quiz));
        }
        return rows;
    }

    /** Lets the user pick a PDF or video to upload into the folder shown. */
    public void fileUpload() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type together with EXTRA_MIME_TYPES limits the picker to PDFs and videos.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "video/*"});
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri does nothing.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadFile(data.getData());
        }
    }

    private void uploadFile(Uri uri) {
        // The Uri's last segment is kept as the name unless the provider returns a display name
        // below.
        String name = uri.getLastPathSegment();
        // try-with-resources closes the cursor and copes with a null cursor, which some providers
        // return.
        try (Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        String type = getActivity().getContentResolver().getType(uri);
        if (type == null) {
            // A file of unknown type is uploaded as generic binary.
            type = "application/octet-stream";
        }
        byte[] bytes;
        // The whole file is read into one byte array, which also gives the size sent with the
        // request. A null stream throws NullPointerException at read, which is caught as a
        // RuntimeException so the user sees the toast.
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getActivity(), "Unable to read the file", Toast.LENGTH_SHORT).show();
            return;
        }
        // null at the top of the institute, sent below as "".
        String parent = getCurrentPath();
        MediaType text = MediaType.parse("text/plain");
        // The content is sent as the form part "file" with the display name and the detected type.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse(type), bytes));
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Uploading...");
        progDia.setCancelable(false);
        progDia.show();
        // Captured now so both callbacks show their toasts through the activity that started the
        // upload.
        final Activity activity = getActivity();
        // Every text part is plain text; the size part is the byte count read above, and the
        // parent part is the folder shown, or "" at the top.
        RestApi.instituteApi.studyFileUpload(Constant.getAuth(), Constant.selUserPojo.getLoginId(), part,
                RequestBody.create(text, Constant.selUserPojo.get_id()),
                RequestBody.create(text, Constant.selUserPojo.getInst_id()),
                RequestBody.create(text, Constant.selUserPojo.getRoleid()),
                RequestBody.create(text, name),
                RequestBody.create(text, type),
                RequestBody.create(text, String.valueOf(bytes.length)),
                RequestBody.create(text, parent == null ? "" : parent),
                RequestBody.create(text, "PRIVATE"),
                RequestBody.create(text, ""),
                RequestBody.create(text, "false"),
                new HashMap<String, RequestBody>()).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                // The dialog is dismissed first in every outcome.
                progDia.dismiss();
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(activity, "File uploaded", Toast.LENGTH_SHORT).show();
                    // Re-fetching the institute's content is how the new file reaches the list.
                    Constant.getInstituteWiseFilesFromServer(activity);
                } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                    Toast.makeText(activity, R.string.unable_process, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, response.body() == null ? "Upload failed" : response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                progDia.dismiss();
                Toast.makeText(activity, "Error in uploading file", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
