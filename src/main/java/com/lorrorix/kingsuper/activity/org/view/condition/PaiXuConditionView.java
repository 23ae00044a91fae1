/*
 * A LinearLayout subclass with no behavior of its own. Each of its three constructors passes its
 * arguments straight to the matching LinearLayout constructor.
 */
package com.lorrorix.kingsuper.activity.org.view.condition;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PaiXuConditionView extends LinearLayout {

    public PaiXuConditionView(Context context) {
        super(context);
    }

    public PaiXuConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PaiXuConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initView() {

    }
}
