/*
 * Measurement and layout each replay the same greedy walk over the children: both column heights
 * start at zero, and each visible child's height plus its vertical margins is added to whichever
 * column is shortest, so a child is placed in the column that measuring counted it in. No column
 * state survives between passes, because each pass rebuilds it from the children in order.
 * Children marked GONE are skipped by both walks and take no space. The layout-params overrides
 * give every child MarginLayoutParams, which both walks cast to.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in two columns like a staggered grid: each child goes under the column
 * that is shorter so far, at half the width less its margins. Children keep their order, so child
 * i is item i of the list that filled it. Call refresh after adding or changing children.
 */
public class RecycleViewLayout extends ViewGroup {

    /**
     * Sets the length of the heights arrays and the divisor in columnWidth.
     */
    private static final int COLUMNS = 2;

    public RecycleViewLayout(Context context) {
        super(context);
    }

    public RecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asks for a new measure and layout pass plus a redraw, so both column walks run again over
     * the current children.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * Integer division drops any remainder: for width 725 with padding 10 and 15, each column is
     * 700 / 2 = 350.
     */
    private int columnWidth(int width) {
        return (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Clamped at zero so a wide margin never yields a negative exact spec; with a 350
            // column and 8 px margins on each side, the child is measured at exactly 334.
            int childWidth = Math.max(0, columnWidth(width) - lp.leftMargin - lp.rightMargin);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            // Ties go to the lower index, so the first child takes column 0 and the second takes
            // column 1.
            int column = shortest(heights);
            heights[column] += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        // The taller column plus vertical padding is the wanted height, which resolveSize then
        // caps or overrides according to the parent's spec.
        int height = Math.max(heights[0], heights[1]) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Derived from the bounds given here rather than from the measure spec that onMeasure
        // used.
        int columnWidth = columnWidth(r - l);
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The same rule and the same child order as onMeasure put each child in the column it
            // was counted in.
            int column = shortest(heights);
            // With padding 10, column width 350 and margin 8, a child in column 1 has its left
            // edge at 10 + 350 + 8 = 368.
            int left = getPaddingLeft() + column * columnWidth + lp.leftMargin;
            int top = getPaddingTop() + heights[column] + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            heights[column] += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
    }

    /**
     * Returns the index of the smallest height and keeps the first one on ties: {120, 120} gives
     * 0, and {120, 90} gives 1.
     */
    private static int shortest(int[] heights) {
        int column = 0;
        for (int i = 1; i < heights.length; i++) {
            if (heights[i] < heights[column]) column = i;
        }
        return column;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Measuring forces the column width anyway, so only the wrapped height of these defaults takes
     * effect.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
