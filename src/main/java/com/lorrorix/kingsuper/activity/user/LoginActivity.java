/*
 * Signs a user in either by phone and password (first tab) or by phone and SMS code (second tab),
 * and jumps straight past the form when a remembered password login exists. onCreate clears the
 * static SysConstant user objects, reloads the current user, and may call toMainActivity at once.
 * Both submit paths post to the server, store the returned "user" and "userInfo" JSON strings
 * through DataUtil, then call toMainActivity, which reloads them and opens either MainActivity or
 * the profile-completion flow. sendCode must succeed before submit2 because it supplies vcId. An
 * ACTION_FINISH broadcast closes this screen.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.completeUser.CompleteSelectCurrentStatusActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.MD5;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bytedance.applog.AppLog;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static copies are cleared before the current user is read; toMainActivity repeats
		// the same clear-then-read order after each login stores new data.
		SysConstant.userInfo =null;
		SysConstant.user=null;
		user = getCurrentUser();
		userInfo = getCurrentUserInfo();
		setContentView(R.layout.login);
		// Auto-login is only considered when both stored objects exist with non-empty user ids and
		// a phone was remembered.
		if (user!=null && ToolUtil.stringNotNull(user.getUserId()) && userInfo!=null && ToolUtil.stringNotNull(userInfo.getUserId())){
			//判断是否有记住的密码
			String remeberLoginPhone = DataUtil.getString(this,SysConstant.remeberLoginPhone);
			String remeberLoginPwd = DataUtil.getString(this,SysConstant.remeberLoginPwd);
			if (ToolUtil.stringNotNull(remeberLoginPhone)){
				//自动登录
				if (ToolUtil.stringNotNull(remeberLoginPwd) && !remeberLoginPwd.equals("cjxb_modemlogin")){
					toMainActivity(true);
					// Returning here skips the view lookups and receiver registration below, so
					// the EditText fields stay null and isRegisterReceiver stays false for
					// onDestroy.
					return;
				}
				else{
					setTextView(R.id.txtPhone1,remeberLoginPhone);
					setTextView(R.id.txtPhone2,remeberLoginPhone);
				}
			}
		}

		btncode = (Button) findViewById(R.id.btnCode);
		txtPhone1 = (EditText) findViewById(R.id.txtPhone1);
		txtPhone2 = (EditText) findViewById(R.id.txtPhone2);
		txtLoginPwd = (EditText) findViewById(R.id.txtLoginPwd);
		txtCode = (EditText) findViewById(R.id.txtCode);
		setTab(findViewById(R.id.contentTab1));
		// Another screen can close this one by broadcasting ACTION_FINISH; the flag records the
		// registration so onDestroy only unregisters what was registered.
		IntentFilter intentFilter = new IntentFilter(ACTION_FINISH);//定义IntentFilter对象
		this.registerReceiver(receiver, intentFilter);
		isRegisterReceiver = true;
	}

	EditText txtCode;
	EditText txtPhone2;
	EditText txtPhone1;
	EditText txtLoginPwd;
	Button btncode;
	User user;
	UserInfo userInfo;
	public static final String ACTION_FINISH = "ACTION_FINISH";
	public void selectCountry(View view){

		// Request code 100 tells onActivityResult to fill the first tab's country code.
		startActivityForResult(new Intent(this, SelectCountryActivity.class),100);
	}
	public void selectCountry2(View view){

		// Request code 101 makes onActivityResult fill the second tab's country code.
		startActivityForResult(new Intent(this, SelectCountryActivity.class),101);
	}
	/**
	 * Hides both panels and both underlines, then shows the pair for the tapped tab; any view
	 * other than contentTab1 selects the second tab.
	 */
	public void setTab(View v){
		findViewById(R.id.content1).setVisibility(View.GONE);
		findViewById(R.id.content2).setVisibility(View.GONE);
		findViewById(R.id.split1).setVisibility(View.GONE);
		findViewById(R.id.split2).setVisibility(View.GONE);

		if(v.getId()==R.id.contentTab1){
			findViewById(R.id.split1).setVisibility(View.VISIBLE);
			findViewById(R.id.content1).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.split2).setVisibility(View.VISIBLE);
			findViewById(R.id.content2).setVisibility(View.VISIBLE);
		}
	}

	public void changePwdHide(View v){
		setPasswordEye(txtLoginPwd,(ImageView) v);
	}
	/**
	 * Any input type other than visible-password, including the field's initial one, switches the
	 * field to plain text; the icon is swapped to match.
	 */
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
		// Puts the cursor back at the end of the text after the input type changes.
		editText.setSelection(editText.getText().toString().length());
	}

	public void toRegister(View v){
		Intent intent = new Intent(this, RegisterActivity.class);
		// Shares request code 100 with country selection; onActivityResult tells the two apart by
		// result code.
		startActivityForResult(intent,100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RegisterActivity.RESULT_CODE_REGISTER_OK){
			// Registration returns the phone and plaintext password; setting isPwdLogin makes the
			// later toMainActivity call, after profile completion, remember them for auto-login.
			isPwdLogin = true;
			txtPhone1.setText(data.getStringExtra("phone"));
			txtLoginPwd.setText(data.getStringExtra("pwd"));
			Intent intent = new Intent(this, CompleteSelectCurrentStatusActivity.class);
			startActivityForResult(intent,100);
		}
		else if (resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK) {
			if (requestCode==100)
			{
				setTextView(R.id.txtCountryCode1, data.getStringExtra("code"));
				getTextView(R.id.txtCountryCode1).setTag(data.getStringExtra("id"));
			}
			else {
				setTextView(R.id.txtCountryCode2, data.getStringExtra("code"));
				getTextView(R.id.txtCountryCode2).setTag(data.getStringExtra("id"));
			}

		} else if (resultCode == FillUserInfoActivity.RESULT_CODE_SUCCESS) {
			// isPwdLogin was set either by the registration branch above or by the last
			// toMainActivity call.
			toMainActivity(isPwdLogin);
		}
	}


	public void submit(View v) {
		if (ToolUtil.stringIsNull(txtPhone1.getText().toString())) {
			showToast("请输入手机号");
			return;
		}
		if (ToolUtil.stringIsNull(txtLoginPwd.getText().toString())) {
			showToast("请输入登录密码");
			return;
		}
		Map<String, String> data = new HashMap<>();
		data.put("type", "1");
		data.put("account", txtPhone1.getText().toString());
		// The password is sent as the 32-character MD5 of the typed text with "cjxb" appended, the
		// same value toMainActivity later saves and RegisterActivity sends.
		data.put("pwd", new MD5().strToMD5_32(txtLoginPwd.getText().toString()+"cjxb"));
		data.put("areaCode", getTextView(R.id.txtCountryCode1).getText().toString());
		data.put("isWeb", "0");
		showWaitTranslate("正在登录...");
		HttpUtil.doPost("apiUser/accountByPwd", data, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				LoginActivity.this.hideWait();
				if (result.isSuccess()) {
					// The success message is parsed as JSON; its "userInfo" and "user" entries are
					// stored as strings before toMainActivity reloads the current user.
					Map<String,String> map = ToolUtil.jsonToMap(result.getMessage());
					DataUtil.putString(LoginActivity.this, SysConstant.DATA_KEY_USER_INFO,map.get("userInfo"));
					DataUtil.putString(LoginActivity.this, SysConstant.DATA_KEY_USER,map.get("user"));
					toMainActivity(true);
				} else {
					LoginActivity.this.showToast(result.getMessage());
				}
			}
		});

	}

	public void submit2(View v) {
		// vcId starts as "" and is only filled by a successful sendCode, so this blocks code login
		// until a code was requested.
		if (ToolUtil.stringIsNull(vcId)){
			showToast("请先发送验证码");
			return;
		}
		Map<String, String> data = new HashMap<>();
		data.put("areaCode", getTextView(R.id.txtCountryCode2).getText().toString());
		data.put("phone", txtPhone2.getText().toString());
		data.put("vcId", vcId);
		data.put("codeNum", txtCode.getText().toString());
		data.put("isWeb", "0");
		showWaitTranslate("正在登录...");
		HttpUtil.doPost("apiUser/loginByCode", data, new OnHttpResultListener("正在登录...") {
			@Override
			public void onResult(ActionResult result) {
				LoginActivity.this.hideWait();
				if (result.isSuccess()) {
					Map<String,String> map = ToolUtil.jsonToMap(result.getMessage());
					DataUtil.putString(LoginActivity.this, SysConstant.DATA_KEY_USER_INFO,map.get("userInfo"));
					DataUtil.putString(LoginActivity.this, SysConstant.DATA_KEY_USER,map.get("user"));
					// Passing false makes toMainActivity store the code-login marker instead of a
					// password hash.
					toMainActivity(false);
				} else {
					LoginActivity.this.showToast(result.getMessage());
				}
			}
		});

	}

	public void sendCode(View view) {
		if (ToolUtil.stringIsNull(txtPhone2.getText().toString())) {
			showToast("请输入手机号码");
			return;
		}
		// A one-shot Handler hides the keyboard 400 ms later, while the request below starts right
		// away.
		new Handler() {
			@Override
			public void handleMessage(Message message) {
				hideInput(txtPhone2);
			}
		}.sendEmptyMessageDelayed(0, 400);
		sendCode();

	}

	/**
	 * On success keeps the server's vcId for submit2 and starts a worker thread that posts 60 down
	 * to 1, one per second, to textHandler.
	 */
	public void sendCode() {
		Map<String, String> data = new HashMap<>();
		data.put("areaCode", getTextView(R.id.txtCountryCode2).getText().toString());
		data.put("phone", txtPhone2.getText().toString());
		showWaitTranslate("正在发送验证码...");
		HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp", data, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				LoginActivity.this.hideWait();
				if (result.isSuccess()) {
					vcId = result.getMapList().get("vcId");

					LoginActivity.this.showToast("已向您的手机发送验证码，注意查收");
					btncode.setClickable(false);
					new Thread() {
						int count = 60;

						public void run() {
							while (count > 0) {
								try {
									this.sleep(1000);
								} catch (Exception e2) {
								}
								// The first message, 60, arrives after one second; counts 60 to 2
								// show a countdown and 1 re-enables the button, so it stays locked
								// about 60 seconds.
								textHandler.sendEmptyMessage(count);
								count--;
							}
						}
					}.start();
				} else {
					LoginActivity.this.showToast(result.getMessage());
				}

			}
		});
	}

	String vcId = "";
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	boolean isRegisterReceiver=false;
	/**
	 * msg.what carries the seconds left; for example 45 shows "45秒后可重发" in gray, and 1 or less
	 * restores "重新发送" in blue and makes the button clickable.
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

		;
	};


	/**
	 * Requires userInfo.getIsComplete() to equal 1; null or any other value shows a dialog leading
	 * to CompleteSelectCurrentStatusActivity, whose result comes back through onActivityResult.
	 */
	public void toMainActivity(boolean isPwdLog){
		isPwdLogin = isPwdLog;
		SysConstant.user = null;
		SysConstant.userInfo = null;
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();
		if (userInfo.getIsComplete() != null && userInfo.getIsComplete() == 1) {
			if(isPwdLog){
				// On the auto-login path from onCreate these fields are still null, so the stored
				// values are left as they are.
				if (txtPhone1!=null && txtLoginPwd!=null && ToolUtil.stringNotNull(txtPhone1.getText().toString()) && ToolUtil.stringNotNull(txtLoginPwd.getText().toString()) ){
					DataUtil.putString(this,SysConstant.remeberLoginPhone,txtPhone1.getText().toString());
					DataUtil.putString(this,SysConstant.remeberLoginPwd,new MD5().strToMD5_32(txtLoginPwd.getText().toString()+"cjxb"));
					DataUtil.putString(this,SysConstant.remeberLoginAreaCode,getTextView(R.id.txtCountryCode1).getText().toString());
				}
			}
			else{
				// Only the password key is overwritten; the remembered phone is kept, so onCreate
				// prefills it next time.
				DataUtil.putString(this,SysConstant.remeberLoginPwd,"cjxb_modemlogin");
			}
			// Tags analytics with the user id before the main screen opens and this one finishes.
			AppLog.setUserUniqueID(user.getUserId());
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			showDialogTip("提示", "您还没有完善注册信息，请先完善", new BaseActivity.onDialogClick() {
				@Override
				public void onClick() {
					Intent intent = new Intent(LoginActivity.this, CompleteSelectCurrentStatusActivity.class);
					startActivityForResult(intent,100);
				}
			});
		}

	}

	/**
	 * Records which login kind to pass on when profile completion returns.
	 */
	boolean isPwdLogin=false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			//反注册广播接收者
			if (isRegisterReceiver){
				this.unregisterReceiver(receiver);
			}
		}
		catch (Exception e2){}

	}
}
