/*
 * Robolectric tests for screens that hand a choice back through their result intent, plus the
 * video-call screen. Each test logs a user in, seeds the in-test server where the screen reads
 * from it, and starts the screen with an intent built by to(). It then drives the screen by clicks
 * or direct method calls. Finally it checks the result intent, the latest toast or the call
 * client's session. The list-picker test is table-driven, so another list picker is covered by
 * adding one row to its array.
 */
package com.lorrorix.kingsuper.market;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.match.CallUserActivity;
import com.lorrorix.kingsuper.activity.match.OceanActivity;
import com.lorrorix.kingsuper.activity.util.SelectAreaListActivity;
import com.lorrorix.kingsuper.activity.util.SelectCommunityTypeActivity;
import com.lorrorix.kingsuper.activity.util.SelectCounselorActivity;
import com.lorrorix.kingsuper.activity.util.SelectCounselorByProductActivity;
import com.lorrorix.kingsuper.activity.util.SelectDateTimeActivity;
import com.lorrorix.kingsuper.activity.util.SelectMajorActivity;
import com.lorrorix.kingsuper.activity.util.SelectTopicTitleActivity;
import com.lorrorix.kingsuper.activity.util.SelectYearActivity;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import io.rong.calllib.RongCallClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PickTest extends MarketTest {

	@Test
	public void listPickersHandBackTheRowTapped() {
		// The returned id is appended to every seeded value and filter key below, so each picker's
		// row is unique to this test.
		String me = logIn("挑选人");
		// picker, table, the field it shows, the extra (and field) its caller narrows the list by
		Object[][] pickers = {{SelectMajorActivity.class, "major", "majorName", "schoolId"}, {SelectCommunityTypeActivity.class, "communityType", "stName", null},
				{SelectTopicTitleActivity.class, "topic", "topicTitle", null}, {SelectCounselorActivity.class, "counselor", "counselorName", "organId"},
				{SelectCounselorByProductActivity.class, "counselor", "counselorName", "productId"}, {SelectAreaListActivity.class, "area", "name", "parentId"},
				{SelectYearActivity.class, null, "data", null}};
		// For each row: build the expected value, seed one matching row unless the table is null,
		// start the picker, tap the row whose shown field equals the value, and check that the
		// result intent returns it under that same field name.
		for (Object[] p : pickers) {
			// SelectYearActivity has no table, so its expected row is a year string it must
			// already list. Every other picker expects its field name plus the id, for example
			// "counselorName" + me.
			String value = p[1] == null ? "2015年" : p[2] + me, by = (String) p[3];
			Intent intent = to((Class<?>) p[0]);
			// A picker that narrows its list gets the filter extra. The seeded row below carries
			// the same key and value, so it passes the picker's filter.
			if (by != null) intent.putExtra(by, "k" + me);
			if (p[1] != null) server.insert((String) p[1], by == null ? map((String) p[2], value) : map((String) p[2], value, by, "k" + me));
			Activity picker = start((Class<? extends Activity>) p[0], intent);
			ListView list = picker.findViewById(R.id.listView);
			// The list fills asynchronously, so the lambda is retried until the wanted row exists.
			// Items that aren't Maps are skipped. performClick is called on the row's own view
			// from getView, not on the ListView item.
			waitFor(() -> {
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					if (list.getAdapter().getItem(i) instanceof Map && value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get(p[2]))) {
						list.getAdapter().getView(i, null, list).performClick();
						return true;
					}
				return false;
			});
			// The picker class is the assertion message, so a failure names which picker broke.
			assertEquals(p[0] + "", value, shadowOf(picker).getResultIntent().getStringExtra((String) p[2]));
		}
	}

	@Test
	public void dateTimePickerKeepsToItsBounds() {
		logIn("挑时间");
		// defaultTime is now and minTime is one day later (86400_000 ms), so the default lies
		// below the bound.
		Calendar day = Calendar.getInstance();
		SelectDateTimeActivity picker = start(SelectDateTimeActivity.class, to(SelectDateTimeActivity.class)
				.putExtra("defaultTime", day.getTimeInMillis()).putExtra("minTime", day.getTimeInMillis() + 86400_000L));
		// Submitting the default must be refused with the toast and leave the screen open.
		picker.submit(null);
		assertEquals("不能早于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// Moving the date two days ahead clears the one-day minimum. The returned Calendar's day
		// of month must then equal the chosen one.
		day.add(Calendar.DATE, 2);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.submit(null);
		assertEquals(day.get(Calendar.DATE), ((Calendar) shadowOf(picker).getResultIntent().getSerializableExtra("date")).get(Calendar.DATE));
	}

	@Test
	public void videoCallIsPlacedToAUserAndEndsWhenHungUp() {
		String callee = logIn("接听人");
		// The second login leaves the caller signed in, and its nickname must travel in the call
		// session's JSON extra.
		logIn("呼叫人");
		CallUserActivity call = start(CallUserActivity.class, to(CallUserActivity.class).putExtra("userId", callee));
		// The call is placed asynchronously, and the session exists only once it has been.
		waitFor(() -> RongCallClient.getInstance().getCallSession() != null);
		assertEquals("呼叫人", ToolUtil.jsonToMap(RongCallClient.getInstance().getCallSession().getExtra()).get("userNickName"));
		// The connected state is driven by broadcasting the activity's own action, after which the
		// in-call content view must turn visible.
		call.sendBroadcast(new Intent(CallUserActivity.ACTION_CALL_CONNECTED));
		waitFor(() -> call.findViewById(R.id.contentIng).getVisibility() == android.view.View.VISIBLE);
		// Hanging up must clear the client's session.
		call.endCall(null);
		assertEquals(null, RongCallClient.getInstance().getCallSession());
		// Opened with neither a user to call nor a call to take, it says so and closes.
		assertEquals(true, start(CallUserActivity.class, to(CallUserActivity.class)).isFinishing());
		assertEquals("未知呼叫内容", ShadowToast.getTextOfLatestToast());
		// OceanActivity is only started, with no assertion, so this passes as long as starting it
		// doesn't throw.
		start(OceanActivity.class, to(OceanActivity.class));
	}
}
