/*
 * A button that reports every touch event it receives to an optional listener, passing the raw
 * action code and its current label, and then lets normal button handling run.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class NavRightTextView extends Button {

    public NavRightTextView(Context context) {
        super(context);
    }

    public NavRightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavRightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnActionListener onActionListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        }
        if (onActionListener != null) {
            // getAction() is not masked, so the listener also sees codes such as ACTION_CANCEL;
            // proType receives the button's text.
            onActionListener.onAction(event.getAction(), getText().toString());
        }
        // The listener cannot consume the event; it is always passed on.
        return super.dispatchTouchEvent(event);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onAction(int actId, String proType);
    }
}
