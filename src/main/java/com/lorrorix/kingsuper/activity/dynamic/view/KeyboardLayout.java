package com.lorrorix.kingsuper.activity.dynamic.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Root layout of the publish screen. It watches the visible part of its window and tells the
 * listener whenever the soft keyboard comes up or goes down, with the keyboard's height.
 */
public class KeyboardLayout extends RelativeLayout {

    private KeyboardLayoutListener keyboardListener;
    private boolean keyboardShown = false;

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isShow, int keyboardHeight);
    }

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                getWindowVisibleDisplayFrame(visible);
                int screenHeight = getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                // Less than a quarter of the screen is taken to be the navigation bar.
                boolean shown = keyboardHeight > screenHeight / 4;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (keyboardListener != null) keyboardListener.onKeyboardStateChanged(shown, shown ? keyboardHeight : 0);
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
