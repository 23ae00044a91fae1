/*
 * Shows a paged list of popular community events fetched from
 * apiCommunityActivity/searchHotCommunityActivity. SmartLoadMoreView drives paging over dataList
 * and the SimpleAdapter, getData supplies each page, and pull-to-refresh asks it to reload. Each
 * row shows the title, community and school names, a banner from the first thumbnail URL, the
 * community logo and a status icon. A tap opens CommunityAcInfoActivity with every field of the
 * row passed as a string extra.
 */
package com.lorrorix.kingsuper.activity.community;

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

public class CommunityAcHotListActivity extends BaseActivity {


    CustListView listView;
    SmartLoadMoreView loadMoreView;
    List<Map<String,String>> dataList = new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * One loader for community logos and one for banner images, each with its own placeholder
     * drawable.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_ac_hot_list);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloading is delegated to loadMoreView, which shares dataList with the adapter.
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01,false);

        // The three keys fill three TextViews by position; the remaining fields are bound by hand
        // in getView.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_default_page_shequn_list_render,
                new String[]{"scaTitle","scName","schoolName"},//显示层面叶名称
                new int[]{R.id.txtScaTitle,R.id.txtTitle,R.id.txtDesc}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Reads from dataList, the same list given to the adapter and loadMoreView, so
                // positions line up.
                final Map<String, String> item = dataList.get(position);

                ImageView imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);

                // scaThumb is a comma-joined URL list; only the first URL is shown, and a value
                // with no comma is used whole.
                String images[] = item.get("scaThumb").split(",");
                loaderImage.displayImage(images[0] ,imgBanner);
                loaderUserHead.displayImage(item.get("scLogo") ,imgHead);


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommunityAcHotListActivity.this, CommunityAcInfoActivity.class);
                        // The detail screen reads all its fields from these extras, so it needs no
                        // request of its own to fill the page.
                        for(String key : item.keySet()){
                            intent.putExtra(key,item.get(key));
                        }
                        startActivity(intent);
                    }
                });

                ImageView statusImage = (ImageView) view.findViewById(R.id.imgStatus);
                // Rows are recycled through convertView, so the icon is hidden first; otherwise a
                // reused row could keep the previous item's icon when scaStatus is empty or
                // outside "1" to "4".
                statusImage.setVisibility(View.GONE);

                // Exact string compares on "1" to "4"; at most one matches, each choosing its own
                // icon.
                if(ToolUtil.stringNotNull(item.get("scaStatus")) ){
                    if(item.get("scaStatus").equals("1")){
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_shenhezhong));
                    }
                    if(item.get("scaStatus").equals("2")){
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_tongguo));
                    }
                    if(item.get("scaStatus").equals("3")){
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_weitongguo));
                    }
                    if(item.get("scaStatus").equals("4")){
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_yijieshu));
                    }
                }

                return  view;

            }
        };
        loadMoreView=new SmartLoadMoreView(this , listView,adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String,String> postData = new HashMap<String, String>();
            postData.put("pageSize", SysConstant.PAGE_LIMIT);
            postData.put("pageNum", "" + (pageIndex + 1));
            postData.put("userId",getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiCommunityActivity/searchHotCommunityActivity",postData);
            if(pageIndex==0){//第一次读取设置最大页
                // Set once, when the first page loads, to the fixed value 999999 rather than a
                // count taken from the response.
                loadMoreView.setDataCount(999999);
            }
            if(result.getResultList() != null && result.getResultList().size() > 0){
                for(Map<String,String> map : result.getResultList()){

                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
