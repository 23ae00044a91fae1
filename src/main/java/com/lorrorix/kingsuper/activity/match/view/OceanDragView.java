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
     * Takes every event, so a drag works anywhere on the view. The new translation is (current x
     * plus finger movement) times 2.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                moveX=event.getX(); moveY=event.getY(); break;
            case MotionEvent.ACTION_MOVE:
                this.setTranslationX((this.getX()+(event.getX()-moveX))*2) ;
                this.setTranslationY((this.getY()+(event.getY()-moveY))*2) ;
        }
        return true;
    }
}
