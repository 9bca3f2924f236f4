package com.telverio.renraria.app.endpoint.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Vimeo API: a video object, whose "files" list holds the playable links.
 */
public interface VimeoApi {

    @GET("videos/{videoId}")
    Call<JsonObject> getVimeoVideoLink(@Header("Authorization") String authorization,
                                       @Path("videoId") String videoId);
}
