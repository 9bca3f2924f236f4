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
 * Exam calls: quiz list, attempts and answers, quiz files.
 */
public interface ExamApi {

    /**
     * The quizzes the user may see (request getApiBasicReq(user)); answer status and quizList.
     */
    @POST("samweb/rest/quiz/getAllQuiz")
    Call<RequestBase> getAllQuiz(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/quiz/deleteQuizFiles")
    Call<RequestBase> deleteQuizFiles(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/quiz/reupdateQuiz")
    Call<RequestBase> reupdateQuiz(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/exam/testinit")
    Call<RequestBase> testinit(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/exam/submitSingleAns")
    Call<RequestBase> submitSingleAns(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/exam/quizfinish")
    Call<RequestBase> quizfinish(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    @POST("samweb/rest/exam/quizSubmit")
    Call<RequestBase> quizSubmit(@Header("auth") String auth,
            @Header("uid") String uid,
            @Body RequestBase body);

    /**
     * Stores a question paper (fileType "QP") or solution paper ("SP") and attaches it to the quiz;
     * the answer's quiz carries the stored name in gfsqueid or gfssolid.
     */
    @Multipart
    @POST("samweb/rest/quiz/uploadQuizFile")
    Call<RequestBase> uploadQuizFile(@Header("auth") String auth,
            @Header("uid") String uid,
            @Part MultipartBody.Part file,
            @Part("quizId") RequestBody quizId,
            @Part("fileType") RequestBody fileType);
}
