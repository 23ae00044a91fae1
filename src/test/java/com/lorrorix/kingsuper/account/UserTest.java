/*
 * Checks user pages, follows and fans, collects, footprints and profile edits, mixing direct
 * backend calls for set-up with screen actions for what is under test. A second user is made with
 * account before signIn so the signed-in user is the last one stored. Results of each screen
 * action are checked both on screen and through the backend's rows or replies. Popups are reached
 * through the latest popup window, and rows whose listener sits on a container are clicked through
 * the parent of a child view.
 */
package com.lorrorix.kingsuper.account;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.user.*;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.activity.util.*;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** User pages, fans and follows, collects, footprints, profile edits. */
public class UserTest extends AccountBase {

	static boolean follows(String fan, String star) {
		// Substring check on the raw reply, so it passes if the star's id appears anywhere in the
		// follow list.
		return HttpUtil.doPost("apiFocusFan/findMySelfFocusUserByUserId", map("userId", fan)).getMessage().contains(star);
	}

	static Intent page(String userId) {
		// The profile test reuses this intent with setClass, keeping the dataUserId extra.
		return new Intent(RuntimeEnvironment.getApplication(), UserDefaultPageActivity.class).putExtra("dataUserId", userId);
	}

	static View popup() {
		// Content of the most recent popup window, which the previous tap opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void tap(android.app.Activity a, int rowChild) {
		// Clicks the parent of the given child, where such rows keep their listener.
		assertTrue(((View) a.findViewById(rowChild).getParent()).performClick());
	}

	@Test
	public void followFromTheUserPageThenFansAndFollowsLists() {
		String b = id(account("13900200002"));
		String a = signIn("13900200001");
		// The default page finishes at once and forwards to the user page.
		assertTrue(start(UserDefaultPageActivity.class, page(b)).isFinishing());
		UserPageActivity page = follow(UserPageActivity.class);
		// Waits for both the nickname and the not-yet-followed label, so the page's data has
		// loaded before following.
		waitFor(() -> text(page, R.id.txtNickName).equals("小02") && text(page, R.id.btnGuanZhu).equals("+关注"));
		page.guanzhu(null);
		toast("关注成功");
		assertEquals("已关注", text(page, R.id.btnGuanZhu));
		assertTrue(follows(a, b));

		page.toFans(null);
		UserFansListActivity fans = follow(UserFansListActivity.class);
		// The fans list opened from another user's page is titled for that user.
		assertEquals("他的粉丝", text(fans, R.id.txtTitle));
		assertEquals("小01", text(row(fans, R.id.listView, 0).findViewById(R.id.txtNickName)));

		UserFavListActivity mine = start(UserFavListActivity.class);
		assertEquals("我的关注", text(mine, R.id.txtTitle));
		View star = row(mine, R.id.listView, 0);
		assertEquals("小02", text(star.findViewById(R.id.txtNickName)));
		star.findViewById(R.id.btnGuanZhuYes).performClick();
		toast("已取消关注");
		assertFalse(follows(a, b));
	}

	@Test
	public void collectsAndFootprintsListWhatTheUserKeptAndSaw() {
		String b = id(account("13900200004"));
		// The other user posts through the backend; its id is read from the save reply.
		String post = HttpUtil.doPost("apiMyDynamic/saveMyDynamic", map("userId", b, "smdType", "1", "smdContent", "伦敦的雪")).getMapList().get("smdId");
		String a = signIn("13900200003");
		assertTrue(HttpUtil.doPost("apiCollect/collect", map("userId", a, "collectContentId", post, "collectType", "1")).isSuccess());
		assertTrue(HttpUtil.doPost("apiFootprint/saveFootprint", map("userId", a, "smdId", post, "footprintType", "1")).isSuccess());
		waitShows(start(UserCollectListActivity.class), "伦敦的雪");
		waitShows(start(UserFootPrintActivity.class), "伦敦的雪");
		Mine2Activity tab = tab(start(MainActivity.class), 4);
		// Counters 4 and 5 of the mine tab are the collect and footprint totals, each 1 here.
		waitFor(() -> text(tab, R.id.txtValue4).equals("1") && text(tab, R.id.txtValue5).equals("1"));
	}

	@Test
	public void eachCatalogueFootprintTabListsJustWhatTheUserOpened() {
		String me = signIn("13900200007");
		// Each entry is table, name column, name suffix, extra key. For i 0, "没看的课" and "看过的课" are
		// inserted and only the second is opened, with productId set to that row's productId.
		String[][] kinds = {{"product", "title", "课", "productId"}, {"productActivity", "title", "营", "productActivityId"},
				{"sportUser", "realName", "达人", "dataUserId"}, {"organ", "name", "机构", "organId"}, {"counselor", "counselorName", "顾问", "counselorId"}};
		List<Class<? extends android.app.Activity>> pages = List.of(OrgGoodsInfoActivity.class, ProductActivityInfoActivity.class,
				OrgSportUserShopInfoActivity.class, OrganInfoActivity.class, OrgCounselorInfoActivity.class);
		for (int i = 0; i < kinds.length; i++) {
			server.insert(kinds[i][0], map(kinds[i][1], "没看的" + kinds[i][2], "banners", "b.png", "status", "1"));
			Map<String, String> seen = server.insert(kinds[i][0], map(kinds[i][1], "看过的" + kinds[i][2], "banners", "b.png", "status", "1"));
			start(pages.get(i), new Intent(RuntimeEnvironment.getApplication(), pages.get(i)).putExtra(kinds[i][3], seen.get(kinds[i][0] + "Id")));
		}
		// Opening each detail page records a footprint; waiting for five rows of this user makes
		// sure all five were saved before the list loads.
		waitFor(() -> server.table("footprint").stream().filter(f -> me.equals(f.get("userId"))).count() == kinds.length);
		UserFootPrintActivity footprints = start(UserFootPrintActivity.class);
		// The footprint screen's page views, read by field name; tabs 3 to 7 follow the order of
		// kinds.
		List<View> tabs = ReflectionHelpers.getField(footprints, "viewList");
		for (int i = 0; i < kinds.length; i++) {
			// Held in a local so the lambda below can use it.
			View tab = tabs.get(3 + i);
			((TabLayout) footprints.findViewById(R.id.tabLayout)).getTabAt(3 + i).select();
			waitFor(() -> shows(tab, "看过的"));
			// Each tab must list the opened entry and none of the unopened ones.
			assertTrue(shows(tab, "看过的" + kinds[i][2]) && !shows(tab, "没看的"));
		}
	}

	@Test
	public void profileEditsReachTheBackendAndTheOwnPage() {
		String a = signIn("13900200005");
		Map<String, String> ca = server.insert("country", map("areaName", "加拿大", "code", "+1"));
		Map<String, String> uoft = server.insert("school", map("schoolName", "多伦多大学", "schoolArea", ca.get("id")));
		server.insert("major", map("majorName", "计算机科学", "schoolId", uoft.get("schoolId")));
		// Opens the user page directly on the signed-in user's own id.
		UserPageActivity page = start(UserPageActivity.class, page(a).setClass(RuntimeEnvironment.getApplication(), UserPageActivity.class));
		waitFor(() -> text(page, R.id.txtNickName).equals("小05"));
		page.toUserInfo(null);
		UserInfoActivity info = follow(UserInfoActivity.class);
		tap(info, R.id.txtNickName);
		((EditText) popup().findViewById(R.id.txtValue)).setText("新名字");
		popup().findViewById(R.id.btnOk).performClick();
		tap(info, R.id.txtSex);
		((ViewGroup) popup().findViewById(R.id.contentList)).getChildAt(1).findViewById(R.id.button).performClick();
		// Row 1 of the sex popup is 女, which the backend stores as gender "0".
		assertEquals("女", text(info, R.id.txtSex));
		info.submit(null);
		// Saving without a country is refused and the backend nickname stays unchanged.
		toast("请选择国家");
		assertEquals("小05", user(a).get("userNickName"));

		// Country, then school, then major: each pick opens the next picker.
		tap(info, R.id.txtCountryName);
		// Each pick's result goes back to the info screen, which then starts the next picker, so
		// follow finds it.
		for (Class<? extends android.app.Activity> type : new Class[]{SelectCountryActivity.class, SelectSchoolActivity.class, SelectMajorActivity.class}) {
			android.app.Activity picker = follow(type);
			pickRow(picker);
			back(picker, info);
		}
		info.submit(null);
		toast("保存成功");
		back(info, page);
		// The page shows the new name only after the info screen's result comes back.
		waitFor(() -> text(page, R.id.txtNickName).equals("新名字"));
		Map<String, String> u = user(a);
		assertEquals("0", u.get("gender"));
		assertEquals("加拿大", u.get("countryName"));
		assertEquals("多伦多大学", u.get("schoolName"));
		assertEquals("计算机科学", u.get("major"));

		page.toUpdateUserDesc(null);
		UserDescUpdateActivity desc = follow(UserDescUpdateActivity.class);
		type(desc, R.id.txtDesc, "喜欢滑雪");
		desc.submit(null);
		waitFor(desc::isFinishing);
		back(desc, page);
		assertEquals("喜欢滑雪", text(page, R.id.txtUserDesc));
		assertEquals("喜欢滑雪", user(a).get("selfIntroduction"));
	}
}
