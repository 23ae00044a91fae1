/*
 * Shows the current user's phone number and opens either the phone change screen or one of two
 * password screens. The password screen is chosen by whether the stored password is empty. The
 * user is reloaded on every resume, so the phone label and the password branch follow changes made
 * on other screens.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.util.ToolUtil;

public class AccountManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);

		user = getCurrentUser();
		userInfo = getCurrentUserInfo();

		// An empty stored password swaps the tip label text for the set-password prompt; with a
		// password the layout's own text stays.
		if (ToolUtil.stringIsNull(user.getUserPwd()))
			setTextView(R.id.txtUpdatePwdTip, "设置密码");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// These are re-read here as well as in onCreate, so a phone or password changed while away
		// is what the label and toUpdatePwd see.
		user = getCurrentUser();
		userInfo = getCurrentUserInfo();
		setTextView(R.id.txtPhone, user.getUserPhone());
	}

	public void toUpdatePhone(View view) {
		startActivity(new Intent(this, UpdatePhone1Activity.class));
	}

	public void toUpdatePwd(View view) {
		// Both branches use request code 100, but onActivityResult never checks it, so only the
		// returned result code decides what happens.
		if (ToolUtil.stringIsNull(user.getUserPwd())) {
			startActivityForResult(new Intent(this, SetPwdActivity.class),
					100);
		} else {
			startActivityForResult(new Intent(this, UpdatePwdActivity.class),
					100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UpdatePwdActivity.RESULT_CODE_UPDATE_OK is passed on to the caller,
		// SetPwdActivity.RESULT_CODE_UPDATE_OK only closes this screen
		if (resultCode == UpdatePwdActivity.RESULT_CODE_UPDATE_OK) {
			setResult(UpdatePwdActivity.RESULT_CODE_UPDATE_OK);
			finish();
		} else if (resultCode == SetPwdActivity.RESULT_CODE_UPDATE_OK) {
			finish();
		}
	}

	User user;
	UserInfo userInfo;
}
