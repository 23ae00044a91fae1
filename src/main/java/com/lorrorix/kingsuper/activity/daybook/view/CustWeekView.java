/*
 * Week view whose hooks draw nothing. onDrawSelected returns false, and onDrawScheme and
 * onDrawText are empty, so week rows show none of the month view's circles, bars or text.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class CustWeekView extends WeekView {


    public CustWeekView(Context context) {
        super(context);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {

    }
}
