/*
 * Offers three fixed current-status choices whose buttons call submit, and returns the chosen one
 * to the caller.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

public class SelectCurrentStatusActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 3999123;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_current_status);
    }
    /**
     * The view's tag must parse as an int. Tags 1 to 3 each pick a label, and any other value
     * leaves name empty. The raw tag is always returned as "data".
     */
    public void submit(View view){
        String name = "";
        int tag = Integer.parseInt(view.getTag().toString());
        if(tag==1){
            name = "我已完成毕业";
        }else if (tag == 2){
            name = "我已进入大学";
        }else if (tag == 3){
            name = "我还没未入学";
        }
        Intent intent = new Intent();
        intent.putExtra("data",view.getTag().toString());
        intent.putExtra("name",name);
        setResult(RESULT_CODE_SELECT_OK,intent);
        finish();
    }
}
