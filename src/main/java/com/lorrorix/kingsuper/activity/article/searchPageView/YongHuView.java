/*
 * Shows a paged list of users from the recommendFriend endpoint, each row with avatar, nickname, a
 * school or joint-data line and a follow toggle. onCreate builds a SmartLoadMoreView over the
 * shared dataList and adapter and passes this view in. getData supplies one page per call, and
 * notifyDataSet switches between the list and the no-result panel. Follow toggles post to the
 * server and, on success, flip isFocusOn in the row's map and redraw the list.
 */
package com.lorrorix.kingsuper.activity.article.searchPageView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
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
    BaseActivity baseActivity;

    SmartLoadMoreView loadMoreView;

    SimpleAdapter adapter;
    /**
     * Row maps backing the adapter; the same list is handed to SmartLoadMoreView, and guanzhu
     * edits its maps in place.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Avatar loader with user_head_normal as placeholder; it is created in onCreate, so rows must
     * not render before that.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    private SmartRefreshLayout refreshLayout;

    /**
     * The cast requires a BaseActivity context. onCreate hands baseActivity to the loaders, the
     * adapter, SmartLoadMoreView and the profile launch, and this is the only constructor here
     * that assigns it.
     */
    public YongHuView(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;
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
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pulling down goes through loadMoreView, the same path onRefresh uses, so both refresh
        // triggers behave alike.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });


        loaderUserHead = new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(baseActivity,R.drawable.default_image_01,false);


        //初始化
        adapter = new SimpleAdapter(baseActivity, dataList,
                R.layout.school_friend_list_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}
        ){
            // SimpleAdapter binds userNickName into txtNickName; the rest of the row is filled by
            // hand from the same row map.
            @Override
            public View getView (int position, View convertView, ViewGroup parent){
                View renderView = super.getView(position, convertView, parent);
                // Kept final so the click listeners below act on this row's map object, the same
                // object guanzhu later edits.
                final Map map = dataList.get(position);

                // A non-empty userJointData wins; otherwise the line reads "来自  " plus schoolName,
                // e.g. schoolName "X" shows "来自  X".
                if(ToolUtil.stringNotNull((String)map.get("userJointData"))){
                    setTextView(R.id.txtSchoolName,(String)map.get("userJointData"), renderView);

                }else{
                    setTextView(R.id.txtSchoolName,"来自  "+(String)map.get("schoolName"), renderView);
                }


                ImageView imgHead = (ImageView) renderView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage((String)map.get("userImg"), imgHead);

                View btnGuanzhuNo = renderView.findViewById(R.id.btnGuanZhuNo);
                View btnGuanzhuYes = renderView.findViewById(R.id.btnGuanZhuYes);

                // Rows are recycled through convertView, so both buttons are hidden first and
                // exactly one is shown again; otherwise a reused row could keep the other button
                // visible.
                btnGuanzhuNo.setVisibility(View.GONE);
                btnGuanzhuYes.setVisibility(View.GONE);

                // Only the string "1" counts as followed; null, empty or any other value shows the
                // follow button.
                if(ToolUtil.stringNotNull((String)map.get("isFocusOn"))&&((String)map.get("isFocusOn")).equals("1")){
                    btnGuanzhuYes.setVisibility(View.VISIBLE);
                }else{
                    btnGuanzhuNo.setVisibility(View.VISIBLE);
                }



                // Both buttons call guanzhu, which picks follow or unfollow from isFocusOn, not
                // from which button was pressed.
                btnGuanzhuNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YongHuView.this.guanzhu(map);
                    }
                });
                btnGuanzhuYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YongHuView.this.guanzhu(map);
                    }
                });

                // Tapping the row opens that user's page by userId.
                renderView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity,(String)map.get("userId"));
                    }
                });

                return renderView;

            }
        };
        // Built after the adapter because it takes both adapter and dataList; init then binds it
        // to refreshLayout.
        loadMoreView = new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);


    }

    @Override
    public void onRefresh() {
        // onRefresh can arrive before onCreate has built loadMoreView; the call is ignored then.
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.reload();
    }

    /**
     * Toggles follow state for one row. isFocusOn "1" posts cancelFocusFan, and anything else
     * posts saveFocusFan. Both requests send ffUserId as the row's user and userId as the current
     * user.
     */
    private void guanzhu(final Map<String,String> data){
        if(data.get("isFocusOn")!=null&&data.get("isFocusOn").equals("1")){
            //取消关注
            Map map = new HashMap<>();
            map.put("ffUserId",data.get("userId"));
            map.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    // The row map changes only on success. notifyDataSetChanged then reruns
                    // getView, which swaps the visible button. On failure the server message is
                    // toasted and the state stays as it was.
                    if(result.isSuccess()){
                        showToast("已取消关注");
                        data.put("isFocusOn","0");
                        adapter.notifyDataSetChanged();

                    }else{
                        showToast(result.getMessage());
                    }
                }
            });



        }else{
            //加关注
            Map map = new HashMap<>();
            map.put("ffUserId",data.get("userId"));
            map.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        showToast("关注成功");
                        data.put("isFocusOn","1");
                        adapter.notifyDataSetChanged();

                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }


    }

    /**
     * A null or empty list hides the refresh layout and shows contentNoResult; any rows reverse
     * this.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if(dataList!=null&&dataList.size()>0){
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        }else{
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
        }

    }

    @Override
    public List getData(int pageIndex) {
        try{
            Map map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum",pageIndex+1+"");

            map.put("userId",getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiFriend/recommendFriend",map);

            // Only the first page resets the helper's data count, to 999999, before its rows are
            // returned.
            if(pageIndex==0){
                loadMoreView.setDataCount(999999);
            }
            int dataCount = 0;
            if(result.getResultList()!=null){
                dataCount = result.getResultList().size();
            }

            // Returns the server list as received; if the request throws, an empty list is
            // returned instead.
            return result.getResultList();

        }catch(Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


}
