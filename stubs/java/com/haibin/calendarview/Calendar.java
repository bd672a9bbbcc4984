// Stand-in for the haibin CalendarView 3.x library (com.haibin.calendarview, not served by any registry), written from the app's calls.
package com.haibin.calendarview;

import java.io.Serializable;

/** A day of the calendar; the month is 1-based. */
public class Calendar implements Serializable {

    private final int year;
    private final int month;
    private final int day;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Whether this is today's date. */
    public boolean isCurrentDay() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        return year == today.get(java.util.Calendar.YEAR)
                && month == today.get(java.util.Calendar.MONTH) + 1
                && day == today.get(java.util.Calendar.DAY_OF_MONTH);
    }
}
