// Stand-in for the haibin CalendarView 3.x library (com.haibin.calendarview, not served by any registry), written from the app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A month calendar drawn by the framework android.widget.CalendarView. Today is selected at start.
 * onDateSelected(day, true) follows a tap on a day; onDateSelected(day, false) follows
 * setOnDateSelectedListener (with the current selection) and scrollToCalendar. onMonthChange is
 * called by scrollToCalendar, before onDateSelected, when the new day is in another month than the
 * selected one (the framework widget does not report the user's paging between months).
 */
public class CalendarView extends FrameLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final android.widget.CalendarView monthView;
    private Calendar selected;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected = new Calendar(getCurYear(), getCurMonth(), getCurDay());
        monthView = new android.widget.CalendarView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The framework widget starts at its own clock's today, which under Robolectric is not this one.
        monthView.setDate(java.util.Calendar.getInstance().getTimeInMillis(), false, true);
        monthView.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                selected = new Calendar(year, month + 1, dayOfMonth);
                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(selected, true);
                }
            }
        });
    }

    /** Also calls the listener at once with the selected day (today at start), isClick false. */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
        if (listener != null) {
            listener.onDateSelected(selected, false);
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Today's month, 1-based. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Selects and shows the day (month 1-based; a day past the month's end rolls into the next month). */
    public void scrollToCalendar(int year, int month, int day) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        Calendar target = new Calendar(date.get(java.util.Calendar.YEAR),
                date.get(java.util.Calendar.MONTH) + 1, date.get(java.util.Calendar.DAY_OF_MONTH));
        boolean monthChanged = target.getYear() != selected.getYear() || target.getMonth() != selected.getMonth();
        selected = target;
        monthView.setDate(date.getTimeInMillis(), false, true);
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(target.getYear(), target.getMonth());
        }
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(target, false);
        }
    }
}
