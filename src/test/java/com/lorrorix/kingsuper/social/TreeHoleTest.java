package com.lorrorix.kingsuper.social;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.treeHole.AddTreeHoleActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: a secret is told anonymously, found by search, opened and answered. */
public class TreeHoleTest extends SocialTest {

	@Test
	public void addSearchOpenAndComment() {
		String author = logIn("树洞主");
		AddTreeHoleActivity add = open(AddTreeHoleActivity.class, null);
		add.submit(null);
		assertEquals("请输入秘密内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.txtDescription)).setText("考试好紧张");
		add.submit(null);
		waitFor(add::isFinishing);
		Map<String, String> hole = row("treeHole", "description", "考试好紧张");
		assertEquals(author, hole.get("userId"));
		assertEquals("0", hole.get("anonymousFlag"));

		logIn("路过者");
		TreeHoleSearchActivity search = open(TreeHoleSearchActivity.class, null);
		search.txtSearch.setText("考试");
		search.submit(null);
		View list = search.findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 1);
		rowView(list, 0).performClick();
		TreeHoleInfoActivity info = open(TreeHoleInfoActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
		waitFor(() -> text(info, R.id.txtCommentsCountTip).equals("共0条留言"));
		// Told anonymously, the author's name stays hidden.
		assertEquals("某同学", text(info, R.id.txtNickName));
		info.showPing(info.findViewById(R.id.txtCommentsCount));
		PopupWindow ping = shadowOf(app()).getLatestPopupWindow();
		((EditText) ping.getContentView().findViewById(R.id.txtValue)).setText("加油");
		ping.getContentView().findViewById(R.id.btnOk).performClick();
		waitFor(() -> text(info, R.id.txtCommentsCountTip).equals("共1条留言"));
		assertEquals(hole.get("thId"), row("thcomment", "comment", "加油").get("thId"));
		shot(info, "19-treehole");
	}
}
