/*
 * Drives the app's screens as a running app would, on top of AppTest's backend: it creates users
 * through backend calls, starts activities through Robolectric and keeps their controllers for
 * later lifecycle steps, follows each screen the app starts by taking the next started intent, and
 * hands finished screens' results back to their parents. Checks read the backend's tables and the
 * app's persisted data directly. Waits go through waitFor, so replies posted to the main looper
 * run before each check. A test signs in first, then chains start, follow and back in the order
 * the app opens screens.
 */
package com.lorrorix.kingsuper.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account-area tests: signed-in users, screens followed as the app chains them. */
abstract class AccountBase extends AppTest {

	/**
	 * Plain password of every account these helpers make; tests compare the backend's stored hash
	 * against it.
	 */
	static final String PWD = "secret123";
	/**
	 * Keyed by the activity instance so reopen can drive that same instance; only activities
	 * opened through start are here, so reopen needs one of those.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();



	/** A registered user with a completed profile, nicknamed "小" and the phone's last two digits; its login reply. */
	static ActionResult account(String phone) {
		// The register reply's message is JSON whose "user" field is itself JSON, so userId takes
		// two parses.
		String id = ToolUtil.jsonToMap(ToolUtil.jsonToMap(register(phone, PWD).getMessage()).get("user")).get("userId");
		// The nickname is "小" plus phone.substring(9): for "13900200002" that is "小02", the last
		// two digits of these eleven-digit numbers.
		ActionResult done = HttpUtil.doPost("apiUser/completeUser", map("userId", id, "gender", "1", "userNickName", "小" + phone.substring(9)));
		assertTrue(done.isSuccess());
		return done;
	}

	/**
	 * Same two-step parse as in account, for any login or register reply.
	 */
	static String id(ActionResult login) {
		return ToolUtil.jsonToMap(ToolUtil.jsonToMap(login.getMessage()).get("user")).get("userId");
	}

	/** Such a user, logged in as LoginActivity.submit leaves it; returns the user id. */
	static String signIn(String phone) {
		ActionResult done = account(phone);
		// Clearing the static user makes the next screen load the user from the stored values
		// written below, as after a fresh login.
		SysConstant.user = null;
		SysConstant.userInfo = null;
		Map<String, String> m = ToolUtil.jsonToMap(done.getMessage());
		// The completeUser reply carries both user and userInfo as JSON strings, stored under the
		// same keys the login screen uses.
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, m.get("userInfo"));
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER, m.get("user"));
		return id(done);
	}

	static String stored(String key) {
		return DataUtil.getString(RuntimeEnvironment.getApplication(), key);
	}

	/**
	 * Matches any column's value, so either the id or the phone finds the row; returns the first
	 * match, or null.
	 */
	static Map<String, String> user(String idOrPhone) {
		for (Map<String, String> u : server.table("user")) if (u.containsValue(idOrPhone)) return u;
		return null;
	}

	/**
	 * Only this view's own visibility is checked, not its parents'. TextView matches by contains,
	 * so "看过的" matches "看过的课".
	 */
	static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView && text(v).contains(text)) return true;
		// Rows are built fresh from the adapter rather than read from children, so rows not laid
		// out yet still count.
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

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns a freshly built row view, not the one on screen; its listeners are the row's own, so
	 * clicking it still acts.
	 */
	static View row(Activity a, int listId, int i) {
		AdapterView<?> list = a.findViewById(listId);
		Adapter[] ad = new Adapter[1];
		// A header or footer wrapper is unwrapped so i counts data rows only; the one-element
		// array carries the adapter out of the lambda. A list with no adapter yet throws inside
		// the wait, which waitFor turns into an AssertionError.
		waitFor(() -> (ad[0] = list.getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter()).getCount() > i);
		return ad[0].getView(i, null, list);
	}

	static void pickRow(Activity a) {
		row(a, com.lorrorix.kingsuper.R.id.listView, 0).performClick();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * setup runs create, start, postCreate, resume and visible, as a normal launch.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	static <T extends Activity> T tab(MainActivity main, int index) {
		return openTab(main, index);
	}

	/**
	 * Takes the same instance through pause, stop, restart, start and resume, as when the user
	 * comes back to it, so whatever the screen reloads on returning runs again.
	 */
	static void reopen(Activity a) {
		controllers.get(a).pause().stop().restart().start().resume();
	}

	/** The next screen the app started (intents without a component skipped), or null. */
	static Intent next() {
		Intent next;
		// Each call consumes one started intent; implicit ones such as a dial intent are dropped,
		// so tests that need those read the queue directly.
		do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (next != null && next.getComponent() == null);
		return next;
	}

	/** Waits until the app starts a screen, checks its type and opens it. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent[] next = new Intent[1];
		// Intents are consumed in the order the app started them, so following screens out of that
		// order fails the class-name check below.
		waitFor(() -> (next[0] = next()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	/** Hands a finished screen's result to the screen that started it, as Android does. */
	static void back(Activity child, Activity parent) {
		// The child's starting intent is passed so Robolectric can find the request the parent
		// made for it.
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

	static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view containing the text; with none, get(0) throws, and the assert needs
		// a listener to have handled the click.
		assertTrue(text, found.get(0).performClick());
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static void toast(String text) {
		// Exact match on the latest toast; an identical toast left from earlier satisfies it at
		// once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void confirm() {
		// Waits for a showing AlertDialog whose positive button is visible, so the click below
		// lands on it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& button().getVisibility() == View.VISIBLE);
		button().performClick();
		// One more idle of the main looper, so work the click posted runs before the test goes on.
		waitFor(() -> true);
	}

	private static Button button() {
		// Casts the latest dialog; confirm checks it is an AlertDialog first.
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
	}
}
