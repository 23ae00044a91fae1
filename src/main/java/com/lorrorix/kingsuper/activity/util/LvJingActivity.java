/*
 * Lets the user choose one of several images from a thumbnail strip, preview filters on it, and
 * return the resulting image paths. The images come from the static selection of
 * ImageSelectorActivity2 when that is non-empty, and otherwise from the "imageList" extra. Each
 * image has a thumbnail slot in contentTitleList, a child in contentFragmentList and a
 * ClipImageFragment tagged with its index. setCurrentFragment highlights a thumbnail, shows the
 * matching fragment and starts LvJingTask, which renders one preview per filter and fills
 * contentList with clickable items that apply the filter to the selected fragment. submit runs
 * SubmitTask, which collects each fragment's output path and returns the list with
 * RESULT_CODE_SELECT_OK.
 */
package com.lorrorix.kingsuper.activity.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.lvjing.ClipImageFragment;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.GPUImageUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;

public class LvJingActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 100032342;

    LinearLayout contentFragmentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvjing);
        // Index of the image selected first. It must be below both the image count and the number
        // of thumbnail slots.
        selectFragmentIndex = getIntent().getIntExtra("selectIndex", 0);
        contentFragmentList = (LinearLayout) findViewById(R.id.contentFragmentList);
        lvJingList = new GPUImageUtil().getAllFilter();
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        // A non-empty static selection takes precedence over the intent extra.
        if (ImageSelectorActivity2.mSelectImageStatic != null && ImageSelectorActivity2.mSelectImageStatic.size() > 0) {
            imageList = ImageSelectorActivity2.mSelectImageStatic;
        } else {
            imageList = getIntent().getStringArrayListExtra("imageList");
        }
        // dataList starts as a copy of the input paths. SubmitTask later overwrites each entry by
        // index, so both lists must stay the same size.
        for (String image : imageList) {
            dataList.add(image);
        }
        contentList = (LinearLayout) findViewById(R.id.contentList);
        contentTitleList = (LinearLayout) findViewById(R.id.contentTitleList);
        // All slots are hidden first and then only the first imageList.size() are shown. For
        // example, 3 images in a layout with 9 slots leave 6 hidden. With more images than slots,
        // getChildAt returns null in the next loop.
        for (int i = 0; i < contentTitleList.getChildCount(); i++) {
            contentTitleList.getChildAt(i).setVisibility(View.GONE);
            contentTitleList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        for (int i = 0; i < imageList.size(); i++) {
            LinearLayout layout = (LinearLayout) contentTitleList.getChildAt(i);
            final ImageView img = (ImageView) layout.getChildAt(0);
            layout.setVisibility(View.VISIBLE);
            final int imageIndex = i;
            // Paths starting with "http" are loaded as URLs, and all others as local files.
            if (imageList.get(i).startsWith("http")) {
                loader.displayImage(imageList.get(i), img, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Only the selected image triggers a preview build. The previews are then
                        // rebuilt from the loaded bitmap even when the selection was made before
                        // the load finished.
                        if (imageIndex == selectFragmentIndex) {
                            new LvJingTask(bitmap, imageIndex).execute();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                loader.displayImageWithFile(imageList.get(i), img, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (imageIndex == selectFragmentIndex) {
                            new LvJingTask(bitmap, imageIndex).execute();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFragment(img, imageIndex);
                }
            });
        }
        // This relies on a ClipImageFragment already being attached under each index ("0", "1",
        // ...) as its tag.
        for (int i = 0; i < imageList.size(); i++) {
            ClipImageFragment currentFragment = (ClipImageFragment) getFragmentManager().findFragmentByTag(i + "");
            currentFragment.initView(imageList.get(i));
        }
        setCurrentFragment((ImageView) (((LinearLayout) contentTitleList.getChildAt(selectFragmentIndex)).getChildAt(0)), selectFragmentIndex);
        // \u68c0\u67e5\u7248\u672c\u662f\u5426\u662f8.0\u53ca\u4ee5\u4e0a
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int REQUEST_CODE_CONTACT = 1;
            //\u68c0\u67e5\u6743\u9650 (\u5199\u5165\u5916\u90e8\u5b58\u50a8\u6743\u9650)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CONTACT);
            }
        }
    }

    /**
     * Highlights the thumbnail's parent and clears the background of every other slot. It then
     * shows only the fragment container at index and rebuilds the filter previews from the
     * thumbnail's current drawable.
     */
    private void setCurrentFragment(ImageView imageView, int index) {
        for (int i = 0; i < contentTitleList.getChildCount(); i++) {
            contentTitleList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        View parent = (View) imageView.getParent();
        parent.setBackgroundColor(getResources().getColor(R.color.white));
        Bitmap bitmap = ToolUtil.drawable2Bitmap(imageView.getDrawable());
        for (int i = 0; i < contentFragmentList.getChildCount(); i++) {
            contentFragmentList.getChildAt(i).setVisibility(View.GONE);
        }
        // The same index selects the fragment container, so its children must be in the same order
        // as the thumbnails.
        contentFragmentList.getChildAt(index).setVisibility(View.VISIBLE);
        selectFragmentIndex = index;
        ClipImageFragment currentFragment = (ClipImageFragment) getFragmentManager().findFragmentByTag(index + "");
        currentFragment.initView(imageList.get(index));
        LvJingTask task = new LvJingTask(bitmap, index);
        task.execute();
    }

    LinearLayout contentList;
    LinearLayout contentTitleList;
    List<String> imageList = null;
    int selectFragmentIndex = 0;
    ArrayList<String> dataList = new ArrayList<>();
    AsyncLoader loader = null;

    /**
     * Renders the given bitmap once per entry of lvJingList in the background, then replaces the
     * preview strip on the UI thread.
     */
    class LvJingTask extends AsyncTask {
        Bitmap bitmap;
        List<Bitmap> tempBitmapList = new ArrayList<>();

        public LvJingTask(Bitmap bitmap, int imageIndex) {
            this.bitmap = bitmap;
            this.imageIndex = imageIndex;
        }

        int imageIndex;

        GPUImage gpuImage = null;

        @Override
        public String doInBackground(String[] params) {
            try {
                // Kept as a field so the preview click handlers can reuse the same GPUImage after
                // the task finishes.
                gpuImage = new GPUImage(LvJingActivity.this);
                gpuImage.setImage(bitmap);
                for (int i = 0; i < lvJingList.size(); i++) {
                    final GPUImageUtil.FilterModel model = lvJingList.get(i);
                    // A normal-blend entry reuses the unfiltered bitmap, so tempBitmapList stays
                    // aligned with lvJingList by index.
                    if (model.filter instanceof GPUImageNormalBlendFilter) {
                        tempBitmapList.add(bitmap);
                    } else {
                        gpuImage.setFilter(model.filter);
                        tempBitmapList.add(gpuImage.getBitmapWithFilterApplied());
                    }
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the returned message is shown as a toast by onPostExecute.
                return "\u52a0\u8f7d\u6ee4\u955c\u5931\u8d25";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("success")) {
                // Previous previews are removed, so only the latest completed task's items remain.
                contentList.removeAllViews();
                for (int i = 0; i < tempBitmapList.size(); i++) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.lvjing_item, null);
                    contentList.addView(layout);
                    final GPUImageUtil.FilterModel model = lvJingList.get(i);
                    TextView txtTitle = (TextView) layout.getChildAt(1);
                    txtTitle.setText(model.name);
                    ImageView imgFilterImage = (ImageView) layout.getChildAt(0);
                    imgFilterImage.setImageBitmap(tempBitmapList.get(i));
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the source to this task's bitmap before applying the filter.
                            // The output goes to the fragment selected at click time, which is
                            // selectFragmentIndex and not this task's imageIndex.
                            gpuImage.setImage(bitmap);
                            gpuImage.setFilter(model.filter);
                            ClipImageFragment currentFragment = (ClipImageFragment) getFragmentManager().findFragmentByTag(selectFragmentIndex + "");
                            currentFragment.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        }
                    });
                }
            } else {
                showToast(result);
            }
        }
    }

    List<GPUImageUtil.FilterModel> lvJingList = null;

    private void showImageLvJing(final int imageIndex) {

    }

    public void submit(View view) {
        SubmitTask task = new SubmitTask();
        // The wait indicator is shown before the task starts and is hidden in onPostExecute on
        // both success and failure.
        showWaitTranslate("\u6b63\u5728\u4fdd\u5b58\u6ee4\u955c\u56fe\u7247...");
        task.execute();
    }

    class SubmitTask extends AsyncTask {

        @Override
        public String doInBackground(String[] params) {
            try {
                // Each fragment's clip path replaces the entry at the same index in dataList,
                // which must be at least as long as imageList.
                for (int i = 0; i < imageList.size(); i++) {
                    ClipImageFragment currentFragment = (ClipImageFragment) getFragmentManager().findFragmentByTag(i + "");
                    String imagePath = currentFragment.getClipImagePath();
                    dataList.set(i, imagePath);
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "\u4fdd\u5b58\u6ee4\u955c\u56fe\u7247\u5931\u8d25";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if (result.equals("success")) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imageList", dataList);
                // The updated path list goes back to the caller under the same "imageList" key
                // that onCreate reads.
                setResult(RESULT_CODE_SELECT_OK, intent);
                finish();
            } else {
                showToast(result);
            }
        }
    }

    /**
     * The view's tag must parse as an integer, otherwise parseInt throws. Tag 0 shows contentTab1,
     * and any other value shows contentTab2. Both tab buttons are reset to the darker background
     * before the tapped one is highlighted.
     */
    public void setTab(View view) {
        int tag = Integer.parseInt(view.getTag().toString());
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentTab);
        layout.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.black_background2));
        layout.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black_background2));
        view.setBackgroundColor(getResources().getColor(R.color.black_background));
        findViewById(R.id.contentTab1).setVisibility(View.GONE);
        findViewById(R.id.contentTab2).setVisibility(View.GONE);
        if (tag == 0) {
            findViewById(R.id.contentTab1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentTab2).setVisibility(View.VISIBLE);
        }
    }
}
