/*
 * Paged list of counselors loaded from apiFootprint/selectFootprintByType for the current user,
 * with footprintType "11". As the IData source, getData(index) requests page index+1 and returns
 * the rows. SmartLoadMoreView receives the list, adapter and dataList; pull-to-refresh and
 * onRefresh call its reload. Each row shows a head image, country, organisation, service count,
 * star rating and up to two products, and tapping a row opens OrgCounselorInfoActivity. onCreate
 * builds the loaders, the adapter and loadMoreView, and every other method relies on these.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounselorView extends BaseView implements IData {
    SimpleAdapter adapter;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead =null;
    AsyncLoader loaderImage =null;
    AsyncLoader loaderVideo = null;
    BaseActivity baseActivity;
    public CounselorView(Context context) {
        super(context);
        // The context must be a BaseActivity or the cast throws; this is the only constructor that
        // sets baseActivity, and onCreate passes that value to the loaders and the adapter.
        baseActivity = (BaseActivity)context;
    }
    public CounselorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public CounselorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        loaderUserHead=new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
        loaderImage=new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3,false);

        // The layout is inflated into this view itself, so the findViewById calls that follow look
        // inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);
        refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is assigned later in onCreate, but the listener can only fire after
                // onCreate has returned, so it is set by then.
                loadMoreView.reload();
            }
        });
        listView = (CustListView)findViewById(R.id.listView);
        adapter =new SimpleAdapter(baseActivity, dataList,
                R.layout.org_guwen_list_render,
                new String[]{"counselorName"},
                new int[]{R.id.txtCounselorName}){
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                View view = super.getView(position, v, parent);
                final Map<String, String> map = dataList.get(position);
                ImageView imgHead = (ImageView)view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("counselorImg"), imgHead);
                // The view argument makes setTextView look up the id inside this row and not in
                // the whole page.
                setTextView(R.id.txtCountryName, map.get("countryName"), view);
                setTextView(R.id.txtOrgName, map.get("organName"), view);
                setTextView(R.id.txtServiceUserCount, "服务"+map.get("serviceCount")+"人", view);

                OrgStarView orgStarView = (OrgStarView)view.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                // A non-numeric value such as "abc" makes parseFloat throw while the row is being
                // bound.
                orgStarView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                LinearLayout contentList = (LinearLayout)view.findViewById(R.id.contentList);
                // Both product slots are hidden first, so a recycled row with fewer products does
                // not keep slots from its previous item; contentList must have at least two
                // children.
                contentList.getChildAt(0).setVisibility(View.GONE);
                contentList.getChildAt(1).setVisibility(View.GONE);
                List<Map<String, String>> productList = ToolUtil.jsonToList(map.get("productVoList"));
                // show at most the first two products
                if(productList!=null && productList.size()>0){
                    for(int i=0;i<productList.size();i++){
                        contentList.getChildAt(i).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtProductTitle, productList.get(i).get("title"), contentList.getChildAt(i));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productList.get(i).get("price")), contentList.getChildAt(i));
                        // The loop stops after index 1. With three products, slots 0 and 1 are
                        // filled and the third product is ignored; with one product, slot 1 stays
                        // hidden.
                        if(i==1){break;}
                    }
                }

                view.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // counselorId is read from the map captured for this position, so a
                        // recycled view opens the counselor it currently shows.
                        OrgCounselorInfoActivity.start(baseActivity, map.get("counselorId"));
                    }
                });
                return view;
            }
        };
        // The adapter and SmartLoadMoreView share the same dataList instance, so rows added to
        // that list are the rows the adapter shows.
        loadMoreView=new SmartLoadMoreView(this,baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }
    @Override
    public void onRefresh() {
        // loadMoreView stays null until onCreate has run, so a refresh before that does nothing.
        if(loadMoreView!=null) {
            loadMoreView.reload();
        }
    }
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // Any exception is ignored here, for example listView still being null before onCreate, so
        // the visibility switch is simply skipped.
        try{
            if(dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        }catch (Exception err){}
    }

    @Override
    public List getData(int index){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageNum is one-based: index 0 sends "1" and index 2 sends "3".
            map.put("pageNum", (index + 1) + "");
            map.put("userId", getCurrentUserId());
            map.put("footprintType", "11");
            ActionResult actionResult = HttpUtil.doPost("apiFootprint/selectFootprintByType", map);
            // Only the first page resets the data count, and it does so before the result is
            // checked, so a failed first request also resets it.
            if (index == 0) {
                loadMoreView.setDataCount(999999);
            }
            if(actionResult.getResultList() != null && actionResult.getResultList().size() > 0){
                for (Map<String, String> m : actionResult.getResultList()) {
                }
            }
            // The server's list is returned as it is; any exception, such as a network failure,
            // returns an empty list.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
