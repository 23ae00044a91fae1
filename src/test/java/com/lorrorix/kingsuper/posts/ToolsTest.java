package com.lorrorix.kingsuper.posts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.ImageCutActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.dynamic.view.DealImagePagerView;
import com.lorrorix.kingsuper.activity.util.LvJingActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.video.PreviewVideoActivity;
import com.lorrorix.kingsuper.activity.util.video.SelectVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: cropping and filtering pictures, recording and previewing a video. */
public class ToolsTest extends PostsBase {

	final File dir = new File("target/posts-pictures/tools").getAbsoluteFile();

	static BitmapFactory.Options size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o;
	}

	@Test
	public void aPictureIsCroppedSquareFromTheEditScreen() throws Exception {
		user("13507100061", "阿剪", "");
		File photo = picture(dir, "tall.jpg", 600, 800, Color.RED);
		ArrayList<String> images = new ArrayList<>();
		images.add(photo.getPath());
		ImageDealActivity deal = start(ImageDealActivity.class, new Intent().putStringArrayListExtra("imageList", images));
		List<DealImagePagerView> pages = ReflectionHelpers.getField(deal, "viewList");
		waitFor(() -> !pages.get(0).getCutImagePath().equals(photo.getPath()));
		deal.cutImage(null);
		ImageCutActivity cut = next(deal, ImageCutActivity.class);
		waitFor(() -> ReflectionHelpers.getField(cut, "bitmap") != null);
		cut.setOneToOne(null);
		cut.cutImage(null);
		waitFor(cut::isFinishing);
		String square = shadowOf(cut).getResultIntent().getStringExtra("path");
		assertEquals(size(square).outWidth, size(square).outHeight);
		result(cut, deal);
		assertEquals(square, pages.get(0).getImagePath());
		deal.submit(null);
		String edited = ImageDealActivity.modelList.get(0).imagePath;
		waitFor(() -> !pages.get(0).getCutImagePath().equals(edited));
		deal.submit(null);
		assertEquals(photo.getPath(), ImageDealActivity.modelList.get(0).oldImagePath);
		assertEquals(size(ImageDealActivity.modelList.get(0).imagePath).outWidth, size(ImageDealActivity.modelList.get(0).imagePath).outHeight);
	}

	@Test
	public void withoutFiltersThePictureIsStillSaved() throws Exception {
		user("13507100062", "阿滤", "");
		File photo = picture(dir, "wide.jpg", 400, 300, Color.rgb(200, 120, 40));
		ArrayList<String> images = new ArrayList<>();
		images.add(photo.getPath());
		com.donkingliang.imageselector.ImageSelectorActivity2.mSelectImageStatic.clear();
		LvJingActivity filter = start(LvJingActivity.class, new Intent().putStringArrayListExtra("imageList", images));
		// Filters render with OpenGL ES, which the JVM lacks: the screen says so and still saves the picture.
		waitFor(() -> "加载滤镜失败".equals(ShadowToast.getTextOfLatestToast()));
		filter.submit(null);
		waitFor(filter::isFinishing);
		assertEquals(LvJingActivity.RESULT_CODE_SELECT_OK, shadowOf(filter).getResultCode());
		String out = shadowOf(filter).getResultIntent().getStringArrayListExtra("imageList").get(0);
		assertNotEquals(photo.getPath(), out);
		assertTrue(new File(out).length() > 0);
	}

	@Test
	public void aRecordedVideoIsPreviewedAndHandedToThePicker() throws Exception {
		user("13507100063", "阿录", "");
		File clip = picture(dir, "rec.mp4", 4, 4, Color.BLACK);
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		SelectImageActivity select = start(SelectImageActivity.class, new Intent());
		select.findViewById(R.id.tabButton3).performClick();
		Intent tab = shadowOf(shadowOf(select.getTabHost()).getSpecByTag("app_video")).getContentAsIntent();
		SelectVideoActivity recorder = start(SelectVideoActivity.class, tab, select);
		recorder.record(null);
		Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		PreviewVideoActivity preview = next(recorder, PreviewVideoActivity.class);
		assertEquals(3000, preview.getIntent().getIntExtra("duration", 0));
		preview.submit(null);
		result(preview, recorder);
		assertTrue(select.isFinishing());
		assertEquals(SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK, shadowOf(select).getResultCode());
		assertEquals(clip.getPath(), shadowOf(select).getResultIntent().getStringExtra("path"));
		assertEquals(3000, shadowOf(select).getResultIntent().getIntExtra("duration", 0));
	}
}
