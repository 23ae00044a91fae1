package com.lorrorix.kingsuper.posts;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;

import org.junit.Test;

/** Job 4: the home feeds list what users saved through the app. */
public class FeedsTest extends PostsBase {

	@Test
	public void savedPostsShowInTheFeedsThatListThem() throws Exception {
		ActionResult author = user("13507100021", "阿华", "701");
		post(author, "图书馆的夜");
		call(author, "apiFleaMarket/publish", "sfmType", "3", "description", "丢了一把蓝色雨伞", "status", "1", "imgs", "");
		call(author, "apiTreeHole/publish", "description", "今天有点想家", "anonymousFlag", "1", "status", "1", "imgs", "");
		ActionResult reader = user("13507100022", "阿东", "701");
		call(reader, "apiFocusFan/saveFocusFan", "ffUserId", id(author));

		MainActivity main = start(MainActivity.class, new Intent());
		DefaultPageActivityNew home = tab(main, 0);
		ViewGroup titles = home.findViewById(R.id.contentTab);
		String[] expect = {"图书馆的夜", "图书馆的夜", "图书馆的夜", "丢了一把蓝色雨伞", "今天有点想家"};
		for (int i = 0; i < expect.length; i++) {
			titles.getChildAt(i).performClick();
			View page = ((ViewGroup) home.findViewById(R.id.viewPager));
			if (i == 3) {
				waitFor(() -> home.findViewById(R.id.contentMenu) != null);
				((ViewGroup) home.findViewById(R.id.contentMenu)).getChildAt(1).performClick();
			}
			String text = expect[i];
			waitFor(() -> shows(page, text));
			shot(main, "posts-feed" + i);
		}
	}
}
