/*
 * Shows schoolmate recommendations in two parts: a header strip of schoolmates and, below it, a
 * two-column staggered feed of schoolmate posts. The header is fetched asynchronously in onCreate
 * and again on every notifyDataSet, and initXiaoYou redraws it from xiaoYouList whether or not the
 * request succeeded. The feed is set up as in TuiJianView: pull-to-refresh, the adapter and
 * SmartRecycleLoadMoreView share dataList. getData fetches each page and collects mentioned users
 * into atUserNames, which the adapter also receives.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.contacts.friend.SchoolFriendListNewActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoYouView extends BaseView implements AppBarLayout.OnOffsetChangedListener {
    RecyclerView listView;
    List<Map<String, String>> dataList = new ArrayList<>();
    DynamicStaggeredGridAdapter adapter;
    AsyncLoader loader = null;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;
    SmartRecycleLoadMoreView loadMoreView;
    AppBarLayout mAppbarLayout;
    /**
     * Header container found in onCreate; initXiaoYou looks up its child views inside it, so it
     * must be set before any header response arrives.
     */
    View headView = null;
    AsyncLoader loaderUserHead = null;
    /**
     * Header data; starts as an empty list and is replaced only by a successful response, so after
     * a failed request the previous list is redrawn.
     */
    List<Map<String, String>> xiaoYouList = new ArrayList<>();

    Map<String, String> atUserNames = new HashMap<>();

    public XiaoYouView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    /**
     * Rebuilds the header's contentList from xiaoYouList, removing old items first so repeated
     * refreshes do not stack duplicates. A null or empty list hides the content and shows the
     * header's own empty view with a fixed message.
     */
    private void initXiaoYou() {
        final ViewGroup viewGroup = (ViewGroup) headView.findViewById(R.id.contentList);
        viewGroup.removeAllViews();
        if (xiaoYouList != null && xiaoYouList.size() > 0) {
            headView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            for (int i = 0; i < xiaoYouList.size(); i++) {
                final Map<String, String> map = xiaoYouList.get(i);
                // Each item shows nickname, school name and avatar; tapping the avatar opens that
                // user's page with the userId of the map captured for this item.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_xiaoyou_list_head_view_item, null);
                setTextView(R.id.txtNickName, map.get("userNickName"), view);
                setTextView(R.id.txtSchoolName, map.get("schoolName"), view);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                viewGroup.addView(view);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
            }
        } else {
            headView.findViewById(R.id.content).setVisibility(View.GONE);
            headView.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            setTextView(R.id.txtDesc, "暂无校友推荐", headView);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_xiaoyou_list, this);
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        headView = findViewById(R.id.headView);
        headView.findViewById(R.id.contentSchoolFriendList).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toSchoolFriendList(view);
            }
        });
        // Requests the first page of six schoolmates; notifyDataSet repeats exactly this request.
        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUserId());
        map.put("pageNum", "1");
        map.put("pageSize", "6");
        HttpUtil.doPost("apiDynamic/schoolfellowRecommend", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    xiaoYouList = result.getResultList();
                } else {
                    XiaoYouView.this.showToast(result.getMessage());
                }
                // Runs on both outcomes; on the first load a failure leaves xiaoYouList empty, so
                // the empty view appears.
                initXiaoYou();
            }
        });
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mAppbarLayout.addOnOffsetChangedListener(this);

        listView = (RecyclerView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // loadMoreView is read when a pull happens, so its assignment further down is in place by
        // then.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Together with the two casts above, change animations are off and take zero time, so
        // in-place item updates redraw directly.
        listView.getItemAnimator().setChangeDuration(0);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, //设置列数
                StaggeredGridLayoutManager.VERTICAL);//设置排列方向
        // Gaps are not rebalanced by the layout; the scroll listener below invalidates span
        // assignments on every scroll instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//设置间隙策略
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //重新计算列分配
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);
        adapter = new DynamicStaggeredGridAdapter(baseActivity, dataList, atUserNames);
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        // The feed uses contentNoResult2 as its loading area, separate from the header's
        // contentNoResult that initXiaoYou toggles.
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.contentNoResult2));
        // Feed setup does not wait for the header request; the two load independently.
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }


    /**
     * Opens the full schoolmate list; bound to the contentSchoolFriendList click in onCreate.
     */
    public void toSchoolFriendList(View view) {
        startActivity(new Intent(baseActivity, SchoolFriendListNewActivity.class));
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * After the base handling, fetches the header again and redraws it through initXiaoYou, as
     * onCreate does.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUserId());
        map.put("pageNum", "1");
        map.put("pageSize", "6");
        HttpUtil.doPost("apiDynamic/schoolfellowRecommend", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    xiaoYouList = result.getResultList();
                } else {
                    XiaoYouView.this.showToast(result.getMessage());
                }
                initXiaoYou();
            }
        });
    }

    /**
     * Works like the recommended feed's getData but sends no type id and appends no topic item.
     * Page is zero-based and sent as page+1, e.g. page 2 becomes pageNum 3. Any exception gives an
     * empty list.
     */
    @Override
    public List getData(int page) {
        try {
            Map map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", (page + 1) + "");
            map.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiDynamic/schoolfellowDynamicRecommend", map);
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }
            // Mentions are recorded in atUserNames and joined into atUserIds: ids 7 and 8 build
            // "7,8," and the substring trims it to "7,8". Items without mentions get no atUserIds
            // key.
            for (Map m : result.getResultList()) {
                List l = ToolUtil.jsonToList((String) m.get("atUserVoList"));
                String str = "";
                if (l != null && l.size() > 0) {
                    for (int i = 0; i < l.size(); i++) {
                        ((Map) atUserNames).put(((Map) l.get(i)).get("userId"), ((Map) l.get(i)).get("userNickName"));
                        str += (String) ((Map) l.get(i)).get("userId") + ",";
                    }
                    m.put("atUserIds", str.substring(0, str.length() - 1));
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return new ArrayList<>();
    }
}
