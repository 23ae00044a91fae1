/*
 * Auto-plays inline videos in a scrolling list. Subclasses register each video container with
 * addPlayTemp, and after notifyDataSet a delayed message runs autoPlayVideo, which plays
 * containers in a middle band of the screen and pauses the rest. Each container's view tag keeps
 * its SurfaceVideoViewCreator. The surfaceVideoViewCreator field tracks the last one played, and
 * that player receives lifecycle and key events.
 */
package com.lorrorix.kingsuper.activity.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.sys.PlayTemp;
import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.wechatsmallvideoview.SurfaceVideoViewCreator;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoActivity extends BaseActivity implements IResultCode {
	/**
	 * 用于控制列表播放视频
	 */
	private SurfaceVideoViewCreator surfaceVideoViewCreator;
	/**
	 * Registered containers in insertion order. addPlayTemp keeps each container at most once.
	 */
	List<PlayTemp> contentVideoList = new ArrayList<>();
	private final Handler autoPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			autoPlayVideo();
		}
	};

	public void addPlayTemp(PlayTemp playTemp) {
		boolean b = false;
		for (int i = 0; i < contentVideoList.size(); i++) {
			// Identity is the container view, so an entry with another path for the same container
			// is dropped.
			if (contentVideoList.get(i).contentVideo.equals(playTemp.contentVideo)) {
				b = true;
				break;
			}
		}
		if (!b) {
			contentVideoList.add(playTemp);
		}
	}

	/**
	 * 判断是否要自动播放视频
	 */
	public void autoPlayVideo() {

		int height = ToolUtil.getScreentHeight(this);
		// The band runs from 1/4 to 4/7 of the screen height, using integer division. For example,
		// height 1920 gives top 480 and bottom 274*4 = 1096.
		int top = height / 4;
		int bottom = height / 7 * 4;
		for (int i = 0; i < contentVideoList.size(); i++) {
			PlayTemp playTemp = contentVideoList.get(i);
			int[] location = new int[2];
			// Only the container's top edge is tested. Every in-band container is played in turn,
			// so the last one becomes the current player.
			playTemp.contentVideo.getLocationOnScreen(location);
			int y = location[1];
			if (y > top && y < bottom) {
				playVideo(playTemp.contentVideo, playTemp.videoPath);
			} else {
				// An untagged container was never started, so it needs no pause.
				if (playTemp.contentVideo.getTag() != null) {
					SurfaceVideoViewCreator svv = (SurfaceVideoViewCreator) playTemp.contentVideo.getTag();
					svv.onPause();
				}
			}
		}
	}

	private void playVideo(RelativeLayout contentVideo, String videoPath) {
		// The tag works as a cache: an existing player resumes and becomes current without being
		// rebuilt.
		surfaceVideoViewCreator = (SurfaceVideoViewCreator) contentVideo.getTag();
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onResumeByList();
			return;
		}
		surfaceVideoViewCreator = new SurfaceVideoViewCreator(this, contentVideo) {

			@Override
			protected Activity getActivity() {
				return BaseVideoActivity.this;

			}

			@Override
			protected int getSurfaceHeight() {

				// The surface height comes from the screen width. The creator is also given width
				// 0 and no second cache path.
				return ToolUtil.getScreentWidth(BaseVideoActivity.this);

			}

			@Override
			protected void setThumbImage(ImageView image) {
				image.setImageDrawable(BaseVideoActivity.this.getResources().getDrawable(R.drawable.bg_video2));
			}

			@Override
			protected String getVideoPath() {
				return videoPath;

			}

			@Override
			protected String getSecondVideoCachePath() {
				return null;

			}

			@Override
			protected int getSurfaceWidth() {
				return 0;
			}

			/**
			 * 设置是否自动播放
			 */
			@Override
			protected boolean setAutoPlay() {

				return false;

			}

		};
		surfaceVideoViewCreator.debugModel = false;
		//本页面不使用缓存
		surfaceVideoViewCreator.setUseCache(false);
		// Tagging after prepareStart lets the next pass find this player and resume it.
		surfaceVideoViewCreator.prepareStart(videoPath);
		contentVideo.setTag(surfaceVideoViewCreator);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending auto-play message so it cannot run after teardown.
		autoPlayHandler.removeCallbacksAndMessages(null);
		for (PlayTemp playTemp : contentVideoList) {
			Object tag = playTemp.contentVideo.getTag();
			// Skips the current player here so that it is destroyed only once, below.
			if (tag != null && tag != surfaceVideoViewCreator) {
				((SurfaceVideoViewCreator) tag).onDestroy();
			}
		}
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onDestroy();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onKeyEvent(event);
		}
		// Key events reach the current player first, then go through normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void notifyDataSet() {
		// Each call queues another pass 1000 ms later, and any passes already pending still run.
		super.notifyDataSet();
		//延时一秒后判断是否要自动播放视频
		autoPlayHandler.sendEmptyMessageDelayed(0, 1000);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
				}
				break;
			}
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
