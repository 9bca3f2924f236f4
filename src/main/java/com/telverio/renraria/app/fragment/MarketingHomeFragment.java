/*
 * Builds the Home screen from the plain fragment layout. It then appends a frame with a fixed id
 * to the root view and places a FilterTabFragment in that frame with two filter labels.
 */
package com.telverio.renraria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.marketing.fragment.FilterTabFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen of the Home tab.
 */
public class MarketingHomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Home");
        ((TextView) view.findViewById(R.id.tv_plain_message)).setText("Welcome to " + getString(R.string.app_name));
        // The marketing filter chips (FilterTabFragment) below the welcome.
        FrameLayout filters = new FrameLayout(getContext());
        // The fixed id lets the child fragment manager find this frame and restore the filter
        // fragment into it after the screen is recreated.
        filters.setId(R.id.fl_mkt_filter);
        ((ViewGroup) view).addView(filters);
        // Added only on first creation. After recreation the child fragment manager restores the
        // existing filter fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Passes the study material label and then the practice test label under "filterList".
            args.putStringArrayList("filterList", new ArrayList<>(Arrays.asList(getString(R.string.share_mkt_study_material),
                    getString(R.string.share_mkt_practice_test))));
            FilterTabFragment filterTab = new FilterTabFragment();
            filterTab.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.fl_mkt_filter, filterTab).commit();
        }
        return view;
    }
}
