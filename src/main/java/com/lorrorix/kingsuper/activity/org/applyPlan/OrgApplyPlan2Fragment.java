/*
 * Shows a paged, two-column staggered grid of diary case entries from the apiDiary/findAllCaseList
 * endpoint, filtered by a country tab and a sort tab. onCreate builds the condition bar, the
 * refresh layout, the adapter and a SmartRecycleLoadMoreView. Each tab selection stores a filter
 * field and calls onRefresh, which reloads through the load-more view. getData builds the request
 * from the placeholder's JSON parameters, the paging values and the filter fields, and records
 * video paths and @-mentioned user names from each returned item. notifyDataSet shows the grid
 * when dataList has rows and the no-result view when it is empty.
 */
package com.lorrorix.kingsuper.activity.org.applyPlan;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordRecycleView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgApplyPlan2Fragment extends BaseFragment {

    /**
     * Self-reference so the anonymous tab listeners in onCreate can write the filter fields and
     * call onRefresh on this instance.
     */
    OrgApplyPlan2Fragment home2Fragment;
    CoordRecycleView listView;
    private SmartRefreshLayout refreshLayout;

    DynamicStaggeredGridAdapter adapter;
    SmartRecycleLoadMoreView loadMoreView;

    BaseActivity baseActivity;
    PlaceHolder placeHolder;


    /**
     * Rows shown by the grid. The adapter and the load-more view receive this same list instance,
     * so replacing the field would leave them holding the old list.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    int dp10 = 0;

    /**
     * Sort key from the second tab. While it is empty, no sortRule parameter is sent.
     */
    public String smartSort = "";

    /**
     * getData appends each non-empty smdVideo value here for every fetched page, and nothing in
     * this class clears the list.
     */
    List<String> videoPathList = new ArrayList<String>();

    /**
     * Maps mentioned user ids to nicknames across all pages and is passed to the adapter. A later
     * page overwrites the nickname stored for an id it repeats.
     */
    Map<String, String> atUserNames = new HashMap<String, String>();
    /**
     * Set by the country tab. When non-empty it replaces any countryId taken from the country map
     * in getData, because it is put afterwards.
     */
    public String countryId;

    public Map<String, String> country;
    public Map<String, String> province;
    public Map<String, String> city;


    User user;

    UserInfo userInfo;



    /**
     * The placeholder's JSON parameters seed every request in getData. A null param makes requests
     * start from an empty map.
     */
    public static OrgApplyPlan2Fragment newInstance(PlaceHolder param) {
        OrgApplyPlan2Fragment fragment = new OrgApplyPlan2Fragment();
        fragment.placeHolder = param;
        return fragment;
    }


    @Override
    protected void onCreate() {
        home2Fragment = this;

        baseActivity = (BaseActivity) getActivity();

        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        setContentView(R.layout.org_home_2_view);
        final OrgConditionView conditionKouBei = (OrgConditionView) findViewById(R.id.conditionView);
        // Tab 0 is the country picker and tab 1 the sort picker. getPopContent builds the popup
        // for the tapped index.
        conditionKouBei.initBarItems(new String[]{"国家", "智能排序"});
        conditionKouBei.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if (index == 0) {
                    BarConditionView view = new BarConditionView(getActivity());
                    // Country options come from the host activity's countryList, so the fragment
                    // must sit in an OrgApplyPlanActivity or the cast throws.
                    view.initItems(((OrgApplyPlanActivity)getActivity()).countryList, "id", "name", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int selectIndex) {
                            home2Fragment.countryId = key;
                            home2Fragment.onRefresh();

                            // selectIndex points into the same countryList, so the tab title
                            // becomes the chosen country's name.
                            conditionKouBei.setMenuTitle(index, ((OrgApplyPlanActivity)getActivity()).countryList.get(selectIndex).get("name"));
                        }
                    });
                    return view;
                }
                if (index == 1) {
                    // Sort options keyed 1, 2 and 3. The chosen key becomes smartSort and is sent
                    // as sortRule.
                    final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "最热日记"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "最多发布"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "最多评论"}));

                    BarConditionView view = new BarConditionView(getActivity());
                    view.initItems(list, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int selectIndex) {
                            home2Fragment.smartSort = key;
                            home2Fragment.onRefresh();

                            conditionKouBei.setMenuTitle(index, list.get(selectIndex).get("value"));
                        }
                    });
                    return view;
                }

                // Any other tab index has no popup.
                return null;
            }
        });

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);

        listView = (CoordRecycleView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is switched off, and reloads come from onRefresh instead.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Collapses the header as soon as it is dragged, so a drag does not keep it open.
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // Two columns, scrolling vertically.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DynamicStaggeredGridAdapter(this.baseActivity, null, dataList, atUserNames);

        // The load-more view is given this fragment, the grid, the adapter and dataList, and
        // onRefresh and the refresh listener both reload through it.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // Any exception while toggling is swallowed, which leaves the current visibility as it
        // was.
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        loadMoreView.reload();
    }

    /**
     * Sends a follow of fUserId by the current user. On success it sets isFocus to 1 on row index
     * and redraws the grid, and otherwise it shows the server's message. index must still point at
     * the same row when the reply arrives.
     */
    private void guanzhu(final int index, String fUserId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ffUserId", fUserId);
        map.put("userId", getCurrentUserId());

        HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("关注成功");
                    dataList.get(index).put("isFocus", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The placeholder's JSON parameters form the base of the request, and keys put below
            // override entries with the same name.
            if (placeHolder != null) {
                map = ToolUtil.jsonToMap(placeHolder.getJsonParams());
            }
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageIndex counts from zero and pageNum from one, so pageIndex 0 sends pageNum 1.
            map.put("pageNum", (pageIndex + 1) + "");

            map.put("userId", getCurrentUserId());

            if (country != null) {
                map.put("countryId", country.get("id"));
            }
            if (province != null) {
                map.put("provinceId", province.get("id"));
            }
            // A city id of 0 counts as no city, and cityId is left out.
            if (city != null && city.get("id") != null && !city.get("id").equals("0")) {
                map.put("cityId", city.get("id"));
            }

            if (ToolUtil.stringNotNull(smartSort)) {
                map.put("sortRule", smartSort);
            }

            if (ToolUtil.stringNotNull(countryId)) {
                map.put("countryId", countryId);
            }

            ActionResult actionResult = HttpUtil.doPost("apiDiary/findAllCaseList", map);

            if (pageIndex == 0) {
                // The first page resets the data count to the fixed value 999999, not to a total
                // taken from the response.
                loadMoreView.setDataCount(999999);
            }

            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> item : actionResult.getResultList()) {
                    if (ToolUtil.stringNotNull(item.get("smdVideo"))) {
                        videoPathList.add(item.get("smdVideo"));
                    }

                    // Joins the item's @-mentioned user ids into atUserIds and records each
                    // nickname. For ids 7 and 9 the loop builds "7,9," and the substring drops the
                    // trailing comma, giving "7,9". An item without mentions gets an empty string.
                    String userIds = "";
                    List<Map<String, String>> atList = ToolUtil.jsonToList(item.get("atUserVoList"));
                    if (atList != null && atList.size() > 0) {
                        String atUserIds = "";
                        for (int i = 0; i < atList.size(); i++) {
                            atUserNames.put(atList.get(i).get("userId"), atList.get(i).get("userNickName"));
                            atUserIds += atList.get(i).get("userId") + ",";
                        }
                        userIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    item.put("atUserIds", userIds);
                }
            }
            // Returns null when the response has no list. Any exception yields an empty list
            // instead.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
