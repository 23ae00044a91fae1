package com.lorrorix.kingsuper.account;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.user.UserCollectListActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.activity.user.UserDescUpdateActivity;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.user.UserFavListActivity;
import com.lorrorix.kingsuper.activity.user.UserFootPrintActivity;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.activity.util.SelectMajorActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: user pages, fans and follows, collects, footprints, profile edits. */
public class UserTest extends AccountBase {

	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static boolean follows(String fan, String star) {
		return HttpUtil.doPost("apiFocusFan/findMySelfFocusUserByUserId", params("userId", fan)).getMessage().contains(star);
	}

	@Test
	public void followFromTheUserPageThenFansAndFollowsLists() {
		String b = id(account("13900200002"));
		String a = signIn("13900200001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDefaultPageActivity.class).putExtra("dataUserId", b);
		assertTrue(start(UserDefaultPageActivity.class, intent).isFinishing());
		UserPageActivity page = follow(UserPageActivity.class);
		waitFor(() -> text(page, R.id.txtNickName).equals("小02") && text(page, R.id.btnGuanZhu).equals("+关注"));
		page.guanzhu(null);
		toast("关注成功");
		assertEquals("已关注", text(page, R.id.btnGuanZhu));
		assertTrue(follows(a, b));

		page.toFans(null);
		UserFansListActivity fans = follow(UserFansListActivity.class);
		assertEquals("他的粉丝", text(fans, R.id.txtTitle));
		assertEquals("小01", text(row(fans, R.id.listView, 0), R.id.txtNickName));

		UserFavListActivity mine = start(UserFavListActivity.class);
		assertEquals("我的关注", text(mine, R.id.txtTitle));
		View star = row(mine, R.id.listView, 0);
		assertEquals("小02", text(star, R.id.txtNickName));
		star.findViewById(R.id.btnGuanZhuYes).performClick();
		toast("已取消关注");
		assertTrue(!follows(a, b));
	}

	static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	@Test
	public void collectsAndFootprintsListWhatTheUserKeptAndSaw() {
		String b = id(account("13900200004"));
		String post = id(HttpUtil.doPost("apiMyDynamic/saveMyDynamic", params("userId", b, "smdType", "1", "smdContent", "伦敦的雪")), "smdId");
		String a = signIn("13900200003");
		assertTrue(HttpUtil.doPost("apiCollect/collect", params("userId", a, "collectContentId", post, "collectType", "1")).isSuccess());
		assertTrue(HttpUtil.doPost("apiFootprint/saveFootprint", params("userId", a, "smdId", post, "footprintType", "1")).isSuccess());
		waitShows(start(UserCollectListActivity.class), "伦敦的雪");
		waitShows(start(UserFootPrintActivity.class), "伦敦的雪");

		MainActivity main = start(MainActivity.class);
		Mine2Activity tab = tab(main, 4);
		waitFor(() -> text(tab, R.id.txtValue4).equals("1") && text(tab, R.id.txtValue5).equals("1"));
		assertEquals("小03", text(tab, R.id.txtNickName));
	}

	static String id(com.lorrorix.kingsuper.model.sys.ActionResult r, String key) {
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getMapList().get(key);
	}

	@Test
	public void profileEditsReachTheBackendAndTheOwnPage() {
		String a = signIn("13900200005");
		Map<String, String> ca = server.insert("country", params("areaName", "加拿大", "code", "+1"));
		Map<String, String> uoft = server.insert("school", params("schoolName", "多伦多大学", "schoolArea", ca.get("id")));
		server.insert("major", params("majorName", "计算机科学", "schoolId", uoft.get("schoolId")));
		UserPageActivity page = start(UserPageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class).putExtra("dataUserId", a));
		waitFor(() -> text(page, R.id.txtNickName).equals("小05"));
		page.toUserInfo(null);
		UserInfoActivity info = follow(UserInfoActivity.class);
		assertTrue(((View) info.findViewById(R.id.txtNickName).getParent()).performClick());
		View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) input.findViewById(R.id.txtValue)).setText("新名字");
		input.findViewById(R.id.btnOk).performClick();
		assertTrue(((View) info.findViewById(R.id.txtSex).getParent()).performClick());
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView().findViewById(R.id.contentList)).getChildAt(1).findViewById(R.id.button).performClick();
		assertEquals("女", text(info, R.id.txtSex));
		info.submit(null);
		toast("请选择国家");
		assertEquals("小05", user(a).get("userNickName"));

		// Country, then school, then major: each pick opens the next picker.
		assertTrue(((View) info.findViewById(R.id.txtCountryName).getParent()).performClick());
		for (Class<? extends android.app.Activity> picker : new Class[]{SelectCountryActivity.class, SelectSchoolActivity.class, SelectMajorActivity.class}) {
			android.app.Activity p = follow(picker);
			pickRow(p);
			back(p, info);
		}
		assertEquals("多伦多大学", text(info, R.id.txtSchoolName));
		info.submit(null);
		toast("保存成功");
		back(info, page);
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
