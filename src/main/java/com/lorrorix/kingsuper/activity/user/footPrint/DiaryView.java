/*
 * Lists the signed-in user's footprint records of type 2 in a two-column staggered grid with
 * pull-to-refresh and paging. onCreate must run first. It inflates the layout and builds the grid,
 * the adapter and the load-more helper, which all share the one dataList; the adapter also shares
 * atUserNames. getData fetches one page from apiFootprint/selectFootprintByType and adds fields to
 * each row before returning it. notifyDataSet swaps between the grid and the empty-state view, and
 * guanzhu toggles whether the user follows a row's author, then copies the result into that row.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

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

    DynamicStaggeredGridAdapter adapter;
    CoordRecycleView listView;
    SmartRecycleLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    int dp10 = 0;
    List<String> videoPathList = new ArrayList<>();
    Map<String, String> atUserNames = new HashMap<>();
    UserInfo userInfo;
    BaseActivity baseActivity;
    User user;
    private SmartRefreshLayout refreshLayout;

    public DiaryView(Context context) {
        super(context);

        // The context must be a BaseActivity or this cast throws ClassCastException. onCreate uses
        // baseActivity for screen metrics, image loaders and the adapter.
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

        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CoordRecycleView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        listView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        // dataList and atUserNames are the same instances that getData fills, so the adapter works
        // on the rows and nicknames collected there.
        adapter = new DynamicStaggeredGridAdapter(baseActivity, null, dataList, atUserNames);
        // The helper is given this view, the grid, the adapter and the same dataList, and init
        // connects it to the refresh layout.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    public void onRefresh() {
        if (loadMoreView != null) {
            // loadMoreView is null until onCreate has run, so a refresh before then does nothing.
            loadMoreView.reload();
        }
    }

    private void guanzhu(final Map<String, String> data) {
        // Only the exact string "1" counts as followed. A missing key, "0" or any other value
        // takes the follow branch.
        if (data.get("isFocusOn") != null && data.get("isFocusOn").equals("1")) {
            {
                Map map = new HashMap<>();
                // ffUserId is the row author's userId; userId is the signed-in user.
                map.put("ffUserId", data.get("userId"));
                map.put("userId", getCurrentUserId());
                HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {

                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            showToast("已取消关注");
                            // On success the row's flag is flipped locally and the adapter
                            // redrawn, so the next tap takes the other branch. On failure the row
                            // is left unchanged and the server's message is shown.
                            data.put("isFocusOn", "0");
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        } else {
            {
                Map map = new HashMap<>();
                map.put("ffUserId", data.get("userId"));
                map.put("userId", getCurrentUserId());
                HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {

                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            showToast("关注成功");
                            data.put("isFocusOn", "1");
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            // Shows the grid when at least one row is loaded; otherwise hides it and shows the
            // contentNoResult placeholder.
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

    /**
     * pageNum is one-based: pageIndex 0 asks for page "1" and pageIndex 2 for page "3". Any
     * exception is printed and an empty list is returned.
     */
    public List getData(int pageIndex) {
        try {
            Map map = new HashMap();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (pageIndex + 1));
            map.put("userId", getCurrentUserId());
            map.put("footprintType", "2");
            ActionResult ret = HttpUtil.doPost("apiFootprint/selectFootprintByType", map);

            if(pageIndex==0){
                // Only the first page request (pageIndex 0) passes 999999 to setDataCount.
                loadMoreView.setDataCount(999999);
            }
            if(ret.getResultList()!=null&&ret.getResultList().size()>0){
                for(Map data:ret.getResultList()){
                    // Each row with a non-empty smdVideo adds its path to videoPathList, which
                    // grows page after page.
                    if(ToolUtil.stringNotNull((String)data.get("smdVideo"))){
                        videoPathList.add((String)data.get("smdVideo"));
                    }
                    // atUserVoList arrives as a JSON string. Each entry's userId is mapped to its
                    // userNickName in the shared atUserNames, and a repeated userId overwrites the
                    // earlier nickname.
                    List atUserVoList = ToolUtil.jsonToList((String)data.get("atUserVoList"));
                    String atUserIds = "";
                    if(atUserVoList!=null&&atUserVoList.size()>0){
                        for(int i=0;i<atUserVoList.size();i++){
                            ((Map)atUserNames).put(((Map)atUserVoList.get(i)).get("userId"),((Map)atUserVoList.get(i)).get("userNickName"));
                            atUserIds+=(String)((Map)atUserVoList.get(i)).get("userId")+",";
                        }
                        // Drops the trailing comma: users 5 and 9 give "5,9," and then "5,9". With
                        // no mentioned users atUserIds stays "".
                        atUserIds = atUserIds.substring(0,atUserIds.length()-1);
                    }
                    // Written into the returned row map itself, so every row carries atUserIds,
                    // empty or not.
                    data.put("atUserIds",atUserIds);
                }
            }
            // A null result list is passed back as null; only an exception produces the empty
            // list.
            return ret.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

}
