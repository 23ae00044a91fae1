/*
 * Shows one or more images in a swipeable pager and can save the current image to local storage.
 * The static start methods put the image paths and a start index into the intent extras
 * "imageList" and "current", which onCreate reads back to fill the pager and pick the first page
 * shown. Tapping an image closes the screen. saveImage works on a background thread and reports
 * back through the handler, which shows a result dialog on the UI thread.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.PathUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.imageViewPager.ImageViewPager;
import com.lorrorix.kingsuper.view.imageViewPager.OnSelectListener;
import com.bigshow.ui.anim.ActivityAnimationHelper;
import com.bigshow.ui.base.BigShowActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends BigShowActivity {
    /**
     * Single-image form: wraps the path in a one-element list and opens it at index 0.
     */
    public static void start(Context context, View sharedView, String imagePath) {
        ArrayList<String> list = new ArrayList<>();
        list.add(imagePath);
        start(context, sharedView, list, 0);
    }

    /**
     * The extra keys written here must match the ones onCreate reads. The shared view is handed to
     * the animation helper for the transition.
     */
    public static void start(Context context, View sharedView, ArrayList<String> imagePath, int currentImageIdnex) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putStringArrayListExtra("imageList", imagePath);
        intent.putExtra("current", currentImageIdnex);
        ActivityAnimationHelper.startActivity(context, intent, sharedView);
    }

    ImageView imgIcon;
    ImageViewPager imageViewPager;
    int current = 0;
    ArrayList<String> imageList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_image_view);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        // Falls back to index 0 when the extra is missing.
        current = getIntent().getIntExtra("current", 0);
        imageList = getIntent().getStringArrayListExtra("imageList");
        imageList.size();
        imageViewPager = (ImageViewPager) findViewById(R.id.imageViewPager);
        // The pager takes an array, so the list is converted first. A tap on any image closes the
        // activity, and selection changes are ignored.
        imageViewPager.init(ToolUtil.listToArray(imageList), true, new OnSelectListener() {
            /**
             * \u9009\u62e9\u56fe\u7247
             *
             * @param index
             */
            @Override
            public void onSelect(int index) {
            }

            @Override
            public void onClickImage(int index) {
                finish();
            }
        });
        // Called after init so that the pager opens on the requested image and not on the first
        // one.
        imageViewPager.setCurrentItem(current);
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity.
     * A what of 1 means success, with obj holding the full saved path; any other value means
     * failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showDialogTip("\u4fdd\u5b58\u6210\u529f", "\u56fe\u7247\u5df2\u4fdd\u5b58\u81f3\uff1a" + msg.obj.toString());
            } else {
                showDialogTip("\u4fdd\u5b58\u5931\u8d25", "\u56fe\u7247\u4fdd\u5b58\u672a\u6210\u529f");
            }
        }
    };

    public void saveImage(View view) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The pager's current page index selects the path. A name not starting with
                    // "http" is taken as relative and gets the server image URL as a prefix.
                    String imageName = imageList.get(imageViewPager.getCurrentItem());
                    if (!imageName.startsWith("http")) {
                        imageName = SysConstant.SERVER_URL_SHOW_IMAGE + imageName;
                    }
                    // The image is downloaded before the code checks whether a local copy already
                    // exists.
                    Bitmap bitmap = ToolUtil.getIntentImage(imageName);
                    // The file name is the last segment of the URL. For example, ".../img/abc"
                    // gives "abc", which becomes "abc.png", while "abc.jpg" is kept unchanged.
                    String fileName = new File(imageName).getName();
                    if (!fileName.contains(".")) {
                        fileName += ".png";
                    }
                    // If a file with that name already exists, it is reported as saved at that
                    // path and is not written again.
                    if (new File(PathUtil.getImagePath() + fileName).exists()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = PathUtil.getImagePath() + fileName;
                        handler.sendMessage(msg);
                        return;
                    }
                    ToolUtil.saveBitmap(PathUtil.getImagePath(), bitmap, fileName);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = PathUtil.getImagePath() + fileName;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
