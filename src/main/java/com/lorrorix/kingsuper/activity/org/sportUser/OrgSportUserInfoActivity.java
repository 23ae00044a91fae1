/*
 * Profile page for the user in dataUserId. It shows a header with counts, an avatar, a blurred
 * copy of the avatar as background, and follow and chat buttons, above a ViewPager of post and
 * diary fragments. onCreate checks the id, wires the tabs, pull-to-refresh and app-bar collapse
 * effects, then calls loadUser. loadUser fetches the profile, and initView fills the header and
 * stores the map in data. The follow toggle, chat and avatar preview all read from data. Following
 * or unfollowing calls loadUser again so the header shows the new state. A refresh is delegated to
 * the fragment on screen, and notifyDataSet stops the spinner.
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
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.user.UserFavListActivity;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.activity.user.fragment.DiaryFragment;
import com.lorrorix.kingsuper.activity.user.fragment.DynamicFragment;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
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

public class OrgSportUserInfoActivity extends BaseActivity implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener {
    Toolbar mToolbar1;
    ViewPager viewPager;
    SmartRefreshLayout mRefreshLayout;
    private String[] mTitles = {"帖子", "日记"};
    ViewPagerAdapter mViewPagerAdapter;
    private List<BaseFragment> fragmentList;
    DynamicFragment dynamicFragment;
    DynamicFragment longGraphicFragment;
    DiaryFragment diaryFragment;
    ImageView imgHead, btnBack, bgMine;
    User user;
    UserInfo userInfo;
    AsyncLoader loaderHead = null;
    String dataUserId = "";
    /**
     * Holds the map last passed to initView; until then it is empty, so handlers read null values
     * from it.
     */
    Map<String, String> data = new HashMap<>();
    /**
     * Index of the page to open first, taken from the intent.
     */
    int pageIndex = 0;

    /**
     * This overload opens the first page, because onCreate defaults a missing pageIndex to 0.
     */
    public static void start(Context context, String dataUserId) {
        Intent intent = new Intent(context, OrgSportUserInfoActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        context.startActivity(intent);
    }

    public static void start(Context context, String dataUserId, int pageIndex) {
        Intent intent = new Intent(context, OrgSportUserInfoActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        intent.putExtra("pageIndex", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataUserId = getIntent().getStringExtra("dataUserId");
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        // A missing id ends the activity before any layout is set; the return keeps the code below
        // from running without views.
        if (ToolUtil.stringIsNull(dataUserId)) {
            showToast("缺少dataUserId参数");
            finish();
            return;
        }
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        setContentView(R.layout.org_sport_user_info);
        viewPager = findViewById(R.id.viewPager);
        mToolbar1 = findViewById(R.id.toolbar1);
        bgMine = findViewById(R.id.bgMine);
        imgHead = findViewById(R.id.imgHead);
        btnBack = findViewById(R.id.btnBack);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        findViewById(R.id.contentOther).setVisibility(View.GONE);
        findViewById(R.id.contentSelf).setVisibility(View.GONE);
        //显示自己信息，还是别人信息
        if (dataUserId.equals(user.getUserId())) {
            findViewById(R.id.contentSelf).setVisibility(View.VISIBLE);
            initView(user.toMap());
        } else {
            findViewById(R.id.contentOther).setVisibility(View.VISIBLE);
        }

        fragmentList = new ArrayList<>();
        // The list order fixes the page index: 0 and 1 are DynamicFragments with different type
        // codes, and 2 is the diary. onRefresh, notifyDataSet and dispatchKeyEvent all index this
        // list by the current page.
        dynamicFragment = DynamicFragment.newInstance(dataUserId, "1");
        longGraphicFragment = DynamicFragment.newInstance(dataUserId, "3");
        diaryFragment = DiaryFragment.newInstance(dataUserId);
        fragmentList.add(dynamicFragment);
        fragmentList.add(longGraphicFragment);
        fragmentList.add(diaryFragment);
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), fragmentList, mTitles);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe restyles the tab labels so they match the page.
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //初始化SmartRefreshLayout
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar_layout);
        appbar.addOnOffsetChangedListener(this);
        // The screen width is read once and used as the base width of the stretched header.
        final int mScreenWidth = ToolUtil.getScreentWidth(this);
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // parallax and stretch of the header background while pulling down
                bgMine.setTranslationY(offset / 2);
                // The toolbar fades while pulling: percent 0.5 gives alpha 0.5, and any percent of
                // 1 or more gives 0.
                mToolbar1.setAlpha(1 - Math.min(percent, 1));
                // The stretch applies only up to an offset of 100. At offset 40 the width becomes
                // screen+40 and the left margin -20, so the image grows 20 on each side and stays
                // centred. Past 100 the last size stays.
                if (offset <= 100) {
                    ViewGroup.LayoutParams params = bgMine.getLayoutParams();
                    params.width = mScreenWidth + offset;
                    ((ViewGroup.MarginLayoutParams) params).setMargins(-(params.width - mScreenWidth) / 2, -ToolUtil.dip2px(OrgSportUserInfoActivity.this, 200), 0, 0);
                    bgMine.requestLayout();
                }
            }
        });
        loadUser();
        // The first page is selected after the page listener is attached, so any page change it
        // makes restyles the tabs.
        viewPager.setCurrentItem(pageIndex);
    }


    public void toFav(View view) {
        UserFavListActivity.start(this, dataUserId);
    }

    public void toFans(View view) {
        UserFansListActivity.start(this, dataUserId);
    }

    public void showHead(View view) {
        // data.get("userImg") is null until the profile has loaded.
        ImageViewActivity.start(this, view, data.get("userImg"));
    }

    private void loadUser() {
        Map<String, String> param = new HashMap<>();
        param.put("toUserId", dataUserId);
        param.put("pageSize", "0");
        param.put("pageNum", "1");
        param.put("userId", getCurrentUserId());
        param.put("type", "0");
        // Only the userVo entry of the response is read.
        HttpUtil.doPost("apiMyDynamic/personalHomepage", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // userVo arrives as a JSON string and is turned into a map before initView.
                    Map<String, String> map = ToolUtil.jsonToMap(result.getMapList().get("userVo"));
                    initView(map);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void setTab(View view) {
        // The view's tag must be a whole-number string such as "1"; changing the page then runs
        // setTab(int) through the page listener.
        viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
    }

    /**
     * Keeps the two tab rows in step, the one in the header and the one in the toolbar. It clears
     * all bold text and underlines, then marks the one index; an index outside 0..2 leaves every
     * tab plain.
     */
    private void setTab(int index) {
        TextView btnTab1 = (TextView) findViewById(R.id.txtTab1);
        TextView btnTab2 = (TextView) findViewById(R.id.txtTab2);
        TextView btnTab3 = (TextView) findViewById(R.id.txtTab3);

        TextView btnTabTop1 = (TextView) findViewById(R.id.txtTabTop1);
        TextView btnTabTop2 = (TextView) findViewById(R.id.txtTabTop2);
        TextView btnTabTop3 = (TextView) findViewById(R.id.txtTabTop3);

        setTextBold(btnTab1, false);
        setTextBold(btnTab2, false);
        setTextBold(btnTab3, false);

        setTextBold(btnTabTop1, false);
        setTextBold(btnTabTop2, false);
        setTextBold(btnTabTop3, false);

        findViewById(R.id.split1).setVisibility(View.GONE);
        findViewById(R.id.split2).setVisibility(View.GONE);
        findViewById(R.id.split3).setVisibility(View.GONE);
        findViewById(R.id.splitTop1).setVisibility(View.GONE);
        findViewById(R.id.splitTop2).setVisibility(View.GONE);
        findViewById(R.id.splitTop3).setVisibility(View.GONE);
        if (index == 0) {
            setTextBold(btnTab1, true);
            setTextBold(btnTabTop1, true);
            findViewById(R.id.split1).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop1).setVisibility(View.VISIBLE);
        } else if (index == 1) {
            setTextBold(btnTab2, true);
            setTextBold(btnTabTop2, true);
            findViewById(R.id.split2).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop2).setVisibility(View.VISIBLE);
        } else if (index == 2) {
            setTextBold(btnTab3, true);
            setTextBold(btnTabTop3, true);
            findViewById(R.id.split3).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop3).setVisibility(View.VISIBLE);
        }
    }

    private void setTextBold(TextView txt, boolean isBold) {
        txt.getPaint().setFakeBoldText(isBold);
    }

    private void initView(Map<String, String> map) {
        // Replacing data here updates what guanzhu, toLiaoTian and showHead read.
        data = map;
        setTextView(R.id.txtNickName, map.get("userNickName"));
        if (ToolUtil.stringIsNull(map.get("schoolName"))) {
            setTextView(R.id.txtSchoolName, "学校：暂未选择");
        } else {
            setTextView(R.id.txtSchoolName, "学校：" + map.get("schoolName"));
        }
        setTextView(R.id.txtValue1, map.get("publishCount"));
        setTextView(R.id.txtValue2, map.get("focusCount"));
        setTextView(R.id.txtValue3, map.get("fansCount"));
        setTextView(R.id.txtValue4, map.get("praiseCount"));
        loaderHead.displayImage(map.get("userImg"), imgHead);

        findViewById(R.id.btnSiXin).setVisibility(View.VISIBLE);
        // Only isFocus "1" shows the followed label; null or any other value shows the follow
        // button.
        if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
            setTextView(R.id.btnGuanZhu, "已关注");
        } else {
            setTextView(R.id.btnGuanZhu, "+关注");
        }

        // The image URL is SERVER_URL_SHOW_IMAGE followed by the userImg path. The loaded bitmap
        // goes to BitmapBlurUtil, and the blurred Drawable comes back as msg.obj to this Handler.
        ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("userImg"), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                if (bitmap != null) {
                    // 获取到图片👌
                    BitmapBlurUtil.addTask(bitmap, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Drawable drawable = (Drawable) msg.obj;
                            // The source bitmap is recycled only after the blurred result has
                            // arrived and been set.
                            bgMine.setImageDrawable(drawable);
                            bitmap.recycle();//notify: release
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh goes to the fragment now on screen; notifyDataSet below stops the spinner.
        fragmentList.get(viewPager.getCurrentItem()).onRefresh();
    }


    public void toUserInfo(View view) {
        // Request code 100 is not checked on return; onActivityResult looks only at the result
        // code.
        startActivityForResult(new Intent(this, UserInfoActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is reloaded whenever the profile editor reports an update, whatever the
        // request code.
        if (resultCode == UserInfoActivity.RESULT_CODE_UPDATE_OK) {
            loadUser();
        }
    }

    public void toLiaoTian(View view) {
        // The chat title uses the nickname cached in data, which is null before loadUser
        // completes.
        RongIM.getInstance().startPrivateChat(OrgSportUserInfoActivity.this, dataUserId, data.get("userNickName"));
    }

    public void guanzhu(View view) {
        guanzhu(dataUserId);
    }

    private void guanzhu(String userId) {
        // The action is chosen from the cached isFocus: "1" cancels the follow, anything else
        // saves one. Each success calls loadUser so the button label and counts show the server
        // state.
        if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ffUserId", userId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        loadUser();

                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ffUserId", userId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        loadUser();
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
        // Stops the refresh spinner first, then lets the current fragment update its own list.
        mRefreshLayout.finishRefresh();
        fragmentList.get(viewPager.getCurrentItem()).notifyDataSet();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded to minus this range when collapsed.
        int offset = appBarLayout.getTotalScrollRange();
        bgMine.setTranslationY(verticalOffset);
        // The back icon switches as soon as the bar has collapsed by more than 10 pixels.
        if (verticalOffset < -10) {
            btnBack.setImageResource(R.drawable.back_icon_gray);
        } else {
            btnBack.setImageResource(R.drawable.icon_back_white);
        }
        // With a range of 400, an offset of -200 gives alpha 127 and the toolbar shows. An offset
        // of -100 gives 63, which is below 100, so the toolbar is hidden.
        int alpha = (int) Math.abs((255.0f / offset) * verticalOffset);
        mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        // View.setAlpha expects 0..1, so the 0..255 alpha is scaled down.
        mToolbar1.setAlpha(alpha / 255f);
        if (alpha < 100) {
            mToolbar1.setVisibility(View.INVISIBLE);
        } else {
            mToolbar1.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the fragment on page 0 receives key events, and it must be a BaseVideoFragment for
        // the cast to work. The event always goes on to super as well.
        if (viewPager.getCurrentItem() == 0) {
            BaseVideoFragment view = (BaseVideoFragment) fragmentList.get(viewPager.getCurrentItem());
            view.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
