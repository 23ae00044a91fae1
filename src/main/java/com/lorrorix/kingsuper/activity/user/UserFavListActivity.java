/*
 * Shows a paged list of the users followed either by the current user or by another user, with a
 * button on each row to follow or unfollow. start passes the other user's id only when it differs
 * from the current user's id, and a missing id selects both the title and the request endpoint in
 * getData. SmartLoadMoreView is built over the same adapter and dataList that getView reads. A
 * pull-to-refresh calls its reload. guanzhu flips a row map's "isFocus" value and redraws the
 * list, and notifyDataSet switches between the list and the empty-result view by dataList size.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

public class UserFavListActivity extends BaseActivity {
    public static void start(BaseActivity activity, String toUserId){
        Intent intent = new Intent(activity, UserFavListActivity.class);
        // A null id or the current user's own id is stored as null, so opening the screen with
        // your own id shows "我的关注" rather than "他的关注".
        intent.putExtra("toUserId", toUserId == null || toUserId .equals(activity.getCurrentUserId()) ? null : toUserId);
        activity.startActivity(intent);
    }
    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    String toUserId = null;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null, loaderImage  = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the screen is for the current user; this single value selects both the title
        // below and the endpoint in getData.
        toUserId = getIntent().getStringExtra("toUserId");
        setContentView(R.layout.user_praise_list);


        if(ToolUtil.stringIsNull(toUserId)){
            setTextView(R.id.txtTitle, "我的关注");
        }else{
            setTextView(R.id.txtTitle, "他的关注");
        }
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The listener reads loadMoreView only when it fires, so it can be registered before
        // loadMoreView is assigned further down in onCreate.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        // SimpleAdapter binds only userNickName to txtNickName; getView fills the school, avatar,
        // buttons and click handlers by hand from the same row map.
        adapter =  new SimpleAdapter(this, dataList, R.layout.user_fav_list_render, new String[]{
                "userNickName"
        }, new int[]{R.id.txtNickName}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View itemView = super.getView(position, convertView, parent);
                // The map is the live entry in dataList, so the isFocus change made in guanzhu
                // shows up on the next notifyDataSetChanged.
                final Map map = dataList.get(position);
                setTextView(R.id.txtSchoolName, "来自  " + (String)map.get("schoolName"), itemView);
                ImageView imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage((String)map.get("userImg"), imgHead);
                // Both buttons are hidden first because SimpleAdapter reuses convertView, which
                // may still show the other state; exactly one is then made visible.
                itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                itemView.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                // Only the string "1" counts as followed; a null, empty or any other value shows
                // the follow button.
                if(ToolUtil.stringNotNull((String)map.get("isFocus")) && ((String)map.get("isFocus")).equals("1")){
                    itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                }else{
                    itemView.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Both buttons call guanzhu, which picks follow or unfollow from isFocus rather
                // than from which button was pressed.
                itemView.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });
                itemView.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(UserFavListActivity.this, (String) map.get("userId"));
                    }
                });
                return itemView;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

    }
    /**
     * Cancels the follow when isFocus is "1", otherwise saves one, sending the row's userId as
     * ffUserId and the current user as userId. On success it toasts, writes "0" or "1" into the
     * shared row map and redraws; on failure it shows the server message and leaves the row
     * unchanged.
     */
    private void guanzhu(final Map<String, String> data) {
        if(data.get("isFocus") != null && data.get("isFocus").equals("1")){
            Map params = new HashMap();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        showToast("已取消关注");
                        data.put("isFocus", "0");
                        adapter.notifyDataSetChanged();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }else{
            Map params = new HashMap();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        adapter.notifyDataSetChanged();

                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }
    /**
     * After the base handling, the refresh list is shown when dataList has rows, and
     * contentNoResult replaces it when dataList is null or empty.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if(dataList != null && dataList.size() > 0){
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else{
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * page is zero-based but is sent one-based, under both pageNum and page, with the limit under
     * both pageSize and limit; for example page 0 is sent as "1". The request uses the
     * two-argument doPost, which returns the ActionResult directly.
     */
    @Override
    public List getData(int page) {
        try {
            Map map = new HashMap<String, String>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", page + 1 + "");
            map.put("page", map.get("pageNum"));
            map.put("limit", map.get("pageSize"));
            map.put("userId", getCurrentUserId());
            String apiUrl = "apiFocusFan/findMySelfFocusUserByUserId";
            if(ToolUtil.stringNotNull(toUserId)){
                map.put("toUserId", toUserId);
                apiUrl = "apiFocusFan/findOtherFocusUserByUserId";
            }
            ActionResult result = HttpUtil.doPost(apiUrl, map);
            // Only the first page sets the count, using the fixed 999999 rather than a total taken
            // from the response.
            if(page == 0){
                loadMoreView.setDataCount(999999);
            }
            int count = 0;
            if(result.getResultList() != null){
                count = result.getResultList().size();
            }
            // The response list is returned as is and may be null; any exception while building or
            // sending the request returns an empty list instead.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
