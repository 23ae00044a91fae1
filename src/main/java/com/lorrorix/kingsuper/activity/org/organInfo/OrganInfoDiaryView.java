/*
 * Shows an organisation's diary cases in a two-column staggered grid with a filter bar above it,
 * paging and reloading through a SmartRecycleLoadMoreView. getData posts the page number, the
 * current user, the organisation id and the selected filter index. It also stores the filter
 * labels the server sends in filterDiary and gives each row an atUserIds string. Each mentioned
 * user's nickname goes into atUserNames, the map handed to the adapter. notifyDataSet rebuilds the
 * filter bar from filterDiary and switches between the grid and the no-result panel. Picking a
 * filter item, pulling down and onRefresh each trigger a reload.
 */
package com.lorrorix.kingsuper.activity.org.organInfo;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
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

public class OrganInfoDiaryView extends BaseView {

    OrganInfoActivity baseActivity;
    UserInfo userInfo;
    User user;
    private SmartRefreshLayout refreshLayout;
    CoordRecycleView listView;
    DynamicStaggeredGridAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    SmartRecycleLoadMoreView loadMoreView;
    OrgAboutKeywordView contentFilterDiary;//筛选
    /**
     * Filter labels from the latest response that carried them; null until one does, and left
     * unchanged when a response lacks them.
     */
    String[] filterDiary;

    int screenWidth = 0;//屏幕宽
    int dp10 = 0;//10dp对应的像素
    //视频路径集合
    List<String> videoPathList = new ArrayList<String>();
    /**
     * Entries are only ever added: a user mentioned on any loaded page stays mapped from userId to
     * nickname across pages and reloads.
     */
    Map<String, String> atUserNames = new HashMap<String, String>();//动态@的人员

    /**
     * The hosting Context must be an OrganInfoActivity or the cast throws; getData reads the
     * organisation id from its org field.
     */
    public OrganInfoDiaryView(Context context) {
        super(context);
        baseActivity = (OrganInfoActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.organ_info_diary_view, this);
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10f);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        listView = (CoordRecycleView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Every header movement that comes from a drag calls closeHeaderOrFooter at once.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener(){
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if (isDragging){
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        // A refresh, once triggered, reloads from the first page through loadMoreView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // Two vertical columns in which items keep their own heights.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // atUserNames is handed to the adapter here and filled afterwards by getData as pages
        // arrive.
        adapter = new DynamicStaggeredGridAdapter(baseActivity, null, dataList, atUserNames);

        //筛选
        contentFilterDiary = (OrgAboutKeywordView) findViewById(R.id.contentFilterDiary);
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        // Choosing a filter reloads, and getData then sends the chosen index from this view as
        // filterSum.
        contentFilterDiary.setOnItemSelectListener(new OrgAboutKeywordView.OnItemSelectListener() {
            @Override
            public void onSelect(int position) {
                loadMoreView.reload();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Does nothing while loadMoreView is still null, that is before onCreate has run.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * 关注
     */
    private void guanzhu(final Map<String, String> map) {
        //已关注时取消关注
        if (map.get("isFocusOn") != null && map.get("isFocusOn").equals("1")) {
            Map<String, String> param = new HashMap<String, String>();
            //被关注人id
            param.put("ffUserId", map.get("userId"));
            //当前登录者id
            param.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        map.put("isFocusOn", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {//关注
            Map<String, String> param = new HashMap<String, String>();
            //被关注人id
            param.put("ffUserId", map.get("userId"));
            //当前登录者id
            param.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        map.put("isFocusOn", "1");
                        adapter.notifyDataSetChanged();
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

        try {
            // The filter bar is rebuilt before the visibility switch; if init throws, the
            // swallowed exception also skips the switch.
            contentFilterDiary.init(filterDiary);

            if (dataList.size() > 0) {
                listView.setVisibility(VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(GONE);
            } else {
                listView.setVisibility(GONE);
                findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // Zero-based page to one-based pageNum: page 0 is sent as "1".
            param.put("pageNum", "" + (page + 1));
            param.put("userId", getCurrentUserId());
            param.put("caseType", "1");
            param.put("id", baseActivity.org.getOrgId());
            //筛选
            param.put("filterSum", "" + contentFilterDiary.getSelectIndex());
            ActionResult result = HttpUtil.doPost("apiDiary/findCaseListByFilter", param);
            // Unlike the counselor list, the count is set to 999999 on page 0 whatever the
            // response holds.
            if (page == 0) {
                //加载完第一页时
                loadMoreView.setDataCount(999999);
            }

            // The labels arrive as one comma-separated string, so "a,b,c" becomes three entries; a
            // missing key makes split throw, which is caught, and the previous labels stay.
            try {
                String sfilters = result.getMapList().get("filterDiary");
                filterDiary = sfilters.split(",");
            }catch (Exception ex){
            }

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> map : result.getResultList()) {
                    // Non-empty video paths are appended for every row of every page fetched.
                    if (ToolUtil.stringNotNull(map.get("smdVideo"))){
                        videoPathList.add(map.get("smdVideo"));
                    }
                    //@的人员
                    String atUserIds = "";
                    List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(map.get("atUserVoList"));
                    if (atUserVoList!=null && atUserVoList.size()>0){
                        for (int i=0; i<atUserVoList.size(); i++) {
                            // A userId mentioned again overwrites its earlier nickname with the
                            // newer one.
                            atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                            atUserIds += atUserVoList.get(i).get("userId")+",";
                        }
                        // For mentioned ids 5 and 9 the loop builds "5,9," and substring drops the
                        // trailing comma to give "5,9"; with no mentions this is skipped and the
                        // row gets an empty string.
                        atUserIds = atUserIds.substring(0, atUserIds.length()-1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }
            // A null result list is passed back as is; any exception, including a failed request,
            // yields an empty list.
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }
}
