/*
 * Walks the marketplace's shop screens in Robolectric: a counsellor's page, a coach's shop and its
 * figures, a free activity's order, a session put into the cart, and a ranking built from
 * placeholder data. Data is seeded with server.insert or posted through HttpUtil.doPost to the
 * app's API the way a buyer would. Star values, rates and counts therefore come from the server
 * side under test. Screens are reached by clicks from the services tab. They are checked through
 * text(), through private fields read with ReflectionHelpers, and through rows rendered directly
 * with getView.
 */
package com.lorrorix.kingsuper.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.OrgGoodsDiaryListActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorProductListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderConfirmSuccessActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.rank.RankListActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends MarketTest {

	/** The first view under the root that shows the text, else null. */
	static View shown(View root, String text) {
		// Gathers the views under root with collect. The first TextView, in collect's order, whose
		// text equals text exactly is returned. null means nothing shows it yet, which callers
		// poll on.
		List<View> views = new ArrayList<>();
		collect(root, views);
		for (View v : views) if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		return null;
	}

	/** The services tab of the main screen. */
	static OrgActivity serviceTab() {
		// Each call starts a new MainActivity and returns the activity behind its tab at index 1.
		return openTab(start(MainActivity.class, to(MainActivity.class)), 1);
	}

	/** The child of a list whose views show the text, else null. */
	static View child(ViewGroup list, String text) {
		// Returns the first direct child that shows the text anywhere beneath it, so a whole card
		// can be clicked through one of its labels.
		for (int i = 0; i < list.getChildCount(); i++) if (shown(list.getChildAt(i), text) != null) return list.getChildAt(i);
		return null;
	}

	/** The rows a list's own adapter holds, without its header and footer views. */
	static int count(ListView list) {
		// Meant for lists with header or footer views, which ListView wraps in a
		// HeaderViewListAdapter. The wrapped adapter's count leaves those views out. A list with
		// no adapter yet counts as 0, so waitFor can poll before loading.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aCounsellorsPageShowsTheirProductsAndReviews() {
		// A counsellor with one tag, given as a JSON array string, and one product tied to it by
		// counselorId.
		Map<String, String> c = server.insert("counselor", map("counselorName", "张顾问", "organName", "启航留学", "userTagList", "[{\"tag\":\"名校申请\"}]"));
		String id = c.get("counselorId");
		// 880000 is in hundredths, so the product shows as 8800.00.
		String productId = server.insert("product", map("title", "美本全程", "price", "880000", "productType", "1", "counselorId", id, "organName", "启航留学", "logo", "p.png")).get("productId");
		// A student who bought the service reviews it, giving the counsellor 5 and 4 stars.
		String student = logIn("学生");
		HttpUtil.doPost("apiOrder/submitOrder", map("userId", student, "productId", productId, "buyCount", "1"));
		// The order id is read back as this student's only stored order.
		HttpUtil.doPost("apiObjectComments/commentsOrganOrder", map("userId", student, "orderId", rows("order", "userId", student).get(0).get("orderId"),
				"comment", "张老师很负责", "counselorIds", id, "counselorServices", "5.0", "counselorMajors", "4.0", "organPrice", "3.0"));
		// The viewer logs in last, so the screens below run as 看顾问 and not as the reviewer.
		logIn("看顾问");
		OrgActivity org = serviceTab();
		// Tag "3" selects the counsellors tab, whose fragment is read from home4Fragment.
		org.getWindow().getDecorView().findViewWithTag("3").performClick();
		BaseFragment counsellors = ReflectionHelpers.getField(org, "home4Fragment");
		waitFor(() -> counsellors.view != null && count(counsellors.view.findViewById(R.id.listView)) == 1);
		ListView rows = counsellors.view.findViewById(R.id.listView);
		// Renders the first data row past the headers and takes the first product card in its
		// contentList.
		View offered = ((ViewGroup) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.contentList)).getChildAt(0);
		assertEquals("美本全程|8800.00", text(offered, R.id.txtProductTitle) + "|" + text(offered, R.id.txtPrice));
		tapRow(rows, 0);
		OrgCounselorInfoActivity page = open(org, OrgCounselorInfoActivity.class);
		waitFor(() -> "张顾问".equals(text(page, R.id.txtCounselorName)) && shown(page.findViewById(R.id.contentComment), "张老师很负责") != null
				&& ((ViewGroup) page.findViewById(R.id.contentProductList)).getChildCount() > 0);
		assertEquals("查看全部1个商品", text(page, R.id.txtProductCount));
		// The page's star value must be 4.5, the mean of the counsellor's two scores: (5.0 + 4.0)
		// / 2.
		assertEquals(4.5f, ((OrgStarView) page.findViewById(R.id.starView)).getValue(), 0);
		assertEquals("1", text(page, R.id.txtCommentsCount));
		View review = ((ViewGroup) page.findViewById(R.id.contentPing)).getChildAt(0);
		assertEquals("5.0|4.0|3.0", text(review, R.id.txtValService) + "|" + text(review, R.id.txtValProfessional) + "|" + text(review, R.id.txtValPrice));
		// The review's own stars must be 4.0, which equals the mean of its three shown values:
		// (5.0 + 4.0 + 3.0) / 3.
		assertEquals(4.0f, ((OrgStarView) review.findViewById(R.id.starView)).getValue(), 0);
		View card = ((ViewGroup) page.findViewById(R.id.contentProductList)).getChildAt(0);
		// On the counsellor page the card's price carries ￥, unlike the list row above, which
		// shows 8800.00.
		assertEquals("美本全程|￥8800.00", text(card, R.id.txtDesc) + "|" + text(card, R.id.txtPrice));
		card.performClick();
		// Tapping the card must open the product page with the product's title as its extra.
		assertEquals("美本全程", open(page, OrgGoodsInfoActivity.class).getIntent().getStringExtra("title"));
		page.toProductList(null);
		OrgCounselorProductListActivity products = open(page, OrgCounselorProductListActivity.class);
		List<Map<String, String>> listed = ReflectionHelpers.getField(products, "dataList");
		waitFor(() -> listed.size() == 1 && "美本全程".equals(listed.get(0).get("title")));
		// The diary list must show the service and professional scores from the same review.
		page.toDiaryList(null);
		OrgGoodsDiaryListActivity cases = open(page, OrgGoodsDiaryListActivity.class);
		assertEquals("5.0|4.0", text(cases, R.id.txtValService) + "|" + text(cases, R.id.txtValProfessional));
	}

	@Test
	public void aCoachsShopListsServicesAndScoredReviewsAndGainsAFollower() {
		String coach = logIn("王教练");
		// The coach is a sportUser linked to the logged-in user, and both products are tied to it
		// by sportUserId.
		String id = server.insert("sportUser", map("userId", coach, "realName", "王教练", "keywords", "网球")).get("sportUserId");
		for (String title : new String[]{"网球私教", "体能训练"}) server.insert("product", map("title", title, "price", "20000", "productType", "1", "sportUserId", id));
		String student = logIn("学员");
		// Only 网球私教 is ordered, and its product id is found by title.
		HttpUtil.doPost("apiOrder/submitOrder", map("userId", student, "productId", rows("product", "title", "网球私教").get(0).get("productId"), "buyCount", "1"));
		// The review screen sends its hidden organisation stars along with the coach's.
		HttpUtil.doPost("apiObjectComments/commentsSportUserOrder", map("userId", student, "orderId", rows("order", "userId", student).get(0).get("orderId"),
				"comment", "动作讲得很清楚", "sportUserService", "4.0", "sportUserMajor", "5.0", "organService", "5.0", "organPrice", "3.0", "organMajor", "5.0"));
		logIn("球迷");
		OrgActivity org = serviceTab();
		ViewGroup coaches = org.findViewById(R.id.contentTopSportUserList);
		// The services tab's top-coach strip must hold this one coach before it is clicked.
		waitFor(() -> coaches.getChildCount() == 1);
		coaches.getChildAt(0).performClick();
		OrgSportUserShopInfoActivity shop = open(org, OrgSportUserShopInfoActivity.class);
		waitFor(() -> "王教练".equals(text(shop, R.id.txtNickName)));
		assertEquals("1", text(shop, R.id.txtCommentsCount));
		BaseFragment services = ReflectionHelpers.getField(shop, "fragment1"), reviews = ReflectionHelpers.getField(shop, "fragment2");
		// Both fragments load on their own. The wait holds until the services list has 2 rows and
		// the reviews list 1, headers and footers excluded.
		waitFor(() -> services.view != null && reviews.view != null && count(services.view.findViewById(R.id.listView)) == 2
				&& count(reviews.view.findViewById(R.id.listView)) == 1);
		ListView list = reviews.view.findViewById(R.id.listView);
		View review = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("4.0|5.0|3.0", text(review, R.id.txtValService) + "|" + text(review, R.id.txtValProfessional) + "|" + text(review, R.id.txtValPrice));
		shot(shop, "coach-shop");
		ListView offered = services.view.findViewById(R.id.listView);
		offered.getAdapter().getView(0, null, offered).findViewById(R.id.btnBuy).performClick();
		// The buy button of row 0 must open the order confirm screen carrying that row's title.
		assertEquals(item(offered, 0).get("title"), open(shop, OrgOrderConfirmActivity.class).getIntent().getStringExtra("title"));

		// guanzhu follows the coach as the signed-in 球迷, who must then head the fans list.
		shop.guanzhu(null);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		shop.toFans(null);
		UserFansListActivity fans = open(shop, UserFansListActivity.class);
		waitFor(() -> "球迷".equals(item(fans.findViewById(R.id.listView), 0).get("userNickName")));
	}

	@Test
	public void aCoachsFiguresComeFromItsOrdersReviewsAndFollowersAndItsRowsFromItsServices() {
		String coach = logIn("李教练");
		String id = server.insert("sportUser", map("userId", coach, "realName", "李教练", "keywords", "游泳")).get("sportUserId");
		// 李教练 sells at 20000 and 30000 (¥200 and ¥300), while 贵教练 sells one service at 200000
		// (¥2000).
		String lesson = server.insert("product", map("title", "游泳课", "price", "20000", "productType", "1", "sportUserId", id)).get("productId");
		server.insert("product", map("title", "潜水课", "price", "30000", "productType", "1", "sportUserId", id));
		String dear = server.insert("sportUser", map("userId", logIn("贵教练"), "realName", "贵教练")).get("sportUserId");
		server.insert("product", map("title", "飞行课", "price", "200000", "productType", "1", "sportUserId", dear));
		// One student buys the lesson twice, paying each through the payment service, complains once and gives it 5 stars.
		String student = logIn("老学员");
		// Each pass submits an order, creates its pay order and posts the payment notify with
		// TRADE_SUCCESS. The student ends with two paid orders of the same lesson.
		for (int i = 0; i < 2; i++) {
			String order = HttpUtil.doPost("apiOrder/submitOrder", map("userId", student, "productId", lesson, "buyCount", "1")).getMapList().get("orderId");
			String payNo = HttpUtil.doPost("apiOrder/createPayOrderList", map("userId", student, "orderIds", order, "payType", "1")).getMapList().get("payNo");
			HttpUtil.doPost("apiOrder/aliPayNotify", map("out_trade_no", payNo, "trade_status", "TRADE_SUCCESS"));
		}
		// Only the first order gets the complaint and the 5-star review.
		String first = rows("order", "userId", student).get(0).get("orderId");
		HttpUtil.doPost("apiOrder/orderComplain", map("userId", student, "orderId", first, "description", "迟到"));
		HttpUtil.doPost("apiObjectComments/commentsSportUserOrder", map("userId", student, "orderId", first, "comment", "好", "sportUserService", "5.0", "sportUserMajor", "5.0"));
		HttpUtil.doPost("apiFocusFan/saveFocusFan", map("userId", student, "ffUserId", coach));
		logIn("新学员");
		MainActivity main = start(MainActivity.class, to(MainActivity.class));
		OrgActivity org = openTab(main, 1);
		ViewGroup coaches = org.findViewById(R.id.contentTopSportUserList);
		waitFor(() -> child(coaches, "李教练") != null);
		// The strip shows 200.00元, the cheaper of 李教练's two services (20000 in hundredths).
		assertEquals("200.00元", text(child(coaches, "李教练"), R.id.txtPrice));
		child(coaches, "李教练").performClick();
		OrgSportUserShopInfoActivity shop = open(org, OrgSportUserShopInfoActivity.class);
		waitFor(() -> "李教练".equals(text(shop, R.id.txtNickName)));
		// Expected figures: 2 paid orders, 1 follower and 1 buyer served. The single 5-star review
		// gives 100% praise. 1 complaint over 2 orders gives 50%. The buyer's second purchase
		// gives 100% repurchase.
		assertEquals("2|1|服务1人|100%|50%|100%", text(shop, R.id.txtServiceCount) + "|" + text(shop, R.id.txtFansCount) + "|" + text(shop, R.id.txtServiceUserCount)
				+ "|" + text(shop, R.id.txtRatePraise) + "|" + text(shop, R.id.txtRateComplaint) + "|" + text(shop, R.id.txtRateRepay));
		// The captions of the ranking figure and the three rates must read in this order.
		assertEquals("咨询排名|好评率|投诉率|复购率", labels(shop.getWindow().getDecorView(), R.id.txtAskRanking, R.id.txtRatePraise, R.id.txtRateComplaint, R.id.txtRateRepay));
		// The 5-star coach's row shows its fifth star whole: full, and inside the width the row was first measured to.
		ViewGroup stars = shop.findViewById(R.id.starView);
		ImageView fifth = (ImageView) ((ViewGroup) stars.findViewById(R.id.contentStarViewList)).getChildAt(4);
		// getCreatedFromResId identifies the drawable's resource, so the fifth star must use the
		// full-star icon.
		assertEquals(R.drawable.icon_goods_star, shadowOf(fifth.getDrawable()).getCreatedFromResId());
		assertTrue(fifth.getRight() <= stars.getWidth());
		shot(shop, "coach-shop-figures");

		// The 达人 tab's rows list each coach's services, and ¥100–¥1000 keeps only the coach whose services start within it.
		org.getWindow().getDecorView().findViewWithTag("2").performClick();
		BaseFragment daren = ReflectionHelpers.getField(org, "home3Fragment");
		// Waits until the 达人 fragment lists both coaches before reading rows.
		waitFor(() -> daren.view != null && ProductPageTest.names(daren.view.findViewById(R.id.listView)).containsAll(Arrays.asList("李教练", "贵教练")));
		ListView list = daren.view.findViewById(R.id.listView);
		int at = ProductPageTest.names(list).indexOf("李教练");
		// The row is rendered at 李教练's index as found by names(), and its contentList holds that
		// coach's services.
		ViewGroup services = list.getAdapter().getView(at, null, list).findViewById(R.id.contentList);
		assertEquals("潜水课|游泳课", text(services.getChildAt(0), R.id.txtProductTitle) + "|" + text(services.getChildAt(1), R.id.txtProductTitle));
		// In yuan, 100–1000 takes in ¥200 and ¥300 but not ¥2000, so only 李教练 may remain.
		priceRange(moreMenu(main, ReflectionHelpers.getField(org, "conditionDaRen")), "100", "1000");
		waitFor(() -> ProductPageTest.names(list).contains("李教练") && !ProductPageTest.names(list).contains("贵教练"));
	}

	@Test
	public void aFreeActivitysOrderShowsItsSessionOnTheSuccessPage() {
		logIn("参加者");
		String productId = server.insert("product", map("title", "开放日", "price", "50000", "productType", "2")).get("productId");
		// The product costs 50000, but the activity's own price is 0.
		String aid = server.insert("productActivity", map("title", "伦敦开放日", "price", "0", "productId", productId, "banners", "a.png", "status", "1")).get("productActivityId");
		// One session is seeded, so the popup's session list must end up with exactly one entry.
		server.insert("session", map("productActivityId", aid, "beginTime", "1780000000000", "endTime", "1780600000000"));
		OrgActivity org = serviceTab();
		ViewGroup hot = org.findViewById(R.id.contentProductActivityList);
		waitFor(() -> child(hot, "伦敦开放日") != null);
		child(hot, "伦敦开放日").performClick();
		ProductActivityInfoActivity page = open(org, ProductActivityInfoActivity.class);
		waitFor(() -> "伦敦开放日".equals(text(page, R.id.txtProductTitle)));
		page.submit(null);
		// submit opens the session popup, and the wait covers both the popup appearing and its
		// list filling.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && ((ViewGroup) popup().findViewById(R.id.contentSessionList)).getChildCount() == 1);
		((ViewGroup) popup().findViewById(R.id.contentSessionList)).getChildAt(0).findViewById(R.id.contentButton).performClick();
		popup().findViewById(R.id.btnSubmit).performClick();
		OrgOrderConfirmActivity confirm = open(page, OrgOrderConfirmActivity.class);
		type(confirm, R.id.txtLinkUserName, "周同学");
		type(confirm, R.id.txtLinkUserPhone, "13900000002");
		confirm.submit(null);
		OrderConfirmSuccessActivity done = open(confirm, OrderConfirmSuccessActivity.class);
		// The success page must show the confirm page's session time with the spaces around 至
		// removed.
		assertEquals(text(confirm, R.id.txtSessionTime).replace(" 至 ", "至"), text(done, R.id.txtSessionTime));
		shot(done, "activity-order-success");
	}

	@Test
	public void aProductActivityIsPutInTheCartForTheSessionPicked() {
		String me = logIn("报名人");
		Map<String, String> product = OrgTest.product("夏令营", "30000");
		Map<String, String> activity = server.insert("productActivity", map("title", "英国夏令营", "price", "30000", "productId", product.get("productId"),
				"organId", product.get("organId"), "banners", "a.png", "status", "1", "content", "<p>营地</p>"));
		String aid = activity.get("productActivityId");
		server.insert("session", map("productActivityId", aid, "beginTime", "1780000000000", "endTime", "1780600000000"));
		// Two sessions are seeded, and late is the one whose spasId the cart must store.
		Map<String, String> late = server.insert("session", map("productActivityId", aid, "beginTime", "1790000000000", "endTime", "1790600000000"));
		ProductActivityInfoActivity page = start(ProductActivityInfoActivity.class, to(ProductActivityInfoActivity.class)
				.putExtra("productActivityId", aid).putExtra("productId", product.get("productId")));
		waitFor(() -> "英国夏令营".equals(text(page, R.id.txtProductTitle)));
		// 30000 in hundredths shows as ￥300.00.
		assertEquals("￥300.00", text(page, R.id.txtPrice));
		page.showShoppingCart(null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && ((ViewGroup) popup().findViewById(R.id.contentSessionList)).getChildCount() == 2);
		View pop = popup();
		((TextView) pop.findViewById(R.id.txtUserNickName)).setText("赵同学");
		((TextView) pop.findViewById(R.id.txtPhone)).setText("13900000001");
		pop.findViewById(R.id.btnSubmit).performClick();
		// Submitting before a session is chosen must raise this toast.
		assertEquals("请选择场次", ShadowToast.getTextOfLatestToast());
		((ViewGroup) pop.findViewById(R.id.contentSessionList)).getChildAt(0).findViewById(R.id.contentButton).performClick();
		pop.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows("cart", "userId", me).size() == 1);
		Map<String, String> cart = rows("cart", "userId", me).get(0);
		// The cart row must carry the chosen session, the activity and the nickname typed into the
		// popup.
		assertEquals(late.get("spasId") + "|" + aid + "|赵同学", cart.get("spasId") + "|" + cart.get("productActivityId") + "|" + cart.get("linkName"));
	}

	@Test
	public void aRankingPageListsWhatItsPlaceholderNamesAndOpensIt() {
		logIn("看榜单");
		OrgTest.product("榜首课程", "12300");
		// The ranking's pages come from this JSON array. The entry's content3 names the
		// product-list endpoint that fills page 0.
		String data = "[{\"content1\":\"热销榜\",\"content2\":\"b.png\",\"content3\":\"apiProduct/getProductList\"}]";
		RankListActivity rank = start(RankListActivity.class, to(RankListActivity.class).putExtra("data", data).putExtra("current", 0));
		List<BaseView> pages = ReflectionHelpers.getField(rank, "viewList");
		ListView list = pages.get(0).findViewById(R.id.listView);
		// Waits until the first page's list holds a data row beyond its header and footer views.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// 12300 in hundredths shows on the ranking row as 123.00, with no currency sign.
		assertEquals("123.00", text(row, R.id.txtPrice));
		row.performClick();
		// Tapping the row must open the product page with its title as the extra.
		assertEquals("榜首课程", open(rank, OrgGoodsInfoActivity.class).getIntent().getStringExtra("title"));
	}
}
