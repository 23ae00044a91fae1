package com.lorrorix.kingsuper.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the marketplace, diary, picker and matching tests. */
abstract class MarketTest extends AppTest {

	private static int phones = 5500;

	/** Registers a user, completes the profile and stores the login as the login screen does; returns the user id. */
	static String logIn(String nick) {
		HttpUtil.mContext = null; // the app sends the user of its last screen, which may be an earlier test's
		ActionResult r = register("1370000" + ++phones, "secret123");
		Map<String, String> data = new HashMap<>();
		data.put("userId", ToolUtil.jsonToMap(ToolUtil.jsonToMap(r.getMessage()).get("user")).get("userId"));
		data.put("gender", "1");
		data.put("userNickName", nick);
		Map<String, String> login = ToolUtil.jsonToMap(HttpUtil.doPost("apiUser/completeUser", data).getMessage());
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER, login.get("user"));
		DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, login.get("userInfo"));
		SysConstant.user = null;
		SysConstant.userInfo = null;
		return data.get("userId");
	}


	/** The stored records of a table whose fields hold the given values. */
	static List<Map<String, String>> rows(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : server.table(table)) if (r.entrySet().containsAll(map(kv).entrySet())) out.add(r);
		return out;
	}

	static Intent to(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Opens the list picker the caller started, taps its first row and hands the choice back. */
	static void choose(Activity caller, Class<? extends Activity> picker) {
		Activity p = open(caller, picker);
		tapRow(p.findViewById(R.id.listView), 0);
		back(caller, p);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next screen the activity starts and opens it as Android would; it must be of the given type. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // screens that move on after a delay
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null && next[0].getComponent() != null;
		});
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void back(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Waits for a list to hold a row at the position, then taps it. */
	static void tapRow(ListView list, int position) {
		waitFor(() -> !item(list, position).isEmpty());
		list.getAdapter().getView(position, null, list).performClick();
	}

	/** The row a list shows at the position, empty while it shows none there. */
	static Map<?, ?> item(ListView list, int position) {
		Object o = list.getAdapter() != null && list.getAdapter().getCount() > position ? list.getAdapter().getItem(position) : null;
		return o instanceof Map ? (Map<?, ?>) o : new HashMap<>();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The labels standing under the figures, each the text beside its figure, joined by |. */
	static String labels(View page, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) ((ViewGroup) page.findViewById(id).getParent()).getChildAt(1)).getText());
		return b.toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Sets the wheels of the open picker dialog and confirms it. */
	static void pick(int... values) {
		Dialog d = ShadowDialog.getLatestDialog();
		List<View> views = new ArrayList<>();
		collect(d.getWindow().getDecorView(), views);
		int w = 0;
		for (View v : views) if (v instanceof NumberPicker && w < values.length) ((NumberPicker) v).setValue(values[w++]);
		for (View v : views) if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) v.performClick();
	}

	/** Answers the last confirmation dialog with its positive button. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The content of the popup window shown last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a day of the month the calendar of the popup shows. */
	static void tapDay(Calendar day) {
		View root = popup();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		root.layout(0, 0, 720, root.getMeasuredHeight());
		List<View> views = new ArrayList<>();
		collect(root, views);
		for (View v : views)
			if (v instanceof CalendarView) {
				View month = ((CalendarView) v).getChildAt(1);
				Calendar first = (Calendar) day.clone();
				first.set(Calendar.DATE, 1);
				int i = first.get(Calendar.DAY_OF_WEEK) - 2 + day.get(Calendar.DATE);
				float x = (i % 7 + 0.5f) * month.getWidth() / 7, y = (i / 7 + 0.5f) * month.getHeight() / 6;
				month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			}
	}

	/** Opens the 更多 menu of a condition bar of the services tab and returns it as shown. */
	static View moreMenu(Activity main, Object conditionBar) {
		((android.view.ViewGroup) ((View) conditionBar).findViewById(R.id.contentBarList)).getChildAt(3).performClick();
		List<View> views = new ArrayList<>();
		collect(main.getWindow().getDecorView(), views);
		return views.stream().filter(v -> v instanceof MoreConditionView && v.isShown()).findFirst().get();
	}

	/** Confirms the 更多 menu with a price range typed in yuan. */
	static void priceRange(View more, String min, String max) {
		((TextView) more.findViewById(R.id.txtPriceMin)).setText(min);
		((TextView) more.findViewById(R.id.txtPriceMax)).setText(max);
		more.findViewById(R.id.btnOk).performClick();
	}

	static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}
}
