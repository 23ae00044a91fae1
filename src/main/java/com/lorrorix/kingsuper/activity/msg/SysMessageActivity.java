/*
 * Shows a paged, text-only list of system messages for the current user and reports the loaded
 * ones as read. It reuses the push-message list layout, and getView hides the image container and
 * fills in the title, content and time. getData pulls pages from apiPushMessage/findSysMsg, adds
 * formatted times, appends each pushMessageId to yiduId and messages yiduHandler. The handler then
 * posts the full id list to apiPushMessage/setRead.
 */
package com.lorrorix.kingsuper.activity.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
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
 * 系统消息
 */
public class SysMessageActivity extends BaseActivity {

    CustListView listView;
    SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();

    SimpleAdapter adapter;
    AsyncLoader loaderUserHead = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_msg_sys_message_list);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        adapter = new SimpleAdapter(this, dataList, R.layout.app_msg_sys_message_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                ImageContainer imageContainer = v.findViewById(R.id.imageContainer);
                // System messages carry no images, so the container from the shared row layout is
                // hidden on every bind.
                imageContainer.setVisibility(View.GONE);
                setTextView(R.id.txtPushContent, map.get("pushContent"), v);
                setTextView(R.id.txtCreateTime, map.get("createTimeStr"), v);
                setTextView(R.id.txtPushTitle, map.get("pushTitle"), v);
                return v;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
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
            map.put("pushMessageIds", yiduId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiPushMessage/setRead", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    result.isSuccess();
                }
            });
        }
    };

    /**
     * Comma-joined pushMessageId values of every page loaded so far; nothing here clears it, so
     * each post repeats ids already sent.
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
            result = HttpUtil.doPost("apiPushMessage/findSysMsg", param);
            // Only the first page resets the load-more count, to the fixed 999999.
            if (currentPageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                // keep ids of earlier pages separated from the new ones
                if (yiduId.length() > 0) {
                    yiduId += ",";
                }
                // Example: a first page with ids 1 and 2 leaves "1,2"; a next page with 6 adds ","
                // and "6,", giving "1,2,6,".
                for (Map<String, String> map: result.getResultList()) {
                    map.put("createTimeStr", ToolUtil.timeToStr(map.get("createTime")));
                    yiduId += map.get("pushMessageId") + ",";
                }
                // The list is non-empty here, so the loop always leaves one trailing comma to
                // drop.
                yiduId = yiduId.substring(0, yiduId.length() - 1);
                yiduHandler.sendEmptyMessage(0);
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
