/*
 * Lets the user pick a subject, batch and professor filter, then returns the chosen ids to the
 * caller. Each choice is kept as parallel id and name lists that start with a null id labelled
 * "All". onCreate shows those first. ScheduleChoices.load then appends the institute's entries and
 * redraws the spinners through showChoices, which reselects the ids passed in the starting intent.
 * Apply maps each spinner position back to its id list, Clear returns all nulls, and both finish
 * with RESULT_OK.
 */
package com.telverio.renraria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telverio.renraria.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filter for the calendar's events: a subject, a batch and a professor, each "All" or one of the
 * institute's. Opened with the current "subjectId", "batchId" and "professorId"; returns
 * "subject", "batch" and "professor" (null for All).
 */
public class ScheduleSearchActivity extends AppCompatActivity {

    private Spinner sp_Subject, sp_Batch, sp_Professor;
    /**
     * Index 0 holds null so that "All" at index 0 of the name lists means no filter.
     * ScheduleChoices appends real ids after it, keeping each id list aligned with its name list.
     */
    private List<String> subjectIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> batchIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> professorIds = new ArrayList<>(Collections.singletonList((String) null));
    private List<String> subjectNames = new ArrayList<>(Collections.singletonList("All"));
    private List<String> batchNames = new ArrayList<>(Collections.singletonList("All"));
    private List<String> professorNames = new ArrayList<>(Collections.singletonList("All"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filter Events");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sp_Subject = findViewById(R.id.sp_Subject);
        sp_Batch = findViewById(R.id.sp_Batch);
        sp_Professor = findViewById(R.id.sp_Professor);
        // Binds the lists holding only "All" right away, so the spinners work before the requests
        // answer.
        showChoices();

        findViewById(R.id.btn_Apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each spinner position indexes straight into its id list; this holds because fill
                // built the adapter from the matching name list. Position 0 returns null, meaning
                // All.
                finishWith(subjectIds.get(sp_Subject.getSelectedItemPosition()),
                        batchIds.get(sp_Batch.getSelectedItemPosition()),
                        professorIds.get(sp_Professor.getSelectedItemPosition()));
            }
        });
        findViewById(R.id.btn_Clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear returns RESULT_OK with every filter null, the same as choosing All
                // everywhere, rather than cancelling.
                finishWith(null, null, null);
            }
        });
        // Started last, after the spinners are found and bound, because its callback redraws them.
        getChoices();
    }

    private void finishWith(String subject, String batch, String professor) {
        Intent intent = new Intent();
        intent.putExtra("subject", subject);
        intent.putExtra("batch", batch);
        intent.putExtra("professor", professor);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds all three adapters each time and reselects the ids from the starting intent. After
     * data arrives, a passed-in id is selected if it was loaded and falls back to position 0 if
     * not. Any choice the user made before the reply is reset.
     */
    private void showChoices() {
        ScheduleChoices.fill(this, sp_Subject, subjectNames, subjectIds, getIntent().getStringExtra("subjectId"));
        ScheduleChoices.fill(this, sp_Batch, batchNames, batchIds, getIntent().getStringExtra("batchId"));
        ScheduleChoices.fill(this, sp_Professor, professorNames, professorIds, getIntent().getStringExtra("professorId"));
    }

    /** The institute's batches and subjects (getCourseBranchList) and professors (getUserList). */
    private void getChoices() {
        // The callback can run once per successful request, and each run redraws all three
        // spinners.
        ScheduleChoices.load(this, batchIds, batchNames, subjectIds, subjectNames, professorIds, professorNames, new Runnable() {
            @Override
            public void run() {
                showChoices();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes without setting a result, so the caller gets RESULT_CANCELED instead of filter
        // extras.
        finish();
        return true;
    }
}
