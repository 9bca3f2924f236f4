/*
 * Shows a user's past requests as a list and lets each one be withdrawn. Rows are bound from a
 * list of UserPojo that the adapter shares with its caller. Tapping a row's withdraw label opens a
 * confirmation dialog. Confirming sends just that entry to the withdraw endpoint asynchronously.
 * On a successful status, the entry is removed from the shared list and the removal is announced.
 * A failed or unsuccessful reply leaves the list as it was.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.EnrollHistoryActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestHistoryAdapter extends RecyclerView.Adapter<RequestHistoryAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference, not copied, so the removal in withdrawRequest also shrinks the caller's
     * list.
     */
    private List<UserPojo> userPojos;

    /**
     * The activity is kept only as a plain Activity, since the adapter uses it just for inflating,
     * dialogs and toasts.
     */
    public RequestHistoryAdapter(EnrollHistoryActivity enrollHistoryActivity, List<UserPojo> userPojos) {
        this.activity = enrollHistoryActivity;
        this.userPojos = userPojos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_request_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        UserPojo userPojo = userPojos.get(position);
        if (userPojo.getInst_name() != null) {
            holder.tv_InstName.setText(userPojo.getInst_name());
        }

        // Only the first group's name is shown, e.g. groups [A, B] show "A". Visibility is set in
        // both branches because holders are reused, so a recycled row must not keep the previous
        // row's batch label.
        if (userPojo.getGroupList() != null && userPojo.getGroupList().size() > 0) {
            holder.tv_BatchName.setVisibility(View.VISIBLE);
            holder.tv_BatchName.setText(userPojo.getGroupList().get(0).getUserGroupName());
        } else {
            holder.tv_BatchName.setVisibility(View.GONE);
        }

        // The request type is compared ignoring case, so "custom_request" also shows the comment,
        // prefixed with "Comment : ".
        if (userPojo.getRequestType().equalsIgnoreCase("CUSTOM_REQUEST") && userPojo.getComment() != null) {
            holder.tv_Comment.setVisibility(View.VISIBLE);
            holder.tv_Comment.setText("Comment : " + userPojo.getComment());
        } else {
            holder.tv_Comment.setVisibility(View.GONE);
        }

        if (userPojo.getCtime() != null) {
            holder.tv_Date.setVisibility(View.VISIBLE);
            holder.tv_Date.setText(DateUtil.dateToStr(userPojo.getCtime(), DateUtil.DATE_FORMATS.DD_MM_YYYY_HH_MM_A));
        } else {
            holder.tv_Date.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return userPojos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout viewBackground;
        public RelativeLayout viewForeground;
        private ImageView iv_Image;
        private TextView tv_InstName, tv_BatchName, tv_Comment, tv_Withdraw, tv_Date;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_Image = itemView.findViewById(R.id.iv_Image);
            tv_InstName = itemView.findViewById(R.id.tv_InstName);
            tv_BatchName = itemView.findViewById(R.id.tv_BatchName);
            tv_Comment = itemView.findViewById(R.id.tv_Comment);
            tv_Withdraw = itemView.findViewById(R.id.tv_Withdraw);
            tv_Date = itemView.findViewById(R.id.tv_Date);
            viewForeground = itemView.findViewById(R.id.view_foreground);

            // Only the withdraw label has a listener; clicks elsewhere on the row do nothing here.
            tv_Withdraw.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == tv_Withdraw) {
                // The position is read at click time, so it reflects rows removed since this
                // holder was bound.
                openAlertDialog(getAdapterPosition());
            }
        }
    }

    /**
     * Builds the confirmation from item_alert_message_dialog with its check box hidden. The entry
     * is captured as an object rather than by position, so a later lookup can find it even after
     * other rows have shifted.
     */
    private void openAlertDialog(final int position) {
        // get item_alert_message_dialog.xml view
        LayoutInflater li = activity.getLayoutInflater();
        View promptsView = li.inflate(R.layout.item_alert_message_dialog, null);

        // set item_alert_message_dialog.xml to alertdialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        final TextView msg = promptsView.findViewById(R.id.tv_Msg);
        final TextView cancel = promptsView.findViewById(R.id.tv_Cancel);
        final TextView ok = promptsView.findViewById(R.id.tv_Ok);
        final CheckBox checkBox = promptsView.findViewById(R.id.checkBox);

        checkBox.setVisibility(View.GONE);
        msg.setText("Are you sure, you want to Withdraw this Request?");
        final UserPojo userPojo = userPojos.get(position);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is looked up again, since a withdrawal answered while the dialog
                // was open moves its row or has already removed it.
                if (userPojos.contains(userPojo)) {
                    withdrawRequest(userPojos.indexOf(userPojo));
                }
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel changes no data; it rebinds every row and then closes the dialog.
                notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Runs after the user confirms, with pos taken fresh from the list. The progress dialog can be
     * cancelled by the user, but the call still runs and its callback still edits the list.
     */
    private void withdrawRequest(final int pos) {
        final ProgressDialog progDia = new ProgressDialog(activity);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        // Keeps a reference to the chosen entry so that onResponse can find it by value, not by
        // the now possibly stale pos.
        final List<UserPojo> users = new ArrayList<>();
        users.add(userPojos.get(pos));

        RequestBase reqBase = CommonUtil.getApiBasicReq();
        reqBase.getUser().setAppCode(AppConfig.APP_CODE);
        reqBase.setUserList(users);

        Log.d("WithdrawReq", JsonUtil.objectToJson(reqBase));

        // Sends the auth value and the logged-in user's login id along with the request body.
        Call<RequestBase> call = RestApi.instituteApi.withdrawRequest(Constant.getAuth(), Constant.selUserPojo.getLoginId(),
                reqBase);

        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message() + "  " + response.body());

                // Success needs both a parsed body and a status that CommonUtil.isTrue accepts. An
                // HTTP error yields a null body and lands in the "Failed!" branch.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(activity, "Successful!", Toast.LENGTH_SHORT).show();
                    // The withdrawn entry is looked up again, since rows withdrawn meanwhile move
                    // it, and removed before the removal is announced, so the item count already
                    // matches when the view updates.
                    int at = userPojos.indexOf(users.get(0));
                    if (at >= 0) {
                        userPojos.remove(at);
                        notifyItemRemoved(at);
                    }

                } else {
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show();
                }

                progDia.dismiss();

            }

            // A transport failure shows no toast. It only logs and closes the progress dialog, and
            // the row stays in the list.
            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }
}
