/*
 * Shows search results in a two-column staggered grid, with filter controls that shape the query.
 * A SmartRecycleLoadMoreView is built from this view, the adapter and dataList, which the adapter
 * also holds, and getData returns the rows of one page for a given dataCount. Pull-to-refresh,
 * each filter control and onRefresh all end in loadMoreView.reload(). The video toggle, the three
 * sort labels and the side popup set isVideo, sortRule and smdType, which getData adds to the
 * request along with the activity's search text, and getData also fills atUserNames, a map the
 * adapter holds too.
 */
package com.lorrorix.kingsuper.activity.dynamic.searchPage;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.RightPopupWindow;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllDynamicView extends BaseView {

    DynamicSearchActivity baseActivity;
    RecyclerView listView;
    List<Map<String, String>> dataList = new ArrayList<>();
    DynamicStaggeredGridAdapter adapter;
    AsyncLoader loader = null;
    SmartRecycleLoadMoreView loadMoreView;
    View headView = null;
    AsyncLoader loaderUserHead = null;
    private SmartRefreshLayout refreshLayout;
    /**
     * Pending type choice made in the popup; it reaches smdType, and so the request, only when OK
     * or reset is pressed.
     */
    String tempSmdType = "";
    /**
     * A sortRule, isVideo or smdType that fails ToolUtil.stringNotNull is left out of the request,
     * so null means no filter.
     */
    String sortRule = null;
    String isVideo = null;
    String smdType = null;
    /**
     * Maps a mentioned user's id to that user's nickname. The adapter gets this same map, and
     * getData adds to it on every page without clearing it.
     */
    Map<String, String> atUserNames = new HashMap<>();//@的用户名
    /**
     * The context must be a DynamicSearchActivity, because the cast fails otherwise and getData
     * reads that activity's txtSearch.
     */
    public AllDynamicView(Context context) {
        super(context);
        baseActivity = (DynamicSearchActivity) context;
    }

    /**
     * Builds the view tree and loadMoreView. This must run before any click handler, onRefresh or
     * getData, because they all use loadMoreView or listView.
     */
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_search_all_list, this);

        findViewById(R.id.contentVideo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsVideo(v);
            }
        });

        //综合排序
        findViewById(R.id.txtZongHe).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortRule(v);
            }
        });
        findViewById(R.id.txtZuiRe).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortRule(v);
            }
        });
        findViewById(R.id.txtZuiXin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortRule(v);
            }
        });


        findViewById(R.id.btnShaiXuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showRightPop();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);

        headView = findViewById(R.id.headView);
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        listView = (RecyclerView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With change animations switched off on the default animator and the change duration at
        // zero, a changed item is redrawn in place instead of cross-fading. The cast above only
        // works while the list keeps its default DefaultItemAnimator.
        listView.getItemAnimator().setChangeDuration(0);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager leaves span gaps alone, so the scroll listener calls
        // invalidateSpanAssignments on every scroll step to drop cached span assignments and let
        // layout recompute them.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);
        // The adapter and loadMoreView get the same dataList instance, so whatever rows end up in
        // that list are the rows the adapter shows.
        adapter = new DynamicStaggeredGridAdapter(baseActivity, dataList, atUserNames);

        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.contentNoResult));
        loadMoreView.init(refreshLayout);

    }

    /**
     * These point at the buttons of the most recently built popup. reset() therefore only works
     * after showRightPop has run at least once.
     */
    TextView btnTieZi, btnChangTuWen, btnRiJi;

    /**
     * Returns all three type buttons to the unselected look. Each click handler calls this first
     * and then highlights its own button, so only one button looks selected at a time.
     */
    private void reset() {
        btnTieZi.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_gray_corner_5dp_normal));
        btnTieZi.setTextColor(getResources().getColor(R.color.black_text));
        btnChangTuWen.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_gray_corner_5dp_normal));
        btnChangTuWen.setTextColor(getResources().getColor(R.color.black_text));
        btnRiJi.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_gray_corner_5dp_normal));
        btnRiJi.setTextColor(getResources().getColor(R.color.black_text));
    }

    /**
     * Builds a new popup and new buttons on every call. It ends by replaying the pending choice
     * through performClick. For example, with tempSmdType "3", btnChangTuWen's listener runs, sets
     * "3" again and highlights that button.
     */
    public void showRightPop() {
        final RightPopupWindow popupWindow = new RightPopupWindow(baseActivity);

        final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_search_all_list_right_pop, null);
        btnTieZi = (TextView) popupView.findViewById(R.id.btnTieZi);
        btnChangTuWen = (TextView) popupView.findViewById(R.id.btnChangTuWen);
        btnRiJi = (TextView) popupView.findViewById(R.id.btnRiJi);
        btnTieZi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The codes are "1" for btnTieZi, "3" for btnChangTuWen and "2" for btnRiJi. Each
                // button only sets the pending value, so the list does not change yet.
                tempSmdType = "1";
                reset();
                btnTieZi.setTextColor(getResources().getColor(R.color.white));
                btnTieZi.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_5dp_normal));
            }
        });
        btnChangTuWen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tempSmdType = "3";
                reset();
                btnChangTuWen.setTextColor(getResources().getColor(R.color.white));
                btnChangTuWen.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_5dp_normal));
            }
        });
        btnRiJi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tempSmdType = "2";
                reset();
                btnRiJi.setTextColor(getResources().getColor(R.color.white));
                btnRiJi.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_5dp_normal));
            }
        });
        popupView.findViewById(R.id.btnReset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the pending and the committed type, then reloads, so the next
                // request is built with an empty smdType.
                reset();
                tempSmdType = "";

                popupWindow.hide();
                smdType = tempSmdType;
                loadMoreView.reload();
            }
        });

        popupView.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the pending type and reloads. Closing through touming only hides the
                // popup, so an unconfirmed choice stays in tempSmdType and shows as selected the
                // next time the popup opens, while smdType keeps the last confirmed value.
                popupWindow.hide();
                smdType = tempSmdType;
                loadMoreView.reload();
            }
        });

        popupView.findViewById(R.id.touming).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.hide();
            }
        });

        if (tempSmdType != null && tempSmdType.equals("1"))
            btnTieZi.performClick();
        if (tempSmdType != null && tempSmdType.equals("2"))
            btnRiJi.performClick();
        if (tempSmdType != null && tempSmdType.equals("3"))
            btnChangTuWen.performClick();

        popupWindow.show(popupView);
    }

    /**
     * Unlike the pull and filter paths, this sets loadMoreView.isInit before reloading. It does
     * nothing if called before onCreate has created loadMoreView.
     */
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.isInit = true;
            loadMoreView.reload();
        }
    }

    /**
     * Greys all three sort labels and then darkens the clicked one. The sort value is the clicked
     * view's tag, so each label must carry a tag, because getTag().toString() throws on null.
     */
    public void setSortRule(View view) {
        getTextView(R.id.txtZongHe, this).setTextColor(getResources().getColor(R.color.gray_text));
        getTextView(R.id.txtZuiRe, this).setTextColor(getResources().getColor(R.color.gray_text));
        getTextView(R.id.txtZuiXin, this).setTextColor(getResources().getColor(R.color.gray_text));
        ((TextView) (view)).setTextColor(getResources().getColor(R.color.black_text));

        this.sortRule = view.getTag().toString();
        loadMoreView.reload();
    }

    /**
     * Toggles the video filter. It expects a LinearLayout with a TextView at child 0 and an
     * ImageView at child 1. An isVideo that ToolUtil.stringIsNull accepts becomes "1" with the
     * black icon, and anything else goes back to null with the grey icon.
     */
    public void setIsVideo(View view) {
        LinearLayout linearLayout = (LinearLayout) view;
        TextView tv = (TextView) linearLayout.getChildAt(0);
        ImageView imageView = (ImageView) linearLayout.getChildAt(1);
        if (ToolUtil.stringIsNull(isVideo)) {
            isVideo = "1";
            tv.setTextColor(getResources().getColor(R.color.black_text));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_bofang_black));
        } else {
            tv.setTextColor(getResources().getColor(R.color.gray_text));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_bofang_gray));
            isVideo = null;
        }
        loadMoreView.reload();
    }

    /**
     * Sends pageNum as dataCount + 1, so 0 requests page "1" and 2 requests page "3". Only the
     * call with dataCount 0 sets the loader's data count to 999999 instead of taking a count from
     * the response.
     */
    @Override
    public List getData(int dataCount) {
        try {
            Map param = new HashMap();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (dataCount + 1) + "");
            param.put("userId", getCurrentUserId());
            if (ToolUtil.stringNotNull(isVideo)) {
                param.put("isVideo", isVideo);
            }
            if (ToolUtil.stringNotNull(smdType)) {
                param.put("smdType", smdType);
            }
            if (ToolUtil.stringNotNull(sortRule)) {
                param.put("sortRule", sortRule);
            }
            // The search text is read from the activity's field on each call, so a later page uses
            // whatever is in the box at that moment.
            param.put("name", baseActivity.txtSearch.getText().toString());

            ActionResult ar = HttpUtil.doPost("apiDynamic/searchDynamic", param);
            if (dataCount == 0) {//初始化
                loadMoreView.setDataCount(999999);
            }
            ar.setResultList(ToolUtil.jsonToList(ar.getMapList().get("dynamicVos")));
            //话题检索
            Map<String, String> ssTopic = ToolUtil.jsonToMap(ar.getMapList().get("ssTopic"));
            // When the response carries a non-empty ssTopic, that map is marked with isTopic
            // "true" and appended after the results of that page. This happens on any page whose
            // response includes it.
            if (ssTopic != null && ssTopic.size() > 0) {
                ssTopic.put("isTopic", "true");
                ar.getResultList().add(ssTopic);
            }
            // For each result with mentioned users, every id-to-nickname pair is recorded and the
            // ids are joined with commas. For example, ids 12 and 40 build "12,40,", and since the
            // list is non-empty the substring drops the trailing comma to store "12,40".
            for (Map<String, String> tempMap : ar.getResultList()) {
                List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(tempMap.get("atUserVoList"));
                if (atUserVoList != null && atUserVoList.size() > 0) {
                    String atUserIds = "";
                    for (int i = 0; i < atUserVoList.size(); i++) {
                        atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                        atUserIds += atUserVoList.get(i).get("userId") + ",";
                    }
                    tempMap.put("atUserIds", atUserIds.substring(0, atUserIds.length() - 1));
                }
            }
            return ar.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
