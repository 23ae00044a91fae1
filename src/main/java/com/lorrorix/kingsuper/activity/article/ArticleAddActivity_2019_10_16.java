/*
 * Lets the user compose and publish a post with text, up to six images or one video, an optional
 * topic, @-mentioned users and a place. Buttons start picker screens with startActivityForResult.
 * onActivityResult chains their answers (image picker to filter, video picker to cover setter to
 * preview) and stores them in the fields, which refreshImageViewList, refreshTopicTitle and
 * refreshAtUserInfo then draw. showVideo empties the image list, and the picker offers video only
 * while no images and no video are held. submit checks the input and starts SubmitTask, which
 * uploads each media file, posts the dynamic with the returned URLs and shows the outcome.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleAddActivity_2019_10_16 extends BaseActivity
{
    EditText txtContent;
    /**
     * Local file paths of the chosen images, in display order. Its size sets which slots are
     * visible and the remaining count, 6 minus size, sent to the picker. The filter result
     * replaces it wholesale and showVideo empties it.
     */
    List<String> imageList=new ArrayList<String>();
    ArticleAddImageContainer imageContainer;
    /**
     * A non-empty value puts the post in video mode. refreshImageViewList then shows the cover
     * instead of images, and SubmitTask uploads this one file instead of the images.
     */
    String videoPath=null;
    /**
     * Also tells whether a video is already shown: the SetVideoCoverActivity result goes through
     * the preview screen only while this is still empty.
     */
    String videoCover=null;
    /**
     * Holds the int extra "duration" as a decimal string. It stays empty for image posts and is
     * sent as-is as smdVideoLength.
     */
    String videoDuration="";
    /**
     * Each path that fills it either clears it first or starts from the empty initial list, so it
     * holds at most one map with the key topicTitle.
     */
    List<Map<String,String>> topicTitleList=new ArrayList<Map<String,String>>();           //选中的话题
    AutoLinefeedLayout contentHuati;                //热门话题容器
    /**
     * Kept parallel with atUserNames: refreshAtUserInfo clears and fills both together, and
     * tapping a chip removes from both. SubmitTask sends only the ids.
     */
    List<String> atUserIds=new ArrayList<String>();
    List<String> atUserNames=new ArrayList<String>();
    AutoLinefeedLayout contentAtFriendList;
    AsyncLoader loaderUserHead=null;
    LinearLayout contentImageList;
    /**
     * Set to SelectImageActivity when showAddOption gets a null view. If that picker chain later
     * ends with an unhandled result code, onActivityResult closes this screen.
     */
    private Class runIntentClass=null;
    LocationInfo locationInfo;
    /**
     * Once true, onLocation ignores further fixes and refreshImageViewList stops asking for
     * location, so a place the user picked is not overwritten.
     */
    boolean isGetLocationFlag=false;                //标记是否成功获取到位置（有一点延迟）
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_add);
        imageContainer=(ArticleAddImageContainer) findViewById(R.id.imageContainer);
        // Wires the container to the frame and scroll view. The add tile opens the image picker,
        // and an item tap opens the preview at the tapped index.
        imageContainer.init(ArticleAddActivity_2019_10_16.this, (FrameLayout) findViewById(R.id.frameLayout), (ListenScrollView) findViewById(R.id.scrollView), new ArticleAddImageContainer.OnContainerListener() {
            @Override
            public void onAddImage(View vAdd) {
                showAddOption(vAdd);
            }

            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(ArticleAddActivity_2019_10_16.this, ArticleImagePreviewActivity.class);
                intent.putExtra("selectIndex",position);
                // The cast relies on imageList being an ArrayList, which both its initializer and
                // getStringArrayListExtra give.
                intent.putStringArrayListExtra("imageList",(ArrayList<String>) imageList);
                // Deleted paths come back with RESULT_CODE_DELETE_IMAGE and are removed from
                // imageList in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        loaderUserHead=new AsyncLoader(this,R.drawable.user_head_normal,true);

        txtContent=(EditText) findViewById(R.id.txtContent);
        contentImageList=(LinearLayout) findViewById(R.id.contentImageList);
        contentHuati=(AutoLinefeedLayout) findViewById(R.id.contentHuati);
        contentAtFriendList=(AutoLinefeedLayout) findViewById(R.id.contentAtFriendList);
        //我的话题列表或者热门话题列表点过来的
        String topicTitle=getIntent().getStringExtra("topicTitle");
        // A topic handed over by the launching screen is preselected, so the post starts with it.
        if(ToolUtil.stringNotNull(topicTitle)){
            topicTitleList.add(ToolUtil.createMap("topicTitle",topicTitle));
            refreshTopicTitle();
        }

        //获取热门圈子话题
        Map<String,String> params=new HashMap<String,String>();
        params.put("userId",getCurrentUserId());
        // Loads hot topics for the current user. If hotList is missing or malformed, the exception
        // is swallowed and the strip stays as it was. A server failure shows its message.
        HttpUtil.doPost("apiMyDynamic/hotDynamicHome",params,new OnHttpResultListener(){
            public void onResult(final ActionResult result){
                if(result.isSuccess()){
                    try
                    {
                        List<Map<String,String>> hotList=ToolUtil.jsonToList(result.getMapList().get("hotList"));
                        refreshHotTopicTitle(hotList);
                    }
                    catch (Exception ex){}
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }
    @Override
    public void onLocation(LocationInfo locationInfo, boolean isOut) {
        super.onLocation(locationInfo, isOut);
        // Only the first non-null fix is used. Later fixes are ignored, as are any after the user
        // picks a place in onActivityResult.
        if(locationInfo!=null && !isGetLocationFlag){
            this.locationInfo=locationInfo;
            setTextView(R.id.txtLocation,locationInfo.getPoiName());
            isGetLocationFlag=true;
        }
    }

    public void selectLocation(View view)
    {
        Intent intent=new Intent(this,SelectLocationActivity.class);
        // Coordinates are sent only when a location is already known; otherwise the picker gets no
        // lat or lng extras.
        if(locationInfo!=null){
            intent.putExtra("lat",locationInfo.getLat());
            intent.putExtra("lng",locationInfo.getLng());
        }
        startActivityForResult(intent,100);
    }

    //选择话题标题【再选择就覆盖】
    public void selectTopicTitle(View view){
        Intent intent=new Intent(this,SelectTopicTitleActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * A null view marks a direct call, which arms runIntentClass. Both branches send max as 6
     * minus the images held, so 2 images give max 4. The video option is offered only when there
     * are no images and no video.
     */
    public void showAddOption(View view)
    {
        if(view==null){
            runIntentClass= SelectImageActivity.class;
        }
        Intent intent=new Intent(this, SelectImageActivity.class);
        if(imageList.size()<=0&&ToolUtil.stringIsNull(videoPath)){
            intent.putExtra("max",6-imageList.size());
            intent.putExtra("showVideo",true);
        }else{
            intent.putExtra("max",6-imageList.size());
            intent.putExtra("showVideo",false);
        }
        startActivityForResult(intent, 100);
    }

    public void selectAtFriend(View view)
    {
        startActivityForResult(new Intent(this,SelectAtFriendActivity.class), 100);
    }

    /**
     * Switches to video mode. It stores the path, cover and duration, drops any images so the two
     * never coexist, then redraws.
     */
    private void showVideo(String videoPath,String videoCover,String videoDuration){
        this.videoPath=videoPath;
        this.videoCover=videoCover;
        this.videoDuration=videoDuration;
        imageList.clear();
        refreshImageViewList();
    }

    /**
     * Every screen started here uses request code 100, so results are told apart by resultCode
     * alone. Branches that start a follow-up screen return before runIntentClass is cleared, which
     * keeps it armed through the chained screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode== ArticleImagePreviewActivity.RESULT_CODE_DELETE_IMAGE){          //删除完了预览的图片
            ArrayList<String> deleteImageList=data.getStringArrayListExtra("deleteImageList");
            if (deleteImageList!= null &&deleteImageList.size()>0)
            {
                // removeAll drops every occurrence of each deleted path, so duplicate entries
                // vanish together.
                imageList.removeAll(deleteImageList);
                refreshImageViewList();
            }
            return;
        }else if(resultCode==SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK){                      //滤镜
            // The picker's result Intent is reused and pointed at the filter screen, so all its
            // extras travel along unchanged.
            data.setClass(this,LvJingActivity.class);
            startActivityForResult(data,100);
            return;
        }else if(resultCode==LvJingActivity.RESULT_CODE_SELECT_OK){      //选择完了图片
            // Replaces the list with the one the filter screen returns rather than appending to
            // it.
            imageList = data.getStringArrayListExtra("imageList");
            refreshImageViewList();
        }else if(resultCode==SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK){      //选择完了视频，去设置封面
            Intent setVideoCoverIntent=new Intent(this,SetVideoCoverActivity.class);
            setVideoCoverIntent.putExtra("path",data.getStringExtra("path"));
            // The duration falls back to 0 when the picker sent none.
            setVideoCoverIntent.putExtra("duration",data.getIntExtra("duration",0));
            startActivityForResult(setVideoCoverIntent,100);
            return;
        }else if(resultCode==SetVideoCoverActivity.RESULT_CODE_SELECT_OK) {      //选择了视频并剪切完毕
            // When no cover is set yet, the path goes to the preview first. The preview comes back
            // with PreviewVideoActivity.RESULT_CODE_OK, which then shows the video.
            if (ToolUtil.stringIsNull(videoCover))
            {
                Intent previewVideoIntent = new Intent(this, PreviewVideoActivity.class);
                previewVideoIntent.putExtra("path", data.getStringExtra("path"));
                previewVideoIntent.putExtra("cover", data.getStringExtra("cover"));
                startActivityForResult(previewVideoIntent, 100);
                return;
            }else{
                // A video is already shown, as when the cover slot was tapped to change the cover,
                // so the new path and cover are shown directly without the preview.
                showVideo(data.getStringExtra("path"),data.getStringExtra("cover"),""+data.getIntExtra("duration",0));
            }
        }else if(resultCode == 3229091){      //压缩视频并设置封面圆满完成
            showVideo(data.getStringExtra("path"),data.getStringExtra("cover"),""+data.getIntExtra("duration",0));
        }else if(resultCode==SelectAtFriendActivity.RESULT_CODE_SELECT_OK)        //选择了@好友
        {
            // The selection arrives as a JSON string. refreshAtUserInfo reads the keys userId,
            // userNickName and userImg from each parsed map.
            List<Map<String,String>> userInfoList=ToolUtil.jsonToList(data.getStringExtra("data"));
            refreshAtUserInfo(userInfoList);
        }else if(resultCode== SelectLocationActivity.RESULT_CODE_SELECT_OK) {           //选择位置
            // The picked place replaces any automatic fix. Setting the flag keeps later onLocation
            // calls from overwriting it.
            locationInfo=new LocationInfo(this.getIntentData(data));
            setTextView(R.id.txtLocation, this.locationInfo.getPoiName());
            isGetLocationFlag=true;
        }else if(resultCode==PreviewVideoActivity.RESULT_CODE_OK){               //预览视频完成，确认继续选择封面
            showVideo(data.getStringExtra("path"),data.getStringExtra("cover"),""+data.getIntExtra("duration",0));
        }else if(resultCode==SelectTopicTitleActivity.RESULT_CODE_SELECT_OK)         //选择话题标题后返回
        {
            // The list is cleared first, so only the newly chosen topic remains.
            Map<String,String> topicTitleSelect=getIntentData(data);
            topicTitleList.clear();
            topicTitleList.add(topicTitleSelect);
            refreshTopicTitle();
        }else if(runIntentClass!=null&&runIntentClass.equals(SelectImageActivity.class)){
            this.finish();
        }
        // Cleared after every result that does not return early, so a later cancel from another
        // screen does not close this one.
        runIntentClass=null;
    }

    //刷新话题标题【当前只能选择一个】
    private void refreshTopicTitle(){
        // Only the first entry is shown. An empty list leaves the label text as it was.
        if(topicTitleList!=null&&topicTitleList.size()>0){
            setTextView(R.id.txtTopicTitle,topicTitleList.get(0).get("topicTitle"));
        }
    }
    //刷新热门话题标题
    private void refreshHotTopicTitle(List<Map<String,String>> hotList){
        // Cleared first so a reload does not duplicate chips. An empty list leaves the strip
        // empty.
        contentHuati.removeAllViews();
        if(hotList.size()>0)
        {
            for (int index = 0; index < hotList.size(); index++)
            {
                View item = this.getLayoutInflater().inflate(R.layout.article_add_topic_title_item, null);
                setTextView(R.id.txtDesc,"#"+hotList.get(index).get("topicTitle"),item);
                contentHuati.addView(item);
                // Stops after index 2, so at most three hot topics appear; five entries give three
                // chips.
                if(index==2){
                    break;
                }
            }
        }
    }
    private void addImage(String[] imagePaths)
    {
        videoPath=null;
        for(int index=0;index<imagePaths.length;index++){
            imageList.add(imagePaths[index]);
        }
        refreshImageViewList();
    }

    private void remove(String imagePath){
        imageList.remove(imagePath);
        refreshImageViewList();
    }
    /**
     * Redraws the media area for the current mode. As a side effect it keeps asking for location
     * until one has been obtained or picked.
     */
    private void refreshImageViewList()
    {
        // Location is requested on each media refresh until onLocation has delivered a non-null
        // value or a place has been picked.
        if(!isGetLocationFlag){
            getCurrentLocation();
        }
        if(ToolUtil.stringNotNull(videoPath)){
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
            RequestOptions requestOptions=RequestOptions.frameOf(10l).transform(new BitmapTransformation(){
                protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight)
                {
                    return toTransform;
                }
                public void updateDiskCacheKey(MessageDigest messageDigest)
                {
                    try {
                        messageDigest.update( (getPackageName()+"RotateTransform").getBytes("utf-8") );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // In video mode the first slot shows the cover. Tapping it reopens the cover screen
            // with the stored path and duration. Because videoCover is now set, that result shows
            // the new video directly.
            contentImageList.getChildAt(0).setVisibility(View.VISIBLE);
            ImageView imgView=(ImageView) contentImageList.getChildAt(0);
            Glide.with(this).load(videoCover).into(imgView);

            contentImageList.getChildAt(0).setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    Intent intent=new Intent(ArticleAddActivity_2019_10_16.this,SetVideoCoverActivity.class);
                    intent.putExtra("path",videoPath);
                    int duration=0;
                    try{
                        // videoDuration is a string, so an empty or non-numeric value falls back
                        // to 0.
                        duration=Integer.parseInt(videoDuration);
                    }catch (Exception ex){}
                    intent.putExtra("duration",duration);
                    startActivityForResult(intent,100);
                }
            });
        }else{
            imageContainer.refresh(imageList);
            // The container's add tile and the separate imgAdd button both hide at six images: 5
            // images show both, 6 hide both.
            if(imageList.size()>=6){
                imageContainer.setAdded(false);
            }else{
                imageContainer.setAdded(true);
            }
            if(imageList.size()>=6){
                findViewById(R.id.imgAdd).setVisibility(View.GONE);
            }else{
                findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
            }
            // All six fixed slots are hidden, then the first imageList.size() are shown again. The
            // loop addresses slots by index, so it relies on the list having no more entries than
            // contentImageList has children.
            contentImageList.getChildAt(0).setVisibility(View.GONE);
            contentImageList.getChildAt(1).setVisibility(View.GONE);
            contentImageList.getChildAt(2).setVisibility(View.GONE);
            contentImageList.getChildAt(3).setVisibility(View.GONE);
            contentImageList.getChildAt(4).setVisibility(View.GONE);
            contentImageList.getChildAt(5).setVisibility(View.GONE);
            for(int index=0;index<imageList.size();index++)
            {
                contentImageList.getChildAt(index).setVisibility(View.VISIBLE);
                // Copied into a final local so that each listener keeps its own slot index.
                final int selectIndex=index;
                contentImageList.getChildAt(index).setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        Intent intent=new Intent(ArticleAddActivity_2019_10_16.this,ArticleImagePreviewActivity.class);
                        intent.putExtra("selectIndex",selectIndex);
                        intent.putStringArrayListExtra("imageList",(ArrayList<String>) imageList);
                        startActivityForResult(intent, 100);
                    }
                });
                // Both caches are skipped, so each load reads the file as it is now rather than a
                // cached bitmap stored under the same path.
                Glide.with(this).load(imageList.get(index)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView)contentImageList.getChildAt(index));
            }
        }
    }

    //刷新选择到的@好友信息
    private void refreshAtUserInfo(List<Map<String,String>> userInfoList){
        // Rebuilds from scratch. Both lists and every chip except btnAt are cleared before the new
        // selection is added.
        atUserIds.clear();
        atUserNames.clear();
        //从后往前删除，避免删除后下标错位漏删
        for(int index=contentAtFriendList.getChildCount()-1;index>=0;index--){
            if(contentAtFriendList.getChildAt(index).getId()!= R.id.btnAt){
                contentAtFriendList.removeView(contentAtFriendList.getChildAt(index));
            }
        }
        if(userInfoList!=null&&userInfoList.size()>0)
        {
            for (int index = 0; index < userInfoList.size(); index++)
            {
                final Map<String,String> map=userInfoList.get(index);
                final View item=this.getLayoutInflater().inflate(R.layout.article_add_at_friend_item,null);
                ImageView imgHead=(ImageView) item.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"),imgHead);
                item.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        // Tapping a chip removes it and the first matching id and nickname from
                        // the parallel lists.
                        contentAtFriendList.removeView(item);
                        atUserIds.remove(map.get("userId"));
                        atUserNames.remove(map.get("userNickName"));
                    }
                });
                // Inserting at 0 keeps btnAt last and puts later users first; users A then B give
                // the chips B, A, btnAt.
                contentAtFriendList.addView(item,0);

                atUserIds.add(map.get("userId"));
                atUserNames.add(map.get("userNickName"));
            }
        }
    }

    public void submit(View view)
    {
        // Text is required, and so is either a video or at least one image. When a check fails, a
        // toast shows and no upload starts.
        if (ToolUtil.stringIsNull(txtContent.getText().toString()))
        {
            showToast("请输入动态内容");
            return;
        }
        if(ToolUtil.stringIsNull(videoPath)){
            if(imageList==null||imageList.size()<=0){
                showToast("请选择发布照片或视频");
                return;
            }
        }
        SubmitTask task = new SubmitTask();
        // The wait dialog opens before the task runs; onPostExecute hides it again.
        showWaitTranslate("正在提交...");
        task.execute();
    }

    class SubmitTask extends AsyncTask
    {
        public String doInBackground(String[] params)
        {
            try
            {
                // One map is reused, and each upload overwrites the "file" key. So files go one
                // per request, in list order.
                Map<String,Object> fileParams=new HashMap<String,Object>();
                String smdImgs="";
                String smdVideo="";
                if(ToolUtil.stringNotNull(videoPath)) {                         //视频
                    fileParams.put("file",new File(videoPath));
                    ActionResult uploadResult=HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",fileParams);
                    if(uploadResult.isSuccess()) {
                        smdVideo=uploadResult.getMapList().get("url");
                    }else{
                        // A failed upload ends the task with the server's message, and
                        // saveMyDynamic is never called.
                        return uploadResult.getMessage();
                    }
                }else{                                                      //图片
                    if(imageList!=null&&imageList.size()>0)
                    {
                        ActionResult uploadResult;
                        for(String image:imageList){
                            fileParams.put("file",new File(image));
                            uploadResult=HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",fileParams);
                            if(uploadResult.isSuccess()){
                                smdImgs += uploadResult.getMapList().get("url")+",";
                            }else{
                                // The first failed image stops the loop. Images already uploaded
                                // in this attempt are not sent anywhere else.
                                return uploadResult.getMessage();
                            }
                        }
                        // Strips the trailing comma: uploads u1 and u2 give "u1,u2". The size
                        // check above ensures at least one entry exists.
                        smdImgs=smdImgs.substring(0,smdImgs.length()-1);
                    }
                }
                String topicTitle="";
                if(topicTitleList!=null&&topicTitleList.size()>0){
                    for(Map<String,String> item:topicTitleList)
                    {
                        topicTitle += item.get("topicTitle") + ",";
                    }
                    // Same join as the image URLs; with the single topic "a" this yields "a".
                    topicTitle=topicTitle.substring(0,topicTitle.length()-1);
                }
                Map<String,String> submitParams=new HashMap<String,String>();
                submitParams.put("atUserIds",ToolUtil.listToString(atUserIds));
                submitParams.put("smdImgs",smdImgs);
                submitParams.put("smdVideo",smdVideo);
                submitParams.put("smdVideoLength",videoDuration);
                submitParams.put("userId",getCurrentUserId());
                String smdContent=txtContent.getText().toString();
                if(ToolUtil.stringNotNull(topicTitle)){
                    // The topic is also embedded in the text: topic "a" and text "hi" give
                    // "#a#hi".
                    smdContent="#"+topicTitle+"#"+smdContent;
                }
                submitParams.put("smdContent",smdContent);
                submitParams.put("smdType","1");
                submitParams.put("topicTitle",topicTitle);
                // An empty address is sent when no location was obtained or picked.
                submitParams.put("address",locationInfo!=null?locationInfo.getPoiName():"");
                submitParams.put("isPublish","1");
                ActionResult submitResult=HttpUtil.doPost("apiMyDynamic/saveMyDynamic",submitParams);
                if(submitResult.isSuccess())
                {
                    // onPostExecute compares against this exact string. Any other return value is
                    // shown to the user as a message.
                    return "success";
                }else{
                    return submitResult.getMessage();
                }
            }catch (Exception ex){
                // Any exception thrown above ends in the generic failure message below instead of
                // a crash.
                ex.printStackTrace();
            }
            return "提交失败";
        }

        /**
         * Hides the wait dialog. On "success" it toasts and closes the screen. Otherwise the
         * screen stays open with the input intact, so the user can submit again.
         */
        protected void onPostExecute(String response)
        {
            hideWait();
            if (response.equals("success"))
            {
                showToast("发布成功");
                finish();
            }else{
                showToast(response);
            }
        }
    }
}
