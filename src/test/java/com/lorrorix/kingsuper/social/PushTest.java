package com.lorrorix.kingsuper.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a push, tapped, opens the screen its type names with what that screen reads. */
public class PushTest extends SocialTest {

	/** Delivers a push with its custom fields as JPush nests them, taps its notification and returns what it opened. */
	static Intent tap(String msgId, String fields) throws Exception {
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
		String smdId = call("apiMyDynamic/saveLongGraphic", "userId", me, "diaryTitle", "东京攻略", "smdType", "5").get("smdId");
		Intent open = tap("m1", "{\"type\":\"32\",\"smdId\":\"" + smdId + "\"}");
		assertEquals(LongGraphicInfoNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("东京攻略", open.getStringExtra("diaryTitle"));
		assertEquals(smdId, open.getStringExtra("smdId"));

		open = tap("m2", "{\"type\":\"3\",\"scNumber\":\"88\"}");
		assertEquals(CommunityInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("88", open.getStringExtra("scNumber"));

		assertEquals(null, tap("m3", "{\"type\":\"999\"}"));
		assertEquals("无页面跳转", ShadowToast.getTextOfLatestToast());
	}
}
