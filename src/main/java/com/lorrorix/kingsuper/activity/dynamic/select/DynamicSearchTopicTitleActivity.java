/*
 * Lets the user search topics by title and pick one, handing its row back to the caller as the
 * activity result. The search key and pull-to-refresh both call reload on the load-more view,
 * which shares dataList with the adapter. getData fetches one page for the current search text and
 * takes its rows from the hotTopicList entry of the response. notifyDataSet shows the list when
 * there are rows; otherwise it shows the no-result panel, plus an add-label panel echoing the
 * typed text when the box is non-empty. Picking a row puts its fields into a result Intent and
 * finishes with the slide-out animation.
 */
package com.lorrorix.kingsuper.activity.dynamic.select;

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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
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

public class DynamicSearchTopicTitleActivity extends BaseActivity {

    EditText txtSearch;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    /**
     * getView reads rows from this list by position, so it must remain the same instance given to
     * the adapter and the load-more view.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    User user;
    UserInfo userInfo;

    //--------------------------------------------------------------- 初始化 ---------------------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dynamic_select_search_topic_title );
        // The add-label panel starts hidden; only notifyDataSet shows it again, after a search
        // with text finds nothing.
        findViewById( R.id.contentAddLabel ).setVisibility( View.GONE );

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        txtSearch = (EditText) findViewById( R.id.txtSearch );
        txtSearch.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box shows the no-result panel at once, without a request; typing
                // text changes nothing on screen until search is pressed.
                if (ToolUtil.stringIsNull( s.toString() )) {
                    // 没有搜索内容
                    findViewById( R.id.contentNoResult ).setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
        txtSearch.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search key and an unspecified action start a search, when no KeyEvent
                // came with the action or on the key-down of a hardware key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (!ToolUtil.stringIsNull( txtSearch.getText().toString() )) {
                            hideInput( txtSearch );
                            // The list is shown and the no-result panel hidden before reload,
                            // undoing what onTextChanged or an earlier empty result left visible.
                            listView.setVisibility( View.VISIBLE );
                            findViewById( R.id.contentNoResult ).setVisibility( View.GONE );
                            loadMoreView.reload();
                        } else {
                            // Empty text shows a hint and returns false, leaving the editor action
                            // unhandled and the screen as it is.
                            showToast( "请输入搜索内容" );
                            return false;
                        }
                        return true;
                    }
                }
                return false;
            }
        } );

        // 延迟显示键盘
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage( msg );
                showInput( txtSearch );
            }
        }.sendEmptyMessageDelayed( 0, 500 );

        listView = (CustListView) this.findViewById( R.id.listView );
        refreshLayout = (SmartRefreshLayout) findViewById( R.id.refreshLayout );
        refreshLayout.setOnRefreshListener( new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        } );
        // With empty from and to arrays, super.getView binds nothing to the row, so the title and
        // join count are set by hand below.
        adapter = new SimpleAdapter( this, dataList, R.layout.dynamic_select_topic_title_item, new String[]{}, new int[]{} ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView( position, convertView, parent );
                Map<String, String> map = dataList.get( position );

                // A topicTitle of "abc" shows as "#abc#", and a topicJoin of "12" shows as
                // "12人参与".
                setTextView( R.id.txtDesc, "#" + map.get( "topicTitle" ) + "#", view );
                setTextView( R.id.txtTopicJoin, map.get( "topicJoin" ) + "人参与", view );

                // The listener is replaced on every call, so a recycled row view always returns
                // its current position's map.
                view.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Each key of the row map becomes a string extra, so the caller receives
                        // every field the row holds, topicTitle and topicJoin included.
                        for (String i : map.keySet()) {
                            intent.putExtra( i, map.get( i ) );
                        }
                        setResult( RESULT_OK, intent );
                        finish();
                    }
                } );

                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView( this, listView, adapter, dataList );
        loadMoreView.init( refreshLayout );
    }

    @Override
    public void notifyDataSet() {
        // Hiding the add-label panel first on every update means it shows only when this update
        // has no rows and the box is non-empty; for example, searching "abc" with no match shows
        // it with txtLabel set to "abc".
        findViewById( R.id.contentAddLabel ).setVisibility( View.GONE );
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility( View.VISIBLE );
            findViewById( R.id.contentNoResult ).setVisibility( View.GONE );
        } else {
            if (ToolUtil.stringNotNull( txtSearch.getText().toString() )) {
                findViewById( R.id.contentAddLabel ).setVisibility( View.VISIBLE );
                setTextView( R.id.txtLabel, txtSearch.getText().toString() );
            }
            listView.setVisibility( View.GONE );
            findViewById( R.id.contentNoResult ).setVisibility( View.VISIBLE );
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map parmMap = new HashMap();
            parmMap.put( "limit", SysConstant.PAGE_LIMIT );
            // pageIndex counts from zero while the page sent counts from one: pageIndex 0 sends
            // "1" and pageIndex 1 sends "2".
            parmMap.put( "page", (pageIndex + 1) + "" );

            // The search text is read as each request is built, so every page uses what is in the
            // box at that moment.
            parmMap.put( "searchName", txtSearch.getText().toString() );
            parmMap.put( "userId", getCurrentUserId() );

            ActionResult ajax = HttpUtil.doPost( "apiTopic/findTopicByMore", parmMap );

            // Only the first page sets the data count; requests for later pages leave it
            // unchanged.
            if (pageIndex == 0) {
                loadMoreView.setDataCount( 999999 );
            }

            // Rows come from the hotTopicList entry of the response's map list, passed through
            // ToolUtil.jsonToList, not from getResultList.
            return ToolUtil.jsonToList( ajax.getMapList().get( "hotTopicList" ) );
        } catch (Exception e) {
            // Any exception, for instance a failed request or a missing hotTopicList, is logged
            // and becomes an empty page instead of being thrown.
            e.printStackTrace();

            return new ArrayList();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, and the transition is set right after
        // super.finish so Android applies it to this exit.
        hideInput( txtSearch );
        super.finish();
        overridePendingTransition( R.anim.bottom_silent, R.anim.bottom_out );
    }

}
