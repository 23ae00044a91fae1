/*
 * Lets the user report a piece of content by choosing one of six fixed report categories and
 * adding a text description, then posting both to the report endpoint. onCreate fills typeList,
 * and initFeedBackTypeList then inflates one tappable tag per entry. setTab restyles the tags and
 * records the tapped tag's id in typeId. submit sends typeId with the description, the current
 * user id and the smdId and contentType extras from the launching intent, and closes the screen
 * only on success.
 */
package com.lorrorix.kingsuper.activity.article;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleReportActivity extends BaseActivity {
    EditText txtContent;
    /**
     * Each entry maps "id" to the value sent as typeId and "name" to the label shown on the tag;
     * list order is display order.
     */
    List<Map<String,String>> typeList=new ArrayList<>();
    // 举报类型标签列表
    AutoLinefeedLayout contentType=null;
    // 选中标签id
    String typeId="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_report);
        txtContent=(EditText)findViewById(R.id.txtContent);

        // Must be filled before initFeedBackTypeList runs, because that method builds its tags
        // from whatever typeList holds at that moment.
        typeList.add(ToolUtil.createMap(new String[]{"id","name"},new String[]{"1","垃圾广告信息"}));
        typeList.add(ToolUtil.createMap(new String[]{"id","name"},new String[]{"2","不友善行为"}));
        typeList.add(ToolUtil.createMap(new String[]{"id","name"},new String[]{"3","有害信息"}));
        typeList.add(ToolUtil.createMap(new String[]{"id","name"},new String[]{"4","涉嫌侵权"}));
        typeList.add(ToolUtil.createMap(new String[]{"id","name"},new String[]{"5","诱导投票"}));
        typeList.add(ToolUtil.createMap(new String[]{"id","name"},new String[]{"6","其他"}));

        initFeedBackTypeList();
    }

    /**
     * 初始化举报类型标签列表
     * */
    private void initFeedBackTypeList(){
        contentType=(AutoLinefeedLayout)findViewById(R.id.contentType);
        // Clearing first means a repeat call rebuilds the tags instead of appending duplicates.
        contentType.removeAllViews();
        for (int i=0;i<typeList.size();i++){
            final Map<String,String> map=typeList.get(i);
            View view=getLayoutInflater().inflate(R.layout.system_feed_back_type_item,null);
            setTextView(R.id.btnTab,map.get("name"),view);
            // The category id rides on the view's tag; setTab reads it back with
            // getTag().toString().
            view.setTag(map.get("id"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTab(view);
                }
            });
            contentType.addView(view);
        }
        // 默认选中第一个
        setTab(contentType.getChildAt(0));
    }
    /**
     * 设置选中的标签
     * @param view 当前点击的标签
     * */
    public void setTab(View view){
        // Because initFeedBackTypeList selects the first tag, typeId is already "1" before any
        // tap.
        typeId=view.getTag().toString();
        // Every tag is reset to the unselected style first, so after the loop only the tapped tag
        // shows the selected style.
        for (int i=0;i<contentType.getChildCount();i++){
            TextView textView=(TextView)contentType.getChildAt(i).findViewById(R.id.btnTab);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_light_corner_15dp_normal));
            textView.setTextColor(getResources().getColor(R.color.blue_text));
        }
        TextView textView=(TextView)view.findViewById(R.id.btnTab);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    public void submit(View view){
        Map<String,String> params=new HashMap<>();
        params.put("reportDesc",txtContent.getText().toString());
        params.put("typeId",typeId);
        params.put("userId",getCurrentUserId());
        // getStringExtra returns null when the launching intent has no such extra.
        params.put("smdId",getIntent().getStringExtra("smdId"));
        String contentType=getIntent().getStringExtra("contentType");
        // This local contentType hides the layout field of the same name; when
        // ToolUtil.stringIsNull reports it empty, "1" is sent.
        params.put("contentType",ToolUtil.stringIsNull(contentType)?"1":contentType);
        HttpUtil.doPost(
                "apiMyDynamicReport/saveDynamicReport",
                params,
                new OnHttpResultListener("正在提交举报内容...") {
                    @Override
                    public void onResult(ActionResult result) {
                        // On failure the screen stays open with the server message, so the user
                        // can change the input and submit again.
                        if (result.isSuccess()){
                            showToast("举报成功");
                            finish();
                        }else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }
}
