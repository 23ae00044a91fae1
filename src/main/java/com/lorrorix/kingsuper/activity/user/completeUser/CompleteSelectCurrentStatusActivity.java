/*
 * Lets the user pick a current status with buttons whose tags are the strings "1", "2" or "3".
 * submit turns the tag into a label and opens the country picker with a title that depends on the
 * status. The screen then passes FillUserInfoActivity.RESULT_CODE_SUCCESS back to its caller and
 * closes.
 */
package com.lorrorix.kingsuper.activity.user.completeUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.FillUserInfoActivity;

//选择 当前状态  完善个人信息
public class CompleteSelectCurrentStatusActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 3999123;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_current_status);
    }
    public void submit(View v){
        String isGraduationName="";
        // The tag must be an integer string; a null tag or a non-numeric tag throws here. Any
        // number other than 1 to 3 leaves the label empty.
        int graduationState = Integer.parseInt(v.getTag().toString());
        if(graduationState == 1){
            isGraduationName = "我已完成毕业";
        }else if(graduationState == 2){
            isGraduationName = "我已进入大学";
        }else if(graduationState == 3){
            isGraduationName = "我还没未入学";//选择国家
        }
        // The raw tag string is forwarded, so later screens compare it as the string "3" and not
        // as an int.
        String isGraduation = v.getTag().toString();
        Intent intent = new Intent(this, CompleteSelectCountryActivity.class);
        intent.putExtra("isGraduation", isGraduation);
        intent.putExtra("isGraduationName", isGraduationName);
        // A title is sent in both branches, so the country screen always hides its code column
        // when it is opened from here.
        if(isGraduation != null && isGraduation.equals("3")){
            intent.putExtra("title", "请选择想去的国家");
        }else{
            intent.putExtra("title", "请选择大学");
        }

        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FillUserInfoActivity.RESULT_CODE_SUCCESS is handed back to the caller unchanged and this
        // screen closes as well.
        if(resultCode == FillUserInfoActivity.RESULT_CODE_SUCCESS){
            setResult(FillUserInfoActivity.RESULT_CODE_SUCCESS, data);
            finish();
        }
    }
}
