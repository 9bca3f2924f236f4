/*
 * Reuses the plain layout: the title shows the app name string and the message shows "Version "
 * plus the versionName that PackageManager reports for this package.
 */
package com.telverio.renraria.app.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;

/**
 * Drawer item "About": the app's name and installed version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_plain_title)).setText(getString(R.string.app_name));
        // Stays empty if this package's info cannot be found, so the message is left blank instead
        // of failing.
        String version = "";
        try {
            version = "Version " + requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.tv_plain_message)).setText(version);
        return view;
    }
}
