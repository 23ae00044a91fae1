/*
 * Turns a vertical LinearLayout into a rich-text diary editor whose children are EditText boxes
 * and DiaryImageView picture or video blocks. init must run before anything else, because every
 * other method reads contentValueList and the pixel sizes it sets. addRichImage and addRichVideo
 * insert a block, drop an empty trailing box and append a fresh one so typing can go on. The
 * delete key removes empty boxes or the block above them, and the cover helpers keep a single
 * image marked as diary cover when blocks change. getValueList reads the visible children back
 * into DiaryItemModel entries.
 */
package com.lorrorix.kingsuper.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.activity.daybook.view.DiaryImageView;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.dynamic.model.DynamicImageModel;
import com.lorrorix.kingsuper.activity.util.video.PreviewVideoActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseRichActivity extends BaseActivity {

    /**
     * Padding sizes in pixels, converted from dp in init; they stay 0 until init runs.
     */
    int dp15 = 0;
    int dp10 = 0;

    /**
     * When false, both refreshCover methods return at once, so no block is ever marked or
     * re-marked as cover.
     */
    protected boolean needSetCover = true;

    /**
     * Holds the editor's children in display order; every content method reads or changes it.
     */
    LinearLayout contentValueList;

    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo;

    /**
     * Screen width in pixels, set in init; used both to size image blocks and to size the confirm
     * dialog.
     */
    int screenWidth = 0;

    /**
     * The first, tall box that carries the default hint; it is hidden once content arrives and
     * shown again when the editor becomes empty.
     */
    EditText hintEditText;
    /**
     * Last box the user clicked or focused; the delete-key handling works on it.
     */
    public EditText focusEditText = null;
    /**
     * Image models whose paths are matched against blocks to find tag lists and the images handed
     * to the editing screen.
     */
    public List<DynamicImageModel> modelList = new ArrayList<>();

    /**
     * 当前正在美化的图片
     */
    public DiaryImageView currentEditImageView;


    /**
     * In update mode no trailing empty box is appended after the children are attached.
     */
    protected boolean isUpdate = false;

    /**
     * Clears the image selector's static selection so picks from an earlier session are not
     * reused; any exception from that is ignored. If the given layout has no children, a 400dp
     * hint box is created, otherwise a 70dp trailing box.
     */
    protected void init(LinearLayout mContentValueList, String defHintText) {
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        try {
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {

        }
        dp15 = ToolUtil.dip2px(this, 15);
        dp10 = ToolUtil.dip2px(this, 10);
        screenWidth = ToolUtil.getScreentWidth(this);
        contentValueList = mContentValueList;
        attachContentValueList(defHintText);
    }

    /**
     * Hides the hint box only while it is still empty, so text typed into it stays visible.
     */
    private void removeHintEditText() {
        if (hintEditText != null && ToolUtil.stringIsNull(hintEditText.getText().toString())) {
            hintEditText.setVisibility(View.GONE);
        }
    }

    /**
     * 汇总出内容列表，没有文字或图片时返回 null
     */
    protected List<DiaryItemModel> getValueList() {
        // Only visible children are read, so the hidden hint box is skipped. An empty box becomes
        // "line" and does not count as content, while text and any media block set hasValue.
        // Visible children of any other type still add a model with no fields set.
        List<DiaryItemModel> valueList = new ArrayList<>();
        valueList.clear();
        boolean hasValue = false;
        for (int i = 0; i < contentValueList.getChildCount(); i++) {
            DiaryItemModel property = new DiaryItemModel();
            View v = contentValueList.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    if (ToolUtil.stringIsNull(editText.getText().toString())) {
                        property.setType("line");
                    } else {
                        property.setType("text");
                        hasValue = true;
                    }
                    property.setText(editText.getText().toString());
                } else if (v instanceof DiaryImageView) {
                    DiaryImageView dv = (DiaryImageView) v;
                    // A block with a cover string is treated as video, because only the video path
                    // of addRichImage sets a cover through setCover.
                    if (ToolUtil.stringIsNull(dv.getCover())) {
                        property.setType("image");
                    } else {
                        property.setType("video");
                        property.setDuration(dv.getDuration());
                        property.setCover(dv.getCover());
                    }
                    // Cover flag is stored as 1 or 0, not as a boolean.
                    property.setIsDiaryCover(dv.getIsCover() ? 1 : 0);
                    property.setLocalPath(dv.getFilePath());
                    property.setServerPath(dv.getServerPath());
                    hasValue = true;
                }
                valueList.add(property);
            }
        }
        // Example: one empty box plus one blank box gives hasValue false and returns null, even
        // though two "line" entries were built.
        return hasValue ? valueList : null;
    }

    /**
     * Video path goes in as fileOrServerPath, and the non-empty preview is what selects the video
     * branch.
     */
    public DiaryImageView addRichVideo(String videoPath, String videoPreview, String videoDuration) {
        return addRichImage(null, videoPath, videoPreview, videoDuration);
    }

    public DiaryImageView addRichImage(String fileOrServerPath) {
        return addRichImage(null, fileOrServerPath, null, null);
    }

    /**
     * Passes the model's old path so later edits can still reach the unedited original.
     */
    public DiaryImageView addRichImage(DynamicImageModel model) {
        return addRichImage(model.oldImagePath, model.imagePath, null, null);
    }

    /**
     * Media is added in a fixed order: the hint box is hidden if empty, the block is built, click
     * handling is attached, the source is chosen as a local file when it exists on disk and a
     * server path otherwise, the empty trailing box is removed, the block is appended and a new
     * trailing box follows.
     */
    public DiaryImageView addRichImage(String oldFilePath, String fileOrServerPath, String videoPreview, String videoDuration) {
        removeHintEditText();
        DiaryImageView diaryImageView = new DiaryImageView(this);
        diaryImageView.setOldFilePath(oldFilePath);
        diaryImageView.setNeedSetCover(needSetCover);
        diaryImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        diaryImageView.setScaleType(ImageView.ScaleType.FIT_START);

        diaryImageView.setPadding(dp10, dp10, dp10, 0);
        diaryImageView.setOnDiaryClickListener(new DiaryImageView.OnDiaryClickListener() {
            @Override
            public void onEdit(DiaryImageView self) {
                // When the block is already the cover, only the beautify option is offered, since
                // setting it as cover again would change nothing.
                String[] hasPlayButtonMenus = new String[]{"美化图片"};
                String[] noPlayButtonMenus = new String[]{"美化图片", "设为日记封面"};
                if (self.getIsCover()) {
                    noPlayButtonMenus = hasPlayButtonMenus;
                }
                showBottomMenu(noPlayButtonMenus, new OnMenuSelectListener() {
                    @Override
                    public void onSelect(int which, String text) {
                        if (text.equals("美化图片")) {
                            // Stored so refreshCurrentEditImageView can later update this block
                            // with the edited result.
                            currentEditImageView = self;

                            List<DynamicImageModel> list = new ArrayList<>();
                            for (int i = 0; i < modelList.size(); i++) {

                                if (modelList.get(i).imagePath != null) {
                                    // Collects models whose path equals this block's file or
                                    // server path; the list is handed over through a static field
                                    // of ImageDealActivity rather than through the intent.
                                    if (modelList.get(i).imagePath.equals(currentEditImageView.getFilePath()) || modelList.get(i).imagePath.equals(currentEditImageView.getServerPath())) {
                                        list.add(modelList.get(i));
                                    }
                                }

                            }
                            ImageDealActivity.modelList = list;
                            // A server path is preferred as the source image; otherwise the old
                            // file path is used if set, so repeated edits start from the original
                            // rather than from an earlier edited copy.
                            if (ToolUtil.stringNotNull(currentEditImageView.getServerPath())) {
                                Intent intent = new Intent(BaseRichActivity.this, ImageDealActivity.class);
                                ArrayList<String> images = new ArrayList<>();
                                images.add(currentEditImageView.getServerPath());
                                intent.putStringArrayListExtra("imageList", images);
                                // Request code 100 marks the result as coming from the image
                                // editing screen.
                                startActivityForResult(intent, 100);
                            } else {
                                Intent intent = new Intent(BaseRichActivity.this, ImageDealActivity.class);
                                ArrayList<String> images = new ArrayList<>();
                                if (ToolUtil.stringNotNull(currentEditImageView.getOldFilePath())) {
                                    images.add(currentEditImageView.getOldFilePath());
                                } else {
                                    images.add(currentEditImageView.getFilePath());
                                }
                                intent.putStringArrayListExtra("imageList", images);
                                startActivityForResult(intent, 100);
                            }
                        } else if (text.equals("设为日记封面")) {
                            refreshCover(self);
                        }
                    }
                });
            }

            @Override
            public void onDelete(DiaryImageView self) {
                // After removal the cover may be gone, so refreshCover marks the first remaining
                // image when none is marked.
                contentValueList.removeView(self);
                refreshCover();
            }
        });
        // A non-empty preview marks this block as a video.
        if (ToolUtil.stringNotNull(videoPreview)) {
            // A local preview file is rendered by the view itself; otherwise the preview is
            // treated as a remote address, stored as cover and loaded asynchronously, and the
            // block is resized once the bitmap arrives.
            if (new File(videoPreview).exists()) {
                diaryImageView.setVideoCover(videoPreview, new DiaryImageView.OnDiaryListener() {
                    @Override
                    public void onCreate(DiaryImageView self, String rs, Bitmap bitmap) {
                        refreshRichImage(self, rs, bitmap);
                    }
                });
            } else {
                diaryImageView.setCover(videoPreview);
                loaderImage.displayImage(videoPreview, diaryImageView.imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        refreshRichImage(diaryImageView, "success", loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            // Video blocks show the play icon and hide the edit icon.
            diaryImageView.findViewById(R.id.imgPlay).setVisibility(View.VISIBLE);
            diaryImageView.findViewById(R.id.imgEdit).setVisibility(View.GONE);

            diaryImageView.findViewById(R.id.imgPlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a file that exists on this device is opened in the preview screen; any
                    // other path is reported as a network video that cannot be played.
                    if (new File(fileOrServerPath).exists()) {
                        Intent intent = new Intent(BaseRichActivity.this, PreviewVideoActivity.class);
                        intent.putExtra("path", fileOrServerPath);
                        startActivity(intent);
                    } else {
                        showToast("网络视频，无法播放");
                    }
                }
            });

            // The same existence test decides whether the path is stored as a local file or as a
            // server path.
            if (fileOrServerPath != null && new File(fileOrServerPath).exists()) {
                diaryImageView.setFilePath(fileOrServerPath);
            } else {
                diaryImageView.setServerPath(fileOrServerPath);
            }
            diaryImageView.setDuration(videoDuration);
        } else {
            // Looked up by either the current or the old path, so a block created from an edited
            // image still finds its tags.
            final DynamicImageModel dynamicImageModel = getDynamicImageModel(fileOrServerPath);
            if (new File(fileOrServerPath).exists()) {
                diaryImageView.setFilePath(fileOrServerPath, new DiaryImageView.OnDiaryListener() {
                    @Override
                    public void onCreate(DiaryImageView self, String rs, Bitmap bitmap) {
                        refreshRichImage(self, rs, bitmap);
                        // Tags are initialised from the decoded bitmap, and with a null list when
                        // no matching model exists.
                        self.imgTagView.init(bitmap, dynamicImageModel != null ? dynamicImageModel.tagList : null);

                    }
                });
            } else {
                diaryImageView.setServerPath(fileOrServerPath);
                loaderImage.displayImage(fileOrServerPath, diaryImageView.imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        refreshRichImage(diaryImageView, "success", loadedImage);
                        diaryImageView.imgTagView.init(loadedImage, dynamicImageModel != null ? dynamicImageModel.tagList : null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            // Tags on a newly added block start without touch handling.
            diaryImageView.imgTagView.isTouch = false;
        }

        // 末尾的空输入框去掉，图片后面再补一个
        try {
            // Any last child that is not an EditText makes the cast throw; the exception is
            // caught, so nothing is removed. The hint box is never removed here, even when empty.
            EditText tail = (EditText) contentValueList.getChildAt(contentValueList.getChildCount() - 1);
            if (tail != hintEditText && ToolUtil.stringIsNull(tail.getText().toString())) {
                contentValueList.removeView(tail);
            }
        } catch (Exception e) {

        }
        contentValueList.addView(diaryImageView);
        // With children present, this resets every box's minimum height to 0 and, unless isUpdate
        // is set, appends an empty 70dp box after the new block.
        attachContentValueList(null);
        try {

            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {

        }
        return diaryImageView;
    }

    /**
     * Returns the first model whose current or old path equals the given path, or null when none
     * matches or modelList is empty.
     */
    public DynamicImageModel getDynamicImageModel(String imagePath) {
        for (int i = 0; i < modelList.size(); i++) {

            if ((modelList.get(i).imagePath != null && modelList.get(i).imagePath.equals(imagePath))
                    || (modelList.get(i).oldImagePath != null && modelList.get(i).oldImagePath.equals(imagePath))) {
                return modelList.get(i);
            }
        }
        return null;
    }

    /**
     * The parameter is only used when the layout is empty, to create the 400dp hint box; otherwise
     * the boxes shrink to their content height and a 70dp trailing box with an empty hint is
     * added.
     */
    private void attachContentValueList(String defHintTextParam) {
        if (contentValueList.getChildCount() > 0) {
            for (int i = 0; i < contentValueList.getChildCount(); i++) {
                if (contentValueList.getChildAt(i) instanceof EditText) {
                    ((EditText) contentValueList.getChildAt(i)).setMinHeight(0);
                }
            }
            if (!isUpdate) {
                addEditText(ToolUtil.dip2px(this, 70), "");
            }
        } else {
            hintEditText = addEditText(ToolUtil.dip2px(this, 400), defHintTextParam);
        }
    }

    /**
     * Clears the cover mark and icon on every image block, then marks the given one, so at most
     * one block stays marked.
     */
    private void refreshCover(DiaryImageView self) {
        if (!needSetCover) {
            return;
        }
        if (contentValueList.getChildCount() > 0) {
            for (int i = 0; i < contentValueList.getChildCount(); i++) {
                if (contentValueList.getChildAt(i) instanceof DiaryImageView) {
                    DiaryImageView imageView = (DiaryImageView) contentValueList.getChildAt(i);
                    imageView.setIsCover(false);
                    imageView.findViewById(R.id.imgCoverIcon).setVisibility(View.GONE);
                }
            }
        }
        self.setIsCover(true);
        self.findViewById(R.id.imgCoverIcon).setVisibility(View.VISIBLE);
    }

    /**
     * Returns true at the first block already marked as cover and shows its icon; icons on blocks
     * before it are hidden, and blocks after it are not touched.
     */
    private boolean hasSetCover() {
        if (contentValueList.getChildCount() > 0) {
            for (int i = 0; i < contentValueList.getChildCount(); i++) {
                if (contentValueList.getChildAt(i) instanceof DiaryImageView) {
                    DiaryImageView imageView = (DiaryImageView) contentValueList.getChildAt(i);
                    if (imageView.getIsCover()) {
                        imageView.findViewById(R.id.imgCoverIcon).setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        imageView.findViewById(R.id.imgCoverIcon).setVisibility(View.GONE);
                    }
                }
            }
        }
        return false;
    }

    /**
     * When no block is marked, the first DiaryImageView in layout order becomes the cover; with no
     * image blocks nothing changes.
     */
    public void refreshCover() {
        if (!needSetCover) {
            return;
        }

        if (hasSetCover()) {
            return;
        }

        if (contentValueList.getChildCount() > 0) {
            for (int i = 0; i < contentValueList.getChildCount(); i++) {
                if (contentValueList.getChildAt(i) instanceof DiaryImageView) {
                    DiaryImageView imageView = (DiaryImageView) contentValueList.getChildAt(i);
                    imageView.setIsCover(true);
                    imageView.findViewById(R.id.imgCoverIcon).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    protected EditText addEditText(int minHeight, String defHintText) {
        return addEditText(minHeight, "", defHintText);
    }

    /**
     * Non-empty content hides the hint box, so hintEditText must already exist when content is
     * passed. Every new box is appended at the end of the layout.
     */
    protected EditText addEditText(int minHeight, String content, String defHintText) {
        if (ToolUtil.stringNotNull(content)) {
            hintEditText.setVisibility(View.GONE);
        }
        final EditText editText = new EditText(this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setMinHeight(minHeight);
        editText.setHint(defHintText);
        editText.setText(content);
        editText.setGravity(Gravity.TOP);
        editText.setBackgroundColor(getResources().getColor(R.color.white));
        editText.setPadding(dp15, dp10, dp15, 0);
        // Text size is read in pixels from the dimension resource, which is why COMPLEX_UNIT_PX is
        // used.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_text_size_big1));
        // Both click and focus gain update focusEditText, so the delete key always acts on the box
        // the user last touched.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusEditText = editText;
            }
        });
        editText.setClickable(true);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    focusEditText = (EditText) view;
                }
            }
        });

        contentValueList.addView(editText);

        return editText;
    }

    protected void refreshCurrentEditImageView(String path) {
        if (currentEditImageView != null) {
            // The current file path is kept as the old path before it is replaced, so the block
            // records what the edit started from.
            currentEditImageView.setOldFilePath(currentEditImageView.getFilePath());
            currentEditImageView.setFilePath(path, new DiaryImageView.OnDiaryListener() {
                @Override
                public void onCreate(DiaryImageView self, String rs, Bitmap bitmap) {
                    refreshRichImage(self, rs, bitmap);
                }
            });
        }
    }

    /**
     * Takes both paths from the model and then reloads tags by the new image path; tags are set to
     * a null list when no model matches.
     */
    protected void refreshCurrentEditImageView(DynamicImageModel model) {
        if (currentEditImageView != null) {
            currentEditImageView.setOldFilePath(model.oldImagePath);
            currentEditImageView.setFilePath(model.imagePath, new DiaryImageView.OnDiaryListener() {
                @Override
                public void onCreate(DiaryImageView self, String rs, Bitmap bitmap) {
                    refreshRichImage(self, rs, bitmap);
                }
            });
            currentEditImageView.imgTagView.isTouch = false;
            DynamicImageModel dynamicImageModel = getDynamicImageModel(model.imagePath);
            currentEditImageView.imgTagView.init(dynamicImageModel != null ? dynamicImageModel.tagList : null);
        }

    }

    /**
     * Any result other than "success" is shown to the user as a toast. Images are scaled to full
     * screen width with the height kept in proportion, using integer arithmetic: a 540x960 bitmap
     * on a 1080 pixel screen gets height 960*1080/540 = 1920. Blocks with a cover are shown at
     * full width and a fixed 230dp height, cropped to fill.
     */
    private void refreshRichImage(DiaryImageView self, String rs, Bitmap bitmap) {
        if (rs.equals("success")) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            int showImageHeight = imageHeight;
            int showImageWidth = imageWidth;

            if (ToolUtil.stringIsNull(self.getCover())) {
                if (bitmap.getWidth() > screenWidth) {

                    showImageWidth = screenWidth;
                    showImageHeight = imageHeight * showImageWidth / imageWidth;
                } else {
                    showImageWidth = screenWidth;
                    showImageHeight = imageHeight * showImageWidth / imageWidth;
                }
            } else {
                showImageWidth = screenWidth;
                showImageHeight = ToolUtil.dip2px(this, 230);
            }

            self.setImageBitmap(bitmap);
            self.setScaleType(ImageView.ScaleType.CENTER_CROP);
            self.setLayoutParams(new LinearLayout.LayoutParams(showImageWidth, showImageHeight));
        } else {
            showToast(rs);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reads the key code from the event itself rather than from the keyCode parameter.
        int keyCode2 = event.getKeyCode();
        if (keyCode2 == KeyEvent.KEYCODE_DEL) {// 如果删除键事件
            // Only an empty focused box triggers removal. When the child above is a box, the
            // focused box is deleted and focus and the keyboard move up; when it is an image
            // block, that block is removed and the empty box stays.
            if (focusEditText != null && ToolUtil.stringIsNull(focusEditText.getText().toString())) {
                try {
                    int index = getViewIndex(focusEditText) - 1;
                    View v = contentValueList.getChildAt(index);
                    if (v instanceof EditText) {
                        EditText topEditText = (EditText) v;
                        contentValueList.removeView(focusEditText);
                        topEditText.requestFocus();
                        topEditText.requestFocusFromTouch();
                        showInput(topEditText);
                        focusEditText = topEditText;
                    } else if (v instanceof DiaryImageView) {
                        contentValueList.removeViewAt(index);
                    }
                    // The event is consumed here by returning false without calling super, after
                    // refreshCover re-marks a cover if the removed block held it.
                    refreshCover();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs when the focused box is not empty, or when the removal above threw. If no box
            // has text and no image block remains, the hint box is shown again.
            boolean hasValue = false;
            try {
                for (int i = 0; i < contentValueList.getChildCount(); i++) {
                    if (contentValueList.getChildAt(i) instanceof EditText) {
                        EditText editText = (EditText) contentValueList.getChildAt(i);
                        if (ToolUtil.stringNotNull(editText.getText().toString())) {
                            hasValue = true;
                            break;
                        }
                    } else if (contentValueList.getChildAt(i) instanceof DiaryImageView) {
                        hasValue = true;
                        break;
                    }
                }
                if (!hasValue) {
                    hintEditText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Returns the child's position in contentValueList, or -1 when it is not a child.
     */
    private int getViewIndex(View currentView) {
        for (int i = 0; i < contentValueList.getChildCount(); i++) {
            if (contentValueList.getChildAt(i).equals(currentView)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both buttons close the shared dialog before running their callback, so a callback may open a
     * new dialog safely.
     */
    public void showLinkProduct(final onDialogClick onOkDialogClick, final onDialogClick onCancelDialogClick) {
        View view = getLayoutInflater().inflate(R.layout.day_book_diary_add_confirm, null);

        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                onOkDialogClick.onClick();
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                onCancelDialogClick.onClick();
            }
        });
        dialog = showDialog(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Integer division comes first: on a 1080 pixel screen, 1080/7 = 154, times 6 gives 924
        // pixels wide.
        layoutParams.width = (screenWidth / 7 * 6);
        dialog.getWindow().setAttributes(layoutParams);
        // A fully transparent window background lets only the inflated layout's own background
        // show.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dialog.getWindow().setBackgroundDrawable(dw);

    }
}
