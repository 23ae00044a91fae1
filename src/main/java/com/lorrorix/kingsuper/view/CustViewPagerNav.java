/*
 * Shows a page indicator built from the dot views already present in an inflated layout. setIndex
 * hides every dot, shows the first length as gray and marks the dot at index blue. The whole view
 * hides when index is at most 0 and length at most 1, so a single page shows no indicator.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;

public class CustViewPagerNav extends LinearLayout {


    LinearLayout contentCircleList;

    public CustViewPagerNav(Context context) {
        super(context);
        init();
    }

    public CustViewPagerNav(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustViewPagerNav(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.public_view_pager_nav,this);

        contentCircleList = findViewById(R.id.contentCircleList);

        // (0, 0) meets the hide condition, so the indicator starts hidden.
        setIndex(0,0);
    }

    public void setIndex(int index,int length){

        // setIndex(0, 1) hides the view, while setIndex(2, 4) shows four gray dots with the third
        // one blue.
        if(index <= 0 && length <= 1){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);

            for (int i = 0; i < contentCircleList.getChildCount(); i++) {
                contentCircleList.getChildAt(i).setVisibility(GONE);
            }
            // length must not exceed the number of dots in the layout, and index must be below
            // length, or getChildAt returns no view to style.
            for (int i = 0; i < length; i++) {
                contentCircleList.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray_01));
                contentCircleList.getChildAt(i).setVisibility(VISIBLE);
            }

            contentCircleList.getChildAt(index).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
        }
    }
}
