/*
 * Shows every page of one answer sheet as a vertical column of images. The toolbar carries the
 * student's and the quiz's names, and for each page index the matching JPEG is looked up on
 * external storage and loaded into a new full-width ImageView.
 */
package com.telverio.renraria.app.activity.stylus;

import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.telverio.renraria.app.R;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;

import java.io.File;

/**
 * The pages of an answer sheet (extra "assessmentPojo"), as the checking screen wrote them to
 * oxloop/annotation, one under the other, for checking with a stylus.
 */
public class StylusScalableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stylus_scalable);
        // The extra is required: getSerializableExtra returns null when it is absent, and the
        // toolbar lines below would then throw NullPointerException.
        AssessmentPojo assessmentPojo = (AssessmentPojo) getIntent().getSerializableExtra("assessmentPojo");
        Toolbar toolbar = findViewById(R.id.toolbar_stylus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(assessmentPojo.getUserName());
        getSupportActionBar().setSubtitle(assessmentPojo.getQuizName());
        LinearLayout pages = findViewById(R.id.ll_stylus_pages);
        // A null page list counts as zero pages, which leaves the column empty.
        int count = assessmentPojo.getAnswerSheetPages() == null ? 0 : assessmentPojo.getAnswerSheetPages().size();
        for (int i = 0; i < count; i++) {
            // Only the page count comes from the sheet. Each file is found by name: the sheet id,
            // then "A_", then the zero-based index. So page two of sheet x is xA_1.jpg.
            File page = new File(Environment.getExternalStorageDirectory() + File.separator + "oxloop/annotation",
                    assessmentPojo.get_id() + "A_" + i + ".jpg");
            ImageView image = new ImageView(this);
            // With adjustViewBounds and a wrapped height, each image keeps its aspect ratio at
            // full width.
            image.setAdjustViewBounds(true);
            image.setContentDescription("Page " + (i + 1));
            pages.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(page).into(image);
        }
    }
}
