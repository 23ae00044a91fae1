/*
 * Shows one user's posts in a two-column staggered grid that loads further pages as needed.
 * onCreate builds the views, image loaders and adapter, then hands the grid to
 * SmartRecycleLoadMoreView, which calls back into getData with a page index. For each returned
 * post, getData stores its comments in pingList, records mentioned users' nicknames in atUserNames
 * (which the adapter also holds), and writes a comma-joined id string into the post map.
 * notifyDataSet then shows either the grid or the no-result view, depending on dataList, which the
 * adapter and loader share.
 */
package com.lorrorix.kingsuper.activity.user.userPage;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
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

public class DynamicFragment extends BaseFragment {
    CoordRecycleView listView;
    SmartRecycleLoadMoreView loadMoreView;
    DynamicStaggeredGridAdapter adapter;
    BaseActivity baseActivity;
    /**
     * Defaults to "1" and is replaced by newInstance; it is sent unchanged as the request's type
     * field.
     */
    String type = "1";
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    UserInfo userInfo;
    User user;
    String dataUserId;
    int screenWidth = 0;
    int dp10 = 0;
    /**
     * Comment lists keyed by each post's smdId, overwritten when the same post arrives again.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    /**
     * Maps mentioned user id to nickname; entries accumulate across pages, and this same map
     * instance is given to the adapter.
     */
    Map<String, String> atUserNames = new HashMap<>();

    private SmartRefreshLayout refreshLayout;

    /**
     * Sets the profile owner id and content type directly on the new fragment, for getData to read
     * later.
     */
    public static DynamicFragment newInstance(String dataUserId, String type) {
        DynamicFragment fragment = new DynamicFragment();
        fragment.dataUserId = dataUserId;
        fragment.type = type;
        return fragment;
    }

    @Override
    protected void onCreate() {
        baseActivity = (BaseActivity) getActivity();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        setContentView(R.layout.user_default_page_list1);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        listView = (CoordRecycleView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, and the listener below closes the header as soon as it is
        // dragged.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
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

        // Only the avatar loader passes true; each loader has its own placeholder drawable.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        adapter = new DynamicStaggeredGridAdapter(baseActivity, dataList, atUserNames);
        // The loader receives the same dataList instance as the adapter, so rows it adds show up
        // in the adapter.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            ((BaseActivity) getActivity()).notifyDataSet();
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception err) {
        }
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map user = new HashMap();
            user.put("pageSize", SysConstant.PAGE_LIMIT);
            user.put("pageNum", (page + 1) + "");
            user.put("toUserId", dataUserId);
            user.put("userId", getCurrentUserId());
            user.put("type", type);
            ActionResult result = HttpUtil.doPost("apiMyDynamic/personalHomepage", user);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                String atUserIds = "";
                // Each post gets an atUserIds entry: mentions with ids 7 and 9 build "7,9," and
                // the trailing comma is cut to give "7,9".
                for (Map<String, String> map : result.getResultList()) {
                    pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));
                    List<Map<String, String>> atUserList = ToolUtil.jsonToList(map.get("atUserVoList"));
                    // Reset for every post, so a post with no mentions gets "" rather than the
                    // previous post's ids.
                    atUserIds = "";
                    if (atUserList != null && atUserList.size() > 0) {
                        String atIds = "";
                        for (int j = 0; j < atUserList.size(); j++) {
                            atUserNames.put(atUserList.get(j).get("userId"), atUserList.get(j).get("userNickName"));
                            atIds += atUserList.get(j).get("userId") + ",";
                        }
                        atUserIds = atIds.substring(0, atIds.length() - 1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }
            // Only the first page sets the count: 999999 when it has rows, 0 when it is empty or
            // null; later pages leave the count as it was.
            if (page == 0) {
                if (result.getResultList() != null && result.getResultList().size() > 0) {
                    loadMoreView.setDataCount(999999);
                } else {
                    loadMoreView.setDataCount(0);
                }
            }
            // Can return null when the server sends no list; a failed request or parse ends in the
            // catch and yields an empty list.
            return result.getResultList();
        } catch (Exception err) {
            err.printStackTrace();
            return new ArrayList<>();
        }
    }
}
