/*
 * Draws a month grid of diary days. Each cell is a circle, and days on the same list are joined by
 * bars to their neighbours. The static lists schemeDateYes and schemeDateNo must be set before the
 * grid draws. onDrawText looks up each day's list membership and that of its previous and next
 * dates (found through neighbour) to pick a colour and the bars to draw. Today's cell shows a
 * fixed label in place of its number, matched against a date captured when the view is built.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

import java.util.List;

public class CustMonthView extends MonthView {

    /**
     * Pixel sizes converted once from density-independent units in the constructor; dp5 insets the
     * bars from the cell's top and bottom, and dp20 is the radius of every circle drawn here.
     */
    int dp5 = 0;
    int dp10 = 0;
    int dp20 = 0;
    int dp25 = 0;
    private Paint mTextPaint = new Paint();
    private Paint mSchemeBasicPaint = new Paint();

    /**
     * Static, so every instance reads the same lists. null is treated as an empty list. Lookups
     * use contains, so they rely on Calendar equality matching freshly built objects that hold
     * only year, month and day.
     */
    public static List<Calendar> schemeDateYes; // 有日记的日期--成功或高于Now
    public static List<Calendar> schemeDateNo; // 有日记的日期--失败或低于Now

    /**
     * Set in the constructor from mRadio and the scheme paint's font metrics; mPadding and mRadio
     * are pixel sizes from 4dp and 7dp.
     */
    float mSchemeBaseLine = 0.0F;
    int mPadding = 0;
    int mRadio = 0;

    public CustMonthView(Context context) {
        super(context);
        dp5 = ToolUtil.dip2px(getContext(), 5);
        dp10 = ToolUtil.dip2px(getContext(), 10);
        dp20 = ToolUtil.dip2px(getContext(), 20);
        dp25 = ToolUtil.dip2px(getContext(), 25);

        mTextPaint.setTextSize(ToolUtil.dip2px(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = ToolUtil.dip2px(getContext(), 7);
        mPadding = ToolUtil.dip2px(getContext(), 4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Baseline = radius (7dp) minus the font descent, plus half the full font height (bottom -
        // top), plus 1dp. The metrics are read before any text size is set on mSchemeBasicPaint,
        // so they reflect its default size.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + ToolUtil.dip2px(getContext(), 1);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The selection mark is a filled circle of radius dp20 at the cell centre, in the
        // blue_text colour; onDrawText uses mSelectedPaint again for selected cells.
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(getResources().getColor(R.color.blue_text));
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, dp20, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        mSchemeBasicPaint.setColor(getResources().getColor(R.color.red));
    }

    /**
     * Java runs field initializers and instance blocks in textual order. The block below must stay
     * after this declaration, or the "= null" would overwrite the date it sets.
     */
    Calendar calendarCurrentDay = null;

    { // 初始化当天
        calendarCurrentDay = new Calendar();

        java.util.Calendar calendar = java.util.Calendar.getInstance( );
        calendarCurrentDay.setYear(calendar.get(java.util.Calendar.YEAR));
        calendarCurrentDay.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);// 月要+1
        calendarCurrentDay.setDay(calendar.get(java.util.Calendar.DATE));
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                              boolean isSelected) {
        // Horizontal centre of the cell, used as the x for the day text.
        final int cx = x + mItemWidth / 2;
        String day = String.valueOf(calendar.getDay());
        // Equality with the date captured at construction decides which cell gets the label in
        // place of its number.
        if (calendar.equals(calendarCurrentDay)) day = "今"; // 当天显示"今"

        // Days on a list are drawn as a circle plus half-width bars towards any neighbour on the
        // same list. Two consecutive days therefore form one continuous band: the right half of
        // one cell meets the left half of the next.
        if (hasScheme) {
            if (isSchemeYes(calendar)) { // 成功或高于Now
                mSchemeBasicPaint.setColor(getResources().getColor(R.color.cust_calendar_scheme_bg_yes));

                if (isPreHasSchemeYes(calendar)) { // 前一天有日记
                    // Left half bar, from the cell's left edge to its centre, inset dp5 at top and
                    // bottom.
                    canvas.drawRect(x, y + dp5, mItemWidth / 2 + x, y + mItemHeight - dp5, mSchemeBasicPaint);
                }
                if (isNexHasSchemeYes(calendar)) { // 后一天有日记
                    canvas.drawRect(mItemWidth / 2 + x, y + dp5, mItemWidth + x, y + mItemHeight - dp5, mSchemeBasicPaint);
                }
            } else if (isSchemeNo(calendar)) { // 失败或低于
                mSchemeBasicPaint.setColor(getResources().getColor(R.color.cust_calendar_scheme_bg_no));

                if (isPreHasSchemeNo(calendar)) { // 前一天有日记
                    canvas.drawRect(x, y + dp5, mItemWidth / 2 + x, y + mItemHeight - dp5, mSchemeBasicPaint);
                }
                if (isNexHasSchemeNo(calendar)) { // 后一天有日记
                    canvas.drawRect(mItemWidth / 2 + x, y + dp5, mItemWidth + x, y + mItemHeight - dp5, mSchemeBasicPaint);
                }
            }

            // Drawn after the bars, so the circle covers their inner ends. It uses whatever colour
            // mSchemeBasicPaint holds at this point.
            canvas.drawCircle(mItemWidth / 2 + x, mItemHeight / 2 + y, dp20, mSchemeBasicPaint);
        }
        // A selected cell gets the selection circle on top of any scheme circle (same dp20
        // radius), then the select text paint.
        if (isSelected) {
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, dp20, mSelectedPaint);
            canvas.drawText(day, cx, mTextBaseLine + y,
                        mSelectTextPaint);
        } else {
            // Paint precedence: the library's current-day flag first, then current month, then
            // days of the adjacent months.
            canvas.drawText(day, cx, mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /** 是否有日记-成功或高于Now
     */
    private boolean isSchemeYes(Calendar calendar) {
        if (schemeDateYes != null)
            return schemeDateYes.contains(calendar);
        else
            return false;
    }

    /** 是否有日记-失败或低于Now
     */
    private boolean isSchemeNo(Calendar calendar) {
        if (schemeDateNo != null)
            return schemeDateNo.contains(calendar);
        else
            return false;
    }

    private boolean isPreHasScheme(Calendar calendar) {
        boolean result1 = false;
        Calendar calendarTemp = new Calendar();
        calendarTemp.setYear(calendar.getYear());
        calendarTemp.setMonth(calendar.getMonth());
        calendarTemp.setDay(calendar.getDay() - 1);

        if (schemeDateYes != null)
            result1 = schemeDateYes.contains(calendarTemp);
        if (schemeDateNo != null)
            return schemeDateNo.contains(calendarTemp);
        return result1;
    }

    private boolean isNexHasScheme(Calendar calendar) {
        boolean result1 = false;
        Calendar calendarTemp = new Calendar();
        calendarTemp.setYear(calendar.getYear());
        calendarTemp.setMonth(calendar.getMonth());
        calendarTemp.setDay(calendar.getDay() + 1);

        if (schemeDateYes != null)
            result1 = schemeDateYes.contains(calendarTemp);
        if (schemeDateNo != null)
            return schemeDateNo.contains(calendarTemp);
        return result1;
    }

    /**
     * Returns the date delta days away as a new Calendar holding only year, month and day, so the
     * result can be matched with contains.
     */
    private Calendar neighbour(Calendar calendar, int delta) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Clears every field, time of day included, so only the date set next affects the result.
        c.clear();
        // java.util.Calendar months are zero-based, hence -1 here and +1 when reading back. add()
        // rolls over months and years: month 3 day 1 with delta -1 gives month 2's last day, and
        // month 12 day 31 with delta +1 gives month 1 day 1 of the next year.
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        c.add(java.util.Calendar.DATE, delta);
        Calendar result = new Calendar();
        result.setYear(c.get(java.util.Calendar.YEAR));
        result.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        result.setDay(c.get(java.util.Calendar.DATE));
        return result;
    }

    // YES
    private boolean isPreHasSchemeYes(Calendar calendar) {
        // Checks only the Yes list, so a Yes day never bridges to a No neighbour and the bar
        // colour always matches the day's own group. The neighbour is the previous or next
        // calendar date, rolling over month and year boundaries.
        if (schemeDateYes != null) {
            Calendar calendarTemp = neighbour(calendar, -1);
            return schemeDateYes.contains(calendarTemp);
        } else
            return false;
    }

    /**
     * Same as isPreHasSchemeYes but for the following date; it drives the right half bar.
     */
    private boolean isNexHasSchemeYes(Calendar calendar) {
        if (schemeDateYes != null) {
            Calendar calendarTemp = neighbour(calendar, 1);
            return schemeDateYes.contains(calendarTemp);
        } else
            return false;
    }

    // NO
    private boolean isPreHasSchemeNo(Calendar calendar) {
        // No-list counterparts of the two Yes checks, so a No day joins only No neighbours.
        if (schemeDateNo != null) {
            Calendar calendarTemp = neighbour(calendar, -1);
            return schemeDateNo.contains(calendarTemp);
        } else
            return false;
    }

    private boolean isNexHasSchemeNo(Calendar calendar) {
        if (schemeDateNo != null) {
            Calendar calendarTemp = neighbour(calendar, 1);
            return schemeDateNo.contains(calendarTemp);
        } else
            return false;
    }
}
