// Stand-in for com.desai.vatsal.mydynamiccalendar.OnDateClickListener (MyDynamicCalendar library;
// not on Maven Central): a tap or long press on a date cell.
package com.desai.vatsal.mydynamiccalendar;

import java.util.Date;

public interface OnDateClickListener {
    void onClick(Date date);

    void onLongClick(Date date);
}
