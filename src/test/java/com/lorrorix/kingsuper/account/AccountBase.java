package com.lorrorix.kingsuper.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account-area tests: a signed-in user, screens followed as the app chains them. */
abstract class AccountBase extends AppTest {

	static final String PWD = "secret123";

	/** No login or screen of an earlier test stays cached in the app's statics. */
	@Before
	public void forgetEarlierUser() {
		HttpUtil.mContext = null;
		SysConstant.user = null;
		SysConstant.userInfo = null;
	}

	/** Registers a user with a completed profile (nickname "小" and the phone's last two digits); returns the login reply. */
	static ActionResult account(String phone) {
		Map<String, String> m = ToolUtil.jsonToMap(register(phone, PWD).getMessage());
		Map<String, String> data = new HashMap<>();
		data.put("userId", ToolUtil.jsonToMap(m.get("user")).get("userId"));
		data.put("gender", "1");
		data.put("userNickName", "小" + phone.substring(phone.length() - 2));
		ActionResult done = HttpUtil.doPost("apiUser/completeUser", data);
		assertTrue(done.isSuccess());
		return done;
	}

	static String id(ActionResult login) {
		return ToolUtil.jsonToMap(ToolUtil.jsonToMap(login.getMessage()).get("user")).get("userId");
	}

	/** A completed user, logged in as the login screen leaves it; returns the user id. */
	static String signIn(String phone) {
		ActionResult done = account(phone);
		store(done);
		return id(done);
	}

	/** Whether the view shows the text, in it or its children, list rows included. */
	static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) if (shows(ad.getView(i, null, (ViewGroup) v), text)) return true;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	static void waitShows(Activity a, String text) {
		waitFor(() -> shows(a.getWindow().getDecorView(), text));
	}

	/** Picks the first row of a picker's list. */
	static void pickRow(Activity a) {
		row(a, com.lorrorix.kingsuper.R.id.listView, 0).performClick();
	}

	/** Row i of the screen's list as its adapter draws it. */
	static View row(Activity a, int listId, int i) {
		AdapterView<?> list = a.findViewById(listId);
		Adapter[] ad = new Adapter[1];
		waitFor(() -> (ad[0] = list.getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter()).getCount() > i);
		return ad[0].getView(i, null, list);
	}

	/** Keeps a login reply as LoginActivity.submit does. */
	static void store(ActionResult login) {
		Map<String, String> m = ToolUtil.jsonToMap(login.getMessage());
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, m.get("userInfo"));
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER, m.get("user"));
		SysConstant.user = null;
		SysConstant.userInfo = null;
	}

	static String stored(String key) {
		return DataUtil.getString(RuntimeEnvironment.getApplication(), key);
	}

	/** The backend's user record by id or phone. */
	static Map<String, String> user(String idOrPhone) {
		for (Map<String, String> u : server.table("user")) if (idOrPhone.equals(u.get("userId")) || idOrPhone.equals(u.get("userPhone"))) return u;
		return null;
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** A main-screen tab page whose getParent() is the main screen, as under Android. */
	static <T extends Activity> T tab(MainActivity main, int index) {
		T page = openTab(main, index);
		shadowOf(page).setParent(main);
		return page;
	}

	/** The screen comes back to the front after another one closed over it. */
	static void reopen(Activity a) {
		controllers.get(a).pause().stop().restart().start().resume();
	}

	/** The next screen the app started (intents without a component are skipped), or null. */
	static Intent next() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && next.getComponent() == null);
		return next;
	}

	/** Waits until the app starts a screen of the given type and opens it. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = next()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	/** Hands a finished screen's result to the screen that started it for one, as Android does. */
	static void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Clicks the view that shows exactly this text. */
	static void clickText(Activity a, String text) {
		List<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(text, !found.isEmpty() && found.get(0).performClick());
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Waits for a toast with the text. */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses the positive button of the dialog that shows. */
	static void confirm() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
