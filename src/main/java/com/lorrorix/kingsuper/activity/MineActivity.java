/*
 * Shows a simpler profile tab with only the user's avatar and nickname, plus taps to the user
 * page, identity verification, account management and system settings. onCreate creates the avatar
 * loader, and onResume re-reads the cached user and user info and then redraws the header.
 * onActivityResult returns to login after a password change or a logout. Back presses are passed
 * to the embedding parent activity.
 */
package com.lorrorix.kingsuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.sys.SystemSettingActivity;
import com.lorrorix.kingsuper.activity.user.AccountManagerActivity;
import com.lorrorix.kingsuper.activity.user.IdCardAuthActivity;
import com.lorrorix.kingsuper.activity.user.LoginActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.activity.user.UpdatePwdActivity;

public class MineActivity extends BaseActivity {


	AsyncLoader loader=null;
	User user;
	UserInfo userInfo;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mine);
		loader=new AsyncLoader(this,R.drawable.user_head_normal,true);
		// user and userInfo are read here and read again on every resume.
		userInfo=getCurrentUserInfo();
		user=getCurrentUser();
	}


	@Override
	protected void onResume() {
		super.onResume();
		userInfo=getCurrentUserInfo();
		user=getCurrentUser();
		// initView reads user, so the re-read above has to come first.
		initView();
	}

	private void initView(){
		loader.displayImage(SysConstant.SERVER_URL_SHOW_IMAGE+user.getUserImg(),(ImageView)findViewById(R.id.imgHead));
		setTextView(R.id.txtNickName,user.getUserNickName());
	}
	public void toUserInfo(View v){
		// Unlike Mine2Activity, this opens UserDefaultPageActivity with the user id only.
		UserDefaultPageActivity.start(this,user.getUserId());
	}
	public void toIdCardAuth(View v){
		// A flag equal to 1 shows a toast and returns without opening verification.
		if(userInfo.getIsAuthentication().equals(1)){showToast("身份已认证");return;}
		startActivityForResult(new Intent(this,IdCardAuthActivity.class),100);
	}
	public void toAccount(View v){
		startActivityForResult(new Intent(this, AccountManagerActivity.class),100);
	}
	public void toSystemSettings(View v){
		startActivityForResult(new Intent(this,SystemSettingActivity.class),100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both result codes send the user back to the login screen
		if(resultCode==UpdatePwdActivity.RESULT_CODE_UPDATE_OK){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}else if(resultCode==SystemSettingActivity.RESULT_CODE_LOGIN_OUT){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// getParent() is the activity embedding this tab, and back handling is left to it.
		this.getParent().onBackPressed();
	}
}
