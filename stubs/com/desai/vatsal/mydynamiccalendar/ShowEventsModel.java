// Stand-in for com.desai.vatsal.mydynamiccalendar.ShowEventsModel (MyDynamicCalendar library; not
// on Maven Central): one hour cell of the day or week view.
package com.desai.vatsal.mydynamiccalendar;

import java.util.Date;

public class ShowEventsModel {
    private Date dates;
    private String time;

    public ShowEventsModel(Date dates, String time) {
        this.dates = dates;
        this.time = time;
    }

    public Date getDates() {
        return dates;
    }

    public String getTime() {
        return time;
    }
}
