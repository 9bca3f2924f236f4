package com.telverio.renraria.app.fragment;

import android.content.Context;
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
import com.telverio.renraria.app.fragment.tab.ExamListTab;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;

/**
 * Drawer item "Exam": the user's synced quizzes in tabs of upcoming exams (uExamTab), submitted
 * exams (sExamTab) and practice tests (pExamTab). A tab field stays null until the pager creates
 * that tab. The number of upcoming exams is kept in SP_MBL "examCount_<user>_<institute>_<role>",
 * which the drawer shows as the Exam badge.
 */
public class ExamFragment extends Fragment {

    public SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_plain_pager, container, false);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.plain_pager);
        viewPager.setAdapter(mSectionsPagerAdapter);
        ((TabLayout) view.findViewById(R.id.plain_tabs)).setupWithViewPager(viewPager);
        saveExamCount();
        return view;
    }

    /**
     * Shows the quizzes of the last sync again in every tab that has been created and stores the
     * count of upcoming exams for the drawer badge.
     */
    public void getQuizList() {
        saveExamCount();
        for (ExamListTab tab : new ExamListTab[]{mSectionsPagerAdapter.uExamTab, mSectionsPagerAdapter.sExamTab, mSectionsPagerAdapter.pExamTab}) {
            if (tab != null && tab.isAdded()) {
                tab.showQuizzes();
            }
        }
    }

    private void saveExamCount() {
        if (getContext() == null || Constant.selUserPojo == null) {
            return;
        }
        int upcoming = 0;
        for (QuizPojo quiz : Constant.getQuizList()) {
            if ("UPCOMING".equals(ExamListTab.kindOf(getContext(), quiz))) {
                upcoming++;
            }
        }
        getContext().getSharedPreferences("SP_MBL", Context.MODE_PRIVATE).edit()
                .putInt("examCount_" + Constant.selUserPojo.get_id() + "_" + Constant.selUserPojo.getInst_id()
                        + "_" + Constant.selUserPojo.getRoleid(), upcoming)
                .apply();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public ExamListTab uExamTab;
        public ExamListTab sExamTab;
        public ExamListTab pExamTab;
        private final String[] kinds = {"UPCOMING", "SUBMITTED", "PRACTICE"};

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            ExamListTab tab = new ExamListTab();
            Bundle args = new Bundle();
            args.putString("kind", kinds[position]);
            tab.setArguments(args);
            if (position == 0) {
                uExamTab = tab;
            } else if (position == 1) {
                sExamTab = tab;
            } else {
                pExamTab = tab;
            }
            return tab;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Upcoming" : position == 1 ? "Submitted" : "Practice";
        }
    }
}
