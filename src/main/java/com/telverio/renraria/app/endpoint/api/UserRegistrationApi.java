/*
 * getInvite posts a RequestBase as JSON. versioninfo is a GET with no body that passes the version
 * name and the app code as path segments. Both send the auth and uid headers.
 */
package com.telverio.renraria.app.endpoint.api;

import com.telverio.renraria.rest.pojo.RequestBase;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Registration calls: pending invitations and the app version check.
 */
public interface UserRegistrationApi {

    @POST("samweb/rest/registration/getInvite")
    Call<RequestBase> getInvite(@Header("auth") String auth,
                                @Header("uid") String uid,
                                @Body RequestBase body);

    @GET("samweb/rest/registration/versioninfo/{versionName}/{appCode}")
    Call<RequestBase> versioninfo(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Path("versionName") String versionName,
                                  @Path("appCode") String appCode);
}
