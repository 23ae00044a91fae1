/*
 * Holds a column of NavRightTextView buttons that, once init is called, drive a floating tip in
 * the hosting activity and report the chosen label. Pressing and moving shows the label in the
 * activity's txtNavTip view, and lifting or cancelling hides it. Only a lift reports the label to
 * the OnSelectListener. Nothing is inflated until init runs, so contentList is null before it.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

public class NavRightView extends LinearLayout {

    BaseActivity baseActivity;

    public NavRightView(Context context) {
        super(context);
    }

    public NavRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view itself, so call init once, before the buttons are used.
     */
    public void init(BaseActivity baseActivity, OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;

        LayoutInflater.from(getContext()).inflate(R.layout.public_nav_right_view, this);
        contentList = (LinearLayout) findViewById(R.id.contentList);
        for (int i = 0; i < contentList.getChildCount(); i++) {
            // Every direct child of contentList must be a NavRightTextView, or this cast throws
            // ClassCastException.
            NavRightTextView rightTextView = (NavRightTextView) contentList.getChildAt(i);
            rightTextView.setOnActionListener(new NavRightTextView.OnActionListener() {
                @Override
                public void onAction(int actId, String proType) {
                    // The tip text changes on every action, but only move shows it and up or
                    // cancel hide it; down leaves visibility as is. The activity must have a
                    // txtNavTip view.
                    baseActivity.setTextView(R.id.txtNavTip, proType);

                    if (actId == MotionEvent.ACTION_MOVE) {
                        baseActivity.findViewById(R.id.txtNavTip).setVisibility(View.VISIBLE);
                    } else if (actId == MotionEvent.ACTION_UP || actId == MotionEvent.ACTION_CANCEL) {
                        baseActivity.findViewById(R.id.txtNavTip).setVisibility(View.GONE);
                        // A cancelled gesture hides the tip without selecting; the select listener
                        // may be null.
                        if (actId == MotionEvent.ACTION_UP && onSelectListener != null) {
                            onSelectListener.onSelect(proType);
                        }
                    }
                }
            });
        }
    }

    LinearLayout contentList;

    public interface OnSelectListener {
        void onSelect(String proType);
    }

}
