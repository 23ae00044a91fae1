/*
 * Runs a tab picker whose tabs each host one child activity: an image selector, a camera screen or
 * a video screen, shown according to the caller's showVideo and onlyVideo extras. Only one child
 * is live at a time, because each tab tap clears the tab host and adds the single matching tab.
 * Results go out through submitImageString, submitImage or submitVideo, which set a result code
 * with extras and finish.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.os.EnvironmentCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseTabActivity;
import com.lorrorix.kingsuper.activity.util.video.SelectVideoActivity;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.donkingliang.imageselector.entry.Image;
import com.oden.syd_camera.SydCameraActivity;
import com.oden.syd_camera.camera.CameraParaUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectImageActivity extends BaseTabActivity {

    /**
     * Result codes this activity finishes with: the image code carries an "imageList" extra of
     * paths, and the video code carries path, duration, cover, width and height extras.
     */
    public static final int RESULT_CODE_SELECT_IMAGE_OK = 333999444;
    public static final int RESULT_CODE_SELECT_VIDEO_OK = 333999445;

    TabHost tabHost;
    TabWidget tabWidget;

    /**
     * Launch intents for the picker, camera and video children. They are built once in onCreate
     * and reused each time setTabSelect rebuilds the tab host.
     */
    Intent intent1 = null;
    Intent intent2 = null;
    Intent intent3 = null;

    boolean showVideo = true;
    boolean onlyVideo = false;

    private LinearLayout tabButton1;
    private LinearLayout tabButton2;
    private LinearLayout tabButton3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_image);

        onlyVideo = getIntent().getBooleanExtra("onlyVideo", false);
        showVideo = getIntent().getBooleanExtra("showVideo", true);

        tabHost = getTabHost();
        tabWidget = getTabWidget();

        tabWidget.setStripEnabled(false);

        intent1 = new Intent();
        intent1.setClass(this, ImageSelectorActivity2.class);
        intent1.putExtra("showVideo", showVideo);
        intent1.putExtra("onlyVideo", onlyVideo);
        intent1.putStringArrayListExtra("selected", getIntent().getStringArrayListExtra("selected"));
        // The count cap falls back to 6, or to 1 when onlyVideo is set. An explicit "max" extra
        // wins in both cases, so max=3 gives 3 either way.
        intent1.putExtra("max_select_count",getIntent().getIntExtra("max",6));
        if (onlyVideo) {
            intent1.putExtra("max_select_count", getIntent().getIntExtra("max", 1));
        }

        intent2 = new Intent();
        intent2.setClass(this, SydCameraActivity.class);
        intent2.putExtra(CameraParaUtil.picQuality,70);
        intent2.putExtra(CameraParaUtil.picWidth, ToolUtil.getScreentWidth(this));
        // The preview width is the screen width less ToolUtil.dip2px(this, 160), so the preview is
        // narrower than the full-screen-width picture requested through picWidth.
        intent2.putExtra(CameraParaUtil.previewWidth, ToolUtil.getScreentWidth(this)- ToolUtil.dip2px(this,160));

        intent3 = new Intent();
        intent3.setClass(this, SelectVideoActivity.class);

        tabButton1 = (LinearLayout) this.findViewById(R.id.tabButton1);
        tabButton2 = (LinearLayout) this.findViewById(R.id.tabButton2);
        tabButton3 = (LinearLayout) this.findViewById(R.id.tabButton3);
        tabButton1.setOnClickListener(new OnTabChangeListener());
        tabButton2.setOnClickListener(new OnTabChangeListener());
        tabButton3.setOnClickListener(new OnTabChangeListener());

        // Opens on the picker tab. This must run after the intents and tab buttons above are set,
        // because setTabSelect reads both.
        setTabSelect(tabButton1, 0);

        if (showVideo) {
            ((View) tabButton3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) tabButton3.getParent()).setVisibility(View.GONE);
        }

        // Video-only mode also hides the camera tab, leaving the picker and, when showVideo is
        // set, the video tab.
        if (onlyVideo) {
            ((View) tabButton2.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Turns plain file paths into Image entries and passes them to submitImage. The Image fields
     * other than the path and file name are filled with zeros and an empty string.
     */
    public void submitImageString(ArrayList<String> array) {
        // Paths kept from the last image submit go in front of the new ones, and the caller's own
        // list is changed: kept [a] plus array [b] becomes [a, b].
        if (ImageSelectorActivity2.mSelectImageStatic!=null&&ImageSelectorActivity2.mSelectImageStatic.size()>0) {
            array.addAll(0, ImageSelectorActivity2.mSelectImageStatic);
        }
        ArrayList<Image> images = new ArrayList<>();
        Image image = null;
        for (String path : array) {
            image = new Image(path, 0l, new File(path).getName(), "", 0l);
            images.add(image);
        }
        submitImage(images);
    }

    public void submitImage(ArrayList<Image> array) {
        ArrayList<String> content = new ArrayList<>();
        // The first entry with a positive video duration ends the call with a video result, and
        // any image paths gathered before it are dropped.
        for (Image s : array) {
            if (s.getVideoDuration()>0) {
                submitVideo(s.getPath(), new Long(s.getVideoDuration()).intValue(), "", "", "");
                return;
            }
            content.add(s.getPath());
        }
        // Storing the submitted paths in the shared static list lets a later submitImageString put
        // them back in front.
        ImageSelectorActivity2.mSelectImageStatic = content;
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageList", content);
        this.setResult(RESULT_CODE_SELECT_IMAGE_OK, intent);
        this.finish();
    }

    public void submitVideo(String path, int duration, String coverImg, String width, String height) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        intent.putExtra("cover", coverImg);
        intent.putExtra("height", height);
        intent.putExtra("width", width);
        this.setResult(RESULT_CODE_SELECT_VIDEO_OK,intent);
        this.finish();
    }

    class OnTabChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tabButton1) {
                setTabSelect(v, 0);
            } else if (v.getId() == R.id.tabButton2) {
                setTabSelect(tabButton2, 1);
            } else if (v.getId() == R.id.tabButton3) {
                setTabSelect(v, 2);
            }
        }
    }

    /**
     * Greys every tab button and clears its background, then turns the first child text of the
     * chosen button white.
     */
    private void setTabSelect(View v, int index) {
        resetTab(tabButton1, R.mipmap.tab_icon_1);
        resetTab(tabButton2, R.mipmap.tab_icon_2);
        resetTab(tabButton3, R.mipmap.tab_icon_3);
        ((TextView) ((LinearLayout) v).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));

        // Clearing before adding keeps exactly one tab. The new child is therefore always at index
        // 0, which setCurrentTab(0) selects.
        tabHost.clearAllTabs();
        if (index == 0) {
            tabHost.addTab(tabHost.newTabSpec("app_image").setIndicator("图片").setContent(intent1));
        }else if (index == 1) {
            tabHost.addTab(tabHost.newTabSpec("app_take").setIndicator("拍照").setContent(intent2));
        }else if (index == 2) {
            tabHost.addTab(tabHost.newTabSpec("app_video").setIndicator("拍视频").setContent(intent3));
        }
        tabHost.setCurrentTab(0);
    }

    private void resetTab(View v, int imgResId) {
        ((TextView) ((LinearLayout) v).getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_text));
        ((LinearLayout) v).setBackground(new BitmapDrawable());
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = String.format("JPEG_%s.jpg", timeStamp);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdir();
        }

        File tempFile = new File(storageDir, imageFileName);
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
            return null;
        }
        return tempFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On API 23 and above, permission results are forwarded to the child activity currently
        // shown in the tab host.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
            getCurrentActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        // The transition override follows super.finish so that the bottom_silent and bottom_out
        // animations apply as this activity closes.
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }
}
