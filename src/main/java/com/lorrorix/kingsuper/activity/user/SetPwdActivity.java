/*
 * Sets the signed-in user's password: submit checks that both fields are filled and equal, then
 * posts an MD5 hash of the password plus a fixed suffix to apiUser/setPwd. On success the callback
 * saves the phone number and hashed password under the remember-login keys, stores the hash on the
 * cached user via updateCurrentUser, and shows a dialog. Closing that dialog returns
 * RESULT_CODE_UPDATE_OK to the caller and finishes.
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

public class SetPwdActivity extends BaseActivity {


    /**
     * Result code handed to the caller only after the server accepts the new password and the user
     * closes the success dialog.
     */
    public static final int RESULT_CODE_UPDATE_OK = 23421156 ;

    User user ;
    UserInfo userInfo ;

    EditText txtLoginPwd,txtLoginPwd2 ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getCurrentUser();
        userInfo = getCurrentUserInfo() ;
        setContentView(R.layout.user_set_pwd);
        txtLoginPwd = (EditText) findViewById(R.id.txtLoginPwd) ;
        txtLoginPwd2 = (EditText) findViewById(R.id.txtLoginPwd2) ;
    }


    public void submit(View view){

        // Empty fields are rejected before the equality check, so the mismatch message only
        // appears when both fields hold text.
        if(ToolUtil.stringIsNull(txtLoginPwd.getText().toString())){
            showToast("请输入密码");
            return;
        }
        if(ToolUtil.stringIsNull(txtLoginPwd2.getText().toString())){
            showToast("请输入确认密码");
            return;
        }

        if(!txtLoginPwd.getText().toString().equals(txtLoginPwd2.getText().toString())){
            showToast("两次输入的密码不一致，请重新输入");
            return;
        }

        Map<String,String> data = new HashMap<String,String>() ;
        // Only the hash of the password plus the fixed suffix is sent, never the typed text.
        data.put("pwd",new MD5().strToMD5_32(txtLoginPwd.getText().toString()+"cjxb"));
        data.put("userId",user.getUserId());
        HttpUtil.doPost("apiUser/setPwd", data, new OnHttpResultListener("正在设置密码...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    // Recomputed with the same formula as the request, so the saved remember-login
                    // value matches what the server was sent while the field is unchanged.
                    String md5Pwd = new MD5().strToMD5_32(txtLoginPwd.getText().toString()+"cjxb");
                    DataUtil.putString(SetPwdActivity.this, SysConstant.remeberLoginPhone,user.getUserPhone());
                    DataUtil.putString(SetPwdActivity.this,SysConstant.remeberLoginPwd,md5Pwd);
                    user.setUserPwd(md5Pwd);
                    updateCurrentUser(user);
                    showDialogTip("提示", "密码设置成功", new onDialogClick() {
                        @Override
                        public void onClick() {
                            // Setting the result inside the dialog callback means the caller only
                            // sees success after the user closes the tip.
                            setResult(RESULT_CODE_UPDATE_OK);
                            finish();
                        }
                    });

                }
                else
                    showToast(result.getMessage());
            }
        });

    }
}
