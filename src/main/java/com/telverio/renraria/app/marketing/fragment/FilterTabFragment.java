/*
 * Shows filter labels as one horizontally scrolling list and reports the current picks to the host
 * through the parent fragment manager's result API. updateSelection replaces selectedFilters with
 * a copy of the list it is given and publishes it under the key "FilterTabFragment".
 */
package com.telverio.renraria.app.marketing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.marketing.adapter.FilterTabAdapter;
import com.telverio.renraria.app.R;

import java.util.ArrayList;

/**
 * A row of marketing filter chips, labels from the "filterList" argument. Each change of the picks
 * is handed to the host as the fragment result "FilterTabFragment" with "selectedFilters".
 */
public class FilterTabFragment extends Fragment {

    /**
     * Holds the picks from the last updateSelection call and is empty until the first one.
     */
    public ArrayList<String> selectedFilters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rv_filter = (RecyclerView) inflater.inflate(R.layout.fragment_filter_tab, container, false);
        // The list is horizontal and not reversed, so the labels run left to right in a single
        // scrolling row.
        rv_filter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv_filter.setAdapter(new FilterTabAdapter(getArguments().getStringArrayList("filterList"), this));
        return rv_filter;
    }

    public void updateSelection(ArrayList selected) {
        // The list is copied, so later changes to the caller's list do not reach selectedFilters.
        selectedFilters = new ArrayList<>(selected);
        Bundle result = new Bundle();
        result.putStringArrayList("selectedFilters", selectedFilters);
        // A listener registered on the parent fragment manager for this key receives the bundle. A
        // newer result set before delivery replaces the older one.
        getParentFragmentManager().setFragmentResult("FilterTabFragment", result);
    }
}
