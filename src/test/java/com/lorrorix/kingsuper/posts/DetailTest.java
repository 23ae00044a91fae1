/*
 * Drives the post detail screens under Robolectric and then reads the test server's tables to
 * check what each action stored. Tests create users and posts through PostsBase helpers, open a
 * detail screen, click its buttons and popups, and wait for the screen or the stored rows to
 * change. The static comment and commented helpers are also used by HomeTest. The sharing test
 * swaps WXUtil's static api for a recording proxy, feeds a WeChat response back through the SDK's
 * message channel, and resets the field afterwards; Weibo requests are read back from
 * WeiboShareSDK.SENT.
 */
package com.lorrorix.kingsuper.posts;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicInfoActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicVideoInfoActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.util.WBShareActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.WXUtil;
import com.lorrorix.kingsuper.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A post's detail (like, comment and reply, collect, follow, report) and sharing it. */
public class DetailTest extends PostsBase {

	/** Types the text into the comment box on show and sends it. */
	static void comment(String text) {
		// The comment box must already be open, as after showPing or a click on a comment's reply
		// area. Clicking btnOk only starts the send, so callers wait on commented() before
		// counting.
		View box = popup();
		((EditText) box.findViewById(R.id.txtValue)).setText(text);
		box.findViewById(R.id.btnOk).performClick();
	}

	static boolean commented(String text) {
		// Matches the exact text against every dcomment row, whoever wrote it and on whatever
		// post, so two comments can only be told apart by distinct texts.
		return server.table("dcomment").stream().anyMatch(c -> text.equals(c.get("comment")));
	}

	@Test
	public void aVideoPostOpenedFromTheFeedIsLikedCommentedCollectedFollowedAndReported() throws Exception {
		ActionResult author = user("13507100031", "阿雪", "");
		String video = upload("ski.mp4");
		// The uploaded video also serves as the feed's GIF preview, with its size given as
		// {60,80}.
		Map<String, String> post = post(author, "雪山日出", "smdVideo", video, "videoGif", video, "videoGifSize", "{60,80}");
		ActionResult viewer = user("13507100032", "阿山", "");
		// Tab 0 of MainActivity hosts DefaultPageActivityNew, the home page holding the feeds.
		DefaultPageActivityNew home = openTab(start(MainActivity.class, new Intent()), 0);
		View feeds = home.findViewById(R.id.viewPager);
		waitFor(() -> shows(feeds, "雪山日出"));
		find(feeds, "雪山日出").performClick();
		// Clicking the feed row opens a dialog, and its contentInfo area leads on to the video
		// detail.
		ShadowDialog.getLatestDialog().findViewById(R.id.contentInfo).performClick();
		DynamicVideoInfoActivity detail = next(home, DynamicVideoInfoActivity.class);
		// Page 0 is the opened video; the recommended ones follow it, without it.
		List<View> pages = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "adapter"), "views");
		// The recommended pages load in the background, so the adapter's list is only checked once
		// isloading turns false. From index 1 on, no page may carry the opened post's smdId.
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(detail, "isloading"));
		for (int i = 1; i < pages.size(); i++)
			assertNotEquals(post.get("smdId"), ReflectionHelpers.<Map<String, String>>getField(pages.get(i), "data").get("smdId"));

		// Like, collect and follow are all sent before a single wait, so they may finish in any
		// order.
		detail.doZan(null);
		detail.doFav(null);
		detail.findViewById(R.id.btnGuanZhuNo).performClick();
		waitFor(() -> "1".equals(text(detail, R.id.txtPraiseCount)) && "1".equals(text(detail, R.id.txtCollectCount))
				&& detail.findViewById(R.id.btnGuanZhuYes).isShown());
		// showPing is anchored to the bottom bar and opens the box that comment() fills.
		detail.showPing(detail.findViewById(R.id.contentBottom));
		comment("太美了");
		waitFor(() -> commented("太美了"));
		assertEquals("1", text(detail, R.id.txtCommentsCount));
		// After the switch the reply comes from the author, so its toUserId must be the viewer,
		// who wrote the first comment.
		use(author);
		detail.showPingList(null);
		ListView pings = popup().findViewById(R.id.listView);
		waitFor(() -> rows(pings) > 0);
		// contentToDo on the first row of the comment-list popup opens a reply to that comment.
		row(pings, 0).findViewById(R.id.contentToDo).performClick();
		comment("谢谢");
		waitFor(() -> commented("谢谢"));
		Map<String, String> reply = server.table("dcomment").stream().filter(c -> "谢谢".equals(c.get("comment"))).findFirst().get();
		assertEquals(id(viewer), reply.get("toUserId"));
		// Asked as the viewer, isPraise, isCollect and isFocus each read 1. commentsCount is 2,
		// counting the comment and the reply.
		Map<String, String> stored = call(viewer, "apiMyDynamic/findNewDynamicDetailBySmdId", "smdId", post.get("smdId"));
		for (String flag : new String[]{"isPraise", "isCollect", "isFocus"}) assertEquals("1", stored.get(flag));
		assertEquals("2", stored.get("commentsCount"));

		detail.showShare(null);
		// The report entry sits in the share popup.
		popup().findViewById(R.id.contentJuBao).performClick();
		ArticleReportActivity report = next(detail, ArticleReportActivity.class);
		((EditText) report.findViewById(R.id.txtContent)).setText("盗图");
		report.submit(null);
		// The report row is only looked up after the report screen finishes.
		waitFor(report::isFinishing);
		assertTrue(server.table("report").stream().anyMatch(r -> post.get("smdId").equals(r.get("smdId")) && "盗图".equals(r.get("reportDesc"))));
	}

	/** The picture detail as a list opens it, with the row map as extras. */
	DynamicInfoActivity open(Map<String, String> post) {
		Intent it = new Intent();
		// Every column of the post row becomes a string extra, so the detail starts with title,
		// siteName and smdId in hand.
		post.forEach(it::putExtra);
		DynamicInfoActivity detail = start(DynamicInfoActivity.class, it);
		// Returns only once the title shows, so callers can click and count straight away.
		waitFor(() -> shows(detail.findViewById(R.id.rootView), post.get("title")));
		return detail;
	}

	@Test
	public void onThePictureDetailLikesAndCollectsToggleAndTheAuthorDeletesAComment() throws Exception {
		ActionResult author = user("13507100033", "阿湖", "");
		Map<String, String> post = post(author, "湖边晨跑", "siteName", "东湖");
		ActionResult viewer = user("13507100034", "阿林", "");
		DynamicInfoActivity detail = open(post);
		assertTrue(shows(detail.findViewById(R.id.rootView), "东湖"));
		// Three rounds toggle each flag on, off and on again, and the expected counts follow as 1,
		// 0, 1. The post ends liked and collected, which the last two asserts read back from the
		// server as 1.
		for (String n : new String[]{"1", "0", "1"}) {
			detail.doZan(null);
			detail.doFav(null);
			waitFor(() -> n.equals(text(detail, R.id.txtPraiseCount)) && n.equals(text(detail, R.id.txtCollectCount)));
		}
		detail.showPing(detail.findViewById(R.id.rootView));
		comment("加油");
		View list = detail.findViewById(R.id.contentLongPingList);
		waitFor(() -> shows(list, "加油"));
		// Clicking the shown comment opens a reply to it, so 一起跑 is a reply and the count becomes
		// 2.
		find(list, "加油").performClick();
		comment("一起跑");
		waitFor(() -> shows(list, "一起跑"));
		assertEquals("2", text(detail, R.id.txtCommentsCount));

		use(author);
		// A fresh detail opened as the author shows a delete button on the comment.
		View comments = open(post).findViewById(R.id.contentLongPingList);
		waitFor(() -> shows(comments, "加油"));
		// findViewById returns the first btnDelete in the list, the one on 加油. Confirming the
		// dialog deletes that comment.
		comments.findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !shows(comments, "加油"));
		// Once 加油 is gone, no dcomment row for the post remains, so the reply 一起跑 made on it went
		// with it.
		assertTrue(server.table("dcomment").stream().noneMatch(c -> post.get("smdId").equals(c.get("smdId"))));
		Map<String, String> stored = call(viewer, "apiMyDynamic/findNewDynamicDetailBySmdId", "smdId", post.get("smdId"));
		assertEquals("1", stored.get("praiseCount"));
		assertEquals("1", stored.get("collectCount"));
	}

	/** Shares the post from a new detail screen; a completed share closes it with the list-refresh result. */
	void share(Map<String, String> post, int target, Consumer<DynamicInfoActivity> platform) {
		// A new detail is opened for every share, since the previous one has finished.
		DynamicInfoActivity detail = open(post);
		detail.showShare(null);
		popup().findViewById(target).performClick();
		// The platform step runs between the click and the wait: nothing for QQ and Qzone, the
		// sent response for WeChat, and the share screen for Weibo.
		platform.accept(detail);
		waitFor(detail::isFinishing);
		// The finished detail must carry the list-refresh result code.
		assertEquals(DynamicInfoActivity.RESULT_CODE_REFRESH_LIST, shadowOf(detail).getResultCode());
	}

	@Test
	public void aPostIsSharedToQQQzoneWeChatMomentsAndWeibo() throws Exception {
		Map<String, String> post = post(user("13507100071", "阿港", ""), "黄昏的港口");
		user("13507100072", "阿帆", "");
		// QQ and Qzone complete with no extra step, as the empty consumers show.
		share(post, R.id.contentQQ, d -> { });
		share(post, R.id.contentQQKongJian, d -> { });
		List<SendMessageToWX.Req> sent = new ArrayList<>();
		IWXAPI api = WXUtil.getApi(RuntimeEnvironment.getApplication());
		// The proxy records each sendReq without forwarding it and passes every other call to the
		// real api. This lasts until the field is set back to null.
		ReflectionHelpers.setStaticField(WXUtil.class, "api", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IWXAPI.class},
				(proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((SendMessageToWX.Req) args[0]) : method.invoke(api, args)));
		// WeChat answers a sent card by starting the app's wxapi.WXEntryActivity with its response.
		Consumer<DynamicInfoActivity> weChat = d -> {
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			// The response reuses the transaction of the last request sent, tying it to the share
			// now waiting.
			resp.transaction = sent.get(sent.size() - 1).transaction;
			MMessageActV2.Args answer = new MMessageActV2.Args();
			answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
			answer.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
			answer.bundle = new Bundle();
			resp.toBundle(answer.bundle);
			answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
			// The wrapper reports WeChat's package name as the sender. The intent this produces is
			// then taken as the app's next started activity.
			MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
				@Override
				public String getPackageName() {
					return "com.tencent.mm";
				}
			}, answer);
			Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Set up with that intent, WXEntryActivity finishes itself.
			assertTrue(Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get().isFinishing());
		};
		share(post, R.id.contentWechat, weChat);
		share(post, R.id.contentPengYouQuan, weChat);
		// Resetting the static field removes the proxy from later shares and tests.
		ReflectionHelpers.setStaticField(WXUtil.class, "api", null);
		// In run order, sent[0] is the chat share and sent[1] the moments share.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		// The card title is the post title followed by 的内容, and its link carries the post's smdid.
		assertEquals("黄昏的港口的内容", sent.get(0).message.title);
		assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.contains("smdid=" + post.get("smdId")));
		share(post, R.id.contentWeiBo, d -> assertTrue(next(d, WBShareActivity.class).isFinishing()));
		// SENT keeps every Weibo request, and the last one belongs to this share.
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.SENT.get(WeiboShareSDK.SENT.size() - 1);
		assertEquals("黄昏的港口的内容", weibo.multiMessage.mediaObject.title);
		assertTrue(weibo.multiMessage.mediaObject.actionUrl.contains("smdid=" + post.get("smdId")));
	}

	@Test
	public void aLongGraphicIsSharedWithItsTitle() throws Exception {
		ActionResult author = user("13507100073", "阿光", "");
		String img = upload("aurora.jpg");
		// Saves a long graphic as smdType 5, with diaryTitle separate from the content text.
		Map<String, String> graphic = call(author, "apiMyDynamic/saveLongGraphic", "diaryTitle", "极光之旅", "smdContent", "冰岛的夜空", "smdType", "5",
				"smdImgs", img, "smdMainImg", img, "diaryDetails", "[{\"type\":\"text\",\"text\":\"冰岛的夜空\"}]");
		user("13507100074", "阿夜", "");
		Intent it = new Intent();
		graphic.forEach(it::putExtra);
		LongGraphicInfoNewActivity detail = start(LongGraphicInfoNewActivity.class, it);
		detail.showShare(null);
		popup().findViewById(R.id.contentWeiBo).performClick();
		assertTrue(next(detail, WBShareActivity.class).isFinishing());
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.SENT.get(WeiboShareSDK.SENT.size() - 1);
		// The Weibo card of a long graphic takes diaryTitle 极光之旅 as its title.
		assertEquals("极光之旅", weibo.multiMessage.mediaObject.title);
	}

	@Test
	public void aLongGraphicLeftBeforeItsDetailCameLoadsNoPictures() throws Exception {
		ActionResult author = user("13507100075", "阿图", "");
		String img = upload("aurora.jpg");
		Map<String, String> graphic = call(author, "apiMyDynamic/saveLongGraphic", "diaryTitle", "峡湾", "smdContent", "峡湾的清晨", "smdType", "5",
				"smdImgs", img, "smdMainImg", img, "diaryDetails", "[{\"type\":\"image\",\"serverPath\":\"" + img + "\"}]");
		// Creating and then at once destroying the screen leaves its detail request still in
		// flight.
		Robolectric.buildActivity(LongGraphicInfoActivity.class, new Intent().putExtra("smdId", graphic.get("smdId"))).create().destroy();
		// Waits until no AsyncTask thread is alive, then idles the main looper so any late
		// callback runs. The test passes when that runs without throwing.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof AsyncTask));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the menu of the row showing the text on the page. */
	static void rowMenu(View page, String text) {
		View row = find(page, text);
		while (row.findViewById(R.id.contentShare) == null) row = (View) row.getParent();
		row.findViewById(R.id.contentShare).performClick();
	}

	@Test
	public void fromTheSchoolPagesRowMenuAMarketItemIsReportedAndASchoolManagerTakesItDown() throws Exception {
		ActionResult seller = user("13507100083", "阿卖", "801");
		call(seller, "apiFleaMarket/publish", "sfmType", "1", "description", "九成新台灯", "price", "20", "status", "1", "imgs", "");
		String item = server.table("flea").stream().filter(f -> "九成新台灯".equals(f.get("description"))).findFirst().get().get("sfmId");
		String manager = id(user("13507100084", "阿管", "801"));
		// The operator makes them a manager of their school; they log in again.
		server.table("user").stream().filter(u -> manager.equals(u.get("userId"))).findFirst().get().put("isSchoolManager", "1");
		use(HttpUtil.doPost("apiUser/completeUser", map("userId", manager)));
		DefaultPageActivityNew home = openTab(start(MainActivity.class, new Intent()), 0);
		((ViewGroup) home.findViewById(R.id.contentTab)).getChildAt(3).performClick();
		View page = ReflectionHelpers.<List<View>>getField(home, "viewList").get(3);
		waitFor(() -> shows(page, "九成新台灯"));
		rowMenu(page, "九成新台灯");
		popup().findViewById(R.id.contentJuBao).performClick();
		ArticleReportActivity report = next(home, ArticleReportActivity.class);
		((EditText) report.findViewById(R.id.txtContent)).setText("虚假信息");
		report.submit(null);
		waitFor(report::isFinishing);
		// contentType 2 marks the reported thing as a market item, whose sfmId is stored under
		// smdId.
		assertTrue(server.table("report").stream().anyMatch(r -> item.equals(r.get("smdId")) && "2".equals(r.get("contentType"))));

		rowMenu(page, "九成新台灯");
		View takeDown = popup().findViewById(R.id.contentXiaJia);
		// For this manager the take-down entry in the row menu must be visible.
		assertEquals(View.VISIBLE, takeDown.getVisibility());
		takeDown.performClick();
		waitFor(() -> !shows(page, "九成新台灯"));
		// Take-down moves the item's status from 1, as published, to 2.
		assertEquals("2", server.table("flea").stream().filter(f -> item.equals(f.get("sfmId"))).findFirst().get().get("status"));
	}
}
