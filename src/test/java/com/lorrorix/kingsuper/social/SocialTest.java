package com.lorrorix.kingsuper.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the social tests: users logged in as the login screen leaves them, files to pick, screens to open. */
abstract class SocialTest extends AppTest {

	static int users;

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a user with a completed profile and stores it as LoginActivity does; returns the user id. */
	static String logIn(String nickName) {
		store("", "");
		ActionResult r = register(String.format("1700%07d", ++users), "secret123");
		Map<String, String> data = new HashMap<>();
		data.put("userId", ToolUtil.jsonToMap(ToolUtil.jsonToMap(r.getMessage()).get("user")).get("userId"));
		data.put("gender", "1");
		data.put("userNickName", nickName);
		r = HttpUtil.doPost("apiUser/completeUser", data);
		assertTrue(r.getMessage(), r.isSuccess());
		Map<String, String> m = ToolUtil.jsonToMap(r.getMessage());
		sessions.put(data.get("userId"), m);
		return as(data.get("userId"));
	}

	static final Map<String, Map<String, String>> sessions = new HashMap<>();

	/** Logs the registered user back in; returns the user id. */
	static String as(String userId) {
		store(sessions.get(userId).get("user"), sessions.get(userId).get("userInfo"));
		return userId;
	}

	private static void store(String user, String userInfo) {
		HttpUtil.mContext = null;
		DataUtil.putString(app(), SysConstant.DATA_KEY_USER, user);
		DataUtil.putString(app(), SysConstant.DATA_KEY_USER_INFO, userInfo);
		SysConstant.user = null;
		SysConstant.userInfo = null;
	}

	/** Calls the backend through the app's HttpUtil as the user the userId names; returns the reply's map. */
	static Map<String, String> call(String path, String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		HttpUtil.mContext = null;
		ActionResult r = HttpUtil.doPost(path, p);
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getMapList();
	}

	/** A small PNG on disk, as the image picker returns. */
	static String image(String name) {
		File file = new File(app().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return file.getPath();
	}

	static <T extends Activity> T open(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent == null ? new Intent(app(), page) : intent.setClass(app(), page)).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The list's own adapter, without the load-more footer. */
	static ListAdapter rows(View list) {
		ListAdapter a = (ListAdapter) ((AdapterView<?>) list).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of a list as its adapter draws it. */
	static View rowView(View list, int i) {
		return rows(list).getView(i, null, (ViewGroup) list);
	}

	static void confirm(boolean positive) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<String, String> row(String table, String field, String value) {
		for (Map<String, String> r : server.table(table)) if (value.equals(r.get(field))) return r;
		return null;
	}
}
