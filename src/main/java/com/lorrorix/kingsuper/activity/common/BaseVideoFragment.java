/*
 * Fragment version of the list auto-play logic. Containers added with addPlayTemp are scanned
 * after notifyDataSet: those in the middle band of the screen are played or resumed, and the
 * others are paused. Players live in each container's view tag, and the last one played receives
 * pause, resume, destroy and key events. The host activity must deliver key events by calling
 * dispatchKeyEvent, which is not a framework override here.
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
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.wechatsmallvideoview.SurfaceVideoViewCreator;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoFragment extends BaseFragment {
	/**
	 * 用于控制列表播放视频
	 */
	private SurfaceVideoViewCreator surfaceVideoViewCreator;
	/**
	 * Containers in insertion order, each kept at most once by view identity.
	 */
	List<PlayTemp> contentVideoList = new ArrayList<>();

	public void addPlayTemp(PlayTemp playTemp) {
		boolean b = false;
		for (int i = 0; i < contentVideoList.size(); i++) {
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

		int height = ToolUtil.getScreentHeight(getActivity());
		int top = height / 4;
		// For example, height 1920 gives top 480 and bottom 1096, and a container plays only if
		// its top edge lies strictly between them.
		int bottom = height / 7 * 4;
		for (int i = 0; i < contentVideoList.size(); i++) {
			PlayTemp playTemp = contentVideoList.get(i);
			int[] location = new int[2];
			playTemp.contentVideo.getLocationOnScreen(location);
			int y = location[1];
			if (y > top && y < bottom) {
				// Each in-band container is played in turn, so the field ends up on the last one.
				playVideo(playTemp.contentVideo, playTemp.videoPath);
			} else {
				if (playTemp.contentVideo.getTag() != null) {
					SurfaceVideoViewCreator svv = (SurfaceVideoViewCreator) playTemp.contentVideo.getTag();
					svv.onPause();
				}
			}
		}
	}

	private void playVideo(RelativeLayout contentVideo, String videoPath) {
		// An existing player in the tag is resumed instead of being rebuilt.
		surfaceVideoViewCreator = (SurfaceVideoViewCreator) contentVideo.getTag();
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onResumeByList();
			return;
		}
		// Built with the host activity, which must be non-null. The handler in notifyDataSet
		// checks this before auto-play runs.
		surfaceVideoViewCreator = new SurfaceVideoViewCreator(getActivity(), contentVideo) {

			@Override
			protected Activity getActivity() {
				return BaseVideoFragment.this.getActivity();

			}

			@Override
			protected int getSurfaceHeight() {

				return ToolUtil.getScreentWidth(BaseVideoFragment.this.getActivity());

			}

			@Override
			protected void setThumbImage(ImageView image) {
				image.setImageDrawable(BaseVideoFragment.this.getResources().getDrawable(R.drawable.bg_video2));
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
		// The tag is set after prepareStart so later passes reuse this player.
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
		for (int i = 0; i < contentVideoList.size(); i++) {
			Object tag = contentVideoList.get(i).contentVideo.getTag();
			// Players other than the current one are destroyed here, and the current one once
			// below.
			if (tag != null && tag != surfaceVideoViewCreator) {
				((SurfaceVideoViewCreator) tag).onDestroy();
			}
		}
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onDestroy();
		}
	}

	/**
	 * A plain method, not a framework callback: the host activity must call it to deliver keys to
	 * the current player.
	 */
	public void dispatchKeyEvent(KeyEvent event) {
		if (surfaceVideoViewCreator != null) {
			surfaceVideoViewCreator.onKeyEvent(event);
		}
	}

	@Override
	public void notifyDataSet() {
		// Each call creates a fresh Handler on the calling thread's looper and queues one pass
		// 1000 ms later.
		super.notifyDataSet();
		//延时一秒后判断是否要自动播放视频
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The fragment may have detached during the one-second delay, in which case no
				// auto-play runs.
				if (getActivity() == null) {
					return;
				}
				autoPlayVideo();
			}
		}.sendEmptyMessageDelayed(0, 1000);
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

	/**
	 * Empty body: this class adds nothing at creation.
	 */
	@Override
	protected void onCreate() {

	}

}
