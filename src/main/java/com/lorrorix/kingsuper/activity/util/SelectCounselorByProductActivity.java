/*
 * Shows a paged list of counselors for the product in the "productId" extra and returns the chosen
 * row to the caller. The adapter and SmartLoadMoreView share dataList, and the refresh layout's
 * pull gesture reloads through the load-more view. getData posts one page request per call, and
 * notifyDataSet shows either the list or the empty-state view. A row tap copies that row's fields
 * into the result intent and finishes with RESULT_CODE_SELECT_OK.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCounselorByProductActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    /**
     * The single list that both the adapter and loadMoreView use; getView indexes it by position,
     * so it must match what the adapter displays.
     */
    List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    User user;
    UserInfo userInfo;

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    /**
     * It has the same value as SelectCounselorActivity's code, so a caller cannot tell the two
     * screens apart by result code alone.
     */
    public static final int RESULT_CODE_SELECT_OK = 342342334;
    String productId = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_product_list);
        setTextView(R.id.txtTitle,"选择顾问");
        setTextView(R.id.txtNoData,"暂无顾问信息");

        // getStringExtra yields null when no "productId" was passed, and that null is then posted
        // as the productId field.
        productId = getIntent().getStringExtra("productId");
        this.userInfo = this.getCurrentUserInfo();
        this.user = this.getCurrentUser();
        this.listView = (CustListView)findViewById(R.id.listView);

        refreshLayout =  (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // The listener calls loadMoreView, which is assigned only later in onCreate; it runs on a
        // user gesture, after onCreate has finished.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        this.loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        this.loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        // Only organName and counselorName are bound by SimpleAdapter; the star rating, avatar and
        // click are handled in getView.
        adapter = new SimpleAdapter(this,
                dataList,
                R.layout.public_select_counselor_list_render,
                new String[]{"organName","counselorName"},
                new int[]{R.id.txtOrgName,R.id.txtCounselorName}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String,String> map = dataList.get(position);
                OrgStarView starView = (OrgStarView)view.findViewById(R.id.starView);
                try {
                    // A missing or non-numeric valStar throws, and the star view is cleared for
                    // that row.
                    starView.setValue(Double.parseDouble(map.get("valStar")));
                }catch(Exception e){
                    starView.setValue(0);
                }
                ImageView logo = (ImageView)view.findViewById(R.id.imgLogo);
                // The avatar comes from the key "counelorImg"; when that key is absent, the loader
                // receives null.
                loaderUserHead.displayImage(map.get("counelorImg"),logo);
                // The click handler is replaced on each bind, so a reused row view always returns
                // the map of its current position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // All fields of the row are copied as string extras under their own names,
                        // for example organName and counselorName.
                        for(String key : map.keySet()){
                            intent.putExtra(key,map.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK,intent);
                        finish();
                    }
                });
                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        if(this.dataList!=null && this.dataList.size()>0){
            listView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            this.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int page) {

        try {
            Map<String, String> postData = new HashMap<String, String>();
            postData.put("pageSize", SysConstant.PAGE_LIMIT);
            // Converts the zero-based page index to the server's one-based pageNum: page 0 is sent
            // as "1", and page 1 as "2".
            postData.put("pageNum", (page+1)+"");
            postData.put("productId", this.productId);
            ActionResult result = HttpUtil.doPost("apiCounselor/getCounselorListByProductId", postData);
            if(result.getResultList()!=null && result.getResultList().size()>0){
                for(Map<String,String> map : result.getResultList()){
                }
            }
            if(page == 0 ){
                // total is unknown: a large count keeps paging enabled while the first page has data
                if(result.getResultList()!=null && result.getResultList().size()>0){
                    loadMoreView.setDataCount(999999);
                }else {
                    loadMoreView.setDataCount(0);
                }
            }
            // Can return null, because the checks above allow a null result list.
            return result.getResultList();
        } catch (Exception e) {
            // Any exception in the request or result handling gives an empty list to the caller.
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
