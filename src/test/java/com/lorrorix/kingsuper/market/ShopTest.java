package com.lorrorix.kingsuper.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.rank.RankListActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends MarketTest {

	/** The first view under the root that shows the text, else null. */
	static View shown(View root, String text) {
		List<View> views = new ArrayList<>();
		collect(root, views);
		for (View v : views) if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		return null;
	}

	@Test
	public void aCounsellorsPageShowsTheirProductsAndReviews() {
		Map<String, String> c = server.insert("counselor", map("counselorName", "张顾问", "organName", "启航留学", "servicePersonCount", "12",
				"userTagList", "[{\"tag\":\"名校申请\"}]"));
		String id = c.get("counselorId");
		String productId = server.insert("product", map("title", "美本全程", "price", "880000", "counselorId", id, "organName", "启航留学", "logo", "p.png")).get("productId");
		// A student who bought the service reviews it, giving the counsellor 5 and 4 stars.
		String student = logIn("学生");
		HttpUtil.doPost("apiOrder/submitOrder", map("userId", student, "productId", productId, "buyCount", "1"));
		HttpUtil.doPost("apiObjectComments/commentsOrganOrder", map("userId", student, "orderId", rows("order", "userId", student).get(0).get("orderId"),
				"comment", "张老师很负责", "counselorIds", id, "counselorServices", "5.0", "counselorMajors", "4.0"));
		logIn("看顾问");
		OrgCounselorInfoActivity page = start(OrgCounselorInfoActivity.class, to(OrgCounselorInfoActivity.class).putExtra("counselorId", id));
		waitFor(() -> "张顾问".equals(text(page, R.id.txtCounselorName)) && shown(page.findViewById(R.id.contentComment), "张老师很负责") != null
				&& ((ViewGroup) page.findViewById(R.id.contentProductList)).getChildCount() > 0);
		assertEquals("服务12人", text(page, R.id.txtServiceUserCount));
		assertEquals(4.5f, ((OrgStarView) page.findViewById(R.id.starView)).getValue(), 0);
		View card = ((ViewGroup) page.findViewById(R.id.contentProductList)).getChildAt(0);
		assertEquals("美本全程|￥8800.00", text(card, R.id.txtDesc) + "|" + text(card, R.id.txtPrice));
		card.performClick();
		assertEquals("美本全程", open(page, OrgGoodsInfoActivity.class).getIntent().getStringExtra("title"));
	}

	@Test
	public void aProductActivityIsPutInTheCartForTheSessionPicked() {
		String me = logIn("报名人");
		Map<String, String> product = OrgTest.product("夏令营", "30000");
		Map<String, String> activity = server.insert("productActivity", map("title", "英国夏令营", "price", "30000", "productId", product.get("productId"),
				"organId", product.get("organId"), "banners", "a.png", "status", "1", "content", "<p>营地</p>"));
		String aid = activity.get("productActivityId");
		server.insert("session", map("productActivityId", aid, "beginTime", "1780000000000", "endTime", "1780600000000"));
		Map<String, String> late = server.insert("session", map("productActivityId", aid, "beginTime", "1790000000000", "endTime", "1790600000000"));
		ProductActivityInfoActivity page = start(ProductActivityInfoActivity.class, to(ProductActivityInfoActivity.class)
				.putExtra("productActivityId", aid).putExtra("productId", product.get("productId")));
		waitFor(() -> "英国夏令营".equals(text(page, R.id.txtProductTitle)));
		assertEquals("￥300.00", text(page, R.id.txtPrice));
		page.showShoppingCart(null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && ((ViewGroup) popup().findViewById(R.id.contentSessionList)).getChildCount() == 2);
		View pop = popup();
		((TextView) pop.findViewById(R.id.txtUserNickName)).setText("赵同学");
		((TextView) pop.findViewById(R.id.txtPhone)).setText("13900000001");
		pop.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择场次", ShadowToast.getTextOfLatestToast());
		((ViewGroup) pop.findViewById(R.id.contentSessionList)).getChildAt(0).findViewById(R.id.contentButton).performClick();
		pop.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows("cart", "userId", me).size() == 1);
		Map<String, String> cart = rows("cart", "userId", me).get(0);
		assertEquals(late.get("spasId") + "|" + aid + "|赵同学", cart.get("spasId") + "|" + cart.get("productActivityId") + "|" + cart.get("linkName"));
	}

	@Test
	public void aRankingPageListsWhatItsPlaceholderNamesAndOpensIt() {
		logIn("看榜单");
		OrgTest.product("榜首课程", "12300");
		String data = "[{\"content1\":\"热销榜\",\"content2\":\"b.png\",\"content3\":\"apiProduct/getProductList\"}]";
		RankListActivity rank = start(RankListActivity.class, to(RankListActivity.class).putExtra("data", data).putExtra("current", 0));
		List<BaseView> pages = ReflectionHelpers.getField(rank, "viewList");
		ListView list = pages.get(0).findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("123.00", text(row, R.id.txtPrice));
		row.performClick();
		assertEquals("榜首课程", open(rank, OrgGoodsInfoActivity.class).getIntent().getStringExtra("title"));
	}
}
