package com.lorrorix.kingsuper.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.R;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the social tests: users logged in as the login screen leaves them, files to pick, screens to open. */
abstract class SocialTest extends AppTest {

	static final Map<String, Map<String, String>> sessions = new HashMap<>();

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a user with a completed profile and logs it in; returns the user id. */
	static String logIn(String nickName) {
		store("", "");
		ActionResult r = register(String.format("1709%07d", server.table("user").size()), "secret123");
		String id = ToolUtil.jsonToMap(ToolUtil.jsonToMap(r.getMessage()).get("user")).get("userId");
		sessions.put(id, call("apiUser/completeUser", "userId", id, "gender", "1", "userNickName", nickName));
		return as(id);
	}

	/** Logs a registered user in as LoginActivity leaves them; returns the user id. */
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

	/** Calls the backend through the app's HttpUtil for the user the "userId" pair names; returns the reply's map. */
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

	/** Answers the screen's image picker with one picked image under the result code the screen reads. */
	static void pick(Activity page, int resultCode, String name) {
		shadowOf(page).callOnActivityResult(100, resultCode, new Intent().putStringArrayListExtra("imageList", new ArrayList<>(List.of(image(name)))));
	}

	/** Writes and sends a comment in the comment popup the screen opened. */
	static void comment(String text) {
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.txtValue)).setText(text);
		popup.findViewById(R.id.btnOk).performClick();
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

	/** A list's own adapter, without its load-more footer. */
	static ListAdapter rows(View list) {
		ListAdapter a = (ListAdapter) ((AdapterView<?>) list).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View rowView(View list, int i) {
		return rows(list).getView(i, null, (ViewGroup) list);
	}

	/** Whether a list holds a row whose field has the value. */
	static boolean listed(View list, String field, String value) {
		for (int i = 0; i < rows(list).getCount(); i++) if (value.equals(((Map<?, ?>) rows(list).getItem(i)).get(field))) return true;
		return false;
	}

	/** Clicks the latest alert dialog's positive or negative button. */
	static void confirm(boolean positive) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<String, String> row(String table, String field, String value) {
		for (Map<String, String> r : server.table(table)) if (value.equals(r.get(field))) return r;
		return null;
	}
}
