/*
 * Stand-in for the BigShow image viewer's base screen (com.bigshow.ui.base), which no registry
 * serves: a plain activity (opened zooming in from a view, see ActivityAnimationHelper) with the
 * titled tip dialog its viewer screen shows.
 */
package com.bigshow.ui.base;

import android.app.Activity;
import android.app.AlertDialog;

public class BigShowActivity extends Activity {

    public void showDialogTip(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
    }
}
