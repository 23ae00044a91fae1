package com.lorrorix.kingsuper.posts;

import android.content.Intent;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: a topic found by search is followed and opened; its page lists the topic's posts and leads to posting in it. */
public class TopicTest extends PostsBase {

	@Test
	public void aTopicPageListsItsPostsAndLeadsToPostingInIt() throws Exception {
		ActionResult author = user("13507100051", "阿旅", "");
		post(author, "冰岛极光", "topicTitle", "毕业旅行", "smdType", "2");
		post(author, "期末复习");
		ActionResult viewer = user("13507100052", "阿行", "");
		DynamicSearchActivity search = start(DynamicSearchActivity.class, new Intent());
		SearchTest.search(search, "毕业", null, "#毕业旅行");
		View row = (View) find(search.findViewById(R.id.viewPager), "#毕业旅行").getParent();
		while (row.findViewById(R.id.btnGuanZhuNo) == null) row = (View) row.getParent();
		row.findViewById(R.id.btnGuanZhuNo).performClick();
		View followed = row;
		waitFor(() -> followed.findViewById(R.id.btnGuanZhuYes).isShown());
		List<Map<String, String>> topics = com.lorrorix.kingsuper.util.ToolUtil.jsonToList(
				call(viewer, "apiTopic/findTopicByMore", "searchName", "毕业旅行").get("topicList"));
		assertEquals("1", topics.get(0).get("isFocus"));

		row.performClick();
		TopicPageActivity topic = next(search, TopicPageActivity.class);
		View page = topic.getWindow().getDecorView();
		waitFor(() -> shows(page, "冰岛极光") && shows(page, "1条内容"));
		assertTrue(shows(page, "#毕业旅行"));
		assertFalse(shows(page, "期末复习"));
		snap(topic, "posts-topic");
		topic.toAdd(null);
		Intent add = org.robolectric.Shadows.shadowOf(topic).getNextStartedActivity();
		assertEquals(ArticleAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("毕业旅行", add.getStringExtra("topicTitle"));
	}
}
