/*
 * Shows one diary media item as a page: onCreate inflates the layout and, based on the model's
 * type string, shows either a zoomable image or a video player with its cover thumbnail. onResume
 * schedules an automatic start of the video, and onPause calls the player's static pause helper.
 * Both media views start hidden, so only the branch that matches the type makes one visible.
 */
package com.lorrorix.kingsuper.activity.daybook.diary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.JCView;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class DiaryViewPagerItem extends BaseView {
    DiaryItemModel model;
    JCView jcView;
    PhotoView imgIcon;
    BaseActivity baseActivity;
    Map<String, String> data;
    AsyncLoader loaderImage;//加载图片
    AsyncLoader loaderVideo;//加载图片

    /**
     * The context must be a BaseActivity, because the cast throws ClassCastException for any other
     * Context.
     */
    public DiaryViewPagerItem(Context context, Map<String, String> data, DiaryItemModel model) {
        super(context);
        this.data = data;
        this.baseActivity = (BaseActivity) context;
        this.model = model;
    }

    @Override
    public void onCreate() {
        // Each loader gets its own placeholder drawable, so a still image and a video cover show
        // different defaults while they load.
        loaderImage = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(getContext(), R.drawable.bg_video3, false);

        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.day_book_diary_info_view_pager_item, this);
        imgIcon = convertView.findViewById(R.id.imgIcon);
        jcView = convertView.findViewById(R.id.jcView);

        // Both views are hidden first, so a type other than "image" or "video" shows neither;
        // getType() must not return null, since equals is called on it.
        jcView.setVisibility(View.GONE);
        // The player has its hasSound flag set before setUp is called in the video branch.
        jcView.hasSound = true;
        imgIcon.setVisibility(View.GONE);
        if (model.getType().equals("image")) {
            imgIcon.setVisibility(View.VISIBLE);
            // The image branch passes the raw server path to the loader, and every listener
            // callback is a no-op.
            loaderImage.displayImage(model.getServerPath(), imgIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (model.getType().equals("video")) {
            jcView.setVisibility(View.VISIBLE);
            // The video URL is built by prefixing SERVER_URL_SHOW_IMAGE to the server path, and an
            // empty string is passed as the second argument; the cover URL goes to the thumbnail
            // unchanged.
            jcView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath(),
                    "");
            loaderVideo.displayImage(model.getCover(), jcView.thumbImageView);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // start playback shortly after resuming if the video is idle (state 0 or 7)
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (jcView != null && jcView.getVisibility() == View.VISIBLE) {
                    if (jcView.state == 0 || jcView.state == 7) {
                        jcView.startButton.performClick();
                    }
                }
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onPause() {
        // This pause is a static call, not tied to this item's jcView instance.
        JCView.goOnPlayOnPause();
    }

}
