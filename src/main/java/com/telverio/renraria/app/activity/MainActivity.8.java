package com.telverio.renraria.app.activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.fragment.AssessmentFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.CourseFragment;
import com.telverio.renraria.app.fragment.LocationFragment;
import com.telverio.renraria.app.fragment.ReportAdminFragment;
import com.telverio.renraria.app.fragment.ReportAdminStudentFragment;
import com.telverio.renraria.app.fragment.ReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.StudentAssessmentFragment;
import com.telverio.renraria.app.fragment.SubjectFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.ExamReportTab;
import com.telverio.renraria.app.fragment.tab.InvitedUserTab;
import com.telverio.renraria.app.fragment.tab.RegisteredUserTab;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.SubjectPojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenPojo;
import com.telverio.renraria.rest.pojo.report.ExamSummaryPojo;
import com.telverio.renraria.rest.pojo.report.ExamUserSummaryPojo;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Every menu branch below routes on the runtime type of this static field. The schedule and
     * paper-checking branches cast it without checking, so it must already be a ScheduleFragment
     * or a StudentAssessmentFragment whenever those menu items can be selected.
     */
    public static Fragment curFragment;
    public MenuItem action_content;
    public MenuItem action_edit_batch;
    public MenuItem menuRecent;

    public boolean recentFile;
    public Constant.CONTENT filterContent;
    public boolean unchekedPaper;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is compared once here, while later branches read item.getItemId() again and
        // get the same value.
        int i = item.getItemId();

        if (i == R.id.action_settings) {
            Intent chatIntent = new Intent(this, ChatSettingActivity.class);
            startActivity(chatIntent);

        } else if (i == R.id.action_search) {
            // The query listener is attached only when the search item itself is selected. Typing
            // has no filtering effect until that has happened, and selecting the item again
            // replaces the previous listener.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves the submit to SearchView's default handling.
                    // Filtering happens only in onQueryTextChange.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Local screens filter their loaded lists in memory. Report and assessment
                    // screens instead re-request page 1 with 20 rows and pass the typed text
                    // along, so each keystroke issues a new request.
                    if (curFragment instanceof UserFragment) {
                        ArrayList<Object> userPojos = new ArrayList<>();
                        if (((UserFragment) curFragment).userBatchAdapter != null) {
                            // The fragment's list is copied into a fresh ArrayList before
                            // filtering. The fragment keeps its full data, which the collapse
                            // listener later hands back to the adapter to undo the filter.
                            userPojos.addAll(((UserFragment) curFragment).data);
                            List<Object> filterUserPojos = filterUserPojo(userPojos, newText);
                            ((UserFragment) curFragment).userBatchAdapter.setFilter(filterUserPojos);
                        }
                    } else if (curFragment instanceof BatchFragment) {
                        ArrayList<Object> folderGroupPojos = new ArrayList<>();
                        if (((BatchFragment) curFragment).data != null) {
                            folderGroupPojos.addAll(((BatchFragment) curFragment).data);
                            List<Object> filterGroupPojos = filterUserFolderGroup(folderGroupPojos, newText);
                            ((BatchFragment) curFragment).userBatchAdapter.setFilter(filterGroupPojos);
                        }
                    } else if (curFragment instanceof SettingFragment) {
                        if (((SettingFragment) curFragment).curVisibleFragment instanceof LocationFragment) {
                            if (((LocationFragment) ((SettingFragment) curFragment).curVisibleFragment).branchPojos != null) {
                                ArrayList<BranchPojo> locationPojos = new ArrayList<>();
                                locationPojos.addAll(((LocationFragment) ((SettingFragment) curFragment).curVisibleFragment).branchPojos);
                                List<BranchPojo> filterLocationPojos = filterBranchPojo(locationPojos, newText);
                                ((LocationFragment) ((SettingFragment) curFragment).curVisibleFragment).locationAdapter.setFilter(filterLocationPojos);
                            }
                        } else if (((SettingFragment) curFragment).curVisibleFragment instanceof CourseFragment) {
                            ArrayList<CoursePojo> coursePojos = new ArrayList<>();
                            coursePojos.addAll(((CourseFragment) ((SettingFragment) curFragment).curVisibleFragment).curCourseList);
                            List<CoursePojo> filterCoursePojos = filterCoursePojo(coursePojos, newText);
                            ((CourseFragment) ((SettingFragment) curFragment).curVisibleFragment).courseAdapter.setFilter(filterCoursePojos);
                        } else if (((SettingFragment) curFragment).curVisibleFragment instanceof SubjectFragment) {
                            ArrayList<SubjectPojo> subjectPojos = new ArrayList<>();
                            if (((SubjectFragment) ((SettingFragment) curFragment).curVisibleFragment).subLIst != null) {
                                subjectPojos.addAll(((SubjectFragment) ((SettingFragment) curFragment).curVisibleFragment).subLIst);
                                List<SubjectPojo> filterSubjectPojos = filterSubjectPojo(subjectPojos, newText);
                                ((SubjectFragment) ((SettingFragment) curFragment).curVisibleFragment).subjectAdapter.setFilter(filterSubjectPojos);
                            }
                        }
                    } else if (curFragment instanceof ReportFragment) {
                        // Tab position 0 searches through curVisibleFragments with flag false, and
                        // position 1 through curVisibleFragmentp with flag true. Any other
                        // position ignores the text.
                        if (((ReportFragment) curFragment).position == 0) {
                            ((ExamReportTab) ((ReportFragment) curFragment).curVisibleFragments).getStudentReports(false,1,20,newText);
                        } else if (((ReportFragment) curFragment).position == 1) {
                            ((ExamReportTab) ((ReportFragment) curFragment).curVisibleFragmentp).getStudentReports(true,1,20,newText);
                        }
                    } else if (curFragment instanceof ReportAdminFragment) {
                        ((ReportAdminFragment)curFragment).showExamReportList(1,20,newText);
                    } else if (curFragment instanceof ReportAdminStudentFragment) {
                          ((ReportAdminStudentFragment)curFragment).showStudentList(1,20,newText);
                    } else if (curFragment instanceof StudentAssessmentFragment) {
                        ((StudentAssessmentFragment)curFragment).searchAssessmentStudentList(newText);
                    } else if (curFragment instanceof AssessmentFragment) {
                        ((AssessmentFragment)curFragment).showSubjectiveExamList(1,20,newText);
                    }
                    // Returning true marks every text change as handled, including on screens that
                    // no branch matches.
                    return true;
                }

                  // Case-insensitive substring match on the full name. Null entries and entries
                  // with a null name are dropped. An empty query keeps every named entry, since
                  // any string contains "". Each element is cast to UserPojo, so the list may hold
                  // only that type. For example, query "PHY" lowers to "phy" and matches "Physics
                  // Batch".
                  private List<Object> filterUserPojo(List<Object> pl, String query) {
                    // Both the query and the name are lowered with the default locale, so they are
                    // compared under the same case rules.
                    query = query.toLowerCase();
                    final List<Object> filteredModelList = new ArrayList<>();
                    for (Object object : pl) {
                        if (object != null) {
                            UserPojo userPojo = (UserPojo) object;
                            if (userPojo.getFullname() != null) {
                                final String text = userPojo.getFullname().toLowerCase();
                                if (text.contains(query)) {
                                    filteredModelList.add(object);
                                }
                            }
                        }
                    }
                    return filteredModelList;
                }

                // Same matching as filterUserPojo, on the group name. Each element is cast to
                // UserFolderGroup, and a null name is not skipped here.
                private List<Object> filterUserFolderGroup(List<Object> pl, String query) {
                    query = query.toLowerCase();
                    final List<Object> filteredModelList = new ArrayList<>();
                    for (Object object : pl) {
                        if (object != null) {
                            UserFolderGroup userFolderGroup = (UserFolderGroup) object;
                            final String text = userFolderGroup.getUserGroupName().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(object);
                            }
                        }
                    }
                    return filteredModelList;
                }

                // Keeps branches whose name contains the query, ignoring case and order of entry.
                // Order of the input list is preserved.
                private List<BranchPojo> filterBranchPojo(List<BranchPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<BranchPojo> filteredModelList = new ArrayList<>();
                    for (BranchPojo branchPojo : pl) {
                        if (branchPojo != null) {
                            final String text = branchPojo.getBname().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(branchPojo);
                            }
                        }
                    }
                    return filteredModelList;
                }

                private List<SubjectPojo> filterSubjectPojo(List<SubjectPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<SubjectPojo> filteredModelList = new ArrayList<>();
                    for (SubjectPojo subjectPojo : pl) {
                        if (subjectPojo != null) {
                            final String text = subjectPojo.getName().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(subjectPojo);
                            }
                        }
                    }
                    return filteredModelList;
                }

                private List<CoursePojo> filterCoursePojo(List<CoursePojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<CoursePojo> filteredModelList = new ArrayList<>();
                    for (CoursePojo coursePojo : pl) {
                        if (coursePojo != null) {
                            final String text = coursePojo.getName().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(coursePojo);
                            }
                        }
                    }
                    return filteredModelList;
                }

               // Keeps exam summaries whose quiz name contains the query, ignoring case. Entries
               // with a null quiz name are dropped.
               private List<ExamSummaryPojo> filterExamSummaryPojo(List<ExamSummaryPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<ExamSummaryPojo> filteredModelList = new ArrayList<>();
                    for (ExamSummaryPojo examSummaryPojo : pl) {
                        if (examSummaryPojo != null&&examSummaryPojo.getQuizName()!=null) {
                            final String text = examSummaryPojo.getQuizName().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(examSummaryPojo);
                            }
                        }
                    }
                    return filteredModelList;
               }

                // Keeps user summaries whose full name contains the query, ignoring case. Entries
                // with a null name are dropped.
                private List<ExamUserSummaryPojo> filterExamUserSummaryPojo(List<ExamUserSummaryPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<ExamUserSummaryPojo> filteredModelList = new ArrayList<>();
                    for (ExamUserSummaryPojo examUserSummaryPojo : pl) {
                        if (examUserSummaryPojo != null && examUserSummaryPojo.getFullname() != null) {
                            final String text = examUserSummaryPojo.getFullname().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(examUserSummaryPojo);
                            }
                        }
                    }
                    return filteredModelList;
                }
              // Matches assessments on the user name, while filterExamAssment below matches on the
              // quiz name.
              private List<AssessmentPojo> filterExamAssmentStudent(List<AssessmentPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<AssessmentPojo> filteredModelList = new ArrayList<>();
                    for (AssessmentPojo examSummaryPojo : pl) {
                        if (examSummaryPojo != null&&examSummaryPojo.getUserName()!=null) {
                            final String text = examSummaryPojo.getUserName().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(examSummaryPojo);
                            }
                        }
                    }
                    return filteredModelList;
                }

                private List<AssessmentPojo> filterExamAssment(List<AssessmentPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<AssessmentPojo> filteredModelList = new ArrayList<>();
                    for (AssessmentPojo examSummaryPojo : pl) {
                        if (examSummaryPojo != null&&examSummaryPojo.getQuizName()!=null) {
                            final String text = examSummaryPojo.getQuizName().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(examSummaryPojo);
                            }
                        }
                    }
                    return filteredModelList;
                }

                // Matches on the title of the nested quiz. Only the title is checked for null, not
                // the quiz it belongs to.
                private List<QuizTakenPojo> filterExamTaken(List<QuizTakenPojo> pl, String query) {
                    query = query.toLowerCase();
                    final List<QuizTakenPojo> filteredModelList = new ArrayList<>();
                    for (QuizTakenPojo quizTakenPojo : pl) {
                        if (quizTakenPojo != null&&quizTakenPojo.getQuiz().getTitle()!=null) {
                            final String text = quizTakenPojo.getQuiz().getTitle().toLowerCase();
                            if (text.contains(query)) {
                                filteredModelList.add(quizTakenPojo);
                            }
                        }
                    }
                    return filteredModelList;
                }
            });

            // Collapsing the search view restores each in-memory screen's adapter to its full
            // list. Server-backed report screens are not re-queried on collapse; only
            // ReportAdminStudentFragment gets its adapter reset from examUserSummaryPojoList.
            MenuItemCompat.setOnActionExpandListener(item,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            if (getSupportActionBar() != null) {
                                // The action bar is set to colorPrimary on both expand and
                                // collapse, so it looks the same in either state.
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                            }
                            if (curFragment instanceof UserFragment) {
                                if (((UserFragment) curFragment).userBatchAdapter != null) {
                                    ((UserFragment) curFragment).userBatchAdapter.setFilter(((UserFragment) curFragment).data);
                                }
                            } else if (curFragment instanceof BatchFragment) {
                                ((BatchFragment) curFragment).userBatchAdapter.setFilter(((BatchFragment) curFragment).data);
                            } else if (curFragment instanceof SettingFragment) {
                                if (((SettingFragment) curFragment).curVisibleFragment instanceof LocationFragment) {
                                    ((LocationFragment) ((SettingFragment) curFragment).curVisibleFragment).locationAdapter.setFilter(((LocationFragment) ((SettingFragment) curFragment).curVisibleFragment).branchPojos);
                                } else if (((SettingFragment) curFragment).curVisibleFragment instanceof CourseFragment) {
                                    ((CourseFragment) ((SettingFragment) curFragment).curVisibleFragment).courseAdapter.setFilter(((CourseFragment) ((SettingFragment) curFragment).curVisibleFragment).curCourseList);
                                } else if (((SettingFragment) curFragment).curVisibleFragment instanceof SubjectFragment) {
                                    if (((SubjectFragment) ((SettingFragment) curFragment).curVisibleFragment).subjectAdapter != null) {
                                        ((SubjectFragment) ((SettingFragment) curFragment).curVisibleFragment).subjectAdapter.setFilter(((SubjectFragment) ((SettingFragment) curFragment).curVisibleFragment).subLIst);
                                    }
                                }
                            } else if (curFragment instanceof ReportAdminStudentFragment) {
                                 if(((ReportAdminStudentFragment)curFragment).reportStudentAdapter!=null) {
                                        ((ReportAdminStudentFragment) curFragment).reportStudentAdapter.setFilter(((ReportAdminStudentFragment) curFragment).examUserSummaryPojoList);
                                 }
                            }
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                            }
                            return true;
                        }
                    });
        } else if (i == R.id.action_all_file) {
            initBroadcastReceiver();
            // Toggles the check mark on the item that was tapped.
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
            // filterContent is assigned before refreshContentView runs, so the refresh reads the
            // new filter. The three content-filter items follow the same order.
            filterContent = Constant.CONTENT.ALL;
            refreshContentView();
        } else if (i == R.id.action_study_material) {
            initBroadcastReceiver();
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
            filterContent = Constant.CONTENT.STUDY_MATERIAL;
            refreshContentView();
        } else if (i == R.id.action_practice_test) {
            initBroadcastReceiver();
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
            filterContent = Constant.CONTENT.PRACTICE_EXAM;
            refreshContentView();
        } else if (i == R.id.action_recent) {
            // recentFile is set before getRecentFile runs. Showing action_content while hiding
            // menuRecent keeps exactly one of the two visible, and both fields must be assigned
            // before these items can be selected.
            recentFile = true;
            getRecentFile();
            action_content.setVisible(true);
            menuRecent.setVisible(false);
        } else if (i == R.id.action_content) {
            initBroadcastReceiver();
            // Leaves recent mode, fetches the institute files again, and empties pathStack before
            // the refresh so the view rebuilds with no navigation path. The visibility swap then
            // mirrors the action_recent branch.
            recentFile = false;
            Constant.getInstituteWiseFilesFromServer(MainActivity.this);
            Constant.pathStack.clear();
            refreshContentView();
            action_content.setVisible(false);
            menuRecent.setVisible(true);
        } else if (item.getItemId() == R.id.action_month_with_below_events) {
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
            ((ScheduleFragment) curFragment).showMonthViewWithBelowEvents();
            ((ScheduleFragment) curFragment).getSchedule();
            // The date row is reached through the static myCalendar on ScheduleFragment, so it
            // must exist before any schedule layout item is selected.
            ScheduleFragment.myCalendar.lL_SelDate.setVisibility(View.GONE);
            return true;
        }
        else if (item.getItemId() == R.id.action_agenda) {
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
            ((ScheduleFragment) curFragment).showAgendaView();
            ((ScheduleFragment) curFragment).getSchedule();
            ScheduleFragment.myCalendar.lL_SelDate.setVisibility(View.GONE);
            return true;
        }
        else if (item.getItemId() == R.id.action_day) {
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
            ((ScheduleFragment) curFragment).showDayView();
            ((ScheduleFragment) curFragment).getSchedule();
            ScheduleFragment.myCalendar.lL_SelDate.setVisibility(View.GONE);
            return true;
        }
        else if (item.getItemId() == R.id.action_setting) {
            // Opens the attendance settings and consumes the event.
            Intent intent = new Intent(this, AttendanceSettingActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_unchecked) {
            // Tapping an already checked item only unchecks it and reloads nothing. The list is
            // fetched only when the item becomes checked: "ONLY_UPLOADED" here, null in
            // action_all, always page 1, 20 rows and empty search text.
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
                // unchekedPaper records which of the two paper modes was chosen last. action_all
                // sets it back to false.
                unchekedPaper = true;
                ((StudentAssessmentFragment) MainActivity.curFragment).showSubjectiveExamList("ONLY_UPLOADED", 1, 20, "");
                ((StudentAssessmentFragment) MainActivity.curFragment).tv_message_checker.setVisibility(View.VISIBLE);
            }
        } else if (item.getItemId() == R.id.action_all) {
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
                unchekedPaper = false;
                ((StudentAssessmentFragment) MainActivity.curFragment).showSubjectiveExamList(null, 1, 20, "");
                ((StudentAssessmentFragment) MainActivity.curFragment).tv_message_checker.setVisibility(View.GONE);
            }
        } else if (item.getItemId() == R.id.action_files) {
            // Opens the offline files screen and consumes the event.
            Intent intent = new Intent(MainActivity.this, OfflineFilesActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            // Tab 1 filters registered users and tab 2 filters invited users. Any other
            // USER_VISIBLE_TAB value makes this item do nothing.
            if (UserFragment.USER_VISIBLE_TAB == 1) {
                RegisteredUserTab.filterItem();
            } else if (UserFragment.USER_VISIBLE_TAB == 2) {
                InvitedUserTab.filterItem();
            }
        } else if (item.getItemId() == R.id.action_reset_device) {
            Intent intent = new Intent(MainActivity.this, ResetDeviceActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(MainActivity.this, AddBatchActivity.class);
            // Hands over the batch currently held in UserFragment.ufg for editing. Request code 2
            // is what onActivityResult must match to see the result.
            intent.putExtra("userFolderGroup", UserFragment.ufg);
            startActivityForResult(intent, 2);
            return true;
        } else if (item.getItemId() == R.id.action_edit_batch) {
            Intent intent = new Intent(MainActivity.this, EnrollActivity.class);
            startActivity(intent);
            return true;
        }
        // Branches above that handle an item without returning, such as search, the content
        // filters, recent and the paper modes, still fall through to super.
        return super.onOptionsItemSelected(item);
    }
}
