// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served by any registry), written from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker with year, month and day wheels (each text followed by its label). Submit calls
 * onTimeSelect with the picked day; the time of day is kept from the setDate calendar.
 */
public class TimePickerView extends BasePickerView {

    /** The wheels shown; only year-month-day is used. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final Calendar initial;
    private final String dayLabel;
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;

    private TimePickerView(Builder builder) {
        super(builder);
        listener = builder.listener;
        initial = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        dayLabel = builder.labels[2];

        yearWheel = addWheel();
        String[] years = new String[builder.endYear - builder.startYear + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = (builder.startYear + i) + builder.labels[0];
        }
        setTexts(yearWheel, years, builder.startYear);

        monthWheel = addWheel();
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = (i + 1) + builder.labels[1];
        }
        setTexts(monthWheel, months, 1);

        dayWheel = addWheel();
        int year = Math.min(Math.max(initial.get(Calendar.YEAR), builder.startYear), builder.endYear);
        yearWheel.setValue(year);
        monthWheel.setValue(initial.get(Calendar.MONTH) + 1);
        updateDays();
        dayWheel.setValue(initial.get(Calendar.DAY_OF_MONTH));

        for (NumberPicker wheel : new NumberPicker[]{yearWheel, monthWheel, dayWheel}) {
            wheel.setWrapSelectorWheel(builder.cyclic);
        }
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(dayUpdater);
        monthWheel.setOnValueChangedListener(dayUpdater);
    }

    /** Gives the day wheel as many days as the picked month has. */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(dayWheel.getValue(), count);
        boolean wrap = dayWheel.getWrapSelectorWheel();
        String[] days = new String[count];
        for (int i = 0; i < count; i++) {
            days[i] = (i + 1) + dayLabel;
        }
        setTexts(dayWheel, days, 1);
        dayWheel.setValue(Math.max(day, 1));
        dayWheel.setWrapSelectorWheel(wrap);
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (listener != null) {
            Calendar picked = (Calendar) initial.clone();
            picked.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
            listener.onTimeSelect(picked.getTime(), submitButton);
        }
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;
        private boolean cyclic;
        private int startYear = 1900;
        private int endYear = 2100;
        private Calendar date;
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        /** Background of the wheel area. */
        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        /** The date the wheels start on. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Labels after year, month, day, hour, minute and second; the last three are unused here. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
