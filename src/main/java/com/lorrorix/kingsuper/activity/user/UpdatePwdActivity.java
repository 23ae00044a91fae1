/*
 * Lets the signed-in user change the login password by proving the old one. submit checks that all
 * three fields are filled, that the new password has at least six characters and that it matches
 * the confirmation. It then posts hashed values, with the stored user's id, area code and phone,
 * to apiUser/updatePwd. On success the remembered login password is cleared, and the result is set
 * and the screen closed only when the dialog is tapped.
 */
package com.lorrorix.kingsuper.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.MD5;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {
    User user;
    UserInfo userInfo;

    EditText txtOldPwd;
    EditText txtLoginPwd;
    EditText txtLoginPwd2;

    /**
     * Returned through setResult only after the success dialog is dismissed.
     */
    public static final int RESULT_CODE_UPDATE_OK=23421144;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user=getCurrentUser();
        userInfo=getCurrentUserInfo();
        setContentView(R.layout.user_update_pwd);
        txtOldPwd=(EditText) findViewById(R.id.txtOldPwd);
        txtLoginPwd= (EditText) findViewById(R.id.txtLoginPwd);
        txtLoginPwd2= (EditText) findViewById(R.id.txtLoginPwd2);
    }


    public void submit(View view) {
        if(ToolUtil.stringIsNull(txtOldPwd.getText().toString())){
            showToast("请输入旧密码");
            return;
        }
        if (ToolUtil.stringIsNull(txtLoginPwd.getText().toString())) {
            showToast("请输入新密码");
            return;
        }
        if (ToolUtil.stringIsNull(txtLoginPwd2.getText().toString())) {
            showToast("请输入确认密码");
            return;
        }
        // Length is counted on the raw text before hashing, so "abc12" (5 characters) is rejected
        // and "abc123" passes.
        if(txtLoginPwd.getText().toString().length()<6){
            showToast("密码长度必须大于等于6个字符");
            return;
        }
        // Compared before hashing; both go through identical hashing below, so equal text here
        // yields equal newPwd and againPwd.
        if(!txtLoginPwd.getText().toString().equals(txtLoginPwd2.getText().toString())){
            showToast("两次输入的密码不一致，请重新输入");
            return;
        }

        Map map=new HashMap();
        //验证方式：1-旧密码验证
        map.put("type","1");
        map.put("areaCode",user.getUserPhoneCode());
        map.put("phone", user.getUserPhone());

        // Each password gets the same fixed suffix before hashing, so the plain passwords are
        // never put in the request map.
        map.put("pwd",new MD5().strToMD5_32(txtOldPwd.getText().toString()+"cjxb"));
        map.put("newPwd",new MD5().strToMD5_32(txtLoginPwd.getText().toString()+"cjxb"));
        map.put("againPwd",new MD5().strToMD5_32(txtLoginPwd2.getText().toString()+"cjxb"));
        map.put("userId", user.getUserId());

        HttpUtil.doPost("apiUser/updatePwd", map, new OnHttpResultListener("正在修改密码...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    // The remembered password is cleared because it no longer matches the account.
                    DataUtil.putString(UpdatePwdActivity.this, SysConstant.remeberLoginPwd, "");
                    showDialogTip("提示", "密码修改成功", new BaseActivity.onDialogClick() {
                        @Override
                        public void onClick() {
                            setResult(RESULT_CODE_UPDATE_OK);
                            finish();
                        }
                    });
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }
}
