/*
 * Builds a two-page tab pager whose pages are both ExamReportTab instances that differ only in a
 * boolean "practice" argument. The two tabs are created on each view creation, and the adapter
 * hands out those same references. The index of the selected page is kept in a public field.
 */
package com.telverio.renraria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telverio.renraria.app.R;
import com.telverio.renraria.app.fragment.tab.ExamReportTab;

/**
 * Drawer item "Report" (non-admins): tabs of exam reports (position 0, curVisibleFragments) and
 * practice test reports (position 1, curVisibleFragmentp).
 */
public class ReportFragment extends Fragment {

    public SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Selected page index. It is set from the pager once the adapter is attached and updated on
     * every page selection.
     */
    public int position;
    public Fragment curVisibleFragments;
    public Fragment curVisibleFragmentp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_pager, container, false);
        curVisibleFragments = reportTab(false);
        curVisibleFragmentp = reportTab(true);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.plain_pager);
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
            }
        });
        // Read after setAdapter because onPageSelected does not fire for the starting page, so
        // this is the only place the initial index (0 for a fresh pager) is recorded.
        position = viewPager.getCurrentItem();
        ((TabLayout) view.findViewById(R.id.plain_tabs)).setupWithViewPager(viewPager);
        return view;
    }

    /**
     * The mode travels in the arguments Bundle, so ExamReportTab reads it from getArguments; true
     * is used for the second page.
     */
    private static Fragment reportTab(boolean practice) {
        ExamReportTab tab = new ExamReportTab();
        Bundle args = new Bundle();
        args.putBoolean("practice", practice);
        tab.setArguments(args);
        return tab;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible tab reaches RESUMED, and the other tab stays
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int pos) {
            // getCount keeps positions at 0 or 1, so any position other than 0 gets the practice
            // tab.
            return pos == 0 ? curVisibleFragments : curVisibleFragmentp;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return pos == 0 ? "Exam" : "Practice Test";
        }
    }
}
