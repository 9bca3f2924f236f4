/*
 * Each method posts a RequestBase as JSON to a samweb/rest/subjective path with the auth and uid
 * headers and gets a RequestBase back. The interface fixes only the paths and headers; it does not
 * set which request fields each endpoint reads.
 */
package com.telverio.renraria.app.endpoint.api;

import com.telverio.renraria.rest.pojo.RequestBase;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Subjective (eOMR) quiz creation calls.
 */
public interface SubjectiveApi {

    /**
     * Same shape as every method here: the two headers plus a JSON body.
     */
    @POST("samweb/rest/subjective/examInit")
    Call<RequestBase> examInit(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/subjective/update")
    Call<RequestBase> update(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/subjective/insertExam")
    Call<RequestBase> insertExam(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/subjective/updateSection")
    Call<RequestBase> updateSection(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    /** Marks of a checked answer sheet (body assessment: _id, marksObtained). */
    @POST("samweb/rest/subjective/submitAssessment")
    Call<RequestBase> submitAssessment(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);
}
