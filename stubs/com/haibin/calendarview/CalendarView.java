/*
 * Stand-in for the haibin CalendarView library, which no registry serves: a row of weekday names
 * over the days of one month. A tapped day is selected and reported; showing another month is
 * reported too. The month view is the MonthView subclass named by the layout's plain attribute
 * month_view="full.class.Name" (a MonthView when none is named).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout {
    private final MonthView monthView;
    private int year, month;
    Calendar selected;
    List<Calendar> schemes = new ArrayList<>();
    private OnMonthChangeListener onMonthChangeListener;
    private OnDateSelectedListener onDateSelectedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        selected = day(now);
        year = selected.getYear();
        month = selected.getMonth();
        LinearLayout weekBar = new LinearLayout(context);
        for (char c : "日一二三四五六".toCharArray()) {
            TextView name = new TextView(context);
            name.setText(String.valueOf(c));
            name.setGravity(Gravity.CENTER);
            name.setPadding(0, 16, 0, 16);
            weekBar.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String name = attrs == null ? null : attrs.getAttributeValue(null, "month_view");
        try {
            monthView = name == null ? new MonthView(context) : (MonthView) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("month_view " + name, e);
        }
        monthView.owner = this;
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /** Marks these days (drawn through onDrawScheme and hasScheme). */
    public void setSchemeDate(List<Calendar> days) {
        schemes = new ArrayList<>(days);
        monthView.invalidate();
    }

    /** Shows the month of that day and selects it; month is 1 to 12. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        select(c, false);
    }

    void select(Calendar day, boolean isClick) {
        selected = day;
        boolean changed = day.getYear() != year || day.getMonth() != month;
        year = day.getYear();
        month = day.getMonth();
        monthView.invalidate();
        if (changed && onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(year, month);
        }
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(day, isClick);
        }
    }

    List<Calendar> monthDays() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(year, month - 1, 1);
        return days(first, true);
    }

    /** Six weeks from the Sunday before the first of c's month, or the week (from Sunday) of c. */
    static List<Calendar> days(java.util.Calendar c, boolean wholeMonth) {
        java.util.Calendar d = (java.util.Calendar) c.clone();
        if (wholeMonth) {
            d.set(java.util.Calendar.DATE, 1);
        }
        int month = d.get(java.util.Calendar.MONTH) + 1;
        d.add(java.util.Calendar.DATE, 1 - d.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> days = new ArrayList<>();
        for (int i = wholeMonth ? 42 : 7; i > 0; i--) {
            Calendar day = day(d);
            day.currentMonth = day.getMonth() == month;
            days.add(day);
            d.add(java.util.Calendar.DATE, 1);
        }
        return days;
    }

    private static Calendar day(java.util.Calendar c) {
        Calendar day = new Calendar();
        day.setYear(c.get(java.util.Calendar.YEAR));
        day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        day.setDay(c.get(java.util.Calendar.DATE));
        return day;
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }
}
