// Stand-in for com.desai.vatsal.mydynamiccalendar.AppConstants (MyDynamicCalendar library, the
// fork the app uses; not on Maven Central): the calendar's shared static state.
package com.desai.vatsal.mydynamiccalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AppConstants {

    /** The navigation position: the month, week or day the calendar shows. */
    public static Calendar main_calendar = Calendar.getInstance();

    /** Events drawn on the calendar; filled through MyDynamicCalendar.addEvent. */
    public static ArrayList<EventModel> eventList = new ArrayList<>();

    /** Exactly one is true for the mode the calendar is in. */
    public static boolean isShowMonth, isShowMonthWithBellowEvents, isShowWeek, isShowDay, isAgenda;

    /** Date key of events and of the date handed to OnWeekDayViewClickListener. */
    public static SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /** Day-precision format used to compare calendar days. */
    public static SimpleDateFormat sdfDate1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
}
