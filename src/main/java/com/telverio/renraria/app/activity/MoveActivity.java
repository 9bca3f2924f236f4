/*
 * Moves or copies one item into a folder the user picks by browsing. onCreate reads the item and
 * the mode, titles the screen, and puts a LatestFileTab, told whether it is moving or copying, in
 * the content frame. Either button calls copyMove with the fragment's current folder as the
 * destination. Success triggers an institute-wide file sync and closes the screen. Back first
 * walks the fragment up one folder and leaves the screen only when it cannot go further.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.FileDetailView;
import com.telverio.renraria.rest.pojo.FilePojo;
import com.telverio.renraria.rest.pojo.RequestBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the folder an item (extra "fileDetailView") is moved (extra "isMove" true) or copied to.
 * The institute's folders are browsed in a LatestFileTab; once a folder is entered, "Move here" or
 * "Copy here" sends the item there (file/copy) and the content is synced again.
 */
public class MoveActivity extends AppCompatActivity {

    /**
     * Holds the browsing state: its current path is the destination, and its goUp drives the back
     * button.
     */
    public LatestFileTab fragment;
    public Button btn_copy, btn_move;
    private FileDetailView fileDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        // The item must be present, because its name is used for the title right away and its id
        // and path are sent later.
        fileDetailView = (FileDetailView) getIntent().getSerializableExtra("fileDetailView");
        // Without the extra, the screen copies.
        final boolean isMove = getIntent().getBooleanExtra("isMove", false);
        ((TextView) findViewById(R.id.tv_MoveTitle)).setText((isMove ? "Move " : "Copy ") + fileDetailView.getTvcname() + " to");

        btn_copy = findViewById(R.id.btn_copy);
        btn_move = findViewById(R.id.btn_move);
        View.OnClickListener send = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons; only the move button sends a move, and any
                // other view sends a copy.
                copyMove(v == btn_move);
            }
        };
        btn_copy.setOnClickListener(send);
        btn_move.setOnClickListener(send);

        fragment = new LatestFileTab();
        // Set before the transaction is committed, so the fragment has the mode when it is
        // created.
        fragment.isMove = isMove;
        fragment.isCopy = !isMove;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_MoveContent, fragment).commit();
    }

    private void copyMove(final boolean move) {
        RequestBase req = CommonUtil.getApiBasicReq();
        FilePojo file = new FilePojo();
        file.set_id(fileDetailView.get_id());
        file.setAbsPath(fileDetailView.getRestabspath());
        // The destination is the folder the fragment shows at the moment of the tap.
        file.setAbsParentPath(fragment.getCurrentPath());
        req.setFile(file);
        // The query string tells the server which of the two operations to run on this request.
        req.setQuery(move ? "MOVE" : "COPY");

        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        // Not cancelable, so the user cannot start a second request while one is running.
        progDia.setCancelable(false);
        progDia.show();
        RestApi.instituteApi.copyMove(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                RequestBase body = response.body();
                if (body != null && CommonUtil.isTrue(body.getStatus())) {
                    Toast.makeText(MoveActivity.this, move ? "Moved" : "Copied", Toast.LENGTH_SHORT).show();
                    // MainActivity's SYNC_CONTENT receiver shows the synced folders again.
                    Constant.getInstituteWiseFilesFromServer(MoveActivity.this);
                    finish();
                } else if (body != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(body.getErrorCode())) {
                    Toast.makeText(MoveActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MoveActivity.this, body == null ? "Failed" : body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                progDia.dismiss();
                Toast.makeText(MoveActivity.this, "Error in fetching data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // goUp reports whether the fragment moved up a level. At the top, where the current path
        // is null, the buttons are hidden because there is no folder to send to.
        if (fragment.goUp()) {
            if (fragment.getCurrentPath() == null) {
                btn_copy.setVisibility(View.GONE);
                btn_move.setVisibility(View.GONE);
            }
        } else {
            super.onBackPressed();
        }
    }
}
