/*
 * Shows a two-column staggered feed of recommended posts, filtered by a post type the user picks
 * from rows of pills. onCreate inflates the layout and wires pull-to-refresh, the adapter and
 * SmartRecycleLoadMoreView around one shared dataList. It then fetches the type list
 * asynchronously, puts an entry with an empty stId in front, and builds two pill rows from it.
 * setDynamicType stores the chosen stId and can reload the list, and getData sends that stId with
 * every page request while collecting mentioned users into atUserNames for the adapter. As the app
 * bar moves, onOffsetChanged shows or hides the toolbar depending on where the first pill sits.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

public class TuiJianView extends BaseView implements AppBarLayout.OnOffsetChangedListener {
    RecyclerView listView;
    LinearLayout contentTypeList2;
    LinearLayout contentTypeList;
    /**
     * The same list instance is handed to the adapter and to loadMoreView in onCreate, so all of
     * them see one list.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Replaced by the server's type list, with the added leading entry at index 0; indices here
     * match the children of contentTypeList2.
     */
    List<Map<String, String>> dynamicTypeList = new ArrayList<>();
    DynamicStaggeredGridAdapter adapter;
    AsyncLoader loader = null;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;
    SmartRecycleLoadMoreView loadMoreView;
    AppBarLayout mAppbarLayout;
    /**
     * Type id sent with every feed page request; empty until a type is selected, and empty again
     * when the leading entry is selected.
     */
    private String stId = "";

    /**
     * Mentioned user id to nickname, filled by getData across all pages and read by the adapter; a
     * repeated id keeps the last nickname seen.
     */
    Map<String, String> atUserNames = new HashMap<>();

    public TuiJianView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_tuijian_list, this);
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        contentTypeList = (LinearLayout) findViewById(R.id.contentTypeList);
        contentTypeList2 = (LinearLayout) findViewById(R.id.contentTypeList2);

        ((View) contentTypeList2.getParent()).setVisibility(View.GONE);
        ((View) contentTypeList.getParent()).setVisibility(View.GONE);

        // Together with hiding both parent rows above, nothing of the pill rows shows until the
        // type request succeeds.
        contentTypeList.removeAllViews();
        contentTypeList2.removeAllViews();

        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mAppbarLayout.addOnOffsetChangedListener(this);

        listView = (RecyclerView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // loadMoreView is read when a pull happens, not when this listener is created, so
        // assigning it later in this method still works.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With the two casts above, this turns off change animations and gives them zero duration,
        // so items updated in place are redrawn without animating.
        listView.getItemAnimator().setChangeDuration(0);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, //设置列数
                StaggeredGridLayoutManager.VERTICAL);//设置排列方向
        // Gaps are not rebalanced by the layout; instead the scroll listener below invalidates
        // span assignments on every scroll.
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
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.contentNoResult));

        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUserId());

        HttpUtil.doPost("apiType/findDynamicType", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    dynamicTypeList = result.getResultList();
                    // Selecting this inserted entry sets stId to the empty string.
                    dynamicTypeList.add(0, ToolUtil.createMap(new String[]{"stName", "stId"}, new String[]{"推荐", ""}));

                    ((View) contentTypeList2.getParent()).setVisibility(View.VISIBLE);
                    ((View) contentTypeList.getParent()).setVisibility(View.VISIBLE);
                    // Each type gets one pill in each row, but index 0 is left out of
                    // contentTypeList, so that row's child k is type k+1 while contentTypeList2's
                    // child k is type k. Both click handlers pass the dynamicTypeList index
                    // captured in index.
                    for (int i = 0; i < dynamicTypeList.size(); i++) {
                        final int index = i;
                        final Map<String, String> dynType = dynamicTypeList.get(i);
                        View userItemView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_tuijian_list_head_user_item, null);
                        View userItemView2 = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_tuijian_list_head_user_item2, null);
                        ImageView imgIcon = (ImageView) userItemView.findViewById(R.id.imgIcon);
                        loader.displayImage(dynType.get("icon"), imgIcon);

                        setTextView(R.id.txtDesc, dynType.get("stName"), userItemView);
                        setTextView(R.id.txtDesc, dynType.get("stName"), userItemView2);
                        if (i != 0) contentTypeList.addView(userItemView);
                        contentTypeList2.addView(userItemView2);
                        userItemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicks in the upper row also collapse the app bar; clicks in
                                // contentTypeList2 only change the selection.
                                mAppbarLayout.setExpanded(false);
                                setDynamicType(index, true);
                            }
                        });
                        userItemView2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setDynamicType(index, true);
                            }
                        });
                    }
                    // Highlights the leading pill without reloading; stId becomes empty, the value
                    // it already had.
                    setDynamicType(0, false);
                } else {
                    // On failure both rows stay hidden and empty, so onOffsetChanged finds no pill
                    // and leaves the toolbar untouched.
                    TuiJianView.this.showToast(result.getMessage());
                }
            }
        });

        // Runs without waiting for the type response, so any page built before a selection is
        // requested with the empty stId.
        loadMoreView.init(refreshLayout);
    }

    /**
     * Resets every pill in contentTypeList2 to the gray and black style, then highlights the one
     * at position in blue and takes its stId. position must be a valid index into both
     * contentTypeList2 and dynamicTypeList. In the shown code reload is false only for the initial
     * selection.
     */
    public void setDynamicType(int position, boolean reload) {
        for (int i = 0; i < contentTypeList2.getChildCount(); i++) {
            TextView view = (TextView) contentTypeList2.getChildAt(i).findViewById(R.id.txtDesc);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_border_5dp_normal));
            view.setTextColor(getResources().getColor(R.color.black_text));
        }

        TextView view = (TextView) contentTypeList2.getChildAt(position).findViewById(R.id.txtDesc);
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_border_5dp_normal));
        view.setTextColor(getResources().getColor(R.color.blue_text));

        stId = dynamicTypeList.get(position).get("stId");
        if (reload) {
            loadMoreView.reload();
        }
    }

    /**
     * Takes the first pill of contentTypeList (type index 1), reads its window y, subtracts the
     * status bar height, and shows the toolbar when that value is at most 63 dp in pixels plus
     * one, hiding it otherwise. For example, if 63 dp converts to 189 px, the toolbar appears once
     * the pill's adjusted top is 190 or less. With an empty row nothing changes.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup groupLayout = (ViewGroup) findViewById(R.id.contentTypeList);
        if (groupLayout.getChildCount() > 0) {
            int[] l = new int[2];
            View childAt = groupLayout.getChildAt(0);
            childAt = childAt.findViewById(R.id.txtDesc);
            childAt.getLocationInWindow(l);
            int tempY = l[1] - ToolUtil.getStatusBarHeight(baseActivity);

            if (tempY <= ToolUtil.dip2px(baseActivity, 55 + 8) + (1)) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // loadMoreView is only assigned in onCreate, so a refresh before that is ignored.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
    }

    /**
     * Page is zero-based and sent as pageNum page+1, e.g. page 0 asks for pageNum 1. This doPost
     * form returns its ActionResult directly instead of through a listener. Any exception while
     * requesting or parsing yields an empty list.
     */
    @Override
    public List getData(int page) {
        try {
            Map map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", (page + 1) + "");
            map.put("userId", getCurrentUserId());
            map.put("stId", stId);
            ActionResult result = HttpUtil.doPost("apiDynamic/findDynamicRecommend", map);
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }
            // The post list arrives as a JSON string under dynamicVos and replaces the result
            // list.
            result.setResultList(ToolUtil.jsonToList(result.getMapList().get("dynamicVos")));
            // A non-empty ssTopic object is appended after the posts and tagged isTopic "true", so
            // it is the last item of the page.
            Map ssTopic = ToolUtil.jsonToMap(result.getMapList().get("ssTopic"));
            if (ssTopic != null && ssTopic.size() > 0) {
                ssTopic.put("isTopic", "true");
                result.getResultList().add(ssTopic);
            }
            // For each item with mentions, the ids and nicknames go into atUserNames and the ids
            // are joined into atUserIds: ids 12 and 34 build "12,34," and the substring drops the
            // trailing comma, giving "12,34". Items without mentions get no atUserIds key.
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
