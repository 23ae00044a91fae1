/*
 * Composes a long graphic post made of a banner image, a title and a body of text, image and video
 * items built through the BaseRichActivity helpers. A SaveLongGraphicThread is started with this
 * activity and reports each save through a listener, and showCaoGao lets the user reload a stored
 * draft into the editor. Picking media goes through other screens, and onActivityResult uses each
 * returned result code to decide the next step. submit checks the title and body, then SubmitTask
 * uploads every local file, collects the post fields and passes them to LongGraphicSelectActivity.
 * When a later screen reports a release, the result is passed back up and this screen closes.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseRichActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.activity.daybook.view.DiaryImageView;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.video.SetVideoCoverActivity;
import com.lorrorix.kingsuper.model.LongGraphicLocalModel;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.util.LvJingActivity;

public class LongGraphicAddActivity extends BaseRichActivity {

    public final static int RESULT_CODE_ADD_SUCCESS = 324223344;

    RelativeLayout contentBanner;
    ImageView imgBanner;
    EditText txtDiaryTitle;
    LinearLayout contentValueList;
    /**
     * 日记对象
     */
    Map<String, String> daybook = null;
    Map<String, String> updateData = null;
    AsyncLoader loaderBanner = null;
    /**
     * Path of the banner image, empty until one is cropped or a draft supplies one. SubmitTask
     * uploads it only when it names an existing file; otherwise smdMainImg is sent empty.
     */
    String banner = "";
    /**
     * Snapshot of the editor items, refreshed from getValueList before each count, draft build or
     * submit. SubmitTask reads this field instead of taking arguments, so submit must refresh it
     * before the task starts.
     */
    List<DiaryItemModel> valueList = new ArrayList<>();
    /**
     * Draft record being edited. It is set when a draft is loaded, or created on the first
     * getLocalModel call, and then reused so later saves update the same object; its id goes with
     * the submission.
     */
    LongGraphicLocalModel currentLocalModel;
    SaveLongGraphicThread saveLongGraphicThread;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSetCover = false;
        setContentView(R.layout.long_graphic_add);

        imgBanner = (ImageView) findViewById(R.id.imgBanner);
        loaderBanner = new AsyncLoader(this, R.drawable.bg_longgraphic_banner, false);
        daybook = getIntentData();
        txtDiaryTitle = (EditText)findViewById(R.id.txtDiaryTitle);
        contentValueList = (LinearLayout) findViewById(R.id.contentValueList);
        // Views already in the list are cleared before the base class takes over contentValueList,
        // with the body hint passed for its text fields.
        contentValueList.removeAllViews();
        super.init(contentValueList, "请输入正文");

        // The draft-saving thread starts here and is stopped through onDestory in onBackPressed,
        // finish and onDestroy. After each save the tip shows for 1000 ms, then a delayed message hides it
        // again.
        saveLongGraphicThread = new SaveLongGraphicThread(this, new SaveLongGraphicThread.OnSaveListener() {
            @Override
            public void onSaved() {
                findViewById(R.id.contentLocalSaveTip).setVisibility(View.VISIBLE);
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        findViewById(R.id.contentLocalSaveTip).setVisibility(View.GONE);
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
        });
        saveLongGraphicThread.start();

        contentBanner = (RelativeLayout)findViewById(R.id.contentBanner);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentBanner.getLayoutParams();
        // Banner height is three fifths of the screen width, divided first: a 1080 px screen gives
        // 1080 / 5 * 3 = 648 px, and a 1082 px screen also gives 216 * 3 = 648 because integer
        // division drops the remainder.
        layoutParams.height = ToolUtil.getScreentWidth(this) / 5 * 3;
    }

    /**
     * Loads a saved draft into the editor. The banner changes only when the draft has one, so an
     * earlier banner otherwise stays. The body is rebuilt from empty, the draft's JSON item list
     * is parsed into DiaryItemModels, and the draft is remembered for later saves and the
     * submission.
     */
    private void initLocal(LongGraphicLocalModel longGraphicLocalModel){
        if(ToolUtil.stringNotNull(longGraphicLocalModel.getBanner())){
            loaderBanner.displayImageWithFile(longGraphicLocalModel.getBanner(), imgBanner);
            banner = longGraphicLocalModel.getBanner();
        }
        contentValueList.removeAllViews();
        super.init(contentValueList, "请输入正文");

        // This local list shadows the field; the field is refreshed from the editor only when
        // getValueList is next called.
        List<DiaryItemModel> valueList = new ArrayList<>();
        for (Map<String, String> map : ToolUtil.jsonToList(longGraphicLocalModel.getData())) {
            valueList.add(new DiaryItemModel(map));
        }

        currentLocalModel = longGraphicLocalModel;

        initLocal(valueList, longGraphicLocalModel.getTitle());
    }

    /**
     * Rebuilds editor rows in saved order by item type. A local path wins over the server path, so
     * an item that was never uploaded is reloaded from the device. Types other than image, video,
     * text and line add nothing.
     */
    private void initLocal(List<DiaryItemModel> list, String diaryTitle){
        txtDiaryTitle.setText(diaryTitle);
        for (DiaryItemModel model : list) {
            if(model.getType().equals("image")){
                DiaryImageView diaryImageView = null;
                if(ToolUtil.stringIsNull(model.getLocalPath())){
                    diaryImageView = addRichImage(model.getServerPath());
                }else{
                    diaryImageView = addRichImage(model.getLocalPath());
                }
                // An image flagged as the cover is marked, and refreshCover runs after each such
                // image.
                if(model.getIsDiaryCover() == 1){
                    diaryImageView.setIsCover(true);
                    refreshCover();
                }
            }
            if(model.getType().equals("video")){
                if(ToolUtil.stringIsNull(model.getLocalPath())){
                    addRichVideo(model.getServerPath(), model.getCover(), model.getDuration());
                }else{
                    addRichVideo(model.getLocalPath(), model.getCover(), model.getDuration());
                }
            }
            if(model.getType().equals("text")){
                super.addEditText(ToolUtil.dip2px(this, 0), model.getText(), "");
            }
            // A line item comes back as an empty text field, unlike text items, which pass their
            // saved text.
            if(model.getType().equals("line")){
                super.addEditText(ToolUtil.dip2px(this, 0), "");
            }
        }
    }

    /**
     * The picked draft arrives as a raw map, is wrapped in LongGraphicLocalModel and replaces the
     * editor content.
     */
    public void showCaoGao(View view){
        new LongGraphicCaoGaoPopUpWindow(this, new LongGraphicCaoGaoPopUpWindow.OnItemSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                initLocal(new LongGraphicLocalModel(data));
            }
        }).show();
    }

    /**
     * Picks one image and passes three fifths of the screen width, the same figure used for the
     * banner height, to clipImage. The cropped file is shown and its path kept in banner for
     * SubmitTask to upload. The static selection in ImageSelectorActivity2 is cleared first, and
     * any exception from clearing is ignored.
     */
    public void selectCover(View view){
        try{ImageSelectorActivity2.mSelectImageStatic.clear();}catch (Exception ex){}
        showSelectImage2(1, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] imagePaths) {
                clipImage(imagePaths[0], ToolUtil.getScreentWidth(LongGraphicAddActivity.this) / 5 * 3, new BaseActivity.OnImageClipListener() {
                    @Override
                    public void onClipResult(String imagePath) {
                        loaderBanner.displayImageWithFile(imagePath, imgBanner);
                        banner = imagePath;
                    }
                });
            }
        });
    }

    public void selectImage(View v){
        try{ImageSelectorActivity2.mSelectImageStatic.clear();}catch (Exception ex){}
        // The limit counts images already in the editor: with 6 the picker never opens, and with 5
        // it opens for one more pick.
        if(getModelCount("image") >= 6){
            showToast("最多只能上传6张图片");
            return;
        }
        showSelectImage2(1, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] imagePaths) {
                for (int i = 0; i < imagePaths.length; i++) {
                    addRichImage(imagePaths[i]);
                }
                // refreshCover runs after the new images are added, so the cover marking covers
                // the updated set.
                refreshCover();
            }
        });
    }

    /**
     * Allows at most one video: if the editor already holds one, the picker does not open.
     * Otherwise SelectImageActivity opens in video-only mode with request code 100.
     */
    public void selectVideo(View v){
        if(getModelCount("video") >= 1){
            showToast("最多只能上传1部短视频");
            return;
        }
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("onlyVideo", true);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A release reported further along is passed to this screen's caller with its data, and
        // the editor closes.
        if(resultCode == LongGraphicPreviewActivity.RESULT_CODE_RELEASE_SUCCESS){
            setResult(resultCode, data);
            finish();
            return;
        }
        if(resultCode == LvJingActivity.RESULT_CODE_SELECT_OK){
            // 选择图片
            List<String> imageList = data.getStringArrayListExtra("imageList");
            // The first returned path replaces the image currently being edited.
            refreshCurrentEditImageView(imageList.get(0));
            return;
        }
        // A picked video goes on to the cover screen with its path and duration. Its answer comes
        // back as result SetVideoCoverActivity.RESULT_CODE_SELECT_OK.
        if(resultCode == SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK){
            Intent intent = new Intent(this, SetVideoCoverActivity.class);
            intent.putExtra("path", data.getStringExtra("path"));
            intent.putExtra("duration", data.getIntExtra("duration", 0));
            startActivityForResult(intent, 100);
            return;
        }
        if(resultCode == SetVideoCoverActivity.RESULT_CODE_SELECT_OK){
            // 选择视频和封面
            String videoPath = data.getStringExtra("path");
            String coverPath = data.getStringExtra("cover");
            int duration = data.getIntExtra("duration", 0);
            // The duration arrives as an int and is stored as text, so 15 becomes "15".
            addRichVideo(videoPath, coverPath, duration+"");
            return;
        }
    }

    /**
     * Refreshes the valueList field from the editor, then counts items of the given type. Any
     * exception while iterating, including from a null list, is swallowed and the count so far is
     * returned, which is 0 for a null list.
     */
    private int getModelCount(String type){
        int result = 0;
        valueList = getValueList();
        try{
            for (DiaryItemModel model : valueList) {
                if(model.getType().equals(type)){
                    result ++;
                }
            }
        }catch (Exception ex){}
        return result;
    }

    /**
     * Builds the draft record from the current editor state. It returns null when the title is
     * empty, the body has no items or serializing fails. On success the same currentLocalModel is
     * updated in place with the item JSON, a fresh creation time, the current user id, the title,
     * private flag "0" and the banner path.
     */
    public LongGraphicLocalModel getLocalModel(View view){
        if(ToolUtil.stringIsNull(txtDiaryTitle.getText().toString())){
            return null;
        }
        valueList = getValueList();
        if(valueList == null || valueList.size() <= 0){
            return null;
        }

        List<Map<String, String>> data = new ArrayList<>();
        try{
            // 获取所有条目，如果有数据，保存为草稿
            if(valueList == null || valueList.size() <= 0){
                return null;
            }
            for (DiaryItemModel model : valueList) {
                data.add(model.toMap());
            }
            if(currentLocalModel == null){
                currentLocalModel = new LongGraphicLocalModel();
            }
            currentLocalModel.setData(ToolUtil.listToJson(data));
            currentLocalModel.setCreateTime(ToolUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            currentLocalModel.setUserId(getCurrentUserId());
            currentLocalModel.setTitle(txtDiaryTitle.getText().toString());
            currentLocalModel.setIsPrivate("0");
            currentLocalModel.setBanner(banner);
            return currentLocalModel;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Validates before uploading: the title must be non-empty, the body must hold at least one
     * item, and ToolUtil.getFirstTitle on the items must be non-empty. Each failure shows a
     * message and stops.
     */
    public void submit(View v){
        if(ToolUtil.stringIsNull(txtDiaryTitle.getText().toString())){
            showToast("请输入标题");
            return;
        }
        // 获取所有条目，保存为日记
        valueList = getValueList();
        if(valueList == null || valueList.size() <= 0){
            showToast("请输入正文");
            return;
        }
        // 判断第一个数据是不是空的
        if(ToolUtil.stringIsNull(ToolUtil.getFirstTitle(valueList))){
            showToast("请输入正文！");
            return;
        }
        SubmitTask submitTask = new SubmitTask();
        showWaitTranslate("正在发布长图文...");
        submitTask.execute();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        try{saveLongGraphicThread.onDestory();}catch (Exception ex){}
    }

    @Override
    public void finish(){
        super.finish();
        try{saveLongGraphicThread.onDestory();}catch (Exception ex){}
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // finish leads to onDestroy, so onDestory is usually called more than once; each try block
        // swallows anything a repeated stop throws.
        try{saveLongGraphicThread.onDestory();}catch (Exception ex){}
    }

    /**
     * Runs the upload off the UI thread. Each item with a local path is uploaded, and its returned
     * URL replaces the local path on that model. The post fields are collected into map for
     * onPostExecute. The first failed upload returns the server's message and stops, and items
     * uploaded before it keep their server paths on their models.
     */
    class SubmitTask extends AsyncTask {
        String jsonData = "";
        /**
         * Fields handed to LongGraphicSelectActivity; filled only when the task reaches success
         * and read by onPostExecute.
         */
        Map<String, String> map = new HashMap<>();
        @Override
        public String doInBackground(String[] params)
        {
            try {
                List<Map<String, String>> data = new ArrayList<>();
                String content = "";
                String imgs = "";
                String video = "";
                String videoLength = "";
                String mainImg = "";

                for (DiaryItemModel model : valueList) {
                    Map<String, Object> lm = new HashMap<>();
                    // A non-empty local path means the file is still on the device and must be
                    // uploaded. Items with only a server path are reused as they are.
                    if(ToolUtil.stringNotNull(model.getLocalPath())){
                        // 上传至服务器
                        lm.put("file", new File(model.getLocalPath()));
                        ActionResult ar = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", lm);
                        if(!ar.isSuccess()){
                            return ar.getMessage();
                        }
                        // 上传成功，保存服务器地址
                        model.setServerPath(ar.getMapList().get("url"));
                        model.setLocalPath(null);
                        if(model.getType().equals("video")){
                            // 上传封面
                            if(new File(model.getCover()).exists()){
                                lm.put("file", new File(model.getCover()));
                                ActionResult ar2 = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", lm);
                                if(!ar2.isSuccess()){
                                    return ar2.getMessage();
                                }
                                // 返回最终路径
                                model.setCover(ar2.getMapList().get("url"));
                            }
                            // When more than one video is present, the last one processed fills
                            // video and videoLength.
                            video = model.getServerPath();
                            videoLength = model.getDuration();
                        }else{
                            // Any uploaded item that isn't a video counts as an image, and its URL
                            // is appended with a trailing comma.
                            imgs += ar.getMapList().get("url");
                            imgs += ",";
                        }
                    }else {
                        if(model.getType().equals("text")){
                            // Only the first non-empty text becomes content. An empty first text
                            // leaves content empty, so the next text item can fill it.
                            if(ToolUtil.stringIsNull(content)){
                                content = model.getText();
                            }
                        }else {
                            if(model.getType().equals("image")){
                                imgs += model.getServerPath();
                                imgs += ",";
                            }else if(model.getType().equals("video")){
                                video = model.getServerPath();
                                videoLength = model.getDuration();
                            }
                        }
                    }
                    data.add(model.toMap());
                }
                // Drops the trailing comma, so "a,b," becomes "a,b". With no images, imgs stays
                // empty.
                if(imgs.length() > 0){
                    imgs = imgs.substring(0, imgs.length() -1);
                }

                if(ToolUtil.stringNotNull(banner) && new File(banner).exists()){
                    Map<String, Object> lm = new HashMap<>();
                    // 上传至服务器
                    lm.put("file", new File(banner));
                    ActionResult ar = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", lm);
                    if(!ar.isSuccess()){
                        return ar.getMessage();
                    }
                    mainImg = ar.getMapList().get("url");
                }

                // Serialized after the uploads, so the JSON holds server URLs for every item that
                // was uploaded.
                jsonData = ToolUtil.listToJson(data);
                map.put("userId", getCurrentUserId());
                map.put("smdContent", content);
                map.put("diaryTitle", txtDiaryTitle.getText().toString());
                map.put("diaryDetails", jsonData);
                map.put("smdImgs", imgs);
                map.put("smdVideo", video);
                map.put("smdMainImg", mainImg);
                map.put("smdVideoLength", videoLength);
                map.put("address", "");
                map.put("isPrivate", "0");
                map.put("isDraft", "1");
                // The draft id is sent only when a draft record exists, either loaded or built by
                // getLocalModel.
                if(currentLocalModel != null){
                    map.put("longGraphicLocalModelId", currentLocalModel.getLongGraphicLocalModelId());
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "操作失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if(result.equals("success")){
                Intent intent = new Intent(LongGraphicAddActivity.this, LongGraphicSelectActivity.class);
                for (String key : map.keySet()) {
                    intent.putExtra(key, map.get(key));
                }
                startActivityForResult(intent, 100);
            }else{
                showToast(result);
                return;
            }
        }
    }
}
