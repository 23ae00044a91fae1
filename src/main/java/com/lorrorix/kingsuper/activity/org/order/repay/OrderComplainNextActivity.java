/*
 * Collects a follow-up description and up to six images for an existing complaint and submits
 * them. addImage replaces imageList with the picker's selection, and refreshImageList shows one
 * thumbnail slot per image. submit checks the description and starts SubmitTask, which uploads
 * each image and then posts the joined URLs, with the ocId from the intent data, to
 * apiOrder/orderGoOnComplain. On success the activity sets RESULT_CODE_COMPLAIN_OK and finishes.
 */
package com.lorrorix.kingsuper.activity.org.order.repay;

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

public class OrderComplainNextActivity extends BaseActivity {

    public static final int RESULT_CODE_COMPLAIN_OK = 2331112;

    EditText txtContent;
    AutoLinefeedLayout contentImage;
    List<String> imageList = new ArrayList<>();
    AsyncLoader loader;

    /**
     * Intent data; its ocId identifies the complaint being continued.
     */
    Map<String, String> data = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntentData();
        setContentView(R.layout.org_order_complain_next);
        loader = new AsyncLoader(this, R.drawable.default_image_01,false);
        txtContent = (EditText) findViewById(R.id.txtContent);
        contentImage = (AutoLinefeedLayout) findViewById(R.id.contentImage);
    }


    public void addImage(View v) {
        showSelectImage2(6, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] pathList) {
                // The picker hands back the full selection, so the list is replaced rather than
                // appended to.
                imageList.clear();
                for (int i = 0; i < pathList.length; i++) {
                    imageList.add(pathList[i]);
                }
                refreshImageList();
            }
        });
    }

    private void refreshImageList() {
        // Every child of contentImage is hidden first, then child i is shown for image i; in each
        // slot the first child is the thumbnail and the second the delete button.
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < imageList.size(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.imgAdd) {
                ImageView imgView = (ImageView) ((ViewGroup) (contentImage.getChildAt(i))).getChildAt(0);
                ImageView imgDelete = (ImageView) ((ViewGroup) (contentImage.getChildAt(i))).getChildAt(1);
                final int index = i;
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the path from both imageList and the picker's static
                        // selection so they agree. It then rebinds every slot, so each captured
                        // index matches its image again.
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });

                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                loader.displayImageWithFile(imageList.get(i),imgView);
            }
        }
        // The add button stays visible until six images are chosen, the same 6 that is passed to
        // showSelectImage2.
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        if (imageList.size() >= 6) {
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }
    }

    public void submit(View v){
        // An empty description blocks submission with a toast, and no request is made.
        if(ToolUtil.stringIsNull(txtContent.getText().toString())){
            showToast("投诉详细描述");
            return;
        }

        SubmitTask submitTask = new SubmitTask();
        showWaitTranslate("正在提交投诉...");
        submitTask.execute();
    }

    class SubmitTask extends AsyncTask{

        @Override
        public String doInBackground(String[] arg0) {
            try{
                Map<String, String> map = new HashMap<>();
                map.put("userId", getCurrentUserId());
                map.put("ocId", data.get("ocId"));
                map.put("description", txtContent.getText().toString());
                if(imageList != null && imageList.size() > 0) {
                    String path = "";

                    // Images upload one at a time; the first failed upload returns its message,
                    // and the complaint is not posted.
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> tempMap = new HashMap<>();
                        tempMap.put("file", new File(imageList.get(i)));
                        ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", tempMap);
                        if (!result.isSuccess()) {
                            return result.getMessage();
                        }
                        String temp = result.getMapList().get("url");
                        path += temp + ",";
                    }


                    // Strips the trailing comma: URLs a and b build "a,b," and send "a,b". With no
                    // images the imgs field is left out.
                    map.put("imgs", path.substring(0, path.length() - 1));
                }

                ActionResult result = HttpUtil.doPost("apiOrder/orderGoOnComplain", map);
                if(result.isSuccess()){
                    return  "success";
                }
                return result.getMessage();
            }catch (Exception e){
                // Any exception becomes the generic failure text, which onPostExecute shows.
                e.printStackTrace();
               return "提交失败";
            }



        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            // Only the literal success string closes the screen; any other string is a message
            // shown as a toast.
            if(result.equals("success")){
                showToast("提交成功");
                setResult(RESULT_CODE_COMPLAIN_OK );
                finish();

            }else {
                showToast(result);
            }
        }
    }
}
