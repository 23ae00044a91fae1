/*
 * Shows one user's profile page for the user id passed in the intent. The header (nickname,
 * school, four counts, avatar, follow button and a blurred copy of the avatar as background) is
 * filled from the personalHomepage endpoint, and a ViewPager below holds two DynamicFragment pages
 * (types "1" and "3") and a DiaryFragment. The field data keeps the last profile map; the avatar
 * viewer, chat and follow toggle read it, and every successful follow change reloads it through
 * loadUser. Pull-to-refresh is passed to the visible page's fragment, and notifyDataSet ends the
 * refresh and forwards to that same fragment. AppBarLayout scrolling and refresh-header dragging
 * drive the background parallax and the toolbar fade.
 */
package com.lorrorix.kingsuper.activity.org.counselor;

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
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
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

public class OrgCounselorDynamicActivity extends BaseActivity implements OnRefreshListener,AppBarLayout.OnOffsetChangedListener {
    ViewPagerAdapter mViewPagerAdapter;
    ViewPager viewPager;
    ImageView bgMine;
    ImageView imgHead;
    ImageView btnBack;
    DynamicFragment dynamicFragment;
    DynamicFragment longGraphicFragment;
    DiaryFragment diaryFragment;
    private List<BaseFragment> fragmentList;

    Toolbar mToolbar1;
    SmartRefreshLayout mRefreshLayout;
    User user;
    UserInfo userInfo;
    private String[] mTitles = {"帖子", "长图文"};
    AsyncLoader loaderHead = null;

    public static void start(Context context, String dataUserId) {
        Intent starter = new Intent(context, OrgCounselorDynamicActivity.class);
        starter.putExtra("dataUserId", dataUserId);
        context.startActivity(starter);
    }
    String dataUserId = "";
    /**
     * Starts as an empty map, so lookups such as userImg, userNickName or isFocus return null
     * until initView first replaces it.
     */
    Map<String, String> data = new HashMap<String, String>();
    /**
     * Read from the "pageIndex" extra, which start() never sets, so it is 0 unless a caller adds
     * it; it selects the first page shown once the adapter is in place.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataUserId = getIntent().getStringExtra("dataUserId");
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        if (ToolUtil.stringIsNull(dataUserId)) {
            showToast("缺少dataUserId参数");
            finish();
            // Returning right after finish keeps the rest of onCreate from running with no user
            // id.
            return;
        }
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        loaderHead = new AsyncLoader(OrgCounselorDynamicActivity.this, R.drawable.user_head_normal, true);
        setContentView(R.layout.org_counselor_dynamic);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mToolbar1 = (Toolbar) findViewById(R.id.toolbar1);
        bgMine = (ImageView) findViewById(R.id.bgMine);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        findViewById(R.id.contentOther).setVisibility(View.GONE);
        findViewById(R.id.contentSelf).setVisibility(View.GONE);
        // For the signed-in user's own page the header is filled at once from the local user map;
        // loadUser below still overwrites it with the server copy when the request succeeds.
        if (dataUserId.equals(user.getUserId())) {
            findViewById(R.id.contentSelf).setVisibility(View.VISIBLE);
            initView(user.toMap());
        } else {
            findViewById(R.id.contentOther).setVisibility(View.VISIBLE);
        }
        fragmentList = new ArrayList<>();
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
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);

        AppBarLayout appbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appbarLayout.addOnOffsetChangedListener(this);

        final int mScreenWidth = ToolUtil.getScreentWidth(this);
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Integer division halves the drag offset, so the background moves at half the
                // header's speed: offset 60 gives a translation of 30.
                bgMine.setTranslationY(offset / 2);
                // Percent is capped at 1, so the toolbar fades from opaque at rest to fully
                // transparent once the header is dragged its full height, and stays transparent
                // past that.
                mToolbar1.setAlpha(1 - Math.min(percent, 1));
                // Only the first 100 pixels of drag widen the image; beyond that the last width
                // set stays in place.
                if (offset <= 100) {
                    ViewGroup.LayoutParams params = bgMine.getLayoutParams();
                    params.width = mScreenWidth + offset;
                    ((ViewGroup.MarginLayoutParams) params).setMargins(-(params.width - mScreenWidth) / 2, -ToolUtil.dip2px(OrgCounselorDynamicActivity.this, 200), 0, 0);
                    bgMine.requestLayout();
                }
            }
        });
        loadUser();
        // Runs after the adapter is set, so the pageIndex value maps onto one of the three
        // fragments.
        viewPager.setCurrentItem(pageIndex);
    }

    public void toFav(View view) {
        UserFavListActivity.start(this, dataUserId);
    }

    public void toFans(View view) {
        UserFansListActivity.start(this, dataUserId);
    }

    public void showHead(View view) {
        // Before the profile has loaded, data holds no userImg and the viewer receives null.
        ImageViewActivity.start(this,view,data.get("userImg"));
    }

    private void loadUser() {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", dataUserId);
        // The request asks for no list items and only reads the userVo entry from the result map,
        // which is parsed into a string map for initView.
        params.put("pageSize", "0");
        params.put("pageNum", "1");
        params.put("userId", getCurrentUserId());
        params.put("type", "0");
        HttpUtil.doPost("apiMyDynamic/personalHomepage", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    initView(ToolUtil.jsonToMap(result.getMapList().get("userVo")));
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void setTab(View view) {
        // The clicked view's tag must be a numeric string holding a page index, or parseInt
        // throws.
        viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
    }

    /**
     * Keeps two sets of tab labels and dividers in step, the in-content row and the top row. All
     * four labels and dividers are reset first, then the pair for pos is highlighted; pos 2, the
     * diary page, leaves none highlighted.
     */
    private void setTab(int pos) {
        TextView txtTab1, txtTab2, txtTabTop1, txtTabTop2;
        txtTab1 = (TextView) findViewById(R.id.txtTab1);
        txtTab2 = (TextView) findViewById(R.id.txtTab2);
        txtTabTop1 = (TextView) findViewById(R.id.txtTabTop1);
        txtTabTop2 = (TextView) findViewById(R.id.txtTabTop2);

        setTextBold(txtTab1, false);
        setTextBold(txtTab2, false);
        setTextBold(txtTabTop1, false);
        setTextBold(txtTabTop2, false);

        findViewById(R.id.split1).setVisibility(View.GONE);
        findViewById(R.id.split2).setVisibility(View.GONE);
        findViewById(R.id.splitTop1).setVisibility(View.GONE);
        findViewById(R.id.splitTop2).setVisibility(View.GONE);

        if (pos == 0) {
            setTextBold(txtTab1, true);
            setTextBold(txtTabTop1, true);

            findViewById(R.id.split1).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop1).setVisibility(View.VISIBLE);
        } else if (pos == 1) {
            setTextBold(txtTab2, true);
            setTextBold(txtTabTop2, true);

            findViewById(R.id.split2).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop2).setVisibility(View.VISIBLE);
        }
    }

    private void setTextBold(TextView textView, boolean bold) {
        textView.getPaint().setFakeBoldText(bold);
    }

    private void initView(Map<String, String> data) {
        this.data = data;
        setTextView(R.id.txtNickName, data.get("userNickName"));
        // An empty or missing schoolName shows the placeholder label instead of a blank school.
        if (ToolUtil.stringIsNull(data.get("schoolName"))) {
            setTextView(R.id.txtSchoolName, "学校：暂未选择");
        } else {
            setTextView(R.id.txtSchoolName, "学校：" + data.get("schoolName"));
        }
        setTextView(R.id.txtValue1, data.get("publishCount"));
        setTextView(R.id.txtValue2, data.get("focusCount"));
        setTextView(R.id.txtValue3, data.get("fansCount"));
        setTextView(R.id.txtValue4, data.get("praiseCount"));

        loaderHead.displayImage(data.get("userImg"), imgHead);
        findViewById(R.id.btnSiXin).setVisibility(View.VISIBLE);
        // Only the exact value "1" counts as followed; any other value, or none, shows the follow
        // label, and guanzhu uses the same test to pick unfollow or follow.
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            setTextView(R.id.btnGuanZhu, "已关注");
        } else {
            setTextView(R.id.btnGuanZhu, "+关注");
        }

        // The full image address is the server prefix plus userImg, unlike displayImage above,
        // which is given the bare userImg value.
        ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + data.get("userImg"), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                // BitmapBlurUtil sends the blurred result back to this handler as a Drawable in
                // msg.obj; the loaded bitmap is recycled only after the drawable is set on the
                // background.
                BitmapBlurUtil.addTask(loadedImage, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Drawable drawable = (Drawable) msg.obj;
                        bgMine.setImageDrawable(drawable);
                        loadedImage.recycle();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * RefreshListener
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Only the fragment on the visible page is refreshed; the spinner stays until
        // notifyDataSet calls finishRefresh.
        fragmentList.get(viewPager.getCurrentItem()).onRefresh();
    }

    public void toUserInfo(View view) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The request code 100 is not checked on return; onActivityResult reacts to the result
        // code alone.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading the profile after an update from UserInfoActivity refreshes the header with
        // the new values.
        if (resultCode == UserInfoActivity.RESULT_CODE_UPDATE_OK) {
            loadUser();
        }
    }

    public void toLiaoTian(View view) {
        // The chat title comes from the loaded nickname, so it is null if the profile has not
        // arrived yet.
        RongIM.getInstance().startPrivateChat(this, dataUserId, data.get("userNickName"));
        ZiXunUtil.insert(dataUserId, "2");
    }

    public void guanzhu(View view) {
        guanzhu(dataUserId);
    }

    private void guanzhu(String focusUserId) {
        // The current follow state in data picks the endpoint: "1" posts to cancelFocusFan,
        // anything else to saveFocusFan. After either succeeds, loadUser fetches the new isFocus
        // value and the button label follows it.
        if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", focusUserId);
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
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
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", focusUserId);
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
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
        mRefreshLayout.finishRefresh();
        fragmentList.get(viewPager.getCurrentItem()).notifyDataSet();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        bgMine.setTranslationY(offset);
        if (offset < -10) {
            // Just past 10 pixels of collapse the back icon switches to the gray variant to suit
            // the lighter toolbar behind it.
            btnBack.setImageResource(R.drawable.back_icon_gray);
        } else {
            btnBack.setImageResource(R.drawable.icon_back_white);
        }
        // Maps how far the app bar has collapsed onto 0 to 255: with totalScrollRange 400, offset
        // -200 gives 127 and offset -100 gives 63.
        int alpha = (int) Math.abs(255f / totalScrollRange * offset);
        mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        mToolbar1.setAlpha(alpha / 255f);
        // Below 100 the toolbar is hidden outright, so with range 400 it appears only past about
        // 157 pixels of collapse.
        if (alpha < 100) {
            mToolbar1.setVisibility(View.INVISIBLE);
        } else {
            mToolbar1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first page receives key events first; its return value is ignored and normal
        // dispatch always follows.
        if (viewPager.getCurrentItem() == 0) {
            BaseVideoFragment fragment = (BaseVideoFragment) fragmentList.get(viewPager.getCurrentItem());
            fragment.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
