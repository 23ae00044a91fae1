/*
 * Runs a home screen with a collapsing header and five filtered list pages below it. The header
 * holds banners, a menu, activity cards, ranking cards and a row of featured users, each filled by
 * its own HTTP POST in refresh(). The pages are five fragments in a ViewPager. Each page has a
 * filter bar that exists twice: a display-only copy in the header and a working copy in a pinned
 * toolbar pager. Choosing a filter writes fields into that page's fragment, calls its onRefresh,
 * and sets the same menu title on both copies. onOffsetChanged decides which bar copy is shown as
 * the header scrolls.
 */
package com.lorrorix.kingsuper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome1Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome2Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome3Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome4Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome5Fragment;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityListActivity;
import com.lorrorix.kingsuper.activity.org.rank.RankListActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserListActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.util.ShoppingCartUtil;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgHomeHuoDongView;
import com.lorrorix.kingsuper.activity.org.view.OrgHomeMenuView;
import com.lorrorix.kingsuper.activity.org.view.condition.AreaConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.activity.util.SelectAreaActivity;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustBannerView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.MyPagerAdapter;
import com.lorrorix.kingsuper.view.UIndicator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pull-to-refresh listener for mRefreshLayout and as the offset listener for
 * mAppbarLayout. Both are registered in onCreate, so the overrides at the end of the class receive
 * those events.
 */
public class OrgActivity extends BaseActivity implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Image loader for the avatars in the featured-user row. It is created in onCreate with
     * user_head_normal as its placeholder and used in initSportUser.
     */
    AsyncLoader loaderHead = null;

    /**
     * Screen width in pixels, read once in onCreate. It sets the top banner height to half of it,
     * scales each second-banner image to full width, and sets the scroll threshold for the
     * back-to-top button.
     */
    int screenWidth;

    /**
     * Current user objects, read once in onCreate from BaseActivity helpers.
     */
    User user;
    UserInfo userInfo;
    /**
     * Every value here is compared with the zoneType field of each row in dataList. This lets one
     * placeholder response be split into the banner, second-banner, menu, activity and ranking
     * sections.
     */
    String TYPE_BANNER = "1";
    String TYPE_BANNER_2 = "2";
    String TYPE_FENLEI = "3";
    String TYPE_HUODONG = "4";
    String TYPE_BANGDAN = "5";

    /**
     * Adapter for the main viewPager, built from fragmentList. Page i therefore shows the fragment
     * stored at index i.
     */
    ViewPagerAdapter mViewPagerAdapter;

    /**
     * viewPager holds the five fragments. toolbarViewPager holds the working filter bars. Both are
     * kept on the same index.
     */
    CustViewPager viewPager, toolbarViewPager;

    /**
     * Order matters: index i here must match condition view i, tab i and split-indicator i,
     * because all of them are addressed by the same position.
     */
    private List<BaseFragment> fragmentList;

    /**
     * These fragments are kept as fields so the filter callbacks and onActivityResult can write
     * filter values straight into them before calling onRefresh.
     */
    OrgHome1Fragment home1Fragment;
    OrgHome2Fragment home2Fragment;
    OrgHome3Fragment home3Fragment;
    OrgHome4Fragment home4Fragment;
    OrgHome5Fragment home5Fragment;

    /**
     * Country rows for the country filters, with keys id and name. A successful response replaces
     * the whole list. A popup built before the response arrives is given the empty initial list.
     */
    List<Map<String, String>> countryList = new ArrayList<>();
    /**
     * Every placeholder row from the spType=1 request. The getTypeDataList helpers read only this
     * list, filtering it by zoneType.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Up to six hot activity rows from the first page of results, turned into cards by
     * initProductActivity.
     */
    List<Map<String, String>> hotActivityList = new ArrayList<>();
    /**
     * Featured-user rows, turned into the horizontal row by initSportUser.
     */
    List<Map<String, String>> sportUserList = new ArrayList<>();

    /**
     * views holds the working filter bars shown in toolbarViewPager. viewsTemp holds the
     * display-only copies placed in the header, with only one visible at a time.
     */
    List<BaseView> views, viewsTemp;

    /**
     * Working filter bars, in page order. Each filter callback also writes its title to the
     * matching Temp field, so both sets must be built before any selection is made.
     */
    OrgConditionView conditionJingXuan, conditionKouBei, conditionDaRen, conditionGuWen, conditionJiGou;
    /**
     * Header copies of the filter bars. They receive the same menu titles as the working set so
     * the two never show different labels.
     */
    OrgConditionView conditionJingXuanTemp, conditionKouBeiTemp, conditionDaRenTemp, conditionGuWenTemp, conditionJiGouTemp;

    /**
     * Image loader for all banner-style images. It uses default_banner_01 as its placeholder.
     */
    AsyncLoader loaderBanner;


    /**
     * PlaceHolder lists rebuilt on each initView call from dataList, filtered by the matching TYPE
     * value.
     */
    List<PlaceHolder> fenleiList, huodongList, bangdanList;

    /**
     * The top banner uses raw maps because CustBannerView.init takes maps. The second banner uses
     * PlaceHolder objects because its click handler passes a PlaceHolder on.
     */
    List<Map<String, String>> bannerList;
    List<PlaceHolder> bannerList2;
    CustBannerView bannerView;
    /**
     * indicator follows the top banner. indicator2 follows the menu view's inner pager. Both are
     * attached in initView.
     */
    UIndicator indicator, indicator2;

    /**
     * The menu grid and two card strips. orgBangDanView reuses the OrgHomeHuoDongView type to show
     * the ranking cards.
     */
    OrgHomeMenuView orgHomeMenuView;
    OrgHomeHuoDongView orgHomeHuoDongView, orgBangDanView;

    /**
     * Pull-to-refresh container. Load-more is turned off in onCreate.
     */
    SmartRefreshLayout mRefreshLayout;

    AppBarLayout mAppbarLayout;

    /**
     * Pinned toolbar. It is shown only when the header tab strip has scrolled up to the top bar,
     * and it holds the split indicators that setSplitIndex toggles.
     */
    Toolbar mToolbar1;

    /**
     * Tab strip whose children each wrap one TextView. setMoveIndex highlights the selected one.
     */
    LinearLayout contentToolBarMoveTemp2;


    /**
     * 获取条件查询视图
     */
    private List<BaseView> getConditionView(final boolean isClickable) {
        // Builds the five filter bars in fragment order. Code elsewhere relies on that order:
        // setTab indexes viewsTemp by page and the redirect handlers read views.get(0..4). The
        // method is called twice in onCreate, first with false for the header copies and then with
        // true for the working copies.
        List<BaseView> tempViews = new ArrayList<>();

        final OrgConditionView conditionJingXuan = OrgConditionView.newInstance(this);
        // The label order fixes the index later passed to getPopContent. For this bar, index 0 is
        // the area picker, 1 the sort list, 2 the category list and 3 the price/more panel.
        conditionJingXuan.initBarItems(new String[]{"地点", "智能排序", "服务类型", "筛选"});

        final OrgConditionView conditionKouBei = OrgConditionView.newInstance(this);
        conditionKouBei.initBarItems(new String[]{"国家", "智能排序"});

        final OrgConditionView conditionDaRen = OrgConditionView.newInstance(this);
        conditionDaRen.initBarItems(new String[]{"国家", "智能排序", "服务类型", "筛选"});

        final OrgConditionView conditionGuWen = OrgConditionView.newInstance(this);
        conditionGuWen.initBarItems(new String[]{"地点", "智能排序", "服务类型", "筛选"});

        final OrgConditionView conditionJiGou = OrgConditionView.newInstance(this);
        conditionJiGou.initBarItems(new String[]{"地点", "智能排序", "服务类型", "筛选"});

        tempViews.add(conditionJingXuan);
        tempViews.add(conditionKouBei);
        tempViews.add(conditionDaRen);
        tempViews.add(conditionGuWen);
        tempViews.add(conditionJiGou);


        // Only the field set chosen by isClickable is replaced. The other set keeps whatever the
        // previous call stored. After both calls in onCreate, both sets are filled.
        if (isClickable) {
            this.conditionJingXuan = conditionJingXuan;
            this.conditionKouBei = conditionKouBei;
            this.conditionDaRen = conditionDaRen;
            this.conditionGuWen = conditionGuWen;
            this.conditionJiGou = conditionJiGou;
        } else {
            this.conditionJingXuanTemp = conditionJingXuan;
            this.conditionKouBeiTemp = conditionKouBei;
            this.conditionDaRenTemp = conditionDaRen;
            this.conditionGuWenTemp = conditionGuWen;
            this.conditionJiGouTemp = conditionJiGou;
        }


        // getPopContent builds a new popup view each time a menu is opened. A null return means no
        // popup is shown for that index.
        conditionJingXuan.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                // For a header copy: collapse the app bar, then 200 ms later open the same menu
                // index on the working copy at views.get(0) in the pinned toolbar. Returning null
                // stops the header copy from opening its own popup.
                if (!isClickable) {
                    mAppbarLayout.setExpanded(false);
                    new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            ((OrgConditionView) views.get(0)).showPop(index);
                        }
                    }.sendEmptyMessageDelayed(0, 200);

                    return null;
                }

                // Each case's callback writes a filter into home1Fragment and reloads it.
                switch (index) {
                    case 0:
                        AreaConditionView areaView = new AreaConditionView(OrgActivity.this);
                        areaView.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
                            @Override
                            public void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city) {
                                // The three selected maps replace the fragment's whole location
                                // filter before the reload.
                                home1Fragment.country = country;
                                home1Fragment.province = province;
                                home1Fragment.city = city;

                                home1Fragment.onRefresh();

                                // The title is the city name. When the city has an empty id, the
                                // default label 地点 is restored instead. For example, picking only
                                // a country leaves the city id empty, so the menu shows 地点.
                                String s = city.get("name");
                                if (ToolUtil.stringIsNull(city.get("id"))) {
                                    s = "地点";
                                }
                                // Both copies get the same title so the header bar and the pinned
                                // bar stay in step.
                                conditionJingXuan.setMenuTitle(index, s);
                                conditionJingXuanTemp.setMenuTitle(index, s);
                            }
                        });
                        return areaView;
                    case 1:
                        // The key column is the sort code handed to the fragment. The first row
                        // has an empty key for the default 智能排序. Picking row 3 (评分最高) sets
                        // smartSort to "3", and the title becomes data.get(3)'s value.
                        List<Map<String, String>> data = new ArrayList<>();
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "离我最近"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));

                        BarConditionView barView = new BarConditionView(OrgActivity.this);
                        // The callback receives the key value of the chosen row as id and the
                        // row's position in data. The position is used to look up the display text
                        // for the title.
                        barView.initItems(data, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home1Fragment.smartSort = id;
                                home1Fragment.onRefresh();
                                conditionJingXuan.setMenuTitle(index, data.get(position).get("value"));
                                conditionJingXuanTemp.setMenuTitle(index, data.get(position).get("value"));
                            }
                        });
                        return barView;
                    case 2:
                        BarConditionView barView2 = new BarConditionView(OrgActivity.this);
                        // Category rows come from dataList filtered by TYPE_FENLEI, with spId as
                        // the id and content1 as the label. The title lookup filters dataList
                        // again and indexes it by position, so it matches the popup rows as long
                        // as dataList has not been replaced in between.
                        barView2.initItems(getTypeDataListMap(TYPE_FENLEI), "spId", "content1", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home1Fragment.productCategory = id;
                                home1Fragment.onRefresh();
                                conditionJingXuan.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                                conditionJingXuanTemp.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                            }
                        });
                        return barView2;
                    case 3:
                        MoreConditionView moreView = new MoreConditionView(OrgActivity.this);
                        // After confirm, the fragment's price bounds, supervise type and reload
                        // are updated together.
                        moreView.init(true, new MoreConditionView.OnMoreConditionListener() {
                            @Override
                            public void onConfirm(Double lowPrice, Double topPrice, String mechanism, String graduate) {
                                // A negative bound leaves the fragment's previous value unchanged.
                                // A non-negative Double is stored through string concatenation, so
                                // 100.0 becomes "100.0".
                                if (lowPrice >= 0) {
                                    home1Fragment.minPrice = lowPrice + "";
                                }
                                if (topPrice >= 0) {
                                    home1Fragment.maxPrice = topPrice + "";
                                }
                                home1Fragment.superviseType = mechanism;
                                home1Fragment.onRefresh();
                            }
                        });
                        return moreView;
                }
                return null;
            }
        });

        // This bar has only two menus, country and sort. Any other index returns null.
        conditionKouBei.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if (!isClickable) {
                    mAppbarLayout.setExpanded(false);
                    new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            ((OrgConditionView) views.get(1)).showPop(index);
                        }
                    }.sendEmptyMessageDelayed(0, 200);

                    return null;
                }
                switch (index) {
                    case 0:
                        BarConditionView barView = new BarConditionView(OrgActivity.this);
                        // Rows come from countryList as it is when the popup opens. The chosen id
                        // goes to countryId, and the title is that row's name.
                        barView.initItems(countryList, "id", "name", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home2Fragment.countryId = id;
                                home2Fragment.onRefresh();
                                conditionKouBei.setMenuTitle(index, countryList.get(position).get("name"));
                                conditionKouBeiTemp.setMenuTitle(index, countryList.get(position).get("name"));
                            }
                        });
                        return barView;
                    case 1:
                        List<Map<String, String>> data = new ArrayList<>();
                        // This sort list has no empty-key default row. Its codes start at 1.
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "最热日记"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "最多发布"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "最多评论"}));

                        BarConditionView barView2 = new BarConditionView(OrgActivity.this);
                        barView2.initItems(data, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home2Fragment.smartSort = id;
                                home2Fragment.onRefresh();
                                conditionKouBei.setMenuTitle(index, data.get(position).get("value"));
                                conditionKouBeiTemp.setMenuTitle(index, data.get(position).get("value"));
                            }
                        });
                        return barView2;
                }
                return null;
            }
        });

        // Filters for home3Fragment. Its first menu picks a country from countryList instead of
        // using the area picker.
        conditionDaRen.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if (!isClickable) {
                    mAppbarLayout.setExpanded(false);
                    new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            ((OrgConditionView) views.get(2)).showPop(index);
                        }
                    }.sendEmptyMessageDelayed(0, 200);

                    return null;
                }
                switch (index) {
                    case 0:
                        BarConditionView barView = new BarConditionView(OrgActivity.this);
                        barView.initItems(countryList, "id", "name", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                // The country filter here is a one-entry map holding only id.
                                // onActivityResult, by contrast, stores full id/name maps in this
                                // fragment.
                                home3Fragment.country = ToolUtil.createMap("id", id);
                                home3Fragment.onRefresh();
                                conditionDaRen.setMenuTitle(index, countryList.get(position).get("name"));
                                conditionDaRenTemp.setMenuTitle(index, countryList.get(position).get("name"));
                            }
                        });
                        return barView;
                    case 1:
                        List<Map<String, String>> data = new ArrayList<>();
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                        // Same codes as the other seven-row sort lists, but row 4 is labelled 最新上架
                        // instead of 离我最近.
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "最新上架"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));

                        BarConditionView barView2 = new BarConditionView(OrgActivity.this);
                        barView2.initItems(data, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home3Fragment.smartSort = id;
                                home3Fragment.onRefresh();
                                conditionDaRen.setMenuTitle(index, data.get(position).get("value"));
                                conditionDaRenTemp.setMenuTitle(index, data.get(position).get("value"));
                            }
                        });
                        return barView2;
                    case 2:
                        BarConditionView barView3 = new BarConditionView(OrgActivity.this);
                        barView3.initItems(getTypeDataListMap(TYPE_FENLEI), "spId", "content1", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home3Fragment.productCategory = id;
                                home3Fragment.onRefresh();
                                conditionDaRen.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                                conditionDaRenTemp.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                            }
                        });
                        return barView3;
                    case 3:
                        MoreConditionView moreView = new MoreConditionView(OrgActivity.this);
                        // Unlike the other bars, the confirm here updates only the price bounds.
                        // No supervise type is written.
                        moreView.init(false, new MoreConditionView.OnMoreConditionListener() {
                            @Override
                            public void onConfirm(Double lowPrice, Double topPrice, String mechanism, String graduate) {
                                if (lowPrice >= 0) {
                                    home3Fragment.minPrice = lowPrice + "";
                                }
                                if (topPrice >= 0) {
                                    home3Fragment.maxPrice = topPrice + "";
                                }

                                home3Fragment.onRefresh();
                            }
                        });
                        return moreView;
                }
                return null;
            }
        });

        // Filters for home4Fragment. The area, category and more menus follow the first bar. The
        // sort menu has its own four codes.
        conditionGuWen.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if (!isClickable) {
                    mAppbarLayout.setExpanded(false);
                    new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            ((OrgConditionView) views.get(3)).showPop(index);
                        }
                    }.sendEmptyMessageDelayed(0, 200);

                    return null;
                }
                switch (index) {
                    case 0:
                        AreaConditionView areaView = new AreaConditionView(OrgActivity.this);
                        areaView.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
                            @Override
                            public void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city) {
                                home4Fragment.country = country;
                                home4Fragment.province = province;
                                home4Fragment.city = city;

                                home4Fragment.onRefresh();

                                String s = city.get("name");
                                if (ToolUtil.stringIsNull(city.get("id"))) {
                                    s = "地点";
                                }
                                conditionGuWen.setMenuTitle(index, s);
                                conditionGuWenTemp.setMenuTitle(index, s);
                            }
                        });
                        return areaView;
                    case 1:
                        List<Map<String, String>> data = new ArrayList<>();
                        // Codes 1 to 4 map to 案例数, 满意度, 咨询量 and 访问量. There is no empty-key default
                        // row.
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "案例数"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "满意度"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "咨询量"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "访问量"}));

                        BarConditionView barView = new BarConditionView(OrgActivity.this);
                        barView.initItems(data, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home4Fragment.smartSort = id;
                                home4Fragment.onRefresh();
                                conditionGuWen.setMenuTitle(index, data.get(position).get("value"));
                                conditionGuWenTemp.setMenuTitle(index, data.get(position).get("value"));
                            }
                        });
                        return barView;
                    case 2:
                        BarConditionView barView2 = new BarConditionView(OrgActivity.this);
                        barView2.initItems(getTypeDataListMap(TYPE_FENLEI), "spId", "content1", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home4Fragment.productCategory = id;
                                home4Fragment.onRefresh();
                                conditionGuWen.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                                conditionGuWenTemp.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                            }
                        });
                        return barView2;
                    case 3:
                        MoreConditionView moreView = new MoreConditionView(OrgActivity.this);
                        moreView.init(true, new MoreConditionView.OnMoreConditionListener() {
                            @Override
                            public void onConfirm(Double lowPrice, Double topPrice, String mechanism, String graduate) {
                                if (lowPrice >= 0) {
                                    home4Fragment.minPrice = lowPrice + "";
                                }
                                if (topPrice >= 0) {
                                    home4Fragment.maxPrice = topPrice + "";
                                }
                                home4Fragment.superviseType = mechanism;
                                home4Fragment.onRefresh();
                            }
                        });
                        return moreView;
                }
                return null;
            }
        });

        // Filters for home5Fragment. Here the category choice is written to goodAtId instead of
        // productCategory.
        conditionJiGou.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if (!isClickable) {
                    mAppbarLayout.setExpanded(false);
                    new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            ((OrgConditionView) views.get(4)).showPop(index);
                        }
                    }.sendEmptyMessageDelayed(0, 200);
                    return null;
                }
                switch (index) {
                    case 0:
                        AreaConditionView areaView = new AreaConditionView(OrgActivity.this);
                        areaView.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
                            @Override
                            public void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city) {
                                home5Fragment.country = country;
                                home5Fragment.province = province;
                                home5Fragment.city = city;

                                home5Fragment.onRefresh();

                                String s = city.get("name");
                                if (ToolUtil.stringIsNull(city.get("id"))) {
                                    s = "地点";
                                }
                                conditionJiGou.setMenuTitle(index, s);
                                conditionJiGouTemp.setMenuTitle(index, s);
                            }
                        });
                        return areaView;
                    case 1:
                        List<Map<String, String>> data = new ArrayList<>();
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "离我最近"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                        data.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));

                        BarConditionView barView = new BarConditionView(OrgActivity.this);
                        barView.initItems(data, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home5Fragment.smartSort = id;
                                home5Fragment.onRefresh();
                                conditionJiGou.setMenuTitle(index, data.get(position).get("value"));
                                conditionJiGouTemp.setMenuTitle(index, data.get(position).get("value"));
                            }
                        });
                        return barView;
                    case 2:
                        BarConditionView barView2 = new BarConditionView(OrgActivity.this);
                        barView2.initItems(getTypeDataListMap(TYPE_FENLEI), "spId", "content1", "", new BarConditionView.OnItemSelectListener() {
                            @Override
                            public void onSelected(String id, int position) {
                                home5Fragment.goodAtId = id;
                                home5Fragment.onRefresh();
                                conditionJiGou.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                                conditionJiGouTemp.setMenuTitle(index, getTypeDataListMap(TYPE_FENLEI).get(position).get("content1"));
                            }
                        });
                        return barView2;
                    case 3:
                        MoreConditionView moreView = new MoreConditionView(OrgActivity.this);
                        moreView.init(true, new MoreConditionView.OnMoreConditionListener() {
                            @Override
                            public void onConfirm(Double lowPrice, Double topPrice, String mechanism, String graduate) {
                                if (lowPrice >= 0) {
                                    home5Fragment.minPrice = lowPrice + "";
                                }
                                if (topPrice >= 0) {
                                    home5Fragment.maxPrice = topPrice + "";
                                }
                                home5Fragment.superviseType = mechanism;
                                home5Fragment.onRefresh();
                            }
                        });
                        return moreView;
                }
                return null;
            }
        });
        // The views are returned in the same order they were created, which is also fragment
        // order.
        return tempViews;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.app_org);

        // Width and user data are read before any views are sized or filled.
        screenWidth = ToolUtil.getScreentWidth(this);
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();

        // The two loaders differ in placeholder and in the boolean flag passed to AsyncLoader.
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderBanner = new AsyncLoader(this, R.drawable.default_banner_01, false);


        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        mToolbar1 = (Toolbar) findViewById(R.id.toolbar1);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        contentToolBarMoveTemp2 = (LinearLayout) findViewById(R.id.contentToolBarMoveTemp2);

        // The banner's parent is given a height of half the screen width. For example, a 1080 px
        // screen gives a 540 px banner area.
        bannerView = (CustBannerView) findViewById(R.id.banner_view);
        ((View) bannerView.getParent()).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2));


        indicator = (UIndicator) findViewById(R.id.indicator);
        indicator2 = (UIndicator) findViewById(R.id.indicator2);

        // Fragments are added in the same order as the filter bars from getConditionView, so index
        // i means the same page everywhere.
        fragmentList = new ArrayList<>();
        home1Fragment = new OrgHome1Fragment();
        home2Fragment = new OrgHome2Fragment();
        home3Fragment = new OrgHome3Fragment();
        home4Fragment = new OrgHome4Fragment();
        home5Fragment = new OrgHome5Fragment();
        fragmentList.add(home1Fragment);
        fragmentList.add(home2Fragment);
        fragmentList.add(home3Fragment);
        fragmentList.add(home4Fragment);
        fragmentList.add(home5Fragment);
        // The adapter uses the framework fragment manager from getFragmentManager.
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), fragmentList);

        toolbarViewPager = (CustViewPager) findViewById(R.id.toolbarViewPager);

        //toolbarView
        LinearLayout conditionContent = (LinearLayout) findViewById(R.id.contentCondition);
        // The header container is emptied before the display-only bars are added. All five are
        // added hidden, and then only the first page's bar is shown. setTab later swaps which one
        // is visible.
        conditionContent.removeAllViews();
        viewsTemp = getConditionView(false);

        for (int i = 0; i < viewsTemp.size(); i++) {
            viewsTemp.get(i).setVisibility(View.GONE);
            conditionContent.addView(viewsTemp.get(i));
        }
        viewsTemp.get(0).setVisibility(View.VISIBLE);


        // Working bars. This call runs second, so the Temp fields are already set when any of
        // their callbacks writes titles to both copies.
        views = getConditionView(true);
        toolbarViewPager.setAdapter(new MyPagerAdapter(views));
        // Whenever toolbarViewPager selects a page, it is moved back 200 ms later, without
        // animation, to viewPager's current page. This keeps the pinned bar tied to the page being
        // shown.
        toolbarViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position1) {
                new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        toolbarViewPager.setCurrentItem(viewPager.getCurrentItem(), false);
                    }
                }.sendEmptyMessageDelayed(0, 200);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewPager.setSendViewPager(toolbarViewPager);
        viewPager.setAdapter(mViewPagerAdapter);
        // Selecting a page in the main pager moves the toolbar pager to match. setTab then updates
        // the header bar, tabs and split indicator.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                toolbarViewPager.setCurrentItem(viewPager.getCurrentItem());
                setTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Only pull-down refresh is enabled. The gesture is handled by onRefresh below.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);

        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // Scroll offsets from the app bar drive onOffsetChanged, which toggles the back-to-top
        // button and the pinned toolbar.
        mAppbarLayout.addOnOffsetChangedListener(this);

        orgHomeMenuView = (OrgHomeMenuView) findViewById(R.id.orgMenuView);
        orgHomeHuoDongView = (OrgHomeHuoDongView) findViewById(R.id.orgHomeHuoDongView);
        orgBangDanView = (OrgHomeHuoDongView) findViewById(R.id.orgBangDanView);


        // Starts the header requests. Their responses fill the sections independently of one
        // another.
        refresh();


        // Both city labels start empty. They stay that way until a location callback or an area
        // selection sets them.
        setTextView(R.id.txtTopCityName, "");
        setTextView(R.id.txtTopCityName2, "");


        getCurrentLocation();

    }

    /**
     * Does nothing when the location failed. When info marks a domestic result (isCn == 1), its
     * city is shown at once. Otherwise the lat/lng are passed to getCurrentGoogleLocation.
     */
    @Override
    public void onLocation(LocationInfo info, boolean isOk) {
        if (!isOk) return;
        if (info != null) {
            if (info.getIsCn() == 1) {
                setTextView(R.id.txtTopCityName, info.getCity());
                setTextView(R.id.txtTopCityName2, info.getCity());
            } else {
                getCurrentGoogleLocation(info.getLat(), info.getLng());
            }
        }
    }

    /**
     * Unlike onLocation, this sets the labels whenever info is non-null, without checking isOk.
     */
    @Override
    public void onGoogleLocation(LocationInfo info, boolean isOk) {
        if (info != null) {
            setTextView(R.id.txtTopCityName, info.getCity());
            setTextView(R.id.txtTopCityName2, info.getCity());
        }
    }

    /**
     * Sends four independent POSTs. Each success replaces one list and rebuilds its section, and
     * each failure shows the server message as a toast. Responses may arrive in any order, so no
     * section depends on another section's response.
     */
    private void refresh() {
        // Fills countryList for the country filters. Nothing is redrawn here, because the list is
        // read when a popup opens.
        HttpUtil.doPost("apiSysArea/findByPidAndLevel?pid=1&level=1", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    countryList = result.getResultList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });


        // The placeholder rows drive every header section, so initView runs only after this
        // response succeeds.
        HttpUtil.doPost("apiPlaceholder/findPlaceholderMapBySpType?spType=1", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    dataList = result.getResultList();
                    initView();

                } else {
                    showToast(result.getMessage());
                }
            }
        });

        // Asks for the first page of six rows for the current user. The same map is sent with both
        // the activity request and the featured-user request.
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("pageSize", "6");
        params.put("pageNum", "1");
        HttpUtil.doPost("apiProductActivity/selectHotProductActivity", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    hotActivityList = result.getResultList();
                    initProductActivity();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
        HttpUtil.doPost("apiSportUser/getHomePageSportUser", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    sportUserList = result.getResultList();
                    initSportUser();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Clears the row and inflates one item per map in sportUserList. Running it again after a
     * refresh therefore replaces the items instead of appending to them.
     */
    private void initSportUser() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentTopSportUserList);
        layout.removeAllViews();
        for (int i = 0; i < sportUserList.size(); i++) {
            Map<String, String> map = sportUserList.get(i);
            final SportUser model = new SportUser(map);
            View v = getLayoutInflater().inflate(R.layout.app_org_home_liuxuedaren, null);

            ImageView imgHead = (ImageView) v.findViewById(R.id.imgHead);
            loaderHead.displayImage(model.getUserImg(), imgHead);


            setTextView(R.id.txtSportUserName, model.getRealName(), v);
            // The service count is shown with a 次 suffix. The price comes from lowPrice, formatted
            // by getMoneyName, with a 元 suffix.
            setTextView(R.id.txtServiceCount, model.getServiceCount() + "次", v);

            setTextView(R.id.txtPrice, ToolUtil.getMoneyName(map.get("lowPrice")) + "元", v);
            setTextView(R.id.txtSchoolName, map.get("schoolName"), v);

            setTextView(R.id.txtDesc, model.getKeywords(), v);

            // model is final so the click handler can open this user's shop page with its
            // sportUserId.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrgSportUserShopInfoActivity.start(OrgActivity.this, model.getSportUserId());
                }
            });

            layout.addView(v);
        }
    }

    /**
     * Builds one card per hot activity, replacing any earlier cards.
     */
    private void initProductActivity() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentProductActivityList);
        layout.removeAllViews();
        for (int i = 0; i < hotActivityList.size(); i++) {
            final Map<String, String> map = hotActivityList.get(i);
            ProductActivity model = new ProductActivity(map);
            View v = getLayoutInflater().inflate(R.layout.app_org_home_remenhuodong, null);

            String beginTime = model.getBeginTime();
            String time = "";
            // The date prefix is formatted with the M月d日 pattern plus a trailing space, and only
            // when beginTime is non-empty.
            if (ToolUtil.stringNotNull(beginTime)) {

                time = ToolUtil.getTime("M月d日", beginTime) + " ";
            }

            String address = model.getExtAddress();
            // With no address, the card says 线上直播. For example, an activity with a start date and
            // no address shows the formatted date followed by 线上直播.
            if (ToolUtil.stringNotNull(address)) {
                address = time + address;
            } else {
                address = time + "线上直播";
            }

            setTextView(R.id.txtProductActivityDesc, address, v);

            ImageView imgBanner = (ImageView) v.findViewById(R.id.imgBanner);
            // banners is a comma-separated list, and only the first entry is shown. For example,
            // "a.jpg,b.jpg" displays a.jpg.
            loaderBanner.displayImage(model.getBanners().split(",")[0], imgBanner);

            setTextView(R.id.txtTitle, model.getTitle(), v);

            layout.addView(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every field of the row is passed as a String extra under its own key, so the
                    // detail screen receives the whole map.
                    Intent intent = new Intent(OrgActivity.this, ProductActivityInfoActivity.class);
                    for (String k : map.keySet()) {
                        intent.putExtra(k, map.get(k));
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Expands the header immediately by setting the AppBarLayout behavior offset back to 0. If the
     * behavior is of any other type, nothing happens.
     */
    public void toTop(View v) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }


    public void toSportUserList(View v) {
        Intent intent = new Intent(this, OrgSportUserListActivity.class);
        startActivity(intent);

    }

    public void toActivityList(View v) {
        Intent intent = new Intent(this, ProductActivityListActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the ranking rows as JSON with current set to 0. If the JSON conversion or the launch
     * throws, only the stack trace is printed.
     */
    public void toRankList(View v) {
        try {
            Intent intent = new Intent(this, RankListActivity.class);

            intent.putExtra("data", ToolUtil.listToJson(getTypeDataListMap(TYPE_BANGDAN)));
            intent.putExtra("current", 0);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three screens below use request code 100. onActivityResult tells their results apart by
     * resultCode alone.
     */
    public void toShoppingCart(View v) {
        Intent intent = new Intent(this, ShoppingCartListActivity.class);
        startActivityForResult(intent, 100);
    }


    public void toSearch(View v) {
        Intent intent = new Intent(this, OrgSearchActivity.class);
        startActivityForResult(intent, 100);
    }

    public void selectArea(View v) {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Only RESULT_CODE_SELECT_OK is acted on. The chosen area is then applied to all five
     * fragments, which are each reloaded, and the top labels show the city.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SelectAreaActivity.RESULT_CODE_SELECT_OK) {
            String cityId = data.getStringExtra("cityId");
            String cityName = data.getStringExtra("cityName");
            String provinceId = data.getStringExtra("provinceId");
            String provinceName = data.getStringExtra("provinceName");
            String countryId = data.getStringExtra("countryId");
            String countryName = data.getStringExtra("countryName");

            setTextView(R.id.txtTopCityName, cityName);
            setTextView(R.id.txtTopCityName2, cityName);

            // Each fragment gets newly built id/name maps for province, city and country,
            // replacing whatever the area popups had stored.
            home1Fragment.province = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{provinceId, provinceName});
            home1Fragment.city = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{cityId, cityName});
            home1Fragment.country = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{countryId, countryName});

            home1Fragment.onRefresh();
            conditionJingXuan.setMenuTitle(0, cityName);
            conditionJingXuanTemp.setMenuTitle(0, cityName);



            home2Fragment.province = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{provinceId, provinceName});
            home2Fragment.city = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{cityId, cityName});
            home2Fragment.country = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{countryId, countryName});

            home2Fragment.onRefresh();
            // The second and third bars start with a 国家 menu, so their first title gets the
            // country name. The other bars get the city name.
            conditionKouBei.setMenuTitle(0, countryName);
            conditionKouBeiTemp.setMenuTitle(0, countryName);



            home3Fragment.province = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{provinceId, provinceName});
            home3Fragment.city = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{cityId, cityName});
            home3Fragment.country = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{countryId, countryName});

            home3Fragment.onRefresh();
            conditionDaRen.setMenuTitle(0, countryName);
            conditionDaRenTemp.setMenuTitle(0, countryName);



            home4Fragment.province = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{provinceId, provinceName});
            home4Fragment.city = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{cityId, cityName});
            home4Fragment.country = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{countryId, countryName});

            home4Fragment.onRefresh();
            conditionGuWen.setMenuTitle(0, cityName);
            conditionGuWenTemp.setMenuTitle(0, cityName);



            home5Fragment.province = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{provinceId, provinceName});
            home5Fragment.city = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{cityId, cityName});
            home5Fragment.country = ToolUtil.createMap(new String[]{"id", "name"}, new String[]{countryId, countryName});

            home5Fragment.onRefresh();
            conditionJiGou.setMenuTitle(0, cityName);
            conditionJiGouTemp.setMenuTitle(0, cityName);

        }
    }

    /**
     * The clicked view's tag must be the page index as text, for example "2". A tag that is not a
     * number throws NumberFormatException.
     */
    public void setTab(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        setTab(position);
    }

    /**
     * Shows only the header bar for this page, moves the main pager and collapses the app bar. It
     * then updates the tab highlight and the split indicator. It is also called from the main
     * pager's page listener.
     */
    private void setTab(int position) {
        for (int i = 0; i < viewsTemp.size(); i++) {
            viewsTemp.get(i).setVisibility(View.GONE);
        }
        viewsTemp.get(position).setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(position);
        mAppbarLayout.setExpanded(false);

        setMoveIndex(position);

        setSplitIndex(position);

    }

    /**
     * Each child of contentSplit is a ViewGroup whose first child is an indicator. All indicators
     * are hidden, then the one at position is shown.
     */
    private void setSplitIndex(int position) {
        LinearLayout splitLayout = (LinearLayout) mToolbar1.findViewById(R.id.contentSplit);
        for (int i = 0; i < splitLayout.getChildCount(); i++) {
            ViewGroup v = (ViewGroup) splitLayout.getChildAt(i);
            View v1 = v.getChildAt(0);
            v1.setVisibility(View.GONE);
        }

        ViewGroup v2 = (ViewGroup) splitLayout.getChildAt(position);
        v2.getChildAt(0).setVisibility(View.VISIBLE);
    }


    /**
     * All tabs are reset to gray text on a transparent background, then the tab at position gets
     * white text on the orange rounded drawable.
     */
    private void setMoveIndex(int position) {
        for (int i = 0; i < contentToolBarMoveTemp2.getChildCount(); i++) {
            ViewGroup v = (ViewGroup) contentToolBarMoveTemp2.getChildAt(i);
            TextView txt = (TextView) v.getChildAt(0);
            txt.setTextColor(getResources().getColor(R.color.gray_text));
            txt.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        ViewGroup v = (ViewGroup) contentToolBarMoveTemp2.getChildAt(position);
        TextView txt = (TextView) v.getChildAt(0);
        txt.setTextColor(getResources().getColor(R.color.white));
        txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_orange_corner_12dp_normal));
    }

    /**
     * Returns PlaceHolder wrappers for the rows whose zoneType equals type. It returns an empty
     * list when dataList is null or empty, or when nothing matches.
     */
    private List<PlaceHolder> getTypeDataList(String type) {
        List<PlaceHolder> data = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).get("zoneType").equals(type)) {
                    data.add(new PlaceHolder(dataList.get(i)));
                }
            }
        }
        return data;
    }

    /**
     * Same filter as getTypeDataList, but it returns the matching row maps themselves instead of
     * PlaceHolder wrappers. This is the form the bar views and the JSON export use.
     */
    private List<Map<String, String>> getTypeDataListMap(String type) {
        List<Map<String, String>> data = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).get("zoneType").equals(type)) {
                    data.add(dataList.get(i));
                }
            }
        }
        return data;
    }


    /**
     * Rebuilds every header section from the current dataList. It runs after each successful
     * placeholder response. The shopping count is re-read at the end.
     */
    private void initView() {
        // The banner reads each slide's image URL from the spImg key. A tapped slide is wrapped in
        // a PlaceHolder for navigation.
        bannerView.setImageKey("spImg");
        bannerList = getTypeDataListMap(TYPE_BANNER);
        bannerView.init(bannerList, new CustBannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(int index, Map<String, String> v) {
                startActivityOrWebView(new PlaceHolder(v));

            }
        });
        indicator.attachToBannerView(bannerView);


        bannerList2 = getTypeDataList(TYPE_BANNER_2);
        LinearLayout banner2Container = (LinearLayout) findViewById(R.id.contentBanner2);
        // The container is cleared before the second banners are added, so a repeat call does not
        // duplicate them.
        banner2Container.removeAllViews();
        for (int i = 0; i < bannerList2.size(); i++) {

            final PlaceHolder v = bannerList2.get(i);
            ImageView img = new ImageView(this);
            // Each image starts full width with wrap-content height. The load listener then
            // replaces that height to keep the image's aspect ratio.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            img.setLayoutParams(layoutParams);
            img.setClickable(true);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    startActivityOrWebView(v);
                }
            });
            loaderBanner.displayImage(v.getSpImg(), img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The height is scaled to the screen width, multiplying before dividing to
                    // keep integer precision. For example, a 750x300 bitmap on a 1080 px screen
                    // gets 1080*300/750 = 432 px.
                    int imgHeight = screenWidth * loadedImage.getHeight() / loadedImage.getWidth();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
                    view.setLayoutParams(layoutParams);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            banner2Container.addView(img);
        }


        fenleiList = getTypeDataList(TYPE_FENLEI);
        orgHomeMenuView.refresh(fenleiList, new OrgHomeMenuView.OnItemClickListener() {
            @Override
            public void onItemClick(int index, PlaceHolder v) {
                startActivityOrWebView(v);
            }
        });
        // indicator2 is attached after refresh, to the inner pager of the menu view. The menu
        // container is made visible only once data exists.
        indicator2.attachToViewPager(orgHomeMenuView.viewPager);
        findViewById(R.id.contentMenu).setVisibility(View.VISIBLE);

        huodongList = getTypeDataList(TYPE_HUODONG);
        orgHomeHuoDongView.refresh(huodongList, new OrgHomeHuoDongView.OnImageClickListener() {
            @Override
            public void onImageClick(int index, PlaceHolder v) {
                startActivityOrWebView(v);
            }
        });


        bangdanList = getTypeDataList(TYPE_BANGDAN);

        // The ranking rows are written as JSON to DataUtil under the data.rank.list.data.list key
        // on a background thread. Any exception is ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    DataUtil.putString(OrgActivity.this, "data.rank.list.data.list", ToolUtil.listToJson(getTypeDataListMap(TYPE_BANGDAN)));
                } catch (Exception e) {

                }
            }
        }.start();

        orgBangDanView.refresh(bangdanList, new OrgHomeHuoDongView.OnImageClickListener() {
            @Override
            public void onImageClick(int index, PlaceHolder v) {
                try {
                    // A card whose url is "view" opens the activity class named by androidPackage
                    // plus "." plus androidCls, passing all ranking rows and the tapped index.
                    // Other cards go through startActivityOrWebView. Any failure, such as an
                    // unknown class, shows a toast.
                    if (v.getUrl().equals("view")) {
                        Class cls = Class.forName(v.getAndroidPackage() + "." + v.getAndroidCls());
                        Intent intent = new Intent(OrgActivity.this, cls);
                        intent.putExtra("data", ToolUtil.listToJson(getTypeDataListMap(TYPE_BANGDAN)));
                        intent.putExtra("current", index);
                        startActivity(intent);
                    } else {

                        startActivityOrWebView(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据异常，跳转失败");
                }
            }
        });


        // The count is shown in two labels, one in the header and one in the pinned toolbar.
        ShoppingCartUtil.getShoppingCount(this, new ShoppingCartUtil.OnShoppingCountListener() {
            @Override
            public void onResult(int count) {
                setTextView(R.id.txtShoppingCount, count + "");
                setTextView(R.id.txtShoppingCount2, count + "");
            }
        });
    }

    /**
     * Reloads the header sections and ends the refresh animation at once, without waiting for the
     * new responses.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        refresh();
        mRefreshLayout.finishRefresh();
    }

    /**
     * A pull-down reloads only the fragment at the main pager's current index. The other pages
     * keep their data.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        fragmentList.get(viewPager.getCurrentItem()).onRefresh();
    }

    /**
     * i is the app bar's vertical offset: 0 when fully expanded and more negative as it collapses.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        View v = findViewById(R.id.contentToolBarTemp);
        int[] location = new int[2];
        // Reads the window position of the header tab strip. location[1] is its top edge.
        v.getLocationInWindow(location);

        // The back-to-top button appears once the header has scrolled more than half the screen
        // width. On a 1080 px screen, that means any offset below -540.
        if (i < -screenWidth / 2) {
            findViewById(R.id.imgTop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imgTop).setVisibility(View.GONE);
        }
        // When the strip's top, measured from below the status bar, is within 45 dp of the top,
        // the pinned toolbar is shown. The strip becomes INVISIBLE, which keeps its space so the
        // layout does not jump. Otherwise the strip is shown and the toolbar is hidden.
        if (location[1] - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 45)) {
            mToolbar1.setVisibility(View.VISIBLE);
            findViewById(R.id.contentToolBarTemp).setVisibility(View.INVISIBLE);
        } else {
            mToolbar1.setVisibility(View.GONE);
            findViewById(R.id.contentToolBarTemp).setVisibility(View.VISIBLE);
        }
    }


}
