/*
 * Callback that returns the View a popup shows for a given content id.
 */
package com.lorrorix.kingsuper.activity.org.view.condition;

import android.view.View;

public abstract class OnConditionListener {
    public abstract View getPopContent(int contentId);
}
