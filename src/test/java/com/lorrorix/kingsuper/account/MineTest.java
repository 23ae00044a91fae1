package com.lorrorix.kingsuper.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderCompleteRefundListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderListActivity;
import com.lorrorix.kingsuper.activity.sys.HelpActivity;
import com.lorrorix.kingsuper.activity.sys.SystemSettingActivity;
import com.lorrorix.kingsuper.activity.user.AccountManagerActivity;
import com.lorrorix.kingsuper.activity.user.IdCardAuthActivity;
import com.lorrorix.kingsuper.activity.user.StudentAuthActivity;
import com.lorrorix.kingsuper.activity.user.UserCollectListActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.user.UserFavListActivity;
import com.lorrorix.kingsuper.activity.user.UserFootPrintActivity;
import com.lorrorix.kingsuper.activity.user.UserSignLogActivity;
import com.lorrorix.kingsuper.activity.user.money.UserMoneyActivity;
import com.lorrorix.kingsuper.activity.user.officialLabel.OfficialLabelPageActivity;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 29: the mine tab shows the user and each of its entries opens its screen. */
public class MineTest extends AccountBase {

	static void clickables(View v, List<View> out) {
		if (v.hasOnClickListeners()) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void mineTabEntriesOpenTheirScreens() {
		String me = signIn("13900300001");
		MainActivity main = start(MainActivity.class);
		Mine2Activity mine = tab(main, 4);
		assertEquals("小01", text(mine, R.id.txtNickName));
		waitFor(() -> text(mine, R.id.txtValue6).equals("0"));
		List<View> entries = new ArrayList<>();
		clickables(mine.findViewById(R.id.rootView), entries);
		Set<String> opened = new HashSet<>();
		List<Intent> intents = new ArrayList<>();
		for (View entry : entries) {
			entry.performClick();
			for (Intent next = next(); next != null; next = next()) {
				opened.add(next.getComponent().getClassName());
				intents.add(next);
			}
		}
		Class<?>[] screens = {UserPageActivity.class, DayBookManagerActivity.class, UserDefaultPageActivity.class,
				UserCollectListActivity.class, UserFootPrintActivity.class, UserFavListActivity.class, UserFansListActivity.class,
				OrderListActivity.class, OrderCompleteRefundListActivity.class, ShoppingCartListActivity.class,
				UserMoneyActivity.class, UserSignLogActivity.class, StudentAuthActivity.class, OfficialLabelPageActivity.class,
				IdCardAuthActivity.class, AccountManagerActivity.class, HelpActivity.class, SystemSettingActivity.class};
		Set<String> expected = new HashSet<>();
		for (Class<?> c : screens) expected.add(c.getName());
		assertEquals(expected, opened);

		// The entries of this area open as the user meets them.
		for (Intent i : intents) {
			for (Class<?> c : new Class<?>[]{UserPageActivity.class, UserSignLogActivity.class, AccountManagerActivity.class, HelpActivity.class,
					SystemSettingActivity.class, UserCollectListActivity.class, UserFavListActivity.class, UserMoneyActivity.class}) {
				if (!c.getName().equals(i.getComponent().getClassName())) continue;
				@SuppressWarnings("unchecked") Activity screen = start((Class<Activity>) c, i);
				assertFalse(c.getName(), screen.isFinishing());
				if (c == UserSignLogActivity.class) assertEquals("签到领钱", text(screen, R.id.txtTitle));
				if (c == UserPageActivity.class) assertEquals(me, i.getStringExtra("dataUserId"));
			}
		}
	}
}
