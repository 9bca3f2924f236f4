// Stand-in for com.desai.vatsal.mydynamiccalendar.DateModel (MyDynamicCalendar library; not on
// Maven Central): one date cell of the month, week or agenda grid.
package com.desai.vatsal.mydynamiccalendar;

import java.util.Date;

public class DateModel {
    private Date dates;

    public DateModel(Date dates) {
        this.dates = dates;
    }

    public Date getDates() {
        return dates;
    }
}
