/*
 * One page of the wallet pager: a paged list of money records for the type filter set through
 * addParam. getData supplies the rows for each page number and they fill dataList, which the
 * SimpleAdapter renders. After each load, notifyDataSet switches between the list and an empty
 * placeholder, and tells the activity so its outer refresh can finish. onCreate builds
 * loadMoreView, so it must run before onRefresh. Pull-down on this page's own layout is disabled;
 * reloads come from the activity.
 */
package com.lorrorix.kingsuper.activity.user.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CoordListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMoneyView extends BaseView {
    CoordListView listView;
    SimpleAdapter adapter;
     List<Map<String,String>>dataList=new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;
    AsyncLoader loaderUserHead=null,loaderImage=null,loaderVideo=null;
    User user;
    UserInfo userInfo;

    public UserMoneyView(Context context) {
        super(context);
        // The context must be a BaseActivity, or this cast throws.
        baseActivity=(BaseActivity)context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.user_money_view, this);
        userInfo=getCurrentUserInfo();
        user=getCurrentUser();
        listView=(CoordListView)findViewById(R.id.listView);
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout .setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener(){
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // A drag that moves the header closes it at once, so pulling this list never opens
                // a refresh header.
                if(isDragging)refreshLayout.closeHeaderOrFooter();
            }
        });
         refreshLayout.setOnRefreshListener(new OnRefreshListener() {
             @Override
             public void onRefresh(RefreshLayout refreshlayout) {
                 // Takes the same reload path as onRefresh.
                 loadMoreView.reload();
             }
         });
        loaderUserHead = new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(baseActivity,R.drawable.default_image_01,false);
        loaderVideo = new AsyncLoader(baseActivity,R.drawable.bg_video3,false);

        // Only desc is bound automatically, to txtTitle. getView fills in the time, amount, fee
        // and status by hand.
        adapter=new SimpleAdapter(baseActivity,dataList,R.layout.user_money_list_render,new String[]{"desc"},new int[]{R.id.txtTitle}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
               View view= super.getView(position, convertView, parent);
                Map<String,String> data=dataList.get(position);
                TextView txtMoney1=(TextView)view.findViewById(R.id.txtMoney);
                setTextView(R.id.txtCreateTime,ToolUtil.getTime("yyyy-MM-dd HH:mm",data.get("createTime")),view);
                // Type "1" shows the amount with a plus sign in red, type "0" with a minus sign in
                // green. Any other type sets neither text nor colour here.
                if(data.get("type").equals("1")){
                      txtMoney1.setText("+"+ToolUtil.getMoneyName(data.get("money") ));
                      txtMoney1.setTextColor(getResources().getColor(R.color.text_red));
                }else if(data.get("type").equals("0")){
                    txtMoney1.setText("-"+ToolUtil.getMoneyName(data.get("money") ));
                    txtMoney1.setTextColor(getResources().getColor(R.color.green_text));
                }
                // A missing or non-integer serviceMoney leaves i at 0, so no fee is appended.
                // "150" appends the fee formatted by getMoneyName(150).
                int i=0;
                try {
                    i=Integer.parseInt(data.get("serviceMoney"));
                }catch (Exception e){}
                if(i>0){
                    txtMoney1.setText(txtMoney1.getText().toString()+"（手续费"+ToolUtil.getMoneyName(i)+"）");
                }
                setTextView(R.id.txtStatus,getStatusStr(data.get("status")),view);
                return view;
            }

            // Only "0" and "2" map to labels. Any other status gives an empty string, and so does
            // null, since the exception is caught.
            private String getStatusStr(String status){
                try{
                    if(status.equals("0"))return "审核中";
                    if(status.equals("2"))return "审核失败";
                }catch (Exception e){}

                return "";
            }
        };

        loadMoreView=new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        try {
            // Shows either the list or the no-result placeholder, depending on whether any rows
            // were loaded.
            if(dataList.size()>0){
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
            // Tells the activity the load is done, so its outer refresh spinner stops.
            baseActivity.notifyDataSet();
        }catch (Exception e){

        }
    }
    @Override
    public void onRefresh() {
        loadMoreView.reload();
    }

    @Override
    public List getData(int page) {
        try{
            Map<String,String> params=new HashMap<>();
            params.put("limit", SysConstant.PAGE_LIMIT);
            // The server's pages start at 1, so getData(0) requests page 1.
            params.put("page",(page+1)+"");
            params.put("userId",getCurrentUserId());
            params.put("type",this.params.get("type"));
            // This form of doPost returns the ActionResult directly instead of through a listener.
            ActionResult result= HttpUtil.doPost("apiUserMoney/findUserMoneyList", params);
            if(page==0){
                // On the first page, the data count is set to 999999 before any results are read.
                loadMoreView.setDataCount(999999);
            }
            if(result.getResultList()!=null&&result.getResultList().size()>0){
                for(Map<String,String> data:result.getResultList()){

                }
            }
            // Returns the server list as it is, which may be null. If an exception is thrown, an
            // empty list is returned instead.
            return result.getResultList();
        }catch (Exception e){
            e.printStackTrace();
        }


        return new ArrayList<>();
    }
}
