/*
 * Launch screen that leads either to a consent dialog, an advert or straight on to login. onCreate
 * styles push notifications, refreshes data for a logged-in user, and closes a duplicate launcher
 * instance. It then fetches banner data, which it caches as JSON, and checks a stored flag on a
 * background thread. handlerSet either shows the consent dialog or calls initAdv. initAdv reads
 * the cached banner and either posts message 1 to show the advert or message 0 to move on after
 * 2500 ms. Every route ends in toMainActivity, whose flags make sure the location permission
 * request and the move to LoginActivity happen only once.
 */
package com.lorrorix.kingsuper.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.LoginActivity;
import com.lorrorix.kingsuper.activity.util.WebViewActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.RefreshOssUrl;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oden.syd_camera.utils.DialogUtil;
import com.oden.syd_camera.utils.XPermissionUtils;

import java.util.Map;

public class IndexActivity extends BaseActivity {
	/**
	 * Preference key: onCreate writes the server's banner map here as JSON, and initAdv reads it
	 * back.
	 */
	String DATA_KEY_BANNER_INFO = "IndexActivity.DATA_KEY_BANNER_INFO";
	ImageView imgAdv;
	LinearLayout contentIndex;
	LinearLayout contentAdv;
	Dialog dialog;
	AsyncLoader loader = null;
	/**
	 * Filled by initAdv from the cached JSON; showAdv only runs when it is non-null and non-empty.
	 */
	Map<String, String> bannerMap = null;


	/**
	 * Sent with the location permission request in toMainActivity.
	 */
	int PERMISSION_REQUEST_CODE_STORAGE = 3233;
	/**
	 * Passed to the reminder dialog when location permission is denied without "don't ask again".
	 */
	int PERMISSION_REQUEST_CODE_CAMERA = 323423;
	User user;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				this, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		builder.layoutIconDrawable = R.drawable.icon_liuxue;
		builder.developerArg0 = "developerArg2";
		// JPush定制消息通知栏样式
		JPushInterface.setDefaultPushNotificationBuilder(builder);

		user = getCurrentUser();
		if (user != null) {
			// The refresh only happens when a user is already logged in.
			RefreshOssUrl.get(user.getUserId());
		}

		loader = new AsyncLoader(this, R.drawable.bg_white, false);
		if (!this.isTaskRoot()) {//判断该activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出来
			Intent startIntentn = getIntent();
			String action = startIntentn.getAction();
			// Only a start with both the launcher category and the MAIN action is treated as a
			// duplicate; other intents carry on.
			if (startIntentn.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;//finish()之后仍会继续执行后面的代码，加return避免
			}
		}

		HttpUtil.doPost("apiBanner/findLoginAdvImg", new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult actionResult) {
				if (actionResult.isSuccess()) {
					// The request is asynchronous, so initAdv may still read a banner cached by an
					// earlier launch. Loading the image into imgAdvTemp starts fetching it ahead
					// of showAdv.
					DataUtil.putString(IndexActivity.this, DATA_KEY_BANNER_INFO, ToolUtil.mapToJson(actionResult.getMapList()));
					loader.displayImage(actionResult.getMapList().get("content"), (ImageView)findViewById(R.id.imgAdvTemp));
				}
			}
		});


		// requestWindowFeature must run before setContentView, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);
		imgAdv = (ImageView) findViewById(R.id.imgAdv);
		contentIndex = (LinearLayout) findViewById(R.id.contentIndex);
		contentAdv = (LinearLayout) findViewById(R.id.contentAdv);
		contentIndex.setVisibility(View.VISIBLE);
		contentAdv.setVisibility(View.GONE);

		// The default is to show the consent dialog; the thread below turns it off only when the
		// stored value is exactly "false".
		isShowSetDialog = true;
		new Thread(){
			@Override
			public void run() {
				try {
					String isShow = DataUtil.getString(IndexActivity.this, "isShowSetDialog");
					if (isShow != null && isShow.equals("false")) {
						isShowSetDialog = false;
					}
				} catch (Exception e) {
				}
				// The message is sent even when reading the flag throws, so handlerSet always runs
				// and picks the next step.
				handlerSet.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		XPermissionUtils.onRequestPermissionsResult(IndexActivity.this, requestCode, permissions, grantResults);
		// 接收用户的回应
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Builds a consent dialog that cannot be dismissed: Cancel closes the activity, and OK stores
	 * "false" so later launches skip the dialog before initAdv runs.
	 */
	private void showSetDialog(){

		View oview = this.getLayoutInflater().inflate(R.layout.index_set_dialog, null);
		ToolUtil.setTextViewLink((TextView)oview.findViewById(R.id.txtDesc),"请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供及时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息，管理您的授权。您可阅读<a href='http://index_fuwuxieyi'>《服务协议》</a>和<a href='http://index_yinsizhengce'>《隐私政策》</a>了解详细信息。如你同意，请点击”同意“开始接受我们的服务。");

		oview.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IndexActivity.this.finish();
			}
		});
		oview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataUtil.putString(IndexActivity.this, "isShowSetDialog", "false");
				dialog.dismiss();
				dialog = null;
				initAdv();
			}
		});
		dialog = showDialog(oview);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Example: advType "1" with advCount "0" skips the advert. A missing advType goes to main
	 * after 2500 ms. An advType outside 0–2, such as "3", leaves isShowAdv true and shows the
	 * advert.
	 */
	private void initAdv() {
		try {
			// Bad or missing JSON is swallowed and bannerMap stays null, which falls through to
			// the delayed move to main.
			bannerMap = ToolUtil.jsonToMap(DataUtil.getString(this, DATA_KEY_BANNER_INFO));
		} catch (Exception e) {}

		if (bannerMap != null && bannerMap.size() > 0) {
			boolean isShowAdv = true;
			String advType = bannerMap.get("advType");
			if (ToolUtil.stringIsNull(advType)) {
				handler.sendEmptyMessageDelayed(0, 2500);
				return;
			}
			// 永远
			if (advType.equals("0")) {
				isShowAdv = true;
			}
			// 指定次数
			else if (advType.equals("1")) {
				// A missing or non-numeric count stays at MAX_VALUE and shows the advert; only a
				// parsed value of 0 or less hides it. Nothing here counts views down.
				int advCount = Integer.MAX_VALUE;
				try {
					advCount = Integer.parseInt(bannerMap.get("advCount"));
				} catch (Exception e){
				}
				if (advCount <= 0) {
					isShowAdv = false;
				}
			}
			// 指定时间
			else if (advType.equals("2")) {
				// advValidTime is compared with the current epoch milliseconds. A missing or
				// unparsable value stays 0, which is always earlier than now, so the advert is
				// hidden.
				long long1 = System.currentTimeMillis();
				long long2 = 0;
				try {
					long2 = Long.parseLong(bannerMap.get("advValidTime"));
				} catch (Exception e){}
				if (long2 < long1) {
					isShowAdv = false;
				}
			}

			if (isShowAdv) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessageDelayed(0, 2500);
			}
		}
		else {
			handler.sendEmptyMessageDelayed(0, 2500);
		}
	}

	/**
	 * Field separate from the local of the same name in initAdv. Once toAdvInfo sets it,
	 * toMainActivity returns at once, so the timed message 0 cannot run a second time.
	 */
	boolean isShowAdv = false;

	/**
	 * Acts only when both url and title are non-blank. toMainActivity runs first, then the flag
	 * blocks later calls, and WebViewActivity opens 200 ms later from a local handler.
	 */
	public void toAdvInfo(View v) {
		if(ToolUtil.stringNotNull(bannerMap.get("url")) && ToolUtil.stringNotNull(bannerMap.get("title"))){
			toMainActivity();
			isShowAdv = true;
			Handler handlerSet = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					WebViewActivity.start(IndexActivity.this,bannerMap.get("url"),bannerMap.get("title"));
				}
			};
			handlerSet.sendEmptyMessageDelayed(0, 200);



		}
	}

	/**
	 * Uses the same guarded path as the timer, so several taps lead only once.
	 */
	public void toMain(View v) {
		toMainActivity();
	}
	/**
	 * what 0 moves on to main and what 1 shows the advert. Duplicate 0 messages from timers and
	 * load callbacks are absorbed by the guards in toMainActivity.
	 */
	Handler handler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				toMainActivity();
			} else if (msg.what == 1) {
				showAdv();
			}
		}
	};
	/**
	 * Runs on the main thread so the dialog or advert UI is built there after the background read.
	 */
	Handler handlerSet = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isShowSetDialog){
				showSetDialog();
			}else {
				initAdv();
			}
		}
	};
	boolean isShowSetDialog = false;

	boolean isToMain = false;
	/**
	 * isToMain lets this act once, since the countdown, load failures and taps can all call it. A
	 * granted permission opens LoginActivity and ends this screen. A denial leaves isToMain set
	 * until onResume finds the permission held.
	 */
	private void toMainActivity() {
		if (isShowAdv) return;
		if (isToMain) return;
		isToMain = true;
		// A location permission is requested here, under the request code named
		// PERMISSION_REQUEST_CODE_STORAGE.
		XPermissionUtils.requestPermissions(this, PERMISSION_REQUEST_CODE_STORAGE,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
						startActivity(intent);
						IndexActivity.this.finish();
					}

					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
						if (alwaysDenied) {
							// 拒绝后不再询问 -> 提示跳转到设置
							DialogUtil.showPermissionDeniedDialog(IndexActivity.this,"定位权限");
						} else {
							DialogUtil.showPermissionRemindDiaog(IndexActivity.this,"定位权限",deniedPermissions,PERMISSION_REQUEST_CODE_CAMERA);
						}
					}
				});

	}

	/**
	 * msg.what carries the seconds left, e.g. 3 shows "3s 跳转".
	 */
	Handler handlerMills = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setTextView(R.id.txtMills, msg.what + "s 跳转");
		}
	};

	/**
	 * Hides the index pane and shows the advert pane. A failed or cancelled image load moves on at
	 * once. The countdown thread posts 3, 2, 1, 0 one second apart while message 0 fires after
	 * 3000 ms, so the move to main comes at about the point 0 is shown.
	 */
	private void showAdv() {

		contentIndex.setVisibility(View.GONE);
		contentAdv.setVisibility(View.VISIBLE);

		loader.displayImage(bannerMap.get("content"), imgAdv,  new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				handler.sendEmptyMessage(0);
			}
		});
		new Thread(){
			@Override
			public void run() {
				super.run();
				for(int i = 3; i >= 0; i--){
					try {
						handlerMills.sendEmptyMessage(i);
						sleep(1000);
					} catch (Exception e) {}
				}
			}
		}.start();
		handler.sendEmptyMessageDelayed(0, 3000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Back from the settings page with the permission allowed there: ask again, which goes on.
		if (isToMain && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			isToMain = false;
			toMainActivity();
		}
	}
}
