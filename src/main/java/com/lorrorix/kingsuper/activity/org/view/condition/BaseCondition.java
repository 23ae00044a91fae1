/*
 * Base class for condition panels. It keeps an OnConditionListener for subclasses to use and finds
 * its owning OrgConditionView through the view tag.
 */
package com.lorrorix.kingsuper.activity.org.view.condition;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.view.BaseView;

public class BaseCondition extends BaseView {

    protected OnConditionListener onConditionListener;


    /**
     * The caller must have stored the OrgConditionView with setTag. An unset tag gives null, and a
     * tag of any other type throws ClassCastException.
     */
    public OrgConditionView getOrgConditionView(){
       return (OrgConditionView) getTag();
    }

    public BaseCondition(Context context) {
        super(context);
    }

    public BaseCondition(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCondition(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConditionListener(OnConditionListener onConditionListener) {
        this.onConditionListener = onConditionListener;
    }


}
