/*
 * Static placeholder screen that fills the title and message of the shared plain layout with fixed
 * text and loads no data.
 */
package com.telverio.renraria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;

/**
 * Screen of the Subscriptions tab.
 */
public class SubscriptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only tv_plain_title and tv_plain_message of main_plain_fragment are set.
        View view = inflater.inflate(R.layout.main_plain_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Subscriptions");
        ((TextView) view.findViewById(R.id.tv_plain_message)).setText("You have no subscriptions yet.");
        return view;
    }
}
