/*
 * A plus/minus stepper over an EditText that holds an int value, with optional listener
 * notification. Each change goes through setText, whether it comes from a button, setValue,
 * setMinValue or typing, and setText fires the TextWatcher synchronously. The watcher then
 * re-parses the text, clamps it to maxValue and notifies the listener. isClick is true only during
 * the button handlers, so the listener can tell button presses apart from other edits.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;

public class JiaJianView extends LinearLayout {

    public EditText txtNumberTemp;
    int value = 0;
    int maxValue = Integer.MAX_VALUE;
    int minValue = 0 ;
    boolean isClick = false;

    public JiaJianView(Context context) {
        super(context);
        init();
    }

    public JiaJianView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JiaJianView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The current value is not clamped again; a lower maximum takes effect on the next click or
     * text change.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if(value<minValue){
            value=minValue;
        }
        String temp = value+"";
        txtNumberTemp.setText(temp);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.public_jia_jian_view, this);
        txtNumberTemp = (EditText) findViewById(R.id.txtNumberTemp);
        findViewById(R.id.btnJia).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick=true;
                value++;
                // Example: with maxValue 5 and value 5, a tap gives 6, which is clamped back to 5,
                // and the watcher then reports (5, true).
                if(value>=maxValue){
                    value = maxValue;
                }
                String temp = value+"";
                txtNumberTemp.setText(temp);
                isClick=false;
            }
        });
        findViewById(R.id.btnJian).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick=true;
                value--;
                // Example: with minValue 0 and value 0, a tap gives -1, which is clamped back to
                // 0.
                if(value<=minValue){
                    value = minValue;
                }
                String temp = value+"";
                txtNumberTemp.setText(temp);
                isClick=false;
            }
        });
        txtNumberTemp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Typed text is checked only against maxValue; a typed number below minValue
                    // is kept and reported.
                    value = Integer.parseInt(txtNumberTemp.getText().toString());
                    if (value > maxValue) {
                        value = maxValue;
                        // setText re-enters onTextChanged with the clamped text, and that nested
                        // call is the one that notifies the listener.
                        txtNumberTemp.setText(value + "");
                    }else if(onValueChangeListener!=null){
                        onValueChangeListener.onValueChange(value,isClick);
                    }
                } catch (Exception e) {
                    // Empty text, text that is not a number, or a number too large for an int
                    // makes parseInt throw, and the reset text goes through the watcher again.
                    value = minValue;
                    String str = value + "";
                    txtNumberTemp.setText(str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setValue(int value) {
        // There is no clamping here; a value above maxValue is corrected by the watcher when
        // setText fires it.
        this.value = value;
        txtNumberTemp.setText(value + "");
    }

    public int getValue(){
        return value;
    }

    private OnValueChangeListener onValueChangeListener;

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public interface OnValueChangeListener {
        void onValueChange(int value,boolean isClick);
    }
}
