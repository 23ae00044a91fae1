/*
 * Runs the settings, feedback, about, help and web-view screens and the sign tab against rows
 * inserted into the backend, checking the texts each screen shows and the screens or toasts its
 * clicks lead to. Rows are inserted before the screen starts, since the screens load them when
 * they open. The web-view test also calls the page bridge from another thread and waits for the UI
 * to follow.
 */
package com.lorrorix.kingsuper.account;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.UserSignActivity;
import com.lorrorix.kingsuper.activity.sys.*;
import com.lorrorix.kingsuper.activity.sys.about.YinSiShuoMingActivity;
import com.lorrorix.kingsuper.activity.sys.feedBack.*;
import com.lorrorix.kingsuper.activity.userSign.*;
import com.lorrorix.kingsuper.activity.util.WebViewActivity;
import com.lorrorix.kingsuper.util.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, feedback, help, about and web pages; the sign tab and its guarantees. */
public class SysTest extends AccountBase {

	static View child(ViewGroup group, String text) {
		// Returns the direct child, so the click goes to the row itself rather than an inner text
		// view.
		for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return group.getChildAt(i);
		throw new AssertionError("no " + text);
	}

	@Test
	public void feedbackFromSettingsIsListedAndOpened() {
		signIn("13900500001");
		// Two types so the form has a choice; the second is picked and must show in the list.
		server.insert("feedbackType", map("stName", "功能建议"));
		server.insert("feedbackType", map("stName", "问题反馈"));
		SystemSettingActivity settings = start(SystemSettingActivity.class);
		settings.toFeedBack(null);
		FeedBackActivity form = follow(FeedBackActivity.class);
		waitShows(form, "功能建议");
		child(form.findViewById(R.id.contentType), "问题反馈").performClick();
		type(form, R.id.txtContent, "太慢");
		type(form, R.id.txtPhone, "13900500001");
		form.submit(null);
		// "太慢" is two characters, under the five-character minimum, so the form refuses it.
		toast("问题描述不能少于5个字");
		type(form, R.id.txtContent, "图片加载太慢了");
		form.submit(null);
		toast("提交成功");
		assertTrue(form.isFinishing());

		form.toFeedBackList(null);
		FeedBackListActivity list = follow(FeedBackListActivity.class);
		View row = row(list, R.id.listView, 0);
		assertEquals("问题反馈", text(row.findViewById(R.id.txtType)));
		// A new item has no reply, so it shows the pending label only.
		assertTrue(shows(row, "待回复") && !shows(row, "已回复"));
		row.performClick();
		FeedBackInfoActivity info = follow(FeedBackInfoActivity.class);
		assertEquals("图片加载太慢了", text(info, R.id.txtDesc));
		assertEquals("联系方式：13900500001", text(info, R.id.txtPhone));
		// No image was attached, so the image area stays hidden.
		assertEquals(View.GONE, info.findViewById(R.id.contentImageParent).getVisibility());
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aboutHelpAndWebPagesShowTheOperatorsTexts() throws InterruptedException {
		signIn("13900500002");
		// One settings row carries the hotline and the privacy text as HTML.
		server.insert("set", map("stHotPhone", "400-100-2000", "stPrivacyPolicy", "<p>我们保护你的隐私</p>"));
		server.insert("question", map("sqTitle", "如何提现？", "sqAnswer", "在零钱袋点提现"));
		AboutActivity about = start(AboutActivity.class);
		waitFor(() -> text(about, R.id.txtPhone).equals("400-100-2000"));
		about.toTel(null);
		// Read directly from the queue because next() drops intents without a component, as this
		// tel: intent is.
		assertEquals("tel:400-100-2000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		about.toYinSiZhengCe(null);
		YinSiShuoMingActivity policy = follow(YinSiShuoMingActivity.class);
		// The HTML tags are gone from the shown text; trim drops surrounding whitespace.
		assertEquals("我们保护你的隐私", text(policy, R.id.txtDesc).trim());

		HelpActivity help = start(HelpActivity.class);
		View q = row(help, R.id.listView, 0);
		assertEquals("如何提现？", text(q.findViewById(R.id.txtTitle)));
		assertFalse(shown(q, R.id.txtDesc));
		q.findViewById(R.id.content).performClick();
		// A row built after the click shows the answer, so the expanded state is kept with the
		// list data, not only on the clicked view.
		assertTrue(shown(row(help, R.id.listView, 0), R.id.txtDesc));

		WebViewActivity.start(help, "guide.html", "新手指南");
		WebViewActivity web = follow(WebViewActivity.class);
		assertEquals("新手指南", text(web, R.id.txtTitle));
		assertEquals("file:///android_asset/html/guide.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The page calls the App bridge, whose methods run on WebView's own thread, not the UI's.
		JavaScriptInterface app = (JavaScriptInterface) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("App");
		// The bridge is called off the main thread; join then waitFor lets the UI changes it posts
		// run.
		Thread bridge = new Thread(() -> {
			app.showLoadingView();
			app.showWebView();
		});
		bridge.start();
		bridge.join();
		waitFor(() -> shown(web, R.id.contentWebView));
		assertFalse(shown(web, R.id.contentLoading));
	}

	@Test
	public void signTabShowsTheGuaranteesAndOpensTheActiveOne() {
		String me = signIn("13900500003");
		String services = "[{\"serviceName\":\"资金托管\",\"serviceDesc\":\"学费由平台托管\",\"serviceType\":1},"
				+ "{\"serviceName\":\"交友群\",\"serviceDesc\":\"同校交友\",\"serviceType\":4}]";
		// An active guarantee with two services as JSON, and an ended one below with status "0".
		Map<String, String> active = server.insert("userSign", map("userId", me, "serviceTitle", "英国本科申请", "serviceCustomName", "伦敦留学中心",
				"status", "1", "serverType", "1", "userSignServiceVos", services));
		server.insert("userSign", map("userId", me, "serviceTitle", "语言课程", "serviceCustomName", "李老师", "status", "0", "serverType", "2"));
		// Tab 2 of the main screen is the sign page.
		UserSignActivity tab = tab(start(MainActivity.class), 2);
		waitShows(tab, "英国本科申请");
		ViewGroup list = tab.findViewById(R.id.contentList);
		View ended = child(list, "语言课程");
		assertTrue(shows(ended, "已终止保障"));
		// An ended guarantee has no click listener, so it opens nothing.
		assertFalse(ended.hasOnClickListeners());
		View on = child(list, "英国本科申请");
		assertTrue(shows(on, "已开启保障") && shows(on, "资金托管"));
		on.performClick();
		UserSignInfoActivity info = follow(UserSignInfoActivity.class);
		assertEquals(active.get("signId"), info.getIntent().getStringExtra("signId"));
		waitShows(info, "学费由平台托管");
		child(info.findViewById(R.id.contentList), "同校交友").performClick();
		// Service type 4 has no page yet and only shows this toast.
		toast("社交圈准备中，敬请期待");

		// The entry tagged "4" opens the information page for that service type.
		tab.findViewById(R.id.rootView).findViewWithTag("4").performClick();
		UserSignInfomationActivity about = follow(UserSignInfomationActivity.class);
		waitShows(about, "学生匿名交流群");
	}
}
