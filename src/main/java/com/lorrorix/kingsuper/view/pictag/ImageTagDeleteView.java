/*
 * Overlay that inflates a delete-area layout and starts hidden. showBackground fades its
 * background child from transparent to opaque over 500 ms but does not change this view's own
 * visibility, so the caller must make it visible. hideBackground hides the whole view and snaps
 * the background alpha back to 0, so the next showBackground fades in again.
 */
package com.lorrorix.kingsuper.view.pictag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;

public class ImageTagDeleteView extends RelativeLayout
{
    public ImageTagDeleteView(Context context) {
        super(context);

        initView();
    }

    public ImageTagDeleteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ImageTagDeleteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    View background;
    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.pictag_public_image_tag_delete_view, this);

        background = findViewById(R.id.background);

        // Starts hidden until a caller shows it.
        setVisibility(GONE);
    }

    /**
     * Guards against starting a second fade while one is running; isHideAnim is never read or set
     * elsewhere in this class.
     */
    boolean isShowAnim = false;
    boolean isHideAnim = false;
    public void showBackground()
    {
        if (isShowAnim) return;
        // Already fully opaque, so there is nothing to fade in.
        if (background.getAlpha() == 1) return;

        isShowAnim = true;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                float f = (float)valueAnimator.getAnimatedValue();
                background.setAlpha(f);
                // The running flag is cleared only on the frame whose animated value reaches
                // exactly 1.
                if (f == 1)
                {
                    ImageTagDeleteView.this.isShowAnim = false;
                }
            }
        });

        animator.setDuration(500);
        animator.start();
    }

    public void hideBackground()
    {
        setVisibility(GONE);
        background.setAlpha(0);
    }
}
