/*
 * Shows batches as rows with a checkbox each and keeps the ticked ones in filterBatch, which
 * outlives every search. Typing runs ItemFilter: performFiltering posts a page-1 query for the
 * signed-in user's institute to getShareBatchList on a worker thread, and publishResults swaps
 * folderGroupList for the returned list. On each bind, a row whose _id matches a filterBatch entry
 * takes that entry's selected flag, so ticks carry over to a new result list. Tapping the checkbox
 * or the row toggles selection, updates filterBatch and selectedCount, and, when flag is empty,
 * mirrors the count into the host activity.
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
import com.telverio.renraria.app.activity.FilterActivity;
import com.telverio.renraria.app.activity.ShareBatchUserActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class BatchFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The rows on screen; setFilter and publishResults replace the whole list, so a position
     * always refers to the latest list.
     */
    private List<UserFolderGroup> folderGroupList = null;
    private Activity activity;
    /**
     * Picks kept across searches, matched to rows by case-insensitive _id rather than by object
     * identity, since a new search returns new objects.
     */
    List<UserFolderGroup> filterBatch = new ArrayList<>();
    private ItemFilter mFilter = new BatchFilterAdapter.ItemFilter();
    /**
     * Goes up by one per tick and down by one per untick; getSelectedList does not use it and
     * reads filterBatch instead.
     */
    private int selectedCount = 0;
    /**
     * An empty string makes each tap update the count badge in the host activity; any other value
     * leaves the host alone. It must not be null, because the click handlers call equals on it.
     */
    private String flag;


    public BatchFilterAdapter(FilterActivity filterActivity, List<UserFolderGroup> userFolderGroupList, String flag) {
        this.activity = filterActivity;
        this.folderGroupList = userFolderGroupList;
        this.flag = flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_batch1, parent, false);
        return new VUserHolder(v);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final UserFolderGroup userFolderGroup = folderGroupList.get(position);
        // Restores the checked state before drawing. Example: batch "a1" was ticked, then a new
        // query returns a fresh object with _id "A1" and selected false; the loop finds the match
        // and sets it selected, so the box shows ticked.
        if (filterBatch != null && filterBatch.size() > 0) {
            for (int i = 0; i < filterBatch.size(); i++) {
                if (userFolderGroup.get_id().equalsIgnoreCase(filterBatch.get(i).get_id())) {
                    if (filterBatch.get(i).isSelected()) {
                        folderGroupList.get(position).setSelected(true);
                    } else
                        folderGroupList.get(position).setSelected(false);
                }
            }
        }
        // Missing values show an empty string so a recycled view does not keep the previous row's
        // name or date.
        if (userFolderGroup.getUserGroupName() != null) {
            ((VUserHolder) holder).tv_batch_name.setText(userFolderGroup.getUserGroupName());
        } else
            ((VUserHolder) holder).tv_batch_name.setText("");

        if (userFolderGroup.getAppearExamDateObj() != null) {
            // The exam date is shown through the Constant helper only when the object has one.
            String data = Constant.DateFormateMMMyyyy(userFolderGroup.getAppearExamDateObj());
            ((VUserHolder) holder).tv_date.setText(data);

        } else
            ((VUserHolder) holder).tv_date.setText("");

        ((VUserHolder) holder).chk_batch.setChecked(userFolderGroup.isSelected());
        ((VUserHolder) holder).chk_batch.setTag(userFolderGroup);

        ((VUserHolder) holder).chk_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;

                // The tag set at bind time holds this row's object, so the click acts on the item
                // bound to this holder.
                UserFolderGroup userFolderGroup = (UserFolderGroup) checkBox.getTag();
                userFolderGroup.setIsSelected(checkBox.isChecked());
                // position is the value captured when the row was bound, read against
                // folderGroupList at click time.
                folderGroupList.get(position).setIsSelected(checkBox.isChecked());

                // A tick appends the row to filterBatch; an untick removes entries with the same
                // _id. Example: ticking two batches gives two entries and a count of 2; unticking
                // one leaves one entry and a count of 1.
                if (folderGroupList.get(position).isSelected()) {
                    filterBatch.add(folderGroupList.get(position));
                    selectedCount++;
                } else {
                    for (int i = 0; i < filterBatch.size(); i++) {
                        if (folderGroupList.get(position).get_id().equalsIgnoreCase(filterBatch.get(i).get_id())) {
                            filterBatch.remove(filterBatch.get(i));
                        }
                    }
                    selectedCount--;
                }
                // The badge shows the count when it is above zero; otherwise it is made INVISIBLE,
                // which keeps its space in the layout.
                if (flag.equals("")) {
                    ((ShareBatchUserActivity) activity).tv_count.setText(selectedCount + "");
                    if (selectedCount > 0) {
                        ((ShareBatchUserActivity) activity).ll_count.setVisibility(View.VISIBLE);
                    } else {
                        ((ShareBatchUserActivity) activity).ll_count.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

        ((VUserHolder) holder).ll_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row layout here, so the checkbox is found inside it and flipped by hand
                // before the same steps a direct checkbox tap runs.
                CheckBox checkBox = v.findViewById(R.id.chk_batch);
                checkBox.setChecked(!checkBox.isChecked());

                UserFolderGroup userFolderGroup = (UserFolderGroup) checkBox.getTag();
                userFolderGroup.setIsSelected(checkBox.isChecked());
                folderGroupList.get(position).setIsSelected(checkBox.isChecked());

                if (folderGroupList.get(position).isSelected()) {
                    filterBatch.add(folderGroupList.get(position));
                    selectedCount++;

                } else {
                    for (int i = 0; i < filterBatch.size(); i++) {
                        if (folderGroupList.get(position).get_id().equalsIgnoreCase(filterBatch.get(i).get_id())) {
                            filterBatch.remove(filterBatch.get(i));
                        }
                    }
                    selectedCount--;
                }

                if (flag.equals("")) {
                    ((ShareBatchUserActivity) activity).tv_count.setText(selectedCount + "");
                    if (selectedCount > 0) {
                        ((ShareBatchUserActivity) activity).ll_count.setVisibility(View.VISIBLE);
                    } else {
                        ((ShareBatchUserActivity) activity).ll_count.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        ((VUserHolder) holder).ll_batch.setTag(userFolderGroup);

    }



    @Override
    public int getItemCount() {
        return folderGroupList.size();
    }


    private class VUserHolder extends RecyclerView.ViewHolder {

        TextView tv_batch_name, tv_course, tv_branch, tv_date;
        LinearLayout ll_batch;
        CheckBox chk_batch;

        /**
         * Looks the row views up once so that each bind does not search the view tree again.
         */
        public VUserHolder(View itemView) {
            super(itemView);
            this.tv_batch_name = itemView.findViewById(R.id.tv_batch_name);
            this.tv_course = itemView.findViewById(R.id.tv_course);
            this.tv_branch = itemView.findViewById(R.id.tv_branch);
            this.tv_date = itemView.findViewById(R.id.tv_date);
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


    /**
     * Builds a new list of filterBatch entries still flagged selected, skipping null entries; the
     * result is empty, not null, when nothing is picked.
     */
    public List<UserFolderGroup> getSelectedList() {

        List<UserFolderGroup> selectBatchList = new ArrayList<>();
        if (filterBatch != null && filterBatch.size() > 0) {
            for (UserFolderGroup userFolderGroup : filterBatch) {
                if (userFolderGroup != null && userFolderGroup.isSelected())
                    selectBatchList.add(userFolderGroup);
            }
        }
        return selectBatchList;
    }

    /**
     * Shows a new list holding the given items, so later changes to the caller's list do not alter
     * the rows; the argument must not be null. filterBatch is kept, so ticks reapply on bind.
     */
    public void setFilter(List<UserFolderGroup> usersModeFilter) {
        folderGroupList = new ArrayList<UserFolderGroup>();
        folderGroupList.addAll(usersModeFilter);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Returns the same ItemFilter every time; Filter runs performFiltering on its own worker
        // thread and drops a queued request when a newer one arrives.
        return mFilter;
    }


    private class ItemFilter extends Filter {

        // Searches batches on the server with the typed query
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null) {
                try {
                    // The typed text is lowercased before it is sent as the query.
                    String filterString = constraint.toString().toLowerCase();
                    RequestBase requestBase = new RequestBase();

                    InstitutePojo institutePojo = new InstitutePojo();
                    // Constant.selUserPojo must be set before a search starts, because the
                    // institute and user fields are copied from it.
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

                    UserFolderGroup userFolderGroup = new UserFolderGroup();
                    userFolderGroup.setPageNumber(1);
                    // Only the first page of batches is requested.
                    requestBase.setUfg(userFolderGroup);

                    requestBase.setQuery(filterString);

                    // execute() blocks until the reply arrives, which is allowed here because
                    // performFiltering runs off the main thread; an unsuccessful HTTP status gives
                    // a null body.
                    Response<RequestBase> response = RestApi.instituteApi.getShareBatchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), requestBase).execute();
                    RequestBase responseBase = response.body();
                    // A null constraint, a null body or list, or an IOException leaves
                    // results.values null and count 0.
                    if (responseBase != null && responseBase.getUfgList() != null) {
                        results.values = responseBase.getUfgList();
                        results.count = responseBase.getUfgList().size();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows with the result, here on the main thread; a search that
            // gave no list keeps them. Checked state is restored from filterBatch when each row
            // binds.
            if (results.values != null) {
                folderGroupList = (ArrayList<UserFolderGroup>) results.values;
                notifyDataSetChanged();
            }
        }


    }
}
