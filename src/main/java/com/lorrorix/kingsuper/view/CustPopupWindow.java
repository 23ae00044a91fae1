/*
 * Imitates a drop-down popup by adding an inflated full-size overlay to the activity's rootView
 * RelativeLayout instead of opening a PopupWindow. The caller's view is placed into the overlay's
 * content area. showAsDropDown sizes a top spacer so the content starts at the anchor's bottom,
 * then fades the overlay in. A click on the overlay, or a call to dismiss, fades it out and
 * detaches it. The constructor already attaches the overlay; showAsDropDown attaches it again only
 * once it has been removed.
 */
package com.lorrorix.kingsuper.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseTabActivity;
import com.lorrorix.kingsuper.util.ToolUtil;

public class CustPopupWindow {


    RelativeLayout rootView;

    Activity baseActivity;

    View view = null;

    /**
     * Height of the spacer above the content, set by each showAsDropDown call.
     */
    int topHeight = 0;  //top位置高度

    PopupWindow.OnDismissListener onDismissListener;

    public CustPopupWindow(Activity baseActivity, View view, int width, int height) {

        // When the activity runs inside a BaseTabActivity, the overlay goes into the parent's
        // layout, so it covers the whole tab host.
        if(baseActivity.getParent() != null && baseActivity.getParent() instanceof BaseTabActivity){
            this.baseActivity = (BaseTabActivity) baseActivity.getParent();
        }else{
            this.baseActivity = baseActivity;
        }



        // The chosen activity must hold a RelativeLayout with id rootView, or the cast or the
        // addView below fails.
        rootView = (RelativeLayout) this.baseActivity.findViewById(R.id.rootView);

        this.view = LayoutInflater.from(this.baseActivity).inflate(R.layout.public_cust_popupwindow,null);

        ((ViewGroup)this.view.findViewById(R.id.content)).addView(view);

        // MATCH_PARENT makes the overlay cover all of rootView, so clicks outside the content land
        // on it.
        this.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        rootView.addView(this.view);




    }

    //设置焦点
    public void setFocusable(boolean b){

    }

    //设置触摸方式
    public void setTouchable(boolean b){

    }

    public void setTouchInterceptor(View.OnTouchListener onTouchListener){

    }

    public void showAsDropDown(View anchor){

        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);

        int statusBarHeight = ToolUtil.getStatusBarHeight(baseActivity);

        // Converts the anchor's bottom from screen coordinates to a height below the status bar:
        // anchor y 200, height 100 and status bar 60 give 240.
        topHeight = xy[1]+anchor.getHeight()-statusBarHeight;

        // The cast requires topView to sit inside a LinearLayout in the overlay layout.
        LinearLayout.LayoutParams topViewLayoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.topView).getLayoutParams();

        topViewLayoutParams.height = topHeight;

        view.findViewById(R.id.topView).setLayoutParams(topViewLayoutParams);

        // After dismiss has removed the overlay its parent is null, so a later show adds it back.
        if(view.getParent() == null){
            rootView.addView(view);
        }

        // Alpha rises from 0 to 1 over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float alpha = (float)animation.getAnimatedValue();
                view.setAlpha(alpha);
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    public void dismiss() {

        // Alpha falls from 1 to 0 over 300 ms, and the overlay is removed on the frame where it
        // reaches 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1,0);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float alpha = (float)animation.getAnimatedValue();
                view.setAlpha(alpha);

                if(alpha <= 0){
                    rootView.removeView(view);
                }
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();

        // The listener fires as the fade starts, while the overlay is still attached.
        if(onDismissListener != null){
            onDismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
