/*
 * Lets the current user edit their self-introduction. The field is prefilled from the cached user
 * with the keyboard shown, and submit rejects empty text. A successful post writes the new text
 * into the cached user, sets RESULT_CODE_UPDATE_OK and finishes.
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
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UserDescUpdateActivity extends BaseActivity{
	
	/**
	 * Result code set on a successful save, for the caller's onActivityResult to compare against.
	 */
	public static final int RESULT_CODE_UPDATE_OK = 13234232;
	User user;
	UserInfo userInfo;
	EditText txtDesc;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_desc_update);
		user = getCurrentUser();
		userInfo = getCurrentUserInfo();
		
		txtDesc = (EditText) findViewById(R.id.txtDesc);
		txtDesc.setText(user.getSelfIntroduction());
		showInput(txtDesc);
	}
	
	public void submit(View view){
		// Input that ToolUtil.stringIsNull flags is refused with a toast, and no request is sent.
		if(ToolUtil.stringIsNull(txtDesc.getText().toString())){
			showToast("请输入个人简介");
			return;
		}
		Map<String,String> data = new HashMap<>();
		data.put("selfIntroduction",txtDesc.getText().toString());
		data.put("userId",getCurrentUserId());
		HttpUtil.doPost("apiUser/updateSelfIntroduction",data,new OnHttpResultListener(){
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					// The cached user changes only after the server accepts the update. The result
					// is set before finish so the caller receives it.
					user.setSelfIntroduction(txtDesc.getText().toString());
					updateCurrentUser(user);
					setResult(RESULT_CODE_UPDATE_OK);
					finish();
				}else{
					showToast(result.getMessage());
				}
			}
		});
	}
}
