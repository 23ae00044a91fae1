/*
 * Shows the user's student verification state and lets them submit a real name, student number and
 * up to three proof images. refresh fetches the current record into data, and initView shows one
 * of four status panels from its status field. addImage fills imageList from the image selector,
 * and refreshImageList draws it into the thumbnail slots of contentImage. submit runs SubmitTask
 * off the main thread: it uploads each image, joins the returned URLs, posts the verification
 * request, and on success shows a dialog that calls refresh.
 */
package com.lorrorix.kingsuper.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  学生认证
 */

public class StudentAuthActivity extends BaseActivity {

    /**
     * The last verification record from the server; viewNoPassReason reads its reason, so that
     * button only works after refresh has succeeded.
     */
    Map<String,String> data ;
    EditText txtRealName,txtStudentNo;
    AutoLinefeedLayout contentImage;
    AsyncLoader loader ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_student_auth);
        txtRealName = (EditText) findViewById(R.id.txtRealName);
        txtStudentNo = (EditText) findViewById(R.id.txtStudentNo);
        contentImage = (AutoLinefeedLayout) findViewById(R.id.contentImage);

        try{
            // The selector keeps picks in a static list that outlives this screen, so it is
            // cleared here to stop earlier picks coming back; any error is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        }
        catch (Exception e){
        }

        // Used only to draw local image files into the thumbnail slots.
        loader = new AsyncLoader(this,R.drawable.default_image_01,false);

        // The tip is sized to the screen width minus 120dp, for example 1080px minus 360px at
        // density 3, giving 720px.
        findViewById(R.id.txtImgTip).getLayoutParams().width= ToolUtil.getScreentWidth(this)-ToolUtil.dip2px(this,120);
        refresh();
    }

    private void refresh(){
        Map<String,String> data = new HashMap<String,String>();
        data.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiStudentAuth/getByUserId", data, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                // If the lookup fails, the screen closes after the message, since no status can be
                // shown.
                if(result.isSuccess()){
                    StudentAuthActivity.this.data = result.getMapList();
                    initView();
                }
                else{
                    showToast(result.getMessage());
                    finish();
                }
            }
        });
    }


    private void initView(){
        // All four panels are hidden first, so exactly one is visible after a non-empty record and
        // none after an empty one.
        findViewById(R.id.contentRenZheng).setVisibility(View.GONE);
        findViewById(R.id.contentRenZhengIng).setVisibility(View.GONE);
        findViewById(R.id.contentRenNoPass).setVisibility(View.GONE);
        findViewById(R.id.contentRenZhengPass).setVisibility(View.GONE);

        if(data!=null && data.size()>0){
            // Stays -1 when status is missing or not a number, which falls through to the
            // submission form.
            int status=-1;
            try{
                status = Integer.parseInt(data.get("status"));
            }
            catch (Exception e){}
            // Status 0 shows the pending panel, 2 the rejected panel, 1 the passed panel, and
            // anything else the form.
            if(status==0)
                findViewById(R.id.contentRenZhengIng).setVisibility(View.VISIBLE);
            else if(status==2)
                findViewById(R.id.contentRenNoPass).setVisibility(View.VISIBLE);
            else if(status==1)
                findViewById(R.id.contentRenZhengPass).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.contentRenZheng).setVisibility(View.VISIBLE);
        }
    }


    public void viewNoPassReason(View view){
        showDialogTip("提示",data.get("reason"));
    }


    /**
     * From the rejected panel, swaps in the form so the user can apply again.
     */
    public void changeRenZheng(View view){
        findViewById(R.id.contentRenZheng).setVisibility(View.VISIBLE);
        findViewById(R.id.contentRenNoPass).setVisibility(View.GONE);
    }

    public void addImage(View view){
        // Allows at most three images; each pick replaces imageList completely instead of adding
        // to it.
        showSelectImage2(3, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] paths) {

                imageList.clear();
                for (int i =0;i<paths.length;i++)
                    imageList.add(paths[i]);
                refreshImageList();
            }
        });
    }

   /**
    * Local paths of the chosen proof images, in slot order; the same paths stay in the selector's
    * static list.
    */
   List<String> imageList = new ArrayList<String>();

    private void refreshImageList(){
        int i =0 ;
        // Every slot is hidden first, so slots past the current list size stay hidden after a
        // removal.
        for(i=0;i<contentImage.getChildCount();i++){
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for(i=0;i<imageList.size();i++){
            if(contentImage.getChildAt(i).getId()==R.id.imgAdd) continue;
            // Each slot is a group whose child 0 is the thumbnail and child 1 the delete button.
            ImageView img = (ImageView) ((ViewGroup)contentImage.getChildAt(i)).getChildAt(0);

            // The index is captured per slot; delete removes that path from both imageList and the
            // selector's static list, then redraws, so later images move down one slot.
            final int index =i ;
            ((ImageView) ((ViewGroup)contentImage.getChildAt(i)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                    refreshImageList() ;
                }
            });
            contentImage.getChildAt(i).setVisibility(View.VISIBLE);
            loader.displayImageWithFile(imageList.get(i),img);
        }
        ((View) findViewById(R.id.imgAdd).getParent()).setVisibility(View.VISIBLE);

        // The add button's parent is hidden once three images are chosen, matching the selector
        // limit of 3.
        if(imageList.size()>=3)
            ((View) findViewById(R.id.imgAdd).getParent()).setVisibility(View.GONE);
        // The hint shows only while no image is chosen.
        if(imageList.size()>0)
            findViewById(R.id.txtImgTip).setVisibility(View.GONE);
        else
            findViewById(R.id.txtImgTip).setVisibility(View.VISIBLE);
    }


    public void submit(View view){
        if(ToolUtil.stringIsNull(txtRealName.getText().toString())){
            showToast("请输入真实姓名");
            return;
        }
        if(ToolUtil.stringIsNull(txtStudentNo.getText().toString())){
            showToast("请输入学号");
            return;
        }
        // Name and student number are checked before images, so the image message only appears
        // once both are filled.
        if(imageList!=null && imageList.size()>0){
            SubmitTask task = new SubmitTask() ;
            showWaitTranslate("正在提交认证...");
            task.execute();
        }
        else
            showToast("请选择相关证明");


    }


    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String,String> data = new HashMap<String,String>() ;
                data.put("userId",getCurrentUserId());
                data.put("studentNo",txtStudentNo.getText().toString());
                data.put("realName",txtRealName.getText().toString());

                if(imageList!=null && imageList.size()>0){
                    String imgs = "" ;
                    for (int i =0 ;i<imageList.size();i++){
                        Map<String,Object> fieldMap = new HashMap<String,Object>() ;
                        fieldMap.put("file",new File(imageList.get(i)));
                        ActionResult ret = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",fieldMap);
                        if(ret.isSuccess())
                            imgs += ret.getMapList().get("url")+",";
                        else
                            return ret.getMessage() ;
                    }
                    // Drops the trailing comma; URLs a and b build "a,b," which becomes "a,b".
                    data.put("imgs",imgs.substring(0,imgs.length()-1));
                }
                ActionResult ret = HttpUtil.doPost("apiStudentAuth/submitAuth",data);
                // The literal "success" is the marker that onPostExecute checks; any other string
                // is shown as an error.
                if(ret.isSuccess())
                    return "success";
                return ret.getMessage();

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception, such as a missing file or a network failure, becomes one generic
                // failure message.
                return "提交失败";
            }

        }

        @Override
        protected void onPostExecute(String result) {

            // Closes the wait view opened in submit, whatever the outcome.
            hideWait();
            if(result.equals("success"))
                showDialogTip("提示", "已成功提交认证申请，请等待后台客服处理", new onDialogClick() {
                    @Override
                    public void onClick() {
                        refresh();
                    }
                });
            else
                showToast(result);

        }
    }
}
