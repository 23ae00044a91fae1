/*
 * Exercises the main screen's tabs, the home feeds, the two search screens and topic pages,
 * creating data through server calls and checking what each page shows. The tab test walks the
 * five bottom tabs in order and then the add dialog's six entries. The feed test uses the school
 * codes passed to user() and a follow to decide which feed lists which post. search() types a
 * term, clicks the search button and visits up to four result tabs; it is reused for the history
 * and hot-term checks. The topic test borrows DetailTest's comment helpers.
 */
package com.lorrorix.kingsuper.posts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.article.ArticleSearchActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicInfoActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageHeadView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs and add menu, the home feeds, search, topic pages. */
public class HomeTest extends PostsBase {

	@Test
	public void eachTabShowsItsPageAndTheAddMenuOpensEachPublishScreen() {
		user("13507100001", "阿明", "");
		MainActivity main = start(MainActivity.class, new Intent());
		ViewGroup bar = main.findViewById(R.id.tabBar);
		// Expected page classes for tabs 0 to 4, in bar order. After the loop page holds
		// Mine2Activity, whose showAdd opens the add dialog.
		String[] pages = {"DefaultPageActivityNew", "OrgActivity", "UserSignActivity", "ContactsActivity", "Mine2Activity"};
		Activity page = null;
		for (int i = 0; i < pages.length; i++) {
			bar.getChildAt(i).performClick();
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertTrue(bar.getChildAt(i).isSelected());
			page = openTab(main, i);
			assertEquals(pages[i], page.getClass().getSimpleName());
		}
		String[] add = {"dynamic.AddDynamicActivity", "article.ArticleAddActivity", "longGraphic.LongGraphicAddActivity",
				"daybook.DayBookManagerActivity", "treeHole.AddTreeHoleActivity", "market.AddMarketActivity"};
		for (int i = 0; i < add.length; i++) {
			((Mine2Activity) page).showAdd(null);
			// Item i of the dialog list must start add[i], so this array fixes the order of the
			// six entries.
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
			assertEquals("com.lorrorix.kingsuper.activity." + add[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void savedPostsShowInTheFeedsThatListThem() throws Exception {
		ActionResult author = user("13507100021", "阿华", "701");
		post(author, "图书馆的夜");
		String bikes = server.insert("idleType", map("stName", "自行车")).get("stId");
		call(author, "apiFleaMarket/publish", "sfmType", "1", "description", "二手自行车", "price", "200", "status", "1", "imgs", "", "idleTypeId", bikes);
		call(author, "apiFleaMarket/publish", "sfmType", "1", "description", "旧台灯", "price", "20", "status", "1", "imgs", "");
		call(author, "apiFleaMarket/publish", "sfmType", "3", "description", "丢了一把蓝色雨伞", "status", "1", "imgs", "");
		call(author, "apiTreeHole/publish", "description", "今天有点想家", "anonymousFlag", "1", "status", "1", "imgs", "");
		post(user("13507100023", "阿远", "702"), "远方的信");
		ActionResult reader = user("13507100022", "阿东", "701");
		// The reader follows the author and shares school 701, while 阿远 is at 702 and not
		// followed.
		call(reader, "apiFocusFan/saveFocusFan", "ffUserId", id(author));
		MainActivity main = start(MainActivity.class, new Intent());
		DefaultPageActivityNew home = openTab(main, 0);
		ViewGroup titles = home.findViewById(R.id.contentTab);
		List<View> pages = ReflectionHelpers.getField(home, "viewList");
		// Follow, recommended, schoolfellows, local (its idle and lost-and-found pages), tree hole.
		String[] expect = {"图书馆的夜", "图书馆的夜", "图书馆的夜", "二手自行车", "今天有点想家"};
		for (int i = 0; i < expect.length; i++) {
			titles.getChildAt(i).performClick();
			String text = expect[i];
			View page = pages.get(i);
			waitFor(() -> shows(page, text));
			// Only the recommended feed lists the post of a user neither followed nor at the same school.
			if (i < 3) assertEquals(i == 1, shows(page, "远方的信"));
			if (i == 3) { // the idle page's type filter opens over the tab page and narrows the list
				waitFor(() -> shows(page, "旧台灯"));
				page.findViewById(R.id.contentSelect).performClick();
				ViewGroup overlay = main.findViewById(R.id.rootView);
				// The filter is the last child added to the root view. Choosing 自行车 keeps only
				// items of that idle type.
				find(overlay.getChildAt(overlay.getChildCount() - 1), "自行车").performClick();
				waitFor(() -> !shows(page, "旧台灯") && shows(page, "二手自行车"));
				((ViewGroup) home.findViewById(R.id.contentMenu)).getChildAt(1).performClick();
			}
			// Switching the local page's menu to its second item brings the lost-and-found item
			// into the same page view.
			if (i == 3) waitFor(() -> shows(page, "丢了一把蓝色雨伞"));
		}
	}

	/** Searches the term with the search button and checks that the first pages show what they should. */
	static void search(Activity screen, String term, String... pages) {
		((EditText) screen.findViewById(R.id.txtSearch)).setText(term);
		((ViewGroup) screen.findViewById(R.id.txtSearch).getParent().getParent()).getChildAt(1).performClick();
		// The search button hides contentSearchInfo at once, before any result has loaded.
		assertEquals(View.GONE, screen.findViewById(R.id.contentSearchInfo).getVisibility());
		int[] tabs = {R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4};
		for (int i = 0; i < pages.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			String text = pages[i];
			// A null entry still clicks its tab but skips the wait, and passing no pages only runs
			// the search.
			if (text != null) waitFor(() -> shows(screen.findViewById(R.id.viewPager), text));
		}
	}

	@Test
	public void postsTopicsUsersAndCommunitiesAreFoundAndTheLastThreeTermsKept() throws Exception {
		ActionResult author = user("13507100041", "美食家阿海", "");
		post(author, "深夜食堂", "topicTitle", "美食探店", "smdType", "2");
		call(author, "apiCommunity/createCommunity", "scName", "美食社");
		user("13507100042", "阿乐", "");
		MainActivity main = start(MainActivity.class, new Intent());
		DefaultPageActivityNew home = openTab(main, 0);
		home.toSearch(null);
		DynamicSearchActivity posts = next(home, DynamicSearchActivity.class);
		search(posts, "美食", "深夜食堂", "美食探店", "美食家阿海", "美食社");
		// The searches so far run 美食, 雨伞, 美食, 电影, 考试. Newest first and without repeats, the three
		// kept are 考试, 电影, 美食, so 雨伞 drops out.
		for (String term : new String[]{"雨伞", "美食", "电影", "考试"}) search(posts, term);
		((EditText) posts.findViewById(R.id.txtSearch)).setText("");
		ViewGroup history = posts.findViewById(R.id.contentHistory);
		assertEquals(3, history.getChildCount());
		assertTrue(shows(history.getChildAt(0), "考试") && shows(history.getChildAt(2), "美食"));
		// The hot terms are those searched most, most first.
		ArticleSearchActivity articles = start(ArticleSearchActivity.class, new Intent());
		ViewGroup hot = articles.findViewById(R.id.contentHot);
		waitFor(() -> hot.getChildCount() > 0);
		// 美食 was searched more often than any other term, so it leads the hot list.
		assertEquals("美食", ((TextView) hot.getChildAt(0).findViewById(R.id.txtDesc)).getText().toString());
		search(articles, "美食", "深夜食堂", "美食探店", "美食家阿海", "美食社");
		// The keyboard's search key runs the search too.
		ArticleSearchActivity typed = start(ArticleSearchActivity.class, new Intent());
		EditText box = typed.findViewById(R.id.txtSearch);
		box.setText("深夜");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, typed.findViewById(R.id.contentSearchInfo).getVisibility());
		waitFor(() -> shows(typed.findViewById(R.id.viewPager), "深夜食堂"));
	}

	@Test
	public void aTopicFoundBySearchIsFollowedAndItsPageListsItsPosts() throws Exception {
		ActionResult author = user("13507100051", "阿旅", "");
		Map<String, String> trip = post(author, "冰岛极光", "topicTitle", "毕业旅行", "smdType", "2");
		post(author, "期末复习");
		ActionResult viewer = user("13507100052", "阿行", "");
		for (String c : new String[]{"好美", "想去", "拍得真好"})
			call(viewer, "apiMyDynamicComments/commentsDynamic", "smdId", trip.get("smdId"), "comment", c);
		DynamicSearchActivity search = start(DynamicSearchActivity.class, new Intent());
		// Only the second tab, topics, is waited on, for the #毕业旅行 row.
		search(search, "毕业", null, "#毕业旅行");
		View row = find(search.findViewById(R.id.viewPager), "#毕业旅行");
		while (row.findViewById(R.id.btnGuanZhuNo) == null) row = (View) row.getParent();
		// Climbs from the topic text to the row holding the follow button.
		row.findViewById(R.id.btnGuanZhuNo).performClick();
		View followed = row;
		waitFor(() -> followed.findViewById(R.id.btnGuanZhuYes).isShown());
		String topics = call(viewer, "apiTopic/findTopicByMore", "searchName", "毕业旅行").get("topicList");
		// isFocus 1 on the first topic found shows the follow reached the server.
		assertEquals("1", ToolUtil.jsonToList(topics).get(0).get("isFocus"));

		row.performClick();
		TopicPageActivity topic = next(search, TopicPageActivity.class);
		View page = topic.getWindow().getDecorView();
		// 1条内容 counts the topic's one post, so 期末复习, posted without the topic, must not appear.
		waitFor(() -> shows(page, "冰岛极光") && shows(page, "1条内容"));
		assertTrue(shows(page, "#毕业旅行"));
		assertFalse(shows(page, "期末复习"));
		// A fourth comment written from the list joins the three the post shows.
		View listed = find(page, "冰岛极光");
		while (listed.findViewById(R.id.contentPing) == null) listed = (View) listed.getParent();
		listed.findViewById(R.id.contentPing).performClick();
		DetailTest.comment("一起去");
		waitFor(() -> DetailTest.commented("一起去"));
		// Idling the main looper lets the list redraw after the comment is stored, before 拍得真好 is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(page, "拍得真好"));
		topic.toAdd(null);
		Intent add = shadowOf(topic).getNextStartedActivity();
		assertEquals(ArticleAddActivity.class.getName(), add.getComponent().getClassName());
		// The add screen is started with the topic title as an extra.
		assertEquals("毕业旅行", add.getStringExtra("topicTitle"));

		// Opened from the post's topic link, the page's header names the topic, its count and its picture.
		Intent it = new Intent();
		trip.forEach(it::putExtra);
		DynamicInfoActivity detail = start(DynamicInfoActivity.class, it);
		waitFor(() -> shows(detail.findViewById(R.id.rootView), "冰岛极光"));
		detail.findViewById(R.id.txtTopicTitle).performClick();
		// The header view is read by reflection from the topic page opened by the title click.
		TopicPageHeadView head = ReflectionHelpers.getField(next(detail, TopicPageActivity.class), "topicPageHeadView1");
		ImageView banner = (ImageView) head.findViewById(R.id.imgBanner);
		// The post's 60x80 picture, not the square placeholder.
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight() == 80);
		assertEquals("#毕业旅行", ((TextView) head.findViewById(R.id.txtTopicTitle)).getText().toString());
		assertEquals("1条内容", ((TextView) head.findViewById(R.id.txtCount)).getText().toString());
	}
}
