/*
 * Shows one submitted feedback record passed in as intent data: time, description, contact,
 * status, type, images and any reply. The type id is turned into a name by looking it up in the
 * JSON list that FeedBackActivity saves under "feedBackTypeList", so names are only known after
 * that screen has loaded the types.
 */
package com.lorrorix.kingsuper.activity.sys.feedBack;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedBackInfoActivity extends BaseActivity {

    Map<String, String> data = null;
    List<Map<String,String>> feedBackTypeList = null;
    LinearLayout contentImage;
    AsyncLoader loader;
    List<String> imageList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_feed_back_info);

        loader = new AsyncLoader(this,R.drawable.default_image_01, false);
        contentImage = (LinearLayout) this.findViewById(R.id.contentImage);

        this.data = this.getIntentData();
        // Types come from local storage here, not from the network.
        this.feedBackTypeList = ToolUtil.jsonToList(DataUtil.getString(this,"feedBackTypeList"));

        // Both status labels are hidden first so exactly one is shown below: sfStatus "1" shows
        // txtStatusNo, any other value shows txtStatusYes.
        findViewById(R.id.txtStatusNo).setVisibility(View.GONE);
        findViewById(R.id.txtStatusYes).setVisibility(View.GONE);

        setTextView(R.id.txtCreateTime, data.get("sfTimeStr"));
        setTextView(R.id.txtDesc, data.get("sfContent"));
        setTextView(R.id.txtPhone, "联系方式：" + data.get("sfPhone"));

        if(data.get("sfStatus").equals("1")){
            this.findViewById(R.id.txtStatusNo).setVisibility(View.VISIBLE);
        }else{
            this.findViewById(R.id.txtStatusYes).setVisibility(View.VISIBLE);
        }

        setTextView(R.id.txtType, getTypeName(data.get("sfType")));

        // Feedback sent without images has no sfImage, and then no image is shown.
        String[] images = ToolUtil.stringIsNull(data.get("sfImage")) ? new String[0] : data.get("sfImage").split(",");
        // Example: sfImage "a.jpg,b.jpg" fills imageList with two paths, shown in the first two
        // slots.
        if(images != null && images.length > 0){
            for(int i=0;i<images.length;i++){
                imageList.add(images[i]);
            }
        }
        refreshImageList();

        // The reply block is shown only when sfAnswer is non-empty.
        if(ToolUtil.stringNotNull(data.get("sfAnswer"))){
            this.findViewById(R.id.contentAnswer).setVisibility(View.VISIBLE);
            setTextView(R.id.txtAnswer, data.get("sfAnswer"));
        }else{
            this.findViewById(R.id.contentAnswer).setVisibility(View.GONE);
        }
    }

    //刷新图片列表
    private void refreshImageList(){
        // With no images the whole image area is hidden; the children of contentImage are
        // ImageViews here, filled by position.
        if(imageList.size() <= 0){
            this.findViewById(R.id.contentImageParent).setVisibility(View.GONE);
        }
        for(int i=0;i<contentImage.getChildCount();i++){
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for(int i=0;i<imageList.size();i++){
            ImageView iv = (ImageView) contentImage.getChildAt(i);
            iv.setVisibility(View.VISIBLE);
            loader.displayImage(imageList.get(i), iv);
        }
    }

    //获取类型名称
    private String getTypeName(String typeId){
        try {
            // Linear search by stId; a missing cache, no match or any exception falls back to the
            // unknown-type label.
            for (int i = 0; i < feedBackTypeList.size(); i++) {
                Map<String,String> map = feedBackTypeList.get(i);
                if(map.get("stId").equals(typeId)){
                    return map.get("stName");
                }
            }
        }catch (Exception ex){}

        return "未知类型";
    }

}
