/*
 * Drives a screen for composing and posting a dynamic post that carries either up to six tagged
 * images or one video with a cover, plus a title, text with @-mentions, and an optional topic,
 * location and type. On creation it opens the media picker right away. Every child screen is
 * started with request code 100, so onActivityResult routes on the result code alone and chains
 * screens together: the image picker leads to ImageDealActivity, and the video picker leads to the
 * cover screen. imageList and modelList hold the chosen images index for index, and
 * refreshImageViewList redraws the thumbnail row from them or from the video fields. submit runs
 * SubmitTask, which uploads the files one by one, posts the form and then finishes the activity.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.model.DynamicImageModel;
import com.lorrorix.kingsuper.activity.dynamic.model.ImgTag;
import com.lorrorix.kingsuper.activity.dynamic.view.KeyboardLayout;
import com.lorrorix.kingsuper.activity.dynamic.view.MsgEditText;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.SelectLocationActivity;
import com.lorrorix.kingsuper.activity.util.SelectTopicTitleActivity;
import com.lorrorix.kingsuper.activity.util.video.PreviewVideoActivity;
import com.lorrorix.kingsuper.activity.util.video.SetVideoCoverActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.FileTaskModel;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.pictag.ImageTag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.google.gson.Gson;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.article.ArticleImagePreviewActivity;

public class AddDynamicActivity extends BaseActivity {
    EditText txtDynamicTitle;
    TextView txtDynamicType;
    MsgEditText txtContent;
    LinearLayout contentImageList;
    ImageView imgAdd;
    KeyboardLayout rootView;
    AutoLinefeedLayout contentHuati;
    AutoLinefeedLayout contentAtFriendList;
    TextView txtLocation;
    TextView txtTopicTitle;
    /**
     * Loads image thumbnails from local files, with default_image_01 as the placeholder.
     */
    AsyncLoader loader;
    LocationInfo locationInfo;
    /**
     * Video state, set together by showVideo; a non-empty videoPath switches the screen, the
     * picker options and SubmitTask into video mode.
     */
    String videoPath = null;
    String videoCover = null;
    /**
     * Duration kept as a string because it is sent as-is in smdVideoLength; it is parsed back to
     * an int only for the preview screen.
     */
    String videoDuration = "";
    /**
     * Holds at most one topic map in practice, because every topic result clears the list before
     * adding; its "topicTitle" value is shown and submitted.
     */
    List<Map<String, String>> topicTitleList = new ArrayList<Map<String, String>>();
    /**
     * Local paths of the chosen images in display order; the files at these paths are deleted in
     * finish and onDestroy, and the list must stay index-aligned with modelList.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    List<String> atUserIds = new ArrayList<>();
    List<String> atUserNames = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    /**
     * Per-image data (current path, old path, tags) taken from the static
     * ImageDealActivity.modelList; SubmitTask reads modelList.get(i) for each imageList index i.
     */
    List<DynamicImageModel> modelList = null;
    /**
     * Selected type map; its "stName" is displayed and its "stId" is submitted, with an empty
     * string sent when no type is chosen.
     */
    Map<String, String> type = null;
    /**
     * Set only when the picker is opened automatically from onCreate; an unrecognised result code
     * while it still holds SelectImageActivity finishes the screen, so backing out of the first
     * pick closes the whole screen.
     */
    private Class runIntentClass = null;
    boolean isGetLocationFlag = false;//是否已经获取地址

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add);

        // Clears selection state held in static fields by the picker and the image editor, so a
        // new post does not start with a previous post's images; exceptions are swallowed, so a
        // failed clear does not stop setup.
        try {
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {
        }

        try {
            ImageDealActivity.modelList.clear();
        } catch (Exception e) {
        }
        txtTopicTitle = (TextView) findViewById(R.id.txtTopicTitle);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtDynamicType = (TextView) findViewById(R.id.txtDynamicType);
        txtDynamicTitle = (EditText) findViewById(R.id.txtDynamicTitle);
        rootView = (KeyboardLayout) findViewById(R.id.rootView);
        // The bottom bar contentButtom is shown only while the soft keyboard is up, and is also
        // hidden by the back callback on txtContent below.
        rootView.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
            @Override
            public void onKeyboardStateChanged(boolean isShow, int keyboardHeight) {
                if (isShow) {
                    findViewById(R.id.contentButtom).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.contentButtom).setVisibility(View.GONE);
                }
            }

        });
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        txtContent = (MsgEditText) findViewById(R.id.txtContent);
        txtContent.setBackListener(new MsgEditText.BackListener() {
            @Override
            public void back(TextView v) {
                findViewById(R.id.contentButtom).setVisibility(View.GONE);
            }
        });
        contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        contentHuati = (AutoLinefeedLayout) findViewById(R.id.contentHuati);
        contentAtFriendList = (AutoLinefeedLayout) findViewById(R.id.contentAtFriendList);

        // A topic passed in by the caller is pre-selected, and it shows in the same way as one
        // picked later through selectTopicTitle.
        String topicTitle = getIntent().getStringExtra("topicTitle");
        if (ToolUtil.stringNotNull(topicTitle)) {
            topicTitleList.add(ToolUtil.createMap("topicTitle", topicTitle));
            refreshTopicTitle();
        }

        // Passing null marks this as the automatic first pick (see runIntentClass), so the screen
        // opens straight into media selection.
        showAddOption(null);
    }

    public void saveLocal(View v) {
        showToast("暂未开放");
    }

    @Override
    public void onLocation(LocationInfo model, boolean isFirst) {
        super.onLocation(model, isFirst);
        locationInfo = model;
        if (locationInfo != null) {
            isGetLocationFlag = true;
            refreshLocation();
        }
    }

    public void selectLocation(View v) {
        Intent it = new Intent(this, SelectLocationActivity.class);
        // Passes the current coordinates, when known, so the location picker can start from them;
        // its answer comes back as SelectLocationActivity.RESULT_CODE_SELECT_OK.
        if (locationInfo != null) {
            it.putExtra("lat", locationInfo.getLat());
            it.putExtra("lng", locationInfo.getLng());
        }
        startActivityForResult(it, 100);
    }

    public void selectTopicTitle(View v) {
        Intent it = new Intent(this, SelectTopicTitleActivity.class);
        startActivityForResult(it, 100);
    }

    /**
     * Opens the picker with request code 100. Once an image or video is already chosen, video is
     * turned off so the post cannot mix the two. In the else branch imageList is empty, so max
     * works out to 6 - 0 = 6.
     */
    public void showAddOption(View v) {
        if (v == null) {
            runIntentClass = SelectImageActivity.class;
        }
        Intent it = new Intent(this, SelectImageActivity.class);
        if (imageList.size() > 0 || ToolUtil.stringNotNull(videoPath)) {
            it.putExtra("max", 6);
            it.putExtra("showVideo", false);
        } else {
            it.putExtra("max", 6 - imageList.size());
            it.putExtra("showVideo", true);
        }

        startActivityForResult(it, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    public void selectAtFriend(View v) {
        Intent it = new Intent(this, SelectAtFriendActivity.class);
        // Sends the ids already mentioned in the text so the friend picker can reflect the current
        // selection.
        it.putExtra("atUserIds2", txtContent.getUserIdString());
        startActivityForResult(it, 100);
    }

    public void hideInput(View v) {
        hideInput(txtContent);
    }

    /**
     * Switching to video drops all images, because a post holds one kind of media; the row is then
     * redrawn in video mode.
     */
    private void showVideo(String videoPath, String videoCover, String videoDuration) {
        this.videoPath = videoPath;
        this.videoCover = videoCover;
        this.videoDuration = videoDuration;
        imageList.clear();
        refreshImageViewList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果编辑图片删除了所有图片文件
        if (resultCode == ArticleImagePreviewActivity.RESULT_CODE_DELETE_IMAGE) {
            // Removes the deleted paths from imageList. If nothing is left, the screen finishes,
            // because the post needs media.
            ArrayList<String> deleteImageList = data.getStringArrayListExtra("deleteImageList");
            if (deleteImageList != null && deleteImageList.size() > 0) {
                imageList.removeAll(deleteImageList);
                if (imageList.size() <= 0) {
                    finish();
                }
                refreshImageViewList();
            }
            return;
        }//图片编辑tag
        else if (resultCode == SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK) {
            // The picker's result intent, with its selection extras, is re-targeted and sent on to
            // ImageDealActivity, where tags are edited before the images come back as
            // RESULT_CODE_DEAL_OK.
            data.setClass(this, ImageDealActivity.class);
            startActivityForResult(data, 100);
            return;
        }//添加图片
        else if (resultCode == ImageDealActivity.RESULT_CODE_DEAL_OK) {
            // Takes the edited list from the static field and rebuilds imageList from each model's
            // imagePath, which keeps both lists the same length and in the same order.
            this.modelList = ImageDealActivity.modelList;
            imageList.clear();
            for (DynamicImageModel tmpModel : modelList) {
                imageList.add(tmpModel.imagePath);
            }
            refreshImageViewList();
        }//修改图片
        else if (resultCode == ArticleImagePreviewActivity.RESULT_CODE_REFRESH_IMAGE) {
            // Replaces imageList with the list sent back by the preview screen, while modelList is
            // left unchanged.
            imageList = data.getStringArrayListExtra("imageList");
            refreshImageViewList();
        }//设置视频封面
        else if (resultCode == SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK) {
            // A picked video goes on to the cover screen, whose answer comes back as
            // SetVideoCoverActivity.RESULT_CODE_SELECT_OK.
            Intent intent = new Intent(this, SetVideoCoverActivity.class);
            intent.putExtra("path", data.getStringExtra("path"));
            intent.putExtra("duration", data.getIntExtra("duration", 0));
            startActivityForResult(intent, 100);
            return;
        } else if (resultCode == SetVideoCoverActivity.RESULT_CODE_SELECT_OK) {
            // The int duration is turned into a string, for example 15 becomes "15", to match
            // videoDuration.
            showVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");
        }//选择视频
        else if (resultCode == 3229091) {
            showVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");
        }//选择艾特好友
        else if (resultCode == SelectAtFriendActivity.RESULT_CODE_SELECT_OK) {
            // The picker returns a JSON list of user maps; addAtUserInfo inserts only those not
            // already mentioned.
            String atListString = data.getStringExtra("data");
            List<Map<String, String>> mapList = ToolUtil.jsonToList(atListString);
            addAtUserInfo(mapList);
        }//选择地址
        else if (resultCode == SelectLocationActivity.RESULT_CODE_SELECT_OK) {
            // Builds the location from the returned extras. It replaces any automatic location,
            // but isGetLocationFlag is not changed here.
            locationInfo = new LocationInfo(getIntentData(data));
            refreshLocation();
        }//图片选择的视频
        else if (resultCode == PreviewVideoActivity.RESULT_CODE_OK) {
            showVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");
        }//选择话题
        else if (resultCode == SelectTopicTitleActivity.RESULT_CODE_SELECT_OK) {
            // An empty or missing map clears the topic, so the refresh below resets the topic row
            // to its unselected look.
            Map<String, String> map = getIntentData(data);
            topicTitleList.clear();
            if (map != null && map.size() > 0) {
                topicTitleList.add(map);
            }
            refreshTopicTitle();
        }//选择类型
        else if (resultCode == SelectTypeActivity.RESULT_CODE_SELECT_OK) {
            type = getIntentData(data);
            refreshDynamicType();
        } else {
            // Any other result, such as a cancel, closes the screen only if this result answers
            // the automatic first pick.
            if (runIntentClass != null) {
                if (runIntentClass.equals(SelectImageActivity.class)) {
                    finish();
                }
            }
        }
        runIntentClass = null;
    }

    //刷新话题
    private void refreshTopicTitle() {
        // Shows the first topic in blue with the pressed icon, or clears the text and restores the
        // normal icon when there is none.
        if (topicTitleList != null && topicTitleList.size() > 0) {
            txtTopicTitle.setText(topicTitleList.get(0).get("topicTitle"));
            txtTopicTitle.setTextColor(getResources().getColor(R.color.blue_text));
            ((ImageView) findViewById(R.id.imgArticle01)).setImageDrawable(getResources().getDrawable(R.drawable.icon_article_01_pressed));
        } else {
            txtTopicTitle.setText("");
            txtTopicTitle.setTextColor(getResources().getColor(R.color.black_text));
            ((ImageView) findViewById(R.id.imgArticle01)).setImageDrawable(getResources().getDrawable(R.drawable.icon_article_01_normal));
        }
    }

    //刷新地址位置
    private void refreshLocation() {
        // The location counts as shown only when it has a non-empty POI name; coordinates alone
        // leave the row in its unselected state.
        if (locationInfo != null && ToolUtil.stringNotNull(locationInfo.getPoiName())) {
            txtLocation.setText(locationInfo.getPoiName());
            txtLocation.setTextColor(getResources().getColor(R.color.blue_text));
            ((ImageView) findViewById(R.id.imgArticle02)).setImageDrawable(getResources().getDrawable(R.drawable.icon_article_02_pressed));
        } else {
            txtLocation.setText("");
            txtLocation.setTextColor(getResources().getColor(R.color.black_text));
            ((ImageView) findViewById(R.id.imgArticle02)).setImageDrawable(getResources().getDrawable(R.drawable.icon_article_02_normal));
        }
    }

    //刷新动态类型
    private void refreshDynamicType() {
        // A type counts as selected only when its map has a non-empty "stName".
        if (type != null && type.size() > 0 && ToolUtil.stringNotNull(type.get("stName"))) {
            txtDynamicType.setText(type.get("stName"));
            txtDynamicType.setTextColor(getResources().getColor(R.color.blue_text));
            ((ImageView) findViewById(R.id.imgArticle03)).setImageDrawable(getResources().getDrawable(R.drawable.icon_article_03_pressed));
        } else {
            txtDynamicType.setText("");
            txtDynamicType.setTextColor(getResources().getColor(R.color.black_text));
            ((ImageView) findViewById(R.id.imgArticle03)).setImageDrawable(getResources().getDrawable(R.drawable.icon_article_03_normal));
        }
    }

    /**
     * Redraws the media row from state. In video mode the first child shows the cover and the add
     * button is hidden. Otherwise each of the first imageList.size() children shows one image,
     * which requires the layout to have at least that many children.
     */
    private void refreshImageViewList() {
        //尚未获取位置时先定位
        if (!isGetLocationFlag) {
            // Each redraw asks for the location again until onLocation has delivered a non-null
            // one.
            getCurrentLocation();
        }
        //如果有视频
        if (ToolUtil.stringNotNull(videoPath)) {
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
            RequestOptions options = RequestOptions.frameOf(10);
            options.transform(new BitmapTransformation() {
                @Override
                public void updateDiskCacheKey(MessageDigest messageDigest) {
                    try {
                        messageDigest.update((getPackageName() + "RotateTransform").getBytes("utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                    return toTransform;
                }
            });
            // The first child doubles as the video tile; tapping it opens a preview without the
            // right-hand button.
            contentImageList.getChildAt(0).setVisibility(View.VISIBLE);
            ImageView imgVideo = (ImageView) contentImageList.getChildAt(0);
            Glide.with(this).load(ToolUtil.getContentUri(this, videoCover)).into(imgVideo);

            contentImageList.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int duration = 0;
                    try {
                        // If videoDuration does not parse, for example when it is empty, the
                        // preview gets a duration of 0.
                        duration = Integer.parseInt(videoDuration);
                    } catch (Exception e) {
                    }
                    Intent it = new Intent(AddDynamicActivity.this, PreviewVideoActivity.class);
                    it.putExtra("path", videoPath);
                    it.putExtra("duration", duration);
                    it.putExtra("showRightButton", false);
                    startActivityForResult(it, 100);
                }
            });
        } else {
            // Hides every child, including imgAdd, then shows only as many image tiles as there
            // are images, so tiles left over from a longer list do not linger.
            for (int i = 0; i < contentImageList.getChildCount(); i++) {
                contentImageList.getChildAt(i).setVisibility(View.GONE);
            }

            for (int i = 0; i < imageList.size(); i++) {
                // A child whose id is imgAdd is never used as an image tile.
                if (contentImageList.getChildAt(i).getId() != R.id.imgAdd) {
                    ImageView img = (ImageView) contentImageList.getChildAt(i);
                    contentImageList.getChildAt(i).setVisibility(View.VISIBLE);
                    // Copies the loop index into a final variable so each tile's listener refers
                    // to its own image.
                    final int index = i;
                    contentImageList.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBottomMenu(new String[]{"编辑", "删除"}, new OnMenuSelectListener() {
                                @Override
                                public void onSelect(int selectIndex, String item) {
                                    //编辑
                                    if (selectIndex == 0) {
                                        Intent intent = new Intent(AddDynamicActivity.this, ImageDealActivity.class);
                                        // The editor reads the current models from the static
                                        // field and opens at the tapped image; it answers with
                                        // RESULT_CODE_DEAL_OK.
                                        ImageDealActivity.modelList = modelList;
                                        intent.putExtra("selectIndex", index);
                                        intent.putStringArrayListExtra("imageList", imageList);
                                        startActivityForResult(intent, 100);
                                    }
                                    //删除
                                    if (selectIndex == 1) {
                                        //先删除之前对话框中的
                                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.get(index));
                                        // Removes both the current and the original path from the
                                        // picker's static selection so the picker no longer counts
                                        // this image, then removes index from modelList and
                                        // imageList together to keep them aligned.
                                        ImageSelectorActivity2.mSelectImageStatic.remove(modelList.get(index).oldImagePath);
                                        //做好准备同时删除
                                        modelList.remove(index);
                                        imageList.remove(index);
                                        refreshImageViewList();
                                    }
                                }
                            });
                        }
                    });
                    loader.displayImageWithFile(imageList.get(i), img);
                }
            }
            // At six images the add button is hidden. For example, with 5 images it stays visible,
            // and with 6 it goes away.
            if (imageList.size() >= 6) {
                imgAdd.setVisibility(View.GONE);
            } else {
                imgAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the files behind the remaining image paths. File.delete returns false without
        // throwing when the file is already gone, so running this after finish has done the same
        // is harmless.
        for (int i = 0; i < imageList.size(); i++) {
            new File(imageList.get(i)).delete();
        }
    }

    /**
     * Skips users whose id already appears in the comma-separated id string from txtContent. For
     * example, if the text holds "12,34" and the picker returns 34 and 56, only 56 gets a new @
     * span.
     */
    private void addAtUserInfo(List<Map<String, String>> mapList) {
        if (mapList != null && mapList.size() > 0) {
            List<Map<String, String>> newMapList = new ArrayList<>();
            for (Map<String, String> mapItem : mapList) {
                //如果之前不包含userId，就加
                if (!Arrays.asList(txtContent.getUserIdString().split(",")).contains(mapItem.get("userId"))) {
                    newMapList.add(mapItem);
                }
            }
            for (int i = 0; i < newMapList.size(); i++) {
                Map<String, String> map = newMapList.get(i);
                txtContent.addAtSpan("@", map.get("userNickName"), map.get("userId"));
            }
        }
    }

    private void refreshAtUserInfo(List<Map<String, String>> mapList) {
        atUserIds.clear();
        atUserNames.clear();
        //删除除了btnAt之外的所有子布局
        for (int i = 0; i < contentAtFriendList.getChildCount(); i++) {
            if (contentAtFriendList.getChildAt(i).getId() != R.id.btnAt) {
                contentAtFriendList.removeView(contentAtFriendList.getChildAt(i));
            }
        }
        if (mapList != null && mapList.size() > 0) {
            for (int i = 0; i < mapList.size(); i++) {
                final Map<String, String> map = mapList.get(i);
                final View item = getLayoutInflater().inflate(R.layout.article_add_at_friend_item, null);
                ImageView view = (ImageView) item.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), view);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentAtFriendList.removeView(item);
                        atUserIds.remove(map.get("userId"));
                        atUserNames.remove(map.get("userNickName"));
                    }
                });
                contentAtFriendList.addView(item, 0);
                atUserIds.add(map.get("userId"));
                atUserNames.add(map.get("userNickName"));
            }
        }
    }

    public void selectType(View v) {
        Intent it = new Intent(this, SelectTypeActivity.class);
        startActivityForResult(it, 100);
    }

    public void submit(View v) {
        // Posting requires either a video path or at least one image; otherwise a toast is shown
        // and no task starts.
        if (ToolUtil.stringIsNull(videoPath) && (imageList == null || imageList.size() <= 0)) {
            showToast("请选择发布照片或视频");
            return;
        }

        SubmitTask task = new SubmitTask();
        showWaitTranslate("正在提交...");
        task.execute();
    }

    //结束时删除图片文件
    @Override
    public void finish() {
        for (int i = 0; i < imageList.size(); i++) {
            new File(imageList.get(i)).delete();
        }
        super.finish();
    }

    //提交动态
    class SubmitTask extends AsyncTask {
        /**
         * Set only in video mode. It carries the video path, the cover and, after a successful
         * post, the returned smdId to the upload task that the broadcast starts.
         */
        FileTaskModel fileTaskModel;
        /**
         * Extra data saved for the upload task. In image mode "img" ends up as the URL of the last
         * image uploaded.
         */
        Map<String, String> successData = new HashMap<>();

        @Override
        public String doInBackground(String params[]) {
            try {
                String imgs = "";
                String mainImgSize = "";
                String mainImg = "";
                // Reused for every upload under the same "file" key, so each request carries
                // exactly one file.
                Map<String, Object> fileMapList = new HashMap<>();
                //开始发布消息
                Map<String, String> propertyMap = new HashMap<>();
                List<ImgTag> imgTagList = new ArrayList<>();
                List<Map<String, String>> imgJsonList = new ArrayList<>();
                String url = "";
                // In video mode only the cover image is uploaded here. Its URL becomes both
                // smdImgs and smdMainImg, and the video file itself goes to fileTaskModel for
                // later upload.
                if (ToolUtil.stringNotNull(videoPath)) {
                    url = "apiMyDynamic/addMyDynamicByVideo";
                    fileTaskModel = new FileTaskModel();
                    fileTaskModel.setVideoPath(videoPath);
                    successData.put("videoCover", videoCover);
                    successData.put("img", videoCover);
                    fileTaskModel.setVideoCover(videoCover);
                    fileMapList.put("file", new File(videoCover));
                    ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMapList);
                    if (result.isSuccess()) {
                        imgs = result.getMapList().get("url");
                        mainImgSize = ToolUtil.getImageSizeForIOS(videoCover);
                        mainImg = result.getMapList().get("url");
                    } else {
                        return result.getMessage();
                    }
                } else {
                    url = "apiMyDynamic/addMyDynamicByImgTag";
                    if (imageList != null && imageList.size() > 0) {
                        for (int i = 0; i < imageList.size(); i++) {
                            String adapterTmpImagePath = imageList.get(i);
                            // Uploads the model's imagePath, but measures the size from the
                            // imageList path at the same index, which relies on the two lists
                            // being aligned.
                            DynamicImageModel item = modelList.get(i);
                            Map<String, String> map = new HashMap<>();
                            fileMapList.put("file", new File(item.imagePath));
                            ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMapList);
                            // If any upload fails, the method returns that server message at once;
                            // images already uploaded stay uploaded and the post is not sent.
                            if (result.isSuccess()) {
                                successData.put("img", result.getMapList().get("url"));
                                map.put("imgUrl", result.getMapList().get("url"));
                                map.put("imgSize", ToolUtil.getImageSizeForIOS(adapterTmpImagePath));
                                //获取ImgUrl
                                imgs += result.getMapList().get("url") + ",";
                                //获取mainImgSize
                                if (ToolUtil.stringIsNull(mainImg)) {
                                    mainImgSize = ToolUtil.getImageSizeForIOS(adapterTmpImagePath);
                                    mainImg = result.getMapList().get("url");
                                }
                                // Each tag on the image becomes an ImgTag pointing at this image's
                                // uploaded URL, with its x and y turned into strings.
                                if (item.tagList != null && item.tagList.size() > 0) {
                                    for (int j = 0; j < item.tagList.size(); j++) {
                                        ImgTag imgTag = new ImgTag();
                                        ImageTag tmpTag = item.tagList.get(j);
                                        imgTag.setDataId(tmpTag.dataId);
                                        imgTag.setDataName(tmpTag.text);
                                        imgTag.setImgUrl(result.getMapList().get("url"));
                                        imgTag.setLat(tmpTag.lat);
                                        imgTag.setLng(tmpTag.lng);
                                        imgTag.setPx("" + tmpTag.x);
                                        imgTag.setPy("" + tmpTag.y);
                                        imgTag.setType(tmpTag.type);
                                        imgTag.setDirectionFlag(tmpTag.direction);
                                        imgTagList.add(imgTag);
                                    }
                                }

                                imgJsonList.add(map);
                            } else {
                                return result.getMessage();
                            }
                        }
                        //通过subSting方法获得不含最后一个字符的子字符串
                        imgs = imgs.substring(0, imgs.length() - 1);
                    }
                }

                //拼接话题title
                String topicTitle = "";
                if (topicTitleList != null && topicTitleList.size() > 0) {
                    for (Map<String, String> item : topicTitleList) {
                        topicTitle += item.get("topicTitle") + ",";
                    }
                    // Joins the topic titles with commas and drops the trailing comma in the same
                    // way as imgs.
                    topicTitle = topicTitle.substring(0, topicTitle.length() - 1);
                }
                // The mentioned user ids come from the spans in the text, not from the atUserIds
                // field.
                propertyMap.put("atUserIds", txtContent.getUserIdString());
                propertyMap.put("smdImgs", imgs);
                propertyMap.put("smdImgsJson", ToolUtil.listToJson(imgJsonList));
                propertyMap.put("smdVideoLength", videoDuration);
                propertyMap.put("userId", getCurrentUserId());

                propertyMap.put("title", txtDynamicTitle.getText().toString());
                successData.put("content", txtContent.getText().toString());
                successData.put("userNickName", getCurrentUser().getUserNickName());

                propertyMap.put("smdContent", txtContent.getText().toString());
                // The post type is "1" by default and "2" when a topic is set.
                propertyMap.put("smdType", "1");
                if (ToolUtil.stringNotNull(topicTitle)) {
                    propertyMap.put("smdType", "2");
                }
                propertyMap.put("topicTitle", topicTitle);
                // Location fields are sent only when a location is known; otherwise they are left
                // out of the request.
                if (locationInfo != null) {
                    propertyMap.put("siteName", locationInfo.getPoiName());
                    propertyMap.put("lng", locationInfo.getLng() + "");
                    propertyMap.put("lat", locationInfo.getLat() + "");
                }
                if (type != null && type.size() > 0) {
                    propertyMap.put("stId", type.get("stId"));
                } else {
                    propertyMap.put("stId", "");
                }
                propertyMap.put("smdMainImg", mainImg);
                propertyMap.put("smdMainImgSize", mainImgSize);
                // Tags from every image are sent as one JSON array, each tag linked to its image
                // by imgUrl.
                propertyMap.put("imgTagJson", new Gson().toJson(imgTagList));
                ActionResult result = HttpUtil.doPost(url, propertyMap);
                if (result.isSuccess()) {
                    if (fileTaskModel != null) {
                        // Keeps the new post id so the deferred video upload can attach the video
                        // to this post.
                        fileTaskModel.setSmdId(result.getMapList().get("smdId"));
                    }
                    return "success";
                } else {
                    return result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a network or file error, becomes this generic failure
                // text instead of crashing the task.
                return "提交失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the wait dialog that submit opened, whatever the result.
            hideWait();
            if (result.equals("success")) {

                // For a video post, the task model and successData are saved as JSON under fixed
                // keys before the broadcast, so whatever receives it can read them back.
                if (fileTaskModel != null) {
                    DataUtil.putString(AddDynamicActivity.this, "DATA_KEY_UPLOAD_FILE_TASK", ToolUtil.mapToJson(fileTaskModel.toMap()));
                    DataUtil.putString(AddDynamicActivity.this, "DATA_KEY_SUCCESS_DATA", ToolUtil.mapToJson(successData));
                    Intent it = new Intent("ACTION_UPLOAD_FILE_MODEL_TASK");
                    sendBroadcast(it);
                }
                // Finishing also deletes the local image files that were just uploaded.
                finish();
            } else {
                showToast(result);
            }
        }
    }

}
