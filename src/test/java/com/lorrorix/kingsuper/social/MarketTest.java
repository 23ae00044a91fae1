package com.lorrorix.kingsuper.social;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.market.AddMarketActivity;
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.market.MarketNearListActivity;
import com.lorrorix.kingsuper.activity.market.MarketSearchActivity;
import com.lorrorix.kingsuper.view.BaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: an idle item is published, found nearby and by search, opened and commented on. */
public class MarketTest extends SocialTest {

	static View firstList(android.app.Activity page) {
		List<BaseView> views = ReflectionHelpers.getField(page, "viewList");
		return views.get(0).findViewById(R.id.xianZhiView1).findViewById(R.id.listView);
	}

	@Test
	public void publishFindOpenAndComment() {
		String seller = logIn("卖家己");
		server.insert("idleType", Map.of("stName", "家具"));
		AddMarketActivity add = open(AddMarketActivity.class, null);
		((EditText) add.findViewById(R.id.txtDescription)).setText("九成新台灯");
		add.submit(null);
		assertEquals("请选择闲置分类", ShadowToast.getTextOfLatestToast());
		add.selectType(null);
		Dialog d = ShadowDialog.getLatestDialog();
		((ViewGroup) d.findViewById(R.id.content)).findViewById(R.id.txtDesc).performClick();
		d.findViewById(R.id.btnOk).performClick();
		add.selectPrice(null);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtPrice)).setText("120");
		d.findViewById(R.id.btnSubmit).performClick();
		add.selectContact(null);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtContact)).setText("wx123");
		d.findViewById(R.id.btnOk).performClick();
		shadowOf(add).callOnActivityResult(100, 333999444, new Intent().putStringArrayListExtra("imageList", new ArrayList<>(List.of(image("lamp")))));
		add.submit(null);
		waitFor(add::isFinishing);
		Map<String, String> item = row("flea", "description", "九成新台灯");
		assertEquals(seller, item.get("userId"));
		assertEquals("120", item.get("price"));
		assertEquals("家具", text(add, R.id.txtIdleType));

		logIn("买家己");
		View near = firstList(open(MarketNearListActivity.class, null));
		waitFor(() -> rows(near).getCount() > 0);
		MarketSearchActivity search = open(MarketSearchActivity.class, null);
		search.txtSearch.setText("台灯");
		search.submit(null);
		View found = firstList(search);
		waitFor(() -> rows(found).getCount() == 1);
		rowView(found, 0).performClick();
		MarketInfoActivity info = open(MarketInfoActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
		waitFor(() -> text(info, R.id.txtCommentsCount).equals("0"));
		info.showPing(info.findViewById(R.id.txtCommentsCount));
		PopupWindow ping = shadowOf(app()).getLatestPopupWindow();
		((EditText) ping.getContentView().findViewById(R.id.txtValue)).setText("还在吗");
		ping.getContentView().findViewById(R.id.btnOk).performClick();
		waitFor(() -> text(info, R.id.txtCommentsCount).equals("1"));
		assertEquals(item.get("sfmId"), row("fcomment", "comment", "还在吗").get("sfmId"));
		shot(info, "18-market");
	}
}
