// Stand-in for com.desai.vatsal.mydynamiccalendar.OnEventClickListener (MyDynamicCalendar library;
// not on Maven Central).
package com.desai.vatsal.mydynamiccalendar;

public interface OnEventClickListener {
    void onClick();

    void onLongClick();
}
