package com.lorrorix.kingsuper.social;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.util.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: an article is written with an image, opened and commented on. */
public class ArticleTest extends SocialTest {

	@Test
	public void addViewAndComment() {
		String me = logIn("作者甲");
		ArticleAddActivity add = open(ArticleAddActivity.class, null);
		// The image picker opens at once; it answers with one picked image.
		ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(picker.intent, 100032342,
				new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Collections.singletonList(image("a1")))));
		((EditText) add.findViewById(R.id.txtContent)).setText("留学第一周");
		add.submit(null);
		waitFor(() -> row("dynamic", "smdContent", "留学第一周") != null);
		Map<String, String> stored = row("dynamic", "smdContent", "留学第一周");
		assertEquals(me, stored.get("userId"));
		assertEquals("1", stored.get("smdType"));

		ActionResult detail = HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", new java.util.HashMap<>(Map.of("smdId", stored.get("smdId"))));
		Intent intent = new Intent();
		for (Map.Entry<String, String> e : detail.getMapList().entrySet()) intent.putExtra(e.getKey(), e.getValue());
		ArticleInfoActivity info = open(ArticleInfoActivity.class, intent);
		waitFor(() -> text(info, R.id.txtContent).contains("留学第一周"));
		info.showPing(info.findViewById(R.id.txtCommentsCount));
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.txtValue)).setText("欢迎");
		popup.getContentView().findViewById(R.id.btnOk).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(stored.get("smdId"), row("dcomment", "comment", "欢迎").get("smdId"));
		assertEquals("1", text(info, R.id.txtCommentsCount));
		ViewGroup list = info.findViewById(R.id.contentLongPingList);
		assertEquals(1, list.getChildCount());
		assertEquals("欢迎", text(list.getChildAt(0), R.id.txtComment));
		shot(info, "9-article");
	}
}
