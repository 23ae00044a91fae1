/*
 * Lets the user change a phone number by proving ownership with an SMS code, then hands the
 * verified number back to the screen that opened it. The area code comes from
 * SelectCountryActivity and is written into txtCountryCode, and all three server requests read it
 * from there. sendCode(View) checks the number with phoneIsExist and then calls sendCode(), which
 * stores the returned vcId and starts a 60-second countdown that textHandler shows on btnCode.
 * submit sends the phone, vcId and typed code to checkCode. On success it returns the phone with
 * RESULT_CODE_UPDATE_OK.
 */
package com.lorrorix.kingsuper.activity.org.order;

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
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号
 */
public class OrgOrderConfirmUpdatePhoneActivity extends BaseActivity {

    /**
     * Passed to setResult when checkCode succeeds; the caller compares against it and reads the
     * new number from the "phone" extra.
     */
    public static final int RESULT_CODE_UPDATE_OK = 422342324;

    //定义用户信息
    UserInfo userInfo;
    User user;
    EditText txtCode, txtPhone;
    Button btnCode;
    /**
     * Filled only by a successful sendCodeForApp response; submit sends whatever it holds, so it
     * is an empty string if no code was sent yet.
     */
    String vcId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_order_confirm_update_phone);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        txtCode = (EditText) findViewById(R.id.txtCode);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        btnCode = (Button) findViewById(R.id.btnCode);
    }

    /**
     * Request code 100 is sent, but onActivityResult decides only by result code, not by request
     * code.
     */
    public void selectCountry(View layout){
        Intent intent = new Intent(OrgOrderConfirmUpdatePhoneActivity.this,SelectCountryActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is dereferenced directly, so any result with this code must carry an Intent; the
        // "code" extra becomes the areaCode for later requests.
        if(resultCode== SelectCountryActivity.RESULT_CODE_SELECT_OK){
            String code = data.getStringExtra("code");
            String areaName = data.getStringExtra("areaName");
            setTextView(R.id.txtCountryCode,code);
        }
    }

    /**
     * The SMS code is sent only after phoneIsExist succeeds. Any failure from that call shows
     * the server's message.
     */
    public void sendCode(View btn) {

        // An empty phone field stops here, before any network request or keyboard handling.
        if(ToolUtil.stringIsNull(txtPhone.getText().toString())){
            showToast("请输入手机号码");
            return;
        }

        // Hides the soft keyboard from txtPhone 400 ms after the tap, while the existence check
        // runs in parallel.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideInput(txtPhone);
            }
        };
        handler.sendEmptyMessageDelayed(0, 400);

        Map<String, String> map = new HashMap<String, String>();
        map.put("areaCode", getTextView(R.id.txtCountryCode).getText().toString());
        map.put("phone", txtPhone.getText().toString());
        //检测手机号是否已经被注册
        HttpUtil.doPost("apiUser/phoneIsExist", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    sendCode();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Requests the SMS; on success it keeps vcId for submit and locks btnCode for the countdown.
     */
    public void sendCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("areaCode", getTextView(R.id.txtCountryCode).getText().toString());
        map.put("phone", txtPhone.getText().toString());
        HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp", map, new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    vcId = result.getMapList().get("vcId");
                    showToast("已向您的手机发送验证码，注意查收");
                    btnCode.setClickable(false);
                    // Each second the thread posts the current count to textHandler as msg.what,
                    // so the button shows 60, 59 … down to 1 over about a minute.
                    new Thread() {
                        int count = 60;

                        public void run() {
                            while (count > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception ex) {
                                }
                                // Post-decrement posts the value before lowering it, so the last
                                // message is 1, which re-enables the button.
                                textHandler.sendEmptyMessage(count--);
                            }
                        }
                    }.start();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * No client-side check of the code field; an empty code is left for checkCode to reject.
     */
    public void submit(View btn) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("areaCode", getTextView(R.id.txtCountryCode).getText().toString());
        map.put("phone", txtPhone.getText().toString());
        map.put("vcId", vcId);
        map.put("codeNum", txtCode.getText().toString());
        HttpUtil.doPost("apiUser/checkCode", map, new OnHttpResultListener("正在验证手机号...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    Intent intent = new Intent();
                    // Returns the field's text at callback time, so edits made while the request
                    // ran are what the caller gets.
                    intent.putExtra("phone", txtPhone.getText().toString());
                    setResult(RESULT_CODE_UPDATE_OK, intent);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Created on the main thread, so counts posted from the countdown thread are handled where
     * views may be changed.
     */
    Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: what=45 shows "45秒后可重发" in gray and keeps it disabled; what=1 shows "重新发送",
            // clickable and blue.
            if (msg.what <= 1) {
                btnCode.setText("重新发送");
                btnCode.setClickable(true);
                btnCode.setTextColor(getResources().getColor(R.color.bg_title_blue));
            } else {
                btnCode.setText(msg.what + "秒后可重发");
                btnCode.setClickable(false);
                btnCode.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }
    };
}
