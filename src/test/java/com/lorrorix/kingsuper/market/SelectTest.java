/*
 * Exercises pickers that finish with a result intent: area, nearby place, ordered product, friends
 * to mention, and two school pickers together with their search screen. result waits until the
 * picker is finishing before reading its result, so each pick is checked after the screen closes.
 * The location step replaces the static Baidu location and POI results with fixed values. A
 * finally block restores them afterwards.
 */
package com.lorrorix.kingsuper.market;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectAreaActivity;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectLocationActivity;
import com.lorrorix.kingsuper.activity.util.SelectProductActivity;
import com.lorrorix.kingsuper.activity.util.SearchSchoolActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;
import com.lorrorix.kingsuper.activity.user.completeUser.CompleteSelectSchoolActivity;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SelectTest extends MarketTest {

	/**
	 * Waits until the activity is finishing, so a result set asynchronously is in place before it
	 * is read.
	 */
	static Intent result(Activity picker) {
		waitFor(picker::isFinishing);
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void pickersHandBackTheAreaPlaceOrderAndFriendsPicked() {
		String friend = logIn("好友甲");
		String me = logIn("选择人");
		// The follows are saved both ways, which makes the two users mutual followers for the
		// mention picker.
		HttpUtil.doPost("apiFocusFan/saveFocusFan", map("userId", me, "ffUserId", friend));
		HttpUtil.doPost("apiFocusFan/saveFocusFan", map("userId", friend, "ffUserId", me));
		// Seeds a paid order of 论文辅导 for this user, which the product picker must list first.
		ComplainTest.order(me, "论文辅导", "payStatus", "1", "status", "4");

		// The seed builds a country → province → city chain. Tapping the first row of the
		// right-hand list returns all three names.
		String country = server.insert("area", map("name", "英国", "pid", "1", "level", "1")).get("id");
		String province = server.insert("area", map("name", "英格兰", "pid", country, "level", "2")).get("id");
		server.insert("area", map("name", "伦敦", "pid", province, "level", "3"));
		SelectAreaActivity area = start(SelectAreaActivity.class, to(SelectAreaActivity.class));
		tapRow(area.findViewById(R.id.listViewRight), 0);
		Intent a = result(area);
		assertEquals("英国|英格兰|伦敦", a.getStringExtra("countryName") + "|" + a.getStringExtra("provinceName") + "|" + a.getStringExtra("cityName"));
		// A searched place's next page holds only what the first left out: with one match, nothing.
		area.txtSearch.setText("伦敦");
		// getData is called directly by page index: page 0 holds the single match and page 1 must
		// be empty.
		assertEquals(1, area.getData(0).size());
		assertEquals(0, area.getData(1).size());

		SysConstant.currentLocationInfo = null; // the app keeps the last fix, and whether a lookup is under way, for every screen
		BaseActivity.isGetLocation = false;
		// Grants fine location and feeds a fix at 39.98, 116.31 through the stubbed client's
		// public fields.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		BDLocation here = new BDLocation();
		here.locType = 61;
		here.locationWhere = 1;
		here.latitude = 39.98;
		here.longitude = 116.31;
		LocationClient.setLocation(here);
		PoiInfo near = new PoiInfo(), far = new PoiInfo();
		near.name = "中关村图书大厦";
		near.location = new LatLng(39.983, 116.312);
		far.name = "外滩";
		far.location = new LatLng(31.24, 121.49);
		// The stub returns the far place first. The near one is about 0.003° away and the far one
		// about 9° of latitude. The test requires the picker to list only the near place, so its
		// result can't simply follow search order.
		PoiSearch.setPlaces(Arrays.asList(far, near));
		try {
			SelectLocationActivity location = start(SelectLocationActivity.class, to(SelectLocationActivity.class));
			ListView places = location.findViewById(R.id.listView);
			tapRow(places, 0);
			// Footer views are subtracted so the count covers data rows only, and it must be
			// exactly one.
			assertEquals(1, places.getAdapter().getCount() - places.getFooterViewsCount());
			assertEquals("中关村图书大厦", result(location).getStringExtra("title"));
		} finally {
			// Resets the static location and POI stubs, so later code doesn't see this fix.
			LocationClient.setLocation(null);
			PoiSearch.setPlaces(new ArrayList<>());
		}

		SelectProductActivity product = start(SelectProductActivity.class, to(SelectProductActivity.class));
		tapRow(product.findViewById(R.id.listView), 0);
		assertEquals("论文辅导", result(product).getStringExtra("productTitle"));

		SelectAtFriendActivity at = start(SelectAtFriendActivity.class, to(SelectAtFriendActivity.class));
		at.submit(null);
		// Submitting before anyone is checked must raise this toast.
		assertEquals("您还没有选择好友", ShadowToast.getTextOfLatestToast());
		ListView friends = at.findViewById(R.id.listView);
		// Retried until the list has loaded. The click goes to the friend row's content view,
		// which is where the row takes its check.
		waitFor(() -> {
			for (int i = 0; i < friends.getAdapter().getCount(); i++)
				if (friend.equals(((Map<?, ?>) friends.getAdapter().getItem(i)).get("userId"))) {
					friends.getAdapter().getView(i, null, friends).findViewById(R.id.content).performClick();
					return true;
				}
			return false;
		});
		at.submit(null);
		// The data extra is a JSON list of the checked friends, and the first entry's nickname
		// must be 好友甲.
		assertEquals("好友甲", ToolUtil.jsonToList(result(at).getStringExtra("data")).get(0).get("userNickName"));
	}

	/** Taps the first view that shows the text, or the nearest of its parents that takes taps. */
	static void tap(Activity a, String text) {
		// findViewsWithText fills the list in tree order, and found.get(0) throws if no view shows
		// the text.
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	@Test
	public void schoolPickersStillListEverySchoolAfterASearchIsLeft() {
		logIn("找学校");
		String uk = server.insert("country", map("areaName", "英国", "code", "+44")).get("id");
		server.insert("school", map("schoolName", "伦敦大学学院", "schoolArea", uk));
		server.insert("school", map("schoolName", "伦敦国王学院", "schoolArea", uk));
		List<Class<? extends Activity>> pickers = Arrays.asList(SelectSchoolActivity.class, CompleteSelectSchoolActivity.class);
		for (Class<? extends Activity> type : pickers) {
			// schoolArea is the id of the seeded country, the value both schools were inserted
			// with.
			Activity picker = start(type, to(type).putExtra("schoolArea", uk));
			ListView schools = picker.findViewById(R.id.listView);
			waitFor(() -> schools.getAdapter().getCount() == 2);
			tap(picker, "搜索学校");
			// Cancelling the search picks nothing. The picker's list must still hold both schools
			// rather than being left with fewer.
			tap(open(picker, SearchSchoolActivity.class), "取消");
			assertEquals(type.getSimpleName(), 2, schools.getAdapter().getCount());
			tap(picker, "搜索学校");
			SearchSchoolActivity search = open(picker, SearchSchoolActivity.class);
			// Right after typing, the search list must hold only the one school whose name
			// contains 国王.
			type(search, R.id.txtSeachTxt, "国王");
			ListView found = search.findViewById(R.id.listView);
			assertEquals(type.getSimpleName(), 1, found.getAdapter().getCount());
			assertEquals("伦敦国王学院", item(found, 0).get("schoolName"));
		}
	}
}
