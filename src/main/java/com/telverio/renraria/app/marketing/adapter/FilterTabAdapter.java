/*
 * Shows each filter label as a row with a checkbox and lets the user toggle rows on and off.
 * Selection is held as a list of row positions. Every tap updates that list, passes the owning
 * fragment the labels of all selected rows, and rebinds the tapped row so its checkbox shows the
 * new state.
 */
package com.telverio.renraria.app.marketing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.marketing.fragment.FilterTabFragment;

import java.util.ArrayList;
import java.util.List;

public class FilterTabAdapter extends RecyclerView.Adapter<FilterTabAdapter.VFilterTabHolder> {
    private static final String TAG = "com.telverio.renraria.app.marketing.adapter.FilterTabAdapter";
    Fragment fragment;
    private List<String> contentList;
    /**
     * Holds positions into contentList in the order they were selected, so a selection stays
     * meaningful only while contentList keeps the same order and size.
     */
    private List<Integer> selectedList;

    public FilterTabAdapter(List<String> contentList, Fragment fragment) {
        this.contentList = contentList;
        // Must be a FilterTabFragment, because the click handler casts it to that type before
        // reporting the selection.
        this.fragment = fragment;
        selectedList = new ArrayList<>();
    }

    @Override
    public FilterTabAdapter.VFilterTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mkt_filter, parent, false);
        return new VFilterTabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FilterTabAdapter.VFilterTabHolder holder, final int position) {
        // - get element from your dataset at this position
        String strFilter = contentList.get(position);
        // The tag is set again on every bind, so the listener reads the position this holder shows
        // now rather than one from an earlier binding.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the selection state of the clicked position
                Integer clickedPosition = (Integer) v.getTag();
                if (selectedList.contains(clickedPosition)) {
                    // clickedPosition is an Integer, so this removes the matching value rather
                    // than the element at that index.
                    selectedList.remove(clickedPosition);
                } else {
                    selectedList.add(clickedPosition);
                }

                ((FilterTabFragment) fragment).updateSelection(getSelected());
                // Rebinding the tapped row runs onBindViewHolder again, which redraws its checkbox
                // from selectedList.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        // Both states are set explicitly because recycled holders may still carry the check state
        // of another row.
        if (selectedList.contains(position)) {
            holder.cb_filter.setChecked(true);
        } else {
            holder.cb_filter.setChecked(false);
        }
        holder.tv_filter.setText(strFilter);
    }


    /**
     * Maps each stored position to its label and keeps selection order; for example, tapping row 2
     * and then row 0 yields the label of row 2 followed by the label of row 0.
     */
    private ArrayList getSelected() {
        ArrayList selItems = new ArrayList();
        for (Integer index : selectedList) {
            selItems.add(contentList.get(index));
        }
        return selItems;
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    public class VFilterTabHolder extends RecyclerView.ViewHolder {
        public TextView tv_filter;
        public CheckBox cb_filter;

        public VFilterTabHolder(View v) {
            super(v);

            tv_filter = v.findViewById(R.id.tv_filter);
            cb_filter = v.findViewById(R.id.cb_filter);
        }
    }

}
