/*
 * Collects every view with a click listener under the mine tab's root, clicks each in turn, and
 * records the screens the app starts, keyed by class name relative to the activity package. The
 * recorded set must match the expected list exactly, so a new or missing entry fails. Some of the
 * recorded intents are then started to check those screens stay open, and the user page and
 * sign-log links must name the signed-in user.
 */
package com.lorrorix.kingsuper.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;

/** The mine tab shows the user and each of its entries opens its screen. */
public class MineTest extends AccountBase {

	static void clickables(View v, List<View> out) {
		// Depth first; a group with a listener and a child with its own both count.
		if (v.hasOnClickListeners()) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mineTabEntriesOpenTheirScreens() throws Exception {
		String me = signIn("13900300001");
		Mine2Activity mine = tab(start(MainActivity.class), 4);
		assertEquals("小01", text(mine, R.id.txtNickName));
		// Waits for the counter from the backend, "0" for a new user, so the screen's data has
		// loaded before clicking.
		waitFor(() -> text(mine, R.id.txtValue6).equals("0"));
		List<View> entries = new ArrayList<>();
		clickables(mine.findViewById(R.id.rootView), entries);
		Map<String, Intent> opened = new TreeMap<>();
		for (View entry : entries) {
			entry.performClick();
			// After each click every started intent is drained, since one click may start none or
			// several. For ".activity.sys.HelpActivity" the key becomes "sys.HelpActivity"; a
			// screen opened twice keeps its last intent.
			for (Intent next = next(); next != null; next = next()) opened.put(next.getComponent().getShortClassName().replace(".activity.", ""), next);
		}
		assertEquals(new TreeSet<>(Arrays.asList(("daybook.DayBookManagerActivity org.ShoppingCartListActivity org.order.OrderCompleteRefundListActivity "
				+ "org.order.OrderListActivity sys.HelpActivity sys.SystemSettingActivity user.AccountManagerActivity user.IdCardAuthActivity "
				+ "user.StudentAuthActivity user.UserCollectListActivity user.UserDefaultPageActivity user.UserFansListActivity user.UserFavListActivity "
				+ "user.UserFootPrintActivity user.UserSignLogActivity user.money.UserMoneyActivity user.officialLabel.OfficialLabelPageActivity "
				+ "user.userPage.UserPageActivity").split(" "))), opened.keySet());
		assertEquals(me, opened.get("user.userPage.UserPageActivity").getStringExtra("dataUserId"));
		// The entries of this area open as the user meets them.
		for (String name : "user.userPage.UserPageActivity user.UserSignLogActivity sys.HelpActivity user.UserFavListActivity".split(" ")) {
			Intent i = opened.get(name);
			Activity screen = start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
			assertFalse(name, screen.isFinishing());
		}
		assertTrue(opened.get("user.UserSignLogActivity").getStringExtra("url").endsWith("userId=" + me));
	}
}
