/*
 * Second step of changing the signed-in user's phone number: the user picks a country code, enters
 * a new number, requests an SMS code for it, and submits. Requesting a code first calls
 * apiUser/phoneIsExist. Only when that call succeeds does it request the SMS, store the returned
 * vcId and start a 60-second resend countdown through textHandler. Submitting needs that vcId plus
 * the old number's verification values carried by the starting Intent. On success it updates the
 * stored user and the remembered login phone, then returns RESULT_CODE_UPDATE_OK.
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
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号
 */
public class UpdatePhone2Activity extends BaseActivity {
    /**
     * Passed to setResult after a successful change, so the calling screen can tell it apart from
     * a cancel.
     */
    public static final int RESULT_CODE_UPDATE_OK =34234234;
    UserInfo userInfo;
    User user;

    EditText txtPhone;
    EditText txtCode;

    Button btnCode;

    /**
     * Id of the SMS code sent to the new number; it is empty until sendCode() succeeds, and submit
     * refuses to post while it is empty.
     */
    String vcId="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_phone2);
        userInfo=getCurrentUserInfo();
        user=getCurrentUser();

        txtCode= (EditText) findViewById(R.id.txtCode);
        txtPhone= (EditText) findViewById(R.id.txtPhone);
        btnCode= (Button) findViewById(R.id.btnCode);
    }

    public void selectCountry(View view) {
        Intent i=new Intent(this, SelectCountryActivity.class);
        startActivityForResult(i,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not request code 100; the returned code fills
        // txtCountryCode, which later supplies areaCode for sending and areaCodeNew for
        // submitting.
        if (resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK) {
            String code = data.getStringExtra("code");
            String areaName=data.getStringExtra("areaName");
            setTextView(R.id.txtCountryCode, code);
        }
    }

    public void submit(View v){
        if(ToolUtil.stringIsNull(txtPhone.getText().toString())){
            showToast("请输入新手机号");
            return;
        }
        if(ToolUtil.stringIsNull(vcId)){
            showToast("您还没有发送验证码");
            return;
        }
        if(ToolUtil.stringIsNull(txtCode.getText().toString())){
            showToast("请输入验证码");
            return;
        }
        Map<String,String> map=new HashMap<String,String>();
        // Fields for the old number: the phone comes from the stored user, while its vcId, code
        // and area code must be extras of the starting Intent, and a missing extra puts null into
        // the map.
        map.put("userId",user.getUserId());
        map.put("phone",user.getUserPhone());
        map.put("vcId",getIntent().getStringExtra("vcId"));
        map.put("codeNum",getIntent().getStringExtra("codeNum"));
        map.put("areaCode",getIntent().getStringExtra("areaCode"));

        map.put("phoneNew",txtPhone.getText().toString());
        map.put("vcIdNew",vcId);
        map.put("codeNumNew",txtCode.getText().toString());
        map.put("areaCodeNew",getTextView(R.id.txtCountryCode).getText().toString());

        HttpUtil.doPost("apiUser/changePhone",map,new OnHttpResultListener("正在更换手机号码...") {
            @Override
            public void onResult(ActionResult result) {
                // The new phone and country code are written into the user and saved, and the
                // remembered login phone is replaced with the new number.
                if(result.isSuccess()){
                    user.setUserPhone(txtPhone.getText().toString());
                    user.setUserPhoneCode(getTextView(R.id.txtCountryCode).getText().toString());
                    updateCurrentUser(user);
                    DataUtil.putString(UpdatePhone2Activity.this, SysConstant.remeberLoginPhone,txtPhone.getText().toString());
                    showToast("手机号更换成功");
                    setResult(RESULT_CODE_UPDATE_OK);
                    finish();
                }else{
                    showToast(result.getMessage());
                }
            }
        });

    }

    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch
     * btnCode; the countdown thread only posts the remaining seconds to it.
     */
    Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //msg.what 为倒计时剩余秒数
            if (msg.what <= 1) {
                btnCode.setText("重新发送");
                btnCode.setClickable(true);
                btnCode.setTextColor( getResources().getColor(R.color.bg_title_blue));
            } else {
                btnCode.setText(msg.what + "秒后可重发");
                btnCode.setClickable(false);
                btnCode.setTextColor( getResources().getColor(R.color.gray_text));
            }
        }
    };

    public void sendCode(View view) {
        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            showToast("请输入手机号码");
            return;
        }

        // The keyboard is hidden 400 ms later through a one-off handler rather than at once.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                hideInput(txtPhone);
            }
        };
        handler.sendEmptyMessageDelayed(0,400);

        Map<String,String> map=new HashMap<String,String>();
        map.put("areaCode",getTextView(R.id.txtCountryCode).getText().toString());
        map.put("phone",txtPhone.getText().toString());
        // An SMS is requested only after a successful phoneIsExist reply; otherwise the server
        // message is shown and vcId is left as it was.
        HttpUtil.doPost("apiUser/phoneIsExist",map,new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    sendCode();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }


    public void sendCode(){
        Map<String,String> map=new HashMap<String,String>();
        map.put("areaCode",getTextView(R.id.txtCountryCode).getText().toString());
        map.put("phone",txtPhone.getText().toString());

        HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp",map,new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    // This replaces any earlier vcId, so submit pairs the entered code with the
                    // latest message sent.
                    vcId=result.getMapList().get("vcId");
                    showToast("已向您的手机发送验证码，注意查收");
                    btnCode.setClickable(false);
                    // The thread sleeps one second before each message and counts 60 down to 1, so
                    // the button unlocks about 60 seconds after sending; an interrupted sleep is
                    // ignored and the count goes on.
                    new Thread() {
                        int count = 60;

                        public void run() {
                            while (count > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                textHandler.sendEmptyMessage(count);
                                count--;
                            }
                        }
                    }.start();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }
}
