/*
 * Handles identity verification. initView shows one of four panels according to userInfo's
 * isAuthentication value. The form requires a real name, an ID number, and front and back photos
 * taken through the id card camera library. selectFront and selectBack choose which ImageView
 * receives the next photo, and onActivityResult displays it and keeps its file path in the view's
 * tag. After a confirm dialog, submit runs SubmitTask, which uploads both images, posts the
 * details, and on success marks the local status as 0 and redraws the panels.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.wildma.idcardcamera.camera.CameraActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;


public class IdCardAuthActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_idcard_auth);

		txtRealName = (EditText) findViewById(R.id.txtRealName);
		txtIdCard = (EditText) findViewById(R.id.txtIdCard);
		loader = new AsyncLoader(this);
		imgFront = (ImageView) findViewById(R.id.imgFront);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		initView();
	}

	private void initView() {
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();

		// All four panels are hidden first, so exactly one becomes visible.
		findViewById(R.id.contentRenZheng).setVisibility(View.GONE);
		findViewById(R.id.contentRenZhengIng).setVisibility(View.GONE);
		findViewById(R.id.contentRenNoPass).setVisibility(View.GONE);
		findViewById(R.id.contentRenZhengPass).setVisibility(View.GONE);

		// 0 shows contentRenZhengIng, 2 shows contentRenNoPass and 1 shows contentRenZhengPass.
		// Any other value shows the contentRenZheng form.
		if (userInfo.getIsAuthentication().intValue() == 0) {
			findViewById(R.id.contentRenZhengIng).setVisibility(View.VISIBLE);
		} else if (userInfo.getIsAuthentication().intValue() == 2) {
			findViewById(R.id.contentRenNoPass).setVisibility(View.VISIBLE);
		} else if (userInfo.getIsAuthentication().intValue() == 1) {
			findViewById(R.id.contentRenZhengPass).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.contentRenZheng).setVisibility(View.VISIBLE);
		}

	}
	
	public void changeRenZheng(View view) {
		// Opens the form from the rejection panel so the details can be submitted again.
		findViewById(R.id.contentRenZheng).setVisibility(View.VISIBLE);
		findViewById(R.id.contentRenNoPass).setVisibility(View.GONE);
	}

	public void viewNoPassReason(View view) {
		showDialogTip("提示", userInfo.getRefuseReason());
	}

	public void selectFront(View view) {
		// selectImage is set before the camera opens because onActivityResult uses it to know
		// which side the returned photo belongs to.
		selectImage = imgFront;
		CameraActivity.toCameraActivity(this, 1);
	}

	public void selectBack(View view) {
		selectImage = imgBack;
		CameraActivity.toCameraActivity(this, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request and result codes used by the id card camera
		if (requestCode == 17
				&& resultCode == 18) {
			String imagePath = CameraActivity.getImagePath(data);
			if (!TextUtils.isEmpty(imagePath)) {
				selectImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
				// The tag holding the file path is what submit checks for presence and what
				// SubmitTask turns into the upload File.
				selectImage.setTag(imagePath);
				// After a photo is taken, that side's placeholder is hidden and its retake button
				// is shown.
				if (selectImage.equals(imgFront)) {
					findViewById(R.id.contentFront).setVisibility(View.GONE);
					findViewById(R.id.btnTakeFront).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.contentBack).setVisibility(View.GONE);
					findViewById(R.id.btnTakeBack).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	AsyncLoader loader = null;

	public void submit(View view) {

		if (ToolUtil.stringIsNull(txtRealName.getText().toString())) {
			showToast("请输入真实姓名");
			return;
		}

		if (ToolUtil.stringIsNull(txtIdCard.getText().toString())) {
			showToast("请输入身份证号");
			return;
		}
		// A null tag means no photo has been taken yet for that side.
		if (imgFront.getTag() == null) {
			showToast("请添加身份证正面照片");
			return;
		}

		if (imgBack.getTag() == null) {
			showToast("请添加身份证反面照片");
			return;
		}

		showDialog("提示", "确定提交身份认证信息？", new onDialogClick() {

			@Override
			public void onClick() {

				// The task runs only after the user confirms; the wait dialog opens before it
				// starts and is closed in onPostExecute.
				SubmitTask task = new SubmitTask();
				showWaitTranslate("正在提交身份认证信息...");
				task.execute();
			}
		});
	}

	class SubmitTask extends AsyncTask {
		@Override
		public String doInBackground(String[] params) {

			// The steps run in order: front upload, then back upload, then the identity post. The
			// first failure returns its server message, and any exception returns a generic error
			// text.
			try {
				Map<String, String> map = new HashMap<String, String>();
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("file", new File(imgFront.getTag().toString()));

				ActionResult result = HttpUtil.doPostFile(
						"uploadFiles/uploadFileToOSS", map1);
				if (result.isSuccess()) {
					final String url1 = result.getMapList().get("url");

					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("file", new File(imgBack.getTag().toString()));
					ActionResult result2 = HttpUtil.doPostFile(
							"uploadFiles/uploadFileToOSS", map2);
					if (result2.isSuccess()) {
						final String url2 = result2.getMapList().get(
								"url");
						map.put("cardId", txtIdCard.getText().toString());
						map.put("realName", txtRealName.getText().toString());
						// Both URLs are joined front first with a comma, for example "u1" and "u2"
						// give "u1,u2".
						map.put("cardImg", url1 + "," + url2);
						map.put("userId", getCurrentUserId());

						result2 = HttpUtil.doPost("apiUser/identity", map);
						if (result2.isSuccess()) {
							// "success" is the marker onPostExecute compares against; any other
							// string is treated as an error message and shown as a toast.
							return "success";
						} else {
							return result2.getMessage();
						}
					} else {
						return result2.getMessage();
					}
				} else {
					return result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "操作异常";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideWait();
			if (result.equals("success")) {
				// Broadcast so that any receiver registered for this action can refresh the user
				// data.
				Intent intent = new Intent(
						"action.refresh.user_info");
				sendBroadcast(intent);
				
				showToast("身份认证信息已提交，等待审核");
				// The local status is set to 0 and saved, so initView shows the contentRenZhengIng
				// panel without reloading from the server.
				userInfo.setIsAuthentication(0);
				updateCurrentUserInfo(userInfo);
				initView();
			} else {
				showToast(result);
			}
		}
	}

	ImageView imgFront, imgBack;
	/**
	 * Points at imgFront or imgBack, whichever camera request was made last.
	 */
	ImageView selectImage;

	EditText txtRealName;
	EditText txtIdCard;

	UserInfo userInfo = null;
	User user = null;
}
