/*
 * Lists the invitations returned by MainActivity.getInvite on a plain screen and shows "No
 * notifications." until a non-empty list arrives. The "latestNotification" extra only chooses the
 * title here; the same call is made either way. The result is set before loading, so the opener
 * gets RESULT_OK however the screen closes.
 */
package com.telverio.renraria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.pojo.RequestBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications ("notification" extra), only the latest ones with "latestNotification":
 * the pending invitations that the main screen's badge counts. Closing it reports RESULT_OK so the
 * opener can refresh its badge.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plain_screen);
        Toolbar toolbar = findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        boolean latest = getIntent().getBooleanExtra("latestNotification", false);
        getSupportActionBar().setTitle(latest ? "Latest Notifications" : "Notifications");
        final TextView tv_message = findViewById(R.id.tv_plain_message);
        final ListView lv_invites = findViewById(R.id.lv_plain_list);
        tv_message.setText("No notifications.");
        // Set up front so that even a back press during loading reports RESULT_OK.
        setResult(RESULT_OK);

        final ProgressDialog progDia = new ProgressDialog(this);
        progDia.setMessage("Please Wait...");
        progDia.show();
        MainActivity.getInvite().enqueue(new Callback<RequestBase>() {
            @Override
            public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                progDia.dismiss();
                // A null body, a null list and an empty list all keep the empty message visible.
                if (response.body() != null && response.body().getUserList() != null && !response.body().getUserList().isEmpty()) {
                    tv_message.setVisibility(View.GONE);
                    // Each user is shown with the one-line system layout, which takes its text
                    // from the item's toString.
                    lv_invites.setAdapter(new ArrayAdapter<>(NotificationActivity.this, android.R.layout.simple_list_item_1, response.body().getUserList()));
                }
            }

            @Override
            public void onFailure(Call<RequestBase> call, Throwable t) {
                progDia.dismiss();
                // On failure the empty message stays, with a toast.
                Toast.makeText(NotificationActivity.this, R.string.unable_process, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
