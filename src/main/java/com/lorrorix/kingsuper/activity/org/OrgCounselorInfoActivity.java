/*
 * Shows one counselor's profile. Launched with a counselor id, it posts that id and the current
 * user id to apiCounselor/getCounselorDetails, wraps the returned map in a Counselor, and fills
 * the screen in initView. initView is called directly in onCreate and again from the request
 * callback, and it does nothing until data holds a non-empty map. The same image path feeds both
 * the logo and a blurred page background. Scrolling the ScrollView fades in a header view and
 * switches the status bar from transparent to white over the first 120dp.
 */
package com.lorrorix.kingsuper.activity.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorDynamicActivity;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.githang.statusbar.StatusBarCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class OrgCounselorInfoActivity extends BaseActivity {

    /**
     * Read from the launching intent's "counselorId" extra.
     */
    String counselorId;
    Map<String, String> data;
    /**
     * Null until the details request succeeds; toDynamic checks this before using it.
     */
    Counselor counselor;
    View headView;
    SmartRefreshLayout refreshLayout;
    ScrollView scrollView;
    ImageView bgMine;
    /**
     * Header opacity from the last scroll event, computed as scrollY divided by max.
     */
    float alpha;
    /**
     * Scroll distance in pixels at which the header becomes fully opaque; onCreate sets it from
     * 120dp.
     */
    float max = 0;

    AsyncLoader loaderImage = null;
    AsyncLoader loaderHead = null;

    public static void start(Context context, String counselorId) {
        start(context, counselorId, null);
    }
    /**
     * Copies every entry of the optional extra map into the intent, then adds counselorId last, so
     * the argument overwrites any "counselorId" key in the map. A null or empty map adds nothing.
     */
    public static void start(Context context, String counselorId, Map<String, String> bundle) {
        Intent intent = new Intent(context, OrgCounselorInfoActivity.class);
        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                intent.putExtra(key, bundle.get(key));
            }
        }
        intent.putExtra("counselorId", counselorId);
        context.startActivity(intent);
    }

    /**
     * setOnScrollChangeListener on a plain ScrollView needs API 23, hence the M requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_counselor_info);

        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        //将沉侵式状态栏和普通状态栏统一接口
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.transparent), true);

        counselorId = getIntent().getStringExtra("counselorId");

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);

        headView = findViewById(R.id.headView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Forwards scroll events to this activity's onScrollChange, which drives the header fade
        // and the status bar color.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                OrgCounselorInfoActivity.this.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });

        bgMine = (ImageView) findViewById(R.id.bgMine);

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getCurrentUserId());
        map.put("counselorId", counselorId);
        // On success the response map becomes both data and counselor before initView runs. On
        // failure the server message is shown and the screen closes, so an empty profile is not
        // left open.
        HttpUtil.doPost("apiCounselor/getCounselorDetails", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    counselor = new Counselor(data);
                    initView();
                } else {
                    showToast(result.getMessage());
                    finish();
                }
            }
        });

        // max must be set before scrolling starts, since onScrollChange divides by it.
        max = ToolUtil.dip2px(this, 120);
        // Returns at once while data is still unset; the request callback above fills the screen
        // once the map arrives.
        initView();
    }

    /**
     * Opens the counselor's dynamic list by user id, and does nothing until the details have
     * loaded.
     */
    public void toDynamic(View v){
        if(counselor == null) return;
        OrgCounselorDynamicActivity.start(this,counselor.getUserId());
    }

    private void initView() {
        // The whole fill runs in one try block, so an exception in any step is printed and the
        // steps after it are skipped.
        try {
            if (data == null || data.size() <= 0)
                return;

            setTextView(R.id.txtOrgName, counselor.getCounselorName());
            setTextView(R.id.txtCommentsCount, "" + counselor.getCommentsCount());
            setTextView(R.id.txtCaseCount, "" + counselor.getCaseCount());
            setTextView(R.id.txtFansCount, "" + counselor.getFanCount());
            setTextView(R.id.txtServiceCount, "" + counselor.getServiceCount());
            setTextView(R.id.txtAskRanking, "" + counselor.getAskRanking());
            setTextView(R.id.txtRatePraise, counselor.getRatePraise() + "%");
            setTextView(R.id.txtRateComplaint, counselor.getRateComplaint() + "%");
            setTextView(R.id.txtRateRepay, counselor.getRateRepay() + "%");
            ImageView logo = (ImageView) findViewById(R.id.imgLogo);
            loaderHead.displayImage(counselor.getCounselorImg(), logo);
            // Old chips are removed first so that a second initView call does not duplicate them.
            AutoLinefeedLayout layout1 = (AutoLinefeedLayout) findViewById(R.id.contentAutoKeyWords);
            layout1.removeAllViews();
            // Creates one chip per comma-separated keyword: "a,b" gives two chips, and an empty
            // string still gives one empty chip.
            String[] tags = counselor.getKeywords().split(",");
            for (int i = 0; i < tags.length; i++) {
                View vv = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
                setTextView(R.id.txtDesc, tags[i], vv);
                layout1.addView(vv);
            }

            // Hides every star, then shows the first getValStar of them; a value of 3 leaves
            // children 0 to 2 visible.
            LinearLayout group = (LinearLayout) findViewById(R.id.contentStar);
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < counselor.getValStar(); i++) {
                group.getChildAt(i).setVisibility(View.VISIBLE);
            }

            AutoLinefeedLayout layout2 = (AutoLinefeedLayout) findViewById(R.id.contentFilterDiary);
            layout2.removeAllViews();
            // Each diary filter tag is shown followed by " 0", so "tag" becomes "tag 0"; the
            // comment filters below follow the same pattern.
            String[] tags2 = counselor.getFilterDiary().split(",");
            for (int i = 0; i < tags2.length; i++) {
                View vv = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
                setTextView(R.id.txtDesc, tags2[i] + " 0", vv);
                layout2.addView(vv);
            }
            AutoLinefeedLayout layout3 = (AutoLinefeedLayout) findViewById(R.id.contentFilterComment);
            layout3.removeAllViews();
            String[] tags3 = counselor.getFilterComment().split(",");
            for (int i = 0; i < tags3.length; i++) {
                View vv = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
                setTextView(R.id.txtDesc, tags3[i] + " 0", vv);
                layout3.addView(vv);
            }

            //背景模糊
            ImageLoader.getInstance().loadImage("https://storage.example/" + counselor.getCounselorImg(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                    // The bitmap is fetched from the logo path prefixed with a fixed base address.
                    // Failed and cancelled loads are ignored, leaving bgMine as it was.
                    if (bitmap != null) {
                        //模糊算法
                        BitmapBlurUtil.addTask(bitmap, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                Drawable drawable = (Drawable) msg.obj;
                                bgMine.setImageDrawable(drawable);
                                bitmap.recycle();
                            }
                        });
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * alpha is scrollY / max. With max at 240 pixels, scrollY 120 gives 0.5, a half-visible header
     * over a transparent status bar. scrollY 240 gives 1, which turns the status bar white. At
     * scrollY 0 the header is hidden entirely.
     */
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Log.e("OrganInfo:", scrollX + "  " + scrollY + "  " + oldScrollX + "  " + oldScrollY);
        alpha = scrollY / max;
        if (alpha > 0) {
            headView.setVisibility(View.VISIBLE);
        } else
            headView.setVisibility(View.GONE);
        if (alpha >= 1) {
            StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.white), true);
        } else {
            StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.transparent), true);
        }
        headView.setAlpha(alpha);

    }

}
