package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that folds text longer than its fold lines (the maxLines it is given, else 3) to
 * those lines ending in "…" and the unfold text. Touching the unfold text calls the
 * OnMoreClickListener when one is set, and otherwise shows the whole text followed by the fold
 * text, which folds it again.
 */
public class FolderTextView extends TextView {

    private static final int TOGGLE_COLOR = 0xFF3F7BD0;

    private int foldLines = 3;
    /** No initializer: TextView's constructor has already set it through setText. */
    private CharSequence fullText;
    private String foldText = "", unFoldText = "";
    private boolean unfolded = false;
    /** Where the fold or unfold text starts in what is shown, or -1 when none is shown. */
    private int toggleStart = -1;
    private int measuredWidth = -1;
    private OnMoreClickListener onMoreClickListener;

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    public FolderTextView(Context context) {
        this(context, null);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maxLines = getMaxLines();
        if (maxLines > 0 && maxLines < Integer.MAX_VALUE) foldLines = maxLines;
        setMaxLines(Integer.MAX_VALUE);
    }

    public void setFoldText(String foldText) {
        this.foldText = foldText;
        refold();
    }

    public void setUnFoldText(String unFoldText) {
        this.unFoldText = unFoldText;
        refold();
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text == null ? "" : text;
        unfolded = false;
        super.setText(text, type);
        refold();
    }

    private void refold() {
        measuredWidth = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0 && width != measuredWidth) {
            measuredWidth = width;
            super.setText(fold(width), BufferType.SPANNABLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private CharSequence fold(int width) {
        toggleStart = -1;
        if (lines(fullText, width) <= foldLines) return fullText;
        SpannableStringBuilder shown;
        if (unfolded) {
            shown = new SpannableStringBuilder(fullText).append(" ");
            toggleStart = shown.length();
            shown.append(foldText);
        } else {
            String tail = "…" + unFoldText;
            int end = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineEnd(foldLines - 1);
            do {
                shown = new SpannableStringBuilder(TextUtils.concat(fullText.subSequence(0, end), tail));
                end--;
            } while (end > 0 && lines(shown, width) > foldLines);
            toggleStart = shown.length() - unFoldText.length();
        }
        shown.setSpan(new ForegroundColorSpan(TOGGLE_COLOR), toggleStart,
                shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return shown;
    }

    private int lines(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineCount();
    }

    /**
     * A touch on the fold or unfold text toggles; any other touch goes to the view as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (toggleStart >= 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && getOffsetForPosition(event.getX(), event.getY()) >= toggleStart) {
            if (action == MotionEvent.ACTION_DOWN) {
                super.onTouchEvent(event);
            } else {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (!unfolded && onMoreClickListener != null) {
                    onMoreClickListener.onMoreClick();
                } else {
                    unfolded = !unfolded;
                    refold();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
