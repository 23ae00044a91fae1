/*
 * Detail screen for one community event, filled from intent extras: logo, names, title with an
 * icon, description, time range, and one image per comma-separated URL in scaThumb, each resized
 * to the content width. When the current user created the event, a status icon is shown, and
 * status "3" also shows failReason; otherwise imgZhuanFa is shown. toAddCommunityAc fetches the
 * community's details and opens CommunityAcUpdateActivity with the current event data. A
 * RESULT_CODE_ADD_SUCCESS coming back from it is passed on to this screen's caller, and this
 * screen then closes.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class CommunityAcInfoActivity extends BaseActivity {

    /**
     * Event fields as strings, replaced by getIntentData in onCreate before any view reads them.
     */
    Map<String,String> data = new HashMap<String, String>();

    /**
     * Pixel sizes measured in onCreate and used by initImage to size each loaded image.
     */
    int screenWidth = 0;
    int dp15 = 0;

    TextView txtContent ;
    TextView txtScaTitle ;
    TextView txtTime ;
    AsyncLoader loader;
    AsyncLoader loaderUserHead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = ToolUtil.getScreentWidth(this);
        dp15 = ToolUtil.dip2px(this,15);
        // Same pairing as the list screen: a generic placeholder for event images and a head
        // placeholder for the logo.
        loader = new AsyncLoader(this, R.drawable.default_image_01,false);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal,true);

        setContentView(R.layout.community_ac_info);
        data = getIntentData();

        txtContent = (TextView) findViewById(R.id.txtContent);
        txtScaTitle = (TextView) findViewById(R.id.txtScaTitle);
        txtTime = (TextView) findViewById(R.id.txtTime);

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        loaderUserHead.displayImage(data.get("scLogo") ,imgLogo);

        setTextView(R.id.txtCommunityName,data.get("scName"));
        // The prefix is three spaces, two characters and four spaces, nine characters in all; the
        // icon span below covers the first eight, leaving one space between the icon and the
        // title.
        String txtTitle = "   活动    "+  data.get("scaTitle");
        txtContent.setText(data.get("scaDesc"));
        setTextView(R.id.txtSchoolName,data.get("schoolName"));

        int lastWidth = txtTitle.length();
        SpannableString spannableString = new SpannableString(txtTitle);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_community_huodong);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the icon span.
        spannableString.setSpan(new ImageSpan(drawable),0,8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtScaTitle.setText(spannableString.subSequence(0,lastWidth));

        // Both times are reformatted to "yyyy-MM-dd HH:mm" from the strings received in the
        // extras.
        txtTime.setText("活动时间："+ToolUtil.timeToDateString(data.get("beginTime"),"yyyy-MM-dd HH:mm")
        +"至" + ToolUtil.timeToDateString(data.get("endTime"),"yyyy-MM-dd HH:mm"));

        initImage();

        View contentBottom = findViewById(R.id.contentBottom);
        // Hidden by default; only status "3", viewed by the event's creator, shows this panel.
        contentBottom.setVisibility(View.GONE);

        // The null check comes first, so a missing createUserId falls to the else branch instead
        // of throwing.
        if(data.get("createUserId")!= null && data.get("createUserId").equals(getCurrentUserId())){
            ImageView statusImage = (ImageView) findViewById(R.id.imgStatus);
            statusImage.setVisibility(View.GONE);
            if(ToolUtil.stringNotNull(data.get("scaStatus"))){
                if(data.get("scaStatus").equals("1")){
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_shenhezhong));
                }
                if(data.get("scaStatus").equals("2")){
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_tongguo));
                }
                if(data.get("scaStatus").equals("3")){
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_weitongguo));

                    setTextView(R.id.txtReason,data.get("failReason"));
                    contentBottom.setVisibility(View.VISIBLE);

                    //未通过
                }
                if(data.get("scaStatus").equals("4")){
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_yijieshu));
                }
            }
        }else{
            View imgZhuanFa = findViewById(R.id.imgZhuanFa);
            imgZhuanFa.setVisibility(View.VISIBLE);
        }





    }

    public void toAddCommunityAc(View v){
        Map<String,String> postData = new HashMap<String, String>();
        // scId is read from this screen's intent; the request's result arrives asynchronously in
        // the listener.
        postData.put("scId",getIntent().getStringExtra("scId"));
        postData.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiCommunity/findDetailCommunity", postData, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){

                    Map<String,String> community =
                            ToolUtil.jsonToMap(result.getMapList().get("communityVo"));

                    Intent intent = new Intent(CommunityAcInfoActivity.this,CommunityAcUpdateActivity.class);
                    for (String key : community.keySet()) {
                        intent.putExtra(key,community.get(key));
                    }
                    // The event itself travels as one JSON string under "updateData", beside the
                    // community fields sent as separate extras.
                    intent.putExtra("updateData",ToolUtil.mapToJson(data));

                    startActivityForResult(intent,100);
                }else{
                    showToast(result.getMessage());
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success code is acted on; any other result leaves this screen open.
        if(resultCode== CommunityAcAddActivity.RESULT_CODE_ADD_SUCCESS){
            setResult(resultCode);
            finish();
        }
    }

    private void initImage(){
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentImageList);

        // Each URL uses the ImageView child at the same index in contentImageList, so the layout
        // must hold at least as many children as there are URLs.
        String images[] = data.get("scaThumb").split(",");
        for(int i=0;i<images.length;i++){
            ImageView cropImageView = (ImageView) layout.getChildAt(i);
            cropImageView.setVisibility(View.VISIBLE);
            loader.displayImage(images[i] ,cropImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    //调整高度
                    int autoHeight = (screenWidth - dp15*2) * loadedImage.getHeight()/loadedImage.getWidth();

                    // The new params replace the old ones, so the view fills its parent's width at
                    // the computed height.
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,autoHeight));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });



        }




    }








}
