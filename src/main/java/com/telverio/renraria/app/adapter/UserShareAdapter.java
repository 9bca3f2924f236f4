/*
 * Lists users with check boxes so some can be picked, and narrows the list through a server-side
 * search. The adapter keeps the starting list and a separate shown list. Binding, counts and
 * getSelectedList all read the shown list. A pick is stored on the UserPojo itself and in a
 * running selectedCount. Each pick is reported to the host: ShareBatchUserActivity gets its count
 * label updated, and BeepBatchUserSelectionActivity gets updateUserSelection. Searching goes
 * through getFilter(). Its performFiltering calls the share-user-list endpoint synchronously, and
 * publishResults then swaps in the returned users. setFilter swaps in a list supplied by the
 * caller instead.
 */
package com.telverio.renraria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.ShareBatchUserActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.marketing.BeepBatchUserSelectionActivity;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UserShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The shown list starts as a shallow copy of this one. Both therefore hold the same UserPojo
     * objects, and a pick made through either is visible in the other.
     */
    private List<UserPojo> uListMain = null;
    private List<UserPojo> filterUList = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private Context mContext;
    /**
     * A running total moved by one per tick or untick, and set outright by setSelectedList. For
     * example, after setSelectedList with 2 entries it is 2; one tick makes it 3, and an untick
     * makes it 2 again.
     */
    private int selectedCount = 0;

    public UserShareAdapter(List<UserPojo> uList, Context mContext) {
        this.mContext = mContext;
        this.uListMain = uList;
        filterUList = new ArrayList<>();
        filterUList.addAll(uListMain);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_user, parent, false);
        return new VUserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions index the shown list, not the starting list.
        final UserPojo userPojo = filterUList.get(position);
        final VUserHolder userHolder = (VUserHolder) holder;

        userHolder.tv_userName.setText(userPojo.getFullname());
        userHolder.tv_email.setText(userPojo.getLoginId());

        userHolder.chk_batch.setChecked(userPojo.isSelected());
        // The tag carries the row's current user, so the listeners act on whatever user is bound
        // to this reused holder.
        userHolder.chk_batch.setTag(userPojo);

        // By the time onClick runs, the box has already toggled, so isChecked() is the new state.
        userHolder.chk_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                UserPojo userPojo = (UserPojo) checkBox.getTag();
                userPojo.setIsSelected(checkBox.isChecked());
                selectedCount += checkBox.isChecked() ? 1 : -1;

                // The count shown is selectedCount, which each pick or unpick moves by one.
                if (mContext instanceof ShareBatchUserActivity) {
                    ((ShareBatchUserActivity) mContext).tv_count.setText("" + selectedCount);
                    // The count bar is made INVISIBLE rather than GONE, so it keeps its space when
                    // the count reaches 0.
                    if (selectedCount > 0) {
                        ((ShareBatchUserActivity) mContext).ll_count.setVisibility(View.VISIBLE);
                    } else {
                        ((ShareBatchUserActivity) mContext).ll_count.setVisibility(View.INVISIBLE);
                    }
                } else if (mContext instanceof BeepBatchUserSelectionActivity) {
                    ((BeepBatchUserSelectionActivity) mContext).updateUserSelection(userPojo, checkBox.isChecked());
                }
            }
        });
        // v is ll_batch, so chk_batch must sit inside it for findViewById to find it. Calling
        // setChecked from code does not fire the check box's click listener, so each row tap moves
        // the count exactly once.
        userHolder.ll_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox checkBox = v.findViewById(R.id.chk_batch);
                checkBox.setChecked(!checkBox.isChecked());

                UserPojo userPojo = (UserPojo) checkBox.getTag();
                userPojo.setIsSelected(checkBox.isChecked());
                selectedCount += checkBox.isChecked() ? 1 : -1;

                if (mContext instanceof ShareBatchUserActivity) {
                    ((ShareBatchUserActivity) mContext).tv_count.setText("" + selectedCount);
                    if (selectedCount > 0) {
                        ((ShareBatchUserActivity) mContext).ll_count.setVisibility(View.VISIBLE);
                    } else {
                        ((ShareBatchUserActivity) mContext).ll_count.setVisibility(View.INVISIBLE);
                    }
                } else if (mContext instanceof BeepBatchUserSelectionActivity) {
                    ((BeepBatchUserSelectionActivity) mContext).updateUserSelection(userPojo, checkBox.isChecked());
                }
            }
        });


        // The photo is looked up on every bind from the user's id, institute id and gender.
        Constant.setProfilePhoto(mContext, userHolder.iv_userProfileImage, userPojo.get_id(),
                userPojo.getInst_id(), userPojo.getGender());
    }

    @Override
    public int getItemCount() {
        return filterUList.size();
    }

    private class VUserHolder extends RecyclerView.ViewHolder {
        TextView tv_userName, tv_role, tv_email, tv_batch_name, tv_school_name;
        ImageView iv_userProfileImage;
        CheckBox chk_batch;
        LinearLayout ll_batch;

        public VUserHolder(View v) {
            super(v);
            tv_userName = v.findViewById(R.id.tv_userName);
            tv_role = v.findViewById(R.id.tv_role);
            tv_email = v.findViewById(R.id.tv_email);
            tv_batch_name = v.findViewById(R.id.tv_batch_name);
            tv_school_name = v.findViewById(R.id.tv_school_name);
            iv_userProfileImage = v.findViewById(R.id.iv_userProfileImage);
            chk_batch = v.findViewById(R.id.chk_batch);
            ll_batch = v.findViewById(R.id.ll_batch);
        }
    }


    /**
     * Only the shown list is scanned. After a search replaces it, earlier picks on users no longer
     * shown are not returned.
     */
    public List<UserPojo> getSelectedList() {
        List<UserPojo> mSelectedList = new ArrayList<>();
        if (filterUList != null && filterUList.size() > 0) {
            for (UserPojo p : filterUList) {
                if (p != null && p.isSelected()) {
                    mSelectedList.add(p);
                }
            }
        }
        return mSelectedList;
    }

    /**
     * Each given user marks the first shown user with the same _id, ignoring case. Existing picks
     * are not cleared first. No notify call is made, so check marks appear on rows as they are
     * next bound.
     */
    public void setSelectedList(List<UserPojo> selectedList) {

        if (filterUList != null && filterUList.size() > 0) {
            for (UserPojo sp : selectedList) {
                if (sp != null) {
                    for (UserPojo p : filterUList) {
                        if (p != null && p.get_id().equalsIgnoreCase(sp.get_id())) {
                            p.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }

        // The count comes from the given list's size, not from the matches. For example, 3 given
        // users of whom only 2 are shown give a count of 3 with 2 rows checked.
        selectedCount = selectedList.size();

        // Only a ShareBatchUserActivity host is refreshed here; a BeepBatchUserSelectionActivity
        // host gets no update from this method.
        if (mContext instanceof ShareBatchUserActivity) {

            ((ShareBatchUserActivity) mContext).tv_count.setText("" + selectedCount);
            if (selectedCount > 0) {
                ((ShareBatchUserActivity) mContext).ll_count.setVisibility(View.VISIBLE);
            } else {
                ((ShareBatchUserActivity) mContext).ll_count.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Copies the given users into a new shown list and redraws every row. It does not touch the
     * starting list.
     */
    public void setFilter(List<UserPojo> usersModeFilter) {
        filterUList = new ArrayList<>();
        filterUList.addAll(usersModeFilter);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString;
            FilterResults results = new FilterResults();
            if (constraint != null) {
                try {
                    filterString = constraint.toString().toLowerCase();

                    RequestBase requestBase = new RequestBase();
                    InstitutePojo institutePojo = new InstitutePojo();
                    institutePojo.set_id(Constant.selUserPojo.getInst_id());
                    requestBase.setInst(institutePojo);
                    UserPojo u = new UserPojo();
                    u.set_id(Constant.selUserPojo.get_id());
                    u.setRoleid(Constant.selUserPojo.getRoleid());
                    u.setEmail(Constant.selUserPojo.getEmail());
                    u.setMobile(Constant.selUserPojo.getMobile());
                    u.setLoginId(Constant.selUserPojo.getLoginId());
                    u.setInst_id(Constant.selUserPojo.getInst_id());
                    // Only the first page of matches is requested.
                    u.setPageNumber(1);

                    requestBase.setUser(u);
                    requestBase.setQuery(filterString);
                    Call<RequestBase> call = RestApi.instituteApi.getShareUserList(Constant.getAuth(),
                            Constant.selUserPojo.getLoginId(), requestBase);
                    // The call blocks; android.widget.Filter runs performFiltering on a worker
                    // thread, not the main thread.
                    Response<RequestBase> response = call.execute();
                    RequestBase resBaseMessage = response.body();
                    UserPojo instUserPojo = resBaseMessage != null ? resBaseMessage.getUser() : null;

                    // only users with role id "9" get the server result list
                    if (resBaseMessage == null || resBaseMessage.getUserList() == null || instUserPojo == null ||
                            !instUserPojo.getRoleid().equals("9")) {
                        // Returning results with no values leaves the shown list unchanged.
                        return results;
                    }
                    // The shown list itself is replaced in publishResults, on the main thread.
                    results.values = resBaseMessage.getUserList();
                    results.count = resBaseMessage.getUserList().size();
                } catch (IOException e) {
                    // A network error is only printed, and the empty results again leave the list
                    // as it was.
                    e.printStackTrace();
                }
                return results;
            } else {
                return results;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A non-null result replaces the shown list even when it is empty, so a search with no
            // matches clears the rows.
            if (filterUList != null && results.values != null) {
                filterUList = (ArrayList<UserPojo>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
