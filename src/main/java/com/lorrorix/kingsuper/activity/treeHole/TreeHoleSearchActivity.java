/*
 * Search screen for tree-hole posts: the user types a query or taps a recent search, and submit
 * records it in a short history stored as JSON through DataUtil before restarting the listing
 * through SmartLoadMoreView. Pages come from getData, which posts the current search text, a
 * one-based page number and the user id to apiTreeHole/findList. Rows are drawn by an overridden
 * SimpleAdapter over dataList, a list SmartLoadMoreView also holds. Row actions (praise, comment,
 * shield, report, share, open detail) work on that row's own map and redraw through
 * notifyDataSetChanged. The history panel shows while the box is empty and is hidden when a search
 * starts from the keyboard or from a history tag.
 */
package com.lorrorix.kingsuper.activity.treeHole;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.market.MarketImageContainer;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.TreeHolePingInputView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树洞
 */
public class TreeHoleSearchActivity extends BaseActivity {


    /**
     * 缓存
     */
    private String DATA_KEY_HISTORY_LIST = "treehole.search.history.list";

    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;
    /**
     * Replaced from storage on every initHistory call; after a submit it is ordered newest first
     * and has at most three entries, each a map with the single key labelName.
     */
    List<Map<String, String>> historyList = new ArrayList<>();   //历史
    List<Map<String, String>> hotList = new ArrayList<>(); //热门
    /**
     * The same list object is read by the adapter's getView and handed to SmartLoadMoreView, so
     * rows shown are exactly the maps held here.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    /**
     * Set once in onCreate and passed to every row's image container as the width available for
     * its images.
     */
    int screenWidth = 0;


    public EditText txtSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree_hole_search);


        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty box hides the clear icon and brings the search-info panel back, for
                // example after clearTxt. Typing only shows the clear icon; the panel stays until
                // a search is started.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())) { //显示搜索信息
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                    findViewById(R.id.contentSearchInfo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) { //键盘搜索事件
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search is handled on a keyboard action, which has a null event, or on
                    // the key-down of a hardware key. Otherwise false is returned and the editor's
                    // default handling runs.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                            showToast("请输入搜索内容");
                            return false;
                        }
                        // The panel and keyboard are put away here rather than in submit, so a
                        // call to submit from the layout leaves them as they are.
                        findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
                        hideInput(txtSearch);
                        submit(null);
                        return true;
                    }
                }
                return false;
            }
        });

        //输入法
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtSearch);
            }
        }.sendEmptyMessageDelayed(0, 500);


        // The screen width less the value ToolUtil.dip2px returns for 30.
        screenWidth = ToolUtil.getScreentWidth(this) - ToolUtil.dip2px(this, 30);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts the listing just as a new search does, so it reruns the
                // query with the text currently in the box.
                loadMoreView.reload();
            }
        });


        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, 5);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);


        // SimpleAdapter binds only userNickName to txtNickName; every other view in the row is
        // filled and wired by hand in getView below.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_default_page_shudong_view_list_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}) {
            public View getView(final int position, View convertView, final ViewGroup parent) {
                // Row views are recycled, so every listener and visibility is set again on each
                // call; item is captured per row so clicks act on that row's map.
                View view = super.getView(position, convertView, parent);
                final Map<String, String> item = dataList.get(position);


                //用户头像事件
                final ImageView headImage = (ImageView) view.findViewById(R.id.imgHead);
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The author page opens only when anonymousFlag is exactly "1"; a null or
                        // other value makes the head image do nothing.
                        if (item.get("anonymousFlag") != null && item.get("anonymousFlag").equals("1")) {
                            UserDefaultPageActivity.start(TreeHoleSearchActivity.this, item.get("userId"));
                        }
                    }
                });

                // 匿名处理
                if (item.get("anonymousFlag") != null && item.get("anonymousFlag").equals("0")) {
                    setTextView(R.id.txtNickName, "某同学", view);
                    headImage.setImageDrawable(getResources().getDrawable(R.drawable.user_head_man));
                } else {
                    setTextView(R.id.txtNickName, item.get("userNickName"), view);
                    loaderUserHead.displayImage(item.get("userImg"), headImage);
                }

                //时间
                String timeStr = "";
                try {
                    // If createTime is missing or not a number the exception is swallowed and the
                    // time part stays empty, leaving only the spaces and userJointData.
                    timeStr += ToolUtil.timeToStr(Long.parseLong(item.get("createTime")));
                } catch (Exception e) {

                }
                String descStr = timeStr + "   " + item.get("userJointData");
                setTextView(R.id.txtSchoolName, descStr, view);


                // 类型
                if (ToolUtil.stringNotNull(item.get("stName"))) {
                    view.findViewById(R.id.txtType).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtType, item.get("stName"), view);
                } else {
                    view.findViewById(R.id.txtType).setVisibility(View.GONE);
                }


                //图片
                MarketImageContainer marketImageContainer = (MarketImageContainer) view.findViewById(R.id.imageContainer);
                // Each call hands the row's imgs value to the container together with the shared
                // loader and the computed width.
                marketImageContainer.refresh(loaderImage, item.get("imgs"), screenWidth);


                //描述
                final FolderTextView descView = (FolderTextView) view.findViewById(R.id.txtDesc);
                descView.setText(item.get("description"));
                descView.setUnFoldText("[更多]");
                descView.setFoldText("[收起]");
                // The fold link, the text itself and the whole row all open the same detail screen
                // with the row's map.
                descView.setOnMoreClickListener(new FolderTextView.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        toDetail(item);
                    }
                });
                descView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(item);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(item);
                    }
                });


                //评论
                view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(item);
                    }
                });
                view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(item);
                    }
                });


                //点赞 评论数量
                setTextView(R.id.txtPraiseCount, item.get("praiseCount"), view);
                setTextView(R.id.txtCommentsCount, item.get("commentCount"), view);
                ImageView zanImage = (ImageView) view.findViewById(R.id.imgZan);
                // isPraise must be present in every row; the praise icon and the toggle below both
                // call equals on it directly.
                if (item.get("isPraise").equals("1")) {
                    zanImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    zanImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current isPraise value is sent with the request. On success the
                        // local state is flipped and the count moved by one, e.g. isPraise "0"
                        // with praiseCount "4" becomes "1" and "5"; an unparsable count is left
                        // unchanged.
                        ZanUtil.doPraiseTreeHole(TreeHoleSearchActivity.this, item.get("thId"), item.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    if (item.get("isPraise").equals("1")) { //已点赞
                                        item.put("isPraise", "0");
                                        try {
                                            item.put("praiseCount", "" + (Integer.parseInt(item.get("praiseCount")) - 1));
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        item.put("isPraise", "1");
                                        try {
                                            item.put("praiseCount", "" + (Integer.parseInt(item.get("praiseCount")) + 1));
                                        } catch (Exception e) {
                                        }
                                    }
                                    // The row map was changed in place, so redrawing the adapter
                                    // is enough to show the new icon and count.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });


                //更多
                view.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inflated each time the more icon is tapped; every button closes the
                        // bottom view first, then does its own work.
                        View bottomView = LayoutInflater.from(TreeHoleSearchActivity.this).inflate(R.layout.app_default_page_shudong_more_bottom_view, null);
                        bottomView.findViewById(R.id.contentPingBi).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) { //屏蔽
                                hideBottomView();
                                // A copy of the row map is posted, with userId set to the current
                                // user; the row itself keeps its author id.
                                Map<String, String> params = new HashMap<>(item);
                                params.put("userId", getCurrentUserId());
                                HttpUtil.doPost("apiTreeHole/saveNone", params, new OnHttpResultListener() {
                                    @Override
                                    public void onResult(ActionResult result) {
                                        if (result.isSuccess()) {
                                            showToast("屏蔽成功");
                                            // Refreshing the listing after a successful shield
                                            // reloads the current query.
                                            loadMoreView.refresh();
                                        } else {
                                            showToast(result.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                        bottomView.findViewById(R.id.contentDown).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideBottomView();
                            }
                        });
                        bottomView.findViewById(R.id.contentJuBao).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideBottomView();
                                Intent intent = new Intent(TreeHoleSearchActivity.this, ArticleReportActivity.class);
                                // The tree-hole id is passed under the extra name smdId, with
                                // contentType "3", to the report screen.
                                intent.putExtra("smdId", item.get("thId"));
                                intent.putExtra("contentType", "3");
                                startActivity(intent);
                            }
                        });
                        bottomView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideBottomView();
                            }
                        });
                        showBottomView(bottomView);
                    }
                });



                //分享
                view.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareData shareData = new ShareData();
                        // The whole row map is handed to the share view as its tree-hole data.
                        shareData.treeHole = item;
                        new ShareView(TreeHoleSearchActivity.this, shareData).show();
                    }
                });


                return view;
            }
        };

        // SmartLoadMoreView gets the list view, adapter and the shared dataList, and init attaches
        // it to the refresh layout so pull-to-refresh and paging go through it.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);


        // 历史记录
        initHistory();


    }


    private void initHistory() {
        // Reads the stored JSON back into historyList each time, so the panel always mirrors what
        // is saved rather than the list in memory.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this, DATA_KEY_HISTORY_LIST));
        AutoLinefeedLayout contentHistory = (AutoLinefeedLayout) findViewById(R.id.contentHistory);
        // Tags are rebuilt from scratch on every call, so calling this after each change never
        // leaves duplicate views.
        contentHistory.removeAllViews();
        if (historyList != null && historyList.size() > 0) {
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);

            for (int i = 0; i < historyList.size(); i++) {
                final Map<String, String> item = historyList.get(i);
                View view = getLayoutInflater().inflate(R.layout.article_search_content_info_item, null);
                setTextView(R.id.txtDesc, item.get("labelName"), view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tag fills the box with its text and runs the same steps as the
                        // keyboard search; submit then moves that entry to the front of the
                        // history.
                        txtSearch.setText(item.get("labelName"));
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

    public void clearTxt(View view) {
        // Clearing the text fires onTextChanged, which hides the clear icon and shows the
        // search-info panel again.
        txtSearch.setText("");
    }

    public void deleteHistory(View view) {
        // The stored value is blanked and the panel rebuilt from it; historyList is replaced by
        // whatever initHistory reads back.
        DataUtil.putString(this, DATA_KEY_HISTORY_LIST, "");
        initHistory();
    }

    public void submit(View view) {
        // Checked again here because the layout can call submit without going through the keyboard
        // handler.
        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
            showToast("请输入搜索内容");
            return;
        }


        // Removes the first entry equal to the current text, so a repeated search moves to the
        // front instead of appearing twice.
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).get("labelName").equals(txtSearch.getText().toString())) {
                historyList.remove(i);
                break;
            }
        }
        // With history [a, b, c], searching b gives [b, a, c]; searching d gives [d, b, a, c],
        // which the cut below makes [d, b, a].
        historyList.add(0, ToolUtil.createMap("labelName", txtSearch.getText().toString()));
        if (historyList.size() > 3) {
            historyList = historyList.subList(0, 3);
        }
        // A failure while saving or redrawing history is swallowed, so the search below still
        // runs.
        try {
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
            initHistory();
        } catch (Exception e) {
        }


        // Restarts the listing with the current text; later pages come through getData.
        loadMoreView.reload();
    }

    private void toDetail(Map<String, String> map) {
        // The row map is passed on to the detail screen as it is.
        TreeHoleInfoActivity.start(this, map);
    }

    private void showPing(final Map<String, String> map) {
        // Opens the comment input for the row's thId; after a comment is posted the local count
        // goes up by one, e.g. "7" to "8", and the list is redrawn. An unparsable count stays as
        // it is.
        TreeHolePingInputView treeHolePingInputView = new TreeHolePingInputView(this, null, map.get("thId"), new TreeHolePingInputView.OnPingListener() {
            @Override
            public void onResult(String tempStr, Map<String, String> result) {
                try {
                    map.put("commentCount", "" + (Integer.parseInt(map.get("commentCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        treeHolePingInputView.show();
    }


    @Override
    public List getData(int start) {
        try {
            Map map = new HashMap();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", (start + 1) + "");
            map.put("userId", getCurrentUserId());
            // The query is the box text at the moment of the call, so a later page uses whatever
            // text is in the box then.
            map.put("description", txtSearch.getText().toString());


            // This overload returns the result directly, so getData waits for the HTTP reply
            // before returning.
            ActionResult actionResult = HttpUtil.doPost("apiTreeHole/findList", map);


            // The data count is set only when the first page is loaded.
            if (start == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (final Map<String, String> item : actionResult.getResultList()) {

                }
            }

            // May return null when the result has no list; an exception at any step instead yields
            // an empty list.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();

    }


    @Override
    public void finish(View view) {
        hideInput(txtSearch);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and finishes the activity, and the key is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideInput(txtSearch);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
