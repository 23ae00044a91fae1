/*
 * Completes a new user's profile through two chained server calls. submit posts schooling data,
 * taken from the launching intent's extras, to apiUser/completeInformation. Only when that
 * succeeds does fillUserInfo post the gender, avatar URL and nickname to apiUser/completeUser. The
 * avatar is uploaded as soon as it is picked, and the returned URL is kept in userImg for the
 * later call. onCreate skips the whole screen and opens MainActivity when the profile is already
 * marked complete.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FillUserInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loader = new AsyncLoader(this, R.drawable.default_image_user_head,
				true);

		userInfo = getCurrentUserInfo();
		user = getCurrentUser();

		setContentView(R.layout.user_info_fill);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		txtNickName = (EditText) findViewById(R.id.txtNickName);
		// Starts from the existing avatar, so if no new image is picked the current one is resent
		// unchanged.
		userImg = user.getUserImg();

		// The screen is skipped only when a nickname exists that differs from the phone number and
		// isComplete is exactly 1. A nickname equal to the phone, or a null isComplete, keeps the
		// form open.
		if (ToolUtil.stringNotNull(user.getUserNickName()) && !user.getUserNickName().equals(user.getUserPhone())) {
				if (userInfo.getIsComplete() != null
						&& userInfo.getIsComplete() == 1) {
					// The static cached user objects are cleared before leaving for MainActivity.
					SysConstant.user = null;
					SysConstant.userInfo = null;
					startActivity(new Intent(this, MainActivity.class));
					finish();
					return;
				}
		}
	}

	public void selectImage(View view) {
		showSelectImage(true, new OnImageSelectListener() {

			@Override
			public void onSelect(final String imagePath) {

				// The preview shows at once while the upload runs. If the upload fails, userImg
				// keeps its previous value and only a toast reports the message.
				loader.displayImageWithFile(imagePath, imgHead);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("file", new File(imagePath));
				
				HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", map,
						new OnHttpResultListener() {

							@Override
							public void onResult(ActionResult result) {
								if (result.isSuccess()) {
									userImg = result.getMapList().get(
											"url");
								} else {
									showToast(result.getMessage());
								}
							}
						});
			}
		});
	}

	/**
	 * The default "1" matches the man option. selectSex sets "1" for contentSexMan and "0" for any
	 * other view.
	 */
	String sex = "1";

	public void selectSex(View view) {
		// Both checkmarks are hidden first, so exactly one is visible after each tap.
		findViewById(R.id.imgXuanzhongMan).setVisibility(View.GONE);
		findViewById(R.id.imgXuanzhongWomen).setVisibility(View.GONE);
		if (view.getId() == R.id.contentSexMan) {
			findViewById(R.id.imgXuanzhongMan).setVisibility(View.VISIBLE);
			sex = "1";
		} else {
			findViewById(R.id.imgXuanzhongWomen).setVisibility(View.VISIBLE);
			sex = "0";
		}
	}

	private void fillUserInfo(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", user.getUserId());
		map.put("gender", sex);
		map.put("userImg",userImg);
		map.put("userNickName",txtNickName.getText().toString());
		HttpUtil.doPost("apiUser/completeUser", map,
				new OnHttpResultListener("正在完善用户信息...") {

					@Override
					public void onResult(ActionResult result) {
						
						if (result.isSuccess()) {
							showToast("用户信息完善成功");
							// The success message is parsed as JSON. Its "user" and "userInfo"
							// entries are stored as strings under the local data keys.
							Map<String,String> map = ToolUtil.jsonToMap(result.getMessage());
							DataUtil.putString(FillUserInfoActivity.this, SysConstant.DATA_KEY_USER_INFO,map.get("userInfo"));
							DataUtil.putString(FillUserInfoActivity.this, SysConstant.DATA_KEY_USER,map.get("user"));
							// The static copies are nulled and then both fields are re-read, so
							// they reflect the data just stored.
							SysConstant.user = null;
							SysConstant.userInfo = null;
							user = getCurrentUser();
							userInfo = getCurrentUserInfo();
							setResult(RESULT_CODE_SUCCESS);
							finish();
						} else {
							showToast(result.getMessage());
						}
					}
				});
	}
	
	public void submit(View view){
		// Only the nickname is validated; gender falls back to its default and the avatar to its
		// previous URL.
		if(ToolUtil.stringIsNull(txtNickName.getText().toString())){
			showToast("请输入昵称");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", user.getUserId());
		// The intent keys are renamed for the server: "xueLi" becomes educationBackground,
		// "majorId" becomes major and "year" becomes schoolYear. Only schoolId is left out when
		// empty; other absent extras are put in as null values.
		map.put("isGraduation", getIntent().getStringExtra("isGraduation"));
		map.put("countryId", getIntent().getStringExtra("countryId"));
		map.put("educationBackground", getIntent().getStringExtra("xueLi"));
		if(ToolUtil.stringNotNull(getIntent().getStringExtra("schoolId")))
			map.put("schoolId", getIntent().getStringExtra("schoolId"));
		map.put("major", getIntent().getStringExtra("majorId"));
		map.put("schoolYear", getIntent().getStringExtra("year"));
		HttpUtil.doPost("apiUser/completeInformation", map,
				new OnHttpResultListener("正在保存学籍信息...") {

					@Override
					public void onResult(ActionResult result) {
						
						if (result.isSuccess()) {
							// The profile call runs only after the schooling call succeeds. If
							// this second call fails, the schooling data has already been accepted
							// and the screen stays open with a toast.
							fillUserInfo();
						} else {
							showToast(result.getMessage());
						}
					}
				});
	}
	
	
	String userImg = "";
	AsyncLoader loader = null;

	ImageView imgHead;
	EditText txtNickName;

	UserInfo userInfo;
	User user;
	
	/**
	 * Returned to the caller once both calls succeed.
	 */
	public static final int RESULT_CODE_SUCCESS = 983892100;
}
