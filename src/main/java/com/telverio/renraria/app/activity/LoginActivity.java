/*
 * Signs a user in with a login ID, which may be mail-style text or a phone number, plus a
 * password, and then sends them to the right next screen. onCreate skips the form and opens
 * MainActivity when the "SP_MBL" preferences hold a saved login. Otherwise the login button
 * fetches a Firebase messaging token and hands it to getAuth, which posts the credentials and on
 * success stores the user JSON, the password and a logged-in flag in "SP_MBL" and in the static
 * Constant state. Users with roles stay on a sync screen while initBroadcastReceiver follows
 * SYNC_CONTENT broadcasts from content sync to exam sync to MainActivity; users without roles go
 * to role selection or to MainActivity as new users.
 */
package com.telverio.renraria.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.registration.InviteUserLoginActivity;
import com.telverio.renraria.app.activity.registration.RecoverUserNameStepOneActivity;
import com.telverio.renraria.app.activity.registration.SignUpStepOneActivity;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.app.util.Validation;
import com.telverio.renraria.rest.pojo.AuthPojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;
import java.util.List;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its own click handler serves only the terms and privacy links; the other buttons get anonymous
 * listeners in onCreate.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "[SAMV] LoginActivity";

    /**
     * Holds the login ID field, country spinner and icon. Numeric text is treated as a phone
     * number and checked against the chosen country before it is sent.
     */
    private IntlPhoneInput ipi_phone_input;
    EditText edit_pass;
    Button btn_login, btn_reg;
    TextView tv_pp, tv_tc;
    SharedPreferences sharedPreferences;
    /**
     * Created again on each login tap after the empty-field checks pass. Dismissed by the
     * token-failure path, by every getAuth outcome and by each sync broadcast.
     */
    ProgressDialog progDia;
    /**
     * Stays null unless a login with roles succeeded. onDestroy unregisters it only when it was
     * set.
     */
    private BroadcastReceiver receiver;
    /**
     * Exists only after a successful login swaps in the splash layout; the sync receiver writes
     * progress text into it.
     */
    private TextView tv_msg;
    /**
     * Attached to the ID field only while that field has focus.
     */
    private TextWatcher phoneWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved login opens the main screen, which re-authenticates it; a user with no role yet opens it as a new user.
        SharedPreferences prefs = getSharedPreferences("SP_MBL", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isUserLogedIn", false)) {
            Intent main = new Intent(this, MainActivity.class);
            // A missing or unparsable user leaves saved null, so no new-user extra is added and
            // MainActivity opens normally.
            UserPojo saved = JsonUtil.jsonToObject(prefs.getString("SP_UPO", ""), UserPojo.class);
            // A null or empty role list marks the user as new, matching the no-role branch in
            // getAuth that also passes newUser "Y".
            if (saved != null && (saved.getUserRoleList() == null || saved.getUserRoleList().isEmpty())) {
                main.putExtra("newUser", "Y");
            }
            startActivity(main);
            finish();
            // Returning here is required: without it the code below would inflate the login layout
            // on an activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        // Clears the static selected user; onResume clears it again each time the screen returns.
        Constant.selUserPojo = null;

        ipi_phone_input = findViewById(R.id.ipi_phone_input);
        // Starts with the country spinner hidden and a login icon shown, because an empty ID is
        // not yet known to be a phone number.
        ipi_phone_input.mCountrySpinner.setVisibility(View.GONE);
        ipi_phone_input.iv_email.setImageResource(R.drawable.ic_login_icon);
        ipi_phone_input.iv_email.setVisibility(View.VISIBLE);
        ipi_phone_input.mPhoneEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ipi_phone_input.tl.setHintAnimationEnabled(true);
        ipi_phone_input.tl.setHint("Login ID");

        // Shows the country picker for numeric IDs and the mail icon otherwise
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtil.isNumeric(s.toString())) {
                    ipi_phone_input.mCountrySpinner.setVisibility(View.VISIBLE);
                    ipi_phone_input.iv_email.setVisibility(View.GONE);
                } else {
                    ipi_phone_input.mCountrySpinner.setVisibility(View.GONE);
                    ipi_phone_input.iv_email.setVisibility(View.VISIBLE);
                    ipi_phone_input.iv_email.setImageResource(R.drawable.ic_mail);
                }
            }
        };

        // Adding the watcher on focus and removing it on blur means the icon and spinner only
        // react to text the user types while editing this field.
        ipi_phone_input.mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ipi_phone_input.mPhoneEdit.addTextChangedListener(phoneWatcher);
                } else {
                    ipi_phone_input.mPhoneEdit.removeTextChangedListener(phoneWatcher);
                }
            }
        });

        edit_pass = findViewById(R.id.edit_pass);
        btn_login = findViewById(R.id.btn_login);
        btn_reg = findViewById(R.id.btn_reg);

        tv_pp = findViewById(R.id.tv_pp);
        tv_tc = findViewById(R.id.tv_tc);

        tv_pp.setOnClickListener(this);
        tv_tc.setOnClickListener(this);

        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The same "SP_MBL" file read at the top of onCreate; getAuth writes the user, password
        // and login flag into it.
        sharedPreferences = getSharedPreferences("SP_MBL", Context.MODE_PRIVATE);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. Phone-number validity is checked later in
                // getAuth, after the token arrives.
                if (ipi_phone_input.mPhoneEdit.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please enter Login Id", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edit_pass.getText().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Not cancelable, so the user cannot start a second login while this one is in
                    // flight.
                    progDia = new ProgressDialog(LoginActivity.this);
                    progDia.setTitle("");
                    progDia.setMessage("Authenticating credentials...");
                    progDia.setCancelable(false);
                    if (progDia != null) {
                        progDia.show();
                    }
                    // Builds CommonUtil.MAC_ID from the Wi-Fi MAC string followed by ANDROID_ID.
                    // When Wi-Fi is off it is switched on before the MAC is read.
                    WifiManager wm= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if(wm.isWifiEnabled()){
                        CommonUtil.MAC_ID = wm.getConnectionInfo().getMacAddress()+android_id;
                    }else{
                        wm.setWifiEnabled(true);
                        CommonUtil.MAC_ID = wm.getConnectionInfo().getMacAddress()+android_id;
                    }
                    // The token arrives asynchronously, so getAuth runs from this callback and
                    // never directly from the click.
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    // On token failure the dialog is dismissed and nothing else
                                    // happens: no request is sent and no message is shown.
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                        if (!isFinishing() && progDia != null) {
                                            progDia.dismiss();
                                        }
                                        return;
                                    }

                                    // Get new FCM registration token
                                    String token = task.getResult();
                                    // commit writes the token synchronously under "authToken"
                                    // before the login request starts.
                                    sharedPreferences.edit().putString("authToken", token).commit();
                                    getAuth(token);
                                }
                            });
                }
            }
        });

        findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password dialog.
                resetPassword();
            }
        });

        findViewById(R.id.tv_user_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "recoverStep1" extra set to true tells the recovery screen it is entering
                // its first step.
                Intent i = new Intent(LoginActivity.this, RecoverUserNameStepOneActivity.class);
                i.putExtra("recoverStep1", true);
                startActivity(i);
            }
        });

        findViewById(R.id.tv_JoinExam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, JoinExamActivity2.class);
                startActivity(i);
            }
        });
    }


    /**
     * Reuses the sign-up step-one layout as the dialog body, with its own buttons hidden.
     * getButton only works once the dialog has been shown, so the button colours and the
     * replacement Send handler are set after show(). That replacement lets a tap on Send with an
     * empty field leave the dialog open.
     */
    private void resetPassword() {
        AlertDialog.Builder builder;
        // Lollipop and later use the platform Material light alert theme; older versions use the
        // app's own dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        }
        builder.setTitle("Forgot Password");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_sign_up_step_1, null);
        builder.setView(dialogView);

        // This local field shadows the activity's login field, so everything in this dialog reads
        // only the dialog's own input.
        IntlPhoneInput ipi_phone_input = dialogView.findViewById(R.id.ipi_phone_input);
        ipi_phone_input.mCountrySpinner.setVisibility(View.GONE);

        final ImageView iv_email = dialogView.findViewById(R.id.iv_email);
        ipi_phone_input.mPhoneEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ipi_phone_input.tl.setHintAnimationEnabled(true);
        ipi_phone_input.tl.setHint("Enter your Login ID");

        // Hides the layout's Next button and sign-up link, leaving only the dialog's Send and
        // Cancel buttons.
        dialogView.findViewById(R.id.btn_next).setVisibility(View.GONE);
        dialogView.findViewById(R.id.tv_sign_up).setVisibility(View.GONE);

        // Same numeric/text toggle as the login screen, but it only shows or hides the mail icon
        // and never swaps its image.
        final TextWatcher phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtil.isNumeric(s.toString())) {
                    ipi_phone_input.mCountrySpinner.setVisibility(View.VISIBLE);
                    iv_email.setVisibility(View.GONE);
                } else {
                    ipi_phone_input.mCountrySpinner.setVisibility(View.GONE);
                    iv_email.setVisibility(View.VISIBLE);
                }
            }
        };

        ipi_phone_input.mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ipi_phone_input.mPhoneEdit.addTextChangedListener(phoneWatcher);
                } else {
                    ipi_phone_input.mPhoneEdit.removeTextChangedListener(phoneWatcher);
                }
            }
        });

        // Set up the buttons
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        // Empty input does nothing, so the dialog stays open with nothing sent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validation.hasText(ipi_phone_input.mPhoneEdit)) {

                    RequestBase request = new RequestBase();
                    UserPojo up = new UserPojo();

                    // A numeric ID must pass the phone check. The ID sent is the widget's
                    // getText() rather than the raw edit text, so it comes from the phone widget
                    // instead of the typed digits. Non-numeric IDs are sent exactly as typed.
                    if (CommonUtil.isNumeric(ipi_phone_input.mPhoneEdit.getText().toString())) {
                        if (!(Constant.isValidPhoneNo(LoginActivity.this, ipi_phone_input))) {
                            Toast.makeText(LoginActivity.this, "Invalid mobile number or country.", Toast.LENGTH_SHORT).show();
                            if (!isFinishing() && progDia != null) {
                                progDia.dismiss();
                            }
                            return;
                        } else {
                            up.setLoginId(ipi_phone_input.getText().toString());
                        }
                    } else {
                        up.setLoginId(ipi_phone_input.mPhoneEdit.getText().toString());
                    }

                    // APP_CODE is sent as a string, and the device type is the enum constant named
                    // "AA".
                    up.setAppCode(AppConfig.APP_CODE + "");
                    up.setDeviceType(CoreEnum.DEVICE_TYPE.valueOf("AA"));
                    request.setUser(up);


                    // Cancelable, unlike the login dialog, so the user can dismiss the wait
                    // without affecting the request.
                    final ProgressDialog prog = new ProgressDialog(LoginActivity.this);
                    prog.setMessage("Please Wait...");
                    prog.setCancelable(true);
                    prog.show();


                    // The login ID goes both into Constant.getAuth, which builds the first
                    // argument, and into the request as its own parameter.
                    RestApi.instituteApi.forgotPassword(Constant.getAuth(up.getLoginId()), up.getLoginId(), request)
                            .enqueue(new Callback<RequestBase>() {
                                @Override
                                public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                                    Log.d("OXL :", response.message());

                                    // A true status shows the server message. A REQUEST_FAILED
                                    // error code shows the generic unable-to-process string, and
                                    // any other body shows its message. A null body shows nothing.
                                    if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                                        Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    } else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                                        Toast.makeText(LoginActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
                                    } else if (response.body() != null) {
                                        Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    if (!isFinishing()) {
                                        if (prog != null)
                                            prog.dismiss();
                                    }

                                }

                                @Override
                                public void onFailure(final Call<RequestBase> call, Throwable t) {
                                    Log.e("OXL : ", "Failure:" + t.getMessage());
                                    if (!isFinishing()) {
                                        if (prog != null)
                                            prog.dismiss();
                                    }
                                }
                            });

                    // The dialog closes as soon as the request is queued, so the toasts from the
                    // callback appear after it has gone.
                    if (!isFinishing())
                        dialog.dismiss();
                }
            }
        });
    }

    /**
     * Finishing here removes the login screen from the back stack, so Back from sign-up does not
     * return to it.
     */
    private void register() {
        Intent intent = new Intent(LoginActivity.this, SignUpStepOneActivity.class);
        intent.putExtra("flag", "Login");
        startActivity(intent);
        finish();
    }

    /**
     * userName is the trimmed raw text and is used for the header and path arguments. The login ID
     * inside AuthPojo can differ: a numeric entry such as 9876543210 is validated and taken from
     * the phone widget, while a text entry is used as typed after trimming.
     */
    private void getAuth(String token) {
        String userName = "";
        if (Constant.selUserPojo == null) {
            userName = ipi_phone_input.mPhoneEdit.getText().toString().trim();
        } else {
            userName = ipi_phone_input.mPhoneEdit.getText().toString().trim();
        }

        RequestBase requestBase = new RequestBase();
        AuthPojo authPojo = new AuthPojo();
        if (CommonUtil.isNumeric(ipi_phone_input.mPhoneEdit.getText().toString())) {

            // An invalid number ends the attempt here and dismisses the dialog shown by the login
            // button, so the user can try again.
            if (!(Constant.isValidPhoneNo(LoginActivity.this, ipi_phone_input))) {
                Toast.makeText(LoginActivity.this, "Invalid mobile number or country.", Toast.LENGTH_SHORT).show();
                if (!isFinishing() && progDia != null) {
                    progDia.dismiss();
                }
                return;
            } else {
                authPojo.setLoginId(ipi_phone_input.getText().toString().trim());
            }
        } else {
            authPojo.setLoginId(ipi_phone_input.mPhoneEdit.getText().toString().trim());
        }

        // The password is sent untrimmed, unlike the login ID.
        authPojo.setPassword(edit_pass.getText().toString());
        authPojo.setMacid(CommonUtil.getMacAddress());
        authPojo.setFcmtoken(token);
        authPojo.setAppCode(AppConfig.APP_CODE + "");
        authPojo.setDeviceType(CoreEnum.DEVICE_TYPE.valueOf("AA"));
        requestBase.setAuth(authPojo);

        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch views and start activities directly.
        RestApi.instituteApi.authenticateWithoutTime(Constant.getAuth(userName), userName, requestBase)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        Log.d("OXL :", response.message());

                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            // The body is turned into JSON and parsed back. The same JSON string
                            // is later passed to Constant.createAuthMetaInfo.
                            String responseJson = JsonUtil.objectToJson(response.body());
                            Log.e("AUTH RES :", responseJson);


                            RequestBase requestBase = JsonUtil.jsonToObject(responseJson, RequestBase.class);

                            // Success needs a true status, a user and a user id. A true status
                            // without a user id goes to the invalid-login branch below.
                            if (requestBase != null && requestBase.getStatus() && requestBase.getUser() != null && requestBase.getUser().get_id() != null) {

                                // These writes let the check at the top of onCreate skip the form
                                // on the next launch. The static fields mirror them for the
                                // current process.
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("SP_UPO", JsonUtil.objectToJson(requestBase.getUser()));
                                edit.putString("Password", edit_pass.getText().toString());
                                edit.putBoolean("isUserLogedIn", true);
                                edit.commit();
                                Constant.selUserPojo = requestBase.getUser();
                                Constant.isUserLogedIn = true;

                                if (requestBase.getUser().getUserRoleList() != null && !requestBase.getUser().getUserRoleList().isEmpty()){

                                    // The per-user storage root is the app data dir, then
                                    // "/samfxx/", then the user id and a slash; for id u1 that is
                                    // dataDir + "/samfxx/u1/". It is also saved as "basePath".
                                    Constant.BASE_PATH = LoginActivity.this.getApplicationInfo().dataDir + "/samfxx/" + Constant.selUserPojo.get_id() + "/";
                                    sharedPreferences.edit().putString("basePath", Constant.BASE_PATH).commit();

                                    Constant.createAuthMetaInfo(responseJson);
                                    // The receiver is registered before the sync starts so that
                                    // its first status broadcast reaches this screen.
                                    initBroadcastReceiver();
                                    // Replaces the login form with the splash layout on the same
                                    // activity; the receiver then writes progress into tv_msg.
                                    setContentView(R.layout.activity_splash1);
                                    tv_msg = findViewById(R.id.tv_msg);
                                    tv_msg.setText("Syncing your data...");
                                    Constant.getInstituteWiseFilesFromServer1(LoginActivity.this);
                                }
                                else{
                                    // Same storage root as the role branch, even though no sync is
                                    // started for a user without roles.
                                    Constant.BASE_PATH = getApplicationInfo().dataDir + "/samfxx/" + Constant.selUserPojo.get_id() + "/";
                                    sharedPreferences.edit().putString("basePath", Constant.BASE_PATH).commit();
                                    SharedPreferences.Editor edit1 = sharedPreferences.edit();
                                    edit1.putString("Password", edit_pass.getText().toString());
                                    edit1.commit();

                                    // App code "0" sends role-less users to role selection. Other
                                    // codes open MainActivity as a new user, with the email, or
                                    // the mobile if there is no email, passed as the "email"
                                    // extra.
                                    if (AppConfig.APP_CODE.equals("0")) {
                                        Intent i = new Intent(LoginActivity.this, RoleSelectionActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                        i.putExtra("newUser", "Y");
                                        if (Constant.selUserPojo.getEmail() != null && !Constant.selUserPojo.getEmail().isEmpty()) {
                                            i.putExtra("email", Constant.selUserPojo.getEmail());
                                        } else if (Constant.selUserPojo.getMobile() != null && !Constant.selUserPojo.getMobile().isEmpty()) {
                                            i.putExtra("email", Constant.selUserPojo.getMobile());
                                        }
                                        // NEW_TASK together with CLEAR_TASK empties the back
                                        // stack, so Back from the next screen cannot return to
                                        // login.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                }

                            } else {
                                // A successful status with no usable user still clears the saved
                                // login flag, so the next launch shows the form.
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putBoolean("isUserLogedIn", false);
                                edit.commit();
                                Constant.isUserLogedIn = false;

                                Toast.makeText(getApplicationContext(), "Invalid login ID & Password.", Toast.LENGTH_SHORT).show();
                            }

                            // Runs after both success outcomes and after the invalid-user case,
                            // closing the authentication dialog.
                            if (!isFinishing()) {
                                if (progDia.isShowing())
                                    progDia.dismiss();
                            }
                        } else {
                            // Every unsuccessful status, including the invite case, clears the
                            // persisted and static login flags first.
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putBoolean("isUserLogedIn", false);
                            edit.commit();
                            Constant.isUserLogedIn = false;

                            // LOGIN_ON_INVITE hands the credentials just built and the server's
                            // user list to the invite screen, which continues the login there.
                            if(response.body() != null && "LOGIN_ON_INVITE".equalsIgnoreCase(response.body().getErrorCode())){

                                List<UserPojo> userPojoList = response.body().getUserList();
                                Intent i = new Intent(LoginActivity.this, InviteUserLoginActivity.class);
                                i.putExtra("auth", authPojo);
                                i.putExtra("userPojoList", (Serializable) userPojoList);
                                startActivity(i);
                                finish();
                            }
                            else if (response.body() != null && Constant.SUCCESS_FAIL.REQUEST_FAILED.toString().equalsIgnoreCase(response.body().getErrorCode())) {
                                Toast.makeText(getApplicationContext(), "Invalid login ID & Password.", Toast.LENGTH_SHORT).show();
                            } else if (response.body() != null) {
                                Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            if (!isFinishing()) {
                                if (progDia.isShowing())
                                    progDia.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Call<RequestBase> call, Throwable t) {
                        Log.e("OXL : ", "Failure:" + t.getMessage());
                        if (!isFinishing()) {
                            if (progDia.isShowing())
                                progDia.dismiss();
                        }
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putBoolean("isUserLogedIn", false);
                        edit.commit();
                        Constant.isUserLogedIn = false;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tc) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_ab_back_material));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(LoginActivity.this, Uri.parse("http://www.app-vendor.example/TermsofUse.html"));
        } else if (v.getId() == R.id.tv_pp) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_ab_back_material));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(LoginActivity.this, Uri.parse("http://www.app-vendor.example/privacy-policy.html"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Constant.selUserPojo = null;
        Constant.restoreInstanceState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constant.saveInstanceState(this);
    }

    /**
     * Listens only for the app's SYNC_CONTENT action. RECEIVER_NOT_EXPORTED keeps broadcasts from
     * other apps out.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.telverio.renraria.app.core.action.SYNC_CONTENT");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                switch (action) {
                    case "com.telverio.renraria.app.core.action.SYNC_CONTENT":
                        String status = intent.getStringExtra("STATUS");

                        switch (status) {
                            // Content sync is done, so the exam sync starts next. Its result comes
                            // back through this receiver as EXAM_SYNC_SUCCESS or FAILED.
                            case "COMPLETED":
                                tv_msg.setText("Syncing Exam...");
                                Constant.getAllQuiz(Constant.selUserPojo, getApplicationContext(), false);
                                break;

                            case "EXAM_SYNC_SUCCESS":
                                tv_msg.setText("Loading Screen...");
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                // The "email" extra here is the raw text typed into the ID field,
                                // which may be a phone number.
                                i.putExtra("email", ipi_phone_input.mPhoneEdit.getText().toString());
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                                break;

                            // A failed sync still opens MainActivity, just with a different status
                            // line; the user is not stopped at the splash screen.
                            case "FAILED":
                                tv_msg.setText("Sync Failed, Loading Screen...");
                                Intent j = new Intent(LoginActivity.this, MainActivity.class);
                                j.putExtra("email", ipi_phone_input.mPhoneEdit.getText().toString());
                                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(j);
                                finish();
                                break;
                        }
                        break;
                }
                // Runs after every broadcast this receiver handles, whatever its status.
                progDia.dismiss();
            }
        };
        // ContextCompat applies the not-exported flag on newer platforms and registers normally on
        // older ones.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!AppConfig.APP_CODE.equals("0") && Constant.isMarketingEnabled){
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }
}
