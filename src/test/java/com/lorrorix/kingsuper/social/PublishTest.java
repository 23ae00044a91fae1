/*
 * Drives the publishing screens for articles, long graphics, second-hand market items and tree
 * holes against the backend held in server. Each test logs a user in, fills in and submits a
 * screen, and checks the row the backend stored. It then opens the detail screen as a reader would
 * and comments or replies through the popup. Asynchronous work is awaited with waitFor on a
 * condition, and each next screen is built from the intent the previous one started, so the steps
 * within a test must keep their order. logIn and as rewrite the stored login, so every screen
 * opened after them acts as that user.
 */
package com.lorrorix.kingsuper.social;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicAddActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicPreviewActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicSelectActivity;
import com.lorrorix.kingsuper.activity.longGraphic.SaveLongGraphicThread;
import com.lorrorix.kingsuper.activity.market.AddMarketActivity;
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.market.MarketNearListActivity;
import com.lorrorix.kingsuper.activity.market.MarketSearchActivity;
import com.lorrorix.kingsuper.activity.treeHole.AddTreeHoleActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleSearchActivity;
import com.lorrorix.kingsuper.model.LongGraphicLocalModel;
import com.lorrorix.kingsuper.service.LongGraphicLocalModelService;
import com.lorrorix.kingsuper.view.BaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Articles, long graphics, the second-hand market and the tree hole, from writing to comments. */
public class PublishTest extends SocialTest {

	@Test
	public void articleAddViewAndComment() {
		// logIn registers a fresh user with a completed profile and returns its id, which is later
		// compared with the userId column of the stored row.
		String me = logIn("作者甲");
		ArticleAddActivity add = open(ArticleAddActivity.class, null);
		// The image picker opens at once and answers with one image.
		pick(add, 100032342, "a1");
		// An empty text is refused with a toast before anything is sent, even though an image is
		// already picked.
		add.submit(null);
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.txtContent)).setText("留学第一周");
		add.submit(null);
		// The post is stored asynchronously, so the row is polled for instead of read at once; the
		// row() call after it can then not be null.
		waitFor(() -> row("dynamic", "smdContent", "留学第一周") != null);
		Map<String, String> stored = row("dynamic", "smdContent", "留学第一周");
		assertEquals(me, stored.get("userId"));

		Intent intent = new Intent();
		// The detail screen gets each field of the detail call's reply as a string extra, as if
		// opened from a list entry.
		for (Map.Entry<String, String> e : call("apiMyDynamic/findNewDynamicDetailBySmdId", "smdId", stored.get("smdId")).entrySet()) intent.putExtra(e.getKey(), e.getValue());
		ArticleInfoActivity info = open(ArticleInfoActivity.class, intent);
		waitFor(() -> text(info, R.id.txtContent).contains("留学第一周"));
		// showPing opens the comment popup that comment() then fills in and sends.
		info.showPing(info.findViewById(R.id.txtCommentsCount));
		comment("欢迎");
		waitFor(() -> "1".equals(text(info, R.id.txtCommentsCount)));
		assertEquals(stored.get("smdId"), row("dcomment", "comment", "欢迎").get("smdId"));
		// The new comment is the first child of the comment list, and its txtComment shows the
		// sent text.
		assertEquals("欢迎", text(((ViewGroup) info.findViewById(R.id.contentLongPingList)).getChildAt(0), R.id.txtComment));
		shot(info, "9-article");
	}

	@Test
	public void longGraphicDraftPreviewPublishAndView() {
		String me = logIn("长文作者");
		LongGraphicAddActivity add = open(LongGraphicAddActivity.class, null);
		((EditText) add.findViewById(R.id.txtDiaryTitle)).setText("伦敦租房指南");
		((EditText) ((ViewGroup) add.findViewById(R.id.contentValueList)).getChildAt(0)).setText("先看交通");
		// The draft thread saves every ten seconds of editing; it is told the time has come.
		((SaveLongGraphicThread) ReflectionHelpers.getField(add, "saveLongGraphicThread")).sendSaveLocal();
		// The tip becomes visible once the draft has been written locally; finishing the screen
		// afterwards leaves that draft in storage for the next screen.
		waitFor(() -> add.findViewById(R.id.contentLocalSaveTip).getVisibility() == View.VISIBLE);
		add.finish();

		LongGraphicAddActivity again = open(LongGraphicAddActivity.class, null);
		// showCaoGao opens a popup whose listView lists the saved drafts; this test saved exactly
		// one.
		again.showCaoGao(null);
		View drafts = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		assertEquals(1, rows(drafts).getCount());
		// Clicking the row built from the draft adapter loads that draft into the new screen, as
		// the title check shows.
		rowView(drafts, 0).performClick();
		assertEquals("伦敦租房指南", text(again, R.id.txtDiaryTitle));
		// Publishing goes through a chain of three screens: add starts select for a result, select
		// starts preview, and each is built here from the intent its predecessor started.
		again.submit(null);
		waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		LongGraphicSelectActivity select = open(LongGraphicSelectActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
		select.submit(null);
		LongGraphicPreviewActivity preview = open(LongGraphicPreviewActivity.class, shadowOf(select).getNextStartedActivityForResult().intent);
		assertEquals("伦敦租房指南", text(preview, R.id.txtDiaryTitle));
		shot(preview, "10-preview");
		preview.submit(null);
		// Published from the draft, the draft is gone.
		waitFor(() -> new LongGraphicLocalModelService(app()).findAll(LongGraphicLocalModel.class, "createTime desc").isEmpty());
		Map<String, String> stored = row("dynamic", "diaryTitle", "伦敦租房指南");
		assertEquals(me, stored.get("userId"));
		// Long graphics share the dynamic table with articles and are told apart by smdType, which
		// must be 5 here.
		assertEquals("5", stored.get("smdType"));
		assertEquals("先看交通", stored.get("smdContent"));
		shadowOf(app()).getLatestPopupWindow().dismiss();
		// The preview reports a successful release to its caller through this result code.
		assertEquals(LongGraphicPreviewActivity.RESULT_CODE_RELEASE_SUCCESS, shadowOf(preview).getResultCode());

		LongGraphicInfoNewActivity info = open(LongGraphicInfoNewActivity.class, new Intent().putExtra("smdId", stored.get("smdId")));
		// The title sits in the header view the screen keeps in its headView field, read by
		// reflection rather than through the activity's views.
		View head = ReflectionHelpers.getField(info, "headView");
		waitFor(() -> text(head, R.id.txtDiaryTitle).equals("伦敦租房指南"));
	}

	/**
	 * The market list and search screens keep their pages in viewList. The rows of the first page
	 * sit in the listView inside its xianZhiView1.
	 */
	static View idleList(android.app.Activity page) {
		List<BaseView> views = ReflectionHelpers.getField(page, "viewList");
		return views.get(0).findViewById(R.id.xianZhiView1).findViewById(R.id.listView);
	}

	@Test
	public void marketPublishFindOpenAndComment() {
		String seller = logIn("卖家己");
		// One category is inserted so that the type dialog has exactly one choice, the one checked
		// later as 家具.
		server.insert("idleType", Map.of("stName", "家具"));
		AddMarketActivity add = open(AddMarketActivity.class, null);
		((EditText) add.findViewById(R.id.txtDescription)).setText("九成新台灯");
		add.submit(null);
		// With a description but no category, the category check is the one that fails.
		assertEquals("请选择闲置分类", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !ReflectionHelpers.<List<?>>getField(add, "tagList").isEmpty()); // the categories come in the background
		add.selectType(null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The first txtDesc under the dialog's content is the only category, and OK confirms it.
		d.findViewById(R.id.content).findViewById(R.id.txtDesc).performClick();
		d.findViewById(R.id.btnOk).performClick();
		add.selectPrice(null);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtPrice)).setText("120");
		d.findViewById(R.id.btnSubmit).performClick();
		add.selectContact(null);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtContact)).setText("wx123");
		d.findViewById(R.id.btnOk).performClick();
		pick(add, 333999444, "lamp");
		add.submit(null);
		// The screen finishes itself once the item is published; only then is the flea row read.
		waitFor(add::isFinishing);
		Map<String, String> item = row("flea", "description", "九成新台灯");
		assertEquals(seller, item.get("userId"));
		assertEquals("120", item.get("price"));

		logIn("买家己");
		View near = idleList(open(MarketNearListActivity.class, null));
		waitFor(() -> listed(near, "description", "九成新台灯"));
		MarketSearchActivity search = open(MarketSearchActivity.class, null);
		// A prefix of the description is enough for the search to find the item.
		search.txtSearch.setText("九成新台");
		search.submit(null);
		View found = idleList(search);
		waitFor(() -> rows(found).getCount() == 1);
		rowView(found, 0).performClick();
		// Clicking a result starts the detail screen for a result; it is built here from that
		// intent.
		MarketInfoActivity info = open(MarketInfoActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
		// The screen takes its item from the detail call alone.
		waitFor(() -> text(info, R.id.txtNickName).equals("卖家己"));
		assertEquals("家具", text(info, R.id.txtType));
		info.showPing(info.findViewById(R.id.txtCommentsCount));
		comment("还在吗");
		waitFor(() -> text(info, R.id.txtCommentsCount).equals("1"));
		assertEquals(item.get("sfmId"), row("fcomment", "comment", "还在吗").get("sfmId"));
		shot(info, "18-market");

		// Marked sold by its seller, the item leaves the market list; the seller's other item stays.
		call("apiFleaMarket/publish", "userId", as(seller), "sfmType", "1", "description", "旧书桌", "price", "50", "imgs", "");
		MarketInfoActivity own = open(MarketInfoActivity.class, new Intent().putExtra("sfmId", item.get("sfmId")));
		// contentSelf, the owner's controls, shows once the detail has loaded for the seller.
		waitFor(() -> own.findViewById(R.id.contentSelf).getVisibility() == View.VISIBLE);
		own.findViewById(R.id.txtStatus).performClick();
		// The status click asks for confirmation; confirm(true) presses the positive button and
		// runs the main looper.
		confirm(true);
		// Polls the row map that row() returned earlier for idleStatus becoming 0.
		waitFor(() -> "0".equals(item.get("idleStatus")));
		View after = idleList(open(MarketNearListActivity.class, null));
		// A fresh list shows the seller's other item but not the one marked sold.
		waitFor(() -> listed(after, "description", "旧书桌") && !listed(after, "description", "九成新台灯"));
	}

	@Test
	public void treeHoleAddSearchOpenAndComment() {
		String author = logIn("树洞主");
		AddTreeHoleActivity add = open(AddTreeHoleActivity.class, null);
		add.submit(null);
		// An empty secret is refused with a toast and the screen stays open.
		assertEquals("请输入秘密内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.txtDescription)).setText("考试好紧张");
		add.submit(null);
		waitFor(add::isFinishing);
		Map<String, String> hole = row("treeHole", "description", "考试好紧张");
		assertEquals(author, hole.get("userId"));

		logIn("路过者");
		TreeHoleSearchActivity search = open(TreeHoleSearchActivity.class, null);
		search.txtSearch.setText("考试好紧");
		search.submit(null);
		View list = search.findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 1);
		rowView(list, 0).performClick();
		TreeHoleInfoActivity info = open(TreeHoleInfoActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
		// The tip reading 共0条留言 shows that the detail has loaded with no comments yet.
		waitFor(() -> text(info, R.id.txtCommentsCountTip).equals("共0条留言"));
		// Told anonymously (the switch starts on), the author's name stays hidden.
		assertEquals("某同学", text(info, R.id.txtNickName));
		info.showPing(info.findViewById(R.id.txtCommentsCount));
		comment("加油");
		waitFor(() -> text(info, R.id.txtCommentsCountTip).equals("共1条留言"));
		assertEquals(hole.get("thId"), row("thcomment", "comment", "加油").get("thId"));
		shot(info, "19-treehole");

		// The author replies to that anonymous comment; readers see it addressed to 某同学.
		as(author);
		TreeHoleInfoActivity own = open(TreeHoleInfoActivity.class, new Intent().putExtra("thId", hole.get("thId")));
		ViewGroup pings = own.findViewById(R.id.contentLongPingList);
		waitFor(() -> pings.getChildCount() == 1);
		// contentToDo on a comment row opens the reply popup for that comment, so the next
		// comment() sends a reply, not a new comment.
		pings.getChildAt(0).findViewById(R.id.contentToDo).performClick();
		comment("谢谢");
		waitFor(() -> row("thcomment", "comment", "谢谢") != null);
		logIn("读者");
		TreeHoleInfoActivity other = open(TreeHoleInfoActivity.class, new Intent().putExtra("thId", hole.get("thId")));
		ViewGroup replies = other.findViewById(R.id.contentLongPingList);
		// The reply does not add a top-level row: there is still one row, and it holds 加油.
		waitFor(() -> replies.getChildCount() == 1 && text(replies.getChildAt(0), R.id.txtComment).equals("加油"));
		// The reply is the first entry nested in that comment's contentList, addressed to the
		// anonymous commenter's shown name.
		assertEquals("回复 某同学 谢谢", text(((ViewGroup) replies.getChildAt(0).findViewById(R.id.contentList)).getChildAt(0), R.id.txtComment));
		shot(other, "19-treehole-reply");
		// A comment written meanwhile shows once the reader pulls the page down to refresh it.
		call("apiTreeHoleComments/comments", "userId", author, "id", hole.get("thId"), "comment", "明天见", "anonymousFlag", "1");
		View layout = other.findViewById(R.id.refreshLayout);
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		// The drag starts at y 10 and moves in ten steps of 100 pixels (110, 210, … 1010), 1000
		// pixels in all, down the middle of the layout, and the pull-to-refresh reacts to it.
		for (int y = 110; y <= 1010; y += 100) layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1010, 0));
		// After the refresh a second top-level row holds the comment sent meanwhile.
		waitFor(() -> replies.getChildCount() == 2);

		// The reader reports the tree hole; the report names it.
		other.showShare(null);
		// The report entry in the share popup starts the report screen with a plain start, not for
		// a result.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.contentJuBao).performClick();
		ArticleReportActivity report = open(ArticleReportActivity.class, shadowOf(other).getNextStartedActivity());
		((EditText) report.findViewById(R.id.txtContent)).setText("广告");
		report.submit(null);
		waitFor(report::isFinishing);
		// The report row names the reported tree hole in its smdId column.
		assertEquals(hole.get("thId"), row("report", "reportDesc", "广告").get("smdId"));
	}
}
