/*
 * Lists shareable batches, each with a checkbox and its exam month. It keeps a running count of
 * checked batches and writes that count into the host activity's tv_count and ll_count. A pick
 * flips the batch's own selected flag, so the selection lives in the model objects. The search
 * does not filter locally: performFiltering, which Filter runs off the main thread, sends a
 * blocking request carrying the current user and the query. publishResults then swaps in the
 * server's list and recounts the picks from its flags.
 */
package com.telverio.renraria.app.adapter;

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

/**
 * The batch tab of ShareBatchUserActivity: batches with a checkbox each and their exam month. A
 * pick moves the host's count; the search asks the server for batches by name.
 */
public class BatchShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Replaced wholesale by each search result, which is why it is not final.
     */
    private List<UserFolderGroup> batchList;
    private ShareBatchUserActivity activity;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Moved by one on each pick and rebuilt from the flags after each search.
     */
    private int selectedCount = 0;

    public BatchShareAdapter(List<UserFolderGroup> batchList, ShareBatchUserActivity activity) {
        this.batchList = batchList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_batch1, parent, false);
        return new BatchHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserFolderGroup batch = batchList.get(position);
        final BatchHolder h = (BatchHolder) holder;
        h.tv_batch_name.setText(batch.getUserGroupName() != null ? batch.getUserGroupName() : "");
        h.tv_date.setText(batch.getAppearExamDateObj() != null ? Constant.DateFormateMMMyyyy(batch.getAppearExamDateObj()) : "");
        // Restored from the model on every bind, because holders are reused across batches.
        h.chk_batch.setChecked(batch.isSelected());
        h.chk_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself when this runs, so isChecked gives the
                // new state.
                pick(batch, h.chk_batch.isChecked());
            }
        });
        h.ll_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the row toggles the box by hand and then takes the same pick
                // path.
                h.chk_batch.setChecked(!h.chk_batch.isChecked());
                pick(batch, h.chk_batch.isChecked());
            }
        });
    }

    private void pick(UserFolderGroup batch, boolean checked) {
        batch.setIsSelected(checked);
        // Example: with two batches picked, unchecking one gives 1. Unchecking the last gives 0
        // and hides the count bar; INVISIBLE keeps its space in the layout.
        selectedCount += checked ? 1 : -1;
        activity.tv_count.setText("" + selectedCount);
        activity.ll_count.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return batchList.size();
    }

    /**
     * The checked batches of the list shown.
     */
    public List<UserFolderGroup> getSelectedList() {
        // Only the list now shown is scanned, so picks made on batches that a later search dropped
        // are not returned.
        List<UserFolderGroup> selected = new ArrayList<>();
        for (UserFolderGroup batch : batchList) {
            if (batch.isSelected()) {
                selected.add(batch);
            }
        }
        return selected;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class BatchHolder extends RecyclerView.ViewHolder {
        TextView tv_batch_name, tv_date;
        CheckBox chk_batch;
        LinearLayout ll_batch;

        BatchHolder(View v) {
            super(v);
            tv_batch_name = v.findViewById(R.id.tv_batch_name);
            tv_date = v.findViewById(R.id.tv_date);
            chk_batch = v.findViewById(R.id.chk_batch);
            ll_batch = v.findViewById(R.id.ll_batch);
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The request carries the institute plus copies of a few fields of
            // Constant.selUserPojo, which must be set before any search.
            RequestBase requestBase = new RequestBase();
            InstitutePojo institutePojo = new InstitutePojo();
            institutePojo.set_id(Constant.selUserPojo.getInst_id());
            requestBase.setInst(institutePojo);
            UserPojo user = new UserPojo();
            user.set_id(Constant.selUserPojo.get_id());
            user.setRoleid(Constant.selUserPojo.getRoleid());
            user.setEmail(Constant.selUserPojo.getEmail());
            user.setMobile(Constant.selUserPojo.getMobile());
            user.setLoginId(Constant.selUserPojo.getLoginId());
            user.setInst_id(Constant.selUserPojo.getInst_id());
            requestBase.setUser(user);
            UserFolderGroup ufg = new UserFolderGroup();
            // Only the first page of results is requested.
            ufg.setPageNumber(1);
            requestBase.setUfg(ufg);
            // The query is sent lowercased, and a null constraint is sent as an empty string.
            requestBase.setQuery(constraint == null ? "" : constraint.toString().toLowerCase());
            try {
                // execute() blocks, which is allowed here because this method runs on Filter's
                // worker thread. Retrofit's body() is null when the call does not succeed, which
                // leaves the results empty.
                RequestBase body = RestApi.instituteApi.getShareBatchList(Constant.getAuth(),
                        Constant.selUserPojo.getLoginId(), requestBase).execute().body();
                if (body != null && body.getUfgList() != null) {
                    results.values = body.getUfgList();
                    results.count = body.getUfgList().size();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Empty results leave the current list and count untouched.
            if (results.values != null) {
                batchList = (List<UserFolderGroup>) results.values;
                // Counted again from the new objects' flags, because the running count belonged to
                // the old list.
                selectedCount = getSelectedList().size();
                activity.tv_count.setText("" + selectedCount);
                activity.ll_count.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                notifyDataSetChanged();
            }
        }
    }
}
