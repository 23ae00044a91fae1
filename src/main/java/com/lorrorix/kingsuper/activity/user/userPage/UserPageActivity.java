/*
 * Shows a user's profile page, either the signed-in user's own page or someone else's, chosen by
 * the dataUserId extra in the launching Intent. onCreate reads the extras, hides or shows the
 * action buttons, wires the pull-down and collapse effects on the header, and then calls loadUser.
 * The server reply fills the header through initView and builds the tab pager through initTab,
 * which runs only once. Types "5" and "4" get article and Q&A pages, and every other type gets
 * posts, articles and diary. The field data keeps the last profile map, which the follow toggle
 * and chat reuse.
 */
package com.lorrorix.kingsuper.activity.user.userPage;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.user.UserDescUpdateActivity;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.user.UserFavListActivity;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.activity.user.fragment.DiaryFragment;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.model.SportUserEdu;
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

/**
 * 用户详情或个人中心
 */
public class UserPageActivity extends BaseActivity implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * The signed-in user, read in onCreate and again after the self-introduction editor returns.
     */
    User user;
    /**
     * The user being shown, rebuilt from the map on each initView call; toChat reads its id and
     * nickname.
     */
    User model;
    UserInfo userInfo;
    /**
     * Read from the Intent extras in onCreate; only their presence matters, as they decide
     * userType before the profile loads.
     */
    String dataUserId, sportUserId, counselorId, organId;
    /**
     * Avatar loader, with user_head_normal passed to it as its drawable; both avatar views use it.
     */
    AsyncLoader loaderHead = null;
    ViewPager viewPager;
    ImageView bgMine, imgHead, btnBack;
    View mToolbar1;
    SmartRefreshLayout mRefreshLayout;
    ViewPagerAdapter mViewPagerAdapter;
    DynamicFragment fragment1;
    LongGraphicFragment fragment2;
    DiaryFragment diaryFragment;
    QAFragment qaFragment;

    /**
     * Latest profile map passed to initView; guanzhu reads and flips its "isFocus" entry, and
     * toLiaoTian reads "userNickName" from it.
     */
    Map<String, String> data = new HashMap<>();
    /**
     * Pages of the pager, in tab order; stays empty until initTab runs, and onRefresh tests that.
     */
    private List<BaseFragment> fragmentList;
    /**
     * "1" unless an extra or the profile sets another; "5" and "4" switch the tabs to articles and
     * Q&A only.
     */
    String userType = "1";

    /**
     * Launches the page with only the required user id, so the type comes from the default and the
     * profile data.
     */
    public static void start(Context context, String dataUserId) {
        Intent intent = new Intent(context, UserPageActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        context.startActivity(intent);
    }

    /**
     * Each map entry becomes a String extra, so keys such as "sportUserId", "counselorId",
     * "organId" or "userType" reach onCreate under the same names.
     */
    public static void start(Context context, String dataUserId, Map<String, String> map) {
        Intent intent = new Intent(context, UserPageActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        for (String key : map.keySet()) {
            intent.putExtra(key, map.get(key));
        }
        context.startActivity(intent);
    }

    /**
     * Passes the page to open first; initTab uses it for both the pager and the tab highlight.
     */
    public static void start(Context context, String dataUserId, int pageIndex) {
        Intent intent = new Intent(context, UserPageActivity.class);
        intent.putExtra("dataUserId", dataUserId);
        intent.putExtra("pageIndex", pageIndex);
        context.startActivity(intent);
    }

    /**
     * Start page from the "pageIndex" extra, 0 when absent; it indexes the list of visible pages,
     * not the tab views.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataUserId = getIntent().getStringExtra("dataUserId");
        sportUserId = getIntent().getStringExtra("sportUserId");
        counselorId = getIntent().getStringExtra("counselorId");
        organId = getIntent().getStringExtra("organId");
        pageIndex = getIntent().getIntExtra("pageIndex", 0);

        // Without a target user nothing can be loaded, so the page closes right after the toast.
        if (ToolUtil.stringIsNull(dataUserId)) {
            showToast("缺少dataUserId参数");
            finish();
            return;
        }

        // Later checks override earlier ones, so organId beats sportUserId, which beats
        // counselorId, which beats the "userType" extra. For example, sportUserId and counselorId
        // both set give "3". initView later replaces this value with the profile's own "userType".
        userType = getIntent().getStringExtra("userType");
        if (userType == null) {
            userType = "1";
        }
        if (ToolUtil.stringNotNull(counselorId)) {
            userType = "5";
        }
        if (ToolUtil.stringNotNull(sportUserId)) {
            userType = "3";
        }
        if (ToolUtil.stringNotNull(organId)) {
            userType = "4";
        }
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        setContentView(R.layout.user_page);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mToolbar1 = findViewById(R.id.toolbar);
        bgMine = (ImageView) findViewById(R.id.bgMine);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // All three buttons start hidden, and the branch below shows the right set: the info
        // button on one's own page, chat and follow on others'.
        findViewById(R.id.btnUserInfo).setVisibility(View.GONE);
        findViewById(R.id.btnSiXin).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhu).setVisibility(View.GONE);

        fragmentList = new ArrayList<>();

        // On one's own page the cached user fills the header at once, before the server reply
        // arrives; note that initView also overwrites userType from that map.
        if (dataUserId.equals(user.getUserId())) {//本人
            if (isOrgOrCounselor()) {//本人是教练或机构用户
                setTextView(R.id.btnUserInfo, "查看资料");
            }
            findViewById(R.id.btnUserInfo).setVisibility(View.VISIBLE);
            initView(user.toMap());
        } else {
            findViewById(R.id.btnSiXin).setVisibility(View.VISIBLE);
            findViewById(R.id.btnGuanZhu).setVisibility(View.VISIBLE);
        }
        // Only pull-down refresh is used; paging is left to the fragments.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        // Screen width is read once, so the widening below is measured from it on every header
        // move.
        final int mScreenWidth = ToolUtil.getScreentWidth(this);
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent,
                                       int offset, int headerHeight, int extendHeight) {
                // Moves the background at half the drag distance and fades the toolbar out as the
                // pull nears full header height.
                bgMine.setTranslationY(offset / 2);
                mToolbar1.setAlpha(1 - Math.min(percent, 1));
                // Past 100 pixels the width stops growing. At offset 60 the width is screen+60 and
                // the left margin is -30, so the image widens evenly on both sides; the top margin
                // stays -200dp.
                if (offset <= 100) {
                    ViewGroup.LayoutParams params = bgMine.getLayoutParams();
                    params.width = mScreenWidth + offset;
                    ((ViewGroup.MarginLayoutParams) params).setMargins(-(params.width - mScreenWidth) / 2, -ToolUtil.dip2px(UserPageActivity.this, 200), 0, 0);
                    bgMine.requestLayout();
                }
            }
        });

        // Runs for both own and other pages; for one's own page it refreshes what the cached user
        // already filled in.
        loadUser();
    }

    /**
     * Fills the education history from the parsed "sportUserEduVos" list; a null or empty list
     * leaves the section as it is.
     */
    private void initEduView(List<Map<String, String>> sportUserEduVos) {
        if (sportUserEduVos != null && sportUserEduVos.size() > 0) {
            final View contentXiangMuTip = findViewById(R.id.contentXiangMuTip);
            contentXiangMuTip.setVisibility(View.VISIBLE);
            LinearLayout contentEduList = (LinearLayout) findViewById(R.id.contentEduList);
            // Clears old rows first, so a second profile load does not repeat the list.
            contentEduList.removeAllViews();
            for (int i = 0; i < sportUserEduVos.size(); i++) {
                SportUserEdu model = new SportUserEdu(sportUserEduVos.get(i));
                View convertView = getLayoutInflater().inflate(R.layout.org_sport_user_info_jiaoyujingli_item, null);
                // Each row shows "start - end" in yyyy.MM.dd form, with school and education
                // background below it.
                setTextView(R.id.txtTopTitle, ToolUtil.getTime("yyyy.MM.dd", model.getStartEducationTime()) + " - " + ToolUtil.getTime("yyyy.MM.dd", model.getEndEducationTime()), convertView);
                setTextView(R.id.txtDesc, model.getSchoolName() + "  " + model.getEducationBackground(), convertView);
                contentEduList.addView(convertView);
            }
        }
    }

    /**
     * Ends the refresh animation whenever the base class is told data changed.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        mRefreshLayout.finishRefresh();
    }

    /**
     * Only the owner may edit the self-introduction; onActivityResult handles the reply.
     */
    public void toUpdateUserDesc(View view) {
        if (getCurrentUserId().equals(dataUserId))
            startActivityForResult(new Intent(UserPageActivity.this, UserDescUpdateActivity.class), 100);
    }

    public void toChat(View view) {
        RongIM.getInstance().startPrivateChat(this, model.getUserId(), model.getUserNickName());
    }

    public void toFav(View view) {
        UserFavListActivity.start(this, dataUserId);
    }

    public void toFans(View view) {
        // Opens the fans list for the shown user, not the signed-in one.
        UserFansListActivity.start(this, dataUserId);


    }

    /**
     * 获取用户信息
     */
    private void loadUser() {
        // Asks for the profile of dataUserId as seen by the current user; the reply's "userVo"
        // JSON string becomes the map that initView shows.
        Map<String, String> map = new HashMap<>();
        map.put("toUserId", dataUserId);
        map.put("pageSize", "0");
        map.put("pageNum", "1");
        map.put("userId", getCurrentUserId());
        map.put("type", "0");
        HttpUtil.doPost("apiMyDynamic/personalHomepage", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // initView runs before initTab so userType holds the server value when the
                    // tabs are chosen.
                    initView(ToolUtil.jsonToMap(result.getMapList().get("userVo")));
                    initTab();
                } else showToast(result.getMessage());
            }
        });
    }

    /**
     * Tab views carry their page index as a tag, set in initTab; a view without a tag cannot be
     * used here.
     */
    public void setTab(View v) {
        viewPager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
    }

    /**
     * Maps a pager position to a tab view, then bolds that tab and shows its underline after
     * clearing all four. With only children 1 and 3 visible, position 1 skips the gone child 0,
     * counts child 1 as index 0, skips child 2, and lands on child 3, so the fourth tab is marked.
     */
    private void setTab(int type) {
        TextView txtTab1 = (TextView) findViewById(R.id.txtTab1);
        TextView txtTab2 = (TextView) findViewById(R.id.txtTab2);
        TextView txtTab3 = (TextView) findViewById(R.id.txtTab3);
        TextView txtTab4 = (TextView) findViewById(R.id.txtTab4);

        setTextBold(txtTab1, false);
        setTextBold(txtTab2, false);
        setTextBold(txtTab3, false);
        setTextBold(txtTab4, false);
        findViewById(R.id.user_split1).setVisibility(View.GONE);
        findViewById(R.id.user_split2).setVisibility(View.GONE);
        findViewById(R.id.user_split3).setVisibility(View.GONE);
        findViewById(R.id.user_split4).setVisibility(View.GONE);
        int index = 0;
        LinearLayout contentTab = (LinearLayout) findViewById(R.id.contentTab);
        // map the page position to the index of the matching visible tab
        for (int i = 0; i < contentTab.getChildCount(); i++) {
            if (contentTab.getChildAt(i).getVisibility() == View.VISIBLE) {
                if (type == index) {
                    type = i;
                    break;
                }
                index++;
            }
        }
        if (type == 0) {
            setTextBold(txtTab1, true);
            findViewById(R.id.user_split1).setVisibility(View.VISIBLE);
        } else if (type == 1) {
            setTextBold(txtTab2, true);
            findViewById(R.id.user_split2).setVisibility(View.VISIBLE);
        } else if (type == 2) {
            setTextBold(txtTab3, true);
            findViewById(R.id.user_split3).setVisibility(View.VISIBLE);
        } else if (type == 3) {
            setTextBold(txtTab4, true);
            findViewById(R.id.user_split4).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the chosen tab with fake-bold text and dark color; the other tabs get gray.
     */
    private void setTextBold(TextView txt, boolean isBold) {
        txt.getPaint().setFakeBoldText(isBold);
        if (isBold) {
            txt.setTextColor(getResources().getColor(R.color.black_text));
        } else {
            txt.setTextColor(getResources().getColor(R.color.gray_text));
        }
    }

    /**
     * Guarded by initTabFlag so later profile reloads from refresh or the info editor don't add
     * fragments again.
     */
    private void initTab() {
        if (initTabFlag) return;
        initTabFlag = true;
        LinearLayout contentTab = (LinearLayout) findViewById(R.id.contentTab);
        // All tab views start hidden, and only those matching built pages are shown, so setTab's
        // visible-child count lines up with pager positions.
        for (int i = 0; i < contentTab.getChildCount(); i++) {
            contentTab.getChildAt(i).setVisibility(View.GONE);
        }

        // Coach and organization pages show articles and Q&A on tab views 1 and 3, tagged as pages
        // 0 and 1.
        if (userType.equals("5") || userType.equals("4")) {//教练或机构只显示文章和问答
            fragment2 = LongGraphicFragment.newInstance(dataUserId);
            qaFragment = QAFragment.newInstance(dataUserId);
            fragmentList.add(fragment2);
            fragmentList.add(qaFragment);
            mTitles = new String[]{"文章", "问答"};
            contentTab.getChildAt(1).setVisibility(View.VISIBLE);
            contentTab.getChildAt(3).setVisibility(View.VISIBLE);
            contentTab.getChildAt(1).setTag(0);
            contentTab.getChildAt(3).setTag(1);
        } else {
            // All other users get posts, articles and diary on tab views 0 to 2, whose tags match
            // their page positions.
            fragment1 = DynamicFragment.newInstance(dataUserId, "1");
            fragment2 = LongGraphicFragment.newInstance(dataUserId);
            diaryFragment = DiaryFragment.newInstance(dataUserId);
            fragmentList.add(fragment1);
            fragmentList.add(fragment2);
            fragmentList.add(diaryFragment);

            mTitles = new String[]{"帖子", "文章", "日记"};
            contentTab.getChildAt(0).setVisibility(View.VISIBLE);
            contentTab.getChildAt(1).setVisibility(View.VISIBLE);
            contentTab.getChildAt(2).setVisibility(View.VISIBLE);

            contentTab.getChildAt(0).setTag(0);
            contentTab.getChildAt(1).setTag(1);
            contentTab.getChildAt(2).setTag(2);
        }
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
        // The listener is set first but the highlight is also set directly, since the pager may
        // not fire a selection callback for its current page.
        viewPager.setCurrentItem(pageIndex);
        setTab(pageIndex);
    }

    /**
     * Set once tabs are built; it never resets, so the tab layout set on the first successful load
     * stays for the life of the page.
     */
    boolean initTabFlag = false;
    private String[] mTitles = {"帖子", "文章", "日记"};

    /**
     * Fills the whole header from a profile map: stats, avatar, follow state, gender, nickname,
     * keywords, blurred background and type-specific sections. It is called with the cached own
     * user, each server reply and the locally flipped follow state, so it must allow being run
     * many times.
     */
    private void initView(Map<String, String> map) {
        data = map;
        model = new User(data);
        userType = map.get("userType");

        //基本信息
        setTextView(R.id.txtSchoolName,
                ToolUtil.stringIsNull(map.get("schoolName")) ? "未选择学校  |  " + UserInfo.getGraduationName(model.getIsGraduation() + "")
                        : map.get("schoolName") + "   |   " + UserInfo.getGraduationName(model.getIsGraduation() + ""));

        /// 关注->粉丝->人气
        setTextView(R.id.txtValue2, map.get("focusCount"));////关注
        setTextView(R.id.txtValue3, map.get("fansCount"));///粉丝
        setTextView(R.id.txtValue4, map.get("praiseCount"));//人气

        //头像
        loaderHead.displayImage(map.get("userImg"), imgHead);

        //关注按钮
        findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
        // A missing "isFocus" counts as not followed; the follow button text is set either way,
        // while the check mark icons are shown only on other users' pages.
        if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
            setTextView(R.id.btnGuanZhu, "已关注");
        } else {
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
            setTextView(R.id.btnGuanZhu, "+关注");
        }
        // One's own page gets an edit hint for the empty introduction and never shows follow
        // icons, whatever "isFocus" says.
        if (dataUserId.equals(user.getUserId())) {
            ////个人简介
            getTextView(R.id.txtUserDesc).setHint("暂无简介,点击编辑");

            findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
        }

        /// 性别
        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        // Only "0" shows the female icon; any other value, null included, shows the male one.
        if ("0".equals(model.getGender())) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.icon_women_01));
        } else {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_01));
        }


        ////昵称
        setTextView(R.id.txtNickName, model.getUserNickName());
        setTextView(R.id.txtNickName2, model.getUserNickName());

        /// 运动员用户的关键字
        if (model.getUserType() != null && model.getUserType().equals("3")) {
            setTextView(R.id.txtKeywords, map.get("keywords"));
            if (ToolUtil.stringIsNull(map.get("keywords"))) {
                findViewById(R.id.contentKeyWords).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contentKeyWords).setVisibility(View.VISIBLE);
            }
        } else {
            setTextView(R.id.txtKeywords, model.getOfficialLabel());
            if (ToolUtil.stringIsNull(model.getOfficialLabel())) {
                findViewById(R.id.contentKeyWords).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contentKeyWords).setVisibility(View.VISIBLE);
            }
        }

        setTextView(R.id.txtUserDesc, model.getSelfIntroduction());
        ImageView imgHead2 = (ImageView) findViewById(R.id.imgHead2);
        // Sets the same avatar into both head views; imgHead was already loaded from the map's
        // "userImg" above.
        loaderHead.displayImage(model.getUserImg(), imgHead);
        loaderHead.displayImage(model.getUserImg(), imgHead2);
        // Loads the avatar by full URL, then blurs it in BitmapBlurUtil; the handler gets the
        // result drawable in msg.obj and uses it as the header background. A failed or null load
        // leaves the old background.
        ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + model.getUserImg(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    BitmapBlurUtil.addTask(loadedImage, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Drawable drawable = (Drawable) msg.obj;
                            bgMine.setImageDrawable(drawable);
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        // Coach and organization pages swap the school row for the organization name and address.
        if (map.get("userType").equals("5")) {//教练
            findViewById(R.id.contentSchool).setVisibility(View.GONE);
            findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
            setTextView(R.id.txtOrgName, map.get("organName"));
            setTextView(R.id.txtAddress, map.get("organAddress"));
        }
        if (map.get("userType").equals("4")) {//机构
            findViewById(R.id.contentSchool).setVisibility(View.GONE);
            findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
            setTextView(R.id.txtOrgName, map.get("organName"));
            setTextView(R.id.txtAddress, map.get("organAddress"));
        }
        // Only type "3" shows education history.
        if (map.get("userType").equals("3")) {//运动员
            initEduView(ToolUtil.jsonToList(map.get("sportUserEduVos")));
        }


    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Empty when the first profile load failed, so a pull retries the profile, which also
        // builds the tabs on success.
        if (fragmentList.isEmpty()) {
            refreshLayout.finishRefresh();
            loadUser();
            return;
        }
        // Otherwise the current page refreshes itself; the pager position indexes fragmentList
        // directly.
        fragmentList.get(viewPager.getCurrentItem()).onRefresh();
    }

    /**
     * 用户信息修改
     */
    public void toUserInfo(View view) {
        startActivityForResult(new Intent(UserPageActivity.this, UserInfoActivity.class), 100);
    }

    /**
     * Both editors use request code 100, so only the result code tells them apart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UserInfoActivity.RESULT_CODE_UPDATE_OK) {
            loadUser();
        } else if (resultCode == UserDescUpdateActivity.RESULT_CODE_UPDATE_OK) {
            // The introduction editor returns no data, so the text is read back from the stored
            // current user.
            user = getCurrentUser();
            setTextView(R.id.txtUserDesc, user.getSelfIntroduction());
        }
    }

    /**
     * Starts a private chat with the shown user, titled with the nickname from the last profile
     * map.
     */
    public void toLiaoTian(View view) {
        RongIM.getInstance().startPrivateChat(this, dataUserId, data.get("userNickName"));
    }

    public void guanzhu(View view) {
        guanzhu(dataUserId);
    }

    /**
     * Picks cancel or follow from the cached "isFocus" value. On success it flips that value
     * locally and redraws the header from data, with no new profile request, so the counts shown
     * stay as last loaded.
     */
    private void guanzhu(final String dataUserId) {
        if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {//已关注
            Map<String, String> map = new HashMap<>();
            map.put("ffUserId", dataUserId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        data.put("isFocus", "0");
                        initView(data);
                    } else showToast(result.getMessage());
                }
            });
        } else {//未关注
            Map<String, String> map = new HashMap<>();
            map.put("ffUserId", dataUserId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView(data);
                    } else showToast(result.getMessage());
                }
            });
        }
    }

    /**
     * 全局的标题栏渐变动画效果。
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 down to minus the total scroll range, so alpha grows from 0
        // to 255 as the header collapses. With range 500 and offset -250, alpha is 127 and the
        // toolbar is shown half-opaque; below 100 it is hidden.
        int offset = appBarLayout.getTotalScrollRange();
        bgMine.setTranslationY(verticalOffset);
        int alpha = (int) Math.abs((float) 255 / (float) offset * (float) verticalOffset);
        mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));//透明慢慢变成不透明
        mToolbar1.setAlpha(alpha / 255f);
        if (alpha < 100) {
            mToolbar1.setVisibility(View.INVISIBLE);
        } else {
            mToolbar1.setVisibility(View.VISIBLE);
        }
    }
}
