package com.telverio.renraria.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionPojo;

import java.util.Map;

/**
 * Quiz helpers.
 */
public class Utils {

    /** The application, kept by getScreenSize for getString. */
    private static Context appContext;

    /** {width, height} of the activity's display in pixels; also keeps the application for getString. */
    public static int[] getScreenSize(Activity activity) {
        appContext = activity.getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** A string resource of the application kept by getScreenSize. */
    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    /**
     * A comprehension (passage) question only carries the passage; the questions that belong to it
     * point to it through compParentRef. Its qtype "type" is "comprehension".
     */
    public static boolean isComprehensionQuestion(QuizQuestionPojo question) {
        return question.getQtype() instanceof Map
                && "comprehension".equalsIgnoreCase((String) ((Map) question.getQtype()).get("type"));
    }

    public static boolean isProfessionalExam(QuizPojo quizPojo) {
        return quizPojo.getExamType() == CoreEnum.EXAM_TYPE.PROFESSIONAL;
    }
}
