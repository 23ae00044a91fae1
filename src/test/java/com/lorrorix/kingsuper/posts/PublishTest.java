/*
 * Drives the post-publishing screens under Robolectric, one activity at a time: each test
 * registers a user, writes real JPEG files (or registers fake video metadata) in its own folder,
 * starts the first screen, then starts every screen the previous one launched and hands each
 * finished screen's result back to its parent. The tests then check either the record the backend
 * saved or the result a screen returned. The @Before hook puts the device's location, one nearby
 * place and the gallery folder into static fields that the screens read, and @After clears the
 * folder and location. The helpers pick, edit and choose must be called in the order the screens
 * open.
 */
package com.lorrorix.kingsuper.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.donkingliang.imageselector.entry.Image;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.dynamic.AddDynamicActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicInfoActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageCutActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.activity.dynamic.view.DealImagePagerView;
import com.lorrorix.kingsuper.activity.util.LvJingActivity;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.SelectLocationActivity;
import com.lorrorix.kingsuper.activity.util.SelectTopicTitleActivity;
import com.lorrorix.kingsuper.activity.util.video.PreviewVideoActivity;
import com.lorrorix.kingsuper.activity.util.video.SelectVideoActivity;
import com.lorrorix.kingsuper.activity.util.video.SetVideoCoverActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Publishing pictures and video, with the picture and video tools. */
public class PublishTest extends PostsBase {

	/**
	 * nanoTime makes a new folder for each test instance, so the gallery lists only this test's
	 * files; pick compares these paths string for string with the paths the gallery reports.
	 */
	final File dir = new File("target/posts-pictures/" + System.nanoTime()).getAbsoluteFile();

	/** The device: in Shanghai with a park nearby; the picker lists this test's folder. */
	@Before
	public void device() {
		// Granting the fine-location permission first lets the screens that read the position pass
		// their permission check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The location client hands out this fixed position; leave() resets it to null.
		BDLocation here = new BDLocation();
		here.locType = 61;
		here.latitude = 31.23;
		here.longitude = 121.47;
		here.locationWhere = 1;
		LocationClient.setLocation(here);
		// This is the only place the search returns, so row 0 of the location picker is "中山公园",
		// the siteName the first test expects.
		PoiInfo park = new PoiInfo();
		park.name = "中山公园";
		park.location = new LatLng(31.22, 121.42);
		PoiSearch.setPlaces(List.of(park));
		// The gallery lists the files of dir, so every picture or video a test picks must be
		// written there first.
		ImageSelectorActivity2.folder = dir;
	}

	@After
	public void leave() {
		// Both fields are static, so a test that left them set would change what the next test's
		// picker and location screens see.
		ImageSelectorActivity2.folder = null;
		LocationClient.setLocation(null);
	}

	/** Ticks the files in the gallery tab of the picker the screen opened and confirms. */
	void pick(Activity add, File... files) {
		// next throws AssertionError unless the add screen has already launched the picker.
		SelectImageActivity select = next(add, SelectImageActivity.class);
		// The gallery tab's intent is taken from the tab tagged "app_image" and started with the
		// picker as parent, so its confirm finishes the picker with the selection.
		Intent gallery = shadowOf(shadowOf(select.getTabHost()).getSpecByTag("app_image")).getContentAsIntent();
		// The layout is reached by position: the content's first child holds a toolbar at index 0,
		// whose child 2 is the confirm button, and the grid at index 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) start(ImageSelectorActivity2.class, gallery, select).findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) root.getChildAt(1);
		// Files are ticked in the order given, by clicking the grid item whose Image path equals
		// the file's path. A file the grid does not list is skipped without error.
		for (File f : files)
			for (int i = 0; i < grid.getCount(); i++)
				if (((Image) grid.getItemAtPosition(i)).getPath().equals(f.getPath())) grid.performItemClick(null, i, i);
		((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
		// result asserts that the picker is finishing before passing its result code and intent to
		// the add screen.
		result(select, add);
	}

	/** The edit screen the picks went to, once its pictures are loaded. */
	List<DealImagePagerView> edit(ImageDealActivity deal) {
		// viewList is private, so it is read by reflection; it holds one page per picked picture,
		// in pick order.
		List<DealImagePagerView> pages = ReflectionHelpers.getField(deal, "viewList");
		// A page counts as loaded once its cut image path differs from its source path; waitFor
		// polls until every page gets there.
		for (DealImagePagerView p : pages) waitFor(() -> !p.getCutImagePath().equals(p.getImagePath()));
		return pages;
	}

	/** Answers the picker the add screen opened with the row (or the row's view of that id). */
	<T extends Activity> void choose(Activity add, Class<T> type, int row, int id) {
		// next throws unless the add screen launched this picker type.
		T picker = next(add, type);
		ListView list = picker.findViewById(R.id.listView);
		// row is zero-based, so the list must hold more than row rows before that row exists.
		waitFor(() -> rows(list) > row);
		// row builds the view through the adapter, so the click listeners the adapter sets are
		// attached.
		View v = row(list, row);
		(id == 0 ? v : v.findViewById(id)).performClick();
		// If a row click does not finish the picker, it must be the friend picker, whose choice is
		// confirmed by submit; any other picker type would fail this cast.
		if (!picker.isFinishing()) ((SelectAtFriendActivity) picker).submit(null);
		// result asserts that the picker finished before handing its answer back.
		result(picker, add);
	}

	@Test
	public void picturesWithALabelTopicFriendAndPlaceArePublished() throws Exception {
		// The friend's earlier post carries the topic "留学生活", so the topic picker's row 0 offers
		// it. The two follows below make each user a fan of the other, so the friend appears in
		// the @ list.
		ActionResult friend = user("13507100011", "小红", "");
		post(friend, "周末去看展", "topicTitle", "留学生活", "smdType", "2");
		ActionResult me = user("13507100012", "小刚", "");
		call(friend, "apiFocusFan/saveFocusFan", "ffUserId", id(me));
		call(me, "apiFocusFan/saveFocusFan", "ffUserId", id(friend));
		// One picture is portrait (600×800) and the other landscape (800×600).
		File red = picture(dir, "red.jpg", 600, 800, Color.RED), blue = picture(dir, "blue.jpg", 800, 600, Color.BLUE);

		// The add screen opens the picker by itself, so pick can be called right away.
		AddDynamicActivity add = start(AddDynamicActivity.class, new Intent());
		pick(add, red, blue);
		ImageDealActivity deal = next(add, ImageDealActivity.class);
		List<DealImagePagerView> pages = edit(deal);
		// Clearing the static bitmap lets waitFor tell when selectLabel has produced a new one.
		ImageDealActivity.bitmapMoHu = null;
		deal.selectLabel(null);
		waitFor(() -> ImageDealActivity.bitmapMoHu != null);
		SelectLabelActivity label = next(deal, SelectLabelActivity.class);
		// Text typed in the search box is offered as a label; clicking the parent of txtLabel
		// chooses it.
		label.txtSearch.setText("红色外套");
		((View) label.findViewById(R.id.txtLabel).getParent()).performClick();
		result(label, deal);
		assertEquals("红色外套", pages.get(0).getTagList().get(0).text);
		// A second tag is placed below the first.
		pages.get(0).onActivityResult(100023, Activity.RESULT_OK, new Intent().putExtra("labelName", "白色围巾"));
		// Tag views are placed asynchronously, so the test waits until both exist and the second
		// has the larger top, which means it sits lower.
		waitFor(() -> tops(pages.get(0)).size() == 2 && tops(pages.get(0)).get(1) > tops(pages.get(0)).get(0));
		// These tops are kept and compared later with where the detail screen draws the same tags.
		List<Integer> placed = tops(pages.get(0));
		deal.submit(null);
		result(deal, add);

		// Each select call opens a picker, which choose answers: topic row 0, the friend in row 1
		// through its content view, and place row 0.
		add.selectTopicTitle(null);
		choose(add, SelectTopicTitleActivity.class, 0, 0);
		add.selectAtFriend(null);
		choose(add, SelectAtFriendActivity.class, 1, R.id.content);
		add.selectLocation(null);
		choose(add, SelectLocationActivity.class, 0, 0);
		((EditText) add.findViewById(R.id.txtDynamicTitle)).setText("秋天");
		((EditText) add.findViewById(R.id.txtContent)).append("落叶");
		add.submit(null);
		// Saving finishes asynchronously, and the add screen finishes only after it has saved.
		waitFor(add::isFinishing);

		// dynamic returns the first stored post whose field equals the value; get() throws if none
		// exists.
		Map<String, String> post = dynamic("title", "秋天");
		String[] imgs = post.get("smdImgs").split(",");
		// imgs.length is an Integer, so the last element is compared as 2, not "2".
		assertEquals(List.of(id(me), "留学生活", "2", id(friend), "中山公园", 2), List.of(post.get("userId"), post.get("topicTitle"),
				post.get("smdType"), post.get("atUserIds"), post.get("siteName"), imgs.length));
		assertTrue(post.get("smdContent").endsWith("落叶"));
		// The tag JSON must name the label and the address of the first picture.
		assertTrue(post.get("imgTagJson").contains("红色外套") && post.get("imgTagJson").contains(imgs[0]));
		// The post's detail draws the tags where they were placed.
		DynamicInfoActivity detail = start(DynamicInfoActivity.class, new Intent().putExtra("smdId", post.get("smdId")));
		// The detail screen's pages are read by reflection; page 0 shows the labelled picture.
		DealImagePagerView shown = ReflectionHelpers.<List<DealImagePagerView>>getField(detail, "viewList").get(0);
		// Idling the main looper for two seconds runs the delayed work that lays out the tags.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		waitFor(() -> tops(shown).size() == 2 && tops(shown).get(0) > 0);
		// A tolerance of 5 pixels allows for rounding when the tag positions are rescaled to the
		// detail view.
		for (int i = 0; i < 2; i++) assertEquals(placed.get(i), tops(shown).get(i), 5);
	}

	/** The heights at which the page draws its tags. */
	static List<Integer> tops(DealImagePagerView page) {
		// Tops are listed in tag-list order, so index 0 is the first label added.
		List<Integer> tops = new ArrayList<>();
		for (com.lorrorix.kingsuper.view.pictag.ImageTag t : page.getTagList()) tops.add(t.point.getTop());
		return tops;
	}

	@Test
	public void aPictureEditedAgainThenRemovedStaysOutOfTheNextPickAndTheKeptOneKeepsItsLabel() throws Exception {
		// Three pictures: red portrait, blue landscape and a green square.
		user("13507100014", "小美", "");
		File red = picture(dir, "r.jpg", 600, 800, Color.RED), blue = picture(dir, "b.jpg", 800, 600, Color.BLUE), green = picture(dir, "g.jpg", 600, 600, Color.GREEN);
		// Closing the first picker without a choice must also close the add screen that opened it.
		AddDynamicActivity cancelled = start(AddDynamicActivity.class, new Intent());
		SelectImageActivity first = next(cancelled, SelectImageActivity.class);
		first.finish();
		result(first, cancelled);
		assertTrue(cancelled.isFinishing());
		AddDynamicActivity add = start(AddDynamicActivity.class, new Intent());
		// Submitting with nothing picked must be refused with a toast.
		add.submit(null);
		assertEquals("请选择发布照片或视频", ShadowToast.getTextOfLatestToast());

		pick(add, red, blue);
		ImageDealActivity deal = next(add, ImageDealActivity.class);
		// The label goes on page 1, the blue picture; it must stay attached after red is removed.
		edit(deal).get(1).onActivityResult(100023, Activity.RESULT_OK, new Intent().putExtra("labelName", "蓝天"));
		deal.submit(null);
		result(deal, add);
		ViewGroup slots = add.findViewById(R.id.contentImageList);
		// Iteration 0 clicks the first slot's menu item 0 (edit again) and walks the edit screen.
		// Iteration 1 clicks menu item 1 (remove) and breaks, since removal opens no screen.
		for (int menu = 0; menu < 2; menu++) {
			// The first picture's menu: edit it again, then remove it.
			slots.getChildAt(0).performClick();
			((ViewGroup) popup().findViewById(R.id.contentList)).getChildAt(menu).findViewById(R.id.button).performClick();
			if (menu == 1) break;
			ImageDealActivity again = next(add, ImageDealActivity.class);
			edit(again);
			again.submit(null);
			result(again, add);
		}
		// With red gone only blue remains, so the second slot is hidden.
		assertEquals(View.GONE, slots.getChildAt(1).getVisibility());
		// showAddOption on imgAdd reopens the picker for more pictures.
		add.showAddOption(add.findViewById(R.id.imgAdd));
		pick(add, green);
		deal = next(add, ImageDealActivity.class);
		List<DealImagePagerView> pages = edit(deal);
		// Two pages means blue kept and green added, with the removed red not brought back.
		assertEquals(2, pages.size());
		// Two seconds of main-looper time let the kept page restore its label.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("蓝天", pages.get(0).getTagList().get(0).text);
		deal.submit(null);
		result(deal, add);
		((EditText) add.findViewById(R.id.txtContent)).append("天空");
		add.submit(null);
		waitFor(add::isFinishing);
		// Both values come from the post whose content ends in "天空".
		String[] imgs = dynamic("smdContent", "天空").get("smdImgs").split(","), tags = {dynamic("smdContent", "天空").get("imgTagJson")};
		// The stored tags must name "蓝天" and refer to the first stored image, which is now blue.
		assertTrue(imgs.length == 2 && tags[0].contains("蓝天") && tags[0].contains(imgs[0]));
	}

	/** A video file the device's media services know: its length, and a frame every 1/12 s. */
	File video(String name, long ms) throws Exception {
		// The file is only a 4×4 JPEG under a video name; the media shadows below provide its
		// length and frames.
		File f = picture(dir, name, 4, 4, Color.BLACK);
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// Metadata is registered under both the plain path and the file URI, so a lookup by either
		// source finds it.
		for (String source : new String[]{f.getPath(), Uri.fromFile(f).toString()}) {
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
			// The step is 1000/12 = 83 ms in integer math, and frame times are given in
			// microseconds (t*1000). For 500 ms this adds 7 frames at 0, 83, …, 498.
			for (long t = 0; t < ms; t += 1000 / 12) ShadowMediaMetadataRetriever.addFrame(source, t * 1000, frame);
		}
		// The media player shadow learns the same length, so playback reports the duration as
		// well.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(f).toString()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
		return f;
	}

	@Test
	public void aVideoGetsItsCoverAndGifPreviewAndIsUploadedFromTheHomePage() throws Exception {
		ActionResult me = user("13507100013", "小亮", "");
		File clip = video("clip.mp4", 500);
		// The home tab is opened first so that its upload bar can be watched after the add screen
		// closes.
		DefaultPageActivityNew home = openTab(start(MainActivity.class, new Intent()), 0);
		AddDynamicActivity add = start(AddDynamicActivity.class, new Intent());
		pick(add, clip);
		SetVideoCoverActivity cover = next(add, SetVideoCoverActivity.class);
		cover.submit(null);
		result(cover, add);
		// Once a video is chosen, the button for adding more media is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.imgAdd).getVisibility());
		((EditText) add.findViewById(R.id.txtContent)).append("海边日落");
		add.submit(null);
		waitFor(add::isFinishing);

		Map<String, String> post = dynamic("smdContent", "海边日落");
		// The video is uploaded after the add screen finishes, so the test waits for smdVideo to
		// appear on the record.
		waitFor(() -> post.get("smdVideo") != null);
		// The length is the 500 ms given to video(), and the GIF size comes from the 320×240
		// frames.
		assertEquals(List.of(id(me), "500", "{320,240}"), List.of(post.get("userId"), post.get("smdVideoLength"), post.get("videoGifSize")));
		assertTrue(post.get("smdMainImg").length() > 0);
		try (InputStream in = new URL(SysConstant.SERVER_URL_SHOW_IMAGE + post.get("videoGif")).openStream()) {
			// Every GIF starts with the six ASCII bytes "GIF89a" or "GIF87a"; ISO-8859-1 maps each
			// byte to one character.
			assertEquals("GIF89a", new String(in.readNBytes(6), "ISO-8859-1"));
		}
		// The home page hides its upload bar and shows the success toast once the upload ends.
		waitFor(() -> home.findViewById(R.id.contentUpload).getVisibility() == View.GONE);
		assertEquals("视频发布成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordedVideoIsPreviewedAndHandedToThePicker() throws Exception {
		user("13507100063", "阿录", "");
		File clip = video("rec.mp4", 3000);
		SelectImageActivity select = start(SelectImageActivity.class, new Intent());
		// The third tab button is clicked before the "app_video" tab's intent is read; the
		// recorder is started with the picker as parent so its result reaches the picker.
		select.findViewById(R.id.tabButton3).performClick();
		Intent tab = shadowOf(shadowOf(select.getTabHost()).getSpecByTag("app_video")).getContentAsIntent();
		SelectVideoActivity recorder = start(SelectVideoActivity.class, tab, select);
		recorder.record(null);
		// The camera's answer is faked as a capture result whose data is the clip's file URI.
		shadowOf(recorder).receiveResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		PreviewVideoActivity preview = next(recorder, PreviewVideoActivity.class);
		preview.submit(null);
		result(preview, recorder);
		// The preview's confirm must finish the picker itself, with the clip's path and the 3000
		// ms length.
		Intent video = shadowOf(select).getResultIntent();
		assertEquals(List.of(SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK, clip.getPath(), 3000),
				List.of(shadowOf(select).getResultCode(), video.getStringExtra("path"), video.getIntExtra("duration", 0)));
	}

	static boolean square(String path) {
		// inJustDecodeBounds reads only the image size, without decoding pixels.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// The width must be above zero, so a file that yields no size does not count as square.
		return o.outWidth == o.outHeight && o.outWidth > 0;
	}

	@Test
	public void aPictureIsCroppedSquareAndWithoutFiltersStillSaved() throws Exception {
		user("13507100061", "阿剪", "");
		File photo = picture(dir, "tall.jpg", 600, 800, Color.RED);
		ArrayList<String> images = new ArrayList<>(List.of(photo.getPath()));
		// The edit screen can also be started directly with an imageList extra, skipping the
		// picker.
		ImageDealActivity deal = start(ImageDealActivity.class, new Intent().putStringArrayListExtra("imageList", images));
		DealImagePagerView page = edit(deal).get(0);
		deal.cutImage(null);
		ImageCutActivity cut = next(deal, ImageCutActivity.class);
		// The crop screen loads its bitmap asynchronously, so the 1:1 ratio is set only after
		// that.
		waitFor(() -> ReflectionHelpers.getField(cut, "bitmap") != null);
		cut.setOneToOne(null);
		cut.cutImage(null);
		waitFor(cut::isFinishing);
		result(cut, deal);
		// The page's source image is replaced by the square crop at once, while its cut copy is
		// rebuilt later.
		assertTrue(square(page.getImagePath()));
		waitFor(() -> square(page.getCutImagePath()));
		deal.submit(null);
		// The submitted model keeps the original file in oldImagePath and the cropped one in
		// imagePath.
		assertTrue(square(ImageDealActivity.modelList.get(0).imagePath));
		assertEquals(photo.getPath(), ImageDealActivity.modelList.get(0).oldImagePath);

		// The static selection is cleared before the filter screen starts.
		ImageSelectorActivity2.mSelectImageStatic.clear();
		LvJingActivity filter = start(LvJingActivity.class, new Intent().putStringArrayListExtra("imageList", images));
		// Filters render with OpenGL ES, which the JVM lacks: the screen says so and still saves the picture.
		waitFor(() -> "加载滤镜失败".equals(ShadowToast.getTextOfLatestToast()));
		filter.submit(null);
		waitFor(filter::isFinishing);
		assertEquals(LvJingActivity.RESULT_CODE_SELECT_OK, shadowOf(filter).getResultCode());
		// The saved picture must exist and be non-empty even though no filter ran.
		assertTrue(new File(shadowOf(filter).getResultIntent().getStringArrayListExtra("imageList").get(0)).length() > 0);
	}
}
