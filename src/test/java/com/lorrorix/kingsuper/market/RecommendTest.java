/*
 * Each test seeds rows in the in-test server, or posts to its API through HttpUtil, then opens a
 * screen. It waits for the screen's asynchronous load and reads adapter rows, child views or
 * private fields through ReflectionHelpers. titles reduces fetched product rows to their titles,
 * so a filter result can be compared as a plain list. The cases covered are the price and
 * supervision filters with the organisation ranking, recommendations on an ended activity, paging
 * across video details, and the gender shown in the profile editor.
 */
package com.lorrorix.kingsuper.market;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.dynamic.DynamicVideoInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.rank.RankListActivity;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recommendations and lists that the marketplace, video and profile screens fill from the backend. */
public class RecommendTest extends MarketTest {

	/**
	 * Keeps row order, and adds null for a row that has no title.
	 */
	static List<String> titles(List<Map<String, String>> rows) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : rows) out.add(r.get("title"));
		return out;
	}

	@Test
	public void theServicesTabFiltersByTypedYuanAndItsRankingShowsEachOrganisationsProducts() {
		logIn("比价");
		// Seeds a ranking placeholder whose content3 names the organisation-list endpoint, so the
		// ranking opened later lists organisations.
		server.insert("placeholder", map("spType", "1", "zoneType", "5", "content1", "机构榜", "content2", "b.png", "content3", "apiOrgan/getOrganList",
				"content5", "100", "spImg", "b.png", "url", "view"));
		// An operator marks the first 资金托管 (1) and the others 保证金保障 (2).
		OrgTest.product("语言课", "5000").put("superviseType", "1");
		OrgTest.product("移民顾问", "200000").put("superviseType", "2");
		OrgTest.product("留学规划", "50000").put("superviseType", "2");
		MainActivity main = start(MainActivity.class, to(MainActivity.class));
		OrgActivity org = openTab(main, 1);
		BaseFragment home = ReflectionHelpers.getField(org, "home1Fragment");
		// Waits until the unfiltered list holds the cheap product, so its later absence can only
		// come from the filter.
		waitFor(() -> home.view != null && titles(ReflectionHelpers.getField(home, "dataList")).contains("语言课"));
		// Prices are stored in hundredths of a yuan: 5000 is ¥50, 200000 is ¥2000 and 50000 is
		// ¥500. A typed range of 100–1000 therefore keeps only 留学规划.
		priceRange(moreMenu(main, ReflectionHelpers.getField(org, "conditionJingXuan")), "100", "1000");
		waitFor(() -> {
			List<String> shown = titles(ReflectionHelpers.getField(home, "dataList"));
			return shown.contains("留学规划") && !shown.contains("语言课") && !shown.contains("移民顾问");
		});
		// With both price fields empty, 资金托管 alone lists the priced product it marks.
		View more = moreMenu(main, ReflectionHelpers.getField(org, "conditionJingXuan"));
		more.findViewById(R.id.btnZiJinTuoGuan).performClick();
		more.findViewById(R.id.btnOk).performClick();
		// Only 语言课 carries superviseType 1, so the list must equal exactly that one title.
		waitFor(() -> titles(ReflectionHelpers.getField(home, "dataList")).equals(Arrays.asList("语言课")));

		org.toRankList(null);
		RankListActivity rank = open(org, RankListActivity.class);
		// The ranking's pages are views in its private viewList, and page 0's list is read here.
		ListView list = ReflectionHelpers.<List<View>>getField(rank, "viewList").get(0).findViewById(R.id.listView);
		// Waits for at least one data row beyond the list's header and footer views.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Rendering at the header count gives the first data row, whose contentProductList holds
		// the organisation's products.
		View top = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		View product = ((ViewGroup) top.findViewById(R.id.contentProductList)).getChildAt(0);
		// The top organisation must be the one selling 留学规划, whose 50000 shows as ￥ 500.00.
		assertEquals("留学规划中心|留学规划|￥ 500.00", text(top, R.id.txtOrgName) + "|" + text(product, R.id.txtProductTitle) + "|" + text(product, R.id.txtPrice));
		assertEquals(View.VISIBLE, product.getVisibility());
		shot(rank, "rank-organ-products");
	}

	@Test
	public void anEndedActivityRecommendsOtherActivities() {
		logIn("错过活动");
		Map<String, String> product = OrgTest.product("伦敦游学", "30000"), other = OrgTest.product("剑桥夏校", "40000");
		// The ended activity is stored with status "0" and the other with status "2". The page
		// opened for the ended one must recommend the other and not itself.
		Map<String, String> ended = server.insert("productActivity", map("title", "伦敦游学营", "price", "30000", "productId", product.get("productId"),
				"organId", product.get("organId"), "banners", "a.png", "status", "0", "content", "<p>已结束</p>"));
		server.insert("productActivity", map("title", "剑桥夏校营", "price", "40000", "productId", other.get("productId"), "organId", other.get("organId"),
				"banners", "b.png", "status", "2", "beginTime", "1780000000000", "content", "<p>报名中</p>"));
		ProductActivityInfoActivity page = start(ProductActivityInfoActivity.class, to(ProductActivityInfoActivity.class)
				.putExtra("productActivityId", ended.get("productActivityId")).putExtra("productId", product.get("productId")));
		ViewGroup shown = page.findViewById(R.id.contentProductActivityList);
		// Recommendations load asynchronously, so the test waits for the first child and then
		// reads every child's title.
		waitFor(() -> shown.getChildCount() > 0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < shown.getChildCount(); i++) titles.add(text(shown.getChildAt(i), R.id.txtProductTitle));
		assertTrue(titles.toString(), titles.contains("剑桥夏校营"));
		assertFalse(titles.contains("伦敦游学营"));
		shot(shown, "ended-activity-recommends");
	}

	@Test
	public void theVideoDetailPagesOnToTheNextVideos() {
		String author = logIn("拍视频");
		List<String> videos = new ArrayList<>();
		// The author posts three videos, and each returned smdId is kept in posting order.
		for (String title : new String[]{"湖边", "雪山", "古堡"})
			videos.add(HttpUtil.doPost("apiMyDynamic/addMyDynamicByVideo", map("userId", author, "smdType", "1", "title", title, "smdContent", title,
					"smdVideo", title + ".mp4", "smdMainImg", title + ".jpg")).getMapList().get("smdId"));
		// A second user logs in, so the detail page is opened by a viewer rather than the author.
		String me = logIn("看视频");
		Map<String, String> first = HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map("userId", me, "smdId", videos.get(0))).getMapList();
		Intent intent = to(DynamicVideoInfoActivity.class);
		// Every field of the fetched first video becomes an intent extra under the same key.
		first.forEach(intent::putExtra);
		DynamicVideoInfoActivity detail = start(DynamicVideoInfoActivity.class, intent);
		// The pager adapter's private views list holds one view per loaded video, so a size over
		// one means later videos were appended.
		List<View> pages = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "adapter"), "views");
		waitFor(() -> pages.size() > 1);
		List<String> shown = new ArrayList<>();
		for (View p : pages) shown.add(ReflectionHelpers.<Map<String, String>>getField(p, "data").get("smdId"));
		assertEquals(videos.get(0), shown.get(0));
		// The opened video must come first, the other two must follow, and the opened video must
		// appear nowhere after index 0.
		assertTrue(shown.toString(), shown.containsAll(videos.subList(1, 3)) && shown.lastIndexOf(videos.get(0)) == 0);
	}

	@Test
	public void theProfileEditorShowsTheStoredGender() {
		logIn("填过性别");
		UserInfoActivity info = start(UserInfoActivity.class, to(UserInfoActivity.class));
		// The user created by logIn is expected to carry a stored gender that the editor shows as
		// 男.
		assertEquals("男", text(info, R.id.txtSex));
		shot(info, "profile-editor-gender");
	}
}
