/*
 * build creates a Retrofit with the Gson from JsonUtil.newGson() and an executor that posts each
 * callback to a main-looper Handler. The static block calls build once and creates all five
 * service interfaces from that one instance. RestClient calls the same build for its own client.
 */
package com.telverio.renraria.app.endpoint;

import android.os.Handler;
import android.os.Looper;

import com.telverio.renraria.app.endpoint.api.AttachmentApi;
import com.telverio.renraria.app.endpoint.api.ExamApi;
import com.telverio.renraria.app.endpoint.api.InstituteApi;
import com.telverio.renraria.app.endpoint.api.SubjectiveApi;
import com.telverio.renraria.app.endpoint.api.UserRegistrationApi;
import com.telverio.renraria.app.util.AppConfig;
import com.telverio.renraria.rest.service.JsonUtil;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's REST services, built once when this class loads, on AppConfig.serviceUrl + "/".
 * Callbacks of enqueued calls run on the main thread.
 */
public class RestApi {

    public static InstituteApi instituteApi;
    public static ExamApi examApi;
    public static AttachmentApi attachmentApi;
    public static SubjectiveApi subjectiveApi;
    public static UserRegistrationApi userRegistrationApi;

    static {
        Retrofit retrofit = build(AppConfig.serviceUrl + "/");
        instituteApi = retrofit.create(InstituteApi.class);
        examApi = retrofit.create(ExamApi.class);
        attachmentApi = retrofit.create(AttachmentApi.class);
        subjectiveApi = retrofit.create(SubjectiveApi.class);
        userRegistrationApi = retrofit.create(UserRegistrationApi.class);
    }

    static Retrofit build(String baseUrl) {
        // Bound to the main looper explicitly, so build gives main-thread callbacks whichever
        // thread calls it.
        final Handler main = new Handler(Looper.getMainLooper());
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        };
        // Retrofit requires the base URL to end in "/", which is why callers append it.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(JsonUtil.newGson()))
                .callbackExecutor(mainThread)
                .build();
    }
}
