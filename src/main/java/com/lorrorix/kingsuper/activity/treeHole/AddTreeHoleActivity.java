/*
 * Screen for publishing a tree-hole post made of a text description, local images and an anonymity
 * switch. onCreate clears the static selections held by ImageSelectorActivity2 and
 * ImageDealActivity, then draws the image grid. selectImage replaces imageList with the picker's
 * result, and refreshImageView redraws the grid as rows of three tiles plus an add tile. submit
 * checks the description and starts SubmitTask, which uploads each image, joins the returned URLs,
 * posts the entry, and on success sets RESULT_CODE_ADD_SUCCESS and finishes.
 */
package com.lorrorix.kingsuper.activity.treeHole;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.SwitchButton;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddTreeHoleActivity extends BaseActivity {
    SwitchButton switchButton;
    LinearLayout contentMenu;
    /**
     * Ten dp converted to pixels in onCreate; it is added to the height of rows that hold images.
     */
    int dp10;
    TextView txtDescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tree_hole_add);
        // Each clear has its own try, so a failure in the first still lets the second run and
        // onCreate continue.
        try {
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {
        }
        try {
            ImageDealActivity.modelList.clear();
        } catch (Exception e) {
        }
        dp10=ToolUtil.dip2px(this,10);
        switchButton=(SwitchButton) this.findViewById(R.id.switchButton);
        // Checked by default; in SubmitTask a checked switch sends anonymousFlag "0" and an
        // unchecked one sends "1".
        switchButton.setChecked(true);
        contentMenu=(LinearLayout)this.findViewById(R.id.contentMenu);
        txtDescription=(TextView) findViewById(R.id.txtDescription);
        loader= new AsyncLoader(this, R.drawable.default_image_01,5);
        refreshImageView();
    }

    /**
     * Local file paths of the chosen images in display order; the same list drives both the grid
     * and the upload.
     */
    ArrayList<String> imageList=new ArrayList<String>();
    public void selectImage(final View view){
        showSelectImage2(9, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] imageArray) {
                imageList.clear();
                imageList.addAll(ToolUtil.arrayToList(imageArray));
                refreshImageView();
            }
        });
    }
    AsyncLoader loader=null;

    public void refreshImageView() {
        // Three tiles share the screen width minus 50 dp. For example, a 1080 px screen at density
        // 3 gives (1080-150)/3 = 310 px per tile.
        int itemWidth=(ToolUtil.getScreentWidth(this)- ToolUtil.dip2px(this,50))/3;
        LinearLayout contentImageList=(LinearLayout)findViewById(R.id.contentImageList);
        contentImageList.removeAllViews();
        LinearLayout line=null;
        // Image i goes into slot i%3 of its row, and a new row is inflated whenever the slot is 0.
        // The code expects each row to hold RelativeLayout tiles with the image at child 0 and the
        // delete control at child 1.
        for(int i=0;i<imageList.size();i++){
            int index=i%3;
            if(index==0){
                line=(LinearLayout)getLayoutInflater().inflate(R.layout.market_add_image_container_item,null);
                line.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp10 +itemWidth);
                line.setLayoutParams(lp);
                contentImageList.addView(line);
            }
            RelativeLayout relativeLayout=(RelativeLayout)line.getChildAt(index);
            ImageView imgView=(ImageView)relativeLayout.getChildAt(0);
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setTag(imageList.get(i));
            // index2 captures the position for the delete control; removing that entry shifts
            // later images down, so the whole grid is rebuilt.
            final int index2=i;
            relativeLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageList.remove(index2);
                    refreshImageView();
                }
            });
            relativeLayout.getChildAt(1).setVisibility(View.VISIBLE);
            loader.displayImageWithFile(imageList.get(i),imgView);
        }
        // Below nine images an add tile goes in the next free slot. A new row is inflated when
        // there are no images or the last row is full: with 3 images the tile sits alone in a
        // second row, and with 4 images it takes slot 1 of that row. Such a new row is itemWidth
        // tall, without dp10.
        if(imageList.size()<9){
            if(line==null||imageList.size()%3==0){
                line=(LinearLayout)getLayoutInflater().inflate(R.layout.market_add_image_container_item,null);
                line.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemWidth);
                line.setLayoutParams(lp);
                contentImageList.addView(line);
            }
            RelativeLayout relativeLayout=(RelativeLayout)line.getChildAt(imageList.size()%3);
            ImageView addImg=(ImageView)relativeLayout.getChildAt(0);
            addImg.setImageDrawable(this.getResources().getDrawable(R.drawable.add_image_03));
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setTag("add");
            relativeLayout.setClickable(true);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showByImage(v);
                }
            });
        }
    }

    public void showByImage(final View view){
        if(view.getTag()==null){
            return;
        }
        // Only the add tile acts on a tap; image tiles carry their path as the tag and fall
        // through.
        if(view.getTag().toString().equals("add")){
            this.selectImage(view);
            return;
        }
    }
    public static final int RESULT_CODE_ADD_SUCCESS=23423422;
    public void submit(View view){
        // A blank description stops submission with a toast, while images are optional.
        if(ToolUtil.stringIsNull(txtDescription.getText().toString())){
            this.showToast("请输入秘密内容");
            return;
        }
        SubmitTask task=new SubmitTask();
        this.showWaitTranslate("正在发布，请稍后...");
        task.execute();
    }
    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] strings) {
            try{
                Map<String,String> params=new HashMap<String,String>();
                // URLs are joined with commas and the trailing comma is cut off, so two uploads
                // give "u1,u2"; with no images imgs stays empty.
                String imgs="";
                if(imageList!=null&&imageList.size()>0){
                    imgs="";
                    for (int i=0;i<imageList.size();i++){
                        Map<String,Object> upParams=new HashMap<String,Object>();
                        upParams.put("file",new File(imageList.get(i)));
                        ActionResult actionResultFile=HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",upParams);
                        // Uploads run one after another; the first failure aborts the task, no
                        // publish request is sent, and its message is returned for the toast.
                        if(!actionResultFile.isSuccess()){
                            return actionResultFile.getMessage();
                        }
                        imgs+=actionResultFile.getMapList().get("url")+",";
                    }
                    imgs=imgs.substring(0,imgs.length()-1);
                }
                params.put("imgs",imgs);
                params.put("description",txtDescription.getText().toString());
                params.put("anonymousFlag",switchButton.isChecked()?"0":"1");
                params.put("status","1");
                params.put("userId", AddTreeHoleActivity.this.getCurrentUserId());
                ActionResult ac=HttpUtil.doPost("apiTreeHole/publish",params);
                if(!ac.isSuccess()){
                    return ac.getMessage();
                }else {
                    return "success";
                }
            }catch (Exception e) {
                e.printStackTrace();
                return "操作异常";
            }
        }
        @Override
        protected void onPostExecute( String result) {
            AddTreeHoleActivity.this.hideWait();
            // Any result other than "success" is a message to show, either from the server or the
            // fixed text from the catch.
            if (result.equals("success")) {
               AddTreeHoleActivity.this.showToast("发布成功");
                AddTreeHoleActivity.this.setResult(RESULT_CODE_ADD_SUCCESS);
               AddTreeHoleActivity.this.finish();
            } else {
                AddTreeHoleActivity.this.showToast(result);
            }
        }
    }
}
