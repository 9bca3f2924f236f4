/*
 * Drives the first step of adding users to an institute. It loads the roles, courses, branches,
 * user folder groups and subjects for the selected user's institute, lets a role be picked, and
 * collects a list of users to add. Users enter the list through a dialog that starts either a
 * blank manual entry or a contact picker. Both paths pass through AddUserStepFourActivity and come
 * back via onActivityResult, where the returned users are appended to the adapter's list. The
 * Next/Done button then either forwards the role, users and loaded lists to AddUserStepTwoActivity
 * for student, professor and checker roles, or posts the users straight to the add-user endpoint
 * for any other role.
 */
package com.telverio.renraria.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.adapter.AddUserStepThreeAdapter;
import com.telverio.renraria.app.contact.Contact;
import com.telverio.renraria.app.contact.ContactsPickerActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.HintAdapter;
import com.telverio.renraria.app.util.HintSpinner;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddUserStepOneActivity extends AppCompatActivity {

    /**
     * List handed to every AddUserStepThreeAdapter built in this activity; it is created empty in
     * onCreate.
     */
    List<UserPojo> addedUsers;
    /**
     * Static, so the spinner is reachable outside this instance. It has no adapter until getList's
     * response supplies the role list.
     */
    public static Spinner spinner_nav_role;
    /**
     * Wraps spinner_nav_role with a hint row; it is built and initialised only when the role list
     * arrives in getList.
     */
    private HintSpinner<RolePojo> roleHintSpinner;

    private Button btn_next;
    private RecyclerView rv_recyclerView;
    private AddUserStepThreeAdapter addUserStepThreeAdapter;
    public static boolean COUNTRY_CODE_FLAG = true;
    private Toolbar toolbar;
    /**
     * Name of the last non-null role picked in the HintSpinner callback; the empty string means no
     * role has been picked yet, which the add-user row checks before opening the selection dialog.
     */
    private String role = "";
    /**
     * Request code for ContactsPickerActivity, told apart from USER_REQUEST in onActivityResult.
     */
    private int CONTACT_PICK_REQUEST = 1000;
    /**
     * Currently selected role, null while the hint row is selected or before roles load; it is
     * sent with every intent and its id is stamped on users in addUser.
     */
    private RolePojo rolePojo;
    /**
     * Roles from the server with parent roles removed and a null hint entry at index 0.
     */
    private List<RolePojo> rolList;
    private NumberButton number_button;
    /**
     * Request code for AddUserStepFourActivity, whose result carries the users to append to the
     * list.
     */
    private int USER_REQUEST = 4000;
    /**
     * These four lists are filled by getList and forwarded unchanged to AddUserStepTwoActivity;
     * each stays null until a response arrives that contains it.
     */
    private List<CoursePojo> courseList;
    private List<BranchPojo> locationList;
    private List<UserFolderGroup> batchList;
    private List<SubjectPojo> subLIst;
    private CoursePojo course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user_step_1);

        spinner_nav_role = findViewById(R.id.spinner_nav_role);
        toolbar = findViewById(R.id.toolbar);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setVisibility(View.VISIBLE);
        // The device-count controls are hidden on this step; addUser gives every user it sends one
        // allowed device instead.
        findViewById(R.id.ll_noOfDevice).setVisibility(View.GONE);
        findViewById(R.id.tv_device_view).setVisibility(View.GONE);
        rv_recyclerView = findViewById(R.id.rv_recyclerView);
        number_button = findViewById(R.id.number_button);
        // Starts at zero with an upper bound of ten; the listener only reports an inventory or
        // maximum limit through a toast.
        number_button.setCurrentNumber(0).setBuyMax(10).setOnWarnListener(new NumberButton.OnWarnListener() {
            @Override
            public void onWarningForInventory(int inventory) {
                Toast.makeText(AddUserStepOneActivity.this, "Current inventory:" + inventory,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWarningForBuyMax(int buyMax) {
                Toast.makeText(AddUserStepOneActivity.this, "\n" + "Number of devices cannot be more than:" + buyMax,
                        Toast.LENGTH_SHORT).show();

            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AddUserStepOneActivity.this.setTitle("Add User");
        if (toolbar != null) {
            // The up arrow routes through onBackPressed, so it acts the same as the system back
            // key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Starts the asynchronous load. Until its response arrives the spinner has no adapter and
        // the lists are null, so the guards below fall back to the "Please select role first!" or
        // "Select Role" toasts.
        getList();

        // Keeps rolePojo in step with whatever the spinner reports as selected, including the null
        // hint row.
        spinner_nav_role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                rolePojo = (RolePojo) spinner_nav_role.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

       findViewById(R.id.ll_AddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard needs a spinner with an adapter and a selected position no greater
                // than the item count; a missing adapter means the roles have not loaded yet.
                if (spinner_nav_role != null && spinner_nav_role.getAdapter() != null &&
                        (spinner_nav_role.getSelectedItemPosition() - spinner_nav_role.getAdapter().getCount()) < 1) {
                    // role stays empty until the HintSpinner callback sees a non-null role, so a
                    // tap before any real choice only shows a toast.
                    if (role.equals("")) {
                        Toast.makeText(AddUserStepOneActivity.this, "Please select role first!", Toast.LENGTH_SHORT).show();
                    } else {
                        rolePojo = (RolePojo) spinner_nav_role.getSelectedItem();
                        // Membership is checked against rolList, which also holds the null hint at
                        // index 0.
                        if (rolList.contains(rolePojo)) {
                            showSelectionDialog();
                        }
                    }
                } else {
                    Toast.makeText(AddUserStepOneActivity.this, "Please select role first!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addedUsers = new ArrayList<>();
        // This starts with no role. It is replaced whenever a role is picked, and the replacement
        // keeps the same addedUsers list.
        addUserStepThreeAdapter = new AddUserStepThreeAdapter(AddUserStepOneActivity.this, addedUsers, rolePojo);
        rv_recyclerView.setAdapter(addUserStepThreeAdapter);
        // A vertical LinearLayoutManager shows the added users as one scrolling column.
        LinearLayoutManager llm = new LinearLayoutManager(AddUserStepOneActivity.this);
        llm.setOrientation(RecyclerView.VERTICAL);
        rv_recyclerView.setLayoutManager(llm);

    }


    /**
     * Validates and routes the collected users. It re-reads the role from the spinner, then
     * requires a role, at least one user and a passing country-code check before choosing a path
     * by role name.
     */
    private void nextStep() {
        if (spinner_nav_role != null && spinner_nav_role.getAdapter() != null &&
                (spinner_nav_role.getSelectedItemPosition() - spinner_nav_role.getAdapter().getCount()) < 1) {
            rolePojo = (RolePojo) spinner_nav_role.getSelectedItem();
        }
        // rolePojo is null when the hint row is selected or the roles never loaded, which gives
        // the "Select Role" toast.
        if (rolePojo != null) {
            if (addUserStepThreeAdapter.userPojoList == null || addUserStepThreeAdapter.userPojoList.size() <= 0) {
                Toast.makeText(this, "Add User", Toast.LENGTH_SHORT).show();
            } else {
                // A false result from isCountryCodeRequired stops here with a toast and leaves the
                // list on screen for correction.
                if (!AddUserStepThreeAdapter.isCountryCodeRequired(addUserStepThreeAdapter.userPojoList)) {
                    Toast.makeText(AddUserStepOneActivity.this, "Please enter country code!", Toast.LENGTH_SHORT).show();
                } else if (!(rolePojo.getRolename().equalsIgnoreCase("student")||rolePojo.getRolename().equalsIgnoreCase("professor")||rolePojo.getRolename().equalsIgnoreCase("checker"))){
                    if (addUserStepThreeAdapter.userPojoList.size() > 0) {
                        addUser();
                    }
                }else {
                    // The four lists may be null if the load failed or omitted them. They go as
                    // Serializable extras together with the role and users, and this activity
                    // finishes, so pressing back from Step Two does not return here.
                    Intent intent = new Intent(AddUserStepOneActivity.this, AddUserStepTwoActivity.class);
                    intent.putExtra("courseList", (Serializable) courseList);
                    intent.putExtra("batchList", (Serializable) batchList);
                    intent.putExtra("locationList", (Serializable) locationList);
                    intent.putExtra("subLIst", (Serializable) subLIst);
                    intent.putExtra("rolePojo", rolePojo);
                    intent.putExtra("userList", (Serializable) addUserStepThreeAdapter.userPojoList);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            Toast.makeText(this, "Select Role", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers two ways to add users. Both end in AddUserStepFourActivity under USER_REQUEST; the
     * contact path first makes a round trip through ContactsPickerActivity.
     */
    public void showSelectionDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.item_option_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(AddUserStepOneActivity.this).create();
        alertDialog.setView(view);
        Button btn_newUser = view.findViewById(R.id.btn_NewUser);
        btn_newUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single user with empty name, mobile and email gives AddUserStepFourActivity
                // one blank entry to fill, marked with the Flag "Manual".
                List<UserPojo> userPojoList = new ArrayList<>();
                UserPojo userPojo = new UserPojo();
                userPojo.setFullname("");
                userPojo.setMobile("");
                userPojo.setEmail("");
                userPojoList.add(userPojo);
                Intent intent = new Intent(AddUserStepOneActivity.this, AddUserStepFourActivity.class);
                intent.putExtra("Flag", "Manual");
                intent.putExtra("selectedContacts", (Serializable) userPojoList);
                intent.putExtra("rolePojo", rolePojo);
                // The dialog is dismissed after the launch; the returned users are merged in
                // onActivityResult.
                startActivityForResult(intent, USER_REQUEST);
                alertDialog.dismiss();
            }
        });
        Button btn_pickFromContact = view.findViewById(R.id.btn_PickFromContact);
        btn_pickFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddUserStepOneActivity.this, ContactsPickerActivity.class);
                // The role is passed to the picker and read back from its result extras in
                // onActivityResult.
                intent.putExtra("rolePojo", rolePojo);
                startActivityForResult(intent, CONTACT_PICK_REQUEST);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Fetches roles, courses, branches, user folder groups and subjects for the selected user and
     * institute in one call. Constant.selUserPojo must already be set, because its id, institute
     * id and login id are all read here.
     */
    private void getList() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        // The dialog is cancelable, so it can be closed while the request keeps running; the
        // callbacks still fill the fields when it completes.
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = new RequestBase();
        UserPojo userPojo = new UserPojo();
        userPojo.set_id(Constant.selUserPojo.get_id());

        InstitutePojo inst = new InstitutePojo();
        inst.set_id(Constant.selUserPojo.getInst_id());

        req.setUser(userPojo);
        req.setInst(inst);
        // The auth value and login id come from Constant; the body carries only the user id and
        // the institute id.
        Call<RequestBase> call =
                RestApi.instituteApi.getCourseBranchList(Constant.getAuth(),
                        Constant.selUserPojo.getLoginId(), req);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // An HTTP error status has no body: only the dialog is closed, as on failure.
                if (response.body() == null) {
                    if (!AddUserStepOneActivity.this.isFinishing())
                        progDia.dismiss();
                    return;
                }

                // Each list in the body is serialised back to JSON with objectToJson and parsed
                // again into a list of its declared class before it is stored.
                List<RolePojo> rolePojoList = response.body().getRoleList();
                if (response.body().getRoleList() != null) {
                    String jsonInString =
                            JsonUtil.objectToJson(rolePojoList);
                    List<RolePojo> rolRes = JsonUtil.jsonArrayToListObject(jsonInString,
                            RolePojo.class);
                    rolList = new ArrayList<>();
                    // Null entries and roles named "parent" in any letter case are dropped. For
                    // example, a response of Owner, Parent and Student leaves the hint, Owner and
                    // Student in the spinner.
                    for (int i = 0; i < rolRes.size(); i++) {
                        if (rolRes.get(i) != null &&
                                !rolRes.get(i).getRolename().equalsIgnoreCase("parent")) {
                            rolList.add(rolRes.get(i));
                        }
                    }
                    // The null entry at position 0 serves as the "Select Role" hint
                    rolList.add(0, null);
                    // The HintAdapter draws each row through getCustomView. A real role shows its
                    // name, and the null hint shows "Select Role" in the R.color.fed colour.
                    roleHintSpinner = new HintSpinner<>(
                            spinner_nav_role,
                            new HintAdapter<RolePojo>(AddUserStepOneActivity.this, R.layout.item_branch, "Select Role", rolList) {
                                @Override
                                protected View getCustomView(int position, View convertView, ViewGroup
                                        parent) {
                                    RolePojo item = getItem(position);
                                    // A fresh view is inflated for every row; convertView is not
                                    // reused.
                                    View view = inflateLayout(parent, false);
                                    if (item != null) {
                                        LinearLayout ll = view.findViewById(R.id.ll_batch);
                                        ll.setVisibility(View.VISIBLE);
                                        String str = item.getRolename();
                                        TextView itemText = view.findViewById(R.id.tv_name);
                                        itemText.setText(str);
                                    } else {
                                        LinearLayout ll = view.findViewById(R.id.ll_batch);
                                        ll.setVisibility(View.VISIBLE);
                                        TextView itemText = view.findViewById(R.id.tv_name);
                                        itemText.setText("Select Role");
                                        itemText.setTextColor(getResources().getColor(R.color.fed));
                                    }

                                    return view;
                                }
                            }, new HintSpinner.Callback<RolePojo>() {
                        @Override
                        public void onItemSelected(int position, RolePojo itemAtPosition) {
                            // rolePojo is read from the spinner itself, not from the
                            // itemAtPosition argument.
                            rolePojo = (RolePojo) spinner_nav_role.getSelectedItem();
                            if (rolePojo != null) {
                                role = rolePojo.getRolename();
                            }
                            // The adapter is rebuilt for the new role over the same addedUsers
                            // list, so users already added stay on screen when the role changes.
                            addUserStepThreeAdapter = new AddUserStepThreeAdapter
                                    (AddUserStepOneActivity.this, addedUsers, rolePojo);
                            rv_recyclerView.setAdapter(addUserStepThreeAdapter);

                            if (itemAtPosition != null) {
                                // The name is lower-cased before matching, so only student,
                                // professor and checker get Next; every other role, listed or not,
                                // gets Done. For example, "Exam Admin" becomes "exam admin" and
                                // shows Done.
                                switch (itemAtPosition.getRolename().toLowerCase()) {
                                    case "student":
                                        btn_next.setText("Next");
                                        break;
                                    case "professor":
                                        btn_next.setText("Next");
                                        break;
                                    case "owner": {
                                        btn_next.setText("Done");
                                        break;
                                    }
                                    case "admin": {
                                        btn_next.setText("Done");
                                        break;
                                    }
                                    case "content admin": {
                                        btn_next.setText("Done");
                                        break;
                                    }
                                    case "user admin": {
                                        btn_next.setText("Done");
                                        break;
                                    }
                                    case "exam admin": {
                                        btn_next.setText("Done");
                                        break;
                                    }
                                    case "checker": {
                                        btn_next.setText("Next");
                                        break;
                                    }
                                    default: {
                                        btn_next.setText("Done");
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // init runs only after the HintSpinner has been built with both its adapter
                    // and its callback.
                    if (roleHintSpinner != null && rolList != null) {
                        roleHintSpinner.init();
                    }
                    // Moves the selection back to the hint row at position 0, so a fresh load
                    // starts with no role shown as chosen.
                    spinner_nav_role.setSelection(0);
                }
                List<CoursePojo> coursePojoList = response.body().getCourseList();
                if (response.body().getCourseList() != null) {
                    String jsonInString =
                            JsonUtil.objectToJson(coursePojoList);
                    // The parsed list is an ArrayList, which is later sent as a Serializable
                    // extra. This field stays null when the response omits the list, as do the
                    // ones below.
                    courseList = JsonUtil.jsonArrayToListObject(jsonInString, CoursePojo.class);
                }
                // Branches are kept as locationList and user folder groups as batchList, matching
                // the extra keys sent to AddUserStepTwoActivity.
                List<BranchPojo> branchPojoList = response.body().getBranchList();
                if (response.body().getBranchList() != null) {
                    String jsonInString =
                            JsonUtil.objectToJson(branchPojoList);
                    locationList = JsonUtil.jsonArrayToListObject(jsonInString, BranchPojo.class);
                }
                List<UserFolderGroup> ufgList = response.body().getUfgList();
                if (response.body().getUfgList() != null) {
                    String jsonInString =
                            JsonUtil.objectToJson(ufgList);
                    batchList = JsonUtil.jsonArrayToListObject(jsonInString, UserFolderGroup.class);
                }
                List<SubjectPojo> subjectPojoList = response.body().getSubjectList();
                if (response.body().getSubjectList() != null) {
                    String jsonInString =
                            JsonUtil.objectToJson(subjectPojoList);
                    subLIst = JsonUtil.jsonArrayToListObject(jsonInString, SubjectPojo.class);
                }

                // Dismissal is skipped once the activity is finishing, here and in every other
                // callback in this class.
                if (!AddUserStepOneActivity.this.isFinishing())
                    progDia.dismiss();

            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                // A failure only logs and closes the dialog. The spinner and lists stay empty, and
                // no retry is made.
                Log.e("OXL : ", "Failure:" + t.getMessage());
                if (!AddUserStepOneActivity.this.isFinishing())
                    progDia.dismiss();
            }
        });
    }


    /**
     * Handles both request codes. A contact pick is turned into users and sent on to
     * AddUserStepFourActivity, and that activity's result is merged into the list shown here.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_PICK_REQUEST && resultCode == RESULT_OK) {
            // SelectedContacts arrives as a JSON array string and is parsed into Contact objects.
            String selectedContacts = data.getStringExtra("SelectedContacts");
            List<Contact> conList = JsonUtil.jsonArrayToListObject(selectedContacts,
                    Contact.class);
            List<UserPojo> userPojoList = new ArrayList<>();
            // Each contact becomes one user with its name, number and email; the role id and
            // device count are set only later, in addUser.
            for (int i = 0; i < conList.size(); i++) {
                UserPojo userPojo = new UserPojo();
                userPojo.setFullname(conList.get(i).getContactName());
                userPojo.setMobile(conList.get(i).getContactNumber());
                userPojo.setEmail(conList.get(i).getContactEmail());
                userPojoList.add(userPojo);
            }
            // The role is taken from the picker's result, replacing rolePojo, and is forwarded
            // with the Flag "Contact".
            rolePojo = (RolePojo) data.getSerializableExtra("rolePojo");
            Intent intent = new Intent(AddUserStepOneActivity.this, AddUserStepFourActivity.class);
            intent.putExtra("Flag", "Contact");
            intent.putExtra("selectedContacts", (Serializable) userPojoList);
            intent.putExtra("rolePojo", rolePojo);
            startActivityForResult(intent, USER_REQUEST);
        } else if (requestCode == USER_REQUEST && resultCode == RESULT_OK) {
            // The "list" extra is cast unchecked from the returned Serializable. Its users are
            // appended after any already present, so each round adds to the list; for example, two
            // users followed by three more gives five.
            List<UserPojo> userList = (List<UserPojo>) data.getSerializableExtra("list");
            addUserStepThreeAdapter.userPojoList.addAll(userList);
            // notifyDataSetChanged redraws every row so the appended users appear.
            addUserStepThreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls Constant.restoreInstanceState on every resume, paired with
        // Constant.saveInstanceState on every pause.
        Constant.restoreInstanceState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constant.saveInstanceState(this);

    }

    /**
     * Sends the users directly for roles that skip Step Two. Each user gets the role id and one
     * allowed device, and then the whole list is posted to the add-user endpoint.
     */
    private void addUser() {
        try {
            boolean isCountryCodeMissing = false;
            if (addUserStepThreeAdapter.userPojoList.size() < 1) {
                Toast.makeText(AddUserStepOneActivity.this, "Please add " + rolePojo.getRolename(), Toast.LENGTH_SHORT).show();
            } else {
                // A user whose isSelected flag is set counts as missing a country code and stops
                // the loop. Users before it are already stamped, those after it are not, and
                // nothing is sent. For example, with three users and the second flagged, only the
                // first gets the role id before the dialog appears.
                for (UserPojo userPojo : addUserStepThreeAdapter.userPojoList) {
                    if (userPojo.isSelected()) {
                        isCountryCodeMissing = true;
                        break;
                    } else {
                        userPojo.setRoleid(rolePojo.get_id());
                        userPojo.setAllowedDevices(1);
                    }
                }
                // The dialog only informs; the user list is left as it is for correction.
                if (isCountryCodeMissing) {
                    AlertDialog.Builder builder;
                    // From Lollipop on, the material light alert theme is used; older versions get
                    // the default dialog style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setMessage("Country code missing")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                } else {

                    // The base request from CommonUtil is extended with the full user list held by
                    // the adapter.
                    RequestBase req = CommonUtil.getApiBasicReq();
                    req.setUserList(addUserStepThreeAdapter.userPojoList);
                    Log.e("Req : ", JsonUtil.objectToJson(req).toString());
                    final ProgressDialog progDia = new ProgressDialog(AddUserStepOneActivity.this);
                    progDia.setMessage("Please Wait...");
                    progDia.setCancelable(true);
                    progDia.show();
                    Call<RequestBase> call =
                            RestApi.instituteApi.addUser(Constant.getAuth(),
                                    Constant.selUserPojo.getLoginId(), req);

                    call.enqueue(new Callback<RequestBase>() {
                        @Override
                        public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                            Log.d("OXL :", response.message());
                            // On success a toast shows the invite count with the role name, for
                            // example "Invite Sent to 3 Admin", and the screen finishes. A
                            // REQUEST_FAILED error code shows a fixed message, any other body
                            // shows the server's message, and a null body shows nothing.
                            if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                Toast.makeText(AddUserStepOneActivity.this, "Invite Sent to " + addUserStepThreeAdapter.userPojoList.size() + " " + rolePojo.getRolename(), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString()
                                    .equalsIgnoreCase(response.body().getErrorCode())) {
                                Toast.makeText(AddUserStepOneActivity.this, "Unable to add user", Toast.LENGTH_SHORT).show();
                            } else {
                                if (response != null && response.body() != null)
                                    Toast.makeText(AddUserStepOneActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is closed after every response branch, unless the
                            // activity is already finishing.
                            if (!AddUserStepOneActivity.this.isFinishing())
                                progDia.dismiss();

                        }

                        @Override
                        public void onFailure(Call<RequestBase> call, Throwable t) {
                            Log.e("OXL : ", "Failure:" + t.getMessage());
                            if (!AddUserStepOneActivity.this.isFinishing())
                                progDia.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are recorded with
            // Crashlytics and not rethrown. The callbacks run later, outside this try, so anything
            // they throw is not caught here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
