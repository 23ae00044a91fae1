/*
 * Lists recommended friends page by page and lets the user follow or unfollow each one. onCreate
 * builds a SimpleAdapter over dataList and hands the list view, the adapter and the list to a
 * SmartLoadMoreView tied to the pull-to-refresh layout. getData requests one page from the server,
 * and notifyDataSet switches between the list and a no-result panel. guanzhu posts a follow or
 * unfollow request based on a row's isFocusOn value, and on success it updates that row in place.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

public class SchoolFriendListActivity extends BaseActivity {

    CustListView listView;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    SmartLoadMoreView loadMoreView;
    /**
     * This list is shared as the same object with the adapter and with SmartLoadMoreView, so rows
     * must be changed in place.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private SmartRefreshLayout refreshLayout;
    SimpleAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_friend_list);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is assigned further down in onCreate. This listener runs only on a
                // later pull, by which point loadMoreView already exists.
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);


        adapter = new SimpleAdapter(this, dataList, R.layout.school_friend_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Map item = dataList.get(position);

                setTextView(R.id.txtSchoolName, "来自  " + (String) item.get("schoolName"), view);

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage((String) item.get("userImg"), imgHead);

                // Both buttons are hidden first, because a recycled convertView may come from a
                // row in the other state. Then exactly one is shown, and btnGuanZhuYes appears
                // only when isFocusOn is "1".
                view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);

                if (ToolUtil.stringNotNull((String) item.get("isFocusOn")) && ((String) item.get("isFocusOn")).equals("1")) {
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }

                // Both buttons call guanzhu, which reads isFocusOn itself to choose between
                // following and unfollowing.
                view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(item);
                    }
                });

                view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(item);
                    }
                });

                // Tapping anywhere else on the row opens that user's page by userId.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDefaultPageActivity.start(SchoolFriendListActivity.this, (String) item.get("userId"));
                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);


    }

    /**
     * ffUserId is the listed user and userId is the current user. When isFocusOn is "1" the cancel
     * endpoint is called; otherwise the save endpoint is called, so a missing value counts as not
     * followed. On success the same map in dataList is updated and the adapter refreshed, which
     * flips the shown button. On failure the server message is toasted and nothing changes.
     */
    private void guanzhu(final Map<String, String> data) {
        //二、APP用户添加关注apiFocusFan/saveFocusFan
        //三、APP用户取消关注接口apiFocusFan/cancelFocusFan
        if (data.get("isFocusOn") != null && data.get("isFocusOn").equals("1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ffUserId", data.get("userId"));
            map.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        data.put("isFocusOn", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> map = new HashMap<String, String>();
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

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // With no rows, the whole refresh layout is hidden along with the list, and the no-result
        // panel takes its place.
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int pageIndex) {

        try {

            Map tempData = new HashMap<String, String>();
            tempData.put("pageSize", SysConstant.PAGE_LIMIT);
            tempData.put("pageNum", "" + (pageIndex + 1));
            tempData.put("userId", getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiFriend/recommendFriend", tempData);
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }


            if (result.getResultList()!=null){
                result.getResultList().size();
            }

            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new ArrayList();

    }
}
