package com.lorrorix.kingsuper.posts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleSearchActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: searching posts, topics, users and communities, on the post and the article search screens. */
public class SearchTest extends PostsBase {

	/** Searches the term and checks that each of the screen's four pages shows what it should. */
	static void search(Activity screen, String term, String... pages) {
		((EditText) screen.findViewById(R.id.txtSearch)).setText(term);
		((ViewGroup) screen.findViewById(R.id.txtSearch).getParent().getParent()).getChildAt(1).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.contentSearchInfo).getVisibility());
		int[] tabs = {R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4};
		for (int i = 0; i < pages.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			String text = pages[i];
			if (text != null) waitFor(() -> shows(screen.findViewById(R.id.viewPager), text));
		}
	}

	@Test
	public void postsTopicsUsersAndCommunitiesAreFound() throws Exception {
		ActionResult author = user("13507100041", "美食家阿海", "");
		post(author, "深夜食堂", "topicTitle", "美食探店", "smdType", "2");
		call(author, "apiCommunity/createCommunity", "scName", "美食社", "scType", "");
		user("13507100042", "阿乐", "");
		MainActivity main = start(MainActivity.class, new Intent());
		DefaultPageActivityNew home = tab(main, 0);
		home.toSearch(null);
		DynamicSearchActivity posts = next(home, DynamicSearchActivity.class);
		search(posts, "美食", "深夜食堂", "美食探店", "美食家阿海", "美食社");
		snap(posts, "posts-search");

		// The history keeps the last three terms, newest first, each once.
		ViewGroup history = posts.findViewById(R.id.contentHistory);
		for (String term : new String[]{"雨伞", "美食", "电影", "考试"}) search(posts, term);
		((EditText) posts.findViewById(R.id.txtSearch)).setText("");
		assertEquals(3, history.getChildCount());
		assertFalse(shows(history, "雨伞"));
		assertTrue(shows(history.getChildAt(0), "考试") && shows(history.getChildAt(2), "美食"));

		ArticleSearchActivity articles = start(ArticleSearchActivity.class, new Intent());
		search(articles, "美食", "深夜食堂", "美食探店", "美食家阿海", "美食社");
	}
}
