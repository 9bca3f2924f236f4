// Stand-in for com.desai.vatsal.mydynamiccalendar.EventModel (MyDynamicCalendar library; not on
// Maven Central): one event, its date "dd-MM-yyyy", start and end "HH:mm", and name.
package com.desai.vatsal.mydynamiccalendar;

public class EventModel {
    private String strDate, strStartTime, strEndTime, strName;

    public EventModel(String strDate, String strStartTime, String strEndTime, String strName) {
        this.strDate = strDate;
        this.strStartTime = strStartTime;
        this.strEndTime = strEndTime;
        this.strName = strName;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getStrStartTime() {
        return strStartTime;
    }

    public String getStrEndTime() {
        return strEndTime;
    }

    public String getStrName() {
        return strName;
    }
}
