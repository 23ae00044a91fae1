/*
 * Search screen with a query box, a panel of recent and hot search tags, and four result pages in
 * a pager. Every way of searching ends in submit: the keyboard search action, tapping a history
 * tag, tapping a hot tag, and a view-click handler. submit moves the query to the front of a
 * history of at most three terms, saves that history as JSON in preferences, rebuilds the history
 * tags and calls onRefresh on every page. Tab views carry tags "1" to "4" for pager positions 0 to
 * 3. changeTab and setTab keep the tab buttons, the indicator strip and the pager in step.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.searchPage.AllDynamicView;
import com.lorrorix.kingsuper.activity.dynamic.searchPage.HuaTiView;
import com.lorrorix.kingsuper.activity.dynamic.searchPage.SheQunView;
import com.lorrorix.kingsuper.activity.dynamic.searchPage.YongHuView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicSearchActivity extends BaseActivity {

    /**
     * Preference key under which the history is saved as a JSON list of maps, each holding a
     * labelName entry.
     */
    private String DATA_KEY_HISTORY_LIST = "article.search.history.list";

    /**
     * Holds the query that submit reads; the search callers set the text here instead of passing
     * it as an argument.
     */
    public EditText txtSearch = null;

    private CustViewPager viewPager;
    /**
     * The order of adds fixes the pager positions: position 0 is the all-dynamic page, matching
     * tab 1.
     */
    private List<BaseView> viewList = new ArrayList<>();
    /**
     * Replaced from preferences by initHistory and kept most recent first.
     */
    List<Map<String,String>> historyList = new ArrayList<>();
    List<Map<String,String>> hotList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_search);

        txtSearch = (EditText)findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text hides the clear icon and brings back the history and hot
                // panel; typing only shows the icon and leaves the panel as it was.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())){
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                    findViewById(R.id.contentSearchInfo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or IME_NULL (Enter). IME_NULL needs a
                // KeyEvent with it, and without one falls through to return false.
                if (actionId==EditorInfo.IME_NULL||actionId==EditorInfo.IME_ACTION_SEARCH){
                    if (event!=null||actionId==EditorInfo.IME_ACTION_SEARCH){
                        if (ToolUtil.stringIsNull(txtSearch.getText().toString())){
                            showToast("请输入搜索内容");
                            return false;
                        }
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);
                        submit(null);
                        return true;
                    }
                }
                return false;
            }
        });

        // The Handler is created on the UI thread during onCreate, so the delayed message opens
        // the keyboard on that thread about half a second later.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtSearch);
            }
        }.sendEmptyMessageDelayed(0,500);

        viewPager = (CustViewPager)findViewById(R.id.viewPager);
        viewList.add(new AllDynamicView(this));
        viewList.add(new HuaTiView(this));
        viewList.add(new YongHuView(this));
        viewList.add(new SheQunView(this));

        // Page swipes only restyle the tabs through changeTab and don't call setTab, so the pager
        // is never asked to move to the page it is already on.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    changeTab(findViewById(R.id.btnTab1));
                } else if (position==1){
                    changeTab(findViewById(R.id.btnTab2));
                } else if (position==2){
                    changeTab(findViewById(R.id.btnTab3));
                } else if (position==3){
                    changeTab(findViewById(R.id.btnTab4));
                }
            }
        });

        // setTab both styles tab 1 and moves the pager to position 0.
        setTab(findViewById(R.id.btnTab1));


        initHistory();

        // Asks for the first page, index 0, of up to 15 hot search terms.
        Map<String,String> params = new HashMap<>();
        params.put("page","0");
        params.put("limit","15");
        params.put("userId",getCurrentUserId());

        HttpUtil.doPost("apiType/findHotSearchType", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()){
                    AutoLinefeedLayout content = (AutoLinefeedLayout)findViewById(R.id.contentHot);
                    // The container is emptied before adding tags, so a repeated result does not
                    // duplicate them.
                    content.removeAllViews();
                    hotList = result.getResultList();
                    for (int i=0;i<hotList.size();i++){
                        final Map<String,String> map = hotList.get(i);
                        // Each hot entry becomes a tag showing its stName, and tapping the tag
                        // searches for that term.
                        final View view = getLayoutInflater().inflate(R.layout.article_search_content_info_item,null);
                        setTextView(R.id.txtDesc,map.get("stName"),view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Setting the text fires the TextWatcher, which shows the clear
                                // icon for a non-empty term.
                                txtSearch.setText(map.get("stName"));
                                findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                                hideInput(txtSearch);
                                submit(null);
                            }
                        });
                        content.addView(view);
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void initHistory(){
        // The null check below covers the case where jsonToList returns null for the stored
        // string.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this,DATA_KEY_HISTORY_LIST));
        AutoLinefeedLayout content = (AutoLinefeedLayout)findViewById(R.id.contentHistory);
        // The tags are rebuilt from scratch on each call, so submit can call this again without
        // duplicates.
        content.removeAllViews();
        if (historyList!=null&&historyList.size()>0){
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);;
            for (int i=0;i<historyList.size();i++){
                final Map<String,String> map = historyList.get(i);
                View view = getLayoutInflater().inflate(R.layout.article_search_content_info_item,null);
                setTextView(R.id.txtDesc,map.get("labelName"),view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtSearch.setText(map.get("labelName"));
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);
                        submit(null);
                    }
                });
                content.addView(view);
            }
        } else {
            findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);;
        }
    }

    /**
     * The view's tag must parse as an integer from 1 to 4; tag "2" selects pager position 1.
     */
    public void setTab(View v){
        changeTab(v);
        viewPager.setCurrentItem(Integer.parseInt(v.getTag().toString()) - 1);
    }

    /**
     * Resets all four tabs to their normal button, hides every indicator child, then highlights
     * one.
     */
    public void changeTab(View v){
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        findViewById(R.id.btnTab4b).setVisibility(View.GONE);
        LinearLayout line = (LinearLayout)findViewById(R.id.contentZhiShiQi);
        for (int i=0;i<line.getChildCount();i++){
            line.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        int tag = Integer.parseInt(v.getTag().toString());
        // The indicator child index is tag minus 1, so contentZhiShiQi needs at least four
        // children in tab order.
        line.getChildAt(tag - 1).setVisibility(View.VISIBLE);

        // the selected tab swaps its normal button for the highlighted one
        if (tag==1){
            findViewById(R.id.btnTab1).setVisibility(View.GONE);;
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        } else if (tag==2){
            findViewById(R.id.btnTab2).setVisibility(View.GONE);;
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        } else if (tag==3){
            findViewById(R.id.btnTab3).setVisibility(View.GONE);;
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        } else if (tag==4){
            findViewById(R.id.btnTab4).setVisibility(View.GONE);;
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        }
    }


    public void clearTxt(View v){
        // Setting empty text fires the TextWatcher, which hides the clear icon and shows the panel
        // again.
        txtSearch.setText("");
    }

    public void deleteHistory(View v){
        // Overwrites the saved history, then rebuilds the panel from what was stored.
        DataUtil.putString(this,DATA_KEY_HISTORY_LIST,"");
        initHistory();
    }

    public void submit(View v){
        if (ToolUtil.stringIsNull(txtSearch.getText().toString())){
            showToast("请输入搜索内容");
            return;
        }
        // The results lie under the history and hot-search panel, so a search hides it.
        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
        // Removes the first entry equal to the query so it is moved to the front, not listed
        // twice.
        for (int i=0;i<historyList.size();i++){
            if (historyList.get(i).get("labelName").equals(txtSearch.getText().toString())){
                historyList.remove(i);
                break;
            }
        }
        // New terms go first. For example, history [a,b,c] with query "b" becomes [b,a,c], and
        // query "d" becomes [d,a,b,c], trimmed below to [d,a,b].
        historyList.add(0,ToolUtil.createMap("labelName",txtSearch.getText().toString()));
        if (historyList.size()>3){
            // subList returns a view backed by the longer list, and from here on historyList
            // refers to that view.
            historyList = historyList.subList(0,3);
        }

        // A failure while saving is swallowed, which also skips the history rebuild, but the pages
        // below are still refreshed.
        try {
            DataUtil.putString(this,DATA_KEY_HISTORY_LIST,ToolUtil.listToJson(historyList));
            initHistory();
        } catch (Exception ex){
        }


        // Every page is refreshed on each search, not only the page on screen.
        for (int i=0;i<viewList.size();i++){
            viewList.get(i).onRefresh();
        }

    }

    @Override
    public void finish(View v) {
        // Hides the keyboard first so it does not stay open over the previous screen.
        hideInput(txtSearch);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back the keyboard is hidden and the activity finished, and the event is still passed
        // to the superclass afterwards.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            hideInput(txtSearch);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
