/*
 * Shows one sport user's shop profile, chosen by the "dataUserId" intent extra; without it the
 * screen shows a toast and closes. onCreate sets up a three-page ViewPager and calls loadUser,
 * which posts to the server and hands the returned map to initView. initView stores that map in
 * the data field, builds model from it and fills the header. The follow and favourite actions flip
 * flags in that same map and redraw. Pull-to-refresh is passed to the current page's fragment and
 * stopped in notifyDataSet, while the app bar and refresh header offsets move the blurred
 * background and fade the toolbar.
 */
package com.lorrorix.kingsuper.activity.org.sportUser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.org.sportUser.fragment.SportUserShopDiaryFragment;
import com.lorrorix.kingsuper.activity.org.sportUser.fragment.SportUserShopFragment1;
import com.lorrorix.kingsuper.activity.org.sportUser.fragment.SportUserShopFragment2;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.user.UserFavListActivity;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.ShareView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgSportUserShopInfoActivity extends BaseActivity implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener {
    ImageView bgMine;
    ImageView btnBack;
    SmartRefreshLayout mRefreshLayout;
    View mToolbar1;
    ImageView imgHead;
    private List<BaseFragment> fragmentList;
    SportUserShopFragment1 fragment1;
    SportUserShopFragment2 fragment2;
    SportUserShopDiaryFragment diaryFragment;
    ViewPager viewPager;
    ViewPagerAdapter mViewPagerAdapter;
    /**
     * Tab titles in the same order as fragmentList, so title i, page i and setTab index i all
     * refer to the same fragment.
     */
    private String[] mTitles = new String[]{"服务", "评价", "案例"};

    AsyncLoader loaderHead = null;

    /**
     * Set from the intent in onCreate. Used as sportUserId in loadUser, as the argument for all
     * three fragments and as the target of the follow calls.
     */
    String dataUserId = "";
    /**
     * Starts as an empty map, so doFav returns early before the profile arrives. initView replaces
     * it with the server map, whose isCollect and isFocus entries are then flipped locally after
     * successful actions.
     */
    Map<String, String> data = new HashMap<>();
    User user;
    /**
     * Stays null until loadUser succeeds; toUserDefaultPage and toChat return early until then.
     */
    SportUser model;
    UserInfo userInfo;
    /**
     * Stays 0 when the caller used the start overload without a page index.
     */
    int pageIndex = 0;

    public static void start(Context context, String dataUserId) {
        Intent intent = new Intent(context, OrgSportUserShopInfoActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        context.startActivity(intent);
    }

    public static void start(Context context, String dataUserId, int pageIndex) {
        Intent intent = new Intent(context, OrgSportUserShopInfoActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        intent.putExtra("pageIndex", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataUserId = getIntent().getStringExtra("dataUserId");
        pageIndex = getIntent().getIntExtra("pageIndex", 0);

        // Checked before setContentView; the return keeps the code below from looking up views
        // that were never inflated.
        if (ToolUtil.stringIsNull(dataUserId)) {
            showToast("缺少dataUserId参数");
            finish();
            return;
        }

        //足迹
        ZuJiUtil.insert(this, dataUserId, "9");

        user = this.getCurrentUser();
        userInfo = this.getCurrentUserInfo();

        // Created before loadUser runs, because initView uses it to show both head images.
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        setContentView(R.layout.org_sport_user_shop_info);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mToolbar1 = findViewById(R.id.toolbar);
        bgMine = (ImageView) findViewById(R.id.bgMine);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);


        // The add order fixes the page indexes that onRefresh, dispatchKeyEvent and setTab rely
        // on.
        fragmentList = new ArrayList<>();
        {
            fragment1 = SportUserShopFragment1.newInstance(dataUserId, "1");
            fragment2 = SportUserShopFragment2.newInstance(dataUserId);
            diaryFragment = SportUserShopDiaryFragment.newInstance(dataUserId);

            fragmentList.add(fragment1);
            fragmentList.add(fragment2);
            fragmentList.add(diaryFragment);
        }
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), fragmentList, mTitles);
        viewPager.setAdapter(mViewPagerAdapter);

        // Swipes and setTab(View) both end in onPageSelected, which restyles the tab header.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                OrgSportUserShopInfoActivity.this.setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Only pull-down refresh is used; onRefresh hands it to the visible fragment.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        int mScreenWidth = ToolUtil.getScreentWidth(this);

        // Pull-down parallax. The background moves by half the offset, using integer division, so
        // 61 gives 30. The toolbar alpha is 1 - min(percent, 1): 0.4 gives 0.6, and 1 or more
        // gives 0. Up to an offset of 100 the background is widened by the offset and shifted left
        // by half the extra, so it stays centred. For example, a 1080px screen with offset 60
        // gives width 1140 and left margin -30. Its top margin stays at -200dp.
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                bgMine.setTranslationY(offset / 2);
                mToolbar1.setAlpha(1 - Math.min(percent, 1));
                if (offset <= 100) {
                    ViewGroup.LayoutParams layoutParams = bgMine.getLayoutParams();
                    layoutParams.width = mScreenWidth + offset;
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(-(layoutParams.width - mScreenWidth) / 2, -ToolUtil.dip2px(OrgSportUserShopInfoActivity.this, 200), 0, 0);
                    bgMine.requestLayout();
                }
            }
        });

        // loadUser is asynchronous, so setCurrentItem below runs before the header is filled.
        loadUser();

        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Shares the raw profile map; before loadUser succeeds that is still the empty initial map.
     */
    public void showShare(View view) {
        ShareData shareData = new ShareData();
        shareData.sportUser = data;
        ShareView shareView = new ShareView(this, shareData);
        shareView.show();
    }

    public void toUserDefaultPage(View v) {
        if (model == null) {
            return;
        }
        Map<String, String> extData = new HashMap<>();
        extData.put("sportUserId", model.getSportUserId());
        UserPageActivity.start(this, model.getUserId(), extData);
    }

    /**
     * Sends the current isCollect value. On "success" the flag flips locally, "1" to "0" and any
     * other value to "1", and the icon is redrawn. Any other message is shown as a toast.
     */
    public void doFav(View view) {
        if (data == null || data.size() <= 0) {
            return;
        }
        FavUtil.doFav(this, data.get("sportUserId"), data.get("isCollect"), "9", new FavUtil.OnResultListener() {
            @Override
            public void onResult(String msg) {
                if (msg.equals("success")) {
                    if (data.get("isCollect").equals("1")) {
                        data.put("isCollect", "0");
                    } else {
                        data.put("isCollect", "1");
                    }
                    refreshCollect();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Shows the filled icon only when isCollect is exactly "1"; a missing, empty or other value
     * shows the plain icon.
     */
    private void refreshCollect() {
        ImageView imgFav = (ImageView) findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        } else {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
        }
    }

    /**
     * Opens a chat with the model's userId and real name, then records the contact for the sport
     * user id.
     */
    public void toChat(View v) {
        if (model == null) {
            return;
        }
        RongIM.getInstance().startPrivateChat(this, model.getUserId(), model.getRealName());
        ZiXunUtil.insert(model.getSportUserId(), "3");
    }

    public void toFav(View v) {
        UserFavListActivity.start(this, dataUserId);
    }

    public void toFans(View v) {
        UserFansListActivity.start(this, dataUserId);
    }

    /**
     * This local map shadows the field, so the request parameters never overwrite the stored
     * profile. Called from onCreate and again from onActivityResult after the user edits their
     * info.
     */
    private void loadUser() {
        Map<String, String> data = new HashMap<>();
        data.put("sportUserId", dataUserId);
        data.put("userId", getCurrentUserId());

        HttpUtil.doPost("apiSportUser/selectSportUserInfo", data, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    OrgSportUserShopInfoActivity.this.initView(result.getMapList());
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 切换选项卡
     *
     * @param v
     */
    public void setTab(View v) {
        // The view's tag holds the page index as text, so a tag of "2" selects the third page. The
        // header is then restyled through onPageSelected.
        viewPager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
    }

    /**
     * All three tabs are reset to plain gray with their underline hidden, then only the selected
     * one is made bold and black. An index outside 0..2 leaves all three plain.
     */
    private void setTab(int index) {

        TextView txtTab1 = (TextView) findViewById(R.id.txtTab1);
        TextView txtTab2 = (TextView) findViewById(R.id.txtTab2);
        TextView txtTab3 = (TextView) findViewById(R.id.txtTab3);

        setTextBold(txtTab1, false);
        setTextBold(txtTab2, false);
        setTextBold(txtTab3, false);
        findViewById(R.id.split1).setVisibility(View.GONE);
        findViewById(R.id.split2).setVisibility(View.GONE);
        findViewById(R.id.split3).setVisibility(View.GONE);

        if (index == 0) {
            setTextBold(txtTab1, true);
            findViewById(R.id.split1).setVisibility(View.VISIBLE);
        } else if (index == 1) {
            setTextBold(txtTab2, true);
            findViewById(R.id.split2).setVisibility(View.VISIBLE);
        } else if (index == 2) {
            setTextBold(txtTab3, true);
            findViewById(R.id.split3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bold is drawn with fake bold on the text paint, together with a colour change.
     */
    private void setTextBold(TextView tv, boolean isBold) {
        tv.getPaint().setFakeBoldText(isBold);
        if (isBold) {
            tv.setTextColor(getResources().getColor(R.color.black_text));
        } else {
            tv.setTextColor(getResources().getColor(R.color.gray_text));
        }
    }

    /**
     * Also called after each follow toggle with the same map, so the whole header is rebuilt each
     * time.
     */
    private void initView(Map<String, String> data) {
        this.data = data;

        model = new SportUser(data);
        setTextView(R.id.txtNickName, model.getRealName());
        setTextView(R.id.txtNickName2, model.getRealName());
        // Header line built as keywords, school name and graduation name, joined by " | " and " /
        // ".
        setTextView(R.id.txtSchoolName, model.getKeywords() + " | " + model.getSchoolName() + " / " + UserInfo.getGraduationName("" + model.getIsGraduation()));
        ((OrgStarView) findViewById(R.id.starView)).setValue(model.getValStar());
        setTextView(R.id.txtServiceUserCount, "服务" + model.getServicePersonCount() + "人");
        ImageView imgHead2 = (ImageView) findViewById(R.id.imgHead2);
        loaderHead.displayImage(model.getUserImg(), imgHead);
        loaderHead.displayImage(model.getUserImg(), imgHead2);

        setTextView(R.id.txtCaseCount, model.getCaseCount() + "");
        setTextView(R.id.txtFansCount, model.getFanCount() + "");
        setTextView(R.id.txtServiceCount, model.getServiceCount() + "");
        setTextView(R.id.txtAskRanking, model.getAskRanking() + "");
        setTextView(R.id.txtRatePraise, model.getRatePraise() + "%");
        setTextView(R.id.txtRateComplaint, model.getRateComplaint() + "%");
        setTextView(R.id.txtRateRepay, model.getRateRepay() + "%");
        setTextView(R.id.txtCommentsCount, model.getCommentsCount() + "");

        OrgAboutKeywordView contentAutoKeyWords = (OrgAboutKeywordView) findViewById(R.id.contentAutoKeyWords);
        // Clearing isInit lets init run again when initView is repeated. Tags come from one
        // comma-separated string, and the second argument is passed as 3.
        contentAutoKeyWords.isInit = false;
        contentAutoKeyWords.init(model.getUserTagString().split(","), 3);

        // Both follow buttons are hidden first, then only one is shown: "1" in isFocus shows the
        // followed state, and anything else shows the follow button.
        findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);

        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
        }

        refreshCollect();

        // The full image URL is the server prefix plus the user's image path. A loaded bitmap is
        // handed to BitmapBlurUtil, which returns a Drawable in msg.obj to this Handler. That
        // Drawable becomes the background, and the source bitmap is recycled afterwards.
        ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + model.getUserImg(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                if (loadedImage != null) {
                    BitmapBlurUtil.addTask(loadedImage, new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                            Drawable drawable = (Drawable) msg.obj;
                            bgMine.setImageDrawable(drawable);
                            loadedImage.recycle();
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh goes only to the fragment on the visible page; the spinner is stopped later in
        // notifyDataSet.
        fragmentList.get(viewPager.getCurrentItem()).onRefresh();
    }

    public void toUserInfo(View v) {
        // Request code 100 is not checked in onActivityResult; only the result code decides
        // whether to reload.
        startActivityForResult(new Intent(this, UserInfoActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UserInfoActivity.RESULT_CODE_UPDATE_OK) {
            loadUser();
        }
    }

    /**
     * Unlike toChat, this targets dataUserId and takes the display name from the map's
     * userNickName entry.
     */
    public void toLiaoTian(View v) {
        RongIM.getInstance().startPrivateChat(this, dataUserId, data.get("userNickName"));
        ZiXunUtil.insert(dataUserId, "3");
    }

    public void guanzhu(View v) {
        guanzhu(dataUserId);
    }

    private void guanzhu(final String otherUserId) {

        // The current isFocus flag picks the call: "1" cancels the follow, and anything else saves
        // one. The local request maps shadow the field, so the callbacks name the field explicitly
        // when they flip the flag and rerun initView.
        if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {
            Map<String, String> data = new HashMap<>();
            data.put("ffUserId", otherUserId);
            data.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/cancelFocusFan", data, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        OrgSportUserShopInfoActivity.this.data.put("isFocus", "0");
                        initView(OrgSportUserShopInfoActivity.this.data);
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> data = new HashMap<>();
            data.put("ffUserId", otherUserId);
            data.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/saveFocusFan", data, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        OrgSportUserShopInfoActivity.this.data.put("isFocus", "1");
                        initView(OrgSportUserShopInfoActivity.this.data);
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // Stops the pull-to-refresh animation started in onRefresh.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();

        bgMine.setTranslationY(i);
        int alpha = (int) Math.abs(255 / (float) totalScrollRange * i);
        mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        mToolbar1.setAlpha(alpha / 255f);
        if (alpha < 100) {
            mToolbar1.setVisibility(View.INVISIBLE);
        } else {
            mToolbar1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are forwarded only while page 0 is visible, with that fragment cast to
        // BaseVideoFragment. Its return value is ignored, and the event always reaches super as
        // well.
        if (viewPager.getCurrentItem() == 0) {
            BaseVideoFragment fragment = (BaseVideoFragment) fragmentList.get(viewPager.getCurrentItem());
            fragment.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
