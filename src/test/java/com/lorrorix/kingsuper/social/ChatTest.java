package com.lorrorix.kingsuper.social;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.contacts.friend.ConversationActivity;
import com.lorrorix.kingsuper.activity.contacts.friend.MyFriendListActivity;
import com.lorrorix.kingsuper.view.BaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a friend from the friends list is chatted with; the chat list shows the talk and counts the unread reply. */
public class ChatTest extends SocialTest {

	@Test
	public void friendListChatAndChatList() {
		String a = logIn("Amy"), b = logIn("Bob");
		call("apiFocusFan/saveFocusFan", "userId", a, "ffUserId", b);
		call("apiFocusFan/saveFocusFan", "userId", b, "ffUserId", a);
		as(a);
		ContactsActivity contacts = openTab(open(MainActivity.class, null), 3);
		contacts.toFriendList(null);
		MyFriendListActivity friends = open(MyFriendListActivity.class, shadowOf(contacts).getNextStartedActivity());
		List<BaseView> pages = ReflectionHelpers.getField(friends, "viewList");
		View list = pages.get(0).findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("B", text(rowView(list, 0), R.id.txtTemp));
		rowView(list, 1).findViewById(R.id.content).performClick();

		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), app().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity talk = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals("Bob", text(talk, R.id.txtTitle));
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
		waitFor(() -> rows(chats).getCount() == 1 && "你好".equals(text(rowView(chats, 0), R.id.txtDesc)));
		assertEquals("Bob", text(rowView(chats, 0), R.id.txtNickName));
		Message reply = Message.obtain(b, Conversation.ConversationType.PRIVATE, TextMessage.obtain("好久不见"));
		reply.setSenderUserId(b);
		RongIM.getInstance().receiveMessage(app(), reply);
		contacts.refreshUnReadCount();
		waitFor(() -> text((View) ((ViewGroup) contacts.findViewById(R.id.contentTab)).getChildAt(0), R.id.txtCount).equals("1"));
	}
}
