/*
 * Drives an organisation's product search screen: a category grid, a search box and a two-column
 * staggered list that pages results through SmartRecycleLoadMoreView. Category choices, the search
 * button and clearing the box all change the shared type and txtSearch state, then call
 * loadMoreView.reload(), which leads to getData building its request from that state.
 * notifyDataSet swaps the list for the no-result panel after each load. The follow button toggles
 * the isFocus flag in the intent data map and hands the updated map back with
 * RESULT_CODE_FOCUS_CHANGE.
 */
package com.lorrorix.kingsuper.activity.org;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgInfoSearchActivity extends BaseActivity {

    /**
     * Result code passed with the updated data map after a follow or unfollow succeeds.
     */
    public static final int RESULT_CODE_FOCUS_CHANGE = 3233423;

    User user;
    UserInfo userInfo;

    OrgRecyclerAdapter adapter;

    SmartRecycleLoadMoreView loadMoreView;

    private SmartRefreshLayout refreshLayout;

    //存放推荐分类
    List<Map<String,String>> tuijianList = new ArrayList<Map<String, String>>();

    EditText txtSearch;

    ImageView imgClear;

    int screenWidth = 0;

    LinearLayout contentTuiJian;

    RecyclerView listView; //列表对象
    /**
     * Intent data for the organisation; its isFocus entry ("1" for followed) is read and rewritten
     * by guanzhu and initView.
     */
    public Map<String,String> data;
    public Organ org; //需要查看的机构信息
    List<Map<String,String>> dataList = new ArrayList<Map<String, String>>(); //列表对象

    AsyncLoader loaderUserHead = null; //图片异步加载对象
    AsyncLoader loaderImage = null; //图片异步加载对象
    AsyncLoader loaderVideo = null; //视频异步加载对象

    int dp10 = 0; //10dp

    /**
     * Category id sent as productCategory in getData; set from a category's spId and reset to ""
     * when the search box becomes empty.
     */
    String type = ""; //搜索分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建Activity
        data = getIntentData();
        org = new Organ(data);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        setContentView(R.layout.org_info_search);

        //机构名称
        setTextView(R.id.txtOrgName, org.getName());

        //内容搜索框
        txtSearch = findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box drops the chosen category and shows the category grid tip
                // again, so the next reload searches without either filter.
                if(ToolUtil.stringIsNull(txtSearch.getText().toString())){
                    type = "";
                    findViewById(R.id.contentTuiJianTip).setVisibility(View.VISIBLE);
                    imgClear.setVisibility(View.GONE);
                }else{
                    imgClear.setVisibility(View.VISIBLE);
                }
            }
        });
        imgClear = findViewById(R.id.imgClear);
        contentTuiJian = findViewById(R.id.contentTuiJian);
        screenWidth = ToolUtil.getScreentWidth(this);

        //获取推荐分类列表
        Map<String,String> param = new HashMap<String, String>();
        param.put("spType","1");
        param.put("zoneType","3");
        // Category list loads asynchronously, and the grid is built only after it arrives; on
        // failure the grid stays empty and the server message is shown.
        HttpUtil.doPost("apiPlaceholder/findPlaceholderByType", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    tuijianList = result.getResultList();
                    //初始化分类视图
                    initType();
                }else{
                    showToast(result.getMessage());
                }
            }
        });

        listView = findViewById(R.id.listView);

        //下拉刷新视图
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled, and the header listener below also closes the header
        // whenever it is dragged, so refresh never starts from a pull.
        refreshLayout.setEnableRefresh(false); //是否开启刷新
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener(){
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if(isDragging){
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        // 刷新加载事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //下拉刷新
                loadMoreView.reload();
            }
        }); //下拉刷新监听

        //图片效果器
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);

        //两列瀑布流
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        adapter = new OrgRecyclerAdapter(this, dataList);
        // adapter and loadMoreView share dataList, so pages loaded through getData appear in the
        // list that notifyDataSet checks.
        loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /*
     * 选择分类
     */
    public void setType(View view){
        // The tag holds the item's index in tuijianList, set in initType, so it must still match
        // the list that built the grid.
        int index = Integer.parseInt(view.getTag().toString());
        type = tuijianList.get(index).get("spId");
        //隐藏分类提示
        findViewById(R.id.contentTuiJianTip).setVisibility(View.GONE);
        //搜索内容
        loadMoreView.reload();
    }

    /*
     * 关注、取消关注事件
     */
    public void guanzhu(View view){
        // A flag of exactly "1" means followed; null or any other value takes the follow branch.
        if(data.get("isFocus") != null && data.get("isFocus").equals("1")){
            //取消关注
            Map<String,String> param = new HashMap<String, String>();
            param.put("ffUserId",data.get("userId")); //机构用户id
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        showToast("已取消关注");
                        data.put("isFocus","0");
                        // The map returned with the result code already carries the new isFocus
                        // value, and initView then switches the visible button to match.
                        setResult(RESULT_CODE_FOCUS_CHANGE, data);
                        initView();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }else{
            //关注
            Map<String,String> param = new HashMap<String, String>();
            param.put("ffUserId",data.get("userId")); //机构用户id
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        showToast("关注成功");
                        data.put("isFocus","1");
                        setResult(RESULT_CODE_FOCUS_CHANGE, data);
                        initView();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    //清空搜索框
    public void clearTxt(View view){
        // Setting empty text triggers afterTextChanged, which clears type, shows the tip and hides
        // the clear icon; it does not reload the list.
        txtSearch.setText("");
    }

    /*
     * 列表数据刷新后，预处理
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try{
            // A non-empty dataList shows the list; an empty one hides it and shows the no-result
            // panel.
            if(dataList.size() > 0){
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        }catch(Exception e){

        }
    }

    /*
     * 初始化分类视图
     */
    private void initType(){
        LinearLayout layout = null;
        for(int i=0; i<tuijianList.size(); i++){
            // Items go four per row, and g also picks one of four background drawables; for
            // example item 5 gives g = 1, lands second in the second row and gets background 2.
            int g = i % 4; //0：新建行
            if(g == 0){
                //新建一行
                layout = new LinearLayout(this);
                // Each row is a quarter of the screen width tall, so its four equal-weight cells
                // come out roughly square.
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth/4));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                contentTuiJian.addView(layout);
            }
            //新建分类项
            View rootView = getLayoutInflater().inflate(R.layout.org_info_search_tuijian_item, null);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1));
            //设置分类名称
            TextView txtView = getTextView(R.id.txtDesc, rootView);
            String content = tuijianList.get(i).get("content1");
            // The name is split after its second character, so "ABCD" shows as "AB" over "CD";
            // content1 must be at least two characters long or substring throws.
            txtView.setText(content.substring(0,2) + "\r\n" + content.substring(2));
            //设置tab背景
            txtView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4/4*3, screenWidth/4/4*3));
            if(g == 0){
                txtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_org_search_item_bg_1));
            }else if(g == 1){
                txtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_org_search_item_bg_2));
            }else if(g == 2){
                txtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_org_search_item_bg_3));
            }else if(g == 3){
                txtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_org_search_item_bg_4));
            }
            rootView.setClickable(true);
            rootView.setTag(i);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setType(view);
                }
            });
            // layout is never null here because the first pass, i = 0, always creates a row.
            layout.addView(rootView);

        }
    }

    //界面展示
    private void initView(){
        try{
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
            // Both buttons are hidden first, then exactly one is shown, with the "followed" button
            // used only when isFocus equals "1".
            if(ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")){
                //已关注
                findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
            }else{
                //未关注
                findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * 根据条件搜索
     */
    public void search(View view){
        //隐藏分类提示
        findViewById(R.id.contentTuiJianTip).setVisibility(View.GONE);
        // Hides both panels before reloading so neither shows while results load; notifyDataSet
        // decides afterwards which to display.
        findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        //搜索
        loadMoreView.reload();
    }

    /*
     * 回调方法：获取列表数据
     * @param pageIndex 加载页码
     */
    @Override
    public List getData(int pageIndex) {
        List<Map<String,String>> resultList = null;
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // Page numbers sent to the server start at 1, so pageIndex 0 is sent as "1".
            param.put("pageNum", (pageIndex + 1) + "");
            param.put("userId",getCurrentUserId()); //当前用户编号
            // Each query combines the organisation, the chosen category and the current text in
            // the search box, so changing either filter needs a reload to take effect.
            param.put("organId",org.getOrgId()); //机构
            param.put("productCategory", type); //搜索分类
            param.put("name",txtSearch.getText().toString()); //搜索名称
            ActionResult result = HttpUtil.doPost("apiProduct/searchOrganUnderProduct", param);
            // The data count is reset only when the first page is loaded.
            if(pageIndex == 0) loadMoreView.setDataCount(999999);

            if(result.getResultList() != null && result.getResultList().size() > 0){
                for(Map<String,String> dataRow : result.getResultList()){
                }
            }
            resultList = result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the request yields an empty list rather than an exception, which
            // notifyDataSet then shows as no results.
            resultList = new ArrayList<Map<String, String>>();
        }
        return resultList;
    }
}
