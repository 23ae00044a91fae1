/*
 * Shows the current user's collected diary entries (collection type 2) in a two-column staggered
 * grid with pull-to-refresh and paging. onCreate builds a DynamicStaggeredGridAdapter over the
 * shared dataList and atUserNames map, and hands the adapter and dataList, with this view, to
 * SmartRecycleLoadMoreView. getData fetches a page, records video paths and mentioned users, and
 * writes an atUserIds field into each row before returning it. guanzhu switches an item's follow
 * state through the server, and notifyDataSet swaps between the grid and a no-result view.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryView extends BaseVideoView {

    SmartRecycleLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    DynamicStaggeredGridAdapter adapter;
    CoordRecycleView listView;
    List<Map<String, String>> dataList = new ArrayList<>();

    User user;
    UserInfo userInfo;

    AsyncLoader loaderUserHead = null, loaderImage = null, loaderVideo = null;
    BaseActivity baseActivity;
    int screenWidth = 0, dp10 = 0;
    List<String> videoPathList = new ArrayList<>();

    Map<String, String> atUserNames = new HashMap<>();

    /**
     * Only this constructor sets baseActivity, which onCreate needs for sizing, the loaders and
     * the adapter, so the context must be a BaseActivity.
     */
    public DiaryView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public DiaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.user_collect_diary_list, this);

        // The screen width and the pixel value of 10dp are computed once here from baseActivity.
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CoordRecycleView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // Lays the items out in two vertical columns.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // atUserNames is the same map that getData fills, so names added for later pages reach the
        // adapter without being passed again.
        adapter = new DynamicStaggeredGridAdapter(baseActivity, null, dataList, atUserNames);
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (null != loadMoreView) {
            loadMoreView.reload();
        }
    }

    // toggles following the author of the given item
    private void guanzhu(final Map<String, String> map) {

        // A null value, or any value other than "1", counts as not followed, which sends the save
        // request instead of the cancel request.
        if (map.get("isFocusOn") != null && map.get("isFocusOn").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", map.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("已取消关注");
                        // The flag in the row map changes only after a successful reply, and then
                        // the adapter redraws. On failure, the server message is shown and the
                        // state is kept.
                        map.put("isFocusOn", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", map.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("关注成功");
                        // Marks the row as followed so the next call on the same map takes the
                        // cancel branch.
                        map.put("isFocusOn", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // Any exception from the lookups is swallowed, leaving whatever visibility was already
        // set.
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public List getData(int page) {
        try {

            Map<String, String> params=new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // page 0 is sent as pageNum 1.
            params.put("pageNum",page + 1+"");
            params.put("userId",getCurrentUserId());
            params.put("collectType","2");
            ActionResult actionResult = HttpUtil.doPost("apiCollect/getCollectByType", params);
            // Only the first page calls setDataCount, and it does so before the rows are
            // processed.
            if (page == 0)
                loadMoreView.setDataCount(999999);
            if (null != actionResult.getResultList() && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                    // videoPathList is only ever appended to in this class, once per row that has
                    // a non-empty smdVideo.
                    if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                        videoPathList.add(map.get("smdVideo"));
                    }

                    // collect mentioned users' names and a comma separated id list
                    List<Map<String,String>> atUserVoList=ToolUtil.jsonToList( map.get("atUserVoList"));
                    String atUserIds="";
                    // Two mentioned users with ids 7 and 9 give "7,9" once the trailing comma is
                    // cut, and a row with none gets an empty string. Names are keyed by user id,
                    // so a user mentioned in several rows keeps the last nickname seen.
                    if(atUserVoList!=null&&atUserVoList.size()>0){
                        for (int i = 0; i < atUserVoList.size(); i++) {
                            atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                            atUserIds+=atUserVoList.get(i).get("userId")+",";
                        }
                        atUserIds=atUserIds.substring(0,atUserIds.length()-1);
                    }
                    map.put("atUserIds", atUserIds);

                }
            }

            // Returns the server list itself, with atUserIds already added to each row; an
            // exception yields an empty list.
            return actionResult.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }

}
