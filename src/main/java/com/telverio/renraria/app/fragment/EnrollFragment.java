/*
 * Loads the pending enrollment items for the selected user each time the fragment resumes, and
 * shows them as up to three cards: a single custom request, a summary of a batch request, and a
 * walk-in sign-up. getUserList fills userFolderGroups and userPojos from one server response.
 * setUI and setSignUpsUI1 then put the first entries of those lists into the cards. The click
 * handlers read the same lists by index, so they expect a load to have finished. The num field,
 * set inside setUI, marks which folder group holds the batch requests. Rejecting a request or
 * deleting a visit posts to the server, and a successful answer calls onResume to reload
 * everything.
 */
package com.telverio.renraria.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.BatchActivity;
import com.telverio.renraria.app.activity.EnrollPendingRequestActivity;
import com.telverio.renraria.app.activity.EnrollRequestActivity;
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

/**
 * The lists and num are shared between the network callback that writes them and the click
 * handlers that read them. Retrofit on Android runs its callbacks on the main thread, so both run
 * on the UI thread.
 */
public class EnrollFragment extends Fragment {

    /**
     * The request code checked in onRequestPermissionsResult. The permission dialogs and the
     * direct request all pass it.
     */
    private static final int CALL_PHONE_PERMISSION_CONSTANT = 102;
    /**
     * Passed to the activity's startActivityForResult for the app-settings screen, so that result
     * goes to the activity, not to this fragment.
     */
    private static final int REQUEST_PERMISSION_SETTING = 103;
    /**
     * A private preferences file that holds one boolean, keyed by the CALL_PHONE permission name.
     * It becomes true once the permission has been requested, and it picks the settings-screen
     * branch on later denied taps.
     */
    private SharedPreferences permissionStatus;
    /**
     * Set to true just before the user is sent to the system settings page for this app.
     */
    private boolean sentToSettings = false;

    /**
     * The root view is kept so the network callbacks can find the card containers later with
     * findViewById.
     */
    View view;
    private Toolbar toolbar;

    private ImageView iv_Delete1, iv_UserImage, iv_Calling, iv_UserImage1, iv_Calling1, iv_History;
    private TextView tv_Name, tv_Email, tv_MobileNo, tv_Comment, tv_Time,
            tv_BatchName, tv_Info, tv_EmptyText,
            tv_Name1, tv_Email1, tv_MobileNo1, tv_Time1, tv_Address1;

    private Button btn_Reject, btn_SelectBatch;
    private CardView cv_BatchRequest;

    /**
     * The response's folder groups. When the first user of group 0 has no group id list, index 0
     * is a single request and the batch groups start at index 1; otherwise group 0 is already a
     * batch group. Each successful load replaces this list; it does not merge into it.
     */
    private List<UserFolderGroup> userFolderGroups = new ArrayList<>();
    /**
     * Index of the group shown on the batch card. getUserList resets it to 0, and setUI sets it to
     * 1 when group 0 turns out to be a single request. Example: groups [single, batchA] gives num
     * = 1, and the batch card shows batchA.
     */
    int num = 0;
    /**
     * Walk-in sign-ups from the response's user list. Entry 0 feeds the third card, its call
     * button and its delete button.
     */
    private List<UserPojo> userPojos = new ArrayList<>();
    /**
     * Phone number of the tapped card's first entry. It is read just before the permission check
     * and used in the tel: URI.
     */
    private String number;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_enroll, container, false);
        permissionStatus = getActivity().getSharedPreferences("SP_MBL", Context.MODE_PRIVATE);

        // CustomReq
        iv_UserImage = view.findViewById(R.id.iv_UserImage);
        iv_UserImage1 = view.findViewById(R.id.iv_UserImage1);

        iv_Calling = view.findViewById(R.id.iv_Calling);
        iv_Calling1 = view.findViewById(R.id.iv_Calling1);
        iv_Delete1 = view.findViewById(R.id.iv_Delete1);

        tv_Name = view.findViewById(R.id.tv_Name);
        tv_Email = view.findViewById(R.id.tv_Email);
        tv_MobileNo = view.findViewById(R.id.tv_MobileNo);
        tv_Comment = view.findViewById(R.id.tv_Comment);
        tv_Time = view.findViewById(R.id.tv_Time);

        // BatchReq
        tv_BatchName = view.findViewById(R.id.tv_BatchName);
        tv_Info = view.findViewById(R.id.tv_Info);

        tv_EmptyText = view.findViewById(R.id.tv_EmptyText);

        // Walkin
        tv_Name1 = view.findViewById(R.id.tv_Name1);
        tv_Email1 = view.findViewById(R.id.tv_Email1);
        tv_MobileNo1 = view.findViewById(R.id.tv_MobileNo1);
        tv_Time1 = view.findViewById(R.id.tv_Time1);

        btn_Reject = view.findViewById(R.id.btn_Reject);
        btn_SelectBatch = view.findViewById(R.id.btn_SelectBatch);

        cv_BatchRequest = view.findViewById(R.id.cv_BatchRequest);

        // Reads the mobile number of user 0 in group 0, so a load must have finished with at least
        // one non-empty group. Before that, get(0) on the empty list throws.
        iv_Calling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = userFolderGroups.get(0).getUserList().get(0).getMobile();
                // When the permission is not granted, there are three paths: a rationale dialog, a
                // dialog that leads to app settings when the stored flag says the permission was
                // already requested, or a plain request the first time. Once the permission is
                // granted, the tap dials at once.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Need Call Phone Permission");
                        alertDialog.setMessage("This app needs Call Phone permission.");
                        alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CONSTANT);
                            }
                        });
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();

                    } else if (permissionStatus.getBoolean(Manifest.permission.CALL_PHONE, false)) {
                        // This branch is reached when the system offers no rationale but the
                        // permission has been requested before. That usually means the user chose
                        // not to be asked again, so only the settings page can grant it now.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Need Storage Permission");
                        alertDialog.setMessage("This app needs storage permission.");
                        alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sentToSettings = true;
                                // Opens this app's details page in the system settings. The
                                // package URI scheme picks the app by its package name.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                Toast.makeText(getActivity(), "Go to Permissions to Grant Call Phone", Toast.LENGTH_LONG).show();
                            }
                        });
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();

                    } else {
                        // First request: the stored flag is still false and no rationale applies,
                        // so the system dialog is shown directly.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CONSTANT);
                    }

                    // Remember that the permission has been asked for once
                    SharedPreferences.Editor editor = permissionStatus.edit();
                    // The flag is written after whichever branch ran, so it is true from the first
                    // denied tap onward. Example: first tap requests directly; the user denies
                    // with "don't ask again"; the next tap gets no rationale and a true flag, so
                    // it takes the settings branch.
                    editor.putBoolean(Manifest.permission.CALL_PHONE, true);
                    // commit writes to disk synchronously, so the flag is stored before any later
                    // tap reads it.
                    editor.commit();

                } else {
                    // ACTION_CALL starts the call without the dialer's confirm step, which is why
                    // CALL_PHONE is needed. The icon is hidden when the mobile number is null, so
                    // number is set whenever this can be tapped.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                }
            }
        });

        iv_Calling1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission flow as the custom-request card, but for walk-in entry 0, so
                // userPojos must not be empty.
                number = userPojos.get(0).getMobile();
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Need Call Phone Permission");
                        alertDialog.setMessage("This app needs Call Phone permission.");
                        alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CONSTANT);
                            }
                        });
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();

                    } else if (permissionStatus.getBoolean(Manifest.permission.CALL_PHONE, false)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Need Storage Permission");
                        alertDialog.setMessage("This app needs storage permission.");
                        alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sentToSettings = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                Toast.makeText(getActivity(), "Go to Permissions to Grant Call Phone", Toast.LENGTH_LONG).show();
                            }
                        });
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();

                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CONSTANT);
                    }

                    // Remember that the permission has been asked for once
                    SharedPreferences.Editor editor = permissionStatus.edit();
                    editor.putBoolean(Manifest.permission.CALL_PHONE, true);
                    editor.commit();

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                }
            }
        });

        iv_Delete1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Deletes the walk-in visit shown on the third card, which is entry 0 of
                // userPojos.
                deleteVisit();
            }
        });

        btn_Reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts on position 0 of group 0, the single request shown on the custom card.
                acceptRejectActionEnrollRequest(0, UserPojo.REGISTRATION_STATUS.REJECTED);
            }
        });

        btn_SelectBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the "Owner" flag, the institute id and user 0 of group 0. putExtra
                // accepts the UserPojo because it is Serializable or Parcelable.
                Intent batchIntent = new Intent(getActivity(), BatchActivity.class);
                batchIntent.putExtra("Flag", "Owner");
                batchIntent.putExtra("InstId", userFolderGroups.get(0).getUserList().get(0).getInst_id());
                batchIntent.putExtra("UserPojo", userFolderGroups.get(0).getUserList().get(0));
                startActivity(batchIntent);
            }
        });

        view.findViewById(R.id.tv_SeeMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enrollCRAdapterIntent = new Intent(getActivity(), EnrollRequestActivity.class);
                // The "CR" flag opens the request list for group 0's users, which hold the single
                // request.
                enrollCRAdapterIntent.putExtra("Flag", "CR");
                // The cast succeeds only when the list object is Serializable at runtime; the
                // ArrayList that Gson builds from the response is.
                enrollCRAdapterIntent.putExtra("UserPojo", (Serializable) userFolderGroups.get(0).getUserList());
                startActivity(enrollCRAdapterIntent);
            }
        });

        view.findViewById(R.id.tv_SeeMore1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enrollBRAdapterIntent = new Intent(getActivity(), EnrollPendingRequestActivity.class);
                // The whole group list and num are passed so the next screen knows which index the
                // batch groups start at.
                enrollBRAdapterIntent.putExtra("Num", num);
                enrollBRAdapterIntent.putExtra("UFG", (Serializable) userFolderGroups);
                startActivity(enrollBRAdapterIntent);
            }
        });


        cv_BatchRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enrollBRRequestIntent = new Intent(getActivity(), EnrollRequestActivity.class);
                enrollBRRequestIntent.putExtra("Flag", "BR");
                // Uses the group at num, as setUI left it, so the list opened is the one
                // summarised on the batch card.
                enrollBRRequestIntent.putExtra("UserPojo", (Serializable) userFolderGroups.get(num).getUserList());
                startActivity(enrollBRRequestIntent);
            }
        });

        view.findViewById(R.id.tv_SeeMore2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enrollSURequestIntent = new Intent(getActivity(), EnrollRequestActivity.class);
                // The "SU" flag opens the walk-in sign-up list. The cast depends on the runtime
                // type of the list taken from the response.
                enrollSURequestIntent.putExtra("Flag", "SU");
                enrollSURequestIntent.putExtra("UserPojo", (Serializable) userPojos);
                startActivity(enrollSURequestIntent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the batch or request screens. The
        // reject and delete callbacks also call this method directly to refresh after a success.
        getUserList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the call-permission request code is handled. On a grant it opens the sign-up list
        // with the "SU" flag; otherwise it either shows a dialog that re-requests
        // WRITE_EXTERNAL_STORAGE under the same code, or shows a toast.
        if (requestCode == CALL_PHONE_PERMISSION_CONSTANT) {
            // An empty grantResults array means the request was interrupted, so it counts as not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent enrollSURequestIntent = new Intent(getActivity(), EnrollRequestActivity.class);
                enrollSURequestIntent.putExtra("Flag", "SU");
                enrollSURequestIntent.putExtra("UserPojo", (Serializable) userPojos);
                startActivity(enrollSURequestIntent);

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Call Phone Permission");
                builder.setMessage("This app needs Call Phone permission");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CALL_PHONE_PERMISSION_CONSTANT);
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
                Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getUserList() {
        // num is reset before the request, so setUI always starts from group 0, even after an
        // earlier load set num to 1.
        num = 0;
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        // The dialog can be cancelled by the user. The callback still runs and dismisses it again,
        // which does nothing on a dialog that is already gone.
        progDia.setCancelable(true);
        progDia.show();

        RequestBase getUserListReq = CommonUtil.getApiBasicReq();
        // The app code is set on both the institute part and the user part of the basic request.
        // The query value "IN" goes to the server as it stands.
        getUserListReq.getInst().setAppCode(AppConfig.APP_CODE);
        getUserListReq.getUser().setAppCode(AppConfig.APP_CODE);
        getUserListReq.setQuery("IN");
        Log.d("GetUserListReq", JsonUtil.objectToJson(getUserListReq));
        // The auth header and the selected user's login id come from Constant. enqueue returns at
        // once, and the lists and cards change only when the callback runs.
        RestApi.instituteApi.getUserListRequest(Constant.getAuth(), Constant.selUserPojo.getLoginId(), getUserListReq).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message() + "  " + String.valueOf(response.body()));
                // Only a body with a true status empties and refills both lists and changes card
                // visibility. Otherwise the cards and the lists they show are kept as they were,
                // as onFailure keeps them, so the handlers that index get(0) still find their
                // entries.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    // Both lists are cleared before being filled, so a part missing from the
                    // response leaves its list empty. Example: a body with groups but no users
                    // leaves userPojos empty, and the sign-up card is hidden.
                    userFolderGroups.clear();
                    userPojos.clear();
                    // A non-empty group list shows both group containers, and setUI then hides
                    // whichever card has nothing to show.
                    if (response.body().getUfgList() != null && response.body().getUfgList().size() > 0) {
                        tv_EmptyText.setVisibility(View.GONE);
                        view.findViewById(R.id.rl_CustomRequest).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.rl_BatchRequest).setVisibility(View.VISIBLE);
                        // The field now points to the response's own list object, not a copy.
                        userFolderGroups = response.body().getUfgList();
                        setUI();
                    } else {
                        view.findViewById(R.id.rl_CustomRequest).setVisibility(View.GONE);
                        view.findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
                    }

                    // Checked on its own, apart from the groups, so the sign-up card can show
                    // while both group cards are hidden.
                    if (response.body().getUserList() != null && response.body().getUserList().size() > 0) {
                        tv_EmptyText.setVisibility(View.GONE);
                        view.findViewById(R.id.rl_SignUpsOnly).setVisibility(View.VISIBLE);
                        userPojos = response.body().getUserList();
                        setSignUpsUI1();
                    } else {
                        view.findViewById(R.id.rl_SignUpsOnly).setVisibility(View.GONE);
                    }

                }
                // Dismissed on every response, whether the status is true, false or the body is
                // null.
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
     * Runs in two passes over the same num. The first pass binds group 0 to the custom card and
     * moves num to 1 if it is a single request. The second pass binds the group at num to the
     * batch card. The caller ensures the list is not empty and num starts at 0.
     */
    private void setUI() {

        // If group 0 has no users, the custom card is hidden and num stays 0. The batch pass then
        // checks group 0 again, fails the same test and hides its card too.
        if (userFolderGroups.get(num).getUserList() != null && userFolderGroups.get(num).getUserList().size() > 0) {
                // A null group id list on the first user marks a single request. A non-null one
                // means group 0 is a batch group, so num stays 0 for the batch pass.
                if (userFolderGroups.get(num).getUserList().get(0).getGroupidList() == null) {
                    // Single request
                    view.findViewById(R.id.rl_CustomRequest).setVisibility(View.VISIBLE);
                    // The picture URL is built from the service base, the requester's uid and the
                    // selected user's institute id.
                    String user_pic = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/dpropic/" + userFolderGroups.get(num).getUserList().get(0).getUid() + "/" + Constant.selUserPojo.getInst_id();

                    // The memory cache and the HTTP cache are both skipped, so a changed profile
                    // picture shows on every load. fit and centerCrop scale the image to the view,
                    // and CircleTransform crops it round.
                    Picasso.get()
                            .load(user_pic)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .fit()
                            .centerCrop()
                            .transform(new CircleTransform())
                            .into(iv_UserImage);

                    // Null fields skip setText, so the view keeps whatever text an earlier load
                    // put there.
                    if (userFolderGroups.get(num).getUserList().get(0).getFullname() != null) {
                        tv_Name.setText(userFolderGroups.get(num).getUserList().get(0).getFullname());
                    }

                    if (userFolderGroups.get(num).getUserList().get(0).getEmail() != null) {
                        tv_Email.setText(userFolderGroups.get(num).getUserList().get(0).getEmail());
                    }

                    // The call icon shows only when there is a mobile number, so the call handler
                    // never builds a tel: URI from a null number.
                    if (userFolderGroups.get(num).getUserList().get(0).getMobile() != null) {
                        iv_Calling.setVisibility(View.VISIBLE);
                        tv_MobileNo.setText(userFolderGroups.get(num).getUserList().get(0).getMobile());
                    } else {
                        iv_Calling.setVisibility(View.GONE);
                    }

                    if (userFolderGroups.get(num).getUserList().get(0).getComment() != null) {
                        tv_Comment.setVisibility(View.VISIBLE);
                        tv_Comment.setText("Comment : " + userFolderGroups.get(num).getUserList().get(0).getComment());
                    } else {
                        tv_Comment.setVisibility(View.GONE);
                    }

                    // The creation time is shown as day-month-year with hour, minute and AM/PM,
                    // through DateUtil.
                    if (userFolderGroups.get(num).getUserList().get(0).getCtime() != null) {
                        tv_Time.setVisibility(View.VISIBLE);
                        tv_Time.setText(DateUtil.dateToStr(userFolderGroups.get(num).getUserList().get(0).getCtime(), DateUtil.DATE_FORMATS.DD_MM_YYYY_HH_MM_A));
                    } else {
                        tv_Time.setVisibility(View.GONE);
                    }
                    // Batch requests follow the single request group
                    num = 1;
                } else {
                    view.findViewById(R.id.rl_CustomRequest).setVisibility(View.GONE);
                    num = 0;
                }
            } else {
                view.findViewById(R.id.rl_CustomRequest).setVisibility(View.GONE);
            }

        // Makes sure index num exists. With num 1 there must be at least two groups; with num 0,
        // at least one. Example: groups [single] gives num = 1 and size 1, so the batch card is
        // hidden.
        if ((num == 1 && userFolderGroups.size() > 1) || (num == 0 && userFolderGroups.size() > 0)) {
            if (userFolderGroups.get(num).getUserList() != null && userFolderGroups.get(num).getUserList().size() > 0) {
                if (userFolderGroups.get(num).getUserList().get(0).getGroupidList() != null) {
                    // When the group list is null, this block leaves the batch card's visibility
                    // and text as they were.
                    if (userFolderGroups.get(num).getUserList().get(0).getGroupList() != null) {
                        view.findViewById(R.id.rl_BatchRequest).setVisibility(View.VISIBLE);
                        // The name shown is the first group name of the first user.
                        String grpName = userFolderGroups.get(num).getUserList().get(0).getGroupList().get(0).getUserGroupName();
                        int count = 0;
                        // Counts the users whose first group has that same name, so every user in
                        // this group needs a non-empty group list. Example: first groups A, A, B
                        // give grpName A and "2 requests pending".
                        for (int i = 0; i < userFolderGroups.get(num).getUserList().size(); i++) {
                            if (grpName.equals(userFolderGroups.get(num).getUserList().get(i).getGroupList().get(0).getUserGroupName())) {
                                count++;
                            }
                        }
                        tv_BatchName.setText(grpName);
                        tv_Info.setText(count + " requests pending");
                    }
                } else {
                    view.findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.rl_BatchRequest).setVisibility(View.GONE);
        }

    }

    /**
     * Binds walk-in entry 0 to the third card. getUserList calls this only after checking that the
     * list is not empty.
     */
    private void setSignUpsUI1() {
        String user_pic = AppConfig.SERVICE_URL1 + "/pub/rest/pubrest/dpropic/" + userPojos.get(0).getUid() + "/" + Constant.selUserPojo.getInst_id();

        Picasso.get()
                .load(user_pic)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .fit()
                .centerCrop()
                .transform(new CircleTransform())
                .into(iv_UserImage1);

        if (userPojos.get(0).getFullname() != null) {
            tv_Name1.setText(userPojos.get(0).getFullname());
        }

        if (userPojos.get(0).getEmail() != null) {
            tv_Email1.setText(userPojos.get(0).getEmail());
        }

        // The call icon for the walk-in card is shown or hidden by the same rule as the custom
        // card.
        if (userPojos.get(0).getMobile() != null) {
            iv_Calling1.setVisibility(View.VISIBLE);
            tv_MobileNo1.setText(userPojos.get(0).getMobile());
        } else {
            iv_Calling1.setVisibility(View.GONE);
        }

        if (userPojos.get(0).getCtime() != null) {
            tv_Time1.setVisibility(View.VISIBLE);
            tv_Time1.setText(DateUtil.dateToStr(userPojos.get(0).getCtime(), DateUtil.DATE_FORMATS.DD_MM_YYYY_HH_MM_A));
        } else {
            tv_Time1.setVisibility(View.GONE);
        }
    }

    /**
     * pos indexes group 0's user list. The status is set on the held UserPojo object itself, so
     * the local entry changes before the server answers, even if the call then fails.
     */
    private void acceptRejectActionEnrollRequest(int pos, final UserPojo.REGISTRATION_STATUS status) {

        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        List<UserPojo> batchUserPojoList = new ArrayList<>();
        userFolderGroups.get(0).getUserList().get(pos).setRegistrationStatus(status);
        // The request carries a list of exactly one user, the one being acted on.
        batchUserPojoList.add(userFolderGroups.get(0).getUserList().get(pos));

        RequestBase batchRequestBase = CommonUtil.getApiBasicReq();
        batchRequestBase.getInst().setAppCode(AppConfig.APP_CODE);
        batchRequestBase.getUser().setAppCode(AppConfig.APP_CODE);
        batchRequestBase.setUserList(batchUserPojoList);
        Log.d("AcceptRejectEnrollReq", JsonUtil.objectToJson(batchRequestBase));
        // Sent with the same auth header and login id as the list request, without waiting for the
        // answer.
        RestApi.instituteApi.enrollRequestAction(Constant.getAuth(), Constant.selUserPojo.getLoginId(), batchRequestBase).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // The screen was left before the answer came: only its dialog is closed.
                if (getActivity() == null) {
                    progDia.dismiss();
                    return;
                }
                // On success, the toast text depends on the status, and onResume runs so the lists
                // and cards reload from the server.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    if (status.equals(UserPojo.REGISTRATION_STATUS.ACCEPTED)) {
                        Toast.makeText(getActivity(), "Invitation accepted!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Invitation rejected!", Toast.LENGTH_SHORT).show();
                    }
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

    private void deleteVisit() {
        final ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setMessage("Please Wait...");
        progDia.setCancelable(true);
        progDia.show();

        List<UserPojo> userPojoList = new ArrayList<>();
        // A fresh UserPojo is sent with only the visit's _id copied in, so no other field of the
        // walk-in entry goes to the server.
        UserPojo u = new UserPojo();
        u.set_id(userPojos.get(0).get_id());
        userPojoList.add(u);

        RequestBase deleteVisitReq = CommonUtil.getApiBasicReq();
        deleteVisitReq.setUserList(userPojoList);
        Log.d("DeleteVisitReq", JsonUtil.objectToJson(deleteVisitReq));
        // The delete request is sent with the same auth header and login id as the other calls.
        RestApi.instituteApi.deleteVisit(Constant.getAuth(), Constant.selUserPojo.getLoginId(), deleteVisitReq).enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                Log.d("OXL :", response.message());
                // The screen was left before the answer came: only its dialog is closed.
                if (getActivity() == null) {
                    progDia.dismiss();
                    return;
                }
                // On success, the list is reloaded through onResume, so the next walk-in, if there
                // is one, moves onto the card.
                if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                    Toast.makeText(getActivity(), "Visit deleted!", Toast.LENGTH_SHORT).show();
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
