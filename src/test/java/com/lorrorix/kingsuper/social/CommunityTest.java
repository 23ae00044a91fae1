package com.lorrorix.kingsuper.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAddActivity;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.contacts.TongZhiView;
import com.lorrorix.kingsuper.view.CustViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: communities are created, joined on request, and the request is accepted from the notices. */
public class CommunityTest extends SocialTest {

	/** Creates a community through its add screen as the logged-in user; returns the stored record. */
	static Map<String, String> create(String name) {
		if (server.table("communityType").isEmpty()) server.insert("communityType", Map.of("stName", "校友会"));
		CommunityAddActivity add = open(CommunityAddActivity.class, null);
		((EditText) add.findViewById(R.id.txtCommunityName)).setText(name);
		((EditText) add.findViewById(R.id.txtDesc)).setText("同校互助");
		add.selectType(null);
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
		ViewGroup menu = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.contentList);
		menu.getChildAt(0).findViewById(R.id.button).performClick();
		add.selectLogo(null);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 997987332,
				new Intent().putExtra("data", new String[]{image("logo")}));
		add.submit(null);
		waitFor(add::isFinishing);
		assertEquals(CommunityAddActivity.RESULT_CODE_ADD_SUCCESS, shadowOf(add).getResultCode());
		return row("community", "scName", name);
	}

	@Test
	public void createJoinAndAcceptFromNotices() {
		String owner = logIn("社长");
		Map<String, String> c = create("伦敦校友会");
		assertEquals("校友会", c.get("scTypeName"));
		assertEquals("1", row("member", "userId", owner).get("role"));

		String member = logIn("新同学");
		CommunityInfoActivity info = open(CommunityInfoActivity.class, new Intent()
				.putExtra("scNumber", c.get("scNumber")).putExtra("scId", c.get("scId")));
		waitFor(() -> info.findViewById(R.id.contentJoin).getVisibility() == View.VISIBLE);
		assertEquals("伦敦校友会", text(info, R.id.txtCommunityName));
		info.joinCommunity(null);
		Dialog join = ShadowDialog.getLatestDialog();
		((EditText) join.findViewById(R.id.txtDesc)).setText("我也在伦敦");
		join.findViewById(R.id.btnOk).performClick();
		waitFor(() -> info.findViewById(R.id.contentJoinIng).getVisibility() == View.VISIBLE);
		assertEquals("0", row("communityApply", "userId", member).get("applyStatus"));

		as(owner);
		MainActivity main = open(MainActivity.class, null);
		ContactsActivity contacts = openTab(main, 3);
		CustViewPager pager = contacts.findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		TongZhiView notices = ReflectionHelpers.getField(contacts, "tongZhiView");
		waitFor(() -> !notices.dataList.isEmpty());
		ListView list = notices.findViewById(R.id.listView);
		View request = list.getAdapter().getView(0, null, list);
		assertEquals("新同学 申请加入 伦敦校友会", text(request, R.id.txtAllTitle));
		shot(main, "11-notices");
		request.findViewById(R.id.btnCommunityDeal).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1".equals(row("communityApply", "userId", member).get("applyStatus")));
		assertEquals("3", row("member", "userId", member).get("role"));
		// The list reloads with the request read and handled.
		waitFor(() -> "1".equals(notices.dataList.get(0).get("smStatus")));
		request = list.getAdapter().getView(0, null, list);
		assertEquals("已处理此次请求", text(request, R.id.txtCommunityBottomTip));
	}
}
