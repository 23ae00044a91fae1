/*
 * Shows a paged list of follow notifications for the current user, lets the user follow or
 * unfollow each sender, and reports the loaded notifications as read. onCreate wires a
 * SimpleAdapter over dataList into SmartLoadMoreView, which pulls pages through getData. Each
 * non-empty page gets a formatted time on every row, and its snId values are appended to yiduId.
 * yiduHandler is then messaged to post that id list to apiNotification/setRead. guanzhu reads the
 * row index from the clicked button's tag and flips that row's isFriend flag once the server
 * confirms.
 */
package com.lorrorix.kingsuper.activity.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注
 */
public class FocusListActivity extends BaseActivity {

    CustListView listView;
    SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;
    /**
     * Rows backing the adapter; the same list is handed to SmartLoadMoreView, and guanzhu changes
     * its maps in place.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    SimpleAdapter adapter;
    AsyncLoader loaderUserHead = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_msg_focus_list);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        // The adapter itself binds only userNickName to txtNickName; getView fills the other
        // fields by hand.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_msg_focus_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                String remindContent = map.get("remindContent");
                setTextView(R.id.txtStr, remindContent, v);
                setTextView(R.id.txtCreateTime, map.get("createTimeStr"), v);
                setTextView(R.id.txtUserNickName, map.get("userNickName"), v);
                ImageView imgHead = v.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                // Both follow buttons are hidden before one is shown because a recycled row view
                // keeps the visibility set for an earlier row.
                v.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                v.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);

                // The tag carries the row index so guanzhu can find the row map, and it is reset
                // on every bind for the same recycling reason.
                v.findViewById(R.id.btnGuanZhuYes).setTag(position);
                v.findViewById(R.id.btnGuanZhuNo).setTag(position);

                // Only the exact string "1" counts as followed; null, "0" or any other value shows
                // btnGuanZhuNo.
                if (map.get("isFriend") != null && map.get("isFriend").equals("1")) {
                    v.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }

                // A new listener is set on every bind so a recycled avatar opens the user of the
                // row now shown, not the row it was first built for.
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(FocusListActivity.this, map.get("userId"));
                    }
                });
                return v;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Expects a view whose tag is an Integer row index, as getView sets on both follow buttons; a
     * view without such a tag fails the cast. The isFriend test picks cancel or save, and both
     * requests send the row's userId as ffUserId and the current user as userId.
     */
    public void guanzhu(View view) {
        int position = (int) view.getTag();
        final Map<String, String> data = dataList.get(position);
        if (ToolUtil.stringNotNull(data.get("isFriend")) && data.get("isFriend").equals("1")) {
            //取消关注
            Map<String, String> map = new HashMap<>();
            map.put("ffUserId", data.get("userId"));
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    // The captured row map is updated only on success, and notifyDataSetChanged
                    // re-runs getView so the other button shows; on failure the flag keeps its old
                    // value.
                    if (result.isSuccess()) {
                        showToast("取消关注成功");
                        data.put("isFriend", "0");// 关注标识
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            //关注
            Map<String, String> map = new HashMap<>();
            map.put("ffUserId", data.get("userId"));
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFriend", "1");// 关注标识
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Runs once for each message getData queues, on the looper of the thread that built the
     * activity, and posts the whole of yiduId. It sets result code 324222 first; the setRead
     * response is not acted on.
     */
    Handler yiduHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            setResult(324222);
            Map<String, String> map = new HashMap<>();
            map.put("snIds", yiduId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiNotification/setRead", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    result.isSuccess();
                }
            });
        }
    };

    /**
     * Comma-joined snId values of every page loaded so far; nothing here clears it, so each
     * setRead post repeats ids already sent for earlier pages.
     */
    String yiduId = "";

    @Override
    public List getData(int currentPageIndex) {
        ActionResult result = null;
        try {
            Map<String, String> param = new HashMap<>();
            param.put("limit", SysConstant.PAGE_LIMIT);
            param.put("page", currentPageIndex + 1 + "");
            param.put("userId", getCurrentUserId());
            result = HttpUtil.doPost("apiNotification/findFocus", param);
            // Only the first page resets the load-more count, to the fixed 999999.
            if (currentPageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                // keep ids of earlier pages separated from the new ones
                if (yiduId.length() > 0) {
                    yiduId += ",";
                }
                // Example: after a first page with snIds 7 and 8, yiduId is "7,8"; a second page
                // with 9 adds "," and then "9,", giving "7,8,9,".
                for (Map<String, String> map: result.getResultList()) {
                    map.put("createTimeStr", ToolUtil.timeToStr(map.get("createTime")));
                    yiduId += map.get("snId") + ",";
                }
                // The list is non-empty here, so the loop always leaves a trailing comma to drop,
                // turning "7,8,9," into "7,8,9".
                yiduId = yiduId.substring(0, yiduId.length() - 1);
                // The read report is queued to the handler rather than posted inline, once per
                // non-empty page.
                yiduHandler.sendEmptyMessage(0);
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
