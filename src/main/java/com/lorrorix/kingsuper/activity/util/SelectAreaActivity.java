/*
 * Lets the user pick an area either by browsing countries, then provinces, then cities, or by
 * searching cities by name, and returns the choice to the caller through setResult with
 * RESULT_CODE_SELECT_OK followed by finish. Countries are requested in onCreate and laid out in a
 * left column. Selecting one fetches its provinces, cached per country index in rightListMap1, and
 * its hot cities; selecting a province fetches its cities, cached per province index in
 * rightListMap, into listViewRight. Searches go through submit, which records recent terms in
 * persistent storage and reloads the paged list whose pages getData requests. The fields country
 * and province hold the current selection, which the right-list click reads.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaActivity extends BaseActivity {

    /** 搜索历史的存储键 **/
    private String DATA_KEY_HISTORY_LIST = "area.search.history.list";
    /**
     * Parsed from storage by initHistory. Each entry holds a single labelName key, newest first,
     * and submit trims the list to at most three entries.
     */
    List<Map<String,String>> historyList = new ArrayList<>();
    List<Map<String,String>> hotList = new ArrayList<>();
    public EditText txtSearch;
    /**
     * Result code sent with every selection made on this screen. The intent extras carry the
     * chosen row's keys.
     */
    public static final int RESULT_CODE_SELECT_OK = 2342321;

    LinearLayout contentCountryList;
    LinearLayout contentAreaList;
    List<Map<String,String>> countryList = new ArrayList<>();
    /**
     * Search results, shared by the adapter and loadMoreView, so both work on the same list
     * object.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    /**
     * Bound to adapterRight. SimpleAdapter keeps this list reference, so the code refills it with
     * clear and addAll rather than reassigning it.
     */
    List<Map<String,String>> currentCityList = new ArrayList<>();
    List<Map<String,String>> currentProvinceList = new ArrayList<>();
    /**
     * Province lists cached by country position in countryList. initCountry clears it because the
     * positions are only valid for the list that was laid out.
     */
    Map<Integer,List<Map<String,String>>> rightListMap1 = new HashMap<>();
    /**
     * City lists cached by province position in currentProvinceList. initProvince clears it
     * whenever the province column is rebuilt, so the cache never outlives the province list it
     * indexes.
     */
    Map<Integer,List<Map<String,String>>> rightListMap = new HashMap<>();
    /**
     * Current province and country. setProvince, setCountry and onActivityResult set them, and the
     * right-list click reads both to fill the province and country ids and names.
     */
    private Map<String,String> province;
    Map<String,String> country;
    SimpleAdapter adapterRight;

    CustListView listView;
    ListView listViewRight;
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_area);
         contentAreaList = findViewById(R.id.contentAreaList);
         contentCountryList = findViewById(R.id.contentCountryList);
        txtSearch = findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the box is emptied, the close icon is hidden and the history/hot panel
                // comes back. With text present, only the icon changes; the panel is hidden only
                // when a search actually runs.
                if(ToolUtil.stringIsNull(txtSearch.getText().toString())){
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                    findViewById(R.id.contentSearchInfo).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search runs for the search action or when a key event accompanies the action.
                // Otherwise false is returned and default editor handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyEvent != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // An empty box shows a toast and returns false, so the editor action falls
                        // through to default handling instead of searching.
                        if(!ToolUtil.stringIsNull(txtSearch.getText().toString())){
                            findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                            // 隐藏键盘
                            hideInput(txtSearch);
                            submit(null);
                            return true;
                        }else{
                            showToast("请输入搜索内容");
                            return false;
                        }
                    }
                }

                return false;
            }
        });

        // A Handler created here uses the main thread's looper, so the keyboard is raised 500 ms
        // after creation, once the layout has had time to attach.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //弹出键盘
                showInput(txtSearch);
            }
        };
        handler.sendEmptyMessageDelayed(0,500);
        // History chips are built from storage and countries are requested before the list views
        // are set up. Country selection only touches the left column and the cached lists at
        // first, so this order works.
        initHistory();
        loadCountry();
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                /**刷新处理*/
                loadMoreView.reload();
            }
        });
        // Rows from the search results show the area name followed by up to two parent names read
        // from the nested upAreaVo JSON. For example, name A with parent B, whose parent is C,
        // displays as "A，B，C".
        adapter = new SimpleAdapter(this,dataList,R.layout.public_select_base_info_list_render,new String[]{"name"},new int[]{R.id.txtDesc}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String,String> map = dataList.get(position);
                String areaName = map.get("name");
                // Each level's parent is itself a JSON string under "upAreaVo", so the walk
                // decodes one level per call.
                Map<String,String> parentMap = getUpAreaVo(map.get("upAreaVo"));
                if(parentMap!=null&&parentMap.size()>0){
                    areaName+="，"+parentMap.get("name");
                    Map<String,String> parentMap1 = getUpAreaVo(parentMap.get("upAreaVo"));
                    if(parentMap1!=null&&parentMap1.size()>0){
                        areaName+="，"+parentMap1.get("name");
                    }
                }
                setTextView(R.id.txtDesc,areaName,view);
                view.findViewById(R.id.imgRight).setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // A tapped row is treated as a city, its parent as the province and
                            // its grandparent as the country. If either level is missing, the
                            // exception is caught below and reported with a toast instead of
                            // returning a partial result.
                            Map<String,String> parentMap = getUpAreaVo(map.get("upAreaVo"));
                            Map<String,String> parentMap1 = getUpAreaVo(parentMap.get("upAreaVo"));
                            // The id and name keys are written into the row's own map, and every
                            // entry of that map is then copied into the intent.
                            map.put("cityId",map.get("id"));
                            map.put("countryId",parentMap1.get("id"));
                            map.put("provinceId",parentMap.get("id"));

                            map.put("cityName",map.get("name"));
                            map.put("countryName",parentMap1.get("name"));
                            map.put("provinceName",parentMap.get("name"));
                            Intent intent = new Intent();
                            for(String key:map.keySet()){
                                intent.putExtra(key,map.get(key));
                            }
                            setResult(RESULT_CODE_SELECT_OK,intent);
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                            showToast("数据异常");
                        }

                    }
                });
                return view;
            }

            /**
             * 上级行政区域对象
             */
            private Map<String, String> getUpAreaVo(String upAreaVoJson) {
                return ToolUtil.jsonToMap(upAreaVoJson);
            }

            /**
             * 上级行政区域名称
             */
            private String getUpAreaVoName(String upAreaVoJson){
                Map<String,String> map = getUpAreaVo(upAreaVoJson);
                if(ToolUtil.stringIsNull(map.get("name"))){
                    return "";
                }
                return map.get("name");
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView,adapter,dataList);
        loadMoreView.init(refreshLayout);

        listViewRight = (ListView) findViewById(R.id.listViewRight);
        adapterRight = new SimpleAdapter(this,currentCityList,R.layout.public_select_base_info_list_render,new String[]{"name"},new int[]{R.id.txtDesc}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String,String> map = currentCityList.get(position);
                // The click needs both country and province to be set. Normally setCountry and
                // setProvince have run by the time this list shows rows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        map.put("cityId",map.get("id"));
                        map.put("countryId",country.get("id"));
                        map.put("provinceId",province.get("id"));
                        map.put("cityName",map.get("name"));
                        map.put("countryName",country.get("name"));
                        map.put("provinceName",province.get("name"));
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
        listViewRight.setAdapter(adapterRight);
    }

    /**
     * Fetches level-3 hot areas for the current country and shows them as chips. The country field
     * must already be set, because its id is read before the request.
     */
    private void loadHotCity(){
        Map<String,String> param = new HashMap<>();
        param.put("level","3");
        param.put("pid",country.get("id"));
        param.put("langType", "zh_CN");
        HttpUtil.doPost("apiSysArea/findHotAreaList",param,new OnHttpResultListener(){
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    AutoLinefeedLayout contentHot = findViewById(R.id.contentHot);
                    contentHot.removeAllViews();
                    // Replaces the field with the server list. The chip container was already
                    // emptied above, so repeated calls do not stack chips.
                    hotList = result.getResultList();
                    for(int i=0;i<hotList.size();i++){
                        final  Map<String,String> map = hotList.get(i);
                        View view = getLayoutInflater().inflate(R.layout.article_search_content_info_item,null);
                        setTextView(R.id.txtDesc,map.get("areaName"),view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A hot item is returned with its own keys unchanged. Unlike the
                                // two list clicks, it adds no cityId, provinceId or countryId
                                // entries.
                                txtSearch.setText(map.get("areaName"));
                                findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                                // 隐藏键盘
                                hideInput(txtSearch);
                                Intent intent = new Intent();
                                for (String key : map.keySet()) {
                                    intent.putExtra(key, map.get(key));
                                }
                                setResult(RESULT_CODE_SELECT_OK, intent);
                                finish();
                            }
                        });
                        contentHot.addView(view);
                    }
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 加载国家
     */
    private void loadCountry(){


        // Level 1 under parent id 1 yields the country list. On success, initCountry builds the
        // left column and selects the first country.
        Map<String,String> param = new HashMap<>();
        param.put("pid","1");
        param.put("level","1");
        HttpUtil.doPost("apiSysArea/findByPidAndLevel",param,new OnHttpResultListener(){
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    countryList = result.getResultList();
                    initCountry();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }


    /**
     * 加载省份
     */
    private void loadProvince(Map<String,String> countryMap){

        Map<String,String> param = new HashMap<>();
        param.put("pid",countryMap.get("id"));
        param.put("level","2");
        param.put("langType", "zh_CN");
        HttpUtil.doPost("apiSysArea/findByPidAndLevel",param,new OnHttpResultListener(){
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    currentProvinceList = result.getResultList();
                    initProvince();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Rebuilds the country column. Each row's tag holds its position so setCountry(View) can map a
     * click back to countryList. With a null or empty list the column stays empty and nothing is
     * selected.
     */
    private void initCountry(){
        rightListMap1.clear();
        currentProvinceList.clear();
        contentCountryList.removeAllViews();
        if(countryList!=null&&countryList.size()>0){
            for(int i=0;i<countryList.size();i++) {
                Map<String,String> map =  countryList.get(i);
                View view = getLayoutInflater().inflate(R.layout.public_select_area_country_left_item,null);
                setTextView(R.id.txtDesc,map.get("name"),view);
                view.setTag(i);
                contentCountryList.addView(view);
            }
            setCountry(0);
        }

    }

    /**
     * Rebuilds the province column the same way and selects position 0. Clearing currentCityList
     * first keeps cities of a previous province from showing while the new ones load.
     */
    private void initProvince(){
        rightListMap.clear();
        currentCityList.clear();
        contentAreaList.removeAllViews();
        if(currentProvinceList!=null&&currentProvinceList.size()>0){
            for(int i=0;i<currentProvinceList.size();i++) {
                Map<String,String> map =  currentProvinceList.get(i);
                View view = getLayoutInflater().inflate(R.layout.public_select_area_province_left_item,null);
                setTextView(R.id.txtDesc,map.get("name"),view);
                view.setTag(i);
                contentAreaList.addView(view);
            }
            setProvince(0);
        }

    }


    /**
     * The tag is the Integer position stored by initCountry, so the cast depends on the view
     * coming from that column.
     */
    public void setCountry(View view){
        int index = (int) view.getTag();
        setCountry(index);
    }

    public void setProvince(View view){
        int index = (int) view.getTag();
        setProvince(index);
    }

    /**
     * 选择国家
     */
    private void setCountry(final int index){
        // Highlights the chosen row and resets every other row. It then shows the provinces from
        // cache, or fetches and caches them.
        country = countryList.get(index);
        for(int i=0;i<contentCountryList.getChildCount();i++){
            View view = contentCountryList.getChildAt(i);
            view.setBackgroundColor(getResources().getColor(R.color.bg_bottom_btn));
            view.findViewById(R.id.split).setVisibility(View.GONE);
            TextView txtDesc = view.findViewById(R.id.txtDesc);
            txtDesc.setTextColor(getResources().getColor(R.color.black_text));

            if(index==i){
                txtDesc.setTextColor(getResources().getColor(R.color.blue_text));
                view.findViewById(R.id.split).setVisibility(View.VISIBLE);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }

        }
        List<Map<String,String>> listMap = rightListMap1.get(index);

        if(listMap!=null&&listMap.size()>0){
            currentProvinceList.clear();
            // The cached list is copied into currentProvinceList rather than assigned, so a later
            // clear of currentProvinceList does not empty the cached entry.
            currentProvinceList.addAll(listMap);
            initProvince();
            loadHotCity();
        }else {
            Map<String,String> param = new HashMap<>();
            param.put("pid",countryList.get(index).get("id"));
            param.put("level","2");
            param.put("langType", "zh_CN");
            HttpUtil.doPost("apiSysArea/findByPidAndLevel",param,new OnHttpResultListener(){
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        // The response is cached first. If another country was selected while the
                        // request was in flight, the identity check stops it from overwriting the
                        // newer selection's provinces.
                        rightListMap1.put(index,result.getResultList());
                        if(country!=countryList.get(index)){
                            return;
                        }
                        currentProvinceList.clear();
                        currentProvinceList.addAll(rightListMap1.get(index));
                        initProvince();
                        loadHotCity();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }


    }

    /**
     * 选择地区
     */
    private void setProvince( Integer index){
        // Records the province and restyles the column. It then fills currentCityList from cache
        // or from a level-3 request, and in either path calls notifyDataSetChanged so the right
        // list redraws.
        province = currentProvinceList.get(index);
        for(int i=0;i<contentAreaList.getChildCount();i++){
            View view = contentAreaList.getChildAt(i);
            view.setBackgroundColor(getResources().getColor(R.color.bg_background));
            view.findViewById(R.id.split).setVisibility(View.GONE);
            TextView txtDesc = view.findViewById(R.id.txtDesc);
            txtDesc.setTextColor(getResources().getColor(R.color.black_text));
            if(index==i){
                txtDesc.setTextColor(getResources().getColor(R.color.blue_text));
                view.findViewById(R.id.split).setVisibility(View.GONE);
                view.setBackgroundColor(getResources().getColor(R.color.bg_background));
            }
        }
        // Reveals the right-hand city list, which is first needed once a province has been chosen.
        findViewById(R.id.contentList).setVisibility(View.VISIBLE);
        List<Map<String,String>> listMap = rightListMap.get(index);
        if(listMap!=null&&listMap.size()>0){
            currentCityList.clear();
            currentCityList.addAll(listMap);
            adapterRight.notifyDataSetChanged();
        }else {
            Map<String,String> param = new HashMap<>();
            param.put("pid",currentProvinceList.get(index).get("id"));
            param.put("level","3");
            param.put("langType", "zh_CN");
            HttpUtil.doPost("apiSysArea/findByPidAndLevel",param,new OnHttpResultListener(){
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        // Cached under the same Integer position used for the lookup above, so the
                        // next tap on this province skips the request.
                        rightListMap.put(index,result.getResultList());
                        currentCityList.clear();
                        currentCityList.addAll(rightListMap.get(index));
                        adapterRight.notifyDataSetChanged();
                    }else{
                        showToast(result.getMessage());
                    }

                }
            });
        }


    }

    /**
     * 请选择国家/地区
     */
    public void selectCountry(View view){
        // Opens the country picker with request code 100. onActivityResult checks only the result
        // code.
        Intent intent = new Intent(this,SelectAreaListActivity.class);
        intent.putExtra("level",SelectAreaListActivity.LEVEL_COUNTRY);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a country returned from the picker, the search is cleared and the name shown.
        // Provinces and hot cities then reload for it.
        if(resultCode==SelectAreaListActivity.RESULT_CODE_SELECT_OK){
            txtSearch.setText("");
            country = getIntentData(data);
            setTextView(R.id.txtCountryName,country.get("name"));
            loadProvince(country);
            loadHotCity();
        }
    }

    /**
     * 初始化历史记录
     */
    private void initHistory(){

        // History is stored as one JSON string under DATA_KEY_HISTORY_LIST. The whole chip row is
        // rebuilt from it each time, and the parent section is hidden when the list is null or
        // empty.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this,DATA_KEY_HISTORY_LIST));

        AutoLinefeedLayout contentHistory = findViewById(R.id.contentHistory);
        contentHistory.removeAllViews();
        if(historyList!=null&&historyList.size()>0){
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);

            for(int i=0;i<historyList.size();i++) {
                final Map<String,String> map = historyList.get(i);
                View view = getLayoutInflater().inflate(R.layout.article_search_content_info_item,null);
                setTextView(R.id.txtDesc,map.get("labelName"),view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chip puts its text in the box and runs the same path as a
                        // typed search. submit then moves that term to the front of the history.
                        txtSearch.setText(map.get("labelName"));
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        // 隐藏键盘
                        hideInput(txtSearch);
                        submit(null);
                    }
                });
                contentHistory.addView(view);
            }
        }else{
            findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);
        }

    }

    /**
     * 清空文本框
     */
    public void clearTxt(View view){
        txtSearch.setText("");
    }

    /**
     * 删除历史记录
     */
    public void deleteHistory(View view){
        // Overwrites the stored history and rebuilds the chip row from storage, so the section
        // follows whatever the store now holds.
        DataUtil.putString(this,DATA_KEY_HISTORY_LIST,"");
        initHistory();
    }

    /**
     * 搜索
     */
    public void submit(View view){
        if(ToolUtil.stringIsNull(txtSearch.getText().toString())) {
            showToast("请输入搜索内容");
            return;
        }
        // Removes an earlier copy of the term so it appears once, then inserts it at the front.
        // For example, [b, c, d] plus c becomes [c, b, d], and [c, b, d] plus e becomes [e, c, b]
        // after the trim to three.
        for(int i=0;i<historyList.size();i++){
            if(historyList.get(i).get("labelName").equals(txtSearch.getText().toString())) {
                historyList.remove(i);
                break;
            }
        }
        historyList.add(0,ToolUtil.createMap("labelName",txtSearch.getText().toString()));
        if(historyList.size()>3){
            historyList = historyList.subList(0,3);
        }
        try{
            // Saving and redrawing history is best-effort: an exception here is ignored, and the
            // result list still reloads below.
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
            initHistory();
        }catch (Exception e){

        }

        // Restarts paging from the first page so results for the new term replace the old ones.
        loadMoreView.reload();
    }

    @Override
    public void finish(View view) {
        hideInput(txtSearch);
        super.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back hides the keyboard and finishes this screen. The default key handling then
            // still runs.
            case KeyEvent.KEYCODE_BACK:
                // 返回键
                hideInput(txtSearch);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public List getData(int pageIndex) {
        try{
            Map<String,String> param = new HashMap<>();
            param.put("userId",getCurrentUserId());
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (pageIndex + 1) + "");
            param.put("areaName",txtSearch.getText().toString());
            param.put("langType","zh_CN");
            param.put("level","3");
            ActionResult result = HttpUtil.doPost("apiSysArea/findAreaListByName",param);
            // On the first page, the load-more view's data count is reset to 999999 before the
            // results are returned.
            if(pageIndex==0){
                loadMoreView.setDataCount(999999);
            }
            if(result.getResultList()!=null&&result.getResultList().size()>0){
                for(Map<String,String> map : result.getResultList()){
                }
            }
            return result.getResultList();
        }catch (Exception e){
            e.printStackTrace();
        }

        return new ArrayList<>();
    }
}
