// Stand-in for com.desai.vatsal.mydynamiccalendar.GetEventListListener (MyDynamicCalendar library;
// not on Maven Central).
package com.desai.vatsal.mydynamiccalendar;

import java.util.ArrayList;

public interface GetEventListListener {
    void eventList(ArrayList<EventModel> eventList);
}
