/*
 * First step of changing the bound phone: the user proves they own the current number with an SMS
 * code. sendCode asks the server to text that number, keeps the returned vcId, and starts a
 * 60-second countdown thread that posts each second to textHandler, which relabels and re-enables
 * btnCode. submit needs a vcId and an entered code, checks them at apiUser/checkCode, and on
 * success opens UpdatePhone2Activity with vcId, code and area code, then closes.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePhone1Activity extends BaseActivity {


    UserInfo userInfo;
    User user ;
    EditText txtCode ;
    Button btnCode ;

    /**
     * Empty until a code has been sent; submit refuses to run until sendCode has stored the
     * server's id here.
     */
    String vcId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_phone1) ;
        userInfo =    getCurrentUserInfo() ;
        user =    getCurrentUser() ;
        txtCode =(EditText) findViewById(R.id.txtCode);
        btnCode = (Button) findViewById(R.id.btnCode);
        setTextView(R.id.txtTip,"验证当前绑定的手机号 "+user.getUserPhone());
    }


    public void submit(View view){

        if(ToolUtil.stringIsNull(vcId)){

            showToast("您还没有发送验证码");
            return;
        }

        if(ToolUtil.stringIsNull(txtCode.getText().toString())){
            showToast("请输入验证码");
            return;
        }

        Map<String,String> data = new HashMap<String,String>() ;

        // Area code and phone come from the cached user, so the code is checked against the number
        // currently bound.
        data.put("areaCode",user.getUserPhoneCode());
        data.put("phone",user.getUserPhone());
        data.put("vcId",vcId);
        data.put("codeNum",txtCode.getText().toString());

        HttpUtil.doPost("apiUser/checkCode", data, new OnHttpResultListener("正在验证当前手机号...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    showToast("验证成功");
                    Intent intent = new Intent(UpdatePhone1Activity.this,UpdatePhone2Activity.class) ;
                    intent.putExtra("vcId",vcId);
                    // The already verified id, code and area code are handed on so the next step
                    // can send them with the new number.
                    intent.putExtra("codeNum",txtCode.getText().toString());
                    intent.putExtra("areaCode",user.getUserPhoneCode());
                    startActivity(intent);
                    // This screen closes, so going back from the next step does not return here.
                    finish();
                }
                else
                   showToast(result.getMessage());
            }
        });
    }

    public void sendCode(View view){

        Map<String,String> data = new HashMap<String,String>() ;
        data.put("areaCode",user.getUserPhoneCode());
        data.put("phone",user.getUserPhone());
        HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp", data, new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    // The id links the later check to this sent code; a resend replaces it, so
                    // only the newest code's id is sent.
                    vcId = result.getMapList().get("vcId");
                    showToast("已向您的手机发送验证码，注意查收");
                    // Disabled at once so the code cannot be requested again while the countdown
                    // runs.
                    btnCode.setClickable(false);

                    // The thread sleeps before each message, so the handler gets 60 after about
                    // 1s, then 59, down to 1 at about 60s; UI changes are left to the handler on
                    // the main thread.
                    new Thread() {
                        int count = 60 ;
                        public void run() {
                            while (count>0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                textHandler.sendEmptyMessage(count);
                                count--;
                            }
                        }
                    }.start();


                }
                else
                    showToast(result.getMessage());
            }
        });
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled there and may touch btnCode.
     */
    Handler textHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Message 1 arrives last and turns the button back into a blue resend action; for 2 to
            // 60 it shows a gray "N seconds" label, for example 45 showing "45秒后可重发".
            if(msg.what <=1){
                btnCode.setText("重新发送");
                btnCode.setClickable(true);
                btnCode.setTextColor(getResources().getColor(R.color.blue_text));
            }
            else{
                btnCode.setText(msg.what+"秒后可重发");
                btnCode.setClickable(false);
                btnCode.setTextColor(getResources().getColor(R.color.gray_text));
            }
        };
    };
}
