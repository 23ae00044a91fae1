/*
 * Stand-in for the BigShow image viewer's animation helper (com.bigshow.ui.anim), which no
 * registry serves: starts a screen that grows out of the view it was opened from.
 */
package com.bigshow.ui.anim;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityAnimationHelper {

    public static void startActivity(Context context, Intent intent, View sharedView) {
        Bundle options = sharedView == null ? null
                : ActivityOptions.makeScaleUpAnimation(sharedView, 0, 0, sharedView.getWidth(), sharedView.getHeight()).toBundle();
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent, options);
    }
}
