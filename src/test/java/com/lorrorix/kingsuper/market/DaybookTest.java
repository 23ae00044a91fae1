package com.lorrorix.kingsuper.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.daybook.DayBookAddActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryPreviewActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.activity.util.SelectCurrentStatusActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DaybookTest extends MarketTest {

	static String png() throws Exception {
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Picks a picture for the editor as the image picker and the image deal screen return it. */
	static void addPicture(DiaryAddActivity diary) throws Exception {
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
		Map<String, String> uk = server.insert("country", row("areaName", "英国", "code", "+44"));
		server.insert("school", row("schoolName", "伦敦大学", "schoolArea", uk.get("id")));
		DayBookManagerActivity manager = start(DayBookManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), DayBookManagerActivity.class));
		manager.toAdd(null);
		DayBookAddActivity add = open(manager, DayBookAddActivity.class);
		add.submit(null);
		assertEquals("请选择当前学习状态", ShadowToast.getTextOfLatestToast());

		add.selectStatus(null);
		SelectCurrentStatusActivity status = open(add, SelectCurrentStatusActivity.class);
		status.findViewById(R.id.rootView).findViewWithTag("2").performClick();
		back(add, status);
		add.selectCountry(null);
		SelectCountryActivity country = open(add, SelectCountryActivity.class);
		tapRow((ListView) country.findViewById(R.id.listView), 0);
		back(add, country);
		add.toSelectSchool(null);
		SelectSchoolActivity school = open(add, SelectSchoolActivity.class);
		tapRow((ListView) school.findViewById(R.id.listView), 0);
		back(add, school);
		add.selectXueLi(null);
		pick(1);
		add.selectYear(null);
		pick();
		assertEquals("我已进入大学|英国|伦敦大学", text(add, R.id.txtIsGraduation) + "|" + text(add, R.id.txtCountryName) + "|" + text(add, R.id.txtSchoolName));
		add.submit(null);
		waitFor(add::isFinishing);
		Map<String, String> book = rows("daybook", "userId", me).get(0);
		assertEquals(uk.get("id") + "|2|" + text(add, R.id.txtXueLi), book.get("daybookCountryId") + "|" + book.get("isGraduation") + "|" + book.get("educationBackground"));

		// The manager goes on to the new daybook's first diary.
		back(manager, add);
		DiaryAddActivity diary = open(manager, DiaryAddActivity.class);
		type(diary, R.id.txtDiaryTitle, "第一天");
		((EditText) ((LinearLayout) diary.findViewById(R.id.contentValueList)).getChildAt(0)).setText("到了伦敦");
		addPicture(diary);
		diary.submit(null);
		DiaryPreviewActivity preview = open(diary, DiaryPreviewActivity.class);
		preview.submit(null);
		waitFor(preview::isFinishing);
		Map<String, String> saved = rows("dynamic", "userId", me, "smdType", "4").get(0);
		assertEquals("第一天|到了伦敦|" + book.get("daybookId"), saved.get("diaryTitle") + "|" + saved.get("smdContent") + "|" + saved.get("daybookId"));
		back(diary, preview);
		waitFor(diary::isFinishing);
		back(manager, diary);
		ListView list = manager.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > 1 && "1".equals(((Map<?, ?>) list.getAdapter().getItem(1)).get("diaryCount")));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("1篇|到了伦敦", ((TextView) first.findViewById(R.id.txtCount)).getText() + "|" + ((TextView) first.findViewById(R.id.txtDiaryTitle)).getText());
		shot(manager, "daybook-manager");
	}
}
