/*
 * Stand-in for the haibin CalendarView library, which no registry serves: the days of the month
 * on display, six rows of seven starting on Sunday. Each day is drawn by the three draw methods
 * (marks, then selection, then text), which subclasses override.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    @Override
    List<Calendar> days() {
        return owner == null ? CalendarView.days(java.util.Calendar.getInstance(), true) : owner.monthDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> days = days();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i % 7 * mItemWidth, y = i / 7 * mItemHeight;
            boolean scheme = hasScheme(day);
            if (scheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, scheme, isSelected(day) && onDrawSelected(canvas, day, x, y, scheme));
        }
    }

    /** Draws the selection behind the day; returns whether it did. */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, Math.min(mItemWidth, mItemHeight) / 2 - 4, mSelectedPaint);
        return true;
    }

    /** Marks a day given by setSchemeDate. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight * 5 / 6, mItemHeight / 20, mCurDayTextPaint);
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2, mTextBaseLine + y, isSelected ? mSelectTextPaint
                : calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
    }
}
