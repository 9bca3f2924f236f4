/*
 * A Retrofit interface whose two calls both send the auth and uid headers and answer with a
 * RequestBase. getFileUrl posts a RequestBase as JSON. attachment sends a multipart form made of a
 * file part, an optional audio part and several text parts.
 */
package com.telverio.renraria.app.endpoint.api;

import com.telverio.renraria.rest.pojo.RequestBase;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Stored files: URL of a stored file, attachments of an assessment.
 */
public interface AttachmentApi {

    /**
     * Both the request and the answer use the shared RequestBase envelope.
     */
    @POST("samweb/rest/attachment/getFileUrl")
    Call<RequestBase> getFileUrl(@Header("auth") String auth,
                                 @Header("uid") String uid,
                                 @Body RequestBase body);

    /**
     * A null part is left out of the request.
     */
    @Multipart
    @POST("samweb/rest/attachment/upload")
    Call<RequestBase> attachment(@Header("auth") String auth,
                                 @Header("uid") String uid,
                                 @Part MultipartBody.Part file,
                                 @Part("cuid") RequestBody cuid,
                                 @Part("comment") RequestBody comment,
                                 @Part("inst_id") RequestBody instId,
                                 @Part("quizId") RequestBody quizId,
                                 @Part("assessmentId") RequestBody assessmentId,
                                 @Part("extension") RequestBody extension,
                                 @Part MultipartBody.Part audio);
}
