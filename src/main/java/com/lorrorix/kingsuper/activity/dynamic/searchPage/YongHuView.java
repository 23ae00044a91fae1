/*
 * Runs a paged user search over the apiDynamic/searchUser endpoint and lets each row toggle a
 * follow state. onCreate inflates the layout, wires pull-to-refresh to loadMoreView.reload, and
 * builds a SimpleAdapter over dataList that it hands with the list view to a SmartLoadMoreView.
 * Each row's buttons call guanzhu, which posts to a cancel or a save endpoint depending on the
 * row's isFocusOn value and, on success, flips that value in the row map and redraws the list.
 * getData fetches one page, and notifyDataSet switches between the list and the no-result view.
 */
package com.lorrorix.kingsuper.activity.dynamic.searchPage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YongHuView extends BaseVideoView {
    CustListView listView;
    SimpleAdapter adapter;

    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Row maps shared by reference with the adapter and SmartLoadMoreView; guanzhu edits these
     * maps in place, so a redraw shows the new follow state without reloading.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    DynamicSearchActivity baseActivity;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    public YongHuView(Context context) {
        super(context);
        // Only this constructor sets baseActivity; the cast throws ClassCastException unless the
        // context is a DynamicSearchActivity, whose txtSearch getData reads.
        baseActivity = (DynamicSearchActivity) context;
    }

    public YongHuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YongHuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The listener reads loadMoreView when a refresh fires, not now, so it uses the instance
        // assigned further down this method.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // Only userNickName is bound through the from/to arrays; the school line, head image and
        // follow buttons are filled in by getView.
        adapter = new SimpleAdapter(baseActivity, dataList,
                R.layout.school_friend_list_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);

                // Declared final so every listener below captures this row's map; guanzhu mutates
                // this same object.
                final Map map = (Map) dataList.get(position);
                // A non-empty userJointData replaces the school line entirely; otherwise the
                // prefix is joined with schoolName, which shows the text null when schoolName is
                // missing.
                if (ToolUtil.stringNotNull((String) map.get("userJointData"))) {
                    setTextView(R.id.txtSchoolName, (String) map.get("userJointData"), itemView);
                } else {
                    setTextView(R.id.txtSchoolName, "来自  " + (String) map.get("schoolName"), itemView);
                }
                ImageView headView = (ImageView) itemView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage((String) map.get("userImg"), headView);

                // Hiding both first undoes state left on a recycled convertView. Exactly one
                // button is then shown: Yes only for isFocusOn "1", and No for "0", null, empty or
                // anything else.
                itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                itemView.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                if (ToolUtil.stringNotNull((String) map.get("isFocusOn")) && ((String) map.get("isFocusOn")).equals("1")) {
                    itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                } else {
                    itemView.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                }
                // Both buttons call guanzhu with the same row map; guanzhu picks follow or
                // unfollow from isFocusOn, not from which button was pressed.
                itemView.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        guanzhu(map);
                    }
                });
                itemView.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UserDefaultPageActivity.start(baseActivity, (String) map.get("userId"));
                    }
                });
                return itemView;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * Toggles the follow state of one row: isFocusOn "1" posts cancelFocusFan, any other value
     * posts saveFocusFan, each with ffUserId set to the row's userId and userId set to the current
     * user. The map changes only after the server reports success, so a failed call leaves the
     * buttons as they were and shows the server's message.
     */
    private void guanzhu(final Map<String, String> data) {
        if (data.get("isFocusOn") != null && data.get("isFocusOn").equals("1")) {
            //调用取消关注代码
            Map params = new HashMap();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(final ActionResult result) {
                    if (result.isSuccess()) {
                        YongHuView.this.showToast("已取消关注");
                        // Updating the shared row map and calling notifyDataSetChanged re-runs
                        // getView, which now shows btnGuanZhuNo for this row.
                        data.put("isFocusOn", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        YongHuView.this.showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map params = new HashMap();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(final ActionResult result) {
                    if (result.isSuccess()) {
                        YongHuView.this.showToast("关注成功");
                        // Setting "1" makes getView show btnGuanZhuYes and sends the next guanzhu
                        // call for this row down the cancel branch.
                        data.put("isFocusOn", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        YongHuView.this.showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // An empty list hides the refresh layout as well, leaving only contentNoResult visible.
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        } else {
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
        }
    }

    @Override
    public List getData(int pageNumber) {
        try {
            Map params = new HashMap();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageNumber counts from zero while the server's pageNum counts from one: page 0 is
            // sent as "1", page 2 as "3".
            params.put("pageNum", "" + (pageNumber + 1));
            params.put("userId", getCurrentUserId());
            // The search text is read from the activity each time a page is fetched; this endpoint
            // takes it under the key name, where the community search in SheQunView uses
            // searchName.
            params.put("name", baseActivity.txtSearch.getText().toString());
            ActionResult data = HttpUtil.doPost("apiDynamic/searchUser", params);

            // setDataCount is called only for the first page, before any results are examined.
            if (pageNumber == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (data.getResultList() != null) {
                data.getResultList().size();
            }

            // The list is returned as-is, so a null or empty result list passes through unchanged;
            // only an exception falls back to a new empty list.
            return data.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }
}
