package com.telverio.renraria.app.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.fragment.AboutFragment;
import com.telverio.renraria.app.fragment.AssessmentFragment;
import com.telverio.renraria.app.fragment.BatchFragment;
import com.telverio.renraria.app.fragment.ExamFragment;
import com.telverio.renraria.app.fragment.ReportAdminFragment;
import com.telverio.renraria.app.fragment.ReportAdminStudentFragment;
import com.telverio.renraria.app.fragment.ReportFragment;
import com.telverio.renraria.app.fragment.ScheduleFragment;
import com.telverio.renraria.app.fragment.SettingFragment;
import com.telverio.renraria.app.fragment.StudentAssessmentFragment;
import com.telverio.renraria.app.fragment.UserFragment;
import com.telverio.renraria.app.fragment.tab.DashBoardTab;
import com.telverio.renraria.app.fragment.tab.LatestFileTab;
import com.telverio.renraria.app.marketing.fragment.CommunicationCenterFragment;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose navigation drawer is rebuilt from the logged-in user's operations.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * The drawer
	 */
	public Drawer drawerObj;
	private SharedPreferences sharedPreferences;
	/**
	 * Rebuilds the drawer entries that depend on the user's granted operations. Every identifier
	 * added below must also be in the removal call, otherwise each call adds that entry a second
	 * time. With a null user, or null or empty operations, the method only removes entries and
	 * adds none back.
	 */
	private void resetDrawerMenu(final UserPojo userObj){
		// remove all operation-dependent items before rebuilding them
		drawerObj.removeItems(10, 11, 12, 13, 14, 15, 17, 18 , 10001, 10002, 10003,10004,14001,14002,14003,17001,17002,17003,10005);
		// Private preferences file, fetched again on every reset.
		sharedPreferences = getSharedPreferences("SP_MBL", Context.MODE_PRIVATE);
		List<String> operations = null;
		if(userObj!=null) {
			operations = userObj.getOperations();
		}
		// userObj is non-null anywhere inside this block, because operations can only be non-null
		// when it came from userObj.
		if(operations!=null && !operations.isEmpty()){
			// the drawer keeps its original items aside; rebuild those instead of the shown ones
			if(drawerObj.getOriginalDrawerItems()!=null){
				List<IDrawerItem> tempDrawerItem = new ArrayList<>();
				if (operations.contains("CONTENT_LISTING")) {
					tempDrawerItem.add(new PrimaryDrawerItem().withName("Resource").withIcon(R.drawable.ic_files).withIdentifier(11).withTag(LatestFileTab.class.getName()));
				}
				if (operations.contains("SCHEDULE_LISTING")) {
					tempDrawerItem.add(new PrimaryDrawerItem().withName("Calendar").withIcon(R.drawable.ic_calendar).withIdentifier(12).withTag(ScheduleFragment.class.getName()));
				}
				// Exam needs both UPCOMING_EXAM_LISTING and CONTENT_LISTING; either one alone
				// leaves it out.
				if (operations.contains("UPCOMING_EXAM_LISTING") && operations.contains("CONTENT_LISTING")) {
					// The badge count is stored per selected user, institute and role, each joined
					// by "_" after "examCount_". A missing key reads as 0 and gives the plain Exam
					// item without a badge. Constant.selUserPojo must be set before this runs.
					int examCount = sharedPreferences.getInt("examCount_"+Constant.selUserPojo.get_id()+"_"+userObj.getInst_id()+"_"+userObj.getRoleid(), 0);
					if(examCount > 0){
						tempDrawerItem.add(new PrimaryDrawerItem().withName("Exam").withIcon(R.drawable.ic_test_pencil).withIdentifier(13).withTag(ExamFragment.class.getName()).withBadge(""+examCount).withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));
					}else {
						tempDrawerItem.add(new PrimaryDrawerItem().withName("Exam").withIcon(R.drawable.ic_test_pencil).withIdentifier(13).withTag(ExamFragment.class.getName()));
					}
				}
				// Non-admins get a flat Report entry (14). Admins instead get the expandable
				// Report group (14001) further down, so the two never appear together.
				if(!(CommonUtil.isAdminRole()) && operations.contains("REPORT_LISTING")) {
					tempDrawerItem.add(new PrimaryDrawerItem().withName("Report").withIcon(R.drawable.reports).withIdentifier(14).withTag(ReportFragment.class.getName()));
				}
				tempDrawerItem.add(new PrimaryDrawerItem().withName("Communication Center").withIcon(R.drawable.ic_notifications_white_24dp).withIdentifier(18).withTag(CommunicationCenterFragment.class.getName()));
				tempDrawerItem.add(new PrimaryDrawerItem().withName("About").withIcon(R.drawable.ic_link).withIdentifier(15).withTag(AboutFragment.class.getName()));
				tempDrawerItem.add(new PrimaryDrawerItem().withName("Communication Channel").withIcon(R.drawable.ic_notifications_white_24dp).withIdentifier(17).withTag(NotificationActivity.class.getName()));
				drawerObj.getOriginalDrawerItems().addAll(tempDrawerItem);
				// Insertion indices count the list as it stands at that moment, so the order of
				// these steps fixes the final layout. For example, the User Management group added
				// later at index 2 pushes a Checker's Assessment group from 2 to 3. Each index
				// must not exceed the current list size, or List.add throws
				// IndexOutOfBoundsException.
				if(userObj!=null && userObj.getRolename().equalsIgnoreCase("Checker")){
					// Checkers get the Assessment group at index 2, and all other roles get it at
					// index 4.
					if (operations.contains("EXAM_ASSESSMENT_LISTING")) {
						List<IDrawerItem> subDrawer = new ArrayList<>();
						subDrawer.add(new PrimaryDrawerItem().withName("Exam View").withIcon(R.drawable.ic_test_pencil).withIdentifier(17002).withTag(AssessmentFragment.class.getName()));
						subDrawer.add(new PrimaryDrawerItem().withName("Student View").withIcon(R.drawable.ic_batch_white).withIdentifier(17003).withTag(StudentAssessmentFragment.class.getName()));
						drawerObj.getOriginalDrawerItems().add(2, new ExpandableDrawerItem().withName("Assessment").withIdentifier(17001).withSelectable(false).withIcon(R.drawable.ic_assessment).withSubItems(subDrawer));
					}
				}else{
					if (operations.contains("EXAM_ASSESSMENT_LISTING")) {
						List<IDrawerItem> subDrawer = new ArrayList<>();
						subDrawer.add(new PrimaryDrawerItem().withName("Exam View").withIcon(R.drawable.ic_test_pencil).withIdentifier(17002).withTag(AssessmentFragment.class.getName()));
						subDrawer.add(new PrimaryDrawerItem().withName("Student View").withIcon(R.drawable.ic_batch_white).withIdentifier(17003).withTag(StudentAssessmentFragment.class.getName()));
						drawerObj.getOriginalDrawerItems().add(4, new ExpandableDrawerItem().withName("Assessment").withIdentifier(17001).withSelectable(false).withIcon(R.drawable.ic_assessment).withSubItems(subDrawer));
					}
				}
				List<IDrawerItem> subDrawer = new ArrayList<>();
				if (operations.contains("USER_LISTING")) {
					subDrawer.add(new PrimaryDrawerItem().withName("User").withIcon(R.drawable.ic_person_white_24dp).withIdentifier(10002).withTag(UserFragment.class.getName()));
				}
				if (operations.contains("BATCH_LISTING")) {
					subDrawer.add(new PrimaryDrawerItem().withName("Batch").withIcon(R.drawable.ic_batch_white).withIdentifier(10003).withTag(BatchFragment.class.getName()));
				}
				// The group is added when at least one child exists, so it may hold only User or
				// only Batch.
				if (operations.contains("USER_LISTING") || operations.contains("BATCH_LISTING")) {
					drawerObj.getOriginalDrawerItems().add(2, new ExpandableDrawerItem().withName("User Management").withIdentifier(10001).withSelectable(false).withIcon(R.drawable.ic_person_white_24dp).withSubItems(subDrawer));
				}
				if (CommonUtil.isAdminRole() && operations.contains("REPORT_LISTING")) {
					List<IDrawerItem> subDrawer2 = new ArrayList<>();
					subDrawer2.add(new PrimaryDrawerItem().withName("Exam View").withIcon(R.drawable.ic_test_pencil).withIdentifier(14002).withTag(ReportAdminFragment.class.getName()));
					subDrawer2.add(new PrimaryDrawerItem().withName("Student View").withIcon(R.drawable.ic_batch_white).withIdentifier(14003).withTag(ReportAdminStudentFragment.class.getName()));
					drawerObj.getOriginalDrawerItems().add(3, new ExpandableDrawerItem().withName("Report").withIdentifier(14001).withSelectable(false).withIcon(R.drawable.reports).withSubItems(subDrawer2));
				}
				// Setup appears if any one of the three listing operations is granted.
				if(operations.contains("COURSE_LISTING") || operations.contains("BRANCH_LISTING") || operations.contains("SUBJECT_LISTING")){
					drawerObj.getOriginalDrawerItems().add(new PrimaryDrawerItem().withName("Setup").withIcon(R.drawable.ic_settings_white_24dp).withIdentifier(10004).withTag(SettingFragment.class.getName()));
				}
				// Role names are compared case-insensitively, and getRolename() must not return
				// null here. Student, Professor and Parent get Overview at position 1, inserted
				// after all other entries.
				if((userObj!=null && (userObj.getRolename().equalsIgnoreCase("Student")))||(userObj!=null && userObj.getRolename().equalsIgnoreCase("Professor")) || (userObj!=null && userObj.getRolename().equalsIgnoreCase("Parent"))){
					drawerObj.addItemAtPosition(new PrimaryDrawerItem().withName("Overview").withIcon(R.drawable.ic_overview).withIdentifier(10).withTag(DashBoardTab.class.getName()), 1);
				}
			}else{
				if (operations.contains("CONTENT_LISTING")) {
					drawerObj.addItem(new PrimaryDrawerItem().withName("Resource").withIcon(R.drawable.ic_files).withIdentifier(11).withTag(LatestFileTab.class.getName()));
				}
				if (operations.contains("SCHEDULE_LISTING")) {
					drawerObj.addItem(new PrimaryDrawerItem().withName("Calendar").withIcon(R.drawable.ic_calendar).withIdentifier(12).withTag(ScheduleFragment.class.getName()));
				}
				if (operations.contains("UPCOMING_EXAM_LISTING") && operations.contains("CONTENT_LISTING")) {
					int examCount = sharedPreferences.getInt("examCount_"+Constant.selUserPojo.get_id()+"_"+userObj.getInst_id()+"_"+userObj.getRoleid(), 0);
					if(examCount > 0){
						drawerObj.addItem(new PrimaryDrawerItem().withName("Exam").withIcon(R.drawable.ic_test_pencil).withIdentifier(13).withTag(ExamFragment.class.getName()).withBadge(""+examCount).withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.red500)));
					}else {
						drawerObj.addItem(new PrimaryDrawerItem().withName("Exam").withIcon(R.drawable.ic_test_pencil).withIdentifier(13).withTag(ExamFragment.class.getName()));
					}
				}
				if(!(CommonUtil.isAdminRole()) && operations.contains("REPORT_LISTING")) {
					drawerObj.addItem(new PrimaryDrawerItem().withName("Report").withIcon(R.drawable.reports).withIdentifier(14).withTag(ReportFragment.class.getName()));
				}
				drawerObj.addItem(new PrimaryDrawerItem().withName("About").withIcon(R.drawable.ic_link).withIdentifier(15).withTag(AboutFragment.class.getName()));
				drawerObj.addItem(new PrimaryDrawerItem().withName("Communication Center").withIcon(R.drawable.ic_notifications_white_24dp).withIdentifier(18).withTag(CommunicationCenterFragment.class.getName()));
				if(userObj!=null && userObj.getRolename().equalsIgnoreCase("Checker")){
					if (operations.contains("EXAM_ASSESSMENT_LISTING")) {
						List<IDrawerItem> subDrawer = new ArrayList<>();
						subDrawer.add(new PrimaryDrawerItem().withName("Exam View").withIcon(R.drawable.ic_test_pencil).withIdentifier(17002).withTag(AssessmentFragment.class.getName()));
						subDrawer.add(new PrimaryDrawerItem().withName("Student View").withIcon(R.drawable.ic_batch_white).withIdentifier(17003).withTag(StudentAssessmentFragment.class.getName()));
						drawerObj.addItemAtPosition(new ExpandableDrawerItem().withName("Assessment").withIdentifier(17001).withSelectable(false).withIcon(R.drawable.ic_assessment).withSubItems(subDrawer), 2);
					}
				}else{
					if (operations.contains("EXAM_ASSESSMENT_LISTING")) {
						List<IDrawerItem> subDrawer = new ArrayList<>();
						subDrawer.add(new PrimaryDrawerItem().withName("Exam View").withIcon(R.drawable.ic_test_pencil).withIdentifier(17002).withTag(AssessmentFragment.class.getName()));
						subDrawer.add(new PrimaryDrawerItem().withName("Student View").withIcon(R.drawable.ic_batch_white).withIdentifier(17003).withTag(StudentAssessmentFragment.class.getName()));
						drawerObj.addItemAtPosition(new ExpandableDrawerItem().withName("Assessment").withIdentifier(17001).withSelectable(false).withIcon(R.drawable.ic_assessment).withSubItems(subDrawer), 4);
					}
				}
				List<IDrawerItem> subDrawer = new ArrayList<>();
				if (operations.contains("USER_LISTING")) {
					subDrawer.add(new PrimaryDrawerItem().withName("User").withIcon(R.drawable.ic_person_white_24dp).withIdentifier(10002).withTag(UserFragment.class.getName()));
				}
				if (operations.contains("BATCH_LISTING")) {
					subDrawer.add(new PrimaryDrawerItem().withName("Batch").withIcon(R.drawable.ic_batch_white).withIdentifier(10003).withTag(BatchFragment.class.getName()));
				}
				if (operations.contains("USER_LISTING") || operations.contains("BATCH_LISTING")) {
					drawerObj.addItemAtPosition(new ExpandableDrawerItem().withName("User Management").withIdentifier(10001).withSelectable(false).withIcon(R.drawable.ic_person_white_24dp).withSubItems(subDrawer), 2);
				}
				if (CommonUtil.isAdminRole() && operations.contains("REPORT_LISTING")) {
					List<IDrawerItem> subDrawer2 = new ArrayList<>();
					subDrawer2.add(new PrimaryDrawerItem().withName("Exam View").withIcon(R.drawable.ic_test_pencil).withIdentifier(14002).withTag(ReportAdminFragment.class.getName()));
					subDrawer2.add(new PrimaryDrawerItem().withName("Student View").withIcon(R.drawable.ic_batch_white).withIdentifier(14003).withTag(ReportAdminStudentFragment.class.getName()));
					drawerObj.addItemAtPosition(new ExpandableDrawerItem().withName("Report").withIdentifier(14001).withSelectable(false).withIcon(R.drawable.reports).withSubItems(subDrawer2), 3);
				}
				if(operations.contains("COURSE_LISTING") || operations.contains("BRANCH_LISTING") || operations.contains("SUBJECT_LISTING")){
					drawerObj.addItem(new PrimaryDrawerItem().withName("Setup").withIcon(R.drawable.ic_settings_white_24dp).withIdentifier(10004).withTag(SettingFragment.class.getName()));
				}
				if((userObj!=null && (userObj.getRolename().equalsIgnoreCase("Student")))||(userObj!=null && userObj.getRolename().equalsIgnoreCase("Professor")) || (userObj!=null && userObj.getRolename().equalsIgnoreCase("Parent"))){
					drawerObj.addItemAtPosition(new PrimaryDrawerItem().withName("Overview").withIcon(R.drawable.ic_overview).withIdentifier(10).withTag(DashBoardTab.class.getName()), 1);
				}
			}
		}
	}
}
