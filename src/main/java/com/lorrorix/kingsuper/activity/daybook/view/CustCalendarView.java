/*
 * Subclass of the library's CalendarView that adds no behaviour of its own. Both constructors pass
 * straight to the parent, so it can be created from code or from XML layouts.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.haibin.calendarview.CalendarView;

public class CustCalendarView extends CalendarView {

    public CustCalendarView(@NonNull Context context) {
        super(context);
    }

    public CustCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
