/*
 * Checks backend rules by sending form calls through the app's HttpUtil and helpers, including
 * FavUtil, Order, MD5 and BaseActivity. Each test registers fresh phone numbers through register,
 * sends calls with post, and sometimes seeds rows with server.insert or inspects them with
 * server.table. Rules covered include paging and ownership, permission and cascade on delete,
 * toggles and their reversal, password change, unknown paths, upload round trips, order status
 * names and organisation figures. The @After hook clears HttpUtil's context and the static current
 * user, so one test's login does not carry over to the next.
 */
package com.lorrorix.kingsuper.rules;

import com.lorrorix.kingsuper.AppTest;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.MD5;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's rules as the app meets them through its own HttpUtil and helpers. */
public class BackendRulesTest extends AppTest {

	/**
	 * Every account is registered with this password, and
	 * loginChecksThePasswordAndFollowsItsChange hashes it the same way the app does.
	 */
	static final String PWD = "secret123";

	@After
	public void noCurrentUser() {
		// These statics survive between tests in the same JVM, so they are reset here.
		HttpUtil.mContext = null;
		SysConstant.user = null;
		SysConstant.userInfo = null;
	}

	/**
	 * The keys and values alternate in kv. Unlike PostsBase.call, no userId is added and success
	 * is not asserted, so tests can check failures.
	 */
	static ActionResult post(String path, String... kv) {
		return HttpUtil.doPost(path, map(kv));
	}

	static String userId(String phone) {
		// The reply's message is JSON whose "user" field is itself JSON holding userId, so the
		// string is parsed twice.
		return ToolUtil.jsonToMap(ToolUtil.jsonToMap(register(phone, PWD).getMessage()).get("user")).get("userId");
	}

	static List<String> values(List<Map<String, String>> rows, String key) {
		// Rows keep the reply's order, and a row without the key adds null.
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : rows) out.add(r.get(key));
		return out;
	}

	@Test
	public void savedRecordsAreFoundPageByPageByTheirOwnerOnly() {
		String a = userId("13900000101"), b = userId("13900000102");
		// Three records for a and one for b, so paging can be checked on a's records and ownership
		// on b's.
		for (int i = 1; i <= 3; i++) assertTrue(post("apiFeedback/saveFeedback", "userId", a, "sfContent", "意见" + i, "sfType", "1").isSuccess());
		post("apiFeedback/saveFeedback", "userId", b, "sfContent", "别人的", "sfType", "1");
		List<Map<String, String>> first = post("apiFeedback/findFeedback", "userId", a, "pageSize", "2", "pageNum", "1").getResultList();
		// Page 1 of size 2 comes newest first: 意见3, then 意见2. Page 2 holds 意见1, and page 3 is
		// empty rather than an error.
		assertEquals(Arrays.asList("意见3", "意见2"), values(first, "sfContent"));
		assertEquals("0", first.get(0).get("sfStatus"));
		assertEquals(Arrays.asList("意见1"), values(post("apiFeedback/findFeedback", "userId", a, "pageSize", "2", "pageNum", "2").getResultList(), "sfContent"));
		assertTrue(post("apiFeedback/findFeedback", "userId", a, "pageSize", "2", "pageNum", "3").getResultList().isEmpty());
		assertEquals(Arrays.asList("别人的"), values(post("apiFeedback/findFeedback", "userId", b, "pageSize", "20", "pageNum", "1").getResultList(), "sfContent"));
		// the wallet list pages by page/limit
		for (int i = 1; i <= 3; i++) server.insert("userMoney", map("userId", a, "money", i + "00", "type", "1"));
		assertEquals(Arrays.asList("300", "200"), values(post("apiUserMoney/findUserMoneyList", "userId", a, "limit", "2", "page", "1", "type", "1").getResultList(), "money"));
		assertEquals(Arrays.asList("100"), values(post("apiUserMoney/findUserMoneyList", "userId", a, "limit", "2", "page", "2", "type", "1").getResultList(), "money"));
	}

	@Test
	public void deleteRemovesACommentWithItsRepliesForThePostOwnerOnly() {
		String a = userId("13900000201"), b = userId("13900000202"), c = userId("13900000203");
		// a owns the post, b comments, and a replies, so the comment has one reply nested in its
		// "list" JSON.
		String th = post("apiTreeHole/publish", "userId", a, "description", "树洞", "anonymousFlag", "1", "status", "1").getMapList().get("thId");
		String comment = post("apiTreeHoleComments/comments", "userId", b, "id", th, "comment", "评论").getMapList().get("sthcId");
		post("apiTreeHoleComments/replyComments", "userId", a, "id", th, "comment", "回复", "toCommentId", comment);
		List<Map<String, String>> tree = post("apiTreeHoleComments/findCommentsById", "userId", a, "id", th, "pageSize", "20", "pageNum", "1").getResultList();
		assertEquals(Arrays.asList("评论"), values(tree, "comment"));
		assertEquals(Arrays.asList("回复"), values(ToolUtil.jsonToList(tree.get(0).get("list")), "comment"));
		// c neither owns the post nor wrote the comment, and is refused with "无权操作".
		ActionResult stranger = post("apiTreeHoleComments/delComments", "userId", c, "commentId", comment);
		assertFalse(stranger.isSuccess());
		assertEquals("无权操作", stranger.getMessage());
		assertTrue(post("apiTreeHoleComments/delComments", "userId", a, "commentId", comment).isSuccess());
		assertTrue(post("apiTreeHoleComments/findCommentsById", "userId", a, "id", th, "pageSize", "20", "pageNum", "1").getResultList().isEmpty());
		// No comment row for the post remains, so the reply was deleted together with its comment.
		assertTrue(server.table("thcomment").stream().noneMatch(r -> th.equals(r.get("thId"))));
		// Deleting the same comment a second time fails.
		assertFalse(post("apiTreeHoleComments/delComments", "userId", a, "commentId", comment).isSuccess());
	}

	@Test
	public void praiseFocusAndCollectFlipAndFlipBack() {
		String a = userId("13900000301"), b = userId("13900000302");
		String th = post("apiTreeHole/publish", "userId", a, "description", "树洞", "anonymousFlag", "0", "status", "1").getMapList().get("thId");
		assertEquals("1", post("apiTreeHolePraise/savePraise", "userId", b, "id", th).getMapList().get("praiseCount"));
		assertEquals("1", post("apiTreeHole/findDetail", "userId", b, "thId", th).getMapList().get("isPraise"));
		// A second praise is refused rather than counted twice.
		ActionResult twice = post("apiTreeHolePraise/savePraise", "userId", b, "id", th);
		assertFalse(twice.isSuccess());
		assertTrue(twice.getMessage(), twice.getMessage().startsWith("您已"));
		assertEquals("0", post("apiTreeHolePraise/cancelPraise", "userId", b, "id", th).getMapList().get("praiseCount"));
		assertEquals("0", post("apiTreeHole/findDetail", "userId", b, "thId", th).getMapList().get("isPraise"));

		assertEquals("1", post("apiFocusFan/saveFocusFan", "userId", b, "ffUserId", a).getMapList().get("isFocus"));
		assertEquals(Arrays.asList(b), values(post("apiFocusFan/findMySelfFanUserByUserId", "userId", a).getResultList(), "userId"));
		assertEquals("0", post("apiFocusFan/cancelFocusFan", "userId", b, "ffUserId", a).getMapList().get("isFocus"));
		assertTrue(post("apiFocusFan/findMySelfFanUserByUserId", "userId", a).getResultList().isEmpty());

		// collect as the product, sport user and post pages do, through FavUtil
		SysConstant.user = new User(map("userId", b));
		BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// State "0" collects and state "1" uncollects, so isCollect reads "1" and then "0".
		for (String state : new String[]{"0", "1"}) {
			// A one-element array lets the callback lambda hand back the reply.
			String[] reply = new String[1];
			FavUtil.doFav(page, th, state, "14", r -> reply[0] = r);
			waitFor(() -> reply[0] != null);
			assertEquals("success", reply[0]);
			assertEquals(state.equals("0") ? "1" : "0", post("apiTreeHole/findDetail", "thId", th).getMapList().get("isCollect"));
		}
	}

	@Test
	public void loginChecksThePasswordAndFollowsItsChange() {
		String phone = "13900000401", id = userId(phone);
		MD5 md5 = new MD5();
		// Passwords are sent as the 32-character MD5 of the password with a fixed suffix appended,
		// the same form that register used.
		ActionResult wrong = post("apiUser/accountByPwd", "type", "1", "account", phone, "pwd", md5.strToMD5_32("wrong" + "cjxb"));
		assertFalse(wrong.isSuccess());
		assertEquals("账号或密码错误", wrong.getMessage());
		String old = md5.strToMD5_32(PWD + "cjxb"), now = md5.strToMD5_32("changed1" + "cjxb");
		// A wrong old password blocks the change, even though the new passwords match each other.
		assertEquals("原密码错误", post("apiUser/updatePwd", "userId", id, "type", "1", "pwd", now, "newPwd", now, "againPwd", now).getMessage());
		assertTrue(post("apiUser/updatePwd", "userId", id, "type", "1", "pwd", old, "newPwd", now, "againPwd", now).isSuccess());
		// After the change the old hash fails and the new one logs in as the same user.
		assertFalse(post("apiUser/accountByPwd", "type", "1", "account", phone, "pwd", old).isSuccess());
		ActionResult in = post("apiUser/accountByPwd", "type", "1", "account", phone, "pwd", now);
		assertTrue(in.getMessage(), in.isSuccess());
		assertEquals(id, ToolUtil.jsonToMap(ToolUtil.jsonToMap(in.getMessage()).get("user")).get("userId"));
	}

	@Test
	public void unknownPathsReplyFailureNamingThePath() {
		String a = userId("13900000601");
		// An unknown prefix and unknown actions under known prefixes all fail with a message that
		// contains the path.
		for (String path : new String[]{"apiNoSuch/findAll", "apiFeedback/frobnicate", "apiUser/frobnicate"}) {
			ActionResult r = post(path, "userId", a);
			assertFalse(path, r.isSuccess());
			assertTrue(r.getMessage(), r.getMessage().contains(path));
		}
	}

	@Test
	public void uploadIsServedBackAtTheImageAddress() throws Exception {
		File file = File.createTempFile("photo", ".png");
		// The bytes are not a real PNG; the upload keeps the .png extension of the file name and
		// returns the bytes unchanged.
		byte[] bytes = "not really a png".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		Map<String, Object> files = new HashMap<>();
		files.put("file", file);
		ActionResult up = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", files);
		assertTrue(up.getMessage(), up.isSuccess());
		String key = up.getMapList().get("url");
		assertTrue(key, key.endsWith(".png"));
		// The returned key, appended to the image address, serves the exact uploaded bytes.
		try (InputStream in = new URL(SysConstant.SERVER_URL_SHOW_IMAGE + key).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		// A path with no file behind it gets the "nothing to upload" message instead of an upload.
		files.put("file", new File(file.getPath() + ".gone"));
		assertEquals("未找到需要上传的文件", HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", files).getMessage());
	}

	@Test
	public void orderStatesAreNamedAndListedWhereTheAppLooks() {
		String a = userId("13900000501");
		// The product row is inserted directly; the two orders below come from it.
		String product = server.insert("product", map("title", "语言课", "price", "1000", "organName", "机构")).get("productId");
		String refunded = post("apiOrder/submitOrder", "userId", a, "productId", product, "buyCount", "1").getMapList().get("orderId");
		Map<String, String> cancelled = post("apiOrder/submitOrder", "userId", a, "productId", product, "buyCount", "2").getMapList();
		// A newly submitted, unpaid order is named 待付款.
		assertEquals("待付款", Order.getStatusName(cancelled.get("status"), cancelled.get("payStatus")));
		assertTrue(post("apiOrder/orderApplyRefund", "userId", a, "orderId", refunded, "refundReason", "不去了").isSuccess());
		assertTrue(post("apiOrder/cancelOrder", "userId", a, "orderHeaderId", cancelled.get("orderHeaderId")).isSuccess());
		// the refund list (mine tab "6|") and its badge
		List<Map<String, String>> refunds = post("apiOrder/getOrderStatusListByUserId", "userId", a, "status", "6", "pageSize", "20", "pageNum", "1").getResultList();
		assertEquals(Arrays.asList(refunded), values(refunds, "orderId"));
		assertEquals("退款中", Order.getStatusName(refunds.get(0).get("status"), refunds.get(0).get("payStatus")));
		assertEquals("1", post("apiUserInfo/selectUserInfoCount", "userId", a).getMapList().get("tuikuanCount"));
		// Without a status, the cancelled order, which was submitted second, comes first and is
		// named 已关闭.
		Map<String, String> closed = post("apiOrder/getOrderStatusListByUserId", "userId", a, "pageSize", "20", "pageNum", "1").getResultList().get(0);
		assertEquals(cancelled.get("orderId"), closed.get("orderId"));
		assertEquals("已关闭", Order.getStatusName(closed.get("status"), closed.get("payStatus")));
	}

	@Test
	public void anOrganisationsFiguresCountOnlyWhatQualifies() {
		String a = server.insert("organ", map("name", "甲")).get("organId"), b = server.insert("organ", map("name", "乙")).get("organId");
		String product = server.insert("product", map("title", "课", "price", "1000", "organId", a)).get("productId");
		String buyer = userId("13800000031");
		Map<String, String> none = post("apiOrgan/getOrganDetails", "organId", a, "userId", buyer).getMapList();
		// An organisation with no orders reports zero for each rate and for its service count.
		assertEquals("0|0|0|0", none.get("ratePraise") + "|" + none.get("rateComplaint") + "|" + none.get("rateRepay") + "|" + none.get("serviceCount"));
		// Asked more, the other organisation ranks first.
		post("apiProduct/updateAskCount", "id", b, "userId", buyer);
		assertEquals("2", post("apiOrgan/getOrganDetails", "organId", a, "userId", buyer).getMapList().get("askRanking"));
		// An unpaid order is reserved but not served; a 3.0 review is no praise; a withdrawn complaint no longer counts.
		String order = post("apiOrder/submitOrder", "userId", buyer, "productId", product, "buyCount", "1").getMapList().get("orderId");
		// The unpaid order counts as reserved but not served, and a 3.0 review is not counted as
		// praise.
		post("apiObjectComments/commentsOrganOrder", "userId", buyer, "orderId", order, "organService", "3.0", "organPrice", "3.0", "organMajor", "3.0");
		String complaint = post("apiOrder/orderComplain", "userId", buyer, "orderId", order, "description", "慢").getMapList().get("ocId");
		// With one order and one complaint, rateComplaint is 100.
		assertEquals("100", post("apiOrgan/getOrganDetails", "organId", a, "userId", buyer).getMapList().get("rateComplaint"));
		post("apiOrder/orderCancelComplain", "userId", buyer, "ocId", complaint);
		// After the complaint is withdrawn, only the reservation is left: reserveCount 1, with
		// every other figure 0.
		Map<String, String> one = post("apiOrgan/getOrganDetails", "organId", a, "userId", buyer).getMapList();
		assertEquals("1|0|0|0|0", one.get("reserveCount") + "|" + one.get("serviceCount") + "|" + one.get("servicePersonCount") + "|" + one.get("ratePraise") + "|" + one.get("rateComplaint"));
	}

	@Test
	public void theStoredLoginUserIsTheCurrentUser() {
		BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// An empty stored user means nobody is signed in.
		DataUtil.putString(page, SysConstant.DATA_KEY_USER, "");
		assertEquals("", DataUtil.getString(page.getApplicationContext(), SysConstant.DATA_KEY_USER));
		assertNull(page.getCurrentUser());
		// A stored user JSON is read back as the current user's id and nickname.
		DataUtil.putString(page, SysConstant.DATA_KEY_USER, ToolUtil.mapToJson(map("userId", "42", "userNickName", "小明")));
		assertEquals("42", page.getCurrentUserId());
		assertEquals("小明", page.getCurrentUser().getUserNickName());
	}
}
