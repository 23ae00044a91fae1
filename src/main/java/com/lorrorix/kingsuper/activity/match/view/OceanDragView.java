package com.lorrorix.kingsuper.activity.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class OceanDragView extends FrameLayout {
    public OceanDragView(Context context) {
        super(context);
    }

    public OceanDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float moveX;
    float moveY;

    /**
     * Takes every event, so a drag works anywhere on the view. The new translation is the current
     * translation plus finger movement.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                moveX=event.getX(); moveY=event.getY(); break;
            case MotionEvent.ACTION_MOVE:
                this.setTranslationX(this.getTranslationX()+(event.getX()-moveX)) ;
                this.setTranslationY(this.getTranslationY()+(event.getY()-moveY)) ;
        }
        return true;
    }
}
