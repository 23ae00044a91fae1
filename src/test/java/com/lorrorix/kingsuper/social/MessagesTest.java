/*
 * Drives the messages tab and its lists, chat between friends and push routing through the real
 * screens. Data is seeded through API calls and direct server inserts. Unread counts, list rows,
 * read flags and started intents are all waited for with waitFor. tap turns a custom push into a
 * posted notification, sends its content intent and returns the next started activity.
 * pushesOpenTheirScreens uses it to check each push type's target and extras.
 */
package com.lorrorix.kingsuper.social;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.contacts.friend.ConversationActivity;
import com.lorrorix.kingsuper.activity.contacts.friend.MyFriendListActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.msg.PushMessageActivity;
import com.lorrorix.kingsuper.activity.msg.SysMessageActivity;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab and its lists, chat with a friend, and pushes routed to their screens. */
public class MessagesTest extends SocialTest {

	@Test
	public void commentsLikesMentionsAndNotices() {
		String a = logIn("楼主丁"), b = logIn("网友丁");
		// The second user comments on and likes the first user's post, then posts text that
		// mentions the first user. Together with the inserted system notice, this gives one entry
		// in each of tabs 1 to 4.
		String smdId = call("apiMyDynamic/saveMyDynamic", "userId", a, "smdContent", "周末去哪", "smdImgs", "a.png").get("smdId");
		call("apiMyDynamicComments/commentsDynamic", "userId", b, "smdId", smdId, "comment", "去海边");
		call("apiMyDynamicPraise/saveMyDynamicPraise", "userId", b, "smdId", smdId);
		call("apiMyDynamic/saveMyDynamic", "userId", b, "smdContent", "同去", "smdImgs", "a.png", "atUserIds", a);
		server.insert("message", Map.of("receiverId", a, "smSonType", "0", "smTitle", "系统维护", "smContent", "今晚维护"));

		as(a);
		ContactsActivity contacts = openTab(open(MainActivity.class, null), 3);
		ViewGroup tabs = contacts.findViewById(R.id.contentTab);
		// Tab 0 is chats; tabs 1 to 4 must each show the count 1.
		for (int i = 1; i < 5; i++) {
			View tab = tabs.getChildAt(i);
			waitFor(() -> text(tab, R.id.txtCount).equals("1"));
		}
		List<BaseView> pages = ReflectionHelpers.getField(contacts, "viewList");
		CustViewPager pager = contacts.findViewById(R.id.viewPager);
		// Each pair is the expected text and the view id, as text, for pages 1 to 4 in order:
		// notices, comments, likes and mentions.
		String[][] rows = {{"系统维护", "" + R.id.txtTitle}, {"去海边", "" + R.id.txtComment}, {"赞了您的帖子", "" + R.id.txtTemp}, {"同去", "" + R.id.txtContent}};
		for (int i = 1; i < 5; i++) {
			pager.setCurrentItem(i);
			View list = pages.get(i).findViewById(R.id.listView);
			waitFor(() -> rows(list).getCount() == 1);
			assertEquals(rows[i - 1][0], text(rowView(list, 0), Integer.parseInt(rows[i - 1][1])));
		}
		// The main looper idles a second before the screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shot(contacts, "12-mentions");
		// Opening the comment shows the post and counts the comment read.
		pager.setCurrentItem(2);
		rowView(pages.get(2).findViewById(R.id.listView), 0).findViewById(R.id.content).performClick();
		Intent open = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(smdId, open.getStringExtra("smdId"));
		waitFor(() -> "1".equals(row("notification", "commentContent", "去海边").get("isRead")));
		// 全部已读 on the notices clears their count at once.
		pager.setCurrentItem(1);
		// readAll on the notices page hides tab 1's count.
		contacts.readAll(null);
		waitFor(() -> tabs.getChildAt(1).findViewById(R.id.txtCount).getVisibility() == View.GONE);
	}

	@Test
	public void systemAndPushMessagesAreListedAndRead() {
		String a = logIn("读者戊");
		String[][] msgs = {{"sys", "版本更新"}, {"push", "本周热帖"}};
		// msgType decides the page: "sys" rows go to SysMessageActivity and "push" rows to
		// PushMessageActivity.
		for (String[] m : msgs) server.insert("pushMessage", Map.of("msgType", m[0], "receiverId", a, "pushTitle", m[1], "pushContent", "详情"));
		Activity[] pages = {open(SysMessageActivity.class, null), open(PushMessageActivity.class, null)};
		for (int i = 0; i < 2; i++) {
			View list = pages[i].findViewById(R.id.listView);
			waitFor(() -> rows(list).getCount() == 1);
			assertEquals(msgs[i][1], text(rowView(list, 0), R.id.txtPushTitle));
			// Copied to a local so the lambda can use it; listing a message marks its row read.
			String title = msgs[i][1];
			waitFor(() -> "1".equals(row("pushMessage", "pushTitle", title).get("isRead")));
		}
	}

	@Test
	public void friendListChatAndChatList() {
		String a = logIn("Amy"), b = logIn("Bob");
		// Following each other makes the two users friends.
		call("apiFocusFan/saveFocusFan", "userId", a, "ffUserId", b);
		call("apiFocusFan/saveFocusFan", "userId", b, "ffUserId", a);
		as(a);
		ContactsActivity contacts = openTab(open(MainActivity.class, null), 3);
		contacts.toFriendList(null);
		MyFriendListActivity friends = open(MyFriendListActivity.class, shadowOf(contacts).getNextStartedActivity());
		List<BaseView> pages = ReflectionHelpers.getField(friends, "viewList");
		View list = pages.get(0).findViewById(R.id.listView);
		// The friend list has two rows: the first shows "B" in txtTemp, and the second is the
		// friend row that opens the chat.
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("B", text(rowView(list, 0), R.id.txtTemp));
		rowView(list, 1).findViewById(R.id.content).performClick();

		Intent chat = shadowOf(friends).getNextStartedActivity();
		// The intent is resolved through the package manager, since it need not name a component.
		assertEquals(ConversationActivity.class.getName(), app().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity talk = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals("Bob", text(talk, R.id.txtTitle));
		// In the conversation fragment's view, child 0 is the message list and child 1 is the
		// input bar with its field and send button.
		ViewGroup screen = (ViewGroup) talk.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
		ViewGroup bar = (ViewGroup) screen.getChildAt(1);
		((EditText) bar.getChildAt(0)).setText("你好");
		bar.getChildAt(1).performClick();
		assertEquals(1, ((ListView) screen.getChildAt(0)).getAdapter().getCount());

		// Back on the chat page the talk is listed; Bob's reply comes in unread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shot(talk, "13-chat");
		List<BaseView> tabs = ReflectionHelpers.getField(contacts, "viewList");
		View chats = tabs.get(0).findViewById(R.id.listView);
		// The chats page lists the talk with its last text and the friend's nickname.
		waitFor(() -> rows(chats).getCount() == 1 && "你好".equals(text(rowView(chats, 0), R.id.txtDesc)));
		assertEquals("Bob", text(rowView(chats, 0), R.id.txtNickName));
		// A reply from Bob received through the chat library posts a notification with sender and
		// text. After refreshUnReadCount, tab 0 shows 1.
		Message reply = Message.obtain(b, Conversation.ConversationType.PRIVATE, TextMessage.obtain("好久不见"));
		reply.setSenderUserId(b);
		RongIM.getInstance().receiveMessage(app(), reply);
		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty());
		assertEquals("Bob：好久不见", shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText().toString());
		contacts.refreshUnReadCount();
		waitFor(() -> text((View) ((ViewGroup) contacts.findViewById(R.id.contentTab)).getChildAt(0), R.id.txtCount).equals("1"));
	}

	/** Delivers a push with its custom fields as JPush nests them, taps its notification and returns what it opened. */
	static Intent tap(String msgId, String fields) throws Exception {
		// Toasts are reset, so the wait below sees only this push's toast. The fields are escaped
		// into the "extra" string, so {"type":"3"} arrives as {"extra":"{\"type\":\"3\"}"}. The
		// newest notification is tapped. The result is null when only a toast appeared.
		ShadowToast.reset();
		JPushInterface.deliverNotification(app(), msgId, "优家", "新消息", "{\"extra\":\"" + fields.replace("\"", "\\\"") + "\"}");
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		shown.get(shown.size() - 1).contentIntent.send();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void pushesOpenTheirScreens() throws Exception {
		String me = logIn("推送读者");
		String smdId = call("apiMyDynamic/saveLongGraphic", "userId", me, "diaryTitle", "东京攻略", "smdType", "5", "smdImgs", "a.png").get("smdId");
		// Type 32 with an smdId opens LongGraphicInfoNewActivity. The diaryTitle it carries
		// matches the title saved for that post, which the push itself does not carry.
		Intent open = tap("m1", "{\"type\":\"32\",\"smdId\":\"" + smdId + "\"}");
		assertEquals(LongGraphicInfoNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("东京攻略", open.getStringExtra("diaryTitle"));
		assertEquals(smdId, open.getStringExtra("smdId"));

		// Type 3 opens CommunityInfoActivity with the push's scNumber.
		open = tap("m2", "{\"type\":\"3\",\"scNumber\":\"88\"}");
		assertEquals(CommunityInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("88", open.getStringExtra("scNumber"));

		// An unknown type opens nothing and shows the toast 无页面跳转.
		assertEquals(null, tap("m3", "{\"type\":\"999\"}"));
		assertEquals("无页面跳转", ShadowToast.getTextOfLatestToast());
	}
}
