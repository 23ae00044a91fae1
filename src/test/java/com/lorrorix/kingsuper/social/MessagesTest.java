package com.lorrorix.kingsuper.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.msg.PushMessageActivity;
import com.lorrorix.kingsuper.activity.msg.SysMessageActivity;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: comments, likes, @s and notices reach the messages tab, counted until read. */
public class MessagesTest extends SocialTest {

	@Test
	public void commentsLikesMentionsAndNotices() {
		String a = logIn("楼主丁"), b = logIn("网友丁");
		String smdId = call("apiMyDynamic/saveMyDynamic", "userId", a, "smdContent", "周末去哪").get("smdId");
		call("apiMyDynamicComments/commentsDynamic", "userId", b, "smdId", smdId, "comment", "去海边");
		call("apiMyDynamicPraise/saveMyDynamicPraise", "userId", b, "smdId", smdId);
		call("apiMyDynamic/saveMyDynamic", "userId", b, "smdContent", "同去", "atUserIds", a);
		server.insert("message", Map.of("receiverId", a, "smSonType", "0", "smTitle", "系统维护", "smContent", "今晚维护"));

		as(a);
		ContactsActivity contacts = openTab(open(MainActivity.class, null), 3);
		ViewGroup tabs = contacts.findViewById(R.id.contentTab);
		for (int i = 1; i < 5; i++) {
			View tab = tabs.getChildAt(i);
			waitFor(() -> text(tab, R.id.txtCount).equals("1"));
		}
		List<BaseView> pages = ReflectionHelpers.getField(contacts, "viewList");
		CustViewPager pager = contacts.findViewById(R.id.viewPager);
		String[][] rows = {{"系统维护", "" + R.id.txtTitle}, {"去海边", "" + R.id.txtComment}, {"赞了您的帖子", "" + R.id.txtTemp}, {"同去", "" + R.id.txtContent}};
		for (int i = 1; i < 5; i++) {
			pager.setCurrentItem(i);
			View list = pages.get(i).findViewById(R.id.listView);
			waitFor(() -> rows(list).getCount() == 1);
			assertEquals(rows[i - 1][0], text(rowView(list, 0), Integer.parseInt(rows[i - 1][1])));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shot(contacts, "12-mentions");
		// Opening the comment shows the post and counts the comment read.
		pager.setCurrentItem(2);
		rowView(pages.get(2).findViewById(R.id.listView), 0).findViewById(R.id.content).performClick();
		Intent open = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(smdId, open.getStringExtra("smdId"));
		waitFor(() -> "1".equals(row("notification", "commentContent", "去海边").get("isRead")));
	}

	@Test
	public void systemAndPushMessagesAreListedAndRead() {
		String a = logIn("读者戊");
		String[][] msgs = {{"sys", "版本更新"}, {"push", "本周热帖"}};
		for (String[] m : msgs) server.insert("pushMessage", Map.of("msgType", m[0], "receiverId", a, "pushTitle", m[1], "pushContent", "详情"));
		Activity[] pages = {open(SysMessageActivity.class, null), open(PushMessageActivity.class, null)};
		for (int i = 0; i < 2; i++) {
			View list = pages[i].findViewById(R.id.listView);
			waitFor(() -> rows(list).getCount() == 1);
			assertEquals(msgs[i][1], text(rowView(list, 0), R.id.txtPushTitle));
			String title = msgs[i][1];
			waitFor(() -> "1".equals(row("pushMessage", "pushTitle", title).get("isRead")));
		}
	}
}
