/*
 * Shows a given view while it rotates continuously at constant speed using the pull_rotating
 * animation, and hides it again when the rotation stops; the view starts out hidden.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorrorix.kingsuper.R;

public class LoadingScrollView {

    private RotateAnimation refreshingAnimation;
    private View refreshingView;

    public LoadingScrollView(Context mContext, View refreshingView) {
        this.refreshingView = refreshingView;
        // This cast needs the resource to define a single rotate animation; otherwise construction
        // throws ClassCastException.
        refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.pull_rotating);
        refreshingAnimation.setInterpolator(new LinearInterpolator());
        this.refreshingView.setVisibility(View.GONE);
    }

    public void showAndStart() {
        refreshingView.setVisibility(View.VISIBLE);
        refreshingView.startAnimation(refreshingAnimation);
    }

    public void hideAndStop() {
        refreshingView.setVisibility(View.GONE);
        refreshingView.clearAnimation();
    }
}
