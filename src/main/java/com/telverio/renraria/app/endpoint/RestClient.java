package com.telverio.renraria.app.endpoint;

import com.telverio.renraria.app.util.AppConfig;

import retrofit2.Retrofit;

/**
 * Retrofit for the Vimeo API (VimeoApi). Its base URL is AppConfig.serviceUrl + "/", where the
 * Vimeo paths are answered.
 */
public class RestClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = RestApi.build(AppConfig.serviceUrl + "/");
        }
        return retrofit;
    }
}
