package com.lorrorix.kingsuper.posts;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.AdapterView;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.MD5;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the post tests: users, screens started as Android would, pictures for the picker. */
abstract class PostsBase extends AppTest {

	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void destroyScreens() {
		for (ActivityController<?> c : started) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		SysConstant.user = null;
		SysConstant.userInfo = null;
		HttpUtil.mContext = null;
	}

	/** Registers a user with a completed profile and logs them in as LoginActivity does; returns the login reply. */
	static ActionResult user(String phone, String nick, String schoolId) {
		String userId = id(register(phone, "secret123"));
		Map<String, String> data = new HashMap<>();
		data.put("userId", userId);
		data.put("userNickName", nick);
		data.put("schoolId", schoolId);
		ActionResult done = HttpUtil.doPost("apiUser/completeUser", data);
		assertTrue(done.getMessage(), done.isSuccess());
		use(done);
		return done;
	}

	static String id(ActionResult login) {
		return ToolUtil.jsonToMap(ToolUtil.jsonToMap(login.getMessage()).get("user")).get("userId");
	}

	/** Makes the user of a login reply the app's current user, as LoginActivity stores it. */
	static void use(ActionResult login) {
		Map<String, String> map = ToolUtil.jsonToMap(login.getMessage());
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER, map.get("user"));
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, map.get("userInfo"));
		SysConstant.user = null;
		SysConstant.userInfo = null;
	}

	/** A backend call as the app makes it for that user, which must succeed. */
	static Map<String, String> call(ActionResult as, String path, String... kv) {
		use(as);
		Map<String, String> data = new HashMap<>();
		data.put("userId", id(as));
		for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
		ActionResult r = HttpUtil.doPost(path, data);
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getMapList();
	}

	/** openTab, with the page's parent set where Robolectric's getParent reads it (its shadow, not mParent). */
	static <T extends Activity> T tab(MainActivity main, int index) {
		T page = openTab(main, index);
		shadowOf(page).setParent(main);
		return page;
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		return start(type, intent.setClass(RuntimeEnvironment.getApplication(), type), null);
	}

	<T extends Activity> T start(Class<T> type, Intent intent, Activity parent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		if (parent != null) shadowOf(c.get()).setParent(parent);
		if (c.get() instanceof TabActivity) {
			// Robolectric's TabActivity hands out a bare TabHost, never set up, whose clearAllTabs fails.
			TabHost host = new TabHost(c.get());
			host.addView(new TabWidget(c.get()), new ViewGroup.LayoutParams(1, 1));
			host.addView(new FrameLayout(c.get()), new ViewGroup.LayoutParams(1, 1));
			host.getChildAt(0).setId(android.R.id.tabs);
			host.getChildAt(1).setId(android.R.id.tabcontent);
			host.setup();
			ReflectionHelpers.setField(Shadow.extract(c.get()), "tabhost", host);
		}
		started.add(c);
		return c.setup().get();
	}

	/** Starts the screen of that type the activity last started, as Android would. */
	<T extends Activity> T next(Activity from, Class<T> type) {
		Intent it;
		do {
			it = shadowOf(from).getNextStartedActivity();
		} while (it != null && !type.getName().equals(it.getComponent() == null ? null : it.getComponent().getClassName()));
		if (it == null) throw new AssertionError(type.getSimpleName() + " not started");
		return start(type, it, null);
	}

	/** Hands a finished screen's result to the screen that started it. */
	static void result(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Row i of a list as its adapter makes it, with the listeners it sets. */
	static View row(AdapterView<?> list, int i) {
		android.widget.Adapter a = list.getAdapter();
		if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		return a.getView(i, null, list);
	}

	/** A picture uploaded as the app uploads files; returns its address. */
	static String upload(String name, int color) throws Exception {
		Map<String, Object> file = new HashMap<>();
		file.put("file", picture(new File("target/posts-pictures"), name, 60, 80, color));
		ActionResult r = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", file);
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getMapList().get("url");
	}

	/** Saves a picture post as AddDynamicActivity does; returns its record. */
	static Map<String, String> post(ActionResult as, String title, String... kv) throws Exception {
		String img = upload(title + ".jpg", 0xFF3366CC);
		String[] all = java.util.Arrays.copyOf(new String[]{"title", title, "smdContent", title + "的内容", "smdType", "1", "smdImgs", img,
				"smdMainImg", img, "smdMainImgSize", "{60, 80}"}, 12 + kv.length);
		System.arraycopy(kv, 0, all, 12, kv.length);
		return call(as, "apiMyDynamic/addMyDynamicByImgTag", all);
	}

	/** A screenshot once the screen has settled. */
	static void snap(Activity screen, String name) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		shot(screen, name);
	}

	/** The text view on show under the view whose text holds the text, or null. */
	static View find(View v, String text) {
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text) && v.isShown()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	/** The root view of the window (popup, dialog) shown last. */
	static View popup() {
		List<View> views = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
		return views.get(views.size() - 1);
	}

	/** The rows of a list, without its header and footer views. */
	static int rows(android.widget.ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A JPEG of w x h pixels in one colour, written into the folder. */
	static File picture(File dir, String name, int w, int h, int color) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	static Map<String, String> dynamic(String field, String value) {
		for (Map<String, String> d : server.table("dynamic")) if (value.equals(d.get(field))) return d;
		throw new AssertionError("no dynamic with " + field + "=" + value);
	}
}
