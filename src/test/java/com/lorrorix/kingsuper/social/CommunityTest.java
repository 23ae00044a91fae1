/*
 * Drives the community flows through the real screens and the test server from SocialTest. These
 * flows are creating a community, applying to join, handling requests from the contacts notices
 * and the community message screen, naming a manager, adding activities, the hot lists, and
 * resubmitting a refused activity. create and addActivity fill the add screens and return the
 * stored row. apply posts a join request straight to the API. Later steps work from the row's
 * scNumber and scId. Users are logged in and switched with as, and every check on loaded data
 * waits with waitFor instead of asserting at once.
 */
package com.lorrorix.kingsuper.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAcAddActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAcHotListActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAcInfoActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAcUpdateActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAddActivity;
import com.lorrorix.kingsuper.activity.community.CommunityCountryHotListActivity;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.community.CommunitySchoolHotListActivity;
import com.lorrorix.kingsuper.activity.community.CommunitySetManagerListActivity;
import com.lorrorix.kingsuper.activity.community.CommunityUserListActivity;
import com.lorrorix.kingsuper.activity.contacts.TongZhiView;
import com.lorrorix.kingsuper.activity.msg.CommunityMsgActivity;
import com.lorrorix.kingsuper.view.CustViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Communities are created and joined on request; requests are handled from the notices and the helper; managers, activities, hot lists. */
public class CommunityTest extends SocialTest {

	/** Creates a community through its add screen as the logged-in user; returns the stored record. */
	static Map<String, String> create(String name) {
		// Seeds one community type only when none exists, so a second create in the same test adds
		// no duplicate. The first popup row picked below is this type, which the first test reads
		// back as scTypeName.
		if (server.table("communityType").isEmpty()) server.insert("communityType", Map.of("stName", "校友会"));
		CommunityAddActivity add = open(CommunityAddActivity.class, null);
		((EditText) add.findViewById(R.id.txtCommunityName)).setText(name);
		((EditText) add.findViewById(R.id.txtDesc)).setText("同校互助");
		// selectType shows a popup window; once it appears, the button of its first row is
		// clicked.
		add.selectType(null);
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.contentList)).getChildAt(0).findViewById(R.id.button).performClick();
		// After selectLogo, the picker's answer is fed straight to the screen: request code 100
		// with a String[] of image paths under "data".
		add.selectLogo(null);
		shadowOf(add).callOnActivityResult(100, 997987332, new Intent().putExtra("data", new String[]{image("logo")}));
		// The screen finishes only on success, and its result code must be
		// RESULT_CODE_ADD_SUCCESS.
		add.submit(null);
		waitFor(add::isFinishing);
		assertEquals(CommunityAddActivity.RESULT_CODE_ADD_SUCCESS, shadowOf(add).getResultCode());
		// The row is looked up by name, so each test gives its communities distinct names.
		return row("community", "scName", name);
	}

	/** Adds an activity to the community through its add screen; returns the stored record. */
	static Map<String, String> addActivity(Map<String, String> c, String title) {
		// Every field of the community record is passed as a string extra, so the add screen gets
		// scNumber and the rest.
		Intent vo = new Intent();
		for (Map.Entry<String, String> e : c.entrySet()) vo.putExtra(e.getKey(), e.getValue());
		CommunityAcAddActivity ac = open(CommunityAcAddActivity.class, vo);
		((EditText) ac.findViewById(R.id.txtTitle)).setText(title);
		((EditText) ac.findViewById(R.id.txtContent)).setText("周六下午");
		// pick answers the screen's image request with the "ac" image before the form is
		// submitted.
		pick(ac, 333999444, "ac");
		ac.submit(null);
		// Submitting asks for confirmation, which is accepted here.
		confirm(true);
		waitFor(ac::isFinishing);
		return row("communityActivity", "scaTitle", title);
	}

	static void apply(String userId, Map<String, String> c) {
		// Posts the join request through the API, not the screen; the userId sent is the value
		// that as returns for that user.
		call("apiCommunityApply/applyJoinCommunity", "userId", as(userId), "scNumber", c.get("scNumber"), "applyContent", "想加入");
	}

	@Test
	public void createJoinAndAcceptFromNotices() {
		// The creator's member row gets role "1".
		String owner = logIn("社长");
		Map<String, String> c = create("伦敦校友会");
		assertEquals("校友会", c.get("scTypeName"));
		assertEquals("1", row("member", "userId", owner).get("role"));

		String member = logIn("新同学");
		// The join area becomes visible only after the page has loaded; the page needs both
		// scNumber and scId.
		CommunityInfoActivity info = open(CommunityInfoActivity.class, new Intent().putExtra("scNumber", c.get("scNumber")).putExtra("scId", c.get("scId")));
		waitFor(() -> info.findViewById(R.id.contentJoin).getVisibility() == View.VISIBLE);
		assertEquals("伦敦校友会", text(info, R.id.txtCommunityName));
		// The join dialog takes a reason; after OK, the page switches to its pending area and the
		// request is stored with applyStatus "0".
		info.joinCommunity(null);
		Dialog join = ShadowDialog.getLatestDialog();
		((EditText) join.findViewById(R.id.txtDesc)).setText("我也在伦敦");
		join.findViewById(R.id.btnOk).performClick();
		waitFor(() -> info.findViewById(R.id.contentJoinIng).getVisibility() == View.VISIBLE);
		assertEquals("0", row("communityApply", "userId", member).get("applyStatus"));

		// Back as the owner: main tab 3 is contacts, and page 1 of its pager holds the notices
		// view, read through its private field.
		as(owner);
		MainActivity main = open(MainActivity.class, null);
		ContactsActivity contacts = openTab(main, 3);
		((CustViewPager) contacts.findViewById(R.id.viewPager)).setCurrentItem(1);
		TongZhiView notices = ReflectionHelpers.getField(contacts, "tongZhiView");
		waitFor(() -> notices.dataList.size() == 1);
		View list = notices.findViewById(R.id.listView);
		assertEquals("新同学 申请加入 伦敦校友会", text(rowView(list, 0), R.id.txtAllTitle));
		shot(main, "11-notices");
		// Accepting from the notice reloads the list: the row reads as handled with smStatus "1",
		// and the applicant's member row has role "3".
		rowView(list, 0).findViewById(R.id.btnCommunityDeal).performClick();
		confirm(true);
		// The list reloads with the request read and handled; the applicant is a member.
		waitFor(() -> "1".equals(notices.dataList.get(0).get("smStatus")));
		assertEquals("已处理此次请求", text(rowView(list, 0), R.id.txtCommunityBottomTip));
		assertEquals("3", row("member", "userId", member).get("role"));
	}

	@Test
	public void requestsAcceptedAndRefusedInTheHelper() {
		// The last logIn leaves the stranger active, so as(owner) is needed before create.
		String owner = logIn("群主乙"), member = logIn("社员乙"), stranger = logIn("路人乙");
		as(owner);
		Map<String, String> c = create("巴黎读书会");
		apply(member, c);
		apply(stranger, c);
		as(owner);
		View list = open(CommunityMsgActivity.class, null).findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 2);
		// Newest first: the stranger's request is refused, which needs a reason.
		rowView(list, 0).findViewById(R.id.btnCommunityDeal).performClick();
		confirm(false);
		confirm(true);
		assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
		((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("名额已满");
		confirm(true);
		// A refused request has applyStatus "2" and shows who handled it.
		waitFor(() -> "2".equals(((Map<?, ?>) rows(list).getItem(0)).get("applyStatus")));
		assertEquals("群主乙", text(rowView(list, 0), R.id.txtDealUserNickName));
		// The older request, the member's, is accepted. The stranger still has no member row.
		rowView(list, 1).findViewById(R.id.btnCommunityDeal).performClick();
		confirm(true);
		waitFor(() -> "1".equals(row("communityApply", "userId", member).get("applyStatus")));
		assertNull(row("member", "userId", stranger));

		// The stranger's own list shows the refusal; its view button opens an AlertDialog whose
		// message is the typed reason.
		as(stranger);
		View own = open(CommunityMsgActivity.class, null).findViewById(R.id.listView);
		waitFor(() -> rows(own).getCount() == 1);
		assertEquals("路人乙 已拒绝您加入 巴黎读书会", text(rowView(own, 0), R.id.txtAllTitle));
		rowView(own, 0).findViewById(R.id.btnCommunityView).performClick();
		assertEquals("名额已满", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void managerActivityAndHotLists() {
		String owner = logIn("群主丙"), member = logIn("社员丙");
		// The owner and member share school 801. The third community is made by an outside user
		// through the API, so it appears only in the country list.
		for (String schoolmate : new String[]{owner, member}) call("apiUser/completeUser", "userId", schoolmate, "schoolId", "801");
		call("apiCommunity/createCommunity", "userId", logIn("外校丙"), "scName", "罗马合唱团");
		as(owner);
		Map<String, String> c = create("柏林足球社");
		apply(member, c);
		// The member's request is accepted straight through the API as the owner.
		call("apiCommunityApply/updateCommunityApply", "userId", as(owner), "applyId", row("communityApply", "userId", member).get("applyId"), "applyStatus", "1");

		// Members page: the owner makes the member a manager.
		CommunityUserListActivity users = open(CommunityUserListActivity.class, new Intent().putExtra("scNumber", c.get("scNumber")));
		// Before any manager exists, the grid holds one cell, whose contentAdd opens the manager
		// picker.
		View grid = users.findViewById(R.id.gridManager).findViewById(R.id.gridView);
		waitFor(() -> rows(grid).getCount() == 1);
		rowView(grid, 0).findViewById(R.id.contentAdd).performClick();
		// The picker is opened with the intent that the members page started for a result.
		CommunitySetManagerListActivity set = open(CommunitySetManagerListActivity.class, shadowOf(users).getNextStartedActivityForResult().intent);
		View list = set.findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 1);
		// Choosing the member and confirming sets the member's role to "2".
		rowView(list, 0).findViewById(R.id.content).performClick();
		set.submit(null);
		confirm(true);
		waitFor(set::isFinishing);
		assertEquals("2", row("member", "userId", member).get("role"));
		// The picker's result code is handed back under request 100, and the grid reloads to two
		// cells with the new manager first.
		shadowOf(users).callOnActivityResult(100, shadowOf(set).getResultCode(), null);
		waitFor(() -> rows(grid).getCount() == 2);
		assertEquals("社员丙", text(rowView(grid, 0), R.id.txtUserNickName));

		// An activity is added; it shows in the hot activities, the community in the hot list.
		assertEquals(c.get("scNumber"), addActivity(c, "周末友谊赛").get("scNumber"));
		// The hot activities list shows the new activity. The country list shows both communities,
		// whatever school made them.
		View hot = open(CommunityAcHotListActivity.class, null).findViewById(R.id.listView);
		waitFor(() -> listed(hot, "scaTitle", "周末友谊赛"));
		View country = open(CommunityCountryHotListActivity.class, null).findViewById(R.id.listView);
		waitFor(() -> listed(country, "scName", "柏林足球社") && listed(country, "scName", "罗马合唱团"));
		// The school's list holds only the communities that schoolmates run, each with its member count.
		as(member);
		View school = open(CommunitySchoolHotListActivity.class, null).findViewById(R.id.listView);
		waitFor(() -> rows(school).getCount() == 1);
		assertEquals("柏林足球社", text(rowView(school, 0), R.id.txtCommunityName));
		assertEquals("2人", text(rowView(school, 0), R.id.txtUserCount));
	}

	@Test
	public void theCreatorOfARefusedActivityReadsWhyAndResubmitsIt() {
		logIn("群主丁");
		Map<String, String> c = create("东京摄影社");
		Map<String, String> stored = addActivity(c, "樱花外拍");
		// Writing into the returned row stands for an operator's refusal: status "3" with a
		// reason. The later asserts read this same map after the edit, so the row is the stored
		// record.
		stored.putAll(Map.of("scaStatus", "3", "failReason", "图片不清晰")); // refused by an operator
		CommunityInfoActivity page = open(CommunityInfoActivity.class, new Intent().putExtra("scNumber", c.get("scNumber")).putExtra("scId", c.get("scId")));
		// The activity list sits in the page's second fragment, reached through two private
		// fields.
		View list = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "communityInfoFragment2"), "listView");
		waitFor(() -> rows(list).getCount() == 1);
		rowView(list, 0).performClick();
		CommunityAcInfoActivity info = open(CommunityAcInfoActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
		assertEquals("图片不清晰", text(info, R.id.txtReason));
		// The time line reads 活动时间： with the start and end dates, each starting with a four-digit
		// year, joined by 至.
		assertTrue(text(info, R.id.txtTime).matches("活动时间：\\d{4}-.+至\\d{4}-.+"));
		shot(info, "11-activity-refused");
		((ViewGroup) info.findViewById(R.id.contentBottom)).getChildAt(1).performClick(); // 重新编辑
		// A one-slot array lets the lambda keep the intent. The wait skips any other started
		// activity until the update screen appears.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(CommunityAcUpdateActivity.class.getName()));
		CommunityAcUpdateActivity edit = open(CommunityAcUpdateActivity.class, next[0]);
		// The edit screen opens with the stored title filled in.
		assertEquals("樱花外拍", ((EditText) edit.findViewById(R.id.txtTitle)).getText().toString());
		((EditText) edit.findViewById(R.id.txtTitle)).setText("樱花夜拍");
		edit.submit(null);
		confirm(true);
		waitFor(edit::isFinishing);
		// Resubmitting stores the new title and sets scaStatus back to "2".
		assertEquals("樱花夜拍", stored.get("scaTitle"));
		assertEquals("2", stored.get("scaStatus"));
	}
}
