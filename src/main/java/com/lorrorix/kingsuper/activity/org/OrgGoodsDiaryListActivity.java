/*
 * Loads and shows a paged, two-column staggered list of diary entries for one organ, counselor,
 * sport user or product, chosen by the "showType" intent extra. onCreate rebuilds the four models
 * from JSON extras and fills the rating header from the first one that has an id. It then wires
 * the filter view, the image loaders and a SmartRecycleLoadMoreView around the shared dataList.
 * getData posts one page request with the selected filter index, and notifyDataSet refills the
 * filter options from the last response and switches between the list and the no-result view.
 */
package com.lorrorix.kingsuper.activity.org;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordRecycleView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品/机构/教练/运动人 体验日记
 */
public class OrgGoodsDiaryListActivity extends BaseActivity {
    CoordRecycleView listView;
    DynamicStaggeredGridAdapter adapter;
    /**
     * The same list instance goes to both the adapter and the load-more view, and notifyDataSet
     * reads its size to pick the list or the empty view.
     */
    List<Map<String,String>>  dataList =new ArrayList<>();
    SmartRecycleLoadMoreView loadMoreView;
    /**
     * Each of the three loaders is created in onCreate with its own placeholder drawable; only the
     * user-head loader passes true as its third argument.
     */
    AsyncLoader loaderUserHead=null;
    AsyncLoader loaderImage=null;
    AsyncLoader loaderVideo=null;
    int screenWidth =0;
    /**
     * 10dp converted to pixels for this screen, set in onCreate.
     */
    int dp10=0;
    private SmartRefreshLayout refreshLayout;
    OrgAboutKeywordView contentFilterDiary;//日记筛选条件
    //查看类型:1:机构,2:教练,3:运动人,4:产品
    String showType="";
    public static final String SHOW_TYPE_ORGAN="1";//查看类型:1:机构
    public static final String SHOW_TYPE_COUNSELOR="2";//2:教练
    public static final String SHOW_TYPE_SPORT_USER="3";//3:运动人
    public static final String SHOW_TYPE_PRODUCT="4";//4:产品
    /**
     * Collects every non-empty smdVideo across all pages fetched, and is never cleared.
     */
    List<String> videoPathList =new ArrayList<>();
    /**
     * Maps userId to nickname for mentioned users; it is handed to the adapter and keeps growing
     * across pages, with a repeated userId overwriting the earlier nickname.
     */
    Map<String,String> atUserNames =new HashMap<>();
    /**
     * These four models are built in onCreate even when their extra is absent; only a non-empty id
     * marks the one in use.
     */
    Product product;
    Organ organ;
    SportUser sportUser;
    Counselor counselor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_goods_diary_list);

        showType = getIntent().getStringExtra("showType");
        // The return keeps the rest of setup from running on an activity that is already
        // finishing.
        if(ToolUtil.stringIsNull(showType)){
            showToast("showType不能为空");
            finish();
            return;
        }

        product = new Product(ToolUtil.jsonToMap(getIntent().getStringExtra("product")));
        organ = new Organ(ToolUtil.jsonToMap(getIntent().getStringExtra("organ")));
        sportUser = new SportUser(ToolUtil.jsonToMap(getIntent().getStringExtra("sportUser")));
        counselor = new Counselor(ToolUtil.jsonToMap(getIntent().getStringExtra("counselor")));

        View headView =findViewById(R.id.headView);
        // Priority is organ, then counselor, then sport user; product has no branch, so for
        // products the header keeps its layout defaults.
        if(organ!=null && ToolUtil.stringNotNull(organ.getOrgId())) {
            setTextView(R.id.txtValStar, "" + organ.getValStar().floatValue(), headView);
            setTextView(R.id.txtValProfessional, "" + organ.getValProfessional().floatValue(), headView);
            setTextView(R.id.txtValService, "" + organ.getValService().floatValue(), headView);
            setTextView(R.id.txtValPrice, "" + organ.getValPrice().floatValue(), headView);
            OrgStarView orgStarView =(OrgStarView) headView.findViewById(R.id.starView);
            orgStarView.setItemClickable(false);
            orgStarView.setValue(organ.getValStar());
        }else if(counselor!=null && ToolUtil.stringNotNull(counselor.getCounselorId())){
            setTextView(R.id.txtValStar, "" + counselor.getValStar().floatValue(), headView);
            // Counselors fill the professional slot from valMajor and hide the price row, since
            // they have no price rating here.
            setTextView(R.id.txtValProfessional, "" + counselor.getValMajor().floatValue(), headView);
            setTextView(R.id.txtValService, "" + counselor.getValService().floatValue(), headView);
            headView.findViewById(R.id.contentPrice).setVisibility(View.GONE);
            OrgStarView orgStarView =(OrgStarView) headView.findViewById(R.id.starView);
            orgStarView.setItemClickable(false);
            orgStarView.setValue(counselor.getValStar());
        }else if(sportUser!=null && ToolUtil.stringNotNull(sportUser.getSportUserId())){
            setTextView(R.id.txtValStar, "" + sportUser.getValStar().floatValue(), headView);
            setTextView(R.id.txtValProfessional, "" + sportUser.getValProfessional().floatValue(), headView);
            setTextView(R.id.txtValService, "" + sportUser.getValService().floatValue(), headView);
            setTextView(R.id.txtValPrice, "" + sportUser.getValPrice().floatValue(), headView);
            OrgStarView orgStarView =(OrgStarView) headView.findViewById(R.id.starView);
            orgStarView.setItemClickable(false);
            orgStarView.setValue(sportUser.getValStar());
        }

        //日记筛选条件
        contentFilterDiary =(OrgAboutKeywordView)findViewById(R.id.contentFilterDiary);
        // loadMoreView is only assigned further down in onCreate, but the callback dereferences it
        // only when a filter is picked.
        contentFilterDiary.setOnItemSelectListener(new OrgAboutKeywordView.OnItemSelectListener() {
            @Override
            public void onSelect(int index) {
                loadMoreView.reload();
            }
        });

        screenWidth = ToolUtil.getScreentWidth(this);
        dp10 = ToolUtil.dip2px(this,10);
        listView = (CoordRecycleView)findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        loaderUserHead=new AsyncLoader(this,R.drawable.user_head_normal,true);
        loaderImage=new AsyncLoader(this,R.drawable.default_image_01,false);
        loaderVideo =new AsyncLoader(this,R.drawable.bg_video3,false);
        // Two columns, laid out vertically.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // dataList and atUserNames are passed by reference, so changes made in getData reach the
        // adapter.
        adapter = new DynamicStaggeredGridAdapter(this,null,dataList,atUserNames);
        loadMoreView =new SmartRecycleLoadMoreView(this,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }


    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // filterDiary is still null before the first response, and it keeps its old value if a
        // later response has no filterDiary entry.
        contentFilterDiary.init(filterDiary);
        try {
            // Any exception thrown while toggling the views is swallowed.
            if(dataList.size()>0){
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}
    }
    /**
     * Filter labels, split on commas from the "filterDiary" entry of the most recent response.
     */
    String[] filterDiary;
    @Override
    public List getData(int currentPage) {
        try {
            Map<String,String> params =new HashMap<>();
            params.put("userId",getCurrentUserId());
            params.put("caseType", showType);//查看类型:1:机构,2:教练,3:运动人,4:产品
            // If showType matches none of the four constants, no "id" parameter is sent at all.
            if(showType.equals(SHOW_TYPE_PRODUCT)){
                params.put("id",product.getProductId());
            }else if(showType.equals(SHOW_TYPE_ORGAN)){
                params.put("id",organ.getOrgId());
            }else if(showType.equals(SHOW_TYPE_SPORT_USER)){
                params.put("id",sportUser.getSportUserId());
            }else if(showType.equals(SHOW_TYPE_COUNSELOR)){
                params.put("id",counselor.getCounselorId());
            }
            // The server receives the selected filter index, not its label.
            params.put("filterSum", "" + contentFilterDiary.getSelectIndex());
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // The server page number is 1-based: currentPage 0 is sent as "1".
            params.put("pageNum", (currentPage+1)+"");
            ActionResult actionResult = HttpUtil.doPost("apiDiary/findCaseListByFilter", params);
            if(currentPage==0){
                // On the first page the expected count is set to 999999.
                loadMoreView.setDataCount(999999);
            }
            try{
                // A missing key throws here, the exception is swallowed, and the previous labels
                // stay in place.
                filterDiary =actionResult.getMapList().get("filterDiary").split(",");
            }catch (Exception e){}
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for(Map map: actionResult.getResultList()){
                    if(ToolUtil.stringNotNull((String) map.get("smdVideo"))){
                        videoPathList.add((String)map.get("smdVideo"));
                    }
                    // The mentioned users arrive as a JSON string inside each row and are parsed
                    // into a list of maps.
                    List<Map<String,String>> atList = ToolUtil.jsonToList((String)map.get("atUserVoList"));
                    String atUserIds="";
                    if(atList!=null && atList.size()>0){
                        String ids ="";
                        // Example: userIds 7 and 9 build "7,9," and the substring drops the
                        // trailing comma, giving "7,9"; an empty or missing list leaves atUserIds
                        // as "".
                        for(int i=0;i<atList.size();i++){
                            atUserNames.put(atList.get(i).get("userId"),atList.get(i).get("userNickName"));
                            ids +=atList.get(i).get("userId")+",";
                        }
                        atUserIds = ids.substring(0,ids.length()-1);
                    }
                    // Each row gets atUserIds written straight into it, with "" when nobody is
                    // mentioned.
                    map.put("atUserIds",atUserIds);
                }
            }
            // This returns null when the response has no result list; any exception earlier falls
            // through to an empty list instead.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }


}
