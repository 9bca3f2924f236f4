/*
 * Lists branches with a checkbox each and keeps the ticked ones in filterBranch across searches.
 * ItemFilter sends the typed query, the user's institute and a page-1 BranchPojo to
 * getShareBatchList on a worker thread, and publishResults swaps in the returned branch list. Each
 * bind copies the selected flag from the filterBranch entry with the same _id, ignoring case, so
 * ticks survive a new result list. Taps on the checkbox or the row toggle selection, append to or
 * remove from filterBranch and move selectedCount; getSelectedList reports the ticked branches.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class BranchFilterAdapter extends RecyclerView.Adapter<BranchFilterAdapter.ViewHolder> implements Filterable {

    /**
     * Public, but setFilter and publishResults replace it with a new list, so a reference held
     * elsewhere no longer matches the shown rows after a swap.
     */
    public List<BranchPojo> branchPojoList;
    Activity activity;
    /**
     * Ticked branches kept across searches and matched to rows by case-insensitive _id.
     */
    private List<BranchPojo> filterBranch = new ArrayList<>();
    private BranchFilterAdapter.ItemFilter mFilter = new BranchFilterAdapter.ItemFilter();
    /**
     * Goes up by one on each tick and down by one on each untick, in both click handlers.
     */
    private int selectedCount = 0;

    public BranchFilterAdapter(Activity activity, List<BranchPojo> branchPojoList) {
        this.activity = activity;
        this.branchPojoList = branchPojoList;
    }


    @Override
    public BranchFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_branch, parent, false);
        return new BranchFilterAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BranchFilterAdapter.ViewHolder holder, final int position) {
        BranchPojo branchPojo = branchPojoList.get(position);

        // Restores the checked state from an earlier pick. Example: branch "b7" was ticked, then a
        // new search returns a fresh "B7" object; the match sets it selected before the checkbox
        // is drawn.
        if (filterBranch != null && filterBranch.size() > 0) {

            for (int i = 0; i < filterBranch.size(); i++) {
                if (branchPojo.get_id().equalsIgnoreCase(filterBranch.get(i).get_id())) {
                    if (filterBranch.get(i).isSelected()) {
                        branchPojoList.get(position).setSelected(true);
                    } else
                        branchPojoList.get(position).setSelected(false);

                }
            }
        }

        holder.tv_location.setText(branchPojo.getBname());

        // Both the row layout and the checkbox carry this row's object, so the handlers can reach
        // it from the view.
        holder.ll_location.setTag(branchPojo);
        holder.chk_batch.setChecked(branchPojo.isSelected());
        holder.chk_batch.setTag(branchPojo);


        holder.chk_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;

                // Flags the tagged object, then the list item at the captured position, with the
                // box's new state.
                BranchPojo rowItem = (BranchPojo) checkBox.getTag();
                rowItem.setSelected(checkBox.isChecked());

                branchPojoList.get(position).setSelected(checkBox.isChecked());


                // A tick appends to filterBranch; an untick removes entries with the same _id.
                // Example: ticking two branches gives two entries and a count of 2; unticking one
                // leaves one of each.
                if (branchPojoList.get(position).isSelected()) {
                    filterBranch.add(branchPojoList.get(position));
                    selectedCount++;

                } else {
                    for (int i = 0; i < filterBranch.size(); i++) {
                        if (branchPojoList.get(position).get_id().equalsIgnoreCase(filterBranch.get(i).get_id())) {
                            filterBranch.remove(filterBranch.get(i));
                        }
                    }
                    selectedCount--;
                }
            }
        });

        holder.ll_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row layout, so the checkbox is found inside it and flipped in code,
                // then the same steps as a direct checkbox tap follow.
                CheckBox checkBox = v.findViewById(R.id.chk_batch);
                checkBox.setChecked(!checkBox.isChecked());

                BranchPojo rowItem = (BranchPojo) checkBox.getTag();
                rowItem.setSelected(checkBox.isChecked());

                branchPojoList.get(position).setSelected(checkBox.isChecked());

                if (branchPojoList.get(position).isSelected()) {
                    filterBranch.add(branchPojoList.get(position));
                    selectedCount++;

                } else {
                    for (int i = 0; i < filterBranch.size(); i++) {
                        if (branchPojoList.get(position).get_id().equalsIgnoreCase(filterBranch.get(i).get_id())) {
                            filterBranch.remove(filterBranch.get(i));
                        }
                    }
                    selectedCount--;
                }
            }
        });

        holder.ll_batch.setTag(branchPojo);

    }

    @Override
    public int getItemCount() {
        return branchPojoList.size();
    }

    /**
     * Returns a new list of filterBranch entries still flagged selected, skipping nulls; it is
     * empty, never null, when nothing is ticked.
     */
    public List<BranchPojo> getSelectedList() {

        List<BranchPojo> selectBranchList = new ArrayList<>();
        if (filterBranch != null && filterBranch.size() > 0) {
            for (BranchPojo branchPojo : filterBranch) {
                if (branchPojo != null && branchPojo.isSelected())
                    selectBranchList.add(branchPojo);
            }
        }
        return selectBranchList;
    }

    /**
     * Shows a new list holding the given branches; the argument must not be null. filterBranch is
     * left as it is, so earlier ticks reapply when rows bind.
     */
    public void setFilter(List<BranchPojo> usersModeFilter) {
        branchPojoList = new ArrayList<BranchPojo>();
        branchPojoList.addAll(usersModeFilter);
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        // Hands out the single ItemFilter; Filter runs the search on its worker thread and drops a
        // queued request when a newer one comes in.
        return mFilter;
    }


    private class ItemFilter extends Filter {

        // Searches branches on the server with the typed query
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null) {
                try {
                    // The query is sent lowercased.
                    String filterString = constraint.toString().toLowerCase();
                    RequestBase requestBase = new RequestBase();

                    InstitutePojo institutePojo = new InstitutePojo();
                    // Constant.selUserPojo must be set before searching, since the institute id
                    // and user fields come from it.
                    institutePojo.set_id(Constant.selUserPojo.getInst_id());
                    requestBase.setInst(institutePojo);

                    UserPojo userPojo = new UserPojo();
                    userPojo.set_id(Constant.selUserPojo.get_id());
                    userPojo.setRoleid(Constant.selUserPojo.getRoleid());
                    userPojo.setEmail(Constant.selUserPojo.getEmail());
                    userPojo.setMobile(Constant.selUserPojo.getMobile());
                    userPojo.setLoginId(Constant.selUserPojo.getLoginId());
                    userPojo.setInst_id(Constant.selUserPojo.getInst_id());
                    requestBase.setUser(userPojo);

                    BranchPojo branchPojo = new BranchPojo();
                    branchPojo.setPageNumber(1);
                    // The request carries a BranchPojo asking for the first page, and the branch
                    // list is read back from the reply.
                    requestBase.setBranchP(branchPojo);

                    requestBase.setQuery(filterString);

                    // This call blocks until the server answers, which is allowed because
                    // performFiltering runs off the main thread; a failed HTTP status yields a
                    // null body.
                    Response<RequestBase> response = RestApi.instituteApi.getShareBatchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase).execute();
                    RequestBase responseBase = response.body();
                    // A null constraint, a null body or list, or an IOException leaves
                    // results.values null and count 0.
                    if (responseBase != null && responseBase.getBranchPList() != null) {
                        results.values = responseBase.getBranchPList();
                        results.count = responseBase.getBranchPList().size();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows, here on the main thread; a search that gave no list keeps
            // them. filterBranch restores the checked state when each row binds.
            if (results.values != null) {
                branchPojoList = (ArrayList<BranchPojo>) results.values;
                notifyDataSetChanged();
            }
        }


    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_location;
        LinearLayout ll_location;
        LinearLayout ll_batch;
        CheckBox chk_batch;


        /**
         * Looks up the row views once so that binding reuses them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_location = itemView.findViewById(R.id.tv_location);
            this.ll_location = itemView.findViewById(R.id.ll_location);
            this.ll_batch = itemView.findViewById(R.id.ll_batch);
            this.chk_batch = itemView.findViewById(R.id.chk_batch);

            ll_batch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UserFolderGroup rowItem = (UserFolderGroup) ll_batch.getTag();
                }
            });
        }
    }

}
