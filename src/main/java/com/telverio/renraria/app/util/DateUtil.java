/*
 * Formats dates with fixed patterns and moves a date to the first or last millisecond of its day.
 * A null date becomes an empty string or stays null. The day bounds use the device's default time
 * zone.
 */
package com.telverio.renraria.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day bounds.
 */
public class DateUtil {

    /**
     * Each constant holds a SimpleDateFormat pattern; the second one gives day-month-year and then
     * a 12-hour time with an AM/PM marker.
     */
    public enum DATE_FORMATS {
        EEE_MMM_DD_HH_MM_SS_Z_YYYY("EEE MMM dd HH:mm:ss z yyyy"),
        DD_MM_YYYY_HH_MM_A("dd-MM-yyyy hh:mm a");

        private final String pattern;

        DATE_FORMATS(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    /**
     * The date in the given format, or "" for a null date.
     */
    public static String dateToStr(Date date, DATE_FORMATS format) {
        if (date == null) {
            return "";
        }
        // Locale.US keeps day names, month names and the AM/PM marker in English whatever the
        // device language.
        return new SimpleDateFormat(format.getPattern(), Locale.US).format(date);
    }

    /**
     * 00:00:00.000 of the date's day; null stays null.
     */
    public static Date getStartOfDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 23:59:59.999 of the date's day; null stays null.
     */
    public static Date getEndOfDate(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the same Calendar steps as getStartOfDate, so together the two enclose one whole
        // day, inclusive, in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }
}
