package com.lorrorix.kingsuper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend stand-in on a loopback port, with the app
 * pointed at it through its one setting, and helpers that wait on the main looper and save
 * screenshots under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNumericAddress.class)
public abstract class AppTest {

	protected static final BackendServer server;

	static {
		// One per Robolectric sandbox: the app's classes of that sandbox read the setting when
		// they load, after this.
		server = BackendServer.start(0);
		System.setProperty("kingsuper.server", server.baseUrl());
	}

	/**
	 * Each test starts as a new process would: no current user, request context or location left
	 * in the app's static state by an earlier test.
	 */
	@Before
	public void freshProcess() {
		SysConstant.user = null;
		SysConstant.userInfo = null;
		SysConstant.currentLocationInfo = null;
		BaseActivity.isGetLocation = false;
		HttpUtil.mContext = null;
	}

	/**
	 * Closes the dialogs and windows a test left open, so none of them lays out in the next test's
	 * set-up, before its application exists.
	 */
	@After
	public void closeWindows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A record or request as key, value, key, value... */
	public static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Registers a user through the app's own backend calls and completes the profile; returns the login result. */
	protected static ActionResult register(String phone, String password) {
		// No screen of an earlier test names the user in the request header.
		HttpUtil.mContext = null;
		Map<String, String> data = new HashMap<>();
		data.put("areaCode", "+86");
		data.put("phone", phone);
		ActionResult sms = HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp", data);
		assertTrue(sms.getMessage(), sms.isSuccess());
		data.put("vcId", sms.getMapList().get("vcId"));
		data.put("codeNum", server.lastCode(phone));
		data.put("pwd", new com.lorrorix.kingsuper.util.MD5().strToMD5_32(password + "cjxb"));
		data.put("againPwd", data.get("pwd"));
		ActionResult result = HttpUtil.doPost("apiUser/registerByPhoneAndCode", data);
		assertTrue(result.getMessage(), result.isSuccess());
		return result;
	}

	/**
	 * Opens page index of the main screen's tab host as Android's LocalActivityManager does: the
	 * page's activity runs with the main screen as its parent, and its window shows in the tab
	 * content.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openTab(MainActivity main, int index) {
		main.setTab(index);
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag("tab" + index);
		Intent intent = shadowOf(spec).getContentAsIntent();
		try {
			Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(page, intent);
			shadowOf(controller.get()).setParent(main);
			controller.create().start().postCreate(null).resume();
			shadowOf(main).setCurrentActivity(controller.get());
			FrameLayout content = main.findViewById(android.R.id.tabcontent);
			content.removeAllViews();
			content.addView(controller.get().getWindow().getDecorView());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void shot(Activity activity, String name) {
		shot(activity.getWindow().getDecorView().getRootView(), name);
	}

	protected static void shot(Dialog dialog, String name) {
		shot(dialog.getWindow().getDecorView(), name);
	}

	protected static void shot(View view, String name) {
		int width = view.getWidth() > 0 ? view.getWidth() : 1080;
		int height = view.getHeight() > 0 ? view.getHeight() : 1920;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
