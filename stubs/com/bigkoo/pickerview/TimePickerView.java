/*
 * Stand-in for the bigkoo Android-PickerView library, which no registry serves: picks a date and
 * time on wheels for the fields setType turns on (year, month, day, hour, minute, second), kept
 * within setRangDate, and reports it when confirmed.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final OnTimeSelectListener listener;
    private final Calendar start, end, date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];
    /** Whether every value carries its label (else the label stands beside the wheel). */
    private final boolean labelEach;

    private TimePickerView(Builder builder) {
        super(builder);
        listener = builder.listener;
        labelEach = !builder.centerLabel;
        start = builder.start != null ? builder.start : new GregorianCalendar(1900, 0, 1);
        end = builder.end != null ? builder.end : new GregorianCalendar(2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < 6; i++) {
            if (builder.type[i]) {
                wheels[i] = addWheel(LABELS[i]);
                wheels[i].setOnValueChangedListener((wheel, from, to) -> read());
            }
        }
        show(date);
    }

    public void setDate(Calendar date) {
        show(date);
    }

    /** Takes the wheels' values; a day past the month's end becomes its last day. */
    private void read() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DATE, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null && i != 2) {
                c.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        int day = wheels[2] != null ? wheels[2].getValue() : date.get(Calendar.DATE);
        c.set(Calendar.DATE, Math.min(day, c.getActualMaximum(Calendar.DATE)));
        show(c);
    }

    private void show(Calendar c) {
        date.setTime(c.before(start) ? start.getTime() : c.after(end) ? end.getTime() : c.getTime());
        int[] max = {end.get(Calendar.YEAR), 12, date.getActualMaximum(Calendar.DATE), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                int min = i == 0 ? start.get(Calendar.YEAR) : i < 3 ? 1 : 0;
                if (wheels[i].getMinValue() != min || wheels[i].getMaxValue() != max[i]) {
                    String[] names = labelEach ? new String[max[i] - min + 1] : null;
                    for (int v = 0; names != null && v < names.length; v++) {
                        names[v] = min + v + LABELS[i];
                    }
                    setValues(wheels[i], min, max[i], names);
                }
                wheels[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            }
        }
    }

    @Override
    void onSubmit(View v) {
        listener.onTimeSelect(date.getTime(), v);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute and second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The earliest and latest time that can be picked; null leaves that end open. */
        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
