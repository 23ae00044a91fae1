/*
 * Daybook and diary tests. A daybook is created through the pickers, then a diary is written with
 * a picture, linked to a finished order and a counsellor, previewed and published. Other tests
 * cover drafts and calendar editing, keeping a video on edit, numbering, filtering by day, the
 * one-time edit and deletion, and a visitor moving from a diary to its daybook and pictures. Test
 * data is made either through the screens (write, addPicture) or through the app's HTTP calls
 * (daybookWithDiary). Results are checked on stored rows read with rows(), often by joining
 * several fields with "|" into one compared string.
 */
package com.lorrorix.kingsuper.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookAddActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookUpdateActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddNextActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryPreviewActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.activity.util.SelectCurrentStatusActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;

import com.lorrorix.kingsuper.activity.daybook.diary.SaveDiaryThread;
import com.lorrorix.kingsuper.activity.daybook.view.CustMonthView;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.SwitchButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DaybookTest extends MarketTest {

	/**
	 * Writes a blank 40×30 PNG to a new temporary file on each call and returns its path.
	 */
	static String png() throws Exception {
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Picks a picture for the editor as the image picker and the image deal screen return it. */
	static void addPicture(DiaryAddActivity diary) throws Exception {
		// The expected order of screens is: selectImage starts the image picker, its result leads
		// to ImageDealActivity, and submitting that returns to the editor.
		diary.selectImage(null);
		Intent picker = shadowOf(diary).getNextStartedActivity();
		assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> list = new ArrayList<>();
		list.add(png());
		shadowOf(diary).receiveResult(picker, SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK, new Intent().putStringArrayListExtra("imageList", list));
		ImageDealActivity deal = open(diary, ImageDealActivity.class);
		deal.submit(null);
		back(diary, deal);
	}

	@Test
	public void addDaybookByPickersThenWriteAndPublishADiary() throws Exception {
		String me = logIn("小日");
		// The school's schoolArea points at the inserted country's id, linking the two for the
		// pickers.
		Map<String, String> uk = server.insert("country", map("areaName", "英国", "code", "+44"));
		server.insert("school", map("schoolName", "伦敦大学", "schoolArea", uk.get("id")));
		DayBookManagerActivity manager = start(DayBookManagerActivity.class, to(DayBookManagerActivity.class));
		manager.toAdd(null);
		DayBookAddActivity add = open(manager, DayBookAddActivity.class);
		// With nothing chosen, submit must stop at the study-status toast.
		add.submit(null);
		assertEquals("请选择当前学习状态", ShadowToast.getTextOfLatestToast());

		add.selectStatus(null);
		SelectCurrentStatusActivity status = open(add, SelectCurrentStatusActivity.class);
		// The option tagged "2" is the status shown as 我已进入大学 and stored as isGraduation "2".
		status.findViewById(R.id.rootView).findViewWithTag("2").performClick();
		back(add, status);
		add.selectCountry(null);
		choose(add, SelectCountryActivity.class);
		add.toSelectSchool(null);
		choose(add, SelectSchoolActivity.class);
		add.selectXueLi(null);
		// pick(1) and pick() answer the pickers opened by selectXueLi and selectYear in turn.
		pick(1);
		add.selectYear(null);
		pick();
		assertEquals("我已进入大学|英国|伦敦大学", text(add, R.id.txtIsGraduation) + "|" + text(add, R.id.txtCountryName) + "|" + text(add, R.id.txtSchoolName));
		add.submit(null);
		waitFor(add::isFinishing);
		Map<String, String> book = rows("daybook", "userId", me).get(0);
		// The stored education background must equal txtXueLi's text, read after the screen
		// finishes.
		assertEquals(uk.get("id") + "|2|" + text(add, R.id.txtXueLi), book.get("daybookCountryId") + "|" + book.get("isGraduation") + "|" + book.get("educationBackground"));

		back(manager, add);
		// After adding a daybook, the manager is expected to start the diary editor.
		DiaryAddActivity diary = open(manager, DiaryAddActivity.class);
		type(diary, R.id.txtDiaryTitle, "第一天");
		write(diary, "到了伦敦");
		addPicture(diary);
		// A service the user booked with its deposit and has finished: the diary is linked to it.
		HttpUtil.doPost("apiOrder/submitOrder", map("userId", me, "productId", OrgTest.product("雅思课", "30000").get("productId"), "buyCount", "1", "buyType", "0"));
		Map<String, String> order = rows("order", "userId", me).get(0);
		order.putAll(map("payStatus", "1", "status", "4"));
		String counsellor = server.insert("counselor", map("counselorName", "王顾问")).get("counselorId");
		diary.submit(null);
		// Submitting first shows a dialog with btnOk; only after pressing it does the linking
		// screen DiaryAddNextActivity open.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		DiaryAddNextActivity next = open(diary, DiaryAddNextActivity.class);
		next.selectProduct(null);
		// Row 0 of each popup is taken: the finished order, then the counsellor.
		tapRow(popup().findViewById(R.id.listView), 0);
		assertEquals("预约金：￥100.00", text(next, R.id.txtApplyMoneyTip) + text(next, R.id.txtApplyMoney));
		next.selectCounselor(null);
		tapRow(popup().findViewById(R.id.listView), 0);
		next.submit(null);
		back(diary, next);
		DiaryPreviewActivity preview = open(diary, DiaryPreviewActivity.class);
		preview.submit(null);
		waitFor(preview::isFinishing);
		// The published diary is the user's dynamic with smdType "4"; it must carry the title,
		// text, daybook, order and counsellor.
		Map<String, String> saved = rows("dynamic", "userId", me, "smdType", "4").get(0);
		assertEquals("第一天|到了伦敦|" + book.get("daybookId"), saved.get("diaryTitle") + "|" + saved.get("smdContent") + "|" + saved.get("daybookId"));
		assertEquals(order.get("orderId") + "|" + counsellor, saved.get("orderId") + "|" + saved.get("counselorId"));
		back(diary, preview);
		waitFor(diary::isFinishing);
		back(manager, diary);
		ListView list = manager.findViewById(R.id.listView);
		// Waits until the manager's row at position 1 reports a diaryCount of "1", then checks
		// that row's count text and diary title.
		waitFor(() -> "1".equals(item(list, 1).get("diaryCount")));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("1篇|到了伦敦", text(first, R.id.txtCount) + "|" + text(first, R.id.txtDiaryTitle));
		shot(manager, "daybook-manager");
	}

	/**
	 * Sets the text of the first child of contentValueList, which must be an EditText.
	 */
	static void write(DiaryAddActivity diary, String text) {
		((EditText) ((LinearLayout) diary.findViewById(R.id.contentValueList)).getChildAt(0)).setText(text);
	}

	/** The text the editor's visible boxes hold. */
	static String body(DiaryAddActivity diary) {
		// Joins the text of the visible EditTexts with no separator; hidden boxes are left out.
		LinearLayout list = diary.findViewById(R.id.contentValueList);
		String all = "";
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof EditText && list.getChildAt(i).getVisibility() == View.VISIBLE) all += ((EditText) list.getChildAt(i)).getText();
		return all;
	}

	/** A daybook of the logged-in user with one diary of a text and a picture, made through the app's calls; returns the daybook. */
	static Map<String, String> daybookWithDiary(String me, String title) {
		// Inserts a country and a school, creates the daybook and saves a diary. The diary's
		// diaryDetails hold a text block and an image block marked isDiaryCover 1. The daybook is
		// fetched again by its id, so the returned map carries the server's fields.
		String country = server.insert("country", map("areaName", "英国")).get("id"), school = server.insert("school", map("schoolName", "伦敦大学")).get("schoolId");
		Map<String, String> book = HttpUtil.doPost("apiDaybook/addDaybook", map("userId", me, "date", "2026-01-01", "isGraduation", "2",
				"daybookCountryId", country, "daybookSchoolId", school)).getMapList();
		HttpUtil.doPost("apiDiary/saveMyDiary", map("userId", me, "daybookId", book.get("daybookId"), "diaryTitle", title, "smdImgs", "a.png",
				"diaryDetails", "[{\"type\":\"text\",\"text\":\"内容\"},{\"type\":\"image\",\"serverPath\":\"a.png\",\"isDiaryCover\":1}]"));
		return HttpUtil.doPost("apiDaybook/selectDaybookByDaybookId", map("userId", me, "daybookId", book.get("daybookId"))).getMapList();
	}

	@Test
	public void draftIsKeptAndReopenedAndACalendarDayOpensItsDiaryForEditing() {
		String me = logIn("草稿人");
		Map<String, String> book = daybookWithDiary(me, "旧标题");
		// The daybook's fields become intent extras, opening the editor on that daybook.
		Intent edit = to(DiaryAddActivity.class).putExtras(ToolUtil.getIntentByMap(book));
		DiaryAddActivity first = start(DiaryAddActivity.class, edit);
		type(first, R.id.txtDiaryTitle, "草稿");
		write(first, "还没写完");
		((SaveDiaryThread) ReflectionHelpers.getField(first, "saveDiaryThread")).sendSaveLocal();
		waitFor(() -> first.findViewById(R.id.contentLocalSaveTip).getVisibility() == View.VISIBLE);
		first.finish();

		DiaryAddActivity second = start(DiaryAddActivity.class, edit);
		// The draft list opens in a popup, and row 0 restores the saved title and text.
		second.showCaoGao(null);
		tapRow((ListView) popup().findViewById(R.id.listView), 0);
		assertEquals("草稿|还没写完", text(second, R.id.txtDiaryTitle) + "|" + body(second));
		assertFalse("left open to all", ((SwitchButton) second.findViewById(R.id.switchButton)).isChecked());

		// The calendar marks today, which has the daybook's diary; picking it loads that diary to edit.
		second.showCalendar(second.findViewById(R.id.txtCreateTime));
		// Waits until the static CustMonthView.schemeDateYes holds the marked dates, meaning the
		// month has loaded.
		waitFor(() -> CustMonthView.schemeDateYes != null && !CustMonthView.schemeDateYes.isEmpty());
		tapDay(Calendar.getInstance());
		// Picking today loads the existing diary; the submit button reading 保存 shows the editor is
		// editing, not creating.
		waitFor(() -> "保存".equals(text(second, R.id.btnSubmit)));
		assertEquals("旧标题", text(second, R.id.txtDiaryTitle));
		type(second, R.id.txtDiaryTitle, "新标题");
		second.submit(null);
		waitFor(second::isFinishing);
		assertEquals("新标题", rows("dynamic", "userId", me).get(0).get("diaryTitle"));
	}

	@Test
	public void anEditedDiaryKeepsItsVideo() {
		String me = logIn("视频人");
		Map<String, String> book = HttpUtil.doPost("apiDaybook/addDaybook", map("userId", me, "date", "2026-01-01", "isGraduation", "2")).getMapList();
		HttpUtil.doPost("apiDiary/saveMyDiary", map("userId", me, "daybookId", book.get("daybookId"), "diaryTitle", "滑雪", "smdVideo", "v.mp4",
				"videoGif", "v.gif", "videoGifSize", "{60,80}", "diaryDetails", "[{\"type\":\"text\",\"text\":\"雪道\"},{\"type\":\"video\",\"serverPath\":\"v.mp4\",\"cover\":\"c.png\",\"duration\":\"5\"}]"));
		// The "update" extra "true" together with the diary's smdId opens that diary for editing.
		Intent edit = to(DiaryAddActivity.class).putExtras(ToolUtil.getIntentByMap(book)).putExtra("update", "true")
				.putExtra("smdId", rows("dynamic", "userId", me).get(0).get("smdId"));
		DiaryAddActivity diary = start(DiaryAddActivity.class, edit);
		waitFor(() -> "滑雪".equals(text(diary, R.id.txtDiaryTitle)));
		type(diary, R.id.txtDiaryTitle, "滑雪日记");
		diary.submit(null);
		waitFor(diary::isFinishing);
		Map<String, String> saved = rows("dynamic", "userId", me).get(0);
		// After only the title is changed, the video, its gif and the gif size must be saved
		// unchanged.
		assertEquals(List.of("滑雪日记", "v.mp4", "v.gif", "{60,80}"), List.of(saved.get("diaryTitle"), saved.get("smdVideo"), saved.get("videoGif"), saved.get("videoGifSize")));
	}

	@Test
	public void detailNumbersDiariesAndFiltersByDayAndTheDaybookIsEditedOnceThenDeleted() {
		String me = logIn("管理人");
		Map<String, String> book = daybookWithDiary(me, "一");
		// A second diary, titled "二", is saved with no details.
		HttpUtil.doPost("apiDiary/saveMyDiary", map("userId", me, "daybookId", book.get("daybookId"), "diaryTitle", "二"));
		DayBookManagerActivity manager = start(DayBookManagerActivity.class, to(DayBookManagerActivity.class));
		ListView books = manager.findViewById(R.id.listView);
		tapRow(books, 1);
		DayBookInfoActivity info = open(manager, DayBookInfoActivity.class);
		ListView diaries = info.findViewById(R.id.listView);
		// Position 2 being filled means both diaries have loaded.
		waitFor(() -> !item(diaries, 2).isEmpty());
		View newest = diaries.getAdapter().getView(1, null, diaries);
		// Row 1 holds the newest diary, numbered 2.
		assertEquals("2|二", text(newest, R.id.txtDiaryIndex) + "|" + text(newest, R.id.txtDiaryTitle));
		// Another day of the month has no diary.
		info.showCalendar(info.findViewById(R.id.btnCalendar));
		List<View> shown = new ArrayList<>();
		collect(popup(), shown);
		assertTrue("the month is drawn by the app's own month view", shown.stream().anyMatch(v -> v instanceof CustMonthView));
		Calendar other = Calendar.getInstance();
		// Picks a day of this month other than today: the 1st, or the 2nd when today is the 1st
		// (today the 15th gives 1, today the 1st gives 2). No diary exists there, so the list must
		// empty.
		other.set(Calendar.DATE, other.get(Calendar.DATE) == 1 ? 2 : 1);
		tapDay(other);
		waitFor(() -> ((HeaderViewListAdapter) diaries.getAdapter()).getWrappedAdapter().getCount() == 0);
		shot(popup(), "daybook-calendar");

		// A daybook can be edited once.
		books.getAdapter().getView(1, null, books).findViewById(R.id.imgJianTou).performClick();
		popup().findViewById(R.id.btnEdit).performClick();
		confirm();
		DayBookUpdateActivity update = open(manager, DayBookUpdateActivity.class);
		update.selectXueLi(null);
		pick(2);
		update.submit(null);
		waitFor(update::isFinishing);
		// A single edit sets updateCount to "1" and saves the new education background.
		assertEquals("1|" + text(update, R.id.txtXueLi), rows("daybook", "userId", me).get(0).get("updateCount") + "|" + rows("daybook", "userId", me).get(0).get("educationBackground"));
		back(manager, update);
		waitFor(() -> "1".equals(item(books, 1).get("updateCount")));
		books.getAdapter().getView(1, null, books).findViewById(R.id.imgJianTou).performClick();
		// Once updateCount is "1", the popup hides the edit button.
		assertEquals(View.GONE, popup().findViewById(R.id.btnEdit).getVisibility());

		// Deleting it takes its diaries along.
		popup().findViewById(R.id.btnDelete).performClick();
		confirm();
		waitFor(() -> "日记本删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both counts must be zero: the daybook and its diaries are gone.
		assertEquals(0, rows("daybook", "userId", me).size() + rows("dynamic", "userId", me).size());
	}

	@Test
	public void aVisitorGoesFromADiaryToItsDaybookAndOnItsPicturesLikesCollectsAndTurnsThePage() {
		String author = logIn("写手");
		Map<String, String> book = daybookWithDiary(author, "伦敦第一天");
		HttpUtil.doPost("apiDiary/saveMyDiary", map("userId", author, "daybookId", book.get("daybookId"), "diaryTitle", "伦敦第二天", "smdImgs", "b.png",
				"diaryDetails", "[{\"type\":\"image\",\"serverPath\":\"b.png\",\"isDiaryCover\":1}]"));
		String visitor = logIn("访客");
		DefaultPageActivityNew home = openTab(start(MainActivity.class, to(MainActivity.class)), 0);
		List<View> shown = new ArrayList<>();
		// Each poll clears the list, collects the pager's views and keeps only shown TextViews
		// whose text is exactly 伦敦第一天.
		waitFor(() -> {
			shown.clear();
			collect(home.findViewById(R.id.viewPager), shown);
			shown.removeIf(v -> !(v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals("伦敦第一天")));
			return !shown.isEmpty();
		});
		shown.get(0).performClick();
		DiaryDetailActivity detail = open(home, DiaryDetailActivity.class);
		detail.findViewById(R.id.contentDiaryBack).performClick();
		DayBookInfoActivity info = open(detail, DayBookInfoActivity.class);
		ListView diaries = info.findViewById(R.id.listView);
		waitFor(() -> !item(diaries, 2).isEmpty());
		assertEquals(book.get("daybookId"), item(diaries, 1).get("daybookId"));

		((ViewGroup) diaries.getAdapter().getView(1, null, diaries).findViewById(R.id.contentImage123)).getChildAt(0).performClick();
		DiaryInfoActivity pictures = open(info, DiaryInfoActivity.class);
		// The title is expected to end with "1/1" once the viewer has loaded the diary's single
		// picture.
		waitFor(() -> text(pictures, R.id.txtDiaryTitle).endsWith("1/1"));
		String first = text(pictures, R.id.txtDiaryTitle);
		pictures.doZan(null);
		pictures.doFav(null);
		// Asks the backend as the visitor whether the diary is collected; isCollect must be "1"
		// along with a like count of 1.
		Map<String, String> ask = map("userId", visitor, "smdId", (String) item(diaries, 1).get("smdId"));
		waitFor(() -> "1".equals(text(pictures, R.id.txtZanCount))
				&& "1".equals(HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", ask).getMapList().get("isCollect")));
		((CustViewPager) pictures.findViewById(R.id.viewPager)).setCurrentItem(1);
		waitFor(() -> !text(pictures, R.id.txtDiaryTitle).equals(first));
		shot(pictures, "diary-pictures");
	}
}
