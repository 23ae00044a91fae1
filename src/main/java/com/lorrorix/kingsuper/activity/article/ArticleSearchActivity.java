/*
 * Runs an article search screen with a text box, a panel of recent and hot search terms, and four
 * result pages in a CustViewPager, each with its own tab button. The keyboard search action, the
 * submit callback and taps on history or hot terms all end in submit. submit moves the term to the
 * front of a history list capped at three, saves it through DataUtil as JSON, and asks each page
 * view to refresh. setTab moves the pager and restyles the tabs, while a swipe only restyles them.
 * Tab views carry tags "1" to "4" that map to pager positions 0 to 3.
 */
package com.lorrorix.kingsuper.activity.article;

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
import com.lorrorix.kingsuper.activity.article.searchPageView.HuaTiView;
import com.lorrorix.kingsuper.activity.article.searchPageView.NeiRongView;
import com.lorrorix.kingsuper.activity.article.searchPageView.SheQunView;
import com.lorrorix.kingsuper.activity.article.searchPageView.YongHuView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

public class ArticleSearchActivity extends BaseActivity {
    public EditText txtSearch;
    private CustViewPager viewPager;
    /**
     * deleteHistory overwrites the value stored under this key, and initHistory reads it back.
     */
    private String DATA_KEY_HISTORY_LIST="article.search.history.list";
    /**
     * The order of the adds in onCreate fixes which page sits at each pager position.
     */
    private List<BaseView> viewList=new ArrayList<>();
    /**
     * Each entry maps "labelName" to a search term, newest first; submit keeps at most three.
     */
    List<Map<String,String>> historyList=new ArrayList<>();
    /**
     * Replaced wholesale by the server result when the hot-label request succeeds.
     */
    List<Map<String,String>> hotList=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_search);
        txtSearch=(EditText)findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text hides the clear icon and shows the history and hot panel again;
                // non-empty text only shows the icon and leaves the panel as it was.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())){
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                    findViewById(R.id.contentSearchInfo).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Accepts the keyboard search action, or IME_NULL (the Enter key) when it carries
                // a key event. Returning false on empty input leaves the action to default
                // handling.
                if ((actionId == EditorInfo.IME_NULL&&event!=null)||actionId ==EditorInfo.IME_ACTION_SEARCH){
                    // With empty input the toast appears and false is returned, so no search runs.
                    if (ToolUtil.stringIsNull(txtSearch.getText().toString())){
                        showToast("请输入搜索内容");
                        return false;
                    }else {
                        // The panel and keyboard are hidden here as well as inside submit, because
                        // submit is also called from other places.
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);
                        submit(null);
                    }
                    return true;
                }
                return false;
            }
        });

        // The Handler is created on the main thread in onCreate, so the keyboard is shown there
        // about half a second after the screen is built.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtSearch);
            }
        }.sendEmptyMessageDelayed(0,500);

        viewPager=(CustViewPager)findViewById(R.id.viewPager);
        // Positions follow the add order: 0 is NeiRongView through 3 is SheQunView, matching
        // btnTab1 to btnTab4.
        viewList.add(new NeiRongView(this));
        viewList.add(new HuaTiView(this));
        viewList.add(new YongHuView(this));
        viewList.add(new SheQunView(this));
        // The callback calls changeTab rather than setTab, so a swipe restyles the tabs without
        // calling setCurrentItem again.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    changeTab(findViewById(R.id.btnTab1));
                }else if (position==1){
                    changeTab(findViewById(R.id.btnTab2));
                }else if (position==2){
                    changeTab(findViewById(R.id.btnTab3));
                }else if (position==3){
                    changeTab(findViewById(R.id.btnTab4));
                }
            }
        });
        // Must follow viewPager.init, because setTab moves the pager; this opens the screen on the
        // first page.
        setTab(findViewById(R.id.btnTab1));
        initHistory();

        Map<String,String> hotParams=new HashMap<>();
        // Asks for the first page of up to 15 hot labels.
        hotParams.put("page","0");
        hotParams.put("limit","15");
        hotParams.put("userId",getCurrentUserId());
        HttpUtil.doPost(
                "apiArticle/findSearchHotLabel",
                hotParams,
                new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()){
                            AutoLinefeedLayout contentHot=(AutoLinefeedLayout)findViewById(R.id.contentHot);
                            // Old hot tags are removed before the new ones are added, so only the
                            // latest result is shown.
                            contentHot.removeAllViews();
                            hotList=result.getResultList();
                            for (int i=0;i<hotList.size();i++){
                                final Map<String,String> map=hotList.get(i);
                                View view=getLayoutInflater().inflate(R.layout.article_search_content_info_item,null);
                                setTextView(R.id.txtDesc,map.get("labelName"),view);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // setText fires onTextChanged, which shows the clear icon
                                        // before the search runs.
                                        txtSearch.setText(map.get("labelName"));

                                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                                        hideInput(txtSearch);

                                        submit(null);
                                    }
                                });
                                contentHot.addView(view);
                            }
                        }else {
                            showToast(result.getMessage());
                        }
                    }
                });
    }

    private void initHistory(){
        // When the result is null or empty, the history section is hidden rather than shown with
        // no items.
        historyList=ToolUtil.jsonToList(DataUtil.getString(this,DATA_KEY_HISTORY_LIST));
        AutoLinefeedLayout contentHistory=(AutoLinefeedLayout)findViewById(R.id.contentHistory);
        contentHistory.removeAllViews();
        if (historyList!=null&&historyList.size()>0){
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);
            for (int i=0;i<historyList.size();i++){
                final Map<String,String> map=historyList.get(i);
                View view=getLayoutInflater().inflate(R.layout.article_search_content_info_item,null);
                setTextView(R.id.txtDesc,map.get("labelName"),view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txtSearch.setText(map.get("labelName"));

                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);

                        submit(null);
                    }
                });
                contentHistory.addView(view);
            }
        }else {
            findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);
        }
    }

    /**
     * 选中标签
     * @param view 标签view
     * */
    public void setTab(View view){
        changeTab(view);
        // Tags are 1-based and pager positions 0-based; for example btnTab3 with tag "3" selects
        // position 2.
        viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString())-1);
    }
    /**
     * 选中标签
     * @param view 标签view
     * */
    public void changeTab(View view){
        // All normal tabs are shown and their "b" twins hidden, then only the chosen index is
        // swapped; for tab 2, btnTab2 goes GONE and btnTab2b VISIBLE.
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        findViewById(R.id.btnTab4b).setVisibility(View.GONE);

        LinearLayout contentZhiShiQi=(LinearLayout)findViewById(R.id.contentZhiShiQi);
        // INVISIBLE keeps each indicator's space in the row, so the indicators stay aligned under
        // their tabs; child tabIndex-1 is then made visible.
        for (int i=0;i<contentZhiShiQi.getChildCount();i++){
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        int tabIndex=Integer.parseInt(view.getTag().toString());
        contentZhiShiQi.getChildAt(tabIndex-1).setVisibility(View.VISIBLE);

        if (tabIndex==1){
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        }else if (tabIndex==2){
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        }else if(tabIndex==3){
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        }else if(tabIndex==4){
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        }
    }

    public void clearTxt(View view){
        // The resulting onTextChanged hides the clear icon and shows the history and hot panel
        // again.
        txtSearch.setText("");
    }

    public void deleteHistory(View view){
        // Overwriting the stored list and reloading leaves the history section hidden.
        DataUtil.putString(this,DATA_KEY_HISTORY_LIST,"");
        initHistory();
    }

    public void submit(View view){
        if (ToolUtil.stringIsNull(txtSearch.getText().toString())){
            showToast("请输入搜索内容");
            return;
        }
        // The results lie under the history and hot-search panel, so a search hides it.
        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);

        // A matching term is removed first, so repeating a search moves it to the front instead of
        // listing it twice; for example [a,b,c] searched for b gives [b,a,c].
        for (int i=0;i<historyList.size();i++){
            if (historyList.get(i).get("labelName").equals(txtSearch.getText().toString())){
                historyList.remove(i);
                break;
            }
        }
        historyList.add(0, ToolUtil.createMap("labelName", txtSearch.getText().toString()));

        // 只保留最近3条搜索记录
        if (historyList.size()>3){
            // Keeps the three newest terms; for example [d,a,b,c] becomes [d,a,b].
            historyList=historyList.subList(0,3);
        }
        // Any exception while saving or redrawing the history is swallowed, so the page refresh
        // below still runs.
        try {
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
            initHistory();
        }catch (Exception e){

        }
        for (int i=0;i<viewList.size();i++){
            // Every result page is refreshed, not only the visible one, so switching tabs after a
            // search shows results for the same term.
            viewList.get(i).onRefresh();
        }
    }

    @Override
    public void finish(View view) {
        // The keyboard is hidden before the activity closes.
        hideInput(txtSearch);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hides the keyboard and calls finish, and the event is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideInput(txtSearch);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
