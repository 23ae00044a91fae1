/*
 * Stand-in for the haibin CalendarView library, which no registry serves: what the month and week
 * views share, a row of seven day cells and the paints their draw methods use.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

abstract class BaseView extends View {
    protected final Paint mCurMonthTextPaint = paint(0xff333333), mOtherMonthTextPaint = paint(0xffcccccc),
            mCurDayTextPaint = paint(0xff2196f3), mSelectTextPaint = paint(0xffffffff), mSelectedPaint = paint(0xff2196f3);
    protected int mItemWidth, mItemHeight;
    /** Baseline of the day text, from the top of its cell. */
    protected float mTextBaseLine;
    /** The calendar this view belongs to; it knows the selected and the marked days. */
    CalendarView owner;

    BaseView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (56 * density);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint}) {
            p.setTextSize(15 * density);
            p.setTextAlign(Paint.Align.CENTER);
        }
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    /** The days drawn, seven a row. */
    abstract List<Calendar> days();

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), mItemHeight * (days().size() / 7));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
    }

    /** A tap selects the day under it. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && owner != null && mItemWidth > 0) {
            int i = (int) e.getY() / mItemHeight * 7 + Math.min(6, (int) e.getX() / mItemWidth);
            if (e.getY() >= 0 && i >= 0 && i < days().size()) {
                owner.select(days().get(i), true);
            }
        }
        return true;
    }

    boolean isSelected(Calendar day) {
        return owner != null && day.equals(owner.selected);
    }

    boolean hasScheme(Calendar day) {
        return owner != null && owner.schemes.contains(day);
    }
}
