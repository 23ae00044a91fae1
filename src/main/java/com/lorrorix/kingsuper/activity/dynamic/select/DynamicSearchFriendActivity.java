/*
 * Lets the user search friends by name and pick one, handing the chosen row back to the caller as
 * the activity result. Pressing search or pulling to refresh calls reload on the load-more view,
 * which is built over the same dataList that the adapter draws from. getData fetches one page for
 * the text in the search box at that moment, and notifyDataSet switches between the list and the
 * no-result panel. Tapping a row copies its fields into a result Intent and finishes, and finish
 * hides the keyboard and plays the slide-out animation.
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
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

public class DynamicSearchFriendActivity extends BaseActivity {
    EditText txtSearch;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    /**
     * getView indexes this list directly, so it has to stay the same instance that the adapter and
     * the load-more view were given.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loader;

    //--------------------------------------------------------------- 初始化 ---------------------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dynamic_select_search_friend );
        // Created before the adapter because getView uses it to fill each row's head image.
        loader = new AsyncLoader( this, R.drawable.user_head_normal, true );

        txtSearch = (EditText) findViewById( R.id.txtSearch );
        txtSearch.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
        txtSearch.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key always starts a search; an unspecified action, such as Enter on a
                // hardware keyboard, starts one only when a KeyEvent came with the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null) {
                        // Empty text shows a hint and returns false, so the editor treats the
                        // action as unhandled; only non-empty text hides the keyboard and reloads.
                        if (!ToolUtil.stringIsNull( txtSearch.getText().toString() )) {
                            hideInput( txtSearch );
                            loadMoreView.reload();
                        } else {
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
        // The from and to arrays are empty, so super.getView only inflates or reuses the row
        // layout and binds nothing; the nickname and head image are filled in by hand below.
        adapter = new SimpleAdapter( this, dataList, R.layout.public_select_at_friend_list_render_dynamic, new String[]{}, new int[]{} ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView( position, convertView, parent );
                Map<String, String> map = dataList.get( position );

                setTextView( R.id.txtNickName, map.get( "userNickName" ), view );

                ImageView imageView = (ImageView) view.findViewById( R.id.imgHead );
                loader.displayImage( map.get( "userImg" ), imageView );

                // A new listener is set on every call, so a recycled row view always returns the
                // map of its current position rather than an earlier one.
                view.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Every key of the row map becomes a string extra, so the caller gets all
                        // the fields the row holds, such as userNickName and userImg.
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
        // A null or empty list hides the list and shows the no-result panel; one or more rows show
        // the list and hide the panel.
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility( View.VISIBLE );
            findViewById( R.id.contentNoResult ).setVisibility( View.GONE );
        } else {
            listView.setVisibility( View.GONE );
            findViewById( R.id.contentNoResult ).setVisibility( View.VISIBLE );
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map parmMap = new HashMap();
            parmMap.put( "limit", SysConstant.PAGE_LIMIT );
            // pageIndex counts from zero while the request's page counts from one: pageIndex 0
            // sends "1" and pageIndex 2 sends "3".
            parmMap.put( "page", (pageIndex + 1) + "" );

            parmMap.put( "userId", getCurrentUserId() );
            // The text is read when each request is built, so later load-more pages use whatever
            // is in the box at that time.
            parmMap.put( "searchName", txtSearch.getText().toString() );

            ActionResult ajax = HttpUtil.doPost( "apiFriend/findFriendMore", parmMap );

            // Only the first page sets the data count; requests for later pages leave it as it is.
            if (pageIndex == 0) {
                loadMoreView.setDataCount( 999999 );
            }

            if(ajax.getResultList()!=null && ajax.getResultList().size()>0){
                for (int i = 0; i < ajax.getResultList().size(); i++) {
                }
            }
            return ajax.getResultList();
        } catch (Exception e) {
            e.printStackTrace();

            return new ArrayList();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, and the transition is overridden right after
        // super.finish, which is where Android applies an exit animation.
        hideInput( txtSearch );
        super.finish();
        overridePendingTransition( R.anim.bottom_silent, R.anim.bottom_out );
    }

}
