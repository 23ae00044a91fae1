/*
 * Base for tab-host screens that connects shared app state to UI helpers: location lookup, the
 * logged-in user, wait and alert dialogs, toasts and text setters. A location request goes
 * getCurrentLocation → checkPermission → permission prompt or startLocation, and results reach
 * subclasses through onLocation. The static flag BaseActivity.isGetLocation and the location
 * cached in SysConstant are shared with other screens, so a call made while another lookup runs
 * waits instead of starting a second one. User records are read lazily from stored JSON and kept
 * in SysConstant statics. The wait dialog is shown directly but is dismissed through waitHandler.
 */
package com.lorrorix.kingsuper.activity.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.LocationManager;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

public class BaseTabActivity extends TabActivity {
	/**
	 * Last location delivered to this screen. It stays null until a lookup succeeds or the cache
	 * is copied in, so a permission denial passes null to onLocation.
	 */
	public LocationInfo locationInfo;

	/**
	 * Request code matched in onRequestPermissionsResult to tell this screen's location prompt
	 * apart from other permission requests.
	 */
	int PERMISSION_LOCATION_REQUEST_CODE = 3234234;

	/**
	 * 获取位置信息
	 */
	public void getCurrentLocation() {
		// Created on the calling thread, so handleMessage runs there. It reports only a cached
		// location, so a timeout with nothing cached never calls onLocation.
		final Handler locationHandler = new Handler() {
			public void handleMessage(@NonNull Message msg) {
				if (SysConstant.currentLocationInfo != null) {
					locationInfo = SysConstant.currentLocationInfo;
					onLocation(SysConstant.currentLocationInfo, true);
				}

			}
		};
		//如果正在获取位置信息，要等待位置信息获取完成
		if (BaseActivity.isGetLocation) {
			// Another lookup holds the shared flag, so a worker thread polls it instead of
			// starting a second lookup.
			new Thread() {

				public void run() {
					long start = System.currentTimeMillis();
					// A cached location means the lookup has already finished, so the flag is
					// cleared and the loop below is skipped.
					if (SysConstant.currentLocationInfo != null) {
						BaseActivity.isGetLocation = false;
					}
					// Polls every 100 ms, and the check below caps the wait at 60,000 ms (1 * 60 *
					// 1000).
					while (BaseActivity.isGetLocation) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {

						}
						//如果已经超过一分钟，则不继续获取位置
						long now = System.currentTimeMillis();
						if (now - start > 1 * 60 * 1000) {
							break;
						}
					}
					// Hands control back to the handler's thread whether the wait ended because
					// the flag cleared or because it timed out.
					locationHandler.sendEmptyMessage(0);
				}

				;
			}.start();
		} else {
			// Claims the shared flag before any lookup, so calls made meanwhile take the waiting
			// branch.
			BaseActivity.isGetLocation = true;
			//有最近一次获取的位置信息则优先使用这个
			if (SysConstant.currentLocationInfo != null) {
				locationInfo = SysConstant.currentLocationInfo;
				onLocation(SysConstant.currentLocationInfo, true);
			} else {
				// There is no cached location, so a real lookup starts, with a permission prompt
				// first if one is needed.
				checkPermission();
			}
		}
	}


	private void checkPermission() {
		// Only fine location is checked here, although the prompt below asks for both fine and
		// coarse.
		if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocation();
		} else {
			// The outcome arrives later in onRequestPermissionsResult under this request code.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
		}
	}
	private void startLocation() {
		Activity activity = this;
		// Inside a tab host, a parent that is a BaseTabActivity owns the LocationManager instead
		// of this child screen.
		if (getParent() != null && getParent() instanceof BaseTabActivity) {
			activity = (BaseTabActivity) getParent();
		} else {
			activity = this;
		}
		LocationManager locationManager = new LocationManager(activity, new LocationManager.OnLocationListener() {
			@Override
			public void onResult(LocationInfo info) {
				// The result is stored on this screen and in the shared cache before the flag is
				// cleared, so waiters polling the flag find the cache already filled.
				locationInfo = info;
				SysConstant.currentLocationInfo = info;
				onLocation(info, true);
				BaseActivity.isGetLocation = false;
			}
		});
		locationManager.start();
	}
	/**
	 * 定位结果回调，由子类实现
	 */
	public void onLocation(LocationInfo info, boolean success) {

	}
	/**
	 * 权限申请结果回调（注意请求码要对应）
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Other request codes get only super's handling.
		if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
			// 回调中权限请求是成功还是失败
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				// A denial frees the shared flag so a later call can try again. onLocation then
				// receives the earlier locationInfo (null if there is none) with success false,
				// and only after the tip is dismissed.
				BaseActivity.isGetLocation = false;
				showDialogTip("提示", "您拒绝了权限申请，暂时无法启动定位", new BaseActivity.onDialogClick() {
					@Override
					public void onClick() {
						onLocation(locationInfo, false);
					}
				});
			}
		}
	}

	/**
	 * 获取当前人的信息
	 */
	public UserInfo getCurrentUserInfo() {
		// Returns SysConstant.userInfo when it is set. Otherwise it parses the stored JSON and
		// caches the result only if the map is non-empty, so an empty or absent record yields null
		// and is read again on the next call.
		UserInfo currentUserInfo = null;
		try {
			if (SysConstant.userInfo == null) {
				String m = DataUtil.getString(this, SysConstant.DATA_KEY_USER_INFO);
				Map<String, String> userInfoMap = ToolUtil.jsonToMap(m);
				if (userInfoMap != null && userInfoMap.size() > 0) {
					currentUserInfo = new UserInfo();
					currentUserInfo.put(userInfoMap);
					SysConstant.userInfo = currentUserInfo;
				}
			} else {
				currentUserInfo = SysConstant.userInfo;
			}
		} catch (Exception ex) {
			// Any failure while reading or parsing is reported as no user instead of being thrown.
			return null;
		}
		return currentUserInfo;
	}


	/**
	 * 获取当前人的id
	 */
	public String getCurrentUserId() {
		// Returns "" instead of null when no user is stored, so callers always get a non-null
		// string.
		User user = getCurrentUser();
		if (user != null) {
			return user.getUserId();
		} else {
			return "";
		}

	}

	/***
	 * 获取当前人的信息
	 */
	public User getCurrentUser() {
		// Same lazy load-and-cache scheme as getCurrentUserInfo, applied to the User record stored
		// under DATA_KEY_USER.
		User user = null;
		try {
			if (SysConstant.user == null) {
				String m = DataUtil.getString(this, SysConstant.DATA_KEY_USER);
				Map<String, String> userMap = ToolUtil.jsonToMap(m);
				if (userMap != null && userMap.size() > 0) {
					user = new User();
					user.put(userMap);
					SysConstant.user = user;
				}
			} else {
				user = SysConstant.user;
			}
		} catch (Exception ex) {
			return null;
		}
		return user;

	}

	/**
	 * The single wait dialog shared by showWaitTranslate and waitHandler. It is set to null once
	 * waitHandler dismisses it.
	 */
	ProgressDialog waitDialog = null;

	/**
	 * Created while the activity is constructed, so it is bound to the main looper. A dismissal
	 * posted through it runs on the UI thread even when hideWait is called from a worker thread.
	 */
	Handler waitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					// Cleared so that the next showWaitTranslate builds a fresh dialog.
					waitDialog = null;
				}
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}

		;
	};

	public Dialog showWaitTranslate(String message) {

		// While a dialog is showing, only its message changes, so repeated calls never stack
		// dialogs.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.setMessage(message);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				waitDialog = new ProgressDialog(this,
						AlertDialog.THEME_HOLO_LIGHT);
			} else {
				waitDialog = new ProgressDialog(this);
			}
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key can cancel it but a touch outside cannot. Cancelling only logs a line,
			// so callers are not told.
			waitDialog.setCancelable(true);
			waitDialog.setMessage(message);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					System.out.println("已取消加载数据");
				}
			});
			// A failure to show is swallowed, and the dialog is still stored and returned.
			try {
				waitDialog.show();
			} catch (Exception ex) {

			}
		}

		return waitDialog;
	}

	/**
	 * 关闭等待提示窗口
	 */
	public void hideWait() {
		// The dismissal is queued, so it happens after any work already posted to the main thread.
		waitHandler.sendEmptyMessage(0);
	}

	Toast toast = null;

	/**
	 * toast提示
	 */
	public void showToast(String message) {
		// A blank message is replaced by a fixed network hint.
		if (ToolUtil.stringIsNull(message)) {
			message = "未知信息，请确认网络连接正常";
		}
		// Message length picks a time in ms, but only the LONG/SHORT split below uses it. For
		// example, 25 characters gives 3000, so LENGTH_LONG, and 12 characters gives 1500, so
		// LENGTH_SHORT.
		int ms = 1000;
		if (message.length() >= 30) {
			ms = 4000;
		} else if (message.length() >= 20) {
			ms = 3000;
		} else if (message.length() >= 13) {
			ms = 2500;
		} else if (message.length() >= 10) {
			ms = 1500;
		}

		// A single Toast is reused so quick calls replace its text rather than queueing. Its
		// duration is set again for each message.
		int duration = ms >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (toast == null) {
			toast = Toast.makeText(this, message, duration);
		} else {
			toast.setText(message);
			toast.setDuration(duration);
		}
		toast.show();
	}

	/**
	 * 统一返回操作
	 */
	public void finish(View v) {
		// Lets a layout bind a back button's onClick straight to finish.
		finish();
	}

	/**
	 * Missing views and ids that are not TextViews are ignored silently, and blank text clears the
	 * view.
	 */
	public void setTextView(int id, String text) {
		try {
			if (ToolUtil.stringIsNull(text)) {
				((TextView) findViewById(id)).setText("");
			} else {
				((TextView) findViewById(id)).setText(text);
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Looks up the id inside the given view, such as a list row. For example, "a null b" becomes
	 * "a  b". Errors are printed, not thrown.
	 */
	public void setTextView(int id, String text, View view) {
		try {
			if (ToolUtil.stringNotNull(text)) {
				// Removes every standalone "null", but not ones inside words.
				text = text.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
				((TextView) view.findViewById(id)).setText(text);
			} else {
				((TextView) view.findViewById(id)).setText("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * There is no null check: an unknown id returns null, and a view that is not a TextView throws
	 * ClassCastException.
	 */
	public TextView getTextView(int id) {
		return (TextView) findViewById(id);
	}

	public TextView getTextView(int id, View view) {
		return (TextView) view.findViewById(id);
	}


	/**
	 * 信息提示框
	 *
	 * @param title   标题
	 * @param message 内容
	 * @param click   点击事件接口
	 */
	public void showDialog(String title, String message,
						   BaseActivity.onDialogClick click) {
		// Uses 确定 and 取消 as the button labels, and the cancel button simply closes the dialog.
		showDialog(title, message, "确定", "取消", click, null);
	}

	/**
	 * 信息提示框
	 *
	 * @param title   标题
	 * @param message 内容
	 */
	public void showDialog(String title, String message, String okText,
						   String cancelText, final BaseActivity.onDialogClick onDialogClickConfirm,
						   final BaseActivity.onDialogClick onDialogClickCancel) {
		AlertDialog.Builder builder = null;
		// The Holo light theme needs API 11 (HONEYCOMB), so older devices use the default builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		// Either listener may be null, and the button still closes the dialog in that case.
		builder.setTitle(title).setMessage(message)
				.setNegativeButton(cancelText, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onDialogClickCancel != null) {
							onDialogClickCancel.onClick();
						}
					}
				}).setPositiveButton(okText, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onDialogClickConfirm != null) {
					onDialogClickConfirm.onClick();
				}
			}
		});
		builder.show();
	}

	/**
	 * 信息提示框
	 *
	 * @param title   标题
	 * @param message 内容
	 */
	public void showDialogTip(String title, String message) {
		showDialogTip(title, message, null);
	}

	public void showDialogTip(String title, String message, final BaseActivity.onDialogClick dialogClick) {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setInverseBackgroundForced(true);
		// The dialog is not cancelable, so the back key does nothing and the callback runs only
		// after 确定 is pressed.
		builder.setCancelable(false);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (dialogClick != null) {
							dialogClick.onClick();
						}
					}
				});
		builder.show();
	}

	/**
	 * Holds the most recent dialog from showDialog(View) so subclasses can dismiss it. Each call
	 * overwrites it.
	 */
	Dialog dialog = null;

	public Dialog showDialog(View view) {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setInverseBackgroundForced(true);
		builder.setView(view);
		builder.setCancelable(true);
		// builder.show() creates and shows the dialog, so its window exists for the calls below.
		dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Alpha is zero, which makes the window background transparent so that only the custom
		// view draws.
		ColorDrawable dw = new ColorDrawable(0x0000000);
		dialog.getWindow().setBackgroundDrawable(dw);
		return dialog;
	}

	public void setBackgroundAlpha(float bgAlpha) {
		// A layout containing an R.id.touming view gets that view toggled instead of the window
		// alpha. Any value other than exactly 1 shows it, and the value itself is not otherwise
		// used.
		if (findViewById(R.id.touming) != null) {
			if (bgAlpha == 1) {
				findViewById(R.id.touming).setVisibility(View.GONE);
			} else {
				findViewById(R.id.touming).setVisibility(View.VISIBLE);
			}

		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Window path: for example, 0.5f sets alpha 0.5 and adds dimming behind, while 1
			// restores full opacity and clears the dim flag.
			lp.alpha = bgAlpha;
			if (bgAlpha == 1) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}

			getWindow().setAttributes(lp);
		}

	}
}
