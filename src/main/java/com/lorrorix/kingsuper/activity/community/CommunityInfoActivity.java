/*
 * Shows one community's profile screen. onCreate reads scNumber, scId and an auto-join flag from
 * the launching intent, builds a two-page ViewPager of fragments, and wires up pull-to-refresh and
 * app-bar scroll effects before calling loadCommunity. The detail response fills the shared data
 * map, communityVo and three role lists, which initView, isOwner, isManager and
 * refreshBottomButton all read afterwards. Public methods that take a View handle joining,
 * leaving, group chat and adding an activity. A pull-to-refresh is handed to the visible fragment,
 * and notifyDataSet stops the spinner.
 */
package com.lorrorix.kingsuper.activity.community;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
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
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社群主页面，包括首页、活动页等
 */

public class CommunityInfoActivity extends BaseActivity implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    User user;
    UserInfo userInfo;

    ViewPager viewPager;
    Toolbar mToolbar1;
    ImageView bgMine;
    ImageView imgHead;
    ImageView btnBack;
    SmartRefreshLayout mRefreshLayout;

    private List<BaseFragment> fragmentList;
    ViewPagerAdapter mViewPagerAdapter;
    /**
     * Tab titles (home and activities), one per fragment in fragmentList and in the same order, so
     * index 0 is CommunityInfoFragment1 and index 1 is CommunityInfoFragment2.
     */
    private String mTitles[] = {"主页", "活动"};
    AsyncLoader loaderHead = null;

    CommunityInfoFragment1 communityInfoFragment1;
    CommunityInfoFragment2 communityInfoFragment2;

    /**
     * Both ids come from the intent in onCreate: scId is sent to the detail request, and scNumber
     * identifies the community for the fragments, joining and leaving.
     */
    String scNumber = "";
    String scId = "";
    /**
     * Holds the whole detail response after loadCommunity. Until then it is an empty map, so an
     * isJoin lookup finds nothing and initView shows no membership controls.
     */
    Map<String, String> data = new HashMap<>();
    /**
     * Once the first load shows the join control, a true value opens the join dialog without a
     * tap.
     */
    boolean isAutoJoin = false;

    /**
     * Starts the screen without auto-join; the overload below also puts the flag into the intent.
     */
    public static void start(Context context, String scNumber, String scId) {
        start(context, scNumber, scId, false);
    }

    public static void start(Context context, String scNumber, String scId, boolean isAutoJoin) {
        Intent starter = new Intent(context, CommunityInfoActivity.class);
        starter.putExtra("scNumber", scNumber);
        starter.putExtra("scId", scId);
        starter.putExtra("isAutoJoin", isAutoJoin);
        context.startActivity(starter);
    }

    /**
     * Each entry is one member record keyed by field name; isOwner and isManager read its
     * "userId". The lists are empty until loadCommunity replaces them, so both checks return false
     * before then.
     */
    List<Map<String, String>> roleItemGroupOwner = new ArrayList<>();
    List<Map<String, String>> roleItemMembers = new ArrayList<>();
    List<Map<String, String>> roleItemManager = new ArrayList<>();

    /**
     * 判断当前用户是否是管理员
     */
    public boolean isManager() {
        // Linear scan comparing each manager's "userId" with the signed-in user's id; the first
        // match returns true.
        for (int i = 0; i < roleItemManager.size(); i++) {
            if (roleItemManager.get(i).get("userId").equals(getCurrentUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前用户是否是群主
     */
    public boolean isOwner() {
        // Same scan over the owner list, which decides the exit endpoint and whether the
        // add-activity bar is shown.
        for (int i = 0; i < roleItemGroupOwner.size(); i++) {
            if (roleItemGroupOwner.get(i).get("userId").equals(getCurrentUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scNumber = getIntent().getStringExtra("scNumber");
        scId = getIntent().getStringExtra("scId");
        isAutoJoin = getIntent().getBooleanExtra("isAutoJoin", false);
        // Only scNumber is checked here. Without it the screen closes before any layout is set,
        // and the return skips the rest of setup.
        if (ToolUtil.stringIsNull(scNumber)) {
            showToast("缺少scNumber参数");
            finish();
            return;
        }
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        loaderHead = new AsyncLoader(this,
                R.drawable.user_head_normal, true);

        setContentView(R.layout.community_info);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mToolbar1 = (Toolbar) findViewById(R.id.toolbar1);
        bgMine = (ImageView) findViewById(R.id.bgMine);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        fragmentList = new ArrayList<>();
        // Both fragments get scNumber. communityInfoFragment1 is kept in a field because
        // loadCommunity later passes it the response map directly.
        communityInfoFragment1 = CommunityInfoFragment1.newInstance(scNumber);
        communityInfoFragment2 = CommunityInfoFragment2.newInstance(scNumber);
        fragmentList.add(communityInfoFragment1);
        fragmentList.add(communityInfoFragment2);

        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), fragmentList, mTitles);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the custom tab labels, underlines and bottom bar in step when the user
                // swipes between pages.
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only pull-down refresh is used. Loading is handed to the current fragment through
        // onRefresh.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);

        ((AppBarLayout) findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(this);

        // 布局Top背景调整
        final int mScreenWidth = ToolUtil.getScreentWidth(this);
        // While the refresh header is pulled, the background moves down by half the pull (offset
        // 61 gives 30, since the division is on ints), and the top toolbar fades as percent nears
        // 1.
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                bgMine.setTranslationY(offset / 2);
                mToolbar1.setAlpha(1 - Math.min(percent, 1));
                // Beyond 100 px the width stays at its last value. For example, with a 1080 px
                // screen and offset 60, the width becomes 1140 and the left margin -30, so the
                // image grows evenly on both sides and stays centred, with its top pulled up 200
                // dp.
                if (offset <= 100) {
                    ViewGroup.LayoutParams layoutParams = bgMine.getLayoutParams();
                    layoutParams.width = mScreenWidth + offset;
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(-(layoutParams.width - mScreenWidth) / 2, -ToolUtil.dip2px(CommunityInfoActivity.this, 200), 0, 0);
                    bgMine.requestLayout();
                }
            }
        });
        loadCommunity();
    }

    private void loadCommunity() {
        Map<String, String> params = new HashMap<>();
        params.put("scId", scId);
        params.put("userId", getCurrentUserId());
        // The response arrives in the callback. On failure only the server message is shown, and
        // every field keeps its earlier value.
        HttpUtil.doPost("apiCommunity/findDetailCommunity", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // data must be assigned before initView runs, because initView reads "isJoin"
                    // from this map and not from communityVo.
                    data = result.getMapList();
                    communityVo = ToolUtil.jsonToMap(data.get("communityVo"));
                    // The role lists are swapped in before initView so that its call to
                    // refreshBottomButton sees the current owner and managers.
                    roleItemGroupOwner = ToolUtil.jsonToList(data.get("roleItemGroupOwner"));
                    roleItemManager = ToolUtil.jsonToList(data.get("roleItemManager"));
                    roleItemMembers = ToolUtil.jsonToList(data.get("roleItemMembers"));

                    communityInfoFragment1.initView(data);
                    initView(communityVo);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void joinCommunity(View view) {
        // The view argument is not used, so initView can call this with null for auto-join.
        new CommunityJoinDialog().show(this, scNumber, new CommunityJoinDialog.OnJoinListener() {
            @Override
            public void onJoin() {
                // Marks the request as pending in the local copy only, with no refetch. Redrawing
                // then hides the join control and shows the pending one; because contentJoin is no
                // longer visible, the auto-join check in initView cannot open the dialog again.
                data.put("isJoin", "2"); // 改为审核中
                initView(communityVo);
            }
        });
    }

    public void exitCommunity(View view) {
        showDialog("提示", "确定要退出社群？",
                new onDialogClick() {
                    @Override
                    public void onClick() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", getCurrentUserId());
                        params.put("scNumber", scNumber);

                        // The owner leaves through a different endpoint than a normal member.
                        // isOwner depends on the loaded owner list, so before the detail arrives
                        // the member endpoint is used.
                        String url = "apiCommunityItem/exitMemberByMySelf";
                        if (isOwner()) {
                            url = "apiCommunityItem/exit";
                        }
                        HttpUtil.doPost(url, params, new OnHttpResultListener("正在退出社群...") {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    showToast("退出社群成功");
                                    // A successful exit closes this screen.
                                    finish();
                                } else {
                                    showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });
    }

    public void setTab(View view) {
        // The tapped view's tag must hold the page index as text, for example "1" for the
        // activities page.
        int index = Integer.parseInt(view.getTag().toString());
        viewPager.setCurrentItem(index);
    }

    /**
     * Clears the bold text and underline on both the in-header tab row and the toolbar tab row,
     * then marks the selected index in both. Any position other than 0 is treated as the second
     * tab.
     */
    private void setTab(int position) {

        TextView txtTab1 = (TextView) findViewById(R.id.txtTab1);
        TextView txtTab2 = (TextView) findViewById(R.id.txtTab2);
        TextView txtTabTop1 = (TextView) findViewById(R.id.txtTabTop1);
        TextView txtTabTop2 = (TextView) findViewById(R.id.txtTabTop2);
        setTextBold(txtTab1, false);
        setTextBold(txtTab2, false);
        setTextBold(txtTabTop1, false);
        setTextBold(txtTabTop2, false);
        findViewById(R.id.split1).setVisibility(View.GONE);
        findViewById(R.id.split2).setVisibility(View.GONE);
        findViewById(R.id.splitTop1).setVisibility(View.GONE);
        findViewById(R.id.splitTop2).setVisibility(View.GONE);
        if (position == 0) {
            setTextBold(txtTab1, true);
            setTextBold(txtTabTop1, true);
            findViewById(R.id.split1).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop1).setVisibility(View.VISIBLE);
        } else {
            setTextBold(txtTab2, true);
            setTextBold(txtTabTop2, true);
            findViewById(R.id.split2).setVisibility(View.VISIBLE);
            findViewById(R.id.splitTop2).setVisibility(View.VISIBLE);
        }
        refreshBottomButton();
    }

    /**
     * 设置文本是否加粗
     */
    private void setTextBold(TextView txt, boolean isBold) {
        txt.getPaint().setFakeBoldText(isBold);
    }

    Map<String, String> communityVo = new HashMap<>();

    /**
     * Fills the header from communityVo, starts loading the logo and the blurred backdrop, and
     * then picks the membership controls.
     */
    private void initView(Map<String, String> map) {
        setTextView(R.id.txtCommunityName, map.get("scName"));
        setTextView(R.id.txtCommunityNumber, "社群号：" + map.get("scNumber"));
        setTextView(R.id.txtCommunityType, map.get("scTypeName"));
        loaderHead.displayImage(map.get("scLogo"), imgHead);
        // The logo is loaded a second time, as a full-URL bitmap with the server image prefix, so
        // it can be blurred into the background image.
        ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("scLogo"),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // 模糊效果
                            BitmapBlurUtil.addTask(loadedImage, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    Drawable mDrawable = (Drawable) msg.obj;
                                    bgMine.setImageDrawable(mDrawable);
                                    loadedImage.recycle();
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

        // All five containers are hidden first, so each call starts from a blank state and a later
        // redraw never leaves an earlier state showing.
        findViewById(R.id.contentJoin).setVisibility(View.GONE);
        findViewById(R.id.contentExit).setVisibility(View.GONE);
        findViewById(R.id.contentExit2).setVisibility(View.GONE);
        findViewById(R.id.contentJoinIng).setVisibility(View.GONE);
        findViewById(R.id.contentEnterGroupChat).setVisibility(View.GONE);
        // isJoin "1" is a member (exit and chat), "0" is not joined (join), and "2" is pending.
        // Any other value, or none, leaves all five hidden.
        if (ToolUtil.stringNotNull(data.get("isJoin")) && data.get("isJoin").equals("1")) {
            findViewById(R.id.contentExit).setVisibility(View.VISIBLE);
            findViewById(R.id.contentExit2).setVisibility(View.VISIBLE);
            findViewById(R.id.contentEnterGroupChat).setVisibility(View.VISIBLE);
        } else if (ToolUtil.stringNotNull(data.get("isJoin")) && data.get("isJoin").equals("0")) {
            findViewById(R.id.contentJoin).setVisibility(View.VISIBLE);
        } else if (ToolUtil.stringNotNull(data.get("isJoin")) && data.get("isJoin").equals("2")) {
            findViewById(R.id.contentJoinIng).setVisibility(View.VISIBLE);
        }

        // The community's creator, matched on scUserId, always gets the member controls whatever
        // isJoin says.
        if (getCurrentUserId().equals(map.get("scUserId"))) {
            findViewById(R.id.contentJoin).setVisibility(View.GONE);
            findViewById(R.id.contentExit).setVisibility(View.VISIBLE);
            findViewById(R.id.contentExit2).setVisibility(View.VISIBLE);
            findViewById(R.id.contentEnterGroupChat).setVisibility(View.VISIBLE);
        }

        refreshBottomButton();

        // Auto-join fires only when the join control ended up visible, that is isJoin "0" and the
        // user is not the creator.
        if (isAutoJoin && findViewById(R.id.contentJoin).getVisibility() == View.VISIBLE) {
            // 如果是加入状态，就直接申请加入
            joinCommunity(null);
        }
    }

    /**
     * 进入群聊
     */
    public void enterGroupChat(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("scId", communityVo.get("scId"));
        bundle.putString("scNumber", communityVo.get("scNumber"));
        // Opens the group conversation whose target id is the community number, with scId and
        // scNumber passed as extras.
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, communityVo.get("scNumber"), communityVo.get("scName"), bundle);
    }

    /**
     * 刷新底部按钮
     */
    private void refreshBottomButton() {
        // On the first page the home bottom bar is always shown. On the second, the add-activity
        // bar appears only for a manager or the owner, so this runs again after roles load.
        findViewById(R.id.contentZhuYeBottom).setVisibility(View.GONE);
        findViewById(R.id.contentHuoDongBottom).setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 0) {
            findViewById(R.id.contentZhuYeBottom).setVisibility(View.VISIBLE);
        } else {
            // 活动的底部按钮，只允许管理员或群主进行新增
            if (isManager() || isOwner()) {
                findViewById(R.id.contentHuoDongBottom).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 将刷新事件交给当前的Fragment
        int currentIndex = viewPager.getCurrentItem();
        // The refresh goes only to the visible fragment.
        fragmentList.get(currentIndex).onRefresh();
    }

    public void toUserInfo(View view) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // Both launches use request code 100, and onActivityResult looks only at the result code.
        startActivityForResult(intent, 100);
    }

    public void toAddCommunityAc(View view) {
        Intent intent = new Intent(this, CommunityAcAddActivity.class);
        // Passes every communityVo entry as a string extra under its own key.
        for (String key : communityVo.keySet()) {
            intent.putExtra(key, communityVo.get(key));
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the add screen reports success, the visible fragment reloads, which is the
        // activities page when it was opened from that page's bottom bar.
        if (resultCode == CommunityAcAddActivity.RESULT_CODE_ADD_SUCCESS) {
            fragmentList.get(viewPager.getCurrentItem()).onRefresh();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // 结束刷新
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalRange = appBarLayout.getTotalScrollRange();
        // verticalOffset is 0 when the app bar is fully open and grows more negative as it
        // collapses, so the background scrolls up with the bar.
        bgMine.setTranslationY(verticalOffset);
        // After more than 10 px of collapse the back icon switches to the gray version, to stand
        // out on the lighter toolbar.
        if (verticalOffset < -10) {
            btnBack.setImageResource(R.drawable.back_icon_gray);
        } else {
            btnBack.setImageResource(R.drawable.icon_back_white);
        }
        // Alpha scales with how far the bar has collapsed. For example, with a range of 400 and an
        // offset of -200 it is 127; at full collapse it is 255.
        int alpha = (int) Math.abs(255.0f / totalRange * (float) verticalOffset);
        mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        mToolbar1.setAlpha(alpha / 255f);
        // Below alpha 100 (an offset of about -156 for a 400 px range) the toolbar is hidden so it
        // cannot take taps while nearly transparent.
        if (alpha < 100) {
            mToolbar1.setVisibility(View.INVISIBLE);
        } else {
            mToolbar1.setVisibility(View.VISIBLE);
        }
    }
}
