/*
 * Shows enrolment request rows for one request kind, chosen by the flag string. Each row has a
 * picture, name, email, mobile, request time and a detail line whose text depends on the kind. The
 * Accept and Reject buttons are wired once per holder. They report the row's position at click
 * time, with the chosen status, to the ClickListener, which does the work. Sign-up rows hide those
 * buttons.
 */
package com.telverio.renraria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CircleTransform;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of one kind of enrolment request: "CR" custom requests (with their comment), "BR" batch
 * requests (with the batch asked for) and "SU" sign-ups. Request rows carry Accept and Reject,
 * which hand the row's position and the chosen status to the ClickListener.
 */
public class EnrollRequestAdapter extends RecyclerView.Adapter<EnrollRequestAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClick(int pos, UserPojo.REGISTRATION_STATUS status);

        void onItemClick(ProgressBar pb_loadMore);
    }

    private Context context;
    private List<UserPojo> userPojos;
    /**
     * Compared ignoring case with "CR", "BR" and "SU". Any other value shows no detail line and
     * keeps the buttons.
     */
    private String flag;
    /**
     * Must be non-null, because the button handlers call it without a check.
     */
    private ClickListener clickListener;

    public EnrollRequestAdapter(Context context, List<UserPojo> userPojos, String flag, ClickListener clickListener) {
        this.context = context;
        this.userPojos = userPojos;
        this.flag = flag;
        this.clickListener = clickListener;
    }

    public UserPojo getItem(int pos) {
        return userPojos.get(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_enroll_request, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserPojo userPojo = userPojos.get(position);
        // The picture comes from a public endpoint keyed by the user's uid and the selected user's
        // institute id, so Constant.selUserPojo must be set. The image is scaled to fill the view,
        // cropped to the centre and cut to a circle.
        Picasso.get().load(AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/dpropic/" + userPojo.getUid() + "/" + Constant.selUserPojo.getInst_id())
                .fit().centerCrop().transform(new CircleTransform()).into(holder.iv_UserImage);
        holder.tv_Name.setText(userPojo.getFullname());
        holder.tv_Email.setText(userPojo.getEmail());
        holder.tv_MobileNo.setText(userPojo.getMobile());
        // A custom request without a comment falls through to the else branch, which hides the
        // line.
        if (flag.equalsIgnoreCase("CR") && userPojo.getComment() != null) {
            holder.tv_Detail.setVisibility(View.VISIBLE);
            holder.tv_Detail.setText("Comment : " + userPojo.getComment());
        } else if (flag.equalsIgnoreCase("BR") && userPojo.getGroupList() != null && userPojo.getGroupList().size() > 0) {
            holder.tv_Detail.setVisibility(View.VISIBLE);
            holder.tv_Detail.setText("Batch : " + userPojo.getGroupList().get(0).getUserGroupName());
        } else {
            // Hiding is needed on every other bind, because a reused holder may still show the
            // previous row's line.
            holder.tv_Detail.setVisibility(View.GONE);
        }
        // The creation time is shown as day, month, year, hours, minutes and an AM/PM marker.
        holder.tv_Time.setText(DateUtil.dateToStr(userPojo.getCtime(), DateUtil.DATE_FORMATS.DD_MM_YYYY_HH_MM_A));
        // Sign-ups are visits, not requests: they have nothing to accept or reject.
        holder.ll_Actions.setVisibility(flag.equalsIgnoreCase("SU") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return userPojos == null ? 0 : userPojos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_UserImage;
        TextView tv_Name, tv_Email, tv_MobileNo, tv_Detail, tv_Time;
        View ll_Actions;
        Button btn_Accept, btn_Reject;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_UserImage = itemView.findViewById(R.id.iv_UserImage);
            tv_Name = itemView.findViewById(R.id.tv_Name);
            tv_Email = itemView.findViewById(R.id.tv_Email);
            tv_MobileNo = itemView.findViewById(R.id.tv_MobileNo);
            tv_Detail = itemView.findViewById(R.id.tv_Detail);
            tv_Time = itemView.findViewById(R.id.tv_Time);
            ll_Actions = itemView.findViewById(R.id.ll_Actions);
            btn_Accept = itemView.findViewById(R.id.btn_Accept);
            btn_Reject = itemView.findViewById(R.id.btn_Reject);
            // Set once here rather than on each bind. getAdapterPosition is read at click time, so
            // the reported position stays right after rows move; for a holder that is being
            // removed it is NO_POSITION.
            btn_Accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(getAdapterPosition(), UserPojo.REGISTRATION_STATUS.ACCEPTED);
                }
            });
            btn_Reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(getAdapterPosition(), UserPojo.REGISTRATION_STATUS.REJECTED);
                }
            });
        }
    }
}
