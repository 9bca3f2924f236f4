/*
 * Shows the owner a summary of pending enrollment requests and sign-ups on three cards: a custom
 * request, a batch request and sign-ups. Each onResume calls getUserList, which queries the
 * institute API. On a true status it replaces the two shared lists, and setUI and setSignUpsUI1
 * fill the cards from the first entries of those lists. Click handlers read index 0 of the same
 * lists to dial, open the batch picker, reject a request or delete a visit. Reject and delete
 * reload the screen on success by calling onResume again, and num carries state from setUI to the
 * pending-requests screen.
 */
package com.telverio.renraria.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.app.util.CircleTransform;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.app.util.DateUtil;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserFolderGroup;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.service.JsonUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult; the Grant button of the rationale dialog
     * requests again with the same code, so the retry returns to the same branch.
     */
    private static final int CALL_PHONE_PERMISSION_CONSTANT = 102;
    private static final int REQUEST_PERMISSION_SETTING = 103;
    private SharedPreferences permissionStatus;

    private Toolbar toolbar;
    private Button btn_Reject, btn_SelectBatch;
    private CardView cv_BatchRequest;
    private ImageView iv_UserImage, iv_UserImage1, iv_Calling, iv_Calling1, iv_Delete1, iv_History;
    private TextView tv_Name, tv_Email, tv_MobileNo, tv_Comment, tv_Time, tv_BatchName, tv_Info, tv_EmptyText, tv_Name1, tv_Email1, tv_MobileNo1, tv_Time1, tv_Address1;
    View view;
    /**
     * Folder groups from the last successful load, replaced by reference with the response list;
     * group 0 feeds the custom-request card when its first user has no group id list.
     */
    private List<UserFolderGroup> userFolderGroups = new ArrayList<>();
    /**
     * Sign-ups from the last successful load; only entry 0 is shown, dialed or deleted on this
     * screen.
     */
    private List<UserPojo> userPojos = new ArrayList<>();
    private String number;
    /**
     * Index where setUI looks for the batch request: getUserList resets it to 0, and setUI sets it
     * to 1 when group 0 was shown as a custom request.
     */
    int num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Enroll Requests & Sign Ups");
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 1 equals Activity.RESULT_FIRST_USER; the caller gets it with an
                    // empty intent.
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            });
        }

        iv_UserImage = findViewById(R.id.iv_UserImage);
        iv_UserImage1 = findViewById(R.id.iv_UserImage1);
        iv_Calling = findViewById(R.id.iv_Calling);
        iv_Calling1 = findViewById(R.id.iv_Calling1);
        iv_Delete1 = findViewById(R.id.iv_Delete1);
        tv_Name = findViewById(R.id.tv_Name);
        tv_Email = findViewById(R.id.tv_Email);
        tv_MobileNo = findViewById(R.id.tv_MobileNo);
        tv_Comment = findViewById(R.id.tv_Comment);
        tv_Time = findViewById(R.id.tv_Time);
        tv_BatchName = findViewById(R.id.tv_BatchName);
        tv_Info = findViewById(R.id.tv_Info);
        tv_EmptyText = findViewById(R.id.tv_EmptyText);
        tv_Name1 = findViewById(R.id.tv_Name1);
        tv_Email1 = findViewById(R.id.tv_Email1);
        tv_MobileNo1 = findViewById(R.id.tv_MobileNo1);
        tv_Time1 = findViewById(R.id.tv_Time1);
        btn_Reject = findViewById(R.id.btn_Reject);
        btn_SelectBatch = findViewById(R.id.btn_SelectBatch);
        cv_BatchRequest = findViewById(R.id.cv_BatchRequest);

        iv_Calling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the first user of group 0, the one the custom-request card shows.
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                number = userFolderGroups.get(0).getUserList().get(0).getMobile();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
        iv_Calling1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the sign-up shown on the sign-ups card, entry 0 of userPojos.
                number = userPojos.get(0).getMobile();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
        iv_Delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVisit();
            }
        });
        btn_Reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects the first user of group 0, the same user the custom-request card
                // displays.
                acceptRejectActionEnrollRequest(0, UserPojo.REGISTRATION_STATUS.REJECTED);
            }
        });
        btn_SelectBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnrollActivity.this, BatchActivity.class);
                intent.putExtra("Flag", "Owner");
                // Institute id and the user object come from the custom-request user, so
                // BatchActivity works on that same person.
                intent.putExtra("InstId", userFolderGroups.get(0).getUserList().get(0).getInst_id());
                intent.putExtra("UserPojo", userFolderGroups.get(0).getUserList().get(0));
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_SeeMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom, batch and sign-up sections open the same screen, told apart only by
                // the Flag extra value.
                Intent intent = new Intent(EnrollActivity.this, EnrollRequestActivity.class);
                intent.putExtra("Flag", "CR");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_SeeMore1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnrollActivity.this, EnrollPendingRequestActivity.class);
                // Passes the index setUI left: 1 when group 0 was a custom request, otherwise 0.
                intent.putExtra("Num", num);
                startActivity(intent);
            }
        });
        cv_BatchRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnrollActivity.this, EnrollRequestActivity.class);
                intent.putExtra("Flag", "BR");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_SeeMore2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnrollActivity.this, EnrollRequestActivity.class);
                intent.putExtra("Flag", "SU");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from BatchActivity or the request screens,
        // so the cards reflect changes made there.
        getUserList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALL_PHONE_PERMISSION_CONSTANT) {
            // An empty grantResults array counts as a denial, so only an explicit grant opens the
            // sign-ups screen with the current userPojos list.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(EnrollActivity.this, EnrollRequestActivity.class);
                intent.putExtra("Flag", "SU");
                intent.putExtra("UserPojo", (Serializable) userPojos);
                startActivity(intent);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Call Phone Permission");
                builder.setMessage("This app needs Call Phone permission");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Requests again with the same request code, so the answer comes back
                        // through this method.
                        ActivityCompat.requestPermissions(EnrollActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CALL_PHONE_PERMISSION_CONSTANT);
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // Reached when the user denied and no rationale should be shown, so asking again
                // is skipped.
                Toast.makeText(this, "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean sentToSettings = false;

    private void getUserList() {
        // Must start at 0 because setUI begins reading userFolderGroups at index num.
        num = 0;
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        // The user can cancel the dialog, but the callbacks below still run when the call
        // completes.
        progDia.setCancelable(true);
        progDia.show();
        RequestBase req = CommonUtil.getApiBasicReq();
        req.getInst().setAppCode(AppConfig.APP_CODE);
        req.getUser().setAppCode(AppConfig.APP_CODE);
        req.setQuery("IN");
        Log.d("GetUserListReq", JsonUtil.objectToJson(req));
        // The auth header and login id come from the globally selected user in Constant. On
        // Android, Retrofit runs the callback on the main thread, so views are updated directly.
        Call<RequestBase> call = RestApi.instituteApi.getUserListRequest(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, final Response<RequestBase> response) {
                Log.d("OXL :", response.message() + "  " + String.valueOf(response.body()));
                // When the body is null or the status is false, the sections keep their current
                // visibility and both lists their entries, since the click handlers read index 0
                // of these lists. The dialog is still dismissed.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // The old lists are cleared first. If a section comes back empty, its list
                    // stays empty and its card is hidden, so the buttons that read index 0 are not
                    // shown.
                    userFolderGroups.clear();
                    userPojos.clear();
                    if (response.body().getUfgList() != null && response.body().getUfgList().size() > 0) {
                        // The empty-text view is only hidden here; its starting visibility comes
                        // from the layout.
                        tv_EmptyText.setVisibility(View.GONE);
                        findViewById(R.id.rl_CustomRequest).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_BatchRequest).setVisibility(View.VISIBLE);
                        userFolderGroups = response.body().getUfgList();
                        // setUI reads index 0 without its own bounds check; the size test above
                        // guarantees it.
                        setUI();
                    } else {
                        findViewById(R.id.rl_CustomRequest).setVisibility(View.GONE);
                        findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
                    }
                    if (response.body().getUserList() != null && response.body().getUserList().size() > 0) {
                        tv_EmptyText.setVisibility(View.GONE);
                        findViewById(R.id.rl_SignUpsOnly).setVisibility(View.VISIBLE);
                        userPojos = response.body().getUserList();
                        // Same guarantee for setSignUpsUI1, which reads entry 0 of userPojos.
                        setSignUpsUI1();
                    } else {
                        findViewById(R.id.rl_SignUpsOnly).setVisibility(View.GONE);
                    }
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    private void setUI() {
        // Custom-request pass. Group num, always 0 here because of the reset in getUserList, shows
        // as a custom request only when its first user has no group id list.
        if (userFolderGroups.get(num).getUserList() != null && userFolderGroups.get(num).getUserList().size() > 0) {
            if (userFolderGroups.get(num).getUserList().get(0).getGroupidList() == null) {
                findViewById(R.id.rl_CustomRequest).setVisibility(View.VISIBLE);
                // The picture URL combines the user's uid with the selected institute id. The
                // no-cache policies make Picasso fetch from the network each time and keep nothing
                // in memory or disk cache, so a changed photo appears.
                final String url = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/dpropic/" + userFolderGroups.get(num).getUserList().get(0).getUid() + "/" + Constant.selUserPojo.getInst_id();
                Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).fit().centerCrop().transform(new CircleTransform()).into(iv_UserImage);
                // A null name or email leaves the earlier text in place, because the view is
                // neither cleared nor hidden.
                if (userFolderGroups.get(num).getUserList().get(0).getFullname() != null)
                    tv_Name.setText(userFolderGroups.get(num).getUserList().get(0).getFullname());
                if (userFolderGroups.get(num).getUserList().get(0).getEmail() != null)
                    tv_Email.setText(userFolderGroups.get(num).getUserList().get(0).getEmail());
                if (userFolderGroups.get(num).getUserList().get(0).getMobile() != null) {
                    iv_Calling.setVisibility(View.VISIBLE);
                    tv_MobileNo.setText(userFolderGroups.get(num).getUserList().get(0).getMobile());
                } else {
                    iv_Calling.setVisibility(View.GONE);
                }
                if (userFolderGroups.get(num).getUserList().get(0).getComment() != null) {
                    tv_Comment.setVisibility(View.VISIBLE);
                    tv_Comment.setText("Comment : " + userFolderGroups.get(num).getUserList().get(0).getComment());
                } else
                    tv_Comment.setVisibility(View.GONE);
                if (userFolderGroups.get(num).getUserList().get(0).getCtime() != null) {
                    tv_Time.setVisibility(View.VISIBLE);
                    tv_Time.setText(DateUtil.dateToStr(userFolderGroups.get(num).getUserList().get(0).getCtime(), DateUtil.DATE_FORMATS.DD_MM_YYYY_HH_MM_A));
                } else
                    tv_Time.setVisibility(View.GONE);
                // Moves the batch-request check to the next group, since group 0 was used as the
                // custom request.
                num = 1;
            } else {
                findViewById(R.id.rl_CustomRequest).setVisibility(View.GONE);
                // Group 0 belongs to a batch, so the batch check stays at index 0.
                num = 0;
            }
        } else {
            // num stays 0, so the batch check below finds the same empty group and hides that card
            // too.
            findViewById(R.id.rl_CustomRequest).setVisibility(View.GONE);
        }
        // Keeps get(num) in range. With a single group shown as a custom request, there is no
        // second group and the batch card is hidden.
        if ((num == 1 && userFolderGroups.size() > 1) || (num == 0 && userFolderGroups.size() > 0)) {
            if (userFolderGroups.get(num).getUserList() != null && userFolderGroups.get(num).getUserList().size() > 0) {
                if (userFolderGroups.get(num).getUserList().get(0).getGroupidList() != null) {
                    findViewById(R.id.rl_BatchRequest).setVisibility(View.VISIBLE);
                    int count = 0;
                    // Counts users in the group whose first group name matches the first user's.
                    // For example, first group names A, A, B give batchName A and "2 requests
                    // pending". get(0) is called on every user's group list, so each needs at
                    // least one entry.
                    String batchName = userFolderGroups.get(num).getUserList().get(0).getGroupList().get(0).getUserGroupName();
                    for (int i = 0; i < userFolderGroups.get(num).getUserList().size(); i++) {
                        if (batchName.equals(userFolderGroups.get(num).getUserList().get(i).getGroupList().get(0).getUserGroupName())) {
                            count++;
                        }
                    }
                    tv_BatchName.setText(batchName);
                    tv_Info.setText(count + " requests pending");
                } else {
                    findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sign-ups card from entry 0 of userPojos; the caller has checked that the list is
     * non-empty. As on the custom card, null fields leave earlier text in place, except time,
     * which is hidden.
     */
    private void setSignUpsUI1() {
        final String url = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/dpropic/" + userPojos.get(0).getUid() + "/" + Constant.selUserPojo.getInst_id();
        Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).fit().centerCrop().transform(new CircleTransform()).into(iv_UserImage1);
        if (userPojos.get(0).getFullname() != null)
            tv_Name1.setText(userPojos.get(0).getFullname());
        if (userPojos.get(0).getEmail() != null)
            tv_Email1.setText(userPojos.get(0).getEmail());
        if (userPojos.get(0).getMobile() != null) {
            iv_Calling1.setVisibility(View.VISIBLE);
            tv_MobileNo1.setText(userPojos.get(0).getMobile());
        } else {
            iv_Calling1.setVisibility(View.GONE);
        }
        if (userPojos.get(0).getCtime() != null) {
            tv_Time1.setVisibility(View.VISIBLE);
            tv_Time1.setText(DateUtil.dateToStr(userPojos.get(0).getCtime(), DateUtil.DATE_FORMATS.DD_MM_YYYY_HH_MM_A));
        } else
            tv_Time1.setVisibility(View.GONE);
    }

    /**
     * Sends one user from group 0 at position pos with the given status and reloads on success.
     * The only caller passes pos 0 and REJECTED.
     */
    private void acceptRejectActionEnrollRequest(int pos, final UserPojo.REGISTRATION_STATUS rs) {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        List<UserPojo> userPojoList = new ArrayList<>();
        // Sets the status on the shared list object before the call. The entry keeps the new
        // status even if the request fails, until the next reload replaces the list.
        userFolderGroups.get(0).getUserList().get(pos).setRegistrationStatus(rs);
        userPojoList.add(userFolderGroups.get(0).getUserList().get(pos));
        RequestBase req = CommonUtil.getApiBasicReq();
        req.getInst().setAppCode(AppConfig.APP_CODE);
        req.getUser().setAppCode(AppConfig.APP_CODE);
        req.setUserList(userPojoList);
        Log.d("AcceptRejectEnrollReq", JsonUtil.objectToJson(req));
        Call<RequestBase> call = RestApi.instituteApi.enrollRequestAction(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, final Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // The toast text follows the status sent: accepted gives one message, any
                    // other status the rejected one.
                    if (rs.equals(UserPojo.REGISTRATION_STATUS.ACCEPTED))
                        Toast.makeText(EnrollActivity.this, "Invitation accepted!", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(EnrollActivity.this, "Invitation rejected!", Toast.LENGTH_SHORT).show();
                    // Calls onResume directly to rerun getUserList and redraw all three cards.
                    onResume();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }

    /**
     * Deletes the sign-up shown on the card, entry 0 of userPojos, and reloads on success.
     */
    private void deleteVisit() {
        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();
        List<UserPojo> delList = new ArrayList<>();
        // A fresh UserPojo carrying only the id is sent, so no other fields of the sign-up go to
        // the server.
        UserPojo delUserPojo = new UserPojo();
        delUserPojo.set_id(userPojos.get(0).get_id());
        delList.add(delUserPojo);
        // Unlike the other two requests, this one does not set the app code on the inst and user
        // parts.
        RequestBase req = CommonUtil.getApiBasicReq();
        req.setUserList(delList);
        Log.d("DeleteVisitReq", JsonUtil.objectToJson(req));
        Call<RequestBase> call = RestApi.instituteApi.deleteVisit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), req);
        call.enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, final Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(EnrollActivity.this, "Visit deleted!", Toast.LENGTH_SHORT).show();
                    // On success, reloads through onResume so the sign-ups card shows the next
                    // entry or is hidden.
                    onResume();
                }
                progDia.dismiss();
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                Log.e("OXL : ", "Failure:" + t.getMessage());
                progDia.dismiss();
            }
        });
    }
}
