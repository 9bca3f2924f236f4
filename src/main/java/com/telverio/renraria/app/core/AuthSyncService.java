/*
 * startActionAuthSync packs the login id, the request as JSON and a caller label into an intent.
 * onStartCommand unpacks them, decodes the password and enqueues authenticateWithoutTime. Each
 * start stops the service with its own startId once its call ends, so overlapping starts do not
 * cut one another short. Only the response path can broadcast a logout; the failure path just
 * stops.
 */
package com.telverio.renraria.app.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.service.JsonUtil;

import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Re-authenticates the stored login in the background (authenticateWithoutTime). When the server
 * refuses it, broadcasts SYNC_AUTH with STATUS LOGOUT to this app. A network failure logs nothing
 * out: the app keeps working with its stored data.
 */
public class AuthSyncService extends Service {

    /**
     * Action that starts a re-authentication; onStartCommand ignores intents with any other
     * action.
     */
    public static final String ACTION_AUTH_SYNC = "com.telverio.renraria.app.core.action.AUTH_SYNC";
    /**
     * Action of the logout broadcast sent when the server refuses the login.
     */
    public static final String ACTION_SYNC_AUTH = "com.telverio.renraria.app.core.action.SYNC_AUTH";
    private static final String EXTRA_LOGIN_ID = "loginId";
    private static final String EXTRA_REQUEST = "requestBase";
    private static final String EXTRA_CALLER = "caller";

    /**
     * Starts the re-authentication. The request's auth password is Base64-encoded (as
     * MainActivity stores it for this service); it is sent decoded, as typed at login.
     */
    public static void startActionAuthSync(Context context, String loginId, RequestBase requestBase, String caller) {
        Intent intent = new Intent(context, AuthSyncService.class);
        intent.setAction(ACTION_AUTH_SYNC);
        intent.putExtra(EXTRA_LOGIN_ID, loginId);
        // The RequestBase travels as a JSON string, so it does not need to be Parcelable.
        intent.putExtra(EXTRA_REQUEST, JsonUtil.objectToJson(requestBase));
        intent.putExtra(EXTRA_CALLER, caller);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a foreign action has nothing to sync, so only this start is stopped.
        if (intent == null || !ACTION_AUTH_SYNC.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String loginId = intent.getStringExtra(EXTRA_LOGIN_ID);
        final String caller = intent.getStringExtra(EXTRA_CALLER);
        // Rebuilt from JSON, so decoding the password below changes only this copy.
        RequestBase requestBase = JsonUtil.jsonToObject(intent.getStringExtra(EXTRA_REQUEST), RequestBase.class);
        if (requestBase.getAuth() != null && requestBase.getAuth().getPassword() != null) {
            // Decoded with the NO_WRAP flag; the bytes are then read as UTF-8 text.
            byte[] plain = Base64.decode(requestBase.getAuth().getPassword(), Base64.NO_WRAP);
            requestBase.getAuth().setPassword(new String(plain, StandardCharsets.UTF_8));
        }
        RestApi.instituteApi.authenticateWithoutTime(Constant.getAuth(loginId), loginId, requestBase)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        RequestBase body = response.body();
                        // The login is accepted only if the status is true and the answer carries
                        // a user with an _id. A missing body, as on an HTTP error, counts as
                        // refused.
                        boolean valid = body != null && CommonUtil.isTrue(body.getStatus())
                                && body.getUser() != null && body.getUser().get_id() != null;
                        if (!valid) {
                            Log.d("AuthSyncService", "re-authentication refused for " + caller);
                            Intent logout = new Intent(ACTION_SYNC_AUTH);
                            logout.addCategory(Intent.CATEGORY_DEFAULT);
                            // setPackage limits the broadcast to this app's own receivers.
                            logout.setPackage(getPackageName());
                            logout.putExtra("STATUS", "LOGOUT");
                            sendBroadcast(logout);
                        }
                        // stopSelf(startId) stops the service only if no later start has arrived
                        // since.
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        stopSelf(startId);
                    }
                });
        // The service is not restarted if it is killed, and a pending call is then lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
