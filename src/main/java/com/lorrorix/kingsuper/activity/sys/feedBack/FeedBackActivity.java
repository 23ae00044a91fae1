/*
 * Feedback form: on create it posts apiType/findFeedbackType, builds one selectable tab per
 * returned type and saves the list as JSON under "feedBackTypeList", which FeedBackInfoActivity
 * reads to name types. Picked image paths live in imageList, kept in step with the selector's
 * static selection in ImageSelectorActivity2.mSelectImageStatic; refreshImageList redraws the
 * fixed image slots from it. submit checks type, description and contact, then SubmitTask uploads
 * each image, posts the feedback with the joined image URLs and closes the screen on success.
 */
package com.lorrorix.kingsuper.activity.sys.feedBack;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    EditText txtContent;
    EditText txtPhone;
    List<Map<String,String>> feedBackTypeList = null;
    /**
     * Local file paths of the picked images, in slot order.
     */
    List<String> imageList = new ArrayList<String>();
    LinearLayout contentImage;
    AsyncLoader loader;
    AutoLinefeedLayout contentType = null;
    /**
     * Id of the chosen type; empty until setTab runs, and submit rejects it while empty.
     */
    String stTypeId = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Clears the selector's static selection so picks from an earlier visit are not
            // carried over; any exception is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        }catch (Exception ex){}
        setContentView(R.layout.system_feed_back);

        txtContent = (EditText) this.findViewById(R.id.txtContent);
        txtPhone = (EditText) this.findViewById(R.id.txtPhone);

        loader = new AsyncLoader(this,R.drawable.default_image_01, false);
        contentImage = (LinearLayout) this.findViewById(R.id.contentImage);

        HttpUtil.doPost("apiType/findFeedbackType", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    feedBackTypeList = result.getResultList();
                    // An empty or missing list leaves the tab area unbuilt, so stTypeId stays
                    // empty and submit cannot pass.
                    if(feedBackTypeList == null || feedBackTypeList.size() <= 0){
                        showToast("没有获取到意见反馈的分类");
                    }else{
                        try{
                            // A failure to save the cache is ignored; the tabs are still built.
                            DataUtil.putString(FeedBackActivity.this, "feedBackTypeList", ToolUtil.listToJson(feedBackTypeList));
                        }catch (Exception ex){}
                        initFeedBackTypeList();
                    }
                }else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    //反馈记录
    public void toFeedBackList(View v){
        startActivity(new Intent(this, FeedBackListActivity.class));
    }

    //提交
    public void submit(View v){
        if(ToolUtil.stringIsNull(stTypeId)){
            showToast("请选择反馈类型");
            return;
        }
        if(ToolUtil.stringIsNull(txtContent.getText().toString())){
            showToast("请输入问题描述");
            return;
        }
        // Length counts raw characters, spaces included: "abcd" (4) is rejected, "abcde" (5)
        // passes.
        if(txtContent.getText().toString().length() < 5){
            showToast("问题描述不能少于5个字");
            return;
        }
        if(ToolUtil.stringIsNull(txtPhone.getText().toString())){
            showToast("请输入联系方式");
            return;
        }
        SubmitTask task = new SubmitTask();
        // The wait overlay is shown before the task starts and hidden in onPostExecute on every
        // outcome.
        this.showWaitTranslate("正在提交反馈...");
        task.execute();
    }

    //添加图片
    public void addImage(View v){
        this.showSelectImage2(3,false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] list) {
                // The list is replaced with the returned array, not appended to.
                imageList.clear();
                for(int i=0;i<list.length;i++){
                    imageList.add(list[i]);
                }
                refreshImageList();
            }
        });
    }

    //刷新图片列表
    private void refreshImageList(){
        // Every slot is hidden first, then slot i is shown for image i, so slots past the list
        // length stay hidden.
        for(int i=0;i<contentImage.getChildCount();i++){
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for(int i=0;i<imageList.size();i++){
            // A slot whose id is imgAdd is skipped; other slots hold the image at child 0 and its
            // delete button at child 1.
            if(contentImage.getChildAt(i).getId() != R.id.imgAdd) {
                ImageView ivImage = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
                final int index = i;
                ImageView ivDel = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting removes the path from imageList by index and the same path from
                        // the static selection, then redraws; listeners are rebound on each
                        // redraw, so their indices stay current. Example: [a,b,c] with index 1
                        // deleted gives [a,c], and c moves to slot 1.
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });
                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                loader.displayImageWithFile(imageList.get(i), ivImage);
            }
        }
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        // The add button stays visible only while fewer than three images are picked.
        if(imageList.size() >= 3){
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a non-empty type list arrives, so child 0 exists; each tab carries its
     * stId as the view tag.
     */
    private void initFeedBackTypeList(){
        contentType = (AutoLinefeedLayout) this.findViewById(R.id.contentType);
        contentType.removeAllViews();
        for(int i=0;i<this.feedBackTypeList.size();i++){
            Map<String,String> map = feedBackTypeList.get(i);
            View view = getLayoutInflater().inflate(R.layout.system_feed_back_type_item,null);
            setTextView(R.id.btnTab, map.get("stName"), view);
            view.setTag(map.get("stId"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackActivity.this.setTab(view);
                }
            });
            contentType.addView(view);
        }
        // The first type is selected by default, so stTypeId is set as soon as the tabs appear.
        setTab(contentType.getChildAt(0));
    }

    public void setTab(View tab){
        stTypeId = tab.getTag().toString();
        // Every tab is reset to the gray style first, then only the tapped one is highlighted.
        for(int i=0;i<contentType.getChildCount();i++){
            TextView tabTv = (TextView) contentType.getChildAt(i).findViewById(R.id.btnTab);
            tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_light_corner_15dp_normal));
            tabTv.setTextColor(getResources().getColor(R.color.blue_text));
        }
        TextView tabTv = (TextView) tab.findViewById(R.id.btnTab);
        tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
        tabTv.setTextColor(getResources().getColor(R.color.white));
    }

    //提交任务
    class SubmitTask extends AsyncTask {
        /**
         * Returns "success" or a message to show; onPostExecute tells them apart by comparing with
         * "success".
         */
        @Override
        public String doInBackground(String[] params) {
            try {
                //提交反馈
                Map<String,String> map = new HashMap<>();
                map.put("sfContent",txtContent.getText().toString());
                map.put("sfPhone",txtPhone.getText().toString());
                map.put("sfType",stTypeId);

                //提交图片
                if(imageList != null && imageList.size() > 0){
                    String urls = "";
                    // Images upload one at a time; the first failed upload ends the task with its
                    // message and the feedback is not posted.
                    for(int i=0;i<imageList.size();i++){
                        Map<String,Object> imageMap = new HashMap<>();
                        imageMap.put("file",new File(imageList.get(i)));
                        ActionResult imageResult = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",imageMap);
                        if(!imageResult.isSuccess()){
                            return  imageResult.getMessage();
                        }
                        urls += imageResult.getMapList().get("url") + ",";
                    }

                    // Each URL is followed by a comma, so the last one is cut: uploads u1 and u2
                    // give "u1,u2," and then "u1,u2".
                    map.put("sfImage",urls.substring(0, urls.length() - 1));
                }
                map.put("userId",getCurrentUserId());

                ActionResult result = HttpUtil.doPost("apiFeedback/saveFeedback",map);
                if(result.isSuccess()){
                    return "success";
                }else{
                    return result.getMessage();
                }
            }catch (Exception ex) {
                // Any exception, from the uploads or the post, becomes the generic submit-failed
                // message.
                ex.printStackTrace();
                return "提交失败";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if(result.equals("success")){
                showToast("提交成功");
                // On success the screen closes; on failure it stays open with its inputs so the
                // user can retry.
                finish();
            }else{
                showToast(result);
            }
        }
    }
}
