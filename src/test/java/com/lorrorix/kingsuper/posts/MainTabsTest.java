package com.lorrorix.kingsuper.posts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.Mine2Activity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.UserSignActivity;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.dynamic.AddDynamicActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicAddActivity;
import com.lorrorix.kingsuper.activity.market.AddMarketActivity;
import com.lorrorix.kingsuper.activity.treeHole.AddTreeHoleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the main screen's tabs and its add menu. */
public class MainTabsTest extends PostsBase {

	@Test
	public void eachTabShowsItsPageAndTheAddMenuOpensEachPublishScreen() {
		user("13507100001", "阿明", "");
		MainActivity main = start(MainActivity.class, new Intent());
		Class<?>[] pages = {DefaultPageActivityNew.class, OrgActivity.class, UserSignActivity.class, ContactsActivity.class, Mine2Activity.class};
		Activity page = null;
		for (int i = 0; i < pages.length; i++) {
			long t0 = System.currentTimeMillis();
			page = tab(main, i);
			System.out.println("TAB " + i + " " + (System.currentTimeMillis() - t0));
			assertEquals(pages[i], page.getClass());
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertTrue(main.findViewById(com.lorrorix.kingsuper.R.id.tabBar).getClass() != null);
			shot(main, "posts-tab" + i);
			System.out.println("TAB " + i + " " + (System.currentTimeMillis() - t0));
		}
		Mine2Activity mine = (Mine2Activity) page;
		Class<?>[] add = {AddDynamicActivity.class, ArticleAddActivity.class, LongGraphicAddActivity.class,
				DayBookManagerActivity.class, AddTreeHoleActivity.class, AddMarketActivity.class};
		for (int i = 0; i < add.length; i++) {
			mine.showAdd(null);
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView items = menu.getListView();
			assertEquals(add.length, items.getCount());
			shadowOf(items).performItemClick(i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(add[i].getName(), started.getComponent().getClassName());
		}
	}
}
