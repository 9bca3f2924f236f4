/*
 * onCreateView reads the row from the fragment arguments, shows its name, a readable type label
 * and its path, and then decides whether the three action rows are visible. Share starts
 * ShareBatchUserActivity directly. Move and copy both go through openMove and differ only in its
 * isMove flag. Each action passes the same FileDetailView on and dismisses the sheet after
 * starting its activity.
 */
package com.telverio.renraria.app.bottomsheet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.MoveActivity;
import com.telverio.renraria.app.activity.ShareBatchUserActivity;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.FileDetailView;

/**
 * Details of one row of the file lists (argument "fileDetailView") with, for admins, its actions:
 * share with batches or users (ShareBatchUserActivity) and move or copy to another folder
 * (MoveActivity).
 */
public class ContentInfoBottomSheetFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_content_info, container, false);
        // Precondition: the fragment must be created with arguments that hold a FileDetailView
        // under this key, since the value is used without a null check.
        final FileDetailView fileDetailView = (FileDetailView) getArguments().getSerializable("fileDetailView");

        ((TextView) view.findViewById(R.id.tv_InfoName)).setText(fileDetailView.getTvcname());
        String type = fileDetailView.getTvcftype();
        // FILE becomes "Study material (x)" only when it has a content type x. QUIZ and DIRECTORY
        // get fixed names. Any other type, or a FILE without a content type, shows the raw type
        // string.
        if (CoreEnum.FILE_TYPE.FILE.name().equalsIgnoreCase(type) && fileDetailView.getFilePojo() != null
                && fileDetailView.getFilePojo().getFileContentType() != null) {
            type = "Study material (" + fileDetailView.getFilePojo().getFileContentType() + ")";
        } else if (CoreEnum.FILE_TYPE.QUIZ.name().equalsIgnoreCase(type)) {
            type = "Practice test";
        } else if (CoreEnum.FILE_TYPE.DIRECTORY.name().equalsIgnoreCase(type)) {
            type = "Folder";
        }
        ((TextView) view.findViewById(R.id.tv_InfoType)).setText(type);
        ((TextView) view.findViewById(R.id.tv_InfoPath)).setText(fileDetailView.getRestabspath());

        // Tests the raw type, not the display label built above. Only admins see the actions, and
        // only on files and folders, so quizzes never show them.
        boolean canManage = CommonUtil.isAdminRole()
                && (CoreEnum.FILE_TYPE.FILE.name().equalsIgnoreCase(fileDetailView.getTvcftype())
                || CoreEnum.FILE_TYPE.DIRECTORY.name().equalsIgnoreCase(fileDetailView.getTvcftype()));
        View share = view.findViewById(R.id.tv_InfoShare);
        View move = view.findViewById(R.id.tv_InfoMove);
        View copy = view.findViewById(R.id.tv_InfoCopy);
        // GONE rather than INVISIBLE, so hidden actions take no space in the sheet.
        share.setVisibility(canManage ? View.VISIBLE : View.GONE);
        move.setVisibility(canManage ? View.VISIBLE : View.GONE);
        copy.setVisibility(canManage ? View.VISIBLE : View.GONE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareBatchUserActivity.class);
                intent.putExtra("fileDetailView", fileDetailView);
                startActivity(intent);
                dismiss();
            }
        });
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMove(fileDetailView, true);
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMove(fileDetailView, false);
            }
        });
        return view;
    }

    private void openMove(FileDetailView fileDetailView, boolean isMove) {
        Intent intent = new Intent(getActivity(), MoveActivity.class);
        intent.putExtra("fileDetailView", fileDetailView);
        // true from the Move row and false from the Copy row; otherwise the two launches are
        // identical.
        intent.putExtra("isMove", isMove);
        startActivity(intent);
        // The sheet closes once the next screen is started, so it is gone on return.
        dismiss();
    }
}
