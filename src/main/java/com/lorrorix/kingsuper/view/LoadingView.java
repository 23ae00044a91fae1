/*
 * Drives a loading indicator whose frame animation is the background of the given view, toggling
 * the visibility of the view's parent. Both handlers are created on the constructing thread's
 * Looper, so this must be built on a thread that has one.
 */
package com.lorrorix.kingsuper.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.activity.common.BaseActivity;

public class LoadingView {

    private AnimationDrawable loadingAnimation;

    BaseActivity baseActivity = null;
    View loading = null;
    LinearLayout loadingView = null;

    public LoadingView(BaseActivity baseActivity, View loading) {
        this.baseActivity = baseActivity;
        this.loading = loading;
        // The parent of loading must be a LinearLayout, or this cast throws.
        this.loadingView = (LinearLayout) loading.getParent();
    }

    public void showAndStart() {
        loadingView.setVisibility(View.VISIBLE);
        start();
    }

    public void start() {
        waitHandler.sendEmptyMessageDelayed(0, 300);
    }

    public void stop() {
        // Removing the pending start first means a show followed by a hide within 300 ms never
        // starts the animation.
        waitHandler.removeMessages(0);
        stopHandler.sendEmptyMessage(0);
    }

    public void hideAndStop() {
        loadingView.setVisibility(View.GONE);
        stop();
    }

    Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // If the background is not an AnimationDrawable, the exception is swallowed and
                // nothing animates.
                loadingAnimation = (AnimationDrawable) loading
                        .getBackground();
                loadingAnimation.start();
            } catch (Exception e) {
            }
        }

    };

    Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // If stop runs before any start, loadingAnimation is still null and the exception
                // is swallowed.
                loadingAnimation.stop();
            } catch (Exception e) {
            }
        }
    };
}
