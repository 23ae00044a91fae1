/*
 * End-to-end Robolectric tests of the services marketplace. Each test seeds records with
 * server.insert, logs a fresh buyer in and drives real screens: it starts an activity, calls its
 * click handlers directly, and opens each next screen with open(). Results are checked both on
 * screen and in the stored rows. Payment notices are either posted to the backend through HttpUtil
 * or simulated by editing the order row. Money is stored in fen and shown in yuan, so a stored
 * 19900 appears as 199.00.
 */
package com.lorrorix.kingsuper.market;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.OrgInfoActivity;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderInfoActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderBatchConfirmActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPingActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPayActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPayDealActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderRepayApplyActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrgTest extends MarketTest {

	/** An organisation and a product of it, as the marketplace's operators enter them. */
	static Map<String, String> product(String title, String price) {
		// The organisation is stored first so that the product row can carry its organId and the
		// same name with 中心 appended, which later tests look up on the organisation page.
		Map<String, String> organ = server.insert("organ", map("name", title + "中心", "logo", "o.png", "valStar", "4.5"));
		// All amounts are in fen: price is what the caller gives, and the 10000 deposit and 29900
		// old price are defaults that a test may override on the returned map.
		return server.insert("product", map("title", title, "price", price, "oldPrice", "29900", "applyPrice", "10000", "productType", "1", "organId", organ.get("organId"),
				"organName", title + "中心", "logo", "p.png", "banners", "p.png", "content", "<p>课程</p>"));
	}

	/** Taps a row of a recycler list once it holds it. */
	static void tapItem(RecyclerView list, int position) {
		// The adapter is filled asynchronously, so the wait needs count > position; position 0,
		// for example, needs at least one item.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
		// A holder is built and bound by hand instead of waiting for a RecyclerView layout pass,
		// so the click reaches whatever listener the adapter's bind step attaches.
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		holder.itemView.performClick();
	}

	@Test
	public void serviceTabListsProductsAndOpensTheirPage() {
		// Logging in first means the service tab loads with a stored user.
		logIn("买家");
		Map<String, String> product = product("雅思冲刺课", "19900");
		MainActivity main = start(MainActivity.class, to(MainActivity.class));
		OrgActivity org = openTab(main, 1);
		// Reads a private field by name, so renaming home1Fragment in the activity breaks this
		// test.
		BaseFragment home = ReflectionHelpers.getField(org, "home1Fragment");
		waitFor(() -> home.view != null);
		RecyclerView list = home.view.findViewById(R.id.listView);
		tapItem(list, 0);
		OrgGoodsInfoActivity page = open(org, OrgGoodsInfoActivity.class);
		// 19900 fen is shown as 199.00, and the wait covers the page loading its detail after it
		// opens.
		waitFor(() -> "199.00".equals(text(page, R.id.txtPrice)));
		assertEquals("雅思冲刺课", text(page, R.id.txtTitle));
		shot(page, "org-product");
	}

	@Test
	public void serviceTabAreaMenuPicksACityAndListsItsProducts() {
		logIn("选城市");
		String country = server.insert("area", map("name", "英国", "pid", "1", "level", "1")).get("id");
		String province = server.insert("area", map("name", "英格兰", "pid", country, "level", "2")).get("id");
		String city = server.insert("area", map("name", "伦敦", "pid", province, "level", "3")).get("id");
		// This city hangs under parent 998, not under the seeded province, and the product below
		// points at city 999. Neither may surface once 伦敦 is chosen.
		server.insert("area", map("name", "悉尼", "pid", "998", "level", "3"));
		// The test expects this put on the returned map to reach the stored product; the count
		// dropping from 2 to 1 later depends on it.
		product("伦敦接机", "9900").put("cityId", city);
		product("悉尼接机", "9900").put("cityId", "999");
		MainActivity main = start(MainActivity.class, to(MainActivity.class));
		OrgActivity org = openTab(main, 1);
		BaseFragment home = ReflectionHelpers.getField(org, "home1Fragment");
		waitFor(() -> home.view != null);
		RecyclerView list = home.view.findViewById(R.id.listView);
		// Both products are listed before any area filter applies.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		OrgConditionView bar = ReflectionHelpers.getField(org, "conditionJingXuan");
		((ViewGroup) bar.findViewById(R.id.contentBarList)).getChildAt(0).performClick();
		ViewGroup provinces = main.findViewById(R.id.contentAreaList);
		waitFor(() -> provinces != null && provinces.getChildCount() == 2);
		// The country's first province is chosen at once, and only its cities are listed.
		ListView cities = main.findViewById(R.id.listViewRight);
		// Position 0 of the city list holds some other row, so 伦敦 is expected at position 1 and
		// nothing at position 2. This proves that 悉尼 is filtered out.
		waitFor(() -> "伦敦".equals(item(cities, 1).get("name")) && item(cities, 2).isEmpty());
		// Tapping the second province entry must leave 伦敦 listed.
		provinces.getChildAt(1).performClick();
		waitFor(() -> "伦敦".equals(item(cities, 1).get("name")));
		shot(main, "org-area-menu");
		tapRow(cities, 1);
		// After the choice, the bar's description shows the chosen city.
		assertEquals("伦敦", text(bar, R.id.txtDesc));
		// Only the 伦敦 product matches, so the list shrinks from 2 to 1.
		waitFor(() -> list.getAdapter().getItemCount() == 1);
	}

	@Test
	public void anOrganisationsPageShowsTheOrganisationItIsOpenedFor() {
		// logIn runs while the map is being built, so the receptionist account exists and its id
		// is stored as defaultUserId. The second logIn then makes a different user the viewer.
		Map<String, String> organ = server.insert("organ", map("name", "托福写作中心", "logo", "o.png", "keywords", "托福,写作", "filterDiary", "效果好", "filterComment", "专业",
				"defaultUserId", logIn("接待员")));
		logIn("看机构");
		Intent row = to(OrgInfoActivity.class);
		// Every field of the organisation row travels as an intent extra, including the old name.
		organ.forEach(row::putExtra);
		organ.put("name", "托福写作学院"); // its operator renamed it since the list was loaded
		OrgInfoActivity page = start(OrgInfoActivity.class, row);
		// The page must end up showing the stored name, not the name carried in the intent.
		waitFor(() -> "托福写作学院".equals(text(page, R.id.txtOrgName)));
	}

	static OrgGoodsInfoActivity page(Map<String, String> product) {
		// Opens a product page straight from its two ids, skipping the list.
		return start(OrgGoodsInfoActivity.class, to(OrgGoodsInfoActivity.class)
				.putExtra("productId", product.get("productId")).putExtra("organId", product.get("organId")));
	}

	@Test
	public void cartToOrderToPaymentLeavesTheOrderUnpaidUntilTheNoticeThenAsksTheBalance() {
		String me = logIn("买家");
		OrgGoodsInfoActivity page = null;
		for (String title : new String[]{"托福一对一", "雅思一对一"}) {
			Map<String, String> product = product(title, "480000");
			product.put("applyPrice", "5000");
			// The previous popup is remembered so that the wait below ends only when this
			// iteration shows a new one. Without it, the second product would see the first
			// product's popup.
			Object before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			page = page(product);
			page.showShoppingCart(null);
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
			((TextView) popup().findViewById(R.id.txtUserNickName)).setText("王同学");
			popup().findViewById(R.id.btnSubmit).performClick();
			// Exactly one cart row per product; a duplicate add would fail the wait.
			waitFor(() -> rows("cart", "userId", me, "productId", product.get("productId")).size() == 1);
		}

		// page is the second product's page here, and the cart it opens lists both rows.
		page.toShoppingCart(null);
		ShoppingCartListActivity cart = open(page, ShoppingCartListActivity.class);
		waitFor(() -> ((ViewGroup) cart.findViewById(R.id.contentList)).getChildCount() > 2);
		// Selecting all checks both cart rows before the batch submit.
		cart.findViewById(R.id.checkBoxAll1).performClick();
		cart.doBatchSubmit(null);
		OrgOrderBatchConfirmActivity confirm = open(cart, OrgOrderBatchConfirmActivity.class);
		confirm.submit(null);
		OrgOrderPayActivity pay = open(confirm, OrgOrderPayActivity.class);
		// The popup's first tab books with the deposit: 2 × 50.00 instead of the full prices.
		waitFor(() -> "￥100.00".equals(text(pay, R.id.txtPayMoney)));
		pay.submit(null);
		OrgOrderPayDealActivity deal = open(pay, OrgOrderPayDealActivity.class);
		// No payment notice has reached the backend yet, so the result screen shows its failure
		// panel.
		assertEquals(View.VISIBLE, deal.findViewById(R.id.contentPayFail).getVisibility());
		Map<String, String> order = rows("order", "userId", me, "productTitle", "托福一对一").get(0);
		// The link name from the popup was stored, and status, payStatus, buyType and payMoney are
		// all still 0.
		assertEquals("王同学|0|0|0|0", order.get("linkName") + "|" + order.get("status") + "|" + order.get("payStatus") + "|" + order.get("buyType") + "|" + order.get("payMoney"));
		// Ordering removed both cart rows.
		assertEquals(0, rows("cart", "userId", me).size());
		// The list is opened filtered by the extras status 0 and payStatus 0, and the row is taken
		// from its page 1.
		OrderListActivity unpaid = start(OrderListActivity.class, to(OrderListActivity.class).putExtra("status", "0").putExtra("payStatus", "0"));
		View row = orderRow(unpaid, 1);
		// The deposit of one order is its applyPrice: 5000 fen is shown as 50.00.
		assertEquals("预约金：￥50.00", text(row, R.id.txtApplyMoneyTip) + text(row, R.id.txtApplyMoney));
		unpaid.toOrderInfo(row.findViewById(R.id.contentOrg));
		OrderInfoActivity info = open(unpaid, OrderInfoActivity.class);
		// The order detail shows 100.00, the deposits of both orders together, 2 × 5000 fen.
		waitFor(() -> info.findViewById(R.id.txtApplyMoney2) != null && "￥100.00".equals(text(info, R.id.txtApplyMoney2)));

		// The payment service tells the backend the deposits of its trade are paid.
		String deposits = order.get("payNo");
		HttpUtil.doPost("apiOrder/aliPayNotify", map("out_trade_no", deposits, "trade_status", "TRADE_SUCCESS"));
		Mine2Activity mine = openTab(start(MainActivity.class, to(MainActivity.class)), 4);
		// The entry tagged "1|3" on the mine tab is the one passed to toOrderList.
		mine.toOrderList(mine.getWindow().getDecorView().findViewWithTag("1|3"));
		OrderListActivity orders = open(mine, OrderListActivity.class);
		View balance = orderRow(orders, 2);
		// The balance is the full price minus the deposit: (480000 − 5000) fen gives 4750.00.
		assertEquals("待付尾款：￥4750.00", text(balance, R.id.txtGroupMoneyTip) + text(balance, R.id.txtGroupMoney));
		shot(orders, "org-order-balance-due");
		orders.toPay(balance.findViewById(R.id.btnFuKuan2));
		OrgOrderPayActivity rest = open(orders, OrgOrderPayActivity.class);
		waitFor(() -> "待付尾款：￥4750.00".equals(text(rest, R.id.txtPayMoneyTip) + text(rest, R.id.txtPayMoney)));
		shot(rest, "org-order-pay-balance");
		rest.submit(null);
		open(rest, OrgOrderPayDealActivity.class);
		// The balance button's tag is a map whose orderId selects the stored order.
		Map<String, String> paid = rows("order", "orderId", (String) ((Map<?, ?>) balance.findViewById(R.id.btnFuKuan2).getTag()).get("orderId")).get(0);
		HttpUtil.doPost("apiOrder/aliPayNotify", map("out_trade_no", paid.get("payNo"), "trade_status", "TRADE_SUCCESS"));
		// After the balance notice, the order records the full 480000 fen with payStatus 1 and
		// status 2.
		assertEquals("480000|1|2", paid.get("payMoney") + "|" + paid.get("payStatus") + "|" + paid.get("status"));
	}

	/** The row of the first order the "all" page of the order list shows. */
	static View orderRow(OrderListActivity orders) {
		// Page 0 is the list's "all" page.
		return orderRow(orders, 0);
	}

	static View orderRow(OrderListActivity orders, int page) {
		// viewList is a private field of the activity, read by name; each of its pages holds its
		// own list.
		ListView list = ReflectionHelpers.<List<View>>getField(orders, "viewList").get(page).findViewById(R.id.listView);
		// The list wraps its adapter with headers or footers, so the wait counts only the wrapped
		// rows.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// A fresh view for position 0 is built without a convertView, so it reflects the adapter's
		// data at this moment.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void aPaidOrderIsConfirmedAndReviewedAndTheReviewShowsOnTheProduct() {
		String me = logIn("评价人");
		Map<String, String> product = product("签证服务", "30000");
		OrgGoodsInfoActivity page = page(product);
		page.doBuy(null);
		OrgOrderConfirmActivity confirm = open(page, OrgOrderConfirmActivity.class);
		// An empty name must be refused with a toast before any order is sent.
		type(confirm, R.id.txtLinkUserName, "");
		confirm.submit(null);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.txtLinkUserName, "李同学");
		type(confirm, R.id.txtLinkUserPhone, "13900000000");
		confirm.submit(null);
		open(confirm, OrgOrderPayActivity.class);
		// The payment provider tells the backend the order is paid.
		rows("order", "userId", me).get(0).putAll(map("payStatus", "1", "status", "2"));

		OrderListActivity orders = start(OrderListActivity.class, to(OrderListActivity.class));
		orders.toOrderInfo(orderRow(orders).findViewById(R.id.btnQueRen));
		OrderInfoActivity info = open(orders, OrderInfoActivity.class);
		// Confirming asks again in a dialog, and its OK button performs the confirmation.
		info.confirmOrder(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		waitFor(info::isFinishing);
		// The finished detail screen hands its result back to the list, after which the row is
		// expected to offer the review button.
		back(orders, info);
		// Confirmation moves the order from status 2 to 3.
		assertEquals("3", rows("order", "userId", me).get(0).get("status"));
		waitFor(() -> orderRow(orders).findViewById(R.id.btnPingJia).getVisibility() == View.VISIBLE);
		orders.toPingInfo(orderRow(orders).findViewById(R.id.btnPingJia));
		OrgOrderPingActivity review = open(orders, OrgOrderPingActivity.class);
		type(review, R.id.txtContent, "签证顺利通过，很专业");
		review.submit(null);
		waitFor(review::isFinishing);
		// A submitted review moves it on to status 4.
		assertEquals("4", rows("order", "userId", me).get(0).get("status"));

		OrgGoodsInfoActivity again = page(product);
		List<View> views = new ArrayList<>();
		waitFor(() -> {
			views.clear();
			collect(again.findViewById(R.id.contentComment), views);
			// contentEquals compares the CharSequence that getText returns without converting it
			// to a String.
			for (View v : views) if (v instanceof TextView && "签证顺利通过，很专业".contentEquals(((TextView) v).getText())) return true;
			return false;
		});
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page draws its detail 100 ms after it comes
			// The product's review count reads 1 once its detail is drawn.
			return "1".contentEquals(((TextView) again.findViewById(R.id.txtCommentsCount2)).getText());
		});
	}

	@Test
	public void searchFindsAnOrganisationWhosePageListsItsProducts() {
		logIn("搜索人");
		// The counsellor belongs to the same organisation as the product, so both appear on its
		// page.
		server.insert("counselor", map("counselorName", "李顾问", "organId", product("移民咨询", "10000").get("organId")));
		OrgSearchActivity search = start(OrgSearchActivity.class, to(OrgSearchActivity.class));
		type(search, R.id.txtSearch, "移民咨询");
		// The third tab is the organisation search, whose results sit on page 2 of viewList.
		search.setTab(search.findViewById(R.id.btnTab3));
		search.submit(null);
		View page = ReflectionHelpers.<List<View>>getField(search, "viewList").get(2);
		waitFor(() -> page.findViewById(R.id.listView) != null);
		ListView organs = page.findViewById(R.id.listView);
		// Exactly one organisation matches the keyword.
		waitFor(() -> ((HeaderViewListAdapter) organs.getAdapter()).getWrappedAdapter().getCount() == 1);
		organs.getAdapter().getView(0, null, organs).performClick();
		OrganInfoActivity organ = open(search, OrganInfoActivity.class);
		waitFor(() -> "移民咨询中心".equals(text(organ, R.id.txtOrgName2)));
		// Page 1 of the organisation screen lists its products, and page 2 lists its counsellors.
		RecyclerView products = ReflectionHelpers.<List<View>>getField(organ, "viewList").get(1).findViewById(R.id.listView);
		// A counsellor nobody has reviewed yet is listed with no stars.
		View counsellors = ReflectionHelpers.<List<View>>getField(organ, "viewList").get(2);
		organ.toCounselorList(null);
		ListView rows = counsellors.findViewById(R.id.listView);
		// The first data row comes after the header views, so the adapter must hold more rows than
		// its headers and footers.
		waitFor(() -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals("李顾问", text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.txtCounselorName));
		tapItem(products, 0);
		// The product page receives the product title as the extra "title".
		assertEquals("移民咨询", open(organ, OrgGoodsInfoActivity.class).getIntent().getStringExtra("title"));
	}

	@Test
	public void aRefundNeedsAReasonAndIsRecordedOnTheOrder() {
		String me = logIn("退款人");
		// The order is placed straight through the backend, skipping the ordering screens.
		HttpUtil.doPost("apiOrder/submitOrder", map("userId", me, "productId", product("语言班", "20000").get("productId"), "buyCount", "1"));
		// The row is set to payStatus 3 and status 1, the state in which the list shows the refund
		// button used below.
		rows("order", "userId", me).get(0).putAll(map("payStatus", "3", "status", "1"));
		OrderListActivity orders = start(OrderListActivity.class, to(OrderListActivity.class));
		orders.toRepayApply(orderRow(orders).findViewById(R.id.btnTuiKuan));
		OrderRepayApplyActivity refund = open(orders, OrderRepayApplyActivity.class);
		refund.submit(null);
		// Submitting without a reason is refused with a toast.
		assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
		type(refund, R.id.txtContent, "行程取消");
		refund.submit(null);
		// The success alert may arrive after the request returns, so the wait checks only the
		// start of its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("已成功申请退款"));
		confirm();
		waitFor(refund::isFinishing);
		Map<String, String> order = rows("order", "userId", me).get(0);
		// The refund leaves the order at status 6, with the typed reason stored on it.
		assertEquals("6|行程取消", order.get("status") + "|" + order.get("refundReason"));
	}
}
