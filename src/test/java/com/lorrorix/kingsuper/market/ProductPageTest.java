/*
 * Drives the product page and the services tab of the main screen through Robolectric. Results are
 * checked against rows the in-test server stored, against view positions in the window, or against
 * toasts. Product pages come from OrgTest.product and OrgTest.page. Popups are read through
 * popup() only after the application reports a latest popup window. names is shared with ShopTest,
 * which reads coach lists the same way.
 */
package com.lorrorix.kingsuper.market;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmUpdatePhoneActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPayActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The product page: its cart popup's payment tabs, its pinned section bar, the order's contact phone; and the 达人 tab's filter. */
public class ProductPageTest extends MarketTest {

	@Test
	public void theCartPopupsFullPriceTabPutsTheProductInAtFullPrice() {
		String me = logIn("全款买家");
		OrgGoodsInfoActivity page = OrgTest.page(OrgTest.product("雅思保分班", "50000"));
		// showShoppingCart opens a popup window, so the test waits for the application's latest
		// popup window before reading it.
		page.showShoppingCart(null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pop = popup();
		((TextView) pop.findViewById(R.id.txtUserNickName)).setText("钱同学");
		// contentTab2 is the full-price tab, so the stored cart row must have buyType "1".
		pop.findViewById(R.id.contentTab2).performClick();
		shot(pop, "cart-full-price");
		pop.findViewById(R.id.btnSubmit).performClick();
		// The cart is written asynchronously, so the test waits for exactly one row for this user
		// before reading it.
		waitFor(() -> rows("cart", "userId", me).size() == 1);
		assertEquals("1", rows("cart", "userId", me).get(0).get("buyType"));
	}

	@Test
	public void eachTabOfThePinnedBarBringsUpItsSection() {
		logIn("看详情");
		OrgGoodsInfoActivity page = OrgTest.page(OrgTest.product("牛剑面试课", "80000"));
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page draws its detail 100 ms after it comes
			return "牛剑面试课".equals(text(page, R.id.txtTitle));
		});
		// The three arrays are parallel: tab i, its marked twin that shows once tab i is tapped,
		// and the section header the tap must scroll to.
		int[] tabs = {R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4, R.id.btnTab5};
		int[] marked = {R.id.btnTab1b, R.id.btnTab2b, R.id.btnTab3b, R.id.btnTab4b, R.id.btnTab5b};
		int[] sections = {R.id.contentJiGouTip, R.id.contentPingJiaTip, R.id.contentDiaryTip, R.id.contentXiangQingTip, R.id.contentTuiJianTip};
		// The appbar's parent is the scrolling container that the section offsets are measured
		// from.
		View list = (View) page.findViewById(R.id.appbar_layout).getParent();
		for (int i = 0; i < 5; i++) {
			page.findViewById(tabs[i]).performClick();
			// The tapped tab is marked and its section's header sits 45dp below the top of the list.
			assertEquals(View.VISIBLE, page.findViewById(marked[i]).getVisibility());
			assertEquals(View.GONE, page.findViewById(tabs[i]).getVisibility());
			// Both tops come from getLocationInWindow, so their difference is the header's offset
			// inside the list. dip2px turns 45dp into pixels for the page's density.
			assertEquals(ToolUtil.dip2px(page, 45), top(page.findViewById(sections[i])) - top(list));
		}
		shot(page, "product-section-bar");
	}

	/** A view's top in its window. */
	static int top(View v) {
		// getLocationInWindow fills x and then y, so index 1 is the top.
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy[1];
	}

	/** The names of the coaches a list shows. */
	static List<Object> names(ListView list) {
		List<Object> names = new ArrayList<>();
		// A null adapter gives an empty list instead of throwing, so waitFor can poll this before
		// the list has loaded. Each row contributes its realName, which is null if the row lacks
		// one.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) names.add(item(list, i).get("realName"));
		return names;
	}

	@Test
	public void choosingACountryOnTheDaRenTabListsOnlyItsCoaches() {
		logIn("找达人");
		// Two level-1 areas under pid 1 become the country choices, and each coach row carries its
		// country's id.
		String uk = server.insert("area", map("name", "英国", "pid", "1", "level", "1")).get("id");
		String au = server.insert("area", map("name", "澳大利亚", "pid", "1", "level", "1")).get("id");
		server.insert("sportUser", map("realName", "伦敦教练", "countryId", uk, "countryName", "英国"));
		server.insert("sportUser", map("realName", "悉尼教练", "countryId", au, "countryName", "澳大利亚"));
		MainActivity main = start(MainActivity.class, to(MainActivity.class));
		OrgActivity org = openTab(main, 1);
		// The tab tagged "2" is the 达人 tab, whose fragment is read from the home3Fragment field.
		org.getWindow().getDecorView().findViewWithTag("2").performClick();
		BaseFragment daren = ReflectionHelpers.getField(org, "home3Fragment");
		waitFor(() -> daren.view != null);
		ListView coaches = daren.view.findViewById(R.id.listView);
		// Both coaches must be listed first, so that a later one-name list shows the filter
		// removed one.
		waitFor(() -> names(coaches).size() == 2);
		OrgConditionView bar = ReflectionHelpers.getField(org, "conditionDaRen");
		((ViewGroup) bar.findViewById(R.id.contentBarList)).getChildAt(0).performClick();
		ListView countries = main.findViewById(R.id.listViewCondition);
		waitFor(() -> countries.getAdapter().getCount() == 2);
		// The test doesn't fix the order of the two countries, so the 英国 row is found by name.
		int ukRow = "英国".equals(item(countries, 0).get("name")) ? 0 : 1;
		shot(main, "daren-country");
		tapRow(countries, ukRow);
		// The coach list must end up holding exactly the London coach.
		waitFor(() -> names(coaches).equals(Arrays.asList("伦敦教练")));
	}

	@Test
	public void aNewContactPhoneWithItsCodeComesBackAndIsStoredOnTheOrder() {
		String me = logIn("改电话");
		OrgGoodsInfoActivity page = OrgTest.page(OrgTest.product("签证加急", "30000"));
		// doBuy leads to the order confirm screen, which open() returns.
		page.doBuy(null);
		OrgOrderConfirmActivity confirm = open(page, OrgOrderConfirmActivity.class);
		type(confirm, R.id.txtLinkUserName, "周同学");
		confirm.toUpdatePhone(null);
		OrgOrderConfirmUpdatePhoneActivity phone = open(confirm, OrgOrderConfirmUpdatePhoneActivity.class);
		type(phone, R.id.txtPhone, "13911112222");
		// Asking for a code must make the server issue one, which the toast announces.
		phone.findViewById(R.id.btnCode).performClick();
		waitFor(() -> "已向您的手机发送验证码，注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code must be rejected with a toast while the screen stays open.
		type(phone, R.id.txtCode, "x");
		phone.submit(null);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phone.isFinishing());
		// server.lastCode gives the code issued for this number, so the second submit succeeds and
		// the screen finishes.
		type(phone, R.id.txtCode, server.lastCode("13911112222"));
		phone.submit(null);
		waitFor(phone::isFinishing);
		// back returns the phone screen's result to confirm, and confirm must then show the new
		// number.
		back(confirm, phone);
		assertEquals("13911112222", text(confirm, R.id.txtLinkUserPhone));
		confirm.submit(null);
		open(confirm, OrgOrderPayActivity.class);
		// Submitting the order stores the confirmed phone as the order's linkPhone.
		assertEquals("13911112222", rows("order", "userId", me).get(0).get("linkPhone"));
	}
}
