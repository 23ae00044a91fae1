package com.lorrorix.kingsuper.market;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderBatchConfirmActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPayActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPayDealActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrgTest extends MarketTest {

	/** An organisation and a product of it, as the marketplace's operators enter them. */
	static Map<String, String> product(String title, String price) {
		Map<String, String> organ = server.insert("organ", row("name", "新东方留学", "logo", "o.png", "valStar", "4.5"));
		organ.put("orgId", organ.get("organId"));
		return server.insert("product", row("title", title, "price", price, "oldPrice", "29900", "applyPrice", "10000", "productType", "1", "organId", organ.get("organId"),
				"organName", "新东方留学", "logo", "p.png", "banners", "p.png", "content", "<p>课程</p>"));
	}

	/** Taps a row of a recycler list once it holds it. */
	static void tapItem(RecyclerView list, int position) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		holder.itemView.performClick();
	}

	@Test
	public void serviceTabListsProductsAndOpensTheirPage() {
		logIn("买家");
		Map<String, String> product = product("雅思冲刺课", "19900");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		OrgActivity org = openTab(main, 1);
		BaseFragment home = ReflectionHelpers.getField(org, "home1Fragment");
		waitFor(() -> home.view != null);
		RecyclerView list = home.view.findViewById(R.id.listView);
		tapItem(list, 0);
		OrgGoodsInfoActivity page = open(org, OrgGoodsInfoActivity.class);
		waitFor(() -> "199.00".equals(text(page, R.id.txtPrice)));
		assertEquals("雅思冲刺课", text(page, R.id.txtTitle));
		shot(page, "org-product");
	}

	static OrgGoodsInfoActivity page(Map<String, String> product) {
		return start(OrgGoodsInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrgGoodsInfoActivity.class)
				.putExtra("productId", product.get("productId")).putExtra("organId", product.get("organId")));
	}

	@Test
	public void cartToOrderToPaymentLeavesTheOrderUnpaid() {
		String me = logIn("买家");
		OrgGoodsInfoActivity page = page(product("托福一对一", "50000"));
		page.showShoppingCart(null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		((TextView) popup().findViewById(R.id.txtUserNickName)).setText("王同学");
		popup().findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows("cart", "userId", me).size() == 1);

		page.toShoppingCart(null);
		ShoppingCartListActivity cart = open(page, ShoppingCartListActivity.class);
		waitFor(() -> ((ViewGroup) cart.findViewById(R.id.contentList)).getChildCount() > 1);
		cart.findViewById(R.id.checkBoxAll1).performClick();
		cart.doBatchSubmit(null);
		OrgOrderBatchConfirmActivity confirm = open(cart, OrgOrderBatchConfirmActivity.class);
		confirm.submit(null);
		OrgOrderPayActivity pay = open(confirm, OrgOrderPayActivity.class);
		waitFor(() -> "￥500.00".equals(text(pay, R.id.txtPayMoney)));
		pay.submit(null);
		OrgOrderPayDealActivity deal = open(pay, OrgOrderPayDealActivity.class);
		assertEquals(View.VISIBLE, deal.findViewById(R.id.contentPayFail).getVisibility());
		Map<String, String> order = rows("order", "userId", me).get(0);
		assertEquals("王同学|0|0", order.get("linkName") + "|" + order.get("status") + "|" + order.get("payStatus"));
		assertEquals(0, rows("cart", "userId", me).size());
	}
}
