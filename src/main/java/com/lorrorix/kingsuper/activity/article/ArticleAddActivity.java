/*
 * Lets the user compose a post of text plus up to six images or a single video, with an optional
 * topic, @-mentioned friends and a location, then uploads the media and saves the post. onCreate
 * wires the draggable image grid, requests hot topics and opens the media picker at once. Every
 * helper screen is started with request code 100, so onActivityResult tells outcomes apart only by
 * resultCode. Picked images pass through the filter screen before filling imageList, and a picked
 * video passes through the cover screen before showVideo stores it. refreshImageViewList switches
 * the media area between video thumbnail and image grid, and submit runs SubmitTask to upload
 * files one after another and post the assembled fields.
 */
package com.lorrorix.kingsuper.activity.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.LvJingActivity;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.SelectLocationActivity;
import com.lorrorix.kingsuper.activity.util.SelectTopicTitleActivity;
import com.lorrorix.kingsuper.activity.util.video.PreviewVideoActivity;
import com.lorrorix.kingsuper.activity.util.video.SetVideoCoverActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.ListenScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleAddActivity extends BaseActivity {

    /**
     * Grid that displays imageList; its drag listener keeps imageList and the picker's static
     * selection in the same order as the grid.
     */
    ArticleAddImageContainer imageContainer;

    /**
     * Local paths of the chosen images, kept to at most six through the picker's max extra and the
     * add tile being hidden at six.
     */
    List<String> imageList = new ArrayList<String>();
    /**
     * A non-empty videoPath puts the draft in video mode; showVideo clears imageList and addImage
     * clears videoPath, so only one media kind is ever submitted.
     */
    String videoPath = null;
    String videoCover = null;
    /**
     * Duration is stored as the decimal string of the int from the intent extras; it is parsed
     * back for preview and sent unchanged on submit.
     */
    String videoDuration = "";

    /**
     * Topic entries keyed by "topicTitle"; only the first is displayed, and a new selection
     * replaces the whole list.
     */
    List<Map<String, String>> topicTitleList = new ArrayList<>();
    /**
     * atUserIds and atUserNames are filled together in refreshAtUserInfo and trimmed by value when
     * a chip is tapped.
     */
    List<String> atUserIds = new ArrayList<>();
    List<String> atUserNames = new ArrayList<>();

    LocationInfo locationInfo;
    EditText txtContent;
    LinearLayout contentImageList;
    AutoLinefeedLayout contentHuati;
    AutoLinefeedLayout contentAtFriendList;

    /**
     * Loads mentioned friends' avatars, falling back to the default head drawable.
     */
    AsyncLoader loaderUserHead = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Empties the picker's static selection so a new draft starts with nothing
            // preselected; any exception is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        }catch (Exception e){}
        setContentView(R.layout.article_add);

        imageContainer = (ArticleAddImageContainer) findViewById(R.id.imageContainer);
        // Tapping the add tile reopens the picker; tapping an image opens the preview with its
        // index and the current list, which answers with either a delete or a refresh result code.
        imageContainer.init(this, (FrameLayout) findViewById(R.id.frameLayout), (ListenScrollView) findViewById(R.id.scrollView), new ArticleAddImageContainer.OnContainerListener() {
            @Override
            public void onAddImage(View view) {
                showAddOption(view);
            }

            @Override
            public void onItemClick(View view, int index) {
                Intent intent = new Intent(ArticleAddActivity.this, ArticleImagePreviewActivity.class);
                intent.putExtra("selectIndex", index);
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) imageList);
                startActivityForResult(intent, 100);
            }
        });

        imageContainer.setOnDataModelMoveListener(new ArticleAddImageContainer.OnDataModelMoveListener() {
            @Override
            public void onDataModelMove(int fromIndex, int toIndex) {
                // Moves one entry by remove-then-insert, e.g. [a,b,c] moved from 0 to 2 becomes
                // [b,c,a]; the same move on the static selection keeps picker order aligned, and
                // an error there is ignored.
                String fromData = imageList.remove(fromIndex);
                imageList.add(toIndex, fromData);
                try {
                    String str = ImageSelectorActivity2.mSelectImageStatic.remove(fromIndex);
                    ImageSelectorActivity2.mSelectImageStatic.add(toIndex, str);
                }catch (Exception e){}
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        txtContent = (EditText) findViewById(R.id.txtContent);
        contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
        contentHuati = (AutoLinefeedLayout) findViewById(R.id.contentHuati);
        contentAtFriendList = (AutoLinefeedLayout) findViewById(R.id.contentAtFriendList);

        // 初始化话题
        String topicTitle = getIntent().getStringExtra("topicTitle");
        // A topic passed in by the caller preselects it before the user picks anything.
        if(ToolUtil.stringNotNull(topicTitle)) {
            topicTitleList.add(ToolUtil.createMap("topicTitle", topicTitle));
            refreshTopicTitle();
        }

        Map<String, String> pm = new HashMap<>();
        pm.put("userId", getCurrentUserId());
        // Hot topics come back as JSON under "hotList"; parse errors are swallowed, and a failed
        // request shows the server message.
        HttpUtil.doPost("apiMyDynamic/hotDynamicHome", pm, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    try {
                        List<Map<String, String>> mapList = ToolUtil.jsonToList(result.getMapList().get("hotList"));
                        refreshHotTopicTitle(mapList);
                    } catch (Exception e) {}
                }else{
                    showToast(result.getMessage());
                }
            }
        });

        // Opening with a null view marks this as the first picker, so backing out of it without a
        // choice closes the screen.
        showAddOption(null);
    }

    @Override
    public void onLocation(LocationInfo location, boolean isAbroad) {
        super.onLocation(location, isAbroad);
        // Only a real location is taken, and only while no location has been set yet.
        if(location != null && !isGetLocationFlag){
            locationInfo = location;
            setTextView(R.id.txtLocation, location.getPoiName());
            isGetLocationFlag = true;
        }
    }

    /**
     * Passes the last known coordinates so the picker can start there; the chosen place returns
     * through SelectLocationActivity.RESULT_CODE_SELECT_OK.
     */
    public void selectLocation(View view){
        Intent intent = new Intent(this, SelectLocationActivity.class);
        if(locationInfo != null) {
            intent.putExtra("lat", locationInfo.getLat());
            intent.putExtra("lng", locationInfo.getLng());
        }
        startActivityForResult(intent, 100);
    }

    public void selectTopicTitle(View view){
        Intent intent = new Intent(this, SelectTopicTitleActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * 显示添加功能
     */
    public void showAddOption(View view){
        // Only the call from onCreate passes null; taps from the grid pass a view, so cancelling a
        // later picker does not finish the activity.
        if(view == null){
            runIntentClass = SelectImageActivity.class;
        }
        Intent intent = new Intent(this, SelectImageActivity.class);
        // Both branches compute the same max; the difference is that video is offered only while
        // the draft holds neither images nor a video, e.g. two images give max 4 with video
        // hidden.
        if (imageList.size() <= 0 && ToolUtil.stringIsNull(videoPath) ) {
            // 如果数量为0  走视频模式
            intent.putExtra("max", 6 - imageList.size());
            intent.putExtra("showVideo", true);
        }else{
            // 走图片模式
            intent.putExtra("max", 6 - imageList.size());
            intent.putExtra("showVideo", false);
        }
        startActivityForResult(intent, 100);
    }

    public void selectAtFriend(View view){
        Intent intent = new Intent(this, SelectAtFriendActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Switching to a video discards any selected images before the media area is redrawn.
     */
    private void showVideo(String path, String cover, String duration){
        videoPath = path;
        videoCover = cover;
        videoDuration = duration;
        imageList.clear();
        refreshImageViewList();
    }

    /**
     * 删除图片
     * @param path
     */
    private void remove(String path) {
        // Removes the first entry equal to path, then redraws.
        imageList.remove(path);
        refreshImageViewList();
    }

    /**
     * Set once a location is known, either from a fix or from the picker, so later automatic fixes
     * never overwrite it and refreshImageViewList stops requesting new ones.
     */
    boolean isGetLocationFlag = false;
    /**
     * Set only by the first showAddOption and cleared at the end of onActivityResult; branches
     * that return early skip the clear, so a cancel anywhere later in that first chain also closes
     * the screen.
     */
    private Class runIntentClass = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handled branch reads extras from data, so these result codes are expected to
        // arrive with an intent.
        if(resultCode == ArticleImagePreviewActivity.RESULT_CODE_DELETE_IMAGE){
            // 删除图片
            ArrayList<String> deleteImageList = data.getStringArrayListExtra("deleteImageList");
            if(deleteImageList != null && deleteImageList.size() > 0) {
                imageList.removeAll(deleteImageList);
                // Deleting the last image closes the whole compose screen.
                if(imageList.size() <= 0) {
                    finish();
                }
                refreshImageViewList();
            }
            return;
        }else if(resultCode == SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK){
            // 打开滤镜
            data.setClass(this, LvJingActivity.class);
            startActivityForResult(data, 100);
            return;
        }else if(resultCode == LvJingActivity.RESULT_CODE_SELECT_OK){
            // Replaces the list wholesale with the filtered paths the filter screen returns.
            imageList = data.getStringArrayListExtra("imageList");
            refreshImageViewList();
        }else if (resultCode == ArticleImagePreviewActivity.RESULT_CODE_REFRESH_IMAGE) {
            imageList = data.getStringArrayListExtra("imageList");
            refreshImageViewList();
        }else if(resultCode == SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK){
            // 设置视频封面
            Intent intent = new Intent(this, SetVideoCoverActivity.class);
            intent.putExtra("path", data.getStringExtra("path"));
            intent.putExtra("duration", data.getIntExtra("duration", 0));
            startActivityForResult(intent, 100);
            return;
        }else if(resultCode == SetVideoCoverActivity.RESULT_CODE_SELECT_OK){
            // 显示视频
            showVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");
        }else if(resultCode == 3229091){
            // 显示视频
            showVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");
        }else if(resultCode == SelectAtFriendActivity.RESULT_CODE_SELECT_OK){
            // @好友
            List<Map<String, String>> list = ToolUtil.jsonToList(data.getStringExtra("data"));
            refreshAtUserInfo(list);
        }else if(resultCode == SelectLocationActivity.RESULT_CODE_SELECT_OK){
            // 如果收到位置信息 是选择位置页面给定的值
            locationInfo = new LocationInfo(getIntentData(data));
            setTextView(R.id.txtLocation, locationInfo.getPoiName());
            isGetLocationFlag = true;
        }else if(resultCode == PreviewVideoActivity.RESULT_CODE_OK){
            showVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");
        }else if(resultCode == SelectTopicTitleActivity.RESULT_CODE_SELECT_OK){
            // 话题
            Map<String, String> map = getIntentData(data);
            // Clearing before adding keeps exactly one topic.
            topicTitleList.clear();
            topicTitleList.add(map);
            refreshTopicTitle();
        }else if(runIntentClass != null && runIntentClass.equals(SelectImageActivity.class)){
            // 首次打开的选择页面未选择就返回时关闭
            finish();
        }
        // Reached only by branches that did not return early.
        runIntentClass = null;
    }

    private void refreshTopicTitle(){
        if(topicTitleList != null && topicTitleList.size() > 0){
            setTextView(R.id.txtTopicTitle, topicTitleList.get(0).get("topicTitle"));
        }
    }

    /**
     * Shows at most three hot topics by returning after index 2, e.g. five topics add only indices
     * 0, 1 and 2.
     */
    private void refreshHotTopicTitle(List<Map<String, String>> list){
        contentHuati.removeAllViews();
        if(list.size() > 0){
            for(int a=0;a<list.size();a++){
                View view = getLayoutInflater().inflate(R.layout.article_add_topic_title_item, null);
                setTextView(R.id.txtDesc, "#" + list.get(a).get("topicTitle"), view);
                contentHuati.addView(view);
                if(a == 2){
                    return;
                }
            }
        }
    }

    /**
     * 刷新 @好友 数据
     * @param list
     */
    private void refreshAtUserInfo(List<Map<String, String>> list){
        atUserIds.clear();
        atUserNames.clear();
        // Walks backwards so removing a child does not shift children not yet visited; the @
        // button is kept.
        for(int a=contentAtFriendList.getChildCount()-1;a>=0;a--){
            if(contentAtFriendList.getChildAt(a).getId() != R.id.btnAt) {
                contentAtFriendList.removeView(contentAtFriendList.getChildAt(a));
            }
        }
        if(list != null && list.size() > 0){
            for(int a=0;a<list.size();a++){
                final Map<String, String> map = list.get(a);
                final View item = getLayoutInflater().inflate(R.layout.article_add_at_friend_item, null);
                ImageView imgHead = (ImageView) item.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a chip removes it and the first matching id and name from the
                        // lists.
                        contentAtFriendList.removeView(item);
                        atUserIds.remove(map.get("userId"));
                        atUserNames.remove(map.get("userNickName"));
                    }
                });
                // Each chip is inserted at index 0, so chips appear in reverse list order ahead of
                // existing children.
                contentAtFriendList.addView(item, 0);
                atUserIds.add(map.get("userId"));
                atUserNames.add(map.get("userNickName"));
            }
        }
    }

    /**
     * Appends picked paths and leaves video mode by clearing videoPath.
     */
    private void addImage(String[] selectImageList){
        videoPath = null;
        for(int a=0;a<selectImageList.length;a++){
            imageList.add(selectImageList[a]);
        }
        refreshImageViewList();
    }

    private void refreshImageViewList(){
        // The current location is asked for the first time the media area refreshes. The flag is
        // set only when a location arrives or one is picked.
        if(!isGetLocationFlag) {
            getCurrentLocation();
        }
        ((View) contentImageList.getParent()).setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        if(ToolUtil.stringNotNull(videoPath)){
            ((View) contentImageList.getParent()).setVisibility(View.VISIBLE);
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
            // Asks for the frame at 10 microseconds with an identity transform whose disk-cache
            // key is the package name plus a fixed suffix.
            RequestOptions requestOptions =  RequestOptions
                    .frameOf(10)
                    .transform(new BitmapTransformation() {
                        @Override
                        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                            return toTransform;
                        }

                        @Override
                        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                            try {
                                messageDigest.update((getPackageName() + "RotateTransform").getBytes("utf-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // The first child of contentImageList is the ImageView that shows the video cover.
            contentImageList.getChildAt(0).setVisibility(View.VISIBLE);
            ImageView imgHead = (ImageView) contentImageList.getChildAt(0);
            Glide.with(this).load(ToolUtil.getContentUri(this, videoCover)).into(imgHead);
            contentImageList.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An unparsable duration string falls back to 0.
                    int duration = 0;
                    try{
                        duration = Integer.parseInt(videoDuration);
                    }catch (Exception e){}

                    Intent intent = new Intent(ArticleAddActivity.this, PreviewVideoActivity.class);
                    intent.putExtra("path", videoPath);
                    intent.putExtra("duration", duration);
                    intent.putExtra("showRightButton", false);
                    // The preview can answer with PreviewVideoActivity.RESULT_CODE_OK, which runs
                    // showVideo again with its values.
                    startActivityForResult(intent, 100);
                }
            });
            return ;
        }
        imageContainer.setVisibility(View.VISIBLE);
        imageContainer.refresh(imageList);
        // The add tile is hidden once six images are present, enforcing the cap.
        if(imageList.size() >= 6){
            imageContainer.setAdded(false);
        }else{
            imageContainer.setAdded(true);
        }
    }

    public void submit(View view){
        // Text is required first, then either a video or at least one image.
        if(ToolUtil.stringIsNull(txtContent.getText().toString())){
            showToast("请输入动态内容");
            return ;
        }else if(ToolUtil.stringIsNull(videoPath) && (imageList == null || imageList.size() <= 0)){
            showToast("请选择发布照片或视频");
            return ;
        }
        SubmitTask task = new SubmitTask();
        showWaitTranslate("正在提交...");
        task.execute();
    }

    /**
     * Runs the upload and save off the main thread; doInBackground returns "success" or a message
     * to show, and successData collects local values for the success view.
     */
    class SubmitTask extends AsyncTask{

        Map<String, String> successData = new HashMap<>();

        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String, Object> pm = new HashMap<>();
                ActionResult result;
                String videoUrl = "";  // 视频地址
                String imgUrls = "";   // 图片地址
                // In video mode two uploads run, the video and then its cover; the cover URL is
                // sent as the image field, and any failed upload stops with the server message.
                if(ToolUtil.stringNotNull(videoPath)){
                    // 上传视频
                    successData.put("img", videoPath);
                    pm.put("file", new File(videoPath));
                    result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", pm);
                    if (result.isSuccess()) {
                        videoUrl = result.getMapList().get("url");
                    }else{
                        return result.getMessage();
                    }
                    // Cleared so the next upload map holds only the cover file.
                    pm.clear();
                    // 上传视频封面
                    successData.put("videoCover", videoCover);
                    pm.put("file", new File(videoCover));
                    result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", pm);
                    if (result.isSuccess()) {
                        imgUrls = result.getMapList().get("url");
                    }else{
                        return result.getMessage();
                    }
                }else{
                    if(imageList != null && imageList.size() > 0) {
                        successData.put("img", imageList.get(0));
                        // 上传图片
                        for (String imagePath : imageList) {
                            pm.put("file", new File(imagePath));
                            result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", pm);
                            if (result.isSuccess()) {
                                imgUrls += result.getMapList().get("url") + ",";
                            } else {
                                return result.getMessage();
                            }
                        }
                        // Trims the trailing comma, e.g. "u1,u2," becomes "u1,u2"; a non-empty
                        // list guarantees at least one comma.
                        imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                    }
                }

                String smdTitle = "";
                // Topic names are joined with commas the same way as image URLs.
                if(topicTitleList != null && topicTitleList.size() > 0){
                    for(Map<String, String> map : topicTitleList){
                        smdTitle += map.get("topicTitle") + ",";
                    }
                    smdTitle = smdTitle.substring(0, smdTitle.length() - 1);
                }
                Map<String, String> pm2 = new HashMap<>();
                pm2.put("atUserIds", ToolUtil.listToString(atUserIds));  // 艾特好友
                pm2.put("smdImgs", imgUrls);  // 多张图片，逗号隔开
                pm2.put("smdVideo", videoUrl);          // 视频路径
                pm2.put("smdVideoLength", videoDuration); // 视频时长  建议保存int
                pm2.put("userId", getCurrentUserId());  //当前用户id
                successData.put("content", txtContent.getText().toString());
                successData.put("userNickName", getCurrentUser().getUserNickName());
                pm2.put("smdContent", txtContent.getText().toString());  // 动态文字内容
                pm2.put("smdType", "1"); //普通动态为1，话题动态为2
                // A non-empty topic string switches the post type from 1 to 2.
                if(ToolUtil.stringNotNull(smdTitle)){
                    pm2.put("smdType", "2"); //普通动态为1，话题动态为2
                }
                pm2.put("topicTitle", smdTitle);          //话题名称   smdType为1时topic为空
                // Without a location the address is sent as an empty string.
                pm2.put("address", locationInfo == null ? "" : locationInfo.getPoiName());
                pm2.put("isPublish", "1"); //是否发布

                result = HttpUtil.doPost("apiMyDynamic/saveMyDynamic", pm2);
                if (result.isSuccess()) {
                    return "success";
                }else{
                    return result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "提交失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            // Compares against the "success" sentinel; on success a summary view opens and closing
            // it finishes the activity.
            if(result.equals("success")){
                new ArticleAddSuccessView(ArticleAddActivity.this, successData, new ArticleAddSuccessView.OnCloseListener() {
                    @Override
                    public void onClose() {
                        finish();
                    }
                }).show();
            }else{
                showToast(result);
            }
        }
    }

}
