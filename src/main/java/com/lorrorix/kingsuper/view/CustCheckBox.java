/*
 * Builds a check box from two images inflated into this layout, showing only one of them at a time
 * to match the checked flag. A click flips the flag, redraws and then reports the new value to the
 * listener. setChecked changes the flag and image without calling the listener, so code can set
 * state without triggering its own change handler.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;

public class CustCheckBox extends LinearLayout {

    ImageView imgCheckNo;
    ImageView imgCheckYes;
    boolean checked = false;
    private OnCheckChangeListener onCheckChangeListener;

    public void setChecked(boolean b){
        checked = b;
        refreshView();
    }

    public boolean isChecked(){
        return checked;
    }

    public CustCheckBox(Context context) {
        super(context);
        init();
    }

    public CustCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the layout and both images exist before refreshView runs.
     */
    private void init(){

        // Inflating before the lookups is required, because both images come from this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.public_check_box,this);

        imgCheckNo = findViewById(R.id.imgCheckNo);
        imgCheckYes = findViewById(R.id.imgCheckYes);

        setClickable(true);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flip first, redraw, then notify, so the listener receives the value now shown,
                // e.g. true after tapping an unchecked box.
                checked = !checked;
                refreshView();

                if(onCheckChangeListener != null){
                    onCheckChangeListener.onChecked(checked);
                }
                
            }
        });

        // Draws the initial unchecked state, showing imgCheckNo and hiding imgCheckYes.
        refreshView();


    }

    private void refreshView(){
        if(checked){
            imgCheckYes.setVisibility(View.VISIBLE);
            imgCheckNo.setVisibility(View.GONE);
        }else{
            imgCheckYes.setVisibility(View.GONE);
            imgCheckNo.setVisibility(View.VISIBLE);
        }
    }


    public interface OnCheckChangeListener {
        void onChecked(boolean b);
    }


    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

}
