/*
 * Turns a video page URL into a direct progressive file URL and plays it. onCreate reads the url,
 * loginId and fullName extras, rewrites the page URL into the player config URL and calls getUrl.
 * getUrl fetches that JSON with Volley and opens VimeoPlayerActivity with the extracted URL and
 * the two user extras.
 */
package com.telverio.renraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoUrlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_url);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String loginId = intent.getStringExtra("loginId");
        String fullName = intent.getStringExtra("fullName");


        // Swaps the page prefix for the player prefix and adds "/config", so a video id 123
        // becomes the player path video/123/config.
        String newUrl = url.replace("https://vimeo.com/",
                "https://player.vimeo.com/video/") + "/config";
        getUrl(newUrl, loginId, fullName);
    }
    private void getUrl(String url, String loginId, String fullName){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject request = jsonObject.getJSONObject("request");
                JSONObject files = request.getJSONObject("files");
                JSONArray progressive = files.getJSONArray("progressive");
                // Takes the entry at index 1 of request.files.progressive. A list with fewer than
                // two entries throws JSONException, which is only printed, so no player opens.
                JSONObject data = progressive.getJSONObject(1);
                String prgUrl = data.getString("url");
                Log.d("PRG_URL",prgUrl);

                Intent intent = new Intent(this, VimeoPlayerActivity.class);
                intent.putExtra("url",prgUrl);
                intent.putExtra("loginId",loginId);
                intent.putExtra("fullName",fullName);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {});
        requestQueue.add(stringRequest);
    }
}
