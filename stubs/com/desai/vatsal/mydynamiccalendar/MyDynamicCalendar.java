// Stand-in for com.desai.vatsal.mydynamiccalendar.MyDynamicCalendar (MyDynamicCalendar library, the
// fork the app uses; not on Maven Central). A calendar view with month, agenda (week strip), week
// and day modes that draws AppConstants.eventList for the range it shows. Only the members the app
// calls, built from the app's use of them.
package com.desai.vatsal.mydynamiccalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyDynamicCalendar extends LinearLayout {

    /** The date the calendar is focused on: the selected date, or the position after a move. */
    public static Date DATE;
    /** The selected date. */
    public static Date mDate;
    /** The selected date as text, "EEE MMM dd HH:mm:ss z yyyy". */
    public static String selectedDate;

    private static final List<String> holidayList = new ArrayList<>();

    /** Dates shown: 42 in month mode, 7 in week and agenda mode, none in day mode. */
    public List<DateModel> dateModelList = new ArrayList<>();
    /** Hour cells of the week or day view. */
    public List<ShowEventsModel> showEventsModelList = new ArrayList<>();

    public LinearLayout ll_next, ll_previous, lL_SelDate;
    public TextView tv_sel_date, tv_MarkAttendance;
    public ImageView iv_Group;

    private TextView tvTitle;
    private LinearLayout llHeader, llWeekDays, llContent;

    private OnDateClickListener onDateClickListener;
    private OnEventClickListener onEventClickListener;
    private OnWeekDayViewClickListener onWeekDayViewClickListener;

    private Integer calendarBg, headerBg, headerText, weekDayBg, weekDayText, datesBg, datesText,
            extraBg, extraText, currentBg, currentText, eventBg, eventText, holidayBg, holidayText,
            saturdayBg, saturdayText, sundayBg, sundayText, belowEventText, belowEventDivider;
    private boolean holidayClickable = true;
    private boolean redrawPosted;

    public MyDynamicCalendar(Context context) {
        super(context);
        init();
    }

    public MyDynamicCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // A newly shown calendar starts at today.
        AppConstants.main_calendar = Calendar.getInstance();

        llHeader = new LinearLayout(getContext());
        llHeader.setOrientation(HORIZONTAL);
        llHeader.setGravity(Gravity.CENTER_VERTICAL);
        ll_previous = navButton("<");
        tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextSize(16);
        ll_next = navButton(">");
        llHeader.addView(ll_previous, new LayoutParams(dp(48), dp(40)));
        llHeader.addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        llHeader.addView(ll_next, new LayoutParams(dp(48), dp(40)));
        addView(llHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        lL_SelDate = new LinearLayout(getContext());
        lL_SelDate.setOrientation(HORIZONTAL);
        lL_SelDate.setGravity(Gravity.CENTER_VERTICAL);
        lL_SelDate.setPadding(dp(8), dp(4), dp(8), dp(4));
        lL_SelDate.setBackgroundColor(Color.parseColor("#E3F2FD"));
        tv_sel_date = new TextView(getContext());
        tv_sel_date.setTextColor(Color.BLACK);
        tv_MarkAttendance = new TextView(getContext());
        tv_MarkAttendance.setText("Mark Attendance");
        tv_MarkAttendance.setTextColor(Color.parseColor("#0D47A1"));
        iv_Group = new ImageView(getContext());
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(Color.parseColor("#0D47A1"));
        iv_Group.setImageDrawable(icon);
        lL_SelDate.addView(tv_sel_date, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        lL_SelDate.addView(tv_MarkAttendance, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams iconParams = new LayoutParams(dp(20), dp(20));
        iconParams.leftMargin = dp(8);
        lL_SelDate.addView(iv_Group, iconParams);
        lL_SelDate.setVisibility(GONE);
        addView(lL_SelDate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llWeekDays = new LinearLayout(getContext());
        llWeekDays.setOrientation(HORIZONTAL);
        addView(llWeekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llContent = new LinearLayout(getContext());
        llContent.setOrientation(VERTICAL);
        addView(llContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout navButton(String text) {
        LinearLayout button = new LinearLayout(getContext());
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(18);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        // The label passes taps on to the control itself, whose click listener the app sets.
        label.setDuplicateParentStateEnabled(true);
        button.addView(label);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ------------------------------------------------------------------ modes

    /** Agenda mode: the week strip of main_calendar, with the date selected. */
    public void setSelectedDate(Date date) {
        buildWeekDates();
        showEventsModelList.clear();
        setMode(false, false, false, false, true);
        select(date);
        draw();
    }

    /** Month mode with the chosen day's events listed below by the app, with the date selected. */
    public void setSelectedDate1(Date date) {
        buildMonthDates();
        showEventsModelList.clear();
        setMode(false, true, false, false, false);
        select(date);
        draw();
    }

    public void showMonthView() {
        buildMonthDates();
        showEventsModelList.clear();
        setMode(true, false, false, false, false);
        focusOnPosition();
        draw();
    }

    public void showWeekView() {
        buildWeekDates();
        showEventsModelList.clear();
        for (DateModel day : dateModelList) {
            addHourCells(day.getDates());
        }
        setMode(false, false, true, false, false);
        focusOnPosition();
        draw();
    }

    public void showDayView() {
        dateModelList.clear();
        showEventsModelList.clear();
        addHourCells(startOfDay(AppConstants.main_calendar.getTime()));
        setMode(false, false, false, true, false);
        focusOnPosition();
        draw();
    }

    /** Moves one month forward ("add") or back ("sub") and shows that month. */
    public void setMonthViewWithBelowEvents(String sign) {
        AppConstants.main_calendar.add(Calendar.MONTH, "add".equals(sign) ? 1 : -1);
        buildMonthDates();
        showEventsModelList.clear();
        setMode(false, true, false, false, false);
        focusOnPosition();
        draw();
    }

    /** Moves one week forward or back and shows the week grid. */
    public void setWeekView(String sign) {
        AppConstants.main_calendar.add(Calendar.DAY_OF_MONTH, "add".equals(sign) ? 7 : -7);
        showWeekView();
    }

    /** Moves one day forward or back and shows that day. */
    public void setDayView(String sign) {
        AppConstants.main_calendar.add(Calendar.DAY_OF_MONTH, "add".equals(sign) ? 1 : -1);
        showDayView();
    }

    /** Moves one week forward or back and shows that week's strip. */
    public void setAgendaView(String sign) {
        AppConstants.main_calendar.add(Calendar.DAY_OF_MONTH, "add".equals(sign) ? 7 : -7);
        buildWeekDates();
        showEventsModelList.clear();
        setMode(false, false, false, false, true);
        focusOnPosition();
        draw();
    }

    private void setMode(boolean month, boolean monthBelow, boolean week, boolean day, boolean agenda) {
        AppConstants.isShowMonth = month;
        AppConstants.isShowMonthWithBellowEvents = monthBelow;
        AppConstants.isShowWeek = week;
        AppConstants.isShowDay = day;
        AppConstants.isAgenda = agenda;
    }

    private void select(Date date) {
        mDate = date;
        DATE = date;
        selectedDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).format(date);
        tv_sel_date.setText(AppConstants.sdfDate.format(date));
        tv_sel_date.setVisibility(VISIBLE);
        lL_SelDate.setVisibility(VISIBLE);
    }

    private void focusOnPosition() {
        DATE = AppConstants.main_calendar.getTime();
        lL_SelDate.setVisibility(GONE);
    }

    private void buildMonthDates() {
        dateModelList.clear();
        Calendar cal = (Calendar) AppConstants.main_calendar.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            dateModelList.add(new DateModel(startOfDay(cal.getTime())));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void buildWeekDates() {
        dateModelList.clear();
        Calendar cal = (Calendar) AppConstants.main_calendar.clone();
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 7; i++) {
            dateModelList.add(new DateModel(startOfDay(cal.getTime())));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void addHourCells(Date day) {
        for (int hour = 0; hour < 24; hour++) {
            showEventsModelList.add(new ShowEventsModel(day, String.format(Locale.ENGLISH, "%02d:00", hour)));
        }
    }

    private static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // ------------------------------------------------------------------ events and listeners

    /**
     * Adds an event: date "dd-MM-yyyy", start and end "HH:mm" (trailing text is ignored), name.
     * An event with an empty argument is skipped. getEventList redraws the grid.
     */
    public void addEvent(String date, String startTime, String endTime, String name) {
        if (isEmpty(date) || isEmpty(startTime) || isEmpty(endTime) || isEmpty(name)) {
            return;
        }
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        try {
            Date day = AppConstants.sdfDate.parse(date.trim());
            Date start = time.parse(startTime.trim());
            Date end = time.parse(endTime.trim());
            AppConstants.eventList.add(new EventModel(AppConstants.sdfDate.format(day), time.format(start), time.format(end), name));
        } catch (ParseException e) {
            // An event whose date or time cannot be read is not added.
        }
    }

    /** Redraws the shown grid with the current events and hands the list to the listener. */
    public void getEventList(GetEventListListener listener) {
        draw();
        if (listener != null) {
            listener.eventList(AppConstants.eventList);
        }
    }

    /** Adds a holiday given as "d-M-yyyy". */
    public void addHoliday(String date) {
        try {
            holidayList.add(AppConstants.sdfDate.format(new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH).parse(date)));
        } catch (ParseException e) {
            // An unreadable holiday is ignored.
        }
        redraw();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        onEventClickListener = listener;
    }

    public void setOnWeekDayViewClickListener(OnWeekDayViewClickListener listener) {
        onWeekDayViewClickListener = listener;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ------------------------------------------------------------------ colours

    public void setCalendarBackgroundColor(String color) {
        calendarBg = Color.parseColor(color);
        redraw();
    }

    public void setHeaderBackgroundColor(int color) {
        headerBg = color;
        redraw();
    }

    public void setHeaderTextColor(String color) {
        headerText = Color.parseColor(color);
        redraw();
    }

    public void setWeekDayLayoutBackgroundColor(String color) {
        weekDayBg = Color.parseColor(color);
        redraw();
    }

    public void setWeekDayLayoutTextColor(String color) {
        weekDayText = Color.parseColor(color);
        redraw();
    }

    public void isSaturdayOff(boolean off, String bgColor, String textColor) {
        isSaturdayOff(off, Color.parseColor(bgColor), Color.parseColor(textColor));
    }

    public void isSaturdayOff(boolean off, int bgColor, int textColor) {
        saturdayBg = off ? bgColor : null;
        saturdayText = off ? textColor : null;
        redraw();
    }

    public void isSundayOff(boolean off, String bgColor, String textColor) {
        isSundayOff(off, Color.parseColor(bgColor), Color.parseColor(textColor));
    }

    public void isSundayOff(boolean off, int bgColor, int textColor) {
        sundayBg = off ? bgColor : null;
        sundayText = off ? textColor : null;
        redraw();
    }

    public void setExtraDatesOfMonthBackgroundColor(int color) {
        extraBg = color;
        redraw();
    }

    public void setExtraDatesOfMonthTextColor(int color) {
        extraText = color;
        redraw();
    }

    public void setDatesOfMonthBackgroundColor(String color) {
        datesBg = Color.parseColor(color);
        redraw();
    }

    public void setDatesOfMonthTextColor(String color) {
        datesText = Color.parseColor(color);
        redraw();
    }

    public void setCurrentDateBackgroundColor(int color) {
        currentBg = color;
        redraw();
    }

    public void setCurrentDateTextColor(String color) {
        currentText = Color.parseColor(color);
        redraw();
    }

    public void setEventCellBackgroundColor(String color) {
        eventBg = Color.parseColor(color);
        redraw();
    }

    public void setEventCellTextColor(String color) {
        eventText = Color.parseColor(color);
        redraw();
    }

    /** The app lists the day's events below the calendar itself, so these are only kept. */
    public void setBelowMonthEventTextColor(String color) {
        belowEventText = Color.parseColor(color);
    }

    public void setBelowMonthEventDividerColor(String color) {
        belowEventDivider = Color.parseColor(color);
    }

    public void setHolidayCellBackgroundColor(String color) {
        holidayBg = Color.parseColor(color);
        redraw();
    }

    public void setHolidayCellTextColor(String color) {
        holidayText = Color.parseColor(color);
        redraw();
    }

    public void setHolidayCellClickable(boolean clickable) {
        holidayClickable = clickable;
        redraw();
    }

    private static int or(Integer value, int fallback) {
        return value != null ? value : fallback;
    }

    // ------------------------------------------------------------------ drawing

    /** Redraws once after a run of style changes. */
    private void redraw() {
        if (!redrawPosted) {
            redrawPosted = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (redrawPosted) {
                        draw();
                    }
                }
            });
        }
    }

    private void draw() {
        redrawPosted = false;
        if (llContent == null) {
            return;
        }
        setBackgroundColor(or(calendarBg, Color.WHITE));
        llHeader.setBackgroundColor(or(headerBg, Color.parseColor("#1565C0")));
        int headerColor = or(headerText, Color.WHITE);
        tvTitle.setTextColor(headerColor);
        ((TextView) ll_previous.getChildAt(0)).setTextColor(headerColor);
        ((TextView) ll_next.getChildAt(0)).setTextColor(headerColor);
        llContent.removeAllViews();

        if (AppConstants.isShowDay) {
            tvTitle.setText(new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH).format(AppConstants.main_calendar.getTime()));
            llWeekDays.setVisibility(GONE);
            drawHours(java.util.Collections.singletonList(startOfDay(AppConstants.main_calendar.getTime())));
        } else if (AppConstants.isShowWeek) {
            tvTitle.setText(rangeTitle());
            drawWeekDays(true);
            List<Date> days = new ArrayList<>();
            for (DateModel model : dateModelList) {
                days.add(model.getDates());
            }
            drawHours(days);
        } else if (AppConstants.isAgenda) {
            tvTitle.setText(rangeTitle());
            drawWeekDays(false);
            drawDateRow(0, false);
        } else if (AppConstants.isShowMonth || AppConstants.isShowMonthWithBellowEvents) {
            tvTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(AppConstants.main_calendar.getTime()));
            drawWeekDays(false);
            for (int row = 0; row * 7 < dateModelList.size(); row++) {
                drawDateRow(row * 7, true);
            }
        }
    }

    private String rangeTitle() {
        if (dateModelList.isEmpty()) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        return format.format(dateModelList.get(0).getDates()) + " - " + format.format(dateModelList.get(dateModelList.size() - 1).getDates())
                + new SimpleDateFormat(" yyyy", Locale.ENGLISH).format(dateModelList.get(dateModelList.size() - 1).getDates());
    }

    private void drawWeekDays(boolean withHourColumn) {
        llWeekDays.removeAllViews();
        llWeekDays.setVisibility(VISIBLE);
        llWeekDays.setBackgroundColor(or(weekDayBg, Color.parseColor("#E0E0E0")));
        if (withHourColumn) {
            llWeekDays.addView(new View(getContext()), new LayoutParams(dp(44), 1));
        }
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat dayNumber = new SimpleDateFormat("EEE d", Locale.ENGLISH);
        for (int i = 0; i < 7 && i < dateModelList.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, dp(4), 0, dp(4));
            tv.setTextColor(or(weekDayText, Color.BLACK));
            tv.setText((withHourColumn ? dayNumber : dayName).format(dateModelList.get(i).getDates()));
            llWeekDays.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private List<EventModel> eventsOn(String day) {
        List<EventModel> list = new ArrayList<>();
        for (EventModel event : AppConstants.eventList) {
            if (day.equals(event.getStrDate())) {
                list.add(event);
            }
        }
        return list;
    }

    /** One row of seven date cells starting at dateModelList[from]. */
    private void drawDateRow(int from, boolean monthGrid) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        String today = AppConstants.sdfDate.format(new Date());
        String selected = mDate != null ? AppConstants.sdfDate.format(mDate) : null;
        int month = AppConstants.main_calendar.get(Calendar.MONTH);
        Calendar cal = Calendar.getInstance();
        for (int i = from; i < from + 7 && i < dateModelList.size(); i++) {
            final Date date = dateModelList.get(i).getDates();
            cal.setTime(date);
            String key = AppConstants.sdfDate.format(date);
            List<EventModel> events = eventsOn(key);
            boolean holiday = holidayList.contains(key);

            int bg = or(datesBg, Color.WHITE);
            int text = or(datesText, Color.BLACK);
            if (monthGrid && cal.get(Calendar.MONTH) != month) {
                bg = or(extraBg, Color.parseColor("#F5F5F5"));
                text = or(extraText, Color.GRAY);
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && saturdayBg != null) {
                bg = saturdayBg;
                text = saturdayText;
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && sundayBg != null) {
                bg = sundayBg;
                text = sundayText;
            }
            if (holiday) {
                bg = or(holidayBg, Color.parseColor("#FFCDD2"));
                text = or(holidayText, Color.BLACK);
            }
            if (!events.isEmpty()) {
                bg = or(eventBg, Color.parseColor("#BBDEFB"));
                text = or(eventText, Color.BLACK);
            }
            if (key.equals(today)) {
                bg = or(currentBg, Color.parseColor("#1565C0"));
                text = or(currentText, Color.WHITE);
            }

            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, dp(4), 0, dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(bg);
            if (key.equals(selected) && lL_SelDate.getVisibility() == VISIBLE) {
                background.setStroke(dp(2), Color.parseColor("#FF6F00"));
            }
            cell.setBackground(background);
            cell.setContentDescription(key);

            TextView number = new TextView(getContext());
            number.setGravity(Gravity.CENTER);
            number.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            number.setTextColor(text);
            cell.addView(number);
            TextView marker = new TextView(getContext());
            marker.setGravity(Gravity.CENTER);
            marker.setTextSize(10);
            marker.setTextColor(text);
            marker.setText(events.isEmpty() ? " " : "\u25CF " + events.size());
            cell.addView(marker);

            if (!holiday || holidayClickable) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDateClickListener != null) {
                            onDateClickListener.onClick(date);
                        }
                    }
                });
                cell.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onDateClickListener != null) {
                            onDateClickListener.onLongClick(date);
                        }
                        return true;
                    }
                });
            }
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(1, 1, 1, 1);
            row.addView(cell, params);
        }
        llContent.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 24 hour rows with one cell per day; a cell lists the events starting in that hour. */
    private void drawHours(List<Date> days) {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        for (int hour = 0; hour < 24; hour++) {
            final String time = String.format(Locale.ENGLISH, "%02d:00", hour);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            TextView label = new TextView(getContext());
            label.setText(time);
            label.setTextSize(11);
            label.setTextColor(Color.DKGRAY);
            label.setPadding(dp(4), dp(6), dp(4), dp(6));
            row.addView(label, new LayoutParams(dp(44), LayoutParams.WRAP_CONTENT));
            for (Date day : days) {
                final String key = AppConstants.sdfDate.format(day);
                StringBuilder names = new StringBuilder();
                for (EventModel event : eventsOn(key)) {
                    if (event.getStrStartTime().startsWith(time.substring(0, 3))) {
                        if (names.length() > 0) {
                            names.append('\n');
                        }
                        names.append(days.size() == 1
                                ? event.getStrName() + "  " + event.getStrStartTime() + " - " + event.getStrEndTime()
                                : event.getStrName());
                    }
                }
                TextView cell = new TextView(getContext());
                cell.setText(names);
                cell.setTextSize(days.size() == 1 ? 14 : 10);
                cell.setMinHeight(dp(36));
                cell.setPadding(dp(4), dp(2), dp(4), dp(2));
                cell.setContentDescription(key + " " + time);
                GradientDrawable background = new GradientDrawable();
                background.setColor(names.length() > 0 ? or(eventBg, Color.parseColor("#BBDEFB")) : Color.WHITE);
                background.setStroke(1, Color.parseColor("#E0E0E0"));
                cell.setBackground(background);
                cell.setTextColor(names.length() > 0 ? or(eventText, Color.BLACK) : Color.BLACK);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onWeekDayViewClickListener != null) {
                            onWeekDayViewClickListener.onClick(key, time);
                        }
                    }
                });
                cell.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onWeekDayViewClickListener != null) {
                            onWeekDayViewClickListener.onLongClick(key, time);
                        }
                        return true;
                    }
                });
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        llContent.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
