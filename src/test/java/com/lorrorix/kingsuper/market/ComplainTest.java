/*
 * Tests for order complaints and the refund list against the in-process backend. order() submits
 * an order for a newly created product and writes the wanted state into the stored row. The maps
 * that rows() returns are the stored rows themselves: assertions read complainStatus and status
 * from maps fetched earlier and see the screens' later changes. The complaint test files a
 * complaint, then checks the complaint list, follows up and closes it. The refund test checks
 * which orders the refund list shows.
 */
package com.lorrorix.kingsuper.market;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.order.OrderCompleteRefundListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderListActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainInfoActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainListActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainNextActivity;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ComplainTest extends MarketTest {

	/** An order of the caller's for a new product, in the given state. */
	static Map<String, String> order(String me, String title, String... state) {
		// A price of "40000" later shows as ￥400.00, a division by 100.
		HttpUtil.doPost("apiOrder/submitOrder", map("userId", me, "productId", OrgTest.product(title, "40000").get("productId"), "buyCount", "1"));
		Map<String, String> order = rows("order", "userId", me).get(0);
		order.putAll(map(state));
		return order;
	}

	@Test
	public void aComplaintNeedsAReasonIsFollowedUpAndClosed() {
		String me = logIn("投诉人");
		server.insert("complainReasonType", map("stName", "顾问不回复"));
		Map<String, String> order = order(me, "文书润色", "payStatus", "1", "status", "2");
		OrderListActivity orders = start(OrderListActivity.class, to(OrderListActivity.class));
		orders.complainOrder(OrgTest.orderRow(orders).findViewById(R.id.btnTouSu));
		OrderComplainActivity complain = open(orders, OrderComplainActivity.class);
		type(complain, R.id.txtPhone, "13900000000");
		complain.submit(null);
		// Before any reason is chosen, submit must stop at the reason toast even though the phone
		// is filled.
		assertEquals("请选择投诉原因", ShadowToast.getTextOfLatestToast());
		// Waits until the private complainList has loaded the reasons, so the picker has something
		// to offer.
		waitFor(() -> !ReflectionHelpers.<List<?>>getField(complain, "complainList").isEmpty());
		complain.selectComplainType(null);
		// Pressing OK picks the only reason inserted, 顾问不回复.
		popup().findViewById(R.id.btnOk).performClick();
		type(complain, R.id.txtContent, "一周没有回复");
		complain.submit(null);
		waitFor(complain::isFinishing);
		Map<String, String> c = rows("complain", "userId", me).get(0);
		// Checks the complaint row's order, reason and description, and that the order's
		// complainStatus became "1".
		assertEquals(order.get("orderId") + "|顾问不回复|一周没有回复|1", c.get("orderId") + "|" + c.get("reason") + "|" + c.get("description") + "|" + order.get("complainStatus"));

		OrderComplainListActivity list = start(OrderComplainListActivity.class, to(OrderComplainListActivity.class));
		ListView rows = list.findViewById(R.id.listView);
		// The HeaderViewListAdapter is unwrapped so header rows are not counted; exactly one
		// complaint must be listed.
		waitFor(() -> rows.getAdapter() != null && ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		// One unit at 40000 shows ￥400.00 as both the group and the apply amount, and ×1 as the
		// count.
		assertEquals("文书润色|￥400.00|￥400.00|×1", text(row, R.id.txtProductTitle) + "|" + text(row, R.id.txtGroupMoney) + "|" + text(row, R.id.txtApplyMoney) + "|" + text(row, R.id.txtBuyCount));
		list.toOrderInfo(row.findViewById(R.id.btnChaKanDingDan));
		OrderComplainInfoActivity info = open(list, OrderComplainInfoActivity.class);
		assertEquals("顾问不回复", text(info, R.id.txtComplainReason));
		info.toComplain(null);
		OrderComplainNextActivity next = open(info, OrderComplainNextActivity.class);
		type(next, R.id.txtContent, "仍未解决");
		next.submit(null);
		waitFor(next::isFinishing);
		// After the follow-up, the info screen must finish too, with the complaint status at "2"
		// and the order's complainStatus at "2".
		back(info, next);
		assertEquals(true, info.isFinishing());
		assertEquals("2|2", c.get("status") + "|" + order.get("complainStatus"));
		// A new info screen is started from the old one's intent because that one has finished.
		OrderComplainInfoActivity again = start(OrderComplainInfoActivity.class, info.getIntent());
		again.complete(null);
		confirm();
		waitFor(again::isFinishing);
		// Completing and confirming sets the complaint's status to "3".
		assertEquals("3", c.get("status"));
	}

	@Test
	public void theRefundListShowsOnlyRefundingOrders() {
		String me = logIn("退款中");
		order(me, "暑期游学", "payStatus", "1", "status", "2");
		order(me, "背景提升", "payStatus", "3", "status", "6");
		// The "status" extra "6" opens the refund list; its first page is index 0 of the private
		// viewList.
		OrderCompleteRefundListActivity refunds = start(OrderCompleteRefundListActivity.class, to(OrderCompleteRefundListActivity.class).putExtra("status", "6"));
		ListView list = ReflectionHelpers.<List<View>>getField(refunds, "viewList").get(0).findViewById(R.id.listView);
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// Only the order in payStatus "3" and status "6" may be listed, so the count is 1 and its
		// title is 背景提升.
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("背景提升", ((Map<?, ?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).get("productTitle"));
	}
}
