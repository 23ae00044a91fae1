/*
 * Stand-in for the haibin CalendarView library, which no registry serves: one row, the week
 * (Sunday first) of the selected day, each day drawn by the subclass's draw methods (marks, then
 * selection, then text).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    List<Calendar> days() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        if (owner != null) {
            day.set(owner.selected.getYear(), owner.selected.getMonth() - 1, owner.selected.getDay());
        }
        return CalendarView.days(day, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> days = days();
        for (int i = 0; i < 7; i++) {
            Calendar day = days.get(i);
            boolean scheme = hasScheme(day);
            if (scheme) {
                onDrawScheme(canvas, day, i * mItemWidth);
            }
            onDrawText(canvas, day, i * mItemWidth, scheme, isSelected(day) && onDrawSelected(canvas, day, i * mItemWidth, scheme));
        }
    }

    /** Draws the selection behind the day; returns whether it did. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
