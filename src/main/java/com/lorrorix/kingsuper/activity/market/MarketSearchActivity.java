/*
 * Search screen with a text box, a clear button, a stored history of up to three terms, and the
 * same four tab pages as the nearby list but without nearbyFlag. submit checks the text and moves
 * it to the front of historyList. It then stores that list as JSON through DataUtil under
 * DATA_KEY_HISTORY_LIST, rebuilds the history chips through initHistory and refreshes every page.
 * The keyboard opens shortly after the screen starts and is hidden when leaving it.
 */
package com.lorrorix.kingsuper.activity.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.benxiao.OtherView;
import com.lorrorix.kingsuper.activity.defaultPageNew.benxiao.XianZhiView;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketSearchActivity extends BaseActivity
{


    LinearLayout contentMenu;
    public EditText txtSearch;
    private CustViewPager viewPager;
    /**
     * Storage key for the history JSON, which initHistory reads and submit and deleteHistory
     * write.
     */
    private String DATA_KEY_HISTORY_LIST = "market.search.history.list";//历史记录保存
    private List<BaseView> viewList = new ArrayList<>();//下面tab
    /**
     * Each entry is a map with a single "labelName" key; initHistory replaces the whole list with
     * what it parses from storage.
     */
    List<Map<String, String>> historyList = new ArrayList<>();//历史记录
    List<Map<String, String>> hotList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_search);
        contentMenu = (LinearLayout) findViewById(R.id.contentMenu);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        //搜索的文本框输入字符变化时
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
            // Empty text hides the clear button and shows the search-info panel. Typing only shows
            // the button and leaves the panel as it is; submitting is what hides it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入框有内容，显示清除按钮；输入框无内容，显示搜索历史
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                    findViewById(R.id.contentSearchInfo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }
        });
        //编辑动作的监听器
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An action counts when it comes with no key event or with a key-down event; the
                // key-up is ignored. Returning false on empty input leaves the editor's default handling in
                // place.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                        showToast("请输入搜索内容");
                        return false;
                    }
                    // The panel and keyboard are hidden before submit(null), which checks for
                    // empty text again on its own.
                    findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                    hideInput(txtSearch);
                    submit(null);
                    return true;
                }
                return false;
            }
        });

        //延迟弹出软键盘
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs about 500 ms after onCreate, on the thread that created the Handler, so the
                // keyboard is requested once that delay has passed.
                showInput(txtSearch);
            }
        }.sendEmptyMessageDelayed(0, 500);

        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        // Same four pages and sfmType values as the nearby list, without nearbyFlag.
        viewList.add(new XianZhiView(this).setPageTitle("校园闲置"));
        viewList.add(new OtherView(this).setPageTitle("失物招领").addParam("sfmType", "3"));
        viewList.add(new OtherView(this).setPageTitle("跑腿业务").addParam("sfmType", "4"));
        viewList.add(new OtherView(this).setPageTitle("寻找兼职").addParam("sfmType", "5"));
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
                viewList.get(position).onRefresh();
            }
        });
        // Tabs are built before history, and the pager is already set up when changeTab(0) inside
        // initPageTitle moves it.
        initPageTitle(viewList);
        initHistory();
    }

    /**
     * 初始化历史记录
     */
    private void initHistory() {
        // Reloads from storage on every call, so what is on screen always matches the last value
        // written; the null check below covers a parse that yields nothing.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this, DATA_KEY_HISTORY_LIST));
        AutoLinefeedLayout contentHistory = (AutoLinefeedLayout) findViewById(R.id.contentHistory);
        // Old chips are removed first, so calling this again after submit or deleteHistory does
        // not duplicate them.
        contentHistory.removeAllViews();
        if (historyList != null && historyList.size() > 0) {
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);
            for (int i = 0; i < historyList.size(); i++) {
                final Map<String, String> map = historyList.get(i);
                // Tapping a chip fills the box with its label and submits it, which also moves
                // that label to the front of the history.
                final View view = getLayoutInflater().inflate(R.layout.article_search_content_info_item, null);
                setTextView(R.id.txtDesc, map.get("labelName"), view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtSearch.setText(map.get("labelName"));
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);
                        submit(null);
                    }
                });
                contentHistory.addView(view);
            }
        } else {
            findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);
        }
    }


    /**
     * Same strip-building rules as in the nearby list: indexes are kept in tags, the width is
     * weighted, the last divider is hidden, and tab 0 is selected at the end.
     */
    private void initPageTitle(List<BaseView> list) {
        contentMenu.removeAllViews();

        LinearLayout contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < list.size(); i++) {
            contentZhiShiQi.getChildAt(i).setVisibility(View.VISIBLE);
            String title = list.get(i).getPageTitle();

            View view = LayoutInflater.from(this).inflate(R.layout.app_default_page_benxiao_menu_item, null);
            setTextView(R.id.btn, title, view);
            setTextView(R.id.btnb, title, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(v);
                }
            });
            view.setTag(i);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            view.setLayoutParams(param);
            if (i == list.size() - 1) {
                view.findViewById(R.id.split).setVisibility(View.GONE);
            }
            contentMenu.addView(view);
        }
        changeTab(0);
    }


    public void setTab(View v) {//标签页点击事件
        changeTab((int) v.getTag());
    }

    /**
     * Resets all items to btn and shows btnb on the chosen one, with the same INVISIBLE indicator
     * rule; index must be valid for the strip, the indicator row and the pager.
     */
    public void changeTab(int index) {//标签页切换
        for (int i = 0; i < contentMenu.getChildCount(); i++) {
            View item = contentMenu.getChildAt(i);
            TextView textView0 = getTextView(R.id.btn, item);
            TextView textView1 = getTextView(R.id.btnb, item);
            textView1.setVisibility(View.GONE);
            textView0.setVisibility(View.VISIBLE);
        }
        View item = contentMenu.getChildAt(index);
        TextView textView0 = getTextView(R.id.btn, item);
        TextView textView1 = getTextView(R.id.btnb, item);

        textView1.setVisibility(View.VISIBLE);
        textView0.setVisibility(View.GONE);

        LinearLayout contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < viewList.size(); i++) {
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        contentZhiShiQi.getChildAt(index).setVisibility(View.VISIBLE);

        viewPager.setCurrentItem(index);//给viewpager设置当前位置的view
    }

    public void clearTxt(View v) {
        // Setting empty text triggers the TextWatcher above, which hides the clear button and
        // shows the search-info panel again.
        txtSearch.setText("");
    }

    public void deleteHistory(View view) {
        // Writes an empty value, and the reload in initHistory then hides the history section when
        // the parsed list is null or empty.
        DataUtil.putString(this, DATA_KEY_HISTORY_LIST, "");
        initHistory();
    }

    /**
     * The View argument is not read, so code can call this with null.
     */
    public void submit(View v) {
        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
            showToast("请输入搜索内容");
            return;
        }
        //将搜索内容添加到历史记录
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).get("labelName").equals(txtSearch.getText().toString())) {//如果已经存在了，就先删除，再添加到第一个
                historyList.remove(i);
                break;
            }
        }
        // A new term goes first, so [a,b,c] searched with d becomes [d,a,b,c] before the trim.
        historyList.add(0, ToolUtil.createMap("labelName", txtSearch.getText().toString()));//添加到第一个
        if (historyList.size() > 3) {//只保存3个
            // Keeps the three newest terms, so [d,a,b,c] becomes [d,a,b].
            historyList = historyList.subList(0, 3);
        }
        // Any exception while serialising or storing is swallowed; the history chips are then not
        // rebuilt, but the pages below still refresh.
        try {
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
            initHistory();
        } catch (Exception ex) {
        }
        //tab切换中的控件刷新数据
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).onRefresh();
        }
    }

    //返回关闭软件盘
    @Override
    public void finish(View v) {
        hideInput(txtSearch);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and finishes, and the key event is still passed on to
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideInput(txtSearch);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
