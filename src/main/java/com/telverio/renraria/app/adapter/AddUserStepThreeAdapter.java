package com.telverio.renraria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.List;

/**
 * The people gathered on the add-user screen, one row each (name, mobile, email, role), over the
 * caller's own list. A user whose mobile lacks its country code (marked selected by step four) is
 * flagged in its row; the row's remove button drops the user from the list.
 */
public class AddUserStepThreeAdapter extends RecyclerView.Adapter<AddUserStepThreeAdapter.UserHolder> {

    public List<UserPojo> userPojoList;
    private final Context context;
    private final RolePojo rolePojo;

    public AddUserStepThreeAdapter(Context context, List<UserPojo> userPojoList, RolePojo rolePojo) {
        this.context = context;
        this.userPojoList = userPojoList;
        this.rolePojo = rolePojo;
    }

    /** True when every user's mobile carries its country code (no user is marked). */
    public static boolean isCountryCodeRequired(List<UserPojo> userPojoList) {
        for (UserPojo userPojo : userPojoList) {
            if (userPojo.isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.item_add_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        UserPojo userPojo = userPojoList.get(position);
        holder.tv_name.setText(userPojo.getFullname());
        holder.tv_mobile.setText(userPojo.getMobile());
        holder.tv_email.setText(userPojo.getEmail());
        holder.tv_role.setText(rolePojo == null ? "" : rolePojo.getRolename());
        holder.tv_country_code.setVisibility(userPojo.isSelected() ? View.VISIBLE : View.GONE);
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    userPojoList.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userPojoList.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView tv_name, tv_mobile, tv_email, tv_role, tv_country_code;
        final View iv_remove;

        UserHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_mobile = itemView.findViewById(R.id.tv_mobile);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_role = itemView.findViewById(R.id.tv_role);
            tv_country_code = itemView.findViewById(R.id.tv_country_code);
            iv_remove = itemView.findViewById(R.id.iv_remove);
        }
    }
}
