/*
 * Screen for creating an event under one community, whose fields arrive as intent extras and
 * supply scName, schoolName and scNumber. The user enters a title and content, picks up to six
 * images, and sets a start and end time that default to now and seven days later. imageList holds
 * the chosen file paths and is mirrored, index by index, in the static
 * ImageSelectorActivity2.mSelectImageStatic, which is cleared on create and kept in step on delete
 * and reorder. submit validates the form, asks for confirmation and runs SubmitTask, which uploads
 * each image and then posts the event with the joined image URLs.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.ListenScrollView;
import com.lorrorix.kingsuper.view.SysImageContainer;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.article.ArticleImagePreviewActivity;

public class CommunityAcAddActivity extends BaseActivity {

    /**
     * Result code handed back to the caller after a successful create; CommunityAcInfoActivity
     * also checks for this value in its onActivityResult.
     */
    public final static int RESULT_CODE_ADD_SUCCESS = 323444;
    EditText txtTitle;
    EditText txtContent;
    SysImageContainer imageContainer;
    /**
     * Local file paths of the chosen images, in display order; the upload loop sends them in this
     * order.
     */
    List<String> imageList = new ArrayList<String>();

    /**
     * Intent extras of the community the event belongs to; initView and SubmitTask read scName,
     * schoolName and scNumber from it.
     */
    Map<String,String> communityVo = null;

    /**
     * Both times are epoch milliseconds taken when the activity is constructed; initView moves
     * endTime seven days ahead, while startTime keeps this value until the user picks another.
     */
    long startTime = System.currentTimeMillis();
    long endTime = System.currentTimeMillis();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_ac_add);
        // The selector keeps its selection in a static list that outlives this screen, so it is
        // emptied here to start the form with no images selected.
        ImageSelectorActivity2.mSelectImageStatic.clear();

        txtTitle = (EditText)findViewById(R.id.txtTitle);
        txtContent = (EditText) findViewById(R.id.txtContent);
        communityVo = getIntentData();

        imageContainer = (SysImageContainer)findViewById(R.id.imageContainer);
        imageContainer.init(this, (FrameLayout) findViewById(R.id.frameLayout), (ListenScrollView) findViewById(R.id.scrollView), new SysImageContainer.OnContainerListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }

            @Override
            public void onDelete(View deleteView, int position) {
                try {
                    // The path is read before imageList.remove below so the matching entry can be
                    // dropped from the static selection; the try keeps a failure there from
                    // stopping the local delete.
                    ImageSelectorActivity2.mSelectImageStatic.remove(imageList.get(position));
                }catch (Exception e){
                }
                imageList.remove(position);
                refreshImageViewList();
            }

            @Override
            public void onAddImage(View addView) {
                Intent intent = new Intent(CommunityAcAddActivity.this, SelectImageActivity.class);
                intent.putExtra("max",6);
                intent.putExtra("showVideo",false);
                // Max 6 matches the limit refreshImageViewList enforces on the add button; the
                // result is matched by resultCode alone in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });

        imageContainer.setOnDataModelMoveListener(new SysImageContainer.OnDataModelMoveListener() {
            @Override
            public void onDataModelMove(int fromPosition, int toPosition) {
                // Moves the item in both lists by the same indexes so position i still names the
                // same image in each; e.g. moving 0 to 2 in [a,b,c] gives [b,c,a].
                String image =  imageList.remove(fromPosition);
                imageList.add(toPosition,image);
                try{
                    String imageStatic =  ImageSelectorActivity2.mSelectImageStatic.remove(fromPosition);
                    ImageSelectorActivity2.mSelectImageStatic.add(toPosition,imageStatic);
                }catch (Exception e){
                }
            }
        });


        initView();
    }

    private void initView(){

        Map<Integer,String> weekMap =  ToolUtil.getWeekMap();
        Calendar calendar = Calendar.getInstance();

        setTextView(R.id.txtStartDate,getDateString((calendar.get(Calendar.MONTH)+1),
                calendar.get(Calendar.DAY_OF_MONTH))+" "+weekMap.get(calendar.get(Calendar.DAY_OF_WEEK)));
        setTextView(R.id.txtStartTime,getTimeString(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));


        // Calendar is lenient by default, so a day past month end rolls over, e.g. day 28 of a
        // 31-day month plus 7 becomes day 4 of the next month.
        calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+7);
        endTime = calendar.getTimeInMillis();
        setTextView(R.id.txtEndDate,getDateString((calendar.get(Calendar.MONTH)+1),
                calendar.get(Calendar.DAY_OF_MONTH))+" "+weekMap.get(calendar.get(Calendar.DAY_OF_WEEK)));
        setTextView(R.id.txtEndTime,getTimeString(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));

        setTextView(R.id.txtCommunityName,communityVo.get("scName"));
        setTextView(R.id.txtSchoolName,communityVo.get("schoolName"));

    }

    public void selectStartTime(View view){//创建开始时间
        //日期选择
        showSelectDateTime("请选择开始时间", startTime, new OnDateTimeSelectListener(0,endTime) {
            @Override
            public void onSelect(int year, int month, int day, int hour, int minute,String weekDesc, String weekName,long time) {
                startTime = time;
                setTextView(R.id.txtStartDate,getDateString(month,day)+ " " +weekDesc);
                setTextView(R.id.txtStartTime,getTimeString(hour,minute));
            }
        });
    }

    public void selectEndTime(View view){//创建结束时间
        //日期选择
        showSelectDateTime("请选择结束时间", endTime, new OnDateTimeSelectListener(startTime,0) {
            @Override
            public void onSelect(int year, int month, int day, int hour, int minute,String weekDesc, String weekName,long time) {
                endTime = time;
                setTextView(R.id.txtEndDate,getDateString(month,day)+ " " +weekDesc);
                setTextView(R.id.txtEndTime,getTimeString(hour,minute));
            }
        });
    }

    public void submit(View view){//提交
        // Checks run in order and stop at the first failure, so only one toast shows: title, then
        // content, then at least one image.
        if(ToolUtil.stringIsNull(txtTitle.getText().toString())) {
            showToast("请输入活动主题");
            return;
        }
        if(ToolUtil.stringIsNull(txtContent.getText().toString())){
            showToast("请输入活动内容");
            return;
        }

        if(imageList==null || imageList.size()<=0){
            showToast("至少选择一张图片");
            return;
        }

        showDialog("提示", "确定创建此活动？", new onDialogClick() {
            @Override
            public void onClick() {
                // Nothing is sent until the user confirms; the wait overlay shown here is hidden
                // in onPostExecute.
                SubmitTask task = new SubmitTask();
                showWaitTranslate("正在创建活动...");
                task.execute();
            }
        });



    }



    private void refreshImageViewList(){
        imageContainer.refresh(imageList);
        // Hides the add button once six images are chosen and shows it again after one is removed.
        if(imageList.size()>=6){
            imageContainer.setAdded(false);
        }else{
            imageContainer.setAdded(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK){
            // Replaces the whole list with the picker's result instead of appending to it.
            imageList = data.getStringArrayListExtra("imageList");
            refreshImageViewList();
        }else if(resultCode==ArticleImagePreviewActivity.RESULT_CODE_DELETE_IMAGE){
            ArrayList<String> deleteImages = data.getStringArrayListExtra("deleteImageList");
            if(deleteImages!=null && deleteImages.size()>0){
                // removeAll drops every entry equal to a deleted path; the view refreshes only
                // when something was listed for deletion.
                imageList.removeAll(deleteImages);
                refreshImageViewList();
            }

        }

    }

    /**
     * Zero-pads month and day to two digits, e.g. (3, 5) gives "03月05日"; month is one-based, which
     * is why initView adds 1 to Calendar.MONTH.
     */
    private String getDateString(int month,int day){
        String text = "";
        if(month<10){
            text = "0"+(month) + "月";
        }else{
            text= (month) + "月";
        }
        if(day<10){
            text += "0"+day + "日";
        }else{
            text += day + "日";
        }

        return text;
    }

    /**
     * Zero-pads to "HH:mm", e.g. (9, 5) gives "09:05".
     */
    private String getTimeString(int h,int m){
        String text = "";
        if(h<10){
            text = "0"+h;
        }else{
            text= ""+h;
        }
        text += ":";
        if(m<10){
            text += "0"+m;
        }else{
            text += m;
        }

        return text;
    }


    class SubmitTask extends AsyncTask {

        @Override
        public String doInBackground(String[] params) {
            String message = "";
            try {
                Map<String,String> postData = new HashMap<String, String>();
                postData.put("userId",getCurrentUserId());

                postData.put("scaTitle",txtTitle.getText().toString());
                postData.put("scaDesc",txtContent.getText().toString());
                postData.put("beginTime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss",new Date(startTime)));
                postData.put("endTime",ToolUtil.getTime("yyyy-MM-dd HH:mm:ss",new Date(endTime)));
                postData.put("scNumber",communityVo.get("scNumber"));

                if(imageList!=null && imageList.size()>0){
                    String imageUrl = "";
                    for(int i=0;i<imageList.size();i++){

                        Map<String,Object> postDataFile = new HashMap<String,Object>();
                        postDataFile.put("file",new File(imageList.get(i)));

                        // Files are uploaded one at a time; the first failed upload returns its
                        // server message, so the create request is never sent.
                        ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",postDataFile);
                        if(!result.isSuccess()){
                            message = result.getMessage();
                            return message;
                        }
                        // URLs are joined with a trailing comma that the substring below trims,
                        // e.g. "u1,u2," becomes "u1,u2"; the list screen later splits scaThumb on
                        // commas.
                        imageUrl += result.getMapList().get("url")+",";
                    }
                    imageUrl = imageUrl.substring(0,imageUrl.length()-1);
                    postData.put("scaThumb",imageUrl);
                }

                ActionResult result2 = HttpUtil.doPost("apiCommunityActivity/createCommunityActivity",postData);
                message = result2.getMessage();
                // The sentinel "success" replaces the server message so onPostExecute can tell
                // success from any failure text.
                if(result2.isSuccess()){
                    message = "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building or sending either request ends with this generic
                // failure text.
                message = "创建活动失败";
            }

            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            // Only an exact "success" closes the form; any other string is shown and the form
            // stays open for another try.
            if(result.equals("success")){
                showToast("创建成功");
                setResult(RESULT_CODE_ADD_SUCCESS);
                finish();
            }else{
                showToast(result);
            }

        }
    }



}
