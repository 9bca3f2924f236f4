package com.telverio.renraria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;

/**
 * Screen of the "Shared with me" tab for a user who belongs to no batch yet, and the logged-out start.
 */
public class InstituteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Institutes");
        ((TextView) view.findViewById(R.id.tv_plain_message)).setText("You have not joined an institute yet.");
        return view;
    }
}
