/*
 * Shows a filed complaint and its history of exchanges from the data passed in as intent extras,
 * and lets the user either add a follow-up or mark the complaint resolved. onCreate first computes
 * the square image size. initView then fills the header and builds one item view per entry parsed
 * from the complainConsultList JSON, and initImage lays out each entry's photos. toComplain hands
 * every extra on to the next step, and both a completed follow-up and a confirmed resolution close
 * this screen with RESULT_CODE_SUCCESSS.
 */
package com.lorrorix.kingsuper.activity.org.order.repay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderComplainInfoActivity extends BaseActivity {
    Map<String, String> data;
    AsyncLoader loader;
    /**
     * Pixel sizes for the photo grids; dpImage is set in onCreate before initView uses it.
     */
    int screenWidth = 0, dpImage, dp15;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        screenWidth = ToolUtil.getScreentWidth(this);
        dp15 = ToolUtil.dip2px(this, 15);
        // Fits three squares per row after four 15dp gaps: on a 1080px screen where 15dp is 45px,
        // (1080 - 180) / 3 gives 300px.
        dpImage = (screenWidth - dp15 * 4) / 3;

        setContentView(R.layout.org_order_complain_info);
        data = getIntentData();
        initView();
    }

    public void toComplain(View v) {
        Intent i = new Intent(this, OrderComplainNextActivity.class);
        // Every extra is copied, so the next screen sees the same complaint fields, including
        // ocId.
        for (String key : data.keySet()) {
            i.putExtra(key, data.get(key));
        }
        startActivityForResult(i, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the next step reports OrderComplainNextActivity.RESULT_CODE_COMPLAIN_OK, this screen
        // closes too and passes RESULT_CODE_SUCCESSS up.
        if (resultCode == OrderComplainNextActivity.RESULT_CODE_COMPLAIN_OK) {
            setResult(RESULT_CODE_SUCCESSS);
            finish();
        }
    }

    public void complete(View v) {
        showDialog("提示", "确认您的投诉已得到解决？", new onDialogClick() {
            @Override
            public void onClick() {
                Map<String, String> datas = new HashMap<>();
                datas.put("ocId", data.get("ocId"));
                datas.put("userId", getCurrentUserId());

                // Sends the complaint id and the current user; only a success result closes the
                // screen and reports RESULT_CODE_SUCCESSS.
                HttpUtil.doPost("apiOrder/orderFinishComplain", datas, new OnHttpResultListener("正在处理...") {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            showToast("已完成");
                            setResult(RESULT_CODE_SUCCESSS);
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setTextView(R.id.txtProductTitle, data.get("productTitle"));
        setTextView(R.id.txtOrgName, data.get("organName"));
        setTextView(R.id.txtCounselorName, data.get("counselorName"));
        setTextView(R.id.txtComplainReason, data.get("reason"));
        setTextView(R.id.txtPhone, data.get("phone"));

        // A non-empty sportUserId marks a complaint against an individual: the name row shows
        // sportRealName under a different label, and the counselor row is hidden.
        if(data.get("sportUserId")!=null&&data.get("sportUserId").length()>0){
            setTextView(R.id.txtOrgName,data.get("sportRealName"));
            setTextView(R.id.txtOrgNameTip,"达人名称：");
            findViewById(R.id.contentCounselorTip).setVisibility(View.GONE);
        }

        ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
        loader.displayImage(data.get("productLogo"), imgProductLogo);

        List<Map<String, String>> complainList = ToolUtil.jsonToList(data.get("complainConsultList"));
        LinearLayout contentList = (LinearLayout) findViewById(R.id.contentComplainList);

        // Cleared first so that building the list again does not duplicate entries.
        contentList.removeAllViews();
        if (complainList != null && complainList.size() > 0) {
            for (int i = 0; i < complainList.size(); i++) {
                Map<String, String> cdata = complainList.get(i);
                View view = getLayoutInflater().inflate(R.layout.org_order_complain_info_item, null);
                contentList.addView(view);
                setTextView(R.id.txtContent, cdata.get("description"), view);

                // Optional sections start hidden and are shown only when this entry has matching
                // content.
                view.findViewById(R.id.contentFanKui).setVisibility(View.GONE);
                view.findViewById(R.id.contentImageTip).setVisibility(View.GONE);
                view.findViewById(R.id.contentDeal).setVisibility(View.GONE);
                view.findViewById(R.id.contentComplete).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(cdata.get("feedbackContent"))) {
                    view.findViewById(R.id.contentFanKui).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtFeedbackContent, cdata.get("feedbackContent"), view);
                }

                if (cdata.get("imgs") != null && cdata.get("imgs").length() > 0) {
                    view.findViewById(R.id.contentImageTip).setVisibility(View.VISIBLE);
                    initImage((LinearLayout) view.findViewById(R.id.contentImage), cdata.get("imgs"));
                }

                if (i == 0 && data.get("status").equals("1")) {
                }

                // Status only decides the extra section on the first entry: "2" shows the handling
                // block and "3" the completed block.
                if (i == 0 && data.get("status").equals("2")) {
                    view.findViewById(R.id.contentDeal).setVisibility(View.VISIBLE);
                }

                if(i==0&&data.get("status").equals("3")){
                    view.findViewById(R.id.contentComplete).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initImage(LinearLayout content, String imgs) {
        if (imgs != null && imgs.length() > 0) {
            // Starts a new horizontal row at every third image, so seven urls give rows of 3, 3
            // and 1.
            String[] images = imgs.split(",");
            LinearLayout layout = null;
            for (int i = 0; i < images.length; i++) {
                if (i % 3 == 0) {
                    layout = new LinearLayout(this);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    content.addView(layout);
                }
                ImageView imageView = new ImageView(this);
                // Each image is a dpImage square with 15dp right and bottom margins, cropped to
                // fill.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpImage, dpImage);
                params.bottomMargin = dp15;
                params.rightMargin = dp15;
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loader.displayImage(images[i], imageView);
                layout.addView(imageView);
            }
        }
    }

    /**
     * Result code the caller receives when the complaint is resolved or a follow-up step reports
     * success.
     */
    public static final int RESULT_CODE_SUCCESSS = 23423422;
}
