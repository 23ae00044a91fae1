/*
 * Lets the user pick one label for a dynamic post: a topic, a location, a friend, a product or
 * typed free text. The choice comes from a five-page search pager, from a list of up to three
 * recent picks, or from one of four child picker screens. Each edit of the search box goes to
 * every page through ISearchTextChange, and the keyboard search action refreshes every page. Every
 * pick ends in setLabel as a string map. setLabel moves the pick to the front of the stored
 * history, copies the map into the result Intent and closes with RESULT_OK.
 */
package com.lorrorix.kingsuper.activity.dynamic.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.dynamic.select.search.AddressView;
import com.lorrorix.kingsuper.activity.dynamic.select.search.AllSearchView;
import com.lorrorix.kingsuper.activity.dynamic.select.search.AtFriendView;
import com.lorrorix.kingsuper.activity.dynamic.select.search.ISearchTextChange;
import com.lorrorix.kingsuper.activity.dynamic.select.search.ProductView;
import com.lorrorix.kingsuper.activity.dynamic.select.search.TopicTitleView;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectLabelActivity extends BaseActivity
{
    /**
     * Storage key for the history list, kept as JSON through DataUtil; clearHistory overwrites it
     * with an empty string.
     */
    private String DATA_KEY_HISTORY_LIST = "dynamic.label..search.history.list";
    /**
     * Most recent pick first, at most three entries after setLabel; initHistory replaces it with
     * the parsed stored value.
     */
    List<Map<String, String>> historyList = new ArrayList<>();

    AutoLinefeedLayout contentHistory;

    ImageView imgBlur;

    /**
     * Last location given to onLocation; it stays null until the first callback.
     */
    LocationInfo locationInfo;

    private CustViewPager viewPager;

    /**
     * Position in this list is the pager page index and matches tab tag index + 1; every entry
     * must implement ISearchTextChange, because onTextChanged casts each one.
     */
    private List<BaseView> viewList = new ArrayList<>();

    public EditText txtSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_select_label);
        contentHistory = (AutoLinefeedLayout) findViewById(R.id.contentHistory);
        imgBlur = (ImageView) findViewById(R.id.bgMine);
        imgBlur.setImageDrawable(ImageDealActivity.bitmapMoHu);
        // Must run after contentHistory is assigned, since initHistory clears and fills it.
        initHistory();

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An empty box hides the clear button and shows the contentSearchInfo panel again;
                // typing only shows the clear button, and the panel is hidden only by the editor
                // search action.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString()))
                {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                    findViewById(R.id.contentSearchInfo).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
                // Every page gets the current text on each edit, including the empty string after
                // clearing.
                for (int i = 0; i < viewList.size(); i++)
                {
                    ((ISearchTextChange) viewList.get(i)).onChange(txtSearch.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // 点击键盘回车
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Action id 0 is EditorInfo.IME_ACTION_UNSPECIFIED, which arrives for a plain
                // Enter key rather than a soft-keyboard action.
                if (actionId == 0 || actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // The search runs for the keyboard search action, or when a KeyEvent comes with
                    // the action. Otherwise false is returned and default handling goes on.
                    if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        if (ToolUtil.stringIsNull(txtSearch.getText().toString()))
                        {
                            showToast("请输入搜索内容");
                            // Returning false on an empty box leaves the event to default handling
                            // after the toast.
                            return false;
                        }
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);
                        // search ignores its View argument, so null is passed from here.
                        search(null);
                        return true;
                    }
                }
                return false;
            }
        });

        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        // The order of these adds sets the page order: all, topic, friend, address, product.
        viewList.add(new AllSearchView(this));
        viewList.add(new TopicTitleView(this));
        viewList.add(new AtFriendView(this));
        viewList.add(new AddressView(this));
        viewList.add(new ProductView(this));

        // Swipes only restyle the tab row through changeTab; going through setTab would set the
        // pager page again.
        viewPager.init(viewList, new CustViewPager.OnPageListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if (position == 0)
                {
                    changeTab(findViewById(R.id.btnTab1));
                }
                else if (position == 1)
                {
                    changeTab(findViewById(R.id.btnTab2));
                }
                else if (position == 2)
                {
                    changeTab(findViewById(R.id.btnTab3));
                }
                else if (position == 3)
                {
                    changeTab(findViewById(R.id.btnTab4));
                }
                else if (position == 4)
                {
                    changeTab(findViewById(R.id.btnTab5));
                }
            }
        });

        // Starts on page 0; this relies on btnTab1 having the tag "1".
        setTab(findViewById(R.id.btnTab1));
    }

    @Override
    public void onLocation(LocationInfo locationInfo, boolean isFinal)
    {
        // Kept for selectLocation, then passed on to each page.
        this.locationInfo = locationInfo;
        for (int i = 0; i < viewList.size(); i++)
        {
            viewList.get(i).onLocation(locationInfo, isFinal);
        }
    }

    public void clearHistory(View view)
    {
        // Overwrites the stored history, then initHistory reloads the field and rebuilds the chips
        // from that value.
        DataUtil.putString(this, DATA_KEY_HISTORY_LIST, "");
        initHistory();
    }

    public void createLabel(View view)
    {
        // Wraps the typed text in a map under labelName and hangs it on the view as its tag, so
        // submit treats it like a history chip. The text is not checked for emptiness here.
        view.setTag(ToolUtil.createMap("labelName", txtSearch.getText().toString()));
        submit(view);
    }

    public void clearTxt(View view)
    {
        txtSearch.setText("");
    }

    /**
     * With an empty box only a toast is shown; otherwise every page is asked to refresh.
     */
    public void search(View view)
    {
        if (ToolUtil.stringIsNull(txtSearch.getText().toString()))
        {
            showToast("请输入搜索内容");
            return;
        }
        for (int i = 0; i < viewList.size(); i++)
        {
            viewList.get(i).onRefresh();
        }
    }

    /**
     * Tab tags are "1" to "5" and pages are 0 to 4, so tag "3" selects page 2, the AtFriendView.
     */
    public void setTab(View view)
    {
        changeTab(view);
        viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()) - 1);
    }

    /**
     * Each tab has a plain view, btnTabN, and a selected view, btnTabNb. All plain views are shown
     * and all selected ones hidden, then the chosen tab swaps the pair. The indicator lines in
     * contentZhiShiQi are set INVISIBLE rather than GONE, so they keep their space. The tag must
     * be 1 to 5, and the parent must have at least that many children.
     */
    public void changeTab(View btn)
    {
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab5).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        findViewById(R.id.btnTab4b).setVisibility(View.GONE);
        findViewById(R.id.btnTab5b).setVisibility(View.GONE);

        LinearLayout parent = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View v = parent.getChildAt(i);
            v.setVisibility(View.INVISIBLE);
        }
        // Example: tag "2" shows indicator child 1, hides btnTab2 and shows btnTab2b.
        int tabIndex = Integer.parseInt(btn.getTag().toString());

        View checkLine = parent.getChildAt(tabIndex - 1);
        checkLine.setVisibility(View.VISIBLE);

        if (tabIndex == 1)
        {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        }
        else if (tabIndex == 2)
        {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        }
        else if (tabIndex == 3)
        {
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        }
        else if (tabIndex == 4)
        {
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        }
        else if (tabIndex == 5)
        {
            findViewById(R.id.btnTab5).setVisibility(View.GONE);
            findViewById(R.id.btnTab5b).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish(View v)
    {
        // Closes the keyboard before the screen goes away; used as a click handler.
        hideInput(txtSearch);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the keyboard and finishes this screen, and the key is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            hideInput(txtSearch);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initHistory()
    {
        // Rebuilt from storage each time, so the chips always match what was last saved.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this, DATA_KEY_HISTORY_LIST));

        contentHistory.removeAllViews();
        if (historyList != null && historyList.size() > 0)
        {
            for (int i = 0; i < historyList.size(); i++)
            {
                Map<String, String> map = historyList.get(i);
                View v = getLayoutInflater().inflate(R.layout.dynamic_select_label_history_item, null);
                ImageView imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
                // Keys are checked in this order: topicTitle is shown wrapped in # with no icon,
                // areaName gets the location icon, productTitle the product icon, userId shows
                // userNickName with the at icon, and labelName has no icon. A map with none of
                // these keeps the item layout's defaults.
                if (ToolUtil.stringNotNull(map.get("topicTitle")))
                {
                    setTextView(R.id.txtDesc, "#" + map.get("topicTitle") + "#", v);
                    imgIcon.setVisibility(View.GONE);
                }
                else if (ToolUtil.stringNotNull(map.get("areaName")))
                {
                    setTextView(R.id.txtDesc, map.get("areaName"), v);
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_dingwei_white));
                }
                else if (ToolUtil.stringNotNull(map.get("productTitle")))
                {
                    setTextView(R.id.txtDesc, map.get("productTitle"), v);
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_shangpin_white));
                }
                else if (ToolUtil.stringNotNull(map.get("userId")))
                {
                    setTextView(R.id.txtDesc, map.get("userNickName"), v);
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_aita_white));
                }
                else if (ToolUtil.stringNotNull(map.get("labelName")))
                {
                    setTextView(R.id.txtDesc, map.get("labelName"), v);
                    imgIcon.setVisibility(View.GONE);
                }
                // A chip click resubmits its map, which is set as the chip's tag just below so
                // submit can read it.
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        submit(v);
                    }
                });
                v.setTag(map);
                contentHistory.addView(v);
            }
        }
    }

    /**
     * Unlike setTab, the tag is used directly as the 0-based page index.
     */
    public void toTabIndex(View view)
    {
        int index = Integer.parseInt(view.getTag().toString());
        viewPager.setCurrentItem(index);
    }

    public void submit(View v)
    {
        // Unchecked cast: the view's tag must be a Map<String, String>.
        Map<String, String> map = (Map<String, String>) v.getTag();
        setLabel(map);
    }

    public void setLabel(Map<String, String> map)
    {
        // Move to front: an equal map already in the list is removed first, so a repeat pick is
        // not stored twice. Example: [A,B,C] with B picked gives [B,A,C]; with D picked it gives
        // [D,A,B,C], trimmed to [D,A,B].
        historyList.remove(map);
        historyList.add(0, map);
        if (historyList.size() > 3)
        {
            historyList = historyList.subList(0, 3);
        }
        // A failed save is ignored, so the pick is still returned to the caller.
        try
        {
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
        }
        catch (Exception e)
        {
        }

        // Every map entry becomes a string extra under the same key, so the caller reads the same
        // keys as the map holds.
        Iterator i = map.keySet().iterator();
        Intent intent = new Intent();
        while (i.hasNext())
        {
            String key = (String) i.next();
            intent.putExtra(key, map.get(key));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void selectTopicTitle(View view)
    {
        Intent intent = new Intent(this, DynamicSelectTopicTitleActivity.class);
        // All four pickers use request code 100; onActivityResult checks only the result code.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    public void selectAtFriend(View view)
    {
        Intent intent = new Intent(this, DynamicSelectAtFriendActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    public void selectLocation(View view)
    {
        // The coordinates go to the picker as "lat" and "lng" extras only when a location has been
        // received.
        Intent intent = new Intent(this, DynamicSelectLocationActivity.class);
        // Reads the coordinates last passed to onLocation, when there are any.
        if (locationInfo != null)
        {
            intent.putExtra("lat", locationInfo.getLat());
            intent.putExtra("lng", locationInfo.getLng());
        }
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    public void selectProduct(View view)
    {
        Intent intent = new Intent(this, DynamicSelectProductActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    /**
     * Adds the slide-out animation to every call of finish() on this class, including the calls
     * from setLabel and from back.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Any RESULT_OK from a picker is read as a map by getIntentData and passed to setLabel
            // whatever keys it holds, so it is saved and returned. A cancelled picker leaves this
            // screen open.
            Map<String, String> map = getIntentData(data);
            if (ToolUtil.stringNotNull(map.get("topicTitle")))
            {
            }
            else if (ToolUtil.stringNotNull(map.get("areaName")))
            {
            }
            else if (ToolUtil.stringNotNull(map.get("productLogo")))
            {
            }
            else if (ToolUtil.stringNotNull(map.get("userId")))
            {
            }
            setLabel(map);
        }
    }
}
