// Stand-in for com.desai.vatsal.mydynamiccalendar.OnWeekDayViewClickListener (MyDynamicCalendar
// library; not on Maven Central): a tap on an hour cell, with date "dd-MM-yyyy" and time "HH:00".
package com.desai.vatsal.mydynamiccalendar;

public interface OnWeekDayViewClickListener {
    void onClick(String date, String time);

    void onLongClick(String date, String time);
}
