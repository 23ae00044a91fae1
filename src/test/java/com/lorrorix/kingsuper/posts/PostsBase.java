package com.lorrorix.kingsuper.posts;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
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

/** Helpers of the post tests: users and their calls, screens started and answered as Android would, views found by text. */
abstract class PostsBase extends AppTest {

	private final List<ActivityController<?>> screens = new ArrayList<>();

	@After
	public void close() {
		for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
	}

	/** Registers a user with a completed profile and makes them the current user; returns the login reply. */
	static ActionResult user(String phone, String nick, String schoolId) {
		ActionResult r = register(phone, "secret123");
		use(r);
		r = HttpUtil.doPost("apiUser/completeUser", map("userId", id(r), "userNickName", nick, "schoolId", schoolId));
		use(r);
		return r;
	}

	static String id(ActionResult login) {
		return ToolUtil.jsonToMap(ToolUtil.jsonToMap(login.getMessage()).get("user")).get("userId");
	}

	/** Stores a login reply's user as LoginActivity does. */
	static void use(ActionResult login) {
		Map<String, String> m = ToolUtil.jsonToMap(login.getMessage());
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER, m.get("user"));
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, m.get("userInfo"));
		SysConstant.user = null;
		SysConstant.userInfo = null;
	}


	/** A backend call as the app makes it for that user, which must succeed. */
	static Map<String, String> call(ActionResult as, String path, String... kv) {
		use(as);
		Map<String, String> m = map(kv);
		m.put("userId", id(as));
		ActionResult r = HttpUtil.doPost(path, m);
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getMapList();
	}

	/** A picture uploaded as the app uploads files; returns its address. */
	static String upload(String name) throws Exception {
		Map<String, Object> file = new HashMap<>();
		file.put("file", picture(new File("target/posts-pictures"), name, 60, 80, 0xFF3366CC));
		return HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", file).getMapList().get("url");
	}

	/** Saves a picture post as AddDynamicActivity sends it; returns its record. */
	static Map<String, String> post(ActionResult as, String title, String... more) throws Exception {
		String img = upload(title + ".jpg");
		List<String> kv = new ArrayList<>(List.of("title", title, "smdContent", title + "的内容", "smdType", "1", "smdImgs", img, "smdMainImg", img));
		kv.addAll(List.of(more));
		return call(as, "apiMyDynamic/addMyDynamicByImgTag", kv.toArray(new String[0]));
	}

	static Map<String, String> dynamic(String field, String value) {
		return server.table("dynamic").stream().filter(d -> value.equals(d.get(field))).findFirst().get();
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
			host.addView(new TabWidget(c.get()));
			host.addView(new FrameLayout(c.get()));
			host.getChildAt(0).setId(android.R.id.tabs);
			host.getChildAt(1).setId(android.R.id.tabcontent);
			host.setup();
			ReflectionHelpers.setField(Shadow.extract(c.get()), "tabhost", host);
		}
		screens.add(c);
		return c.setup().get();
	}

	/** Starts the screen of that type the activity last started. */
	<T extends Activity> T next(Activity from, Class<T> type) {
		Intent it;
		do it = shadowOf(from).getNextStartedActivity();
		while (it != null && (it.getComponent() == null || !it.getComponent().getClassName().equals(type.getName())));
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
		Object a = list.getAdapter();
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : list.getAdapter()).getView(i, null, list);
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text view on show under the view whose text holds the text, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The root view of the window (popup, dialog) shown last. */
	static View popup() {
		List<View> views = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
		return views.get(views.size() - 1);
	}

	static File picture(File dir, String name, int w, int h, int color) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
