/*
 * Stand-in for the haibin CalendarView library, which no registry serves: one day (month 1 to
 * 12); two days are equal when year, month and day are.
 */
package com.haibin.calendarview;

public class Calendar {
    private int year, month, day;
    /** Set by the view that shows this day: whether it lies in the month on display. */
    boolean currentMonth = true;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
                && day == now.get(java.util.Calendar.DATE);
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }
}
