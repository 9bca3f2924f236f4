/*
 * Second step of adding or editing users: batches, courses, branches and subjects arrive as intent
 * extras and roles come from DataHolder, and they fill the multi-select spinners. The "Done"
 * button takes one of three paths chosen by the "flag" extra. "user" sends one existing user's new
 * assignments and device count through updateMUInfo. "filter" returns the chosen id lists to the
 * caller as the activity result. Any other value sends userPojoList through addUser. The static id
 * lists carry selections from the spinners to whichever path runs, and adding a course, branch,
 * subject or batch leads to getList, which reloads every list and rebuilds the spinners through
 * initView.
 */
package com.telverio.renraria.app.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.model.DataHolder;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.MultiSelectSpinnerBatch;
import com.telverio.renraria.app.util.MultiSelectSpinnerBranch;
import com.telverio.renraria.app.util.MultiSelectSpinnerCourse;
import com.telverio.renraria.app.util.MultiSelectSpinnerRole;
import com.telverio.renraria.app.util.MultiSelectSpinnerSubject;
import com.telverio.renraria.app.util.NumberButton;
import com.telverio.renraria.rest.pojo.BranchPojo;
import com.telverio.renraria.rest.pojo.CoursePojo;
import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.RolePojo;
import com.telverio.renraria.rest.pojo.SubjectPojo;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks from the floating action buttons only; every other view gets its own
 * anonymous listener.
 */
public class AddUserStepTwoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * tv_sub is hidden by showHideData for every role, while the other four labels are shown for
     * student, checker and professor.
     */
    private TextView tv_batch, tv_course, tv_branch, tv_subject, tv_sub;
    private Spinner spinner_nav_batch, spinner_nav_course, spinner_nav_branch;
    private Button btn_next;
    private UserFolderGroup userFolderGroup;
    private CoursePojo course;
    private Toolbar toolbar;
    /**
     * Static so the static nested DatePickerFragment can write the picked date into it without
     * holding a reference to the activity.
     */
    private static TextView tv_date;
    private RolePojo rolePojo;
    private String numberDevice;
    private LinearLayout ll_select_date, ll_noOfDevice;
    private NumberButton number_button;
    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton fab_batch, fab_course, fab_location, fab_subject;

    public static final String BATCH_FLAG = "batch";
    public static final String COURSE_FLAG = "course";
    public static final String BRANCH_FLAG = "branch";
    public static final String SUBJECT_FLAG = "subject";
    public static final String FILTER_FLAG = "filter";
    /**
     * Starts as an empty string so the equalsIgnoreCase checks in onCreate and initView never see
     * null; with no "flag" extra, "Done" falls through to the addUser path.
     */
    private String flag = "";

    /**
     * Filled only from the "userList" extra, and the default "Done" path reads its size before
     * calling addUser, so that path needs the extra to be present.
     */
    public List<UserPojo> userPojoList;
    private List<UserFolderGroup> batchList;
    private List<CoursePojo> courseList;
    private List<BranchPojo> locationList;
    private List<SubjectPojo> subLIst;
    private List<RolePojo> rolList;
    /**
     * Holds "REGISTERED" or "INVITED"; updateUserInfo uses it to decide which id field of the
     * outgoing user carries the user's id.
     */
    private String userFlag;
    private UserPojo userInfo;

    /**
     * Static because the static setSelectedItemIds reads them; onCreate reassigns them each time
     * the screen is created.
     */
    private static MultiSelectSpinnerBatch multiSelectSpinner_Batch;
    private static MultiSelectSpinnerCourse multiSelectSpinner_Course;
    private static MultiSelectSpinnerBranch multiSelectSpinner_Branch;
    private static MultiSelectSpinnerSubject multiSelectSpinner_Subject;
    private static MultiSelectSpinnerRole multiSelectSpinner_Role;

    /**
     * These id lists are static and cleared in onCreate, so each run of the screen starts with
     * none. setSelectedItemIds or the user-mode preselection in initView fills them. addUser,
     * updateUserInfo and the filter result all send whatever they hold at that moment.
     */
    private static List<String> groupidList;
    private static List<String> courseidList;
    private static List<String> branchidList;
    private static List<String> subjectidList;
    private static List<String> roleidList;

    private List<String> selectedItemId;
    /**
     * Start value of the device counter; stays 0 when the "AllowedDevices" extra is missing.
     */
    private int allowedDevices = 0;

    private ArrayAdapter<String> batchNameAdapter, courseNameAdapter, branchNameAdapter, subjectNameAdapter, roleNameAdapter;
    ArrayAdapter<SubjectPojo> subjectAdapter;

    /**
     * Walks the selection flags by index into batchNameAdapter; index i of selected lines up with
     * index i of the adapter because initView builds both from batchList in the same order.
     */
    private MultiSelectSpinnerBatch.MultiSpinnerListener onBatchSelectedListener = new MultiSelectSpinnerBatch.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected, String flag) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == true) {
                    String data = batchNameAdapter.getItem(i) + " ";
                    builder.append(data);
                }
            }
        }
    };

    /**
     * Same index walk as the batch listener, here over courseNameAdapter.
     */
    private MultiSelectSpinnerCourse.MultiSpinnerListener onCourseSelectedListener = new MultiSelectSpinnerCourse.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected, String flag) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == true) {
                    String data = courseNameAdapter.getItem(i) + " ";
                    builder.append(data);
                }
            }
        }
    };
    /**
     * Same index walk over branchNameAdapter, which initView builds from locationList.
     */
    private MultiSelectSpinnerBranch.MultiSpinnerListener onBranchSelectedListener = new MultiSelectSpinnerBranch.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected, String flag) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == true) {
                    String data = branchNameAdapter.getItem(i) + " ";
                    builder.append(data);
                }
            }
        }
    };
    /**
     * Same index walk over subjectNameAdapter, which initView builds from subLIst.
     */
    private MultiSelectSpinnerSubject.MultiSpinnerListener onSubjectSelectedListener = new MultiSelectSpinnerSubject.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected, String flag) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == true) {
                    String data = subjectNameAdapter.getItem(i) + " ";
                    builder.append(data);
                }
            }
        }
    };
    /**
     * Same index walk over roleNameAdapter, which initView builds from rolList.
     */
    private MultiSelectSpinnerRole.MultiSpinnerListener onRoleSelectedListener = new MultiSelectSpinnerRole.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected, String flag) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == true) {
                    String data = roleNameAdapter.getItem(i) + " ";
                    builder.append(data);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_step_2);
        // Null marks "never chosen". addUser skips a null list and keeps the user's own value, the
        // filter result puts a null extra, and updateUserInfo sends the null as it is.
        groupidList = courseidList = branchidList = subjectidList = roleidList = null;

        spinner_nav_batch = findViewById(R.id.spinner_nav_batch);
        spinner_nav_course = findViewById(R.id.spinner_nav_course);
        spinner_nav_branch = findViewById(R.id.spinner_nav_branch);

        multiSelectSpinner_Batch = findViewById(R.id.multiSelectSpinner_Batch);
        multiSelectSpinner_Course = findViewById(R.id.multiSelectSpinner_Course);
        multiSelectSpinner_Branch = findViewById(R.id.multiSelectSpinner_Branch);
        multiSelectSpinner_Subject = findViewById(R.id.multiSelectSpinner_Subject);
        multiSelectSpinner_Role = findViewById(R.id.multiSelectSpinner_Role);

        tv_date = findViewById(R.id.tv_date);
        tv_batch = findViewById(R.id.tv_batch);
        tv_course = findViewById(R.id.tv_course);
        tv_branch = findViewById(R.id.tv_branch);
        tv_subject = findViewById(R.id.tv_subject);
        tv_sub = findViewById(R.id.tv_sub);
        toolbar = findViewById(R.id.toolbar);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setVisibility(View.VISIBLE);

        materialDesignFAM = findViewById(R.id.material_design_android_floating_action_menu);
        fab_batch = findViewById(R.id.fab_batch);
        fab_course = findViewById(R.id.fab_course);
        fab_location = findViewById(R.id.fab_location);
        fab_subject = findViewById(R.id.fab_subject);

        fab_batch.setVisibility(View.VISIBLE);
        fab_course.setVisibility(View.VISIBLE);
        fab_location.setVisibility(View.VISIBLE);
        fab_subject.setVisibility(View.VISIBLE);

        materialDesignFAM.setClosedOnTouchOutside(true);
        fab_batch.setOnClickListener(this);
        fab_course.setOnClickListener(this);
        fab_location.setOnClickListener(this);
        fab_subject.setOnClickListener(this);

        // Any of the four list extras may be missing, which leaves that list null; initView checks
        // each one and builds an empty spinner for it.
        Intent intent = getIntent();
        courseList = (List<CoursePojo>) intent.getSerializableExtra("courseList");
        batchList = (List<UserFolderGroup>) intent.getSerializableExtra("batchList");
        locationList = (List<BranchPojo>) intent.getSerializableExtra("locationList");
        subLIst = (List<SubjectPojo>) intent.getSerializableExtra("subLIst");
        if (intent.hasExtra("rolePojo")) {
            rolePojo = (RolePojo) intent.getSerializableExtra("rolePojo");
        }
        if (intent.hasExtra("userList")) {
            userPojoList = (List<UserPojo>) intent.getSerializableExtra("userList");
        }
        if (intent.hasExtra("flag")) {
            flag = intent.getStringExtra("flag");
        }
        if (intent.hasExtra("user")) {
            userFlag = intent.getStringExtra("user");
        }
        if (intent.hasExtra("UserInfo")) {
            // The user to edit arrives as a JSON string rather than a serialized object; user mode
            // in initView and updateUserInfo both read it, so that mode needs this extra.
            userInfo = JsonUtil.jsonToObject(intent.getStringExtra("UserInfo"), UserPojo.class);
        }
        if (intent.hasExtra("AllowedDevices")) {
            // The default of 0 covers a missing key, and the hasExtra guard keeps the field's own
            // 0 as well.
            allowedDevices = intent.getIntExtra("AllowedDevices", 0);
        }

        setSupportActionBar(toolbar);
        // setSupportActionBar with a non-null toolbar installs an action bar, so
        // getSupportActionBar is expected to return one here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (rolePojo != null && rolePojo.getRolename() != null) {
            setTitle(rolePojo.getRolename());
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The label is "Done" in all three modes; the mode only changes what the click does.
        btn_next.setText("Done");
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode checks ignore case, so "User" or "FILTER" select the same paths.
                if (flag.equalsIgnoreCase("user")) {
                    updateUserInfo();
                } else if (flag.equalsIgnoreCase("filter")) {
                    // Each list is put as it stands, so a category the user never touched reaches
                    // the caller as a null extra rather than an empty list.
                    Intent intent = new Intent();
                    intent.putExtra("batchidList", (Serializable) groupidList);
                    intent.putExtra("courseidList", (Serializable) courseidList);
                    intent.putExtra("branchidList", (Serializable) branchidList);
                    intent.putExtra("subjectidList", (Serializable) subjectidList);
                    intent.putExtra("roleidList", (Serializable) roleidList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // An empty list does nothing here, so addUser's own empty check and toast are
                    // reached only if the list is emptied some other way.
                    if (userPojoList.size() > 0) {
                        addUser();
                    }
                }
            }
        });
        ll_noOfDevice = findViewById(R.id.ll_noOfDevice);

        // The device counter row appears only in user mode, the one path whose request reads
        // number_button; addUser always sets 1 device per user.
        if (flag.equalsIgnoreCase("user")) {
            ll_noOfDevice.setVisibility(View.VISIBLE);
        } else {
            ll_noOfDevice.setVisibility(View.GONE);
        }
        // The role picker shows only in filter mode, since roleidList is sent only with the filter
        // result.
        if (flag.equalsIgnoreCase("filter")) {
            findViewById(R.id.ll_Roles).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_Roles).setVisibility(View.GONE);
        }
        //Number button with toast...
        number_button = findViewById(R.id.number_button);
        // setCurrentNumber returns the NumberButton, which lets the warning listener be attached
        // in the same statement; both warnings only show a toast.
        number_button.setCurrentNumber(allowedDevices).setOnWarnListener(new NumberButton.OnWarnListener() {
            @Override
            public void onWarningForInventory(int inventory) {
                Toast.makeText(AddUserStepTwoActivity.this, "Current inventory:" + inventory, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWarningForBuyMax(int buyMax) {
                Toast.makeText(AddUserStepTwoActivity.this, "\n" +
                        "Number of devices cannot be more than:" + buyMax, Toast.LENGTH_SHORT).show();
            }
        });

        // Runs before initView and needs rolePojo with a role name, because showHideData switches
        // on that name.
        showHideData(rolePojo);
        // spinner_nav_batch is set to GONE by showHideData for every role, so this listener fires
        // only if something makes that spinner visible and selects an item.
        spinner_nav_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                userFolderGroup = (UserFolderGroup) spinner_nav_batch.getSelectedItem();
                // Professors skip the exam date; every other role copies the batch's exam date
                // into tv_date, with a Calendar in its tag.
                if (!rolePojo.getRolename().equalsIgnoreCase("professor")) {
                    if (userFolderGroup.getAppearExamDateObj() != null) {
                        Date appearExamDateObj = userFolderGroup.getAppearExamDateObj();
                        String exmDate = Constant.DateFormateMMMyyyy(appearExamDateObj);
                        tv_date.setText(exmDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(appearExamDateObj);
                        tv_date.setTag(calendar);
                    } else if (userFolderGroup.get_id().equals("-1") || userFolderGroup.get_id().equals("0")) {
                        tv_date.setText("Appear Exam Date");
                    } else {
                        tv_date.setText("Appear Exam Date");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Called last, after the extras, flag and rolePojo are set, because initView reads all of
        // them.
        initView();
    }

    /**
     * Rebuilds all five spinners from the current lists and, in user mode, checks the items the
     * edited user already has. getList calls it again after a reload: fresh all-false arrays go to
     * setSelected, while the static id lists keep their earlier values unless user mode reassigns
     * them.
     */
    private void initView() {


        List<String> batchNames = new ArrayList<>();
        // Items whose name is null show an empty name, so each displayed name stays at its item's
        // index in the source list that goes to setAdapter.
        if (batchList != null) {
            for (int i = 0; i < batchList.size(); i++) {
                if (batchList.get(i).getUserGroupName() != null)
                    batchNames.add(batchList.get(i).getUserGroupName());
                else
                    batchNames.add("");
            }
        }

        List<String> courseNames = new ArrayList<>();
        if (courseList != null) {
            for (int i = 0; i < courseList.size(); i++) {
                if (courseList.get(i).getName() != null)
                    courseNames.add(courseList.get(i).getName());
                else
                    courseNames.add("");
            }
        }

        List<String> branchNames = new ArrayList<>();
        if (locationList != null) {
            for (int i = 0; i < locationList.size(); i++) {
                if (locationList.get(i).getBname() != null)
                    branchNames.add(locationList.get(i).getBname());
                else
                    branchNames.add("");
            }
        }
        List<String> subjectNames = new ArrayList<>();
        if (subLIst != null) {

            for (int i = 0; i < subLIst.size(); i++) {
                if (subLIst.get(i).getName() != null)
                    subjectNames.add(subLIst.get(i).getName());
                else
                    subjectNames.add("");
            }
        }


        // If DataHolder holds the "rolePojo" key, its list replaces whatever rolList held,
        // including a list that getList just loaded.
        if (DataHolder.hasRolePojo("rolePojo"))
            rolList = (List<RolePojo>) DataHolder.getRolePojo("rolePojo");

        List<String> roleNames = new ArrayList<>();
        if (rolList != null) {
            for (int i = 0; i < rolList.size(); i++) {
                if (rolList.get(i).getRolename() != null)
                    roleNames.add(rolList.get(i).getRolename());
                else
                    roleNames.add("");
            }
        }
        // The name adapter and the source list go to the spinner together, and their indexes match
        // because every item, even one with a null name, adds exactly one name.
        batchNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        batchNameAdapter.addAll(batchNames);
        multiSelectSpinner_Batch.setAdapter(batchNameAdapter, false, onBatchSelectedListener, batchList, BATCH_FLAG);
        // Sized to the adapter's count, so three batches give three false flags: nothing is
        // checked at first.
        boolean[] selectedItems = new boolean[batchNameAdapter.getCount()];
        multiSelectSpinner_Batch.setSelected(selectedItems);
        multiSelectSpinner_Batch.setHint("Select Batch");

        courseNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        courseNameAdapter.addAll(courseNames);
        multiSelectSpinner_Course.setAdapter(courseNameAdapter, false, onCourseSelectedListener, courseList, COURSE_FLAG);
        boolean[] selectedCourseItems = new boolean[courseNameAdapter.getCount()];
        multiSelectSpinner_Course.setSelected(selectedCourseItems);
        multiSelectSpinner_Course.setHint("Select Course");

        branchNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        branchNameAdapter.addAll(branchNames);
        multiSelectSpinner_Branch.setAdapter(branchNameAdapter, false, onBranchSelectedListener, locationList, BRANCH_FLAG);
        boolean[] selectedBranchItems = new boolean[branchNameAdapter.getCount()];
        multiSelectSpinner_Branch.setSelected(selectedBranchItems);
        multiSelectSpinner_Branch.setHint("Select Branch");

        subjectNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        subjectNameAdapter.addAll(subjectNames);
        multiSelectSpinner_Subject.setAdapter(subjectNameAdapter, false, onSubjectSelectedListener, subLIst, SUBJECT_FLAG);
        boolean[] selectedSubjectItems = new boolean[subjectNameAdapter.getCount()];
        multiSelectSpinner_Subject.setSelected(selectedSubjectItems);
        multiSelectSpinner_Subject.setHint("Select Subject");

        roleNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        roleNameAdapter.addAll(roleNames);
        // FILTER_FLAG is this spinner's tag, so the FILTER_FLAG branch of setSelectedItemIds
        // stores its choice in roleidList.
        multiSelectSpinner_Role.setAdapter(roleNameAdapter, false, onRoleSelectedListener, rolList, FILTER_FLAG);
        boolean[] selectedRoleItems = new boolean[roleNameAdapter.getCount()];
        multiSelectSpinner_Role.setSelected(selectedRoleItems);
        multiSelectSpinner_Role.setHint("Role");


        // Needs userInfo from the "UserInfo" extra. For each of the user's ids the loop scans the
        // source list, compares ids ignoring case, checks the matching index and joins the names
        // with ",  ". For example, ids matching batches at index 1 ("A") and index 3 ("B") check
        // mSelected[1] and mSelected[3] and show "A,  B".
        if (flag.equalsIgnoreCase("user")) {
            StringBuilder batches = new StringBuilder();
            if (batchList != null) {
                if (userInfo.getGroupidList() != null) {
                    // The user's whole list is kept, including ids with no match in batchList, so
                    // updateUserInfo sends those back unchanged unless the user changes the batch
                    // selection.
                    groupidList = userInfo.getGroupidList();
                    String comma = "";
                    // An id listed twice checks the same index twice and shows its name twice in
                    // the spinner text.
                    for (int i = 0; i < userInfo.getGroupidList().size(); i++) {
                        for (int j = 0; j < batchList.size(); j++) {
                            if (userInfo.getGroupidList().get(i).equalsIgnoreCase(batchList.get(j).get_id())) {
                                // Writes straight into the spinner's flag array; index j is valid
                                // because the adapter was built from this same batchList just
                                // above.
                                multiSelectSpinner_Batch.mSelected[j] = true;
                                batches.append(comma).append(batchList.get(j).getUserGroupName());
                                comma = ",  ";
                            }
                        }
                    }
                    multiSelectSpinner_Batch.setSpinnerText(batches.toString());
                }
            }
            // Same preselection as for batches, matching against courseList and keeping the user's
            // full course id list in courseidList.
            StringBuilder courses = new StringBuilder();
            if (courseList != null) {
                if (userInfo.getCourseidList() != null) {
                    courseidList = userInfo.getCourseidList();
                    String comma = "";
                    for (int i = 0; i < userInfo.getCourseidList().size(); i++) {
                        for (int j = 0; j < courseList.size(); j++) {
                            if (userInfo.getCourseidList().get(i).equalsIgnoreCase(courseList.get(j).get_id())) {
                                multiSelectSpinner_Course.mSelected[j] = true;
                                courses.append(comma).append(courseList.get(j).getName());
                                comma = ",  ";
                            }
                        }
                    }
                    multiSelectSpinner_Course.setSpinnerText(courses.toString());
                }
            }
            // Same preselection over locationList; branch names come from getBname.
            StringBuilder branches = new StringBuilder();
            if (locationList != null) {
                if (userInfo.getBranchidList() != null) {
                    branchidList = userInfo.getBranchidList();
                    String comma = "";
                    for (int i = 0; i < userInfo.getBranchidList().size(); i++) {
                        for (int j = 0; j < locationList.size(); j++) {
                            if (userInfo.getBranchidList().get(i).equalsIgnoreCase(locationList.get(j).get_id())) {
                                multiSelectSpinner_Branch.mSelected[j] = true;
                                branches.append(comma).append(locationList.get(j).getBname());
                                comma = ",  ";
                            }
                        }
                    }
                    multiSelectSpinner_Branch.setSpinnerText(branches.toString());
                }
            }

            // Same preselection over subLIst, keeping the user's full subject id list in
            // subjectidList.
            StringBuilder subjects = new StringBuilder();
            if (subLIst != null) {
                if (userInfo.getSubjectidList() != null) {
                    subjectidList = userInfo.getSubjectidList();
                    String comma = "";
                    for (int i = 0; i < userInfo.getSubjectidList().size(); i++) {
                        for (int j = 0; j < subLIst.size(); j++) {
                            if (userInfo.getSubjectidList().get(i).equalsIgnoreCase(subLIst.get(j).get_id())) {
                                multiSelectSpinner_Subject.mSelected[j] = true;
                                subjects.append(comma).append(subLIst.get(j).getName());
                                comma = ",  ";
                            }
                        }
                    }
                    multiSelectSpinner_Subject.setSpinnerText(subjects.toString());
                }
            }

        }

    }

    /**
     * Static dispatcher that copies one spinner's chosen ids into its static list. The tag is
     * compared, ignoring case, with the flag each spinner got in initView, and an unknown tag
     * changes nothing. Because it is static, it reads the static spinner fields set by the latest
     * onCreate.
     */
    public static void setSelectedItemIds(String tag) {
        if (tag.equalsIgnoreCase(BATCH_FLAG)) {
            Log.e("IDS 1:", String.valueOf(multiSelectSpinner_Batch.getSelectedItemId()));
            groupidList = multiSelectSpinner_Batch.getSelectedItemId();
        } else if (tag.equalsIgnoreCase(COURSE_FLAG)) {
            Log.e("IDS 2:", String.valueOf(multiSelectSpinner_Course.getSelectedItemId()));
            courseidList = multiSelectSpinner_Course.getSelectedItemId();
        } else if (tag.equalsIgnoreCase(BRANCH_FLAG)) {
            Log.e("IDS 3:", String.valueOf(multiSelectSpinner_Branch.getSelectedItemId()));
            branchidList = multiSelectSpinner_Branch.getSelectedItemId();
        } else if (tag.equalsIgnoreCase(SUBJECT_FLAG)) {
            Log.e("IDS 4:", String.valueOf(multiSelectSpinner_Subject.getSelectedItemId()));
            subjectidList = multiSelectSpinner_Subject.getSelectedItemId();
        } else if (tag.equalsIgnoreCase(FILTER_FLAG)) {
            Log.e("IDS 5:", String.valueOf(multiSelectSpinner_Role.getSelectedItemId()));
            roleidList = multiSelectSpinner_Role.getSelectedItemId();
        }

    }

    /**
     * Passes the items chosen on the three single-choice spinners, the role and numberDevice on to
     * AddUserStepThreeActivity, then finishes so that Back skips this screen.
     */
    private void next() {
        Intent i = new Intent(this, AddUserStepThreeActivity.class);
        UserFolderGroup batch = (UserFolderGroup) spinner_nav_batch.getSelectedItem();
        CoursePojo course = (CoursePojo) spinner_nav_course.getSelectedItem();
        BranchPojo location = (BranchPojo) spinner_nav_branch.getSelectedItem();
        i.putExtra("coursePojo", course);
        i.putExtra("batchPojo", batch);
        i.putExtra("locationPojo", location);
        i.putExtra("rolePojo", rolePojo);
        i.putExtra("numberDevice", numberDevice);
        startActivity(i);
        finish();
    }

    /**
     * Hides every field first and then shows a set chosen by the lower-cased role name. Student,
     * checker and professor show the same set, and any other role keeps everything hidden. The
     * single-choice spinners and tv_sub are shown by no case.
     */
    private void showHideData(RolePojo rolePojo) {
        tv_batch.setVisibility(View.GONE);
        tv_course.setVisibility(View.GONE);
        tv_branch.setVisibility(View.GONE);
        tv_subject.setVisibility(View.GONE);
        spinner_nav_batch.setVisibility(View.GONE);
        spinner_nav_course.setVisibility(View.GONE);
        spinner_nav_branch.setVisibility(View.GONE);
        multiSelectSpinner_Batch.setVisibility(View.GONE);
        multiSelectSpinner_Course.setVisibility(View.GONE);
        multiSelectSpinner_Branch.setVisibility(View.GONE);
        multiSelectSpinner_Subject.setVisibility(View.GONE);
        // tv_sub is looked up again by id even though the field holds the same view; both refer to
        // the view found in onCreate.
        findViewById(R.id.tv_sub).setVisibility(View.GONE);
        findViewById(R.id.tv_branch_view).setVisibility(View.GONE);
        findViewById(R.id.tv_course_view).setVisibility(View.GONE);
        findViewById(R.id.tv_batch_view).setVisibility(View.GONE);
        findViewById(R.id.tv_subject_view).setVisibility(View.GONE);

        // toLowerCase uses the default locale, and a null rolePojo or role name would stop here
        // before any field is shown.
        switch (rolePojo.getRolename().toLowerCase()) {

            case "student":
                tv_batch.setVisibility(View.VISIBLE);
                tv_course.setVisibility(View.VISIBLE);
                tv_branch.setVisibility(View.VISIBLE);
                tv_subject.setVisibility(View.VISIBLE);
                multiSelectSpinner_Batch.setVisibility(View.VISIBLE);
                multiSelectSpinner_Course.setVisibility(View.VISIBLE);
                multiSelectSpinner_Branch.setVisibility(View.VISIBLE);
                multiSelectSpinner_Subject.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_branch_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_course_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_batch_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_subject_view).setVisibility(View.VISIBLE);

                break;
            case "checker":
                tv_batch.setVisibility(View.VISIBLE);
                tv_course.setVisibility(View.VISIBLE);
                tv_branch.setVisibility(View.VISIBLE);
                tv_subject.setVisibility(View.VISIBLE);
                multiSelectSpinner_Batch.setVisibility(View.VISIBLE);
                multiSelectSpinner_Course.setVisibility(View.VISIBLE);
                multiSelectSpinner_Branch.setVisibility(View.VISIBLE);
                multiSelectSpinner_Subject.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_branch_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_course_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_batch_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_subject_view).setVisibility(View.VISIBLE);
                break;
            case "professor":
                tv_batch.setVisibility(View.VISIBLE);
                tv_course.setVisibility(View.VISIBLE);
                tv_branch.setVisibility(View.VISIBLE);
                tv_subject.setVisibility(View.VISIBLE);
                multiSelectSpinner_Batch.setVisibility(View.VISIBLE);
                multiSelectSpinner_Course.setVisibility(View.VISIBLE);
                multiSelectSpinner_Branch.setVisibility(View.VISIBLE);
                multiSelectSpinner_Subject.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_branch_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_course_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_batch_view).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_subject_view).setVisibility(View.VISIBLE);
                break;
            default:
                // Other roles keep all selection fields hidden
                break;
        }
    }

    /**
     * Uses the framework fragment manager because DatePickerFragment extends
     * android.app.DialogFragment rather than the support version.
     */
    private void examDate() {
        DatePickerFragment date = new DatePickerFragment();
        date.show(getFragmentManager(), "datePicker");
    }


    /**
     * Public and static so the framework can recreate the fragment with its no-argument
     * constructor; it reaches the screen only through the static tv_date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            // The minimum is 10000 ms before now, so the current day stays pickable and earlier
            // days are blocked.
            dialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
            dialog.setTitle("");
            // Not cancelable, so the dialog closes only through its buttons.
            dialog.setCancelable(false);
            // The empty listener still closes the dialog, since dialog buttons dismiss by default;
            // onDateSet is not called and tv_date keeps its text.
            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL",
                    new DatePickerDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return dialog;
        }

        /**
         * Sets year, month and day on a copy of now. Calendar months start at 0, so month 2 with
         * day 15 shows as March of the picked year.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            final Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(Calendar.YEAR, year);
            pickedDate.set(Calendar.MONTH, month);
            pickedDate.set(Calendar.DAY_OF_MONTH, day);
            // HOUR is the 12-hour field, so this and MINUTE reset only hour and minute; seconds
            // and milliseconds keep the values from now.
            pickedDate.set(Calendar.HOUR, 0);
            pickedDate.set(Calendar.MINUTE, 0);
            tv_date.setTag(pickedDate);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
            // getTime().getTime() gives epoch milliseconds, which SimpleDateFormat.format accepts
            // as a Number; the format uses the default locale.
            tv_date.setText(sdf.format(pickedDate.getTime().getTime()));
        }
    }

    /**
     * Separate if statements, but each view matches at most one button.
     */
    @Override
    public void onClick(View v) {
        if (v == fab_batch) {
            // Batches are added on their own screen; when this screen resumes, onResume checks
            // AddBatchActivity.batchAdded to decide whether to reload.
            startActivity(new Intent(AddUserStepTwoActivity.this, AddBatchActivity.class));
        }
        if (v == fab_course) {
            addFieldDialog("Course");
        }
        if (v == fab_location) {
            addFieldDialog("Branch");
        }
        if (v == fab_subject) {
            addFieldDialog("Subject");
        }

    }

    /**
     * Stamps each user with the role and the chosen id lists, then sends the whole list in one
     * addUser request. A user with isSelected set stops the request and shows the country-code
     * dialog instead. The try covers only the synchronous part; the callbacks run later, outside
     * it.
     */
    private void addUser() {
        try {
            // Reached only with a non-empty list from the button, so this toast path covers a list
            // emptied some other way.
            if (userPojoList.size() < 1) {
                Toast.makeText(AddUserStepTwoActivity.this, "Please add " + rolePojo.getRolename(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The name reflects its use: a user flagged isSelected stands for a missing country
            // code, and the request is blocked.
            boolean isMobInvalid = false;
            for (UserPojo user : userPojoList) {
                // The loop stops at the first flagged user, and users ahead of it in the list have
                // already had their fields set in place.
                if (user.isSelected()) {
                    isMobInvalid = true;
                    break;
                }
                // Uses rolePojo's id for every user, so the role chosen on the earlier step
                // applies to the whole batch of users.
                user.setRoleid(rolePojo.get_id());
                if (groupidList != null) {
                    user.setGroupidList(groupidList);
                }
                if (courseidList != null) {
                    user.setCourseidList(courseidList);
                }
                if (branchidList != null)
                    user.setBranchidList(branchidList);
                if (subjectidList != null) {
                    user.setSubjectidList(subjectidList);
                }
                // Every new user gets exactly one device; the counter, which is hidden in this
                // mode, is not read.
                user.setAllowedDevices(1);
            }
            // Any flagged user cancels the whole request, not only that user.
            if (isMobInvalid) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setMessage("Country code missing");
                builder.setCancelable(false);
                builder.setPositiveButton("OK",
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.show();
                return;
            }
            // CommonUtil.getApiBasicReq supplies the base request, and the user list is the only
            // field set here.
            RequestBase req = CommonUtil.getApiBasicReq();
            req.setUserList(userPojoList);
            Log.e("Req1 : ", JsonUtil.objectToJson(req).toString());
            ProgressDialog progDia = new ProgressDialog(this);
            progDia.setMessage("Please Wait...");
            progDia.setCancelable(true);
            // The progress dialog is shown only while the activity is not finishing, and the
            // callbacks check the same condition before closing it.
            if (!isFinishing()) {
                progDia.show();
            }
            // enqueue runs the call in the background and delivers the result through the
            // callback, so this method returns at once.
            RestApi.instituteApi.addUser(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL :", response.message());
                    if (!isFinishing()) {
                        if (progDia != null) {
                            progDia.cancel();
                        }
                    }
                    // A true status shows how many users were invited and closes the screen. An
                    // error code equal to REQUEST_FAILED shows a fixed message, any other body
                    // shows the server's message, and a null body closes only the progress dialog.
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                        Toast.makeText(AddUserStepTwoActivity.this, "Invite Sent to " + userPojoList.size() + " " + rolePojo.getRolename(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                        Toast.makeText(AddUserStepTwoActivity.this, "Unable to add user", Toast.LENGTH_SHORT).show();
                    } else if (response.body() != null) {
                        Toast.makeText(AddUserStepTwoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while the request is built are logged to Crashlytics; the user
            // sees no message.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends a new UserPojo carrying only role, institute, id, muid, the four id lists and the
     * counter value, not the full parsed userInfo. A null id list is sent as null. Needs userInfo
     * and userFlag from their extras.
     */
    private void updateUserInfo() {
        ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        // Shown without an isFinishing check, unlike in addUser.
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        List<UserPojo> userList = new ArrayList<>();
        UserPojo user = new UserPojo();
        user.setRoleid(userInfo.getRoleid());
        user.setInst_id(userInfo.getInst_id());
        // REGISTERED puts the id in _id and INVITED in registrationId; any other userFlag sends
        // neither id.
        if (userFlag.equalsIgnoreCase("REGISTERED")) {
            user.set_id(userInfo.get_id());
        } else if (userFlag.equalsIgnoreCase("INVITED")) {
            user.setRegistrationId(userInfo.get_id());
        }
        user.setMuid(userInfo.getMuid());
        // These hold either the user's original lists from initView or a newer selection from
        // setSelectedItemIds.
        user.setGroupidList(groupidList);
        user.setCourseidList(courseidList);
        user.setBranchidList(branchidList);
        user.setSubjectidList(subjectidList);
        // The current counter value, for example 3 if the user raised it from an "AllowedDevices"
        // of 2, becomes the user's device limit.
        user.setAllowedDevices(number_button.getNumber());
        userList.add(user);
        req.setUserList(userList);
        Log.e("Req :", JsonUtil.objectToJson(req).toString());
        RestApi.instituteApi.updateMUInfo(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                Log.e("Res :", JsonUtil.objectToJson(response.body()).toString());
                // Success finishes the screen; a failed status shows the server message and the
                // screen stays open for another try.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    finish();
                } else if (response.body() != null) {
                    Toast.makeText(AddUserStepTwoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Closed after finishing too, so only a screen that is already finishing leaves
                // the dialog open.
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }
        });
    }

    /**
     * The flag sets the title, hint and button label for course, branch or subject; any other flag
     * keeps the layout's own texts. The same flag goes to addField, which uses it to choose the
     * request.
     */
    public void addFieldDialog(final String flag) {

        View v = getLayoutInflater().inflate(R.layout.item_add_field, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setView(v);
        TextView tv_Title = v.findViewById(R.id.tv_Title);
        final EditText et_Name = v.findViewById(R.id.et_Name);
        Button btnCancel = v.findViewById(R.id.btn_Cancel);
        Button btnDone = v.findViewById(R.id.btn_Done);

        // Matching ignores case and uses the exact words passed from onClick: "Course", "Branch"
        // and "Subject".
        if (flag.equalsIgnoreCase("Course")) {
            tv_Title.setText("Add Course * :");
            et_Name.setHint("Course name");
            btnDone.setText("Add Course");
        } else if (flag.equalsIgnoreCase("Branch")) {
            tv_Title.setText("Add Branch * :");
            et_Name.setHint("Branch name");
            btnDone.setText("Add Branch");
        } else if (flag.equalsIgnoreCase("Subject")) {
            tv_Title.setText("Add Subject * :");
            et_Name.setHint("Subject name");
            btnDone.setText("Add Subject");
        }

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name of only spaces is not empty and goes to the server as entered.
                if (et_Name.getText().toString().isEmpty() || et_Name.getText().toString().equals("")) {
                    Toast.makeText(AddUserStepTwoActivity.this, "Please enter Name!", Toast.LENGTH_SHORT).show();

                } else {
                    // The dialog closes right after the request is started, before the server
                    // answers.
                    addField(et_Name.getText().toString(), flag);
                    alertDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Sends one create request for a course, branch or subject named by the user, for the
     * institute of Constant.selUserPojo. Each success reloads every list through getList, and each
     * branch closes its own progress dialog in both callbacks.
     */
    private void addField(String name, String flag) {
        ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        // The basic request carries exactly one new item: the course, branch or subject set in the
        // matching branch below.
        RequestBase req = CommonUtil.getApiBasicReq();

        if (flag.equalsIgnoreCase("Course")) {
            CoursePojo coursePojo = new CoursePojo();
            coursePojo.setName(name);
            // The new item belongs to the institute of the signed-in user taken from
            // Constant.selUserPojo.
            coursePojo.setInst_id(Constant.selUserPojo.getInst_id());
            req.setCourse(coursePojo);
            Log.e("REQ C :", JsonUtil.objectToJson(req));
            RestApi.instituteApi.addCourse(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL :", response.message());
                    Log.e("RES C :", JsonUtil.objectToJson(response.body()).toString());
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                        Toast.makeText(AddUserStepTwoActivity.this, "Course added successfully!", Toast.LENGTH_SHORT).show();
                        // getList opens a second progress dialog before this branch closes its
                        // own.
                        getList();
                    } else if (response.body() != null) {
                        Toast.makeText(AddUserStepTwoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }
            });
        } else if (flag.equalsIgnoreCase("Branch")) {
            BranchPojo branchPojo = new BranchPojo();
            branchPojo.setBname(name);
            branchPojo.setInst_id(Constant.selUserPojo.getInst_id());
            req.setBranch(branchPojo);
            Log.e("REQ B :", JsonUtil.objectToJson(req));
            RestApi.instituteApi.addBranch(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL :", response.message());
                    Log.e("RES B :", JsonUtil.objectToJson(response.body()).toString());
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                        Toast.makeText(AddUserStepTwoActivity.this, "Branch added successfully!", Toast.LENGTH_SHORT).show();
                        getList();
                    } else if (response.body() != null) {
                        Toast.makeText(AddUserStepTwoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }
            });
        } else if (flag.equalsIgnoreCase("Subject")) {
            SubjectPojo subPojo = new SubjectPojo();
            subPojo.setName(name);
            subPojo.setInst_id(Constant.selUserPojo.getInst_id());
            req.setSubject(subPojo);
            Log.e("REQ S :", JsonUtil.objectToJson(req));
            RestApi.instituteApi.addSubject(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
                @Override
                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                    Log.d("OXL :", response.message());
                    Log.e("RES S :", JsonUtil.objectToJson(response.body()).toString());
                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                        Toast.makeText(AddUserStepTwoActivity.this, "Subject added successfully!", Toast.LENGTH_SHORT).show();
                        getList();
                    } else if (response.body() != null) {
                        Toast.makeText(AddUserStepTwoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<RequestBase> call, Throwable t) {
                    Log.e("OXL : ", "Failure:" + t.getMessage());
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Fetches roles, courses, branches, batches and subjects for the signed-in user's institute in
     * one request, replaces each list the response contains and rebuilds the spinners with
     * initView. A list missing from the response keeps its old value.
     */
    private void getList() {
        ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        // Built from scratch instead of getApiBasicReq, with only the user id and institute id
        // set.
        RequestBase req = new RequestBase();
        UserPojo user = new UserPojo();
        user.set_id(Constant.selUserPojo.get_id());
        InstitutePojo inst = new InstitutePojo();
        inst.set_id(Constant.selUserPojo.getInst_id());
        req.setUser(user);
        req.setInst(inst);
        // The callback runs after the activity may have begun finishing, which is why each dialog
        // dismissal checks isFinishing.
        RestApi.instituteApi.getCourseBranchList(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // An HTTP error status has no body: only the dialog is closed, as on failure.
                if (response.body() == null) {
                    if (!isFinishing()) {
                        progDia.dismiss();
                    }
                    return;
                }
                // Each list is turned into JSON and read back with JsonUtil, which yields a list
                // of the named pojo type in place of the response's own objects.
                List<RolePojo> roleList = response.body().getRoleList();
                if (response.body().getRoleList() != null) {
                    String jsonInString = JsonUtil.objectToJson(roleList);
                    List<RolePojo> list = JsonUtil.jsonArrayToListObject(jsonInString, RolePojo.class);
                    rolList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null) {
                            // Null entries and roles named "parent" in any letter case are left
                            // out, so parents can't be picked in the role filter.
                            if (!list.get(i).getRolename().equalsIgnoreCase("parent"))
                                rolList.add(list.get(i));
                        }
                    }
                }

                List<CoursePojo> coursePojoList = response.body().getCourseList();
                // Only a non-null course list replaces courseList; the same rule holds for
                // branches, batches and subjects below.
                if (response.body().getCourseList() != null) {
                    String jsonInString = JsonUtil.objectToJson(coursePojoList);
                    courseList = JsonUtil.jsonArrayToListObject(jsonInString, CoursePojo.class);
                }

                List<BranchPojo> branchList = response.body().getBranchList();
                if (response.body().getBranchList() != null) {
                    String jsonInString = JsonUtil.objectToJson(branchList);
                    locationList = JsonUtil.jsonArrayToListObject(jsonInString, BranchPojo.class);
                }
                if (response.body().getUfgList() != null) {
                    String jsonInString = JsonUtil.objectToJson(response.body().getUfgList());
                    batchList = JsonUtil.jsonArrayToListObject(jsonInString, UserFolderGroup.class);
                }
                if (response.body().getSubjectList() != null) {
                    String jsonInString = JsonUtil.objectToJson(response.body().getSubjectList());
                    subLIst = JsonUtil.jsonArrayToListObject(jsonInString, SubjectPojo.class);
                }
                // Rebuilds the spinners with new all-false selections; the static id lists keep
                // their values, so earlier choices are still sent even though the spinners show
                // nothing checked.
                initView();
                if (!isFinishing()) {
                    progDia.dismiss();
                }

            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (!isFinishing()) {
                    progDia.dismiss();
                }
            }
        });

    }

    /**
     * Also runs on the first show right after onCreate, so a flag left set from earlier causes a
     * reload at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This class never resets AddBatchActivity.batchAdded, so while it equals "NewBatchAdded"
        // every resume reloads the lists.
        if (AddBatchActivity.batchAdded.equalsIgnoreCase("NewBatchAdded")) {
            getList();
        }

    }

}
