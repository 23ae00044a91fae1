package com.lorrorix.kingsuper.posts;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicInfoActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicVideoInfoActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: a post's detail: like, comment and reply, collect, follow, share and report. */
public class DetailTest extends PostsBase {

	/** Types the text into the comment box on show and sends it. */
	static void comment(String text) {
		View box = popup();
		((EditText) box.findViewById(R.id.txtValue)).setText(text);
		box.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void aVideoPostOpenedFromTheFeedIsLikedCommentedCollectedFollowedAndReported() throws Exception {
		ActionResult author = user("13507100031", "阿雪", "");
		String video = upload("ski.mp4", 0xFF000000);
		Map<String, String> post = post(author, "雪山日出", "smdVideo", video, "videoGif", video, "videoGifSize", "{60,80}");
		ActionResult viewer = user("13507100032", "阿山", "");
		MainActivity main = start(MainActivity.class, new Intent());
		DefaultPageActivityNew home = tab(main, 0);
		waitFor(() -> shows(home.findViewById(R.id.viewPager), "雪山日出"));
		find(home.findViewById(R.id.viewPager), "雪山日出").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.contentInfo).performClick();
		DynamicVideoInfoActivity detail = next(home, DynamicVideoInfoActivity.class);
		// Page 0 is the opened video; the recommended ones follow it, without it.
		java.util.List<View> pages = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "adapter"), "views");
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(detail, "isloading"));
		for (int i = 1; i < pages.size(); i++)
			assertNotEquals(post.get("smdId"), ReflectionHelpers.<Map<String, String>>getField(pages.get(i), "data").get("smdId"));

		detail.doZan(null);
		waitFor(() -> "1".equals(detail.<android.widget.TextView>findViewById(R.id.txtPraiseCount).getText().toString()));
		detail.doFav(null);
		waitFor(() -> "1".equals(detail.<android.widget.TextView>findViewById(R.id.txtCollectCount).getText().toString()));
		detail.findViewById(R.id.btnGuanZhuNo).performClick();
		waitFor(() -> detail.findViewById(R.id.btnGuanZhuYes).isShown());

		detail.showPing(detail.findViewById(R.id.contentBottom));
		comment("太美了");
		waitFor(() -> server.table("dcomment").stream().anyMatch(c -> "太美了".equals(c.get("comment"))));
		assertEquals("1", detail.<android.widget.TextView>findViewById(R.id.txtCommentsCount).getText().toString());
		use(author);
		detail.showPingList(null);
		ListView pings = popup().findViewById(R.id.listView);
		waitFor(() -> rows(pings) > 0);
		row(pings, 0).findViewById(R.id.contentToDo).performClick();
		comment("谢谢");
		waitFor(() -> server.table("dcomment").stream().anyMatch(c -> "谢谢".equals(c.get("comment"))));

		Map<String, String> stored = call(viewer, "apiMyDynamic/findNewDynamicDetailBySmdId", "smdId", post.get("smdId"));
		assertEquals("1", stored.get("isPraise"));
		assertEquals("1", stored.get("isCollect"));
		assertEquals("1", stored.get("isFocus"));
		assertEquals("2", stored.get("commentsCount"));
		Map<String, String> reply = server.table("dcomment").stream().filter(c -> "谢谢".equals(c.get("comment"))).findFirst().get();
		assertEquals(id(viewer), reply.get("toUserId"));

		detail.showShare(null);
		popup().findViewById(R.id.contentJuBao).performClick();
		ArticleReportActivity report = next(detail, ArticleReportActivity.class);
		((EditText) report.findViewById(R.id.txtContent)).setText("盗图");
		report.submit(null);
		waitFor(report::isFinishing);
		assertTrue(server.table("report").stream().anyMatch(r -> post.get("smdId").equals(r.get("smdId")) && "盗图".equals(r.get("reportDesc"))));
	}

	static DynamicInfoActivity open(PostsBase test, Map<String, String> post) {
		Intent it = new Intent();
		for (Map.Entry<String, String> e : post.entrySet()) it.putExtra(e.getKey(), e.getValue());
		DynamicInfoActivity detail = test.start(DynamicInfoActivity.class, it);
		waitFor(() -> shows(detail.findViewById(R.id.rootView), post.get("title")));
		return detail;
	}

	static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void onThePictureDetailLikesAndCollectsToggleAndTheAuthorDeletesAComment() throws Exception {
		ActionResult author = user("13507100033", "阿湖", "");
		Map<String, String> post = post(author, "湖边晨跑");
		ActionResult viewer = user("13507100034", "阿林", "");
		DynamicInfoActivity detail = open(this, post);
		for (String n : new String[]{"1", "0", "1"}) {
			detail.doZan(null);
			detail.doFav(null);
			waitFor(() -> n.equals(text(detail, R.id.txtPraiseCount)) && n.equals(text(detail, R.id.txtCollectCount)));
		}
		detail.showPing(detail.findViewById(R.id.rootView));
		comment("加油");
		View list = detail.findViewById(R.id.contentLongPingList);
		waitFor(() -> shows(list, "加油"));
		find(list, "加油").performClick();
		comment("一起跑");
		waitFor(() -> shows(list, "一起跑"));
		assertEquals("2", text(detail, R.id.txtCommentsCount));

		use(author);
		DynamicInfoActivity mine = open(this, post);
		View comments = mine.findViewById(R.id.contentLongPingList);
		waitFor(() -> shows(comments, "加油"));
		comments.findViewById(R.id.btnDelete).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !shows(comments, "加油"));
		assertTrue(server.table("dcomment").stream().noneMatch(c -> post.get("smdId").equals(c.get("smdId"))));
		Map<String, String> stored = call(viewer, "apiMyDynamic/findNewDynamicDetailBySmdId", "smdId", post.get("smdId"));
		assertEquals("1", stored.get("praiseCount"));
		assertEquals("1", stored.get("collectCount"));
	}
}
