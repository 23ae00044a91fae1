/*
 * Checks who sees a case, meaning a diary linked to a product, organ and counsellor. An author
 * posts a public and a private case and a long graphic, then sees both cases on their own
 * product's case list. A second user walks the product page, the organ's tabs, the counsellor
 * page, the case list, the case's daybook and the home feed. Each time the public case must be
 * listed and the private one must not. shows() searches a view tree, including every adapter row,
 * and row() builds a single RecyclerView row off-screen for it. productPage opens the first
 * product from the org tab.
 */
package com.lorrorix.kingsuper.market;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.daybook.DayBookInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsDiaryListActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CaseTest extends MarketTest {

	/** Whether the view shows the text, in its own rows or those of its lists. */
	static boolean shows(View v, String text) {
		// A view that is not VISIBLE, whether GONE or INVISIBLE, counts as not showing, along with
		// everything under it.
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
		// Every RecyclerView position is checked through row(), not just the attached children, so
		// rows scrolled off-screen count too.
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
			RecyclerView.Adapter ad = ((RecyclerView) v).getAdapter();
			for (int i = 0; i < ad.getItemCount(); i++) if (shows(row((RecyclerView) v, i), text)) return true;
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			// AdapterView rows are built with getView and a null convertView for each of the
			// adapter's getCount() positions.
			for (int i = 0; i < ad.getCount(); i++) if (shows(ad.getView(i, null, (ViewGroup) v), text)) return true;
		}
		// Plain ViewGroups are searched child by child. AdapterViews are skipped here because
		// their rows were already checked through the adapter. A RecyclerView is not an
		// AdapterView, so its attached children are searched as well.
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	static View row(RecyclerView list, int i) {
		// A fresh holder of the item's view type is created and bound to position i without being
		// attached to the list.
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
		list.getAdapter().bindViewHolder(holder, i);
		return holder.itemView;
	}

	/** Waits until the view lists the public case, then checks that it does not list the private one. */
	static void listsOnlyPublic(View v) {
		// The private case is checked only after the public one appears, so a still-empty list
		// cannot pass the negative check.
		waitFor(() -> shows(v, "公开的案例"));
		assertFalse(shows(v, "私密的案例"));
	}

	static OrgGoodsInfoActivity productPage(MainActivity main) {
		OrgActivity org = openTab(main, 1);
		// The org tab's first fragment is read from its private field home1Fragment. Its view may
		// not exist yet, hence the wait.
		BaseFragment home = ReflectionHelpers.getField(org, "home1Fragment");
		waitFor(() -> home.view != null);
		// Taps row 0 of the fragment's list, which opens that product's page.
		OrgTest.tapItem(home.view.findViewById(R.id.listView), 0);
		return open(org, OrgGoodsInfoActivity.class);
	}

	@Test
	public void anotherUsersPublicCaseIsListedOnEveryCasePageAndAPrivateOneOnlyToItsAuthor() {
		Map<String, String> product = OrgTest.product("雅思课", "30000");
		String counsellor = server.insert("counselor", map("counselorName", "王顾问", "organId", product.get("organId"))).get("counselorId");
		String author = logIn("案例作者");
		// The daybook made over HTTP gives the daybookId that both diaries are saved under.
		String book = HttpUtil.doPost("apiDaybook/addDaybook", map("userId", author, "date", "2026-01-01", "isGraduation", "2")).getMapList().get("daybookId");
		// As DiaryPreviewActivity sends them: isPrivate "1" open to all, "0" for 仅自己可见.
		for (String[] d : new String[][]{{"公开的案例", "1"}, {"私密的案例", "0"}})
			HttpUtil.doPost("apiDiary/saveMyDiary", map("userId", author, "daybookId", book, "diaryTitle", d[0], "smdContent", d[0], "smdImgs", "a.png", "isPrivate", d[1],
					"productId", product.get("productId"), "organId", product.get("organId"), "counselorId", counsellor));
		// LongGraphicAddActivity always sends "0" for a long graphic.
		HttpUtil.doPost("apiMyDynamic/saveLongGraphic", map("userId", author, "diaryTitle", "伦敦租房长图文", "smdContent", "先看交通", "smdMainImg", "a.png", "smdType", "5", "isPrivate", "0"));
		// The author opens their own product page; its case list must show the private case as
		// well as the public one.
		OrgGoodsInfoActivity own = productPage(start(MainActivity.class, to(MainActivity.class)));
		own.toDiaryList(null);
		OrgGoodsDiaryListActivity ownList = open(own, OrgGoodsDiaryListActivity.class);
		waitFor(() -> shows(ownList.findViewById(R.id.listView), "私密的案例") && shows(ownList.findViewById(R.id.listView), "公开的案例"));

		logIn("看客");
		// The second user, logged in just before, opens MainActivity.
		MainActivity main = start(MainActivity.class, to(MainActivity.class));
		OrgGoodsInfoActivity page = productPage(main);
		listsOnlyPublic(page.findViewById(R.id.contentDiary));
		page.toOrgInfo(null);
		OrganInfoActivity organ = open(page, OrganInfoActivity.class);
		List<View> tabs = ReflectionHelpers.getField(organ, "viewList");
		listsOnlyPublic(tabs.get(0).findViewById(R.id.contentDiary));
		View first = tabs.get(0);
		// The expected counts follow from the setup: one public case, one counsellor inserted, and
		// one product.
		assertEquals("1|1|查看全部1个商品", text(first, R.id.txtCaseCount) + "|" + text(first, R.id.txtCounselorCount) + "|" + text(first, R.id.txtProductCount));
		// labels() is expected to give these nine fields' label texts, joined by "|" in argument
		// order.
		assertEquals("服务|咨询排名|好评率|投诉率|复购率|专业度|服务|价格|响应", labels(first, R.id.txtServiceCount, R.id.txtAskRanking, R.id.txtRatePraise, R.id.txtRateComplaint,
				R.id.txtRateRepay, R.id.txtValProfessional, R.id.txtValService, R.id.txtValPrice, R.id.txtValResponse));
		organ.toDiaryList(null);
		// toDiaryList switches the organ pager to tab 3, the case list.
		listsOnlyPublic(tabs.get(3).findViewById(R.id.listView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the pager settles on the tab
		shot(organ, "case-organ-tab");
		organ.toCounselorList(null);
		ListView counsellors = tabs.get(2).findViewById(R.id.listView);
		// Passing getHeaderViewsCount() as the position skips the header rows and taps the first
		// counsellor.
		tapRow(counsellors, counsellors.getHeaderViewsCount());
		OrgCounselorInfoActivity adviser = open(organ, OrgCounselorInfoActivity.class);
		listsOnlyPublic(adviser.findViewById(R.id.contentDiary));
		adviser.toDiaryList(null);
		OrgGoodsDiaryListActivity list = open(adviser, OrgGoodsDiaryListActivity.class);
		RecyclerView cases = list.findViewById(R.id.listView);
		listsOnlyPublic(cases);
		shot(list, "case-list");
		// The case opens its diary, whose daybook lists the public diary only.
		row(cases, 0).findViewById(R.id.contentSmall).performClick();
		DiaryDetailActivity diary = open(list, DiaryDetailActivity.class);
		// showDiaryBack is called with the daybook link's view and opens DayBookInfoActivity.
		diary.showDiaryBack(diary.findViewById(R.id.contentDiaryBack));
		listsOnlyPublic(open(diary, DayBookInfoActivity.class).findViewById(R.id.listView));

		// The recommended feed shows the long graphic, the public diary and not the private one.
		DefaultPageActivityNew home = openTab(main, 0);
		((ViewGroup) home.findViewById(R.id.contentTab)).getChildAt(1).performClick();
		View feed = ReflectionHelpers.<List<View>>getField(home, "viewList").get(1);
		waitFor(() -> shows(feed, "伦敦租房长图文"));
		listsOnlyPublic(feed);
	}
}
