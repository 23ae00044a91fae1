/*
 * Shows one organization's profile page: counts, ratings, keywords, badge icons, image strips, a
 * blurred logo background and filter tags. onCreate first renders from data passed in through the
 * intent, then posts "apiOrgan/getOrganDetails" and renders again from the reply. The raw map
 * `data` and the `Organ` wrapper built from it are the shared state that initView reads; the
 * follow toggle changes `data` and re-renders. Scrolling drives a floating tab bar:
 * onOffsetChanged and the scroll listener call refreshTab, which picks the section tab from the
 * on-screen positions of four anchor views, and setTab scrolls back to an anchor.
 */
package com.lorrorix.kingsuper.activity.org;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.CoordScrollView;
import com.githang.statusbar.StatusBarCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the AppBarLayout offset listener so that collapsing the app bar can show or hide the
 * floating tab bar.
 */
public class OrgInfoActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener{
    /**
     * Raw field map for the organization. It is replaced on a successful fetch and edited in place
     * by guanzhu, which then calls initView.
     */
    Map<String, String> data;
    SmartRefreshLayout refreshLayout;
    CoordScrollView scrollView;

    /**
     * Typed view of `data`. It is rebuilt whenever `data` is replaced, so both describe the same
     * record.
     */
    Organ org;
    String organId;
    ImageView bgMine;
    AppBarLayout mAppbarLayout;

    /**
     * Two loaders with different placeholders: loaderImage for the image strips and loaderHead for
     * the logo.
     */
    AsyncLoader loaderImage = null;
    AsyncLoader loaderHead = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_info);

        organId = getIntent().getStringExtra("organId");

        // The loaders are created before the first initView call, because initView uses both of
        // them.
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        // Renders from the intent data first, so the page can show content before the network
        // reply arrives.
        data = getIntentData();
        org = new Organ(data);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        scrollView = findViewById(R.id.scrollView);
        // Each scroll of the content re-evaluates which section tab should be highlighted.
        scrollView.setOnScrollListener(new CoordScrollView.OnScrollListener() {
            @Override
            public void onScroll(boolean isDown) {
                refreshTab();
            }
        });
        mAppbarLayout = findViewById(R.id.appbar_layout);
        bgMine = findViewById(R.id.bgMine);

        mAppbarLayout.addOnOffsetChangedListener(this);

        Map<String, String> maps = new HashMap<>();
        maps.put("userId", getCurrentUserId());
        maps.put("organId", organId);
        // The reply arrives asynchronously, after the initView call below has already run. On
        // success it replaces `data` and `org` and redraws the page. On failure it shows the
        // message and closes the screen.
        HttpUtil.doPost("apiOrgan/getOrganDetails", maps, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    org = new Organ(data);
                    initView();
                } else {
                    showToast(result.getMessage());
                    finish();
                }
            }
        });

        // Draws whatever the intent supplied. When that map is empty, initView returns at once and
        // the page waits for the server reply.
        initView();
    }

    /**
     * Rebuilds every view from `org` and `data`. It runs again after the fetch and after each
     * follow toggle, so each dynamic container is cleared before new children are added.
     */
    private void initView() {
        // With no data, the page is left as laid out. This keeps the first call safe when the
        // intent carried nothing.
        if(data == null || data.size() <= 0)
            return;

        // 名称
        setTextView(R.id.txtOrgName, org.getName());
        setTextView(R.id.txtOrgName2, org.getName());
        // 粉丝
        setTextView(R.id.txtFansCount2, "" + org.getFanCount());
        // 评论
        setTextView(R.id.txtCommentsCount2, "" + org.getCommentsCount());
        setTextView(R.id.txtCommentsCount, "" + org.getCommentsCount());
        // 案例
        setTextView(R.id.txtCaseCount, "" + org.getCaseCount());
        // 预约数量
        setTextView(R.id.txtReserveCount, "" + org.getReserveCount());
        // 服务
        setTextView(R.id.txtServiceCount, "" + org.getServiceCount());
        // 推荐指数
        setTextView(R.id.txtAskRanking, "" + org.getAskRanking());
        // 好评率
        setTextView(R.id.txtRatePraise, "" + org.getRatePraise() + "%");
        // 投诉率
        setTextView(R.id.txtRateComplaint, "" + org.getRateComplaint() + "%");
        // 回复率
        setTextView(R.id.txtRateRepay, "" + org.getRateRepay() + "%");
        // 顾问
        setTextView(R.id.txtCounselorCount, "" + org.getCounselorCount());
        // 成立时间
        setTextView(R.id.txtBuildTime, ToolUtil.getTime("yyyy-MM-dd", org.getBuildTime()));
        setTextView(R.id.txtBuildArea, org.getBuildArea());
        // 简介
        setTextView(R.id.txtDescription, org.getDescription());
        // 地址
        setTextView(R.id.txtAddress, org.getAddress());
        // 专业度
        setTextView(R.id.txtValProfessional, "" + org.getValProfessional());
        // 服务度
        setTextView(R.id.txtValService, "" + org.getValService());
        // 价格
        setTextView(R.id.txtValPrice, "" + org.getValPrice());
        // 响应时间
        setTextView(R.id.txtValResponse, "" + org.getValResponse());

        // The consult button is hidden when the viewer is the organization's default user, since
        // they would be chatting with themselves.
        boolean isOwner = org.getDefaultUserId().equals(getCurrentUserId());
        if(isOwner)
            findViewById(R.id.btnZiXun).setVisibility(View.GONE);
        else
            findViewById(R.id.btnZiXun).setVisibility(View.VISIBLE);

        // Logo
        ImageView imgLogo = findViewById(R.id.imgLogo);
        loaderHead.displayImage(org.getLogo(), imgLogo);

        // 关键词
        AutoLinefeedLayout contentAutoKeyWords = findViewById(R.id.contentAutoKeyWords);
        // Old tags are cleared first so that repeated initView calls do not add duplicates. An
        // empty keyword string still splits into one empty element, giving a single blank tag.
        contentAutoKeyWords.removeAllViews();
        String[] keywords = org.getKeywords().split(",");
        for (int i = 0; i < keywords.length; i ++) {
            View viewTab = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
            setTextView(R.id.txtDesc, keywords[i], viewTab);
            contentAutoKeyWords.addView(viewTab);
        }

        // 评分
        LinearLayout contentStar2 = findViewById(R.id.contentStar2);
        // All star children are hidden, then the first getValStar() of them are shown again. For
        // example, with five stars and a value of 3, children 0 to 2 are visible and children 3
        // and 4 are gone.
        for (int i = 0; i < contentStar2.getChildCount(); i++)
            contentStar2.getChildAt(i).setVisibility(View.GONE);
        for (int i = 0; i < org.getValStar(); i++)
            contentStar2.getChildAt(i).setVisibility(View.VISIBLE);
        // 评分
        LinearLayout contentStar = findViewById(R.id.contentStar);
        // Same star logic for the second rating row, so both rows always show the same count.
        for (int i = 0; i < contentStar.getChildCount(); i++)
            contentStar.getChildAt(i).setVisibility(View.GONE);
        for (int i = 0; i < org.getValStar(); i++)
            contentStar.getChildAt(i).setVisibility(View.VISIBLE);

        // Both follow buttons are hidden first, then exactly one is shown. "1" in isFocus means
        // followed; any other value, or a missing one, shows the not-followed button.
        findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
        if(ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1"))
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);

        ImageView imgFlagBusiness = findViewById(R.id.imgFlagBusiness);
        ImageView imgFlagPhoto = findViewById(R.id.imgFlagPhoto);
        ImageView imgFlagMoney = findViewById(R.id.imgFlagMoney);
        ImageView imgFlagMoneyEnsure = findViewById(R.id.imgFlagMoneyEnsure);

        // Each badge uses the colored icon when its flag is positive and the gray icon otherwise,
        // for example 0 gives gray.
        if(org.getFlagBusiness() > 0)
            imgFlagBusiness.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_01));
        else
            imgFlagBusiness.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_01_gray));

        if(org.getFlagPhoto() > 0)
            imgFlagPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_02));
        else
            imgFlagPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_02_gray));

        if(org.getFlagMoney() > 0)
            imgFlagMoney.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_03));
        else
            imgFlagMoney.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_03_gray));

        if(org.getFlagMoneyEnsure() > 0)
            imgFlagMoneyEnsure.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_04));
        else
            imgFlagMoneyEnsure.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_04_gray));

        // Each call fills one image strip, or hides its parent when that list is empty.
        initOrgImage(R.id.contentBusinessImgs, org.getBusinessImgs());
        initOrgImage(R.id.contentHonorImgs, org.getHonorImgs());
        initOrgImage(R.id.contentEnvImgs, org.getEnvImgs());

        // 背景：Logo 模糊处理
        ImageLoader loaderx = ImageLoader.getInstance();//创建图片加载实例
        // The logo path is appended to a fixed URL prefix. The loaded bitmap is blurred off the
        // calling path, and the result is set as the header background.
        loaderx.loadImage("https://images.example/" + org.getLogo(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage != null){
                    // The no-argument Handler is bound to the looper of the thread running this
                    // callback, and the blurred Drawable is delivered there in msg.obj.
                    BitmapBlurUtil.addTask(loadedImage, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Drawable drawable = (Drawable) msg.obj;
                            bgMine.setImageDrawable(drawable);
                            // The source bitmap is recycled only after the blur result arrives,
                            // because the blur task still reads it until then.
                            loadedImage.recycle();
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        // 日记筛选
        AutoLinefeedLayout contentFilterDiary = findViewById(R.id.contentFilterDiary);
        // Diary filter tags show each name with a fixed " 0" suffix, so "A,B" becomes "A 0" and "B
        // 0".
        contentFilterDiary.removeAllViews();
        String[] filterDiaries = org.getFilterDiary().split(",");
        for (int i = 0; i < filterDiaries.length; i ++) {
            View viewTab = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
            setTextView(R.id.txtDesc, filterDiaries[i] + " 0", viewTab);
            contentFilterDiary.addView(viewTab);
        }

        // 评论筛选
        AutoLinefeedLayout contentFilterComment = findViewById(R.id.contentFilterComment);
        // Comment filter tags follow the same rule as the diary tags and use the same item layout.
        contentFilterComment.removeAllViews();
        String[] filterComments = org.getFilterComment().split(",");
        for (int i = 0; i < filterComments.length; i ++) {
            View viewTab = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
            setTextView(R.id.txtDesc, filterComments[i] + " 0", viewTab);
            contentFilterComment.addView(viewTab);
        }
    }

    /**
     * Fills the container `viewId` with one image item per comma-separated path, loading each
     * through loaderImage. The container's parent is shown or hidden as a whole, so its header
     * disappears along with an empty strip.
     */
    private void initOrgImage(int viewId, String imgs) {
        // A null list is treated like an empty string. Both hide the section.
        if(imgs == null)
            imgs = "";
        LinearLayout contentBusinessImgs = findViewById(viewId);
        contentBusinessImgs.removeAllViews();

        // The empty check is needed because "".split(",") would give one empty path rather than
        // none. For example, "a.jpg,b.jpg" gives two items and makes the parent visible.
        String[] imgJson = imgs.isEmpty() ? new String[0] : imgs.split(",");
        if(imgJson != null && imgJson.length > 0){
            ((View)contentBusinessImgs.getParent()).setVisibility(View.VISIBLE);
            for(int i = 0; i < imgJson.length; i ++){
                String imgLocal = imgJson[i];
                View v = getLayoutInflater().inflate(R.layout.org_info_image_item, null);
                ImageView imgIcon = v.findViewById(R.id.imgIcon);
                loaderImage.displayImage(imgLocal, imgIcon);
                contentBusinessImgs.addView(v);
            }
        }else{
            ((View)contentBusinessImgs.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Follow toggle: the isFocus value in `data` decides whether to cancel or save. On success the
     * flag is flipped locally and initView swaps the follow buttons without a refetch. The target
     * id is the "userId" entry of the organization data, not the organization id.
     */
    public void guanzhu(View view){
        if(data.get("isFocus") != null && data.get("isFocus").equals("1")){
            Map<String, String> maps = new HashMap<>();
            maps.put("ffUserId", data.get("userId"));
            maps.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", maps, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()) {
                        showToast("已取消关注");
                        data.put("isFocus", "0");
                        initView();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }else {
            Map<String, String> maps = new HashMap<>();
            maps.put("ffUserId", data.get("userId"));
            maps.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", maps, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens the dialer with the number already filled in. ACTION_DIAL does not place the call, so
     * it needs no call permission. A blank phone shows a toast and stops.
     */
    public void toTel(View view){
        if(ToolUtil.stringIsNull(org.getPhone()))
        {
            showToast("手机号码错误");
            return;
        }
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + org.getPhone()));
        startActivity(dialIntent);
    }

    public void zixun(View view){
        // Opens a RongIM private chat with the organization's default user, titled with the
        // counselor name.
        RongIM.getInstance().startPrivateChat(OrgInfoActivity.this, org.getDefaultUserId(), org.getCounselorName());
    }

    /**
     * Toggles the detail block and swaps the arrow icon to match. The clicked view must be an
     * ImageView because it is cast directly.
     */
    public void showOrgDetail(View view){
        ImageView iv = (ImageView) view;
        if(findViewById(R.id.contentOrg).getVisibility() == View.VISIBLE){
            iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_blue_bottom_1));
            findViewById(R.id.contentOrg).setVisibility(View.GONE);
        }else{
            iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_blue_top_1));
            findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
        }
    }

    public void toSearch(View view){
        startActivity(new Intent(OrgInfoActivity.this, OrgInfoSearchActivity.class));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = (0-appBarLayout.getTotalScrollRange());
        Toolbar toolbar0 = findViewById(R.id.toolbar);
        toolbar0.setVisibility(View.GONE);
        View v = findViewById(R.id.contentTemp);
        int pos[] = new int[2];
        v.getLocationInWindow(pos);
        // Window Y minus the status bar height. Zero or less means the anchor has scrolled under
        // the status bar.
        int yDistance = pos[1] - ToolUtil.getStatusBarHeight(this);

        // 内容滚到状态栏下方时显示悬浮的 tab 栏
        if(yDistance <= 0) {
            findViewById(R.id.toolbar1).setVisibility(View.VISIBLE);
            refreshTab();
        }
        else
            findViewById(R.id.toolbar1).setVisibility(View.GONE);
    }

    /**
     * Checks the section anchors from the lowest on the page to the highest, so the deepest
     * section whose top is within 95dp of the status bar wins. For example, at density 3 the
     * threshold is 285px; with a 72px status bar, a guwen anchor at window y 300 gives 228, which
     * selects tab 3 unless the diary anchor has also passed. If no anchor qualifies, the current
     * tab is left as it is.
     */
    private void refreshTab(){
        int distance = ToolUtil.dip2px(this, 95);

        View v = findViewById(R.id.contentDiaryTip);
        int diaryYDistance = getTop(v) - ToolUtil.getStatusBarHeight(this);
        if(diaryYDistance <= distance){
            changeTab(4);
            return;
        }

        v = findViewById(R.id.contentGuWenTip);
        int guwenYDistance = getTop(v) - ToolUtil.getStatusBarHeight(this);
        if(guwenYDistance <= distance) {
            changeTab(3);
            return;
        }

        v = findViewById(R.id.contentXiangMuTip);
        int xiangmuYDistance = getTop(v) - ToolUtil.getStatusBarHeight(this);
        if(xiangmuYDistance <= distance) {
            changeTab(2);
            return;
        }

        v = findViewById(R.id.contentJiGouTip);
        int jigouYDistance = getTop(v) - ToolUtil.getStatusBarHeight(this);
        if(jigouYDistance <= distance) {
            changeTab(1);
            return;
        }
    }

    // 1 jigou 2 xiangmu 3 guwen 4 diary
    public void changeTab(int tabIndex){
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        findViewById(R.id.btnTab4b).setVisibility(View.GONE);

        LinearLayout contentZhiShiQi = findViewById(R.id.contentZhiShiQi);
        for(int i = 0; i < contentZhiShiQi.getChildCount(); i ++)
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        contentZhiShiQi.getChildAt(tabIndex - 1).setVisibility(View.VISIBLE);

        if(tabIndex == 1){
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        }
        else if(tabIndex == 2){
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        }
        else if(tabIndex == 3){
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        }
        else if(tabIndex == 4){
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the view's Y position in window coordinates, which is the same frame the status bar
     * height is subtracted from.
     */
    private int getTop(View v){
        int pos[] = new int[2];
        v.getLocationInWindow(pos);
        return pos[1];
    }

    /**
     * The clicked tab's tag must hold an integer from 1 to 4. Tab 1 scrolls to the very top, and
     * the others scroll to their section anchors. refreshTab then runs at once on the positions
     * current at call time.
     */
    public void setTab(View view){
        int code = Integer.parseInt(view.getTag().toString());
        if(code == 1){
            scrollView.smoothScrollTo(0, 0);
        }else if(code == 2){
            scrollToView(findViewById(R.id.contentXiangMuTip));
        }else if(code == 3){
            scrollToView(findViewById(R.id.contentGuWenTip));
        }else if(code == 4){
            scrollToView(findViewById(R.id.contentDiaryTip));
        }
        refreshTab();
    }

    /**
     * getY is relative to the parent, and 45dp is subtracted so the anchor stops below the
     * floating bar. For example, at density 2 the anchor ends 90px below the top.
     */
    public void scrollToView(View view){
        scrollView.smoothScrollTo(0, (int) view.getY() - ToolUtil.dip2px(this, 45));
    }
}
