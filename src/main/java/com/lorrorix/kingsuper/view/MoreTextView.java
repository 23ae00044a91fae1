/*
 * A LinearLayout that inflates public_more_text_view into itself from every constructor, so it
 * works both when built in code and when inflated from XML.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;

public class MoreTextView extends LinearLayout {
    public MoreTextView(Context context) {
        super(context);
        init();
    }

    public MoreTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        LayoutInflater.from(this.getContext()).inflate(R.layout.public_more_text_view,this);
    }

    public void setText(String value){
    }
}
