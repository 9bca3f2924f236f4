/*
 * Hosts four setup sub-screens in a tab pager, with pages and titles indexed by the same position.
 * The fragment on the selected page is tracked in a public field, and every page change
 * invalidates the activity's options menu so the menu is rebuilt for that sub-screen.
 */
package com.telverio.renraria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telverio.renraria.app.R;

/**
 * Drawer item "Setup": tabs for the institute's locations, courses, subjects and other settings.
 * curVisibleFragment is the sub-screen on the selected tab.
 */
public class SettingFragment extends Fragment {

    public Fragment curVisibleFragment;
    /**
     * The same instance is the second element of pages, so it is exactly what the pager shows at
     * position 1.
     */
    public CourseFragment courseFragment = new CourseFragment();
    private final Fragment[] pages = {new LocationFragment(), courseFragment, new SubjectFragment(), new OtherSettingFragment()};
    /**
     * Must keep the same length and order as pages, because getPageTitle indexes it with the pager
     * position.
     */
    private final String[] titles = {"Location", "Course", "Subject", "Other"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_pager, container, false);
        ViewPager viewPager = view.findViewById(R.id.plain_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curVisibleFragment = pages[position];
                // Makes the activity recreate its options menu now that curVisibleFragment points
                // at the newly selected page.
                requireActivity().invalidateOptionsMenu();
            }
        });
        // Set once here because onPageSelected is not called for the page the pager starts on.
        curVisibleFragment = pages[viewPager.getCurrentItem()];
        ((TabLayout) view.findViewById(R.id.plain_tabs)).setupWithViewPager(viewPager);
        return view;
    }
}
