/*
 * Shows one organ's detail screen: a header, follow and contact actions, and a four-page pager
 * holding the default info, product, counselor and diary pages. onCreate first builds an Organ
 * from the intent extras and renders it. It then posts apiOrgan/getOrganDetails: a successful
 * reply replaces the shared data map and org, re-runs initView and re-initialises the default
 * page, while a failed reply shows the message and closes the screen. Every handler reads data and
 * org, and following, unfollowing and the search screen's result all rewrite them and call
 * initView again. Pager pages are 0-based, while changeTab and the tab tags are 1-based.
 */
package com.lorrorix.kingsuper.activity.org;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorDynamicActivity2;
import com.lorrorix.kingsuper.activity.org.organInfo.OrganInfoCounselorView;
import com.lorrorix.kingsuper.activity.org.organInfo.OrganInfoDefaultPageView;
import com.lorrorix.kingsuper.activity.org.organInfo.OrganInfoDiaryView;
import com.lorrorix.kingsuper.activity.org.organInfo.OrganInfoProductView;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.ShareView;
import com.githang.statusbar.StatusBarCompat;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganInfoActivity extends BaseActivity {

    /**
     * Pages in pager order. Index 0 must stay the OrganInfoDefaultPageView, because initView and
     * the detail callback cast that entry to it.
     */
    List<BaseView> viewList = new ArrayList<>();
    CustViewPager viewPager;
    /**
     * Whenever data is replaced, org is rebuilt from it on the next line. The follow flag isFocus
     * is the one key changed in place without a rebuild.
     */
    public Organ org;
    public Map<String, String> data;
    String organId;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderHead = null;
    /**
     * Last header opacity computed by onScrollChange, kept so the default page can restore it when
     * the pager returns to page 0.
     */
    float alpha;
    /**
     * Scroll distance in pixels over which the header fades in; it stays 0 until onCreate sets it
     * to 120dp.
     */
    float max = 0;

    View headView;

    public static void start(Context context, String organId) {
        OrganInfoActivity.start(context, organId, null);
    }

    /**
     * Extras from params are written before organId, so an organId key in params is overwritten by
     * the organId argument. Null or empty params add nothing.
     */
    public static void start(Context context, String organId, Map<String, String> params) {
        Intent intent = new Intent(context, OrganInfoActivity.class);
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                intent.putExtra(key, params.get(key));
            }
        }
        intent.putExtra("organId", organId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organId = getIntent().getStringExtra("organId");
        //足迹
        ZuJiUtil.insert(this, organId, "10");
        setContentView(R.layout.organ_info);
        viewPager = findViewById(R.id.viewPager);

        headView = findViewById(R.id.headView);
        headView.setVisibility(View.GONE);

        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        // The screen starts from what the caller passed; the detail reply later replaces these
        // values.
        data = getIntentData();
        org = new Organ(data);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);


        //查询机构详情
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("organId", organId);

        // A failed reply closes the screen, so the page does not stay open without detail data.
        HttpUtil.doPost("apiOrgan/getOrganDetails", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult r) {
                if (r.isSuccess()) {
                    data = r.getMapList();
                    org = new Organ(data);

                    // initView hands data and org to the default page before filling the header,
                    // so the default page's own initView call must come after it.
                    initView();

                    ((OrganInfoDefaultPageView) viewList.get(0)).initView();
                } else {
                    showToast(r.getMessage());
                    finish();
                }
            }
        });


        viewList.add(new OrganInfoDefaultPageView(this));

        viewList.add(new OrganInfoProductView(this));

        viewList.add(new OrganInfoCounselorView(this));

        viewList.add(new OrganInfoDiaryView(this));


        // The pager reports 0-based pages while changeTab expects 1-based tabs, hence selectItem +
        // 1. Pages after the first force the header fully visible and opaque; returning to page 0
        // restores only the scroll-driven opacity and leaves visibility as it was.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int selectItem) {
                if (selectItem > 0) {
                    headView.setAlpha(1f);
                    headView.setVisibility(View.VISIBLE);
                } else {
                    headView.setAlpha(alpha);
                }
                changeTab(selectItem + 1);
            }
        });


        max = ToolUtil.dip2px(this, 120);


        // Marks tab 1 as selected before any page event arrives.
        changeTab(1);


        initView();
    }


    public void showShare(View view) {
        ShareData shareData = new ShareData();
        shareData.organ = data;
        ShareView shareView = new ShareView(this, shareData);
        shareView.show();
    }

    public void toUserDefaultPage(View view) {
        OrgCounselorDynamicActivity2.startOrg(this, org.getUserId(), org.getOrgId(), org.getName());
    }

    /**
     * Hands the current data and org to the default page even when data is empty, then fills the
     * header. A null or empty map returns before touching the header. Any exception raised while
     * filling the header is printed, and the remaining header steps are skipped, leaving those
     * views as they were.
     */
    private void initView() {
        try {


            //初始化默认信息页
            ((OrganInfoDefaultPageView) viewList.get(0)).data = data;
            ((OrganInfoDefaultPageView) viewList.get(0)).org = org;

            if (data == null || data.size() <= 0) {
                return;
            }


            setTextView(R.id.txtOrgName2, org.getName());
            setTextView(R.id.txtFansCount2, org.getFanCount() + "");
            setTextView(R.id.txtScore, org.getValStar().floatValue() + "");


            //判断是否自己
            if (org.getUserId().equals(getCurrentUserId())) {
                // The consult button is hidden when the organ belongs to the signed-in user, so
                // that user cannot open a chat with their own organ.
                findViewById(R.id.btnZiXun).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnZiXun).setVisibility(View.VISIBLE);
            }

            OrgStarView starViewTop = findViewById(R.id.starViewTop);
            starViewTop.setItemClickable(false);
            starViewTop.setValue(org.getValStar());

            // Both follow buttons are hidden first so that exactly one ends up visible: the Yes
            // button when isFocus is "1", and the No button for any other value, including a
            // missing key.
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
            if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
                findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关注
    public void guanzhu(View v) {
        // Chooses unfollow when isFocus is "1" and follow otherwise; ffUserId is the organ owner's
        // user id taken from data. On success, only the local isFocus flag is flipped and initView
        // redraws the buttons, with no new detail request. On failure, the flag is left unchanged.
        if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult r) {
                    if (r.isSuccess()) {
                        showToast("已取消关注");
                        data.put("isFocus", "0");
                        initView();
                    } else {
                        showToast(r.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult r) {
                    if (r.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(r.getMessage());
                    }
                }
            });
        }
    }

    //电话
    public void toTel(View v) {

        // Stops with a toast when the phone is empty. ACTION_DIAL only opens the dialer with the
        // number filled in; it does not place the call.
        if (ToolUtil.stringIsNull(org.getPhone())) {
            showToast("手机号码错误");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + org.getPhone()));
        startActivity(intent);
    }

    //咨询
    public void zixun(View v) {

        // Opens a private chat with the organ owner's account, then records the consult for this
        // organ.
        RongIM.getInstance().startPrivateChat(this, org.getUserId(), org.getName());


        ZiXunUtil.insert(org.getOrgId(), "1");
    }

    //展开机构信息
    public void showOrgDetail(View v) {
        ImageView btn = (ImageView) v;
        // The visibility of contentOrg is the toggle state: when visible, it collapses and the
        // down arrow is shown; when hidden, it expands and the up arrow is shown.
        if (findViewById(R.id.contentOrg).getVisibility() == View.VISIBLE) {
            btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_blue_bottom_1));
            findViewById(R.id.contentOrg).setVisibility(View.GONE);
        } else {
            btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_blue_top_1));
            findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
        }

    }


    public void toSearch(View v) {
        // Every field of data is copied as an extra so the search screen starts with the same
        // organ values. Request code 100 is not checked when the result comes back.
        Intent intent = new Intent(this, OrgInfoSearchActivity.class);
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any child returning RESULT_CODE_FOCUS_CHANGE
        // triggers a refresh. The parameter named data shadows the field, hence this.data. The
        // returned extras replace the organ fields wholesale, and the header is redrawn.
        if (resultCode == OrgInfoSearchActivity.RESULT_CODE_FOCUS_CHANGE) {
            //刷新机构信息
            this.data = getIntentData(data);
            org = new Organ(this.data);
            initView();
        }
    }

    //去商品列表
    public void toProductList(View v) {
        setTab(1);
    }

    //去顾问列表
    public void toCounselorList(View v) {
        setTab(2);
    }

    public void toDiaryList(View v) {
        setTab(3);
    }

    public void toPingList(View v) {
        Intent intent = new Intent(this, OrgGoodsPingListActivity.class);
        intent.putExtra("organ", ToolUtil.mapToJson(data));
        intent.putExtra("showType", "1");
        startActivity(intent);
    }


    /**
     * Takes a 0-based page, so 1 opens the product page, 2 the counselor page and 3 the diary
     * page.
     */
    public void setTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);
    }

    public void setTab(View v) {
        // View tags hold 1-based tab numbers, so tag "2" selects page 1. A tag that is not an
        // integer throws NumberFormatException.
        int tabIndex = Integer.parseInt(v.getTag().toString());
        viewPager.setCurrentItem(tabIndex - 1);
    }

    /**
     * Resets all four tabs to their plain buttons and hides every indicator child, then swaps in
     * the highlighted button and the indicator for tabIndex. tabIndex must lie between 1 and the
     * indicator's child count, since getChildAt(tabIndex - 1) is used directly; a value above 4
     * leaves every plain button showing.
     */
    public void changeTab(int tabIndex) {

        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        findViewById(R.id.btnTab4b).setVisibility(View.GONE);

        LinearLayout contentZhiShiQi = this.findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < contentZhiShiQi.getChildCount(); i++) {
            // INVISIBLE rather than GONE keeps each indicator's space, so the row layout does not
            // shift.
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        contentZhiShiQi.getChildAt(tabIndex - 1).setVisibility(View.VISIBLE);
        if (tabIndex == 1) {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        } else if (tabIndex == 3) {
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        } else if (tabIndex == 4) {
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        }


    }

    /**
     * 顶部导航显示 透明度
     *
     * @param nestedScrollView
     * @param x
     * @param y
     * @param oldx
     * @param oldy
     */
    public void onScrollChange(View nestedScrollView, int x, int y, int oldx, int oldy) {
        Log.e("OrganInfo:", x + "  " + y + "  " + oldx + "  " + oldy);

        // Opacity grows linearly with scroll. With max at 360px (120dp at density 3), y = 180
        // gives alpha 0.5. Any y of 0 or less hides the header.
        alpha = y / max;
        if (alpha > 0) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
        headView.setAlpha(alpha);

    }


}
