/*
 * Inflates a plain title-and-message page, titles it "Communication Center", and sets the message
 * to "Notifications" or "Messages" from one boolean argument.
 */
package com.telverio.renraria.app.marketing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;

/**
 * Drawer item "Communication Center". The "notification" argument opens it on the institute's
 * notifications.
 */
public class CommunicationCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_plain_fragment, container, false);
        // Missing arguments and a missing "notification" key both count as false, so the page then
        // shows "Messages".
        boolean notification = getArguments() != null && getArguments().getBoolean("notification", false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText("Communication Center");
        ((TextView) view.findViewById(R.id.tv_plain_message)).setText(notification ? "Notifications" : "Messages");
        return view;
    }
}
