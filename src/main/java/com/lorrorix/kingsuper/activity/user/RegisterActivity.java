/*
 * Creates an account from a phone number, an SMS code and a password typed twice. sendCode(View)
 * first posts to apiUser/phoneIsExist and only on success requests the code, which stores vcId and
 * starts a 60-second resend countdown on the button. submit validates the form, posts the hashed
 * passwords with vcId, stores the returned user data, and ends with RESULT_CODE_REGISTER_OK
 * carrying the phone and plaintext password, which LoginActivity uses to prefill its password tab.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.sys.about.YinSiShuoMingActivity;
import com.lorrorix.kingsuper.activity.sys.about.ZhuCeXieYiActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.MD5;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bytedance.applog.GameReportHelper;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
	/**
	 * LoginActivity.onActivityResult compares against this value to detect a finished
	 * registration.
	 */
	public final static int	RESULT_CODE_REGISTER_OK=20123123;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		btncode = (Button) findViewById(R.id.btnCode);
		txtLoginPwd = (EditText) findViewById(R.id.txtLoginPwd);
		txtLoginPwd2 = (EditText) findViewById(R.id.txtLoginPwd2);
		txtCode = (EditText) findViewById(R.id.txtCode);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
	}

	EditText txtCode;
	EditText txtPhone;
	EditText txtLoginPwd;
	EditText txtLoginPwd2;
	Button btncode;

	public void toYinSiZhengCe(View v){
		startActivity(new Intent(this, YinSiShuoMingActivity.class));
	}

	public void toXieYi(View v){
		startActivity(new Intent(this, ZhuCeXieYiActivity.class));
	}
	/**
	 * Checks run in order: phone, code, password, confirmation, then equality; the first failure
	 * shows a toast and stops.
	 */
	public void submit(View v) {
		if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
			showToast("请输入手机号");
			return;
		}
		if (ToolUtil.stringIsNull(txtCode.getText().toString())) {
			showToast("请输入验证码");
			return;
		}
		if (ToolUtil.stringIsNull(txtLoginPwd.getText().toString())) {
			showToast("请输入登录密码");
			return;
		}
		if (ToolUtil.stringIsNull(txtLoginPwd2.getText().toString())) {
			showToast("请输入登录确认密码");
			return;
		}
		if (!txtLoginPwd.getText().toString().equals(txtLoginPwd2.getText().toString())) {
			showToast("两次输入的登录密码不一致");
			return;
		}

		Map<String, String> data = new HashMap<>();
		data.put("areaCode", getTextView(R.id.txtCountryCode).getText().toString());
		data.put("phone", txtPhone.getText().toString());
		data.put("vcId", vcId);
		data.put("codeNum", txtCode.getText().toString());
		// Uses the same MD5-with-"cjxb" scheme as LoginActivity.submit, so the later login sends
		// the matching value.
		data.put("pwd", new MD5().strToMD5_32(txtLoginPwd.getText().toString()+"cjxb"));
		data.put("againPwd", new MD5().strToMD5_32(txtLoginPwd2.getText().toString()+"cjxb"));
		HttpUtil.doPost("apiUser/registerByPhoneAndCode", data, new OnHttpResultListener("正在注册...") {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					// A registration event is reported to the analytics helper before the response
					// data is stored.
					GameReportHelper.onEventRegister("wechat", true);

					// The "userInfo" and "user" entries of the JSON message are stored as strings,
					// as the login paths do.
					Map<String,String> map = ToolUtil.jsonToMap(result.getMessage());
					DataUtil.putString(RegisterActivity.this, SysConstant.DATA_KEY_USER_INFO,map.get("userInfo"));
					DataUtil.putString(RegisterActivity.this, SysConstant.DATA_KEY_USER,map.get("user"));
					RegisterActivity.this.showToast("注册成功，请继续完善信息");
					Intent intent = new Intent();
					intent.putExtra("phone", txtPhone.getText().toString());
					// The plaintext password goes back to LoginActivity, which hashes it again
					// when toMainActivity remembers the login.
					intent.putExtra("pwd", txtLoginPwd.getText().toString());
					setResult(RESULT_CODE_REGISTER_OK,intent);
					finish();
					return;
				}
				RegisterActivity.this.showToast(result.getMessage());
			}
		});

	}

	public void selectCountry(View v){
		startActivityForResult(new Intent(this, SelectCountryActivity.class),100);
	}

	public void changePwdHide(View v){
		setPasswordEye(txtLoginPwd,(ImageView) v);
	}
	public void changePwdHide2(View v){
		setPasswordEye(txtLoginPwd2,(ImageView) v);
	}
	private void setPasswordEye(EditText editText,ImageView i){
		if ((InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType())) {//当前为明文显示时切换为密码显示
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			i.setImageDrawable(getResources().getDrawable(R.drawable.yincangmima));
		} else {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			i.setImageDrawable(getResources().getDrawable(R.drawable.xianshimima));
		}
		editText.setSelection(editText.getText().toString().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the dialling code is shown; no id tag is kept on the field.
		if (resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK) {
			String countryCode = data.getStringExtra("code");
			String countryName = data.getStringExtra("areaName");
			setTextView(R.id.txtCountryCode,countryCode);

		}
	}

	/**
	 * Hides the keyboard 400 ms later through a one-shot Handler while the phone check request
	 * starts immediately.
	 */
	public void sendCode(View view) {
		if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
			showToast("请输入手机号码");
			return;
		}
		new Handler() {
			@Override
			public void handleMessage(Message message) {
				hideInput(txtPhone);
			}
		}.sendEmptyMessageDelayed(0, 400);

		final Map<String, String> data = new HashMap<>();
		data.put("areaCode", getTextView(R.id.txtCountryCode).getText().toString());
		data.put("phone", txtPhone.getText().toString());
		// A success result here lets code sending go ahead; otherwise the server's message is
		// shown and no code is requested.
		HttpUtil.doPost("apiUser/phoneIsExist", data, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					sendCode();
				} else {
					RegisterActivity.this.showToast(result.getMessage());
				}
			}
		});

	}

	/**
	 * On success stores vcId for submit and starts a thread posting 60 down to 1 to textHandler,
	 * one per second; the wait text is passed to the listener instead of showWaitTranslate.
	 */
	public void sendCode() {
		final Map<String, String> data = new HashMap<>();
		data.put("areaCode", getTextView(R.id.txtCountryCode).getText().toString());
		data.put("phone", txtPhone.getText().toString());
		HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp", data, new OnHttpResultListener("正在发送验证码...") {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					vcId = result.getMapList().get("vcId");
					RegisterActivity.this.showToast("已向您的手机发送验证码，注意查收");
					btncode.setClickable(false);
					new Thread() {
						int count = 60;

						public void run() {
							while (count > 0) {
								try {
									this.sleep(1000);
								} catch (Exception e2) {
								}
								textHandler.sendEmptyMessage(count);
								count--;
							}
						}
					}.start();
				} else {
					RegisterActivity.this.showToast(result.getMessage());
				}

			}
		});
	}
	String vcId = "";
	/**
	 * msg.what is the seconds left: above 1 it shows "N秒后可重发" in gray and keeps the button locked,
	 * and at 1 it restores "重新发送" in blue and makes the button clickable again.
	 */
	Handler textHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what <= 1) {
				btncode.setText("重新发送");
				btncode.setClickable(true);
				btncode.setTextColor(getResources().getColor(R.color.bg_title_blue));
			} else {
				btncode.setText(msg.what + "秒后可重发");
				btncode.setClickable(false);
				btncode.setTextColor(getResources().getColor(R.color.gray_text));
			}

		}
	};
}
