package com.lorrorix.kingsuper.social;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicAddActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicPreviewActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicSelectActivity;
import com.lorrorix.kingsuper.activity.longGraphic.SaveLongGraphicThread;
import com.lorrorix.kingsuper.model.LongGraphicLocalModel;
import com.lorrorix.kingsuper.service.LongGraphicLocalModelService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a long graphic is composed, kept as a local draft, taken back, previewed, published and viewed. */
public class LongGraphicTest extends SocialTest {

	static LongGraphicAddActivity compose(String title, String body) {
		LongGraphicAddActivity add = open(LongGraphicAddActivity.class, null);
		((EditText) add.findViewById(R.id.txtDiaryTitle)).setText(title);
		((EditText) ((ViewGroup) add.findViewById(R.id.contentValueList)).getChildAt(0)).setText(body);
		return add;
	}

	@Test
	public void draftPreviewPublishAndView() {
		String me = logIn("长文作者");
		LongGraphicAddActivity add = compose("伦敦租房指南", "先看交通");
		// The draft thread saves every ten seconds of editing; it is told the time has come.
		((SaveLongGraphicThread) ReflectionHelpers.getField(add, "saveLongGraphicThread")).sendSaveLocal();
		waitFor(() -> add.findViewById(R.id.contentLocalSaveTip).getVisibility() == View.VISIBLE);
		add.finish();

		LongGraphicAddActivity again = open(LongGraphicAddActivity.class, null);
		again.showCaoGao(null);
		PopupWindow drafts = shadowOf(app()).getLatestPopupWindow();
		ListView list = drafts.getContentView().findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("伦敦租房指南", text(again, R.id.txtDiaryTitle));
		again.submit(null);
		waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(LongGraphicSelectActivity.class.getName(), next.getComponent().getClassName());

		LongGraphicSelectActivity select = open(LongGraphicSelectActivity.class, next);
		select.submit(null);
		next = shadowOf(select).getNextStartedActivityForResult().intent;
		LongGraphicPreviewActivity preview = open(LongGraphicPreviewActivity.class, next);
		assertEquals("伦敦租房指南", text(preview, R.id.txtDiaryTitle));
		shot(preview, "10-preview");
		preview.submit(null);
		// Published from the draft, the draft is gone.
		waitFor(() -> new LongGraphicLocalModelService(app()).findAll(LongGraphicLocalModel.class, "createTime desc").isEmpty());
		Map<String, String> stored = row("dynamic", "diaryTitle", "伦敦租房指南");
		assertEquals(me, stored.get("userId"));
		assertEquals("5", stored.get("smdType"));
		assertEquals("先看交通", stored.get("smdContent"));
		shadowOf(app()).getLatestPopupWindow().dismiss();
		assertEquals(LongGraphicPreviewActivity.RESULT_CODE_RELEASE_SUCCESS, shadowOf(preview).getResultCode());

		LongGraphicInfoNewActivity info = open(LongGraphicInfoNewActivity.class, new Intent().putExtra("smdId", stored.get("smdId")));
		View head = ReflectionHelpers.getField(info, "headView");
		waitFor(() -> text(head, R.id.txtDiaryTitle).equals("伦敦租房指南"));
		shot(info, "10-info");
	}
}
