package com.telverio.renraria.app.util;

/**
 * Enumerations shared with the server; the constant names are the JSON values.
 */
public class CoreEnum {

    public enum DEVICE_TYPE {
        AA
    }

    /**
     * FileDetailView.tvcftype values.
     */
    public enum FILE_TYPE {
        DIRECTORY, FILE, QUIZ, INSTITUTE, FEATURED, MEETING
    }

    public enum EXAM_TYPE {
        BASIC, PROFESSIONAL, SUBJECTIVE
    }

    public enum CALENDAR_EVENT {
        LECTURE, EXAM
    }

    public enum QUIZ_SET {
        QUIZ
    }

    public enum REPORT_TYPE {
        IMMEDIATE
    }
}
