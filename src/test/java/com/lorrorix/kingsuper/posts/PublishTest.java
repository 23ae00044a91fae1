package com.lorrorix.kingsuper.posts;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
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
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.dynamic.AddDynamicActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.activity.dynamic.view.DealImagePagerView;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.SelectLocationActivity;
import com.lorrorix.kingsuper.activity.util.SelectTopicTitleActivity;
import com.lorrorix.kingsuper.activity.util.video.SetVideoCoverActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: publishing a post with pictures (picked, tagged), a topic, @friends and a place; and with a video. */
public class PublishTest extends PostsBase {

	final File dir = new File("target/posts-pictures/" + System.nanoTime());

	@Before
	public void device() {
		SysConstant.currentLocationInfo = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		BDLocation here = new BDLocation();
		here.locType = 61;
		here.latitude = 31.23;
		here.longitude = 121.47;
		here.locationWhere = 1;
		here.addrStr = "人民广场";
		LocationClient.setLocation(here);
		PoiInfo park = new PoiInfo();
		park.name = "中山公园";
		park.address = "长宁路780号";
		park.location = new LatLng(31.22, 121.42);
		PoiSearch.setPlaces(Collections.singletonList(park));
		ImageSelectorActivity2.folder = dir;
	}

	/** Picks the files from the picker the add screen opens; returns the screen the picks go to. */
	SelectImageActivity pick(AddDynamicActivity add, File... files) {
		SelectImageActivity select = next(add, SelectImageActivity.class);
		Intent gallery = shadowOf(shadowOf(select.getTabHost()).getSpecByTag("app_image")).getContentAsIntent();
		ImageSelectorActivity2 picker = start(ImageSelectorActivity2.class, gallery, select);
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) root.getChildAt(1);
		for (File f : files)
			for (int i = 0; i < grid.getCount(); i++)
				if (grid.getItemAtPosition(i).toString().length() > 0 && ((com.donkingliang.imageselector.entry.Image) grid.getItemAtPosition(i)).getPath().equals(f.getPath()))
					grid.performItemClick(null, i, i);
		((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
		result(select, add);
		return select;
	}

	@Test
	public void picturesWithALabelTopicFriendAndPlaceArePublished() throws Exception {
		ActionResult friend = user("13507100011", "小红", "");
		call(friend, "apiMyDynamic/addMyDynamicByImgTag", "smdContent", "周末去看展", "topicTitle", "留学生活", "smdType", "2");
		ActionResult me = user("13507100012", "小刚", "");
		call(friend, "apiFocusFan/saveFocusFan", "ffUserId", id(me));
		call(me, "apiFocusFan/saveFocusFan", "ffUserId", id(friend));
		File red = picture(dir, "red.jpg", 600, 800, Color.RED), blue = picture(dir, "blue.jpg", 800, 600, Color.BLUE);

		AddDynamicActivity add = start(AddDynamicActivity.class, new Intent());
		pick(add, red, blue);
		ImageDealActivity deal = next(add, ImageDealActivity.class);
		List<DealImagePagerView> pages = ReflectionHelpers.getField(deal, "viewList");
		assertEquals(2, pages.size());
		waitFor(() -> !pages.get(0).getCutImagePath().equals(red.getPath()));
		deal.selectLabel(null);
		waitFor(() -> shadowOf(deal).peekNextStartedActivity() != null);
		SelectLabelActivity label = next(deal, SelectLabelActivity.class);
		label.txtSearch.setText("红色外套");
		((View) label.findViewById(R.id.txtLabel).getParent()).performClick();
		result(label, deal);
		assertEquals("红色外套", pages.get(0).getTagList().get(0).text);
		deal.submit(null);
		result(deal, add);

		add.selectTopicTitle(null);
		SelectTopicTitleActivity topics = next(add, SelectTopicTitleActivity.class);
		ListView topicList = topics.findViewById(R.id.listView);
		waitFor(() -> rows(topicList) > 0);
		row(topicList, 0).performClick();
		result(topics, add);

		add.selectAtFriend(null);
		SelectAtFriendActivity friends = next(add, SelectAtFriendActivity.class);
		ListView friendList = friends.findViewById(R.id.listView);
		waitFor(() -> rows(friendList) > 1);
		row(friendList, 1).findViewById(R.id.content).performClick();
		friends.submit(null);
		result(friends, add);

		add.selectLocation(null);
		SelectLocationActivity places = next(add, SelectLocationActivity.class);
		ListView placeList = places.findViewById(R.id.listView);
		waitFor(() -> rows(placeList) > 0);
		row(placeList, 0).performClick();
		result(places, add);

		((EditText) add.findViewById(R.id.txtDynamicTitle)).setText("秋天");
		((EditText) add.findViewById(R.id.txtContent)).append("落叶");
		shot(add, "posts-publish");
		add.submit(null);
		waitFor(add::isFinishing);

		Map<String, String> post = dynamic("title", "秋天");
		assertEquals(id(me), post.get("userId"));
		assertTrue(post.get("smdContent"), post.get("smdContent").contains("落叶"));
		assertEquals(2, post.get("smdImgs").split(",").length);
		assertEquals("留学生活", post.get("topicTitle"));
		assertEquals("2", post.get("smdType"));
		assertEquals(id(friend), post.get("atUserIds"));
		assertEquals("中山公园", post.get("siteName"));
		assertTrue(post.get("imgTagJson"), post.get("imgTagJson").contains("红色外套"));
		assertTrue(post.get("imgTagJson").contains(post.get("smdImgs").split(",")[0]));
	}

	/** A video file the device's media services know: its length, and a frame every 1/12 s. */
	File video(String name, long ms) throws Exception {
		File f = picture(dir, name, 4, 4, Color.BLACK);
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		String uri = Uri.fromFile(f).toString();
		for (String source : new String[]{f.getPath(), uri}) {
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
			for (long t = 0; t < ms; t += 1000 / 12) ShadowMediaMetadataRetriever.addFrame(source, t * 1000, frame);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
		return f;
	}

	@Test
	public void aVideoGetsItsCoverAndGifPreviewAndIsUploadedFromTheHomePage() throws Exception {
		ActionResult me = user("13507100013", "小亮", "");
		File clip = video("clip.mp4", 500);
		MainActivity main = start(MainActivity.class, new Intent());
		DefaultPageActivityNew home = tab(main, 0);

		AddDynamicActivity add = start(AddDynamicActivity.class, new Intent());
		pick(add, clip);
		SetVideoCoverActivity cover = next(add, SetVideoCoverActivity.class);
		cover.submit(null);
		result(cover, add);
		assertEquals(View.GONE, add.findViewById(R.id.imgAdd).getVisibility());
		((EditText) add.findViewById(R.id.txtContent)).append("海边日落");
		add.submit(null);
		waitFor(add::isFinishing);

		Map<String, String> post = dynamic("smdContent", "海边日落");
		assertEquals(id(me), post.get("userId"));
		waitFor(() -> post.get("smdVideo") != null);
		assertTrue(post.get("smdMainImg").length() > 0);
		assertEquals("500", post.get("smdVideoLength"));
		URL gif = new URL(SysConstant.SERVER_URL_SHOW_IMAGE + post.get("videoGif"));
		try (InputStream in = gif.openStream()) {
			assertEquals("GIF89a", new String(in.readNBytes(6), "ISO-8859-1"));
		}
		assertEquals("{320,240}", post.get("videoGifSize"));
		waitFor(() -> home.findViewById(R.id.contentUpload).getVisibility() == View.GONE);
		assertEquals("视频发布成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRemovedPictureLeavesThePostAndTheKeptOneKeepsItsLabel() throws Exception {
		ActionResult me = user("13507100014", "小美", "");
		File red = picture(dir, "r.jpg", 600, 800, Color.RED), blue = picture(dir, "b.jpg", 800, 600, Color.BLUE), green = picture(dir, "g.jpg", 600, 600, Color.GREEN);
		AddDynamicActivity cancelled = start(AddDynamicActivity.class, new Intent());
		SelectImageActivity first = next(cancelled, SelectImageActivity.class);
		first.finish();
		result(first, cancelled);
		assertTrue(cancelled.isFinishing());

		AddDynamicActivity add = start(AddDynamicActivity.class, new Intent());
		pick(add, red, blue);
		ImageDealActivity deal = next(add, ImageDealActivity.class);
		List<DealImagePagerView> pages = ReflectionHelpers.getField(deal, "viewList");
		waitFor(() -> !pages.get(1).getCutImagePath().equals(blue.getPath()));
		pages.get(1).onActivityResult(100023, -1, new Intent().putExtra("labelName", "蓝天"));
		deal.submit(null);
		result(deal, add);
		ViewGroup slots = add.findViewById(R.id.contentImageList);
		for (int menu = 0; menu < 2; menu++) {
			// Opens the first picture's menu and edits it again, then removes it.
			slots.getChildAt(0).performClick();
			((ViewGroup) popup().findViewById(R.id.contentList)).getChildAt(menu).findViewById(R.id.button).performClick();
			if (menu == 1) break;
			ImageDealActivity again = next(add, ImageDealActivity.class);
			List<DealImagePagerView> edited = ReflectionHelpers.getField(again, "viewList");
			waitFor(() -> !edited.get(0).getCutImagePath().equals(edited.get(0).getImagePath()));
			again.submit(null);
			result(again, add);
		}
		assertEquals(View.GONE, slots.getChildAt(1).getVisibility());
		add.showAddOption(add.findViewById(R.id.imgAdd));
		pick(add, green);
		deal = next(add, ImageDealActivity.class);
		pages.clear();
		pages.addAll(ReflectionHelpers.getField(deal, "viewList"));
		assertEquals(2, pages.size());
		waitFor(() -> !pages.get(1).getCutImagePath().equals(green.getPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("蓝天", pages.get(0).getTagList().get(0).text);
		deal.submit(null);
		result(deal, add);

		((EditText) add.findViewById(R.id.txtContent)).append("天空");
		add.submit(null);
		waitFor(add::isFinishing);
		Map<String, String> post = dynamic("smdContent", "天空");
		assertEquals(2, post.get("smdImgs").split(",").length);
		assertTrue(post.get("imgTagJson").contains("蓝天") && post.get("imgTagJson").contains(post.get("smdImgs").split(",")[0]));
	}
}
