package com.lorrorix.kingsuper.posts;

import android.content.Intent;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.DynamicInfoActivity;
import com.lorrorix.kingsuper.activity.util.WBShareActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.util.WXUtil;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: a post shared to QQ, Qzone, WeChat, Moments and Weibo from its detail screen. */
public class ShareTest extends PostsBase {

	/** Opens the post's detail with the row map a list hands it and taps the share target; returns the screen. */
	DynamicInfoActivity share(Map<String, String> post, int target) {
		Intent it = new Intent();
		for (Map.Entry<String, String> e : post.entrySet()) it.putExtra(e.getKey(), e.getValue());
		DynamicInfoActivity detail = start(DynamicInfoActivity.class, it);
		waitFor(() -> shows(detail.findViewById(R.id.rootView), "黄昏的港口"));
		detail.showShare(null);
		popup().findViewById(target).performClick();
		return detail;
	}

	/** A completed share closes the detail with the list-refresh result. */
	static void completed(DynamicInfoActivity detail) {
		waitFor(detail::isFinishing);
		assertEquals(DynamicInfoActivity.RESULT_CODE_REFRESH_LIST, shadowOf(detail).getResultCode());
	}

	@Test
	public void aPostIsSharedToEachPlatform() throws Exception {
		ActionResult author = user("13507100071", "阿港", "");
		Map<String, String> post = post(author, "黄昏的港口");
		user("13507100072", "阿帆", "");
		completed(share(post, R.id.contentQQ));
		completed(share(post, R.id.contentQQKongJian));

		List<SendMessageToWX.Req> sent = new ArrayList<>();
		ReflectionHelpers.setStaticField(WXUtil.class, "api", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IWXAPI.class},
				(proxy, method, args) -> method.getName().equals("sendReq") && sent.add((SendMessageToWX.Req) args[0])));
		for (int target : new int[]{R.id.contentWechat, R.id.contentPengYouQuan}) {
			DynamicInfoActivity detail = share(post, target);
			// WeChat answers through the app's broadcast once the user has sent the card.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WXUtil.ACTION_WX_SHARE_SUCCESS));
			completed(detail);
		}
		ReflectionHelpers.setStaticField(WXUtil.class, "api", null);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		assertEquals("黄昏的港口的内容", sent.get(0).message.title);
		assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.contains("smdid=" + post.get("smdId")));

		DynamicInfoActivity detail = share(post, R.id.contentWeiBo);
		WBShareActivity weibo = next(detail, WBShareActivity.class);
		assertTrue(weibo.isFinishing());
		completed(detail);
		SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) WeiboShareSDK.SENT.get(WeiboShareSDK.SENT.size() - 1);
		assertEquals("黄昏的港口的内容", req.multiMessage.mediaObject.title);
		assertTrue(req.multiMessage.mediaObject.actionUrl.contains("smdid=" + post.get("smdId")));
	}
}
