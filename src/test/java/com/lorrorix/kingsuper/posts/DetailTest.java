package com.lorrorix.kingsuper.posts;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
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
}
