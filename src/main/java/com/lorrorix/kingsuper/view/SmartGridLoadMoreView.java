/*
 * Loads pages of items into a GridView hosted in a SmartRefreshLayout and keeps the shared
 * dataList in step with its SimpleAdapter. init wires pull-to-refresh to refresh() and load-more
 * to loadMore(), and it starts the first DataTask. Each DataTask advances pageIndex and fetches
 * one page from iData, or from the BaseActivity when iData is null. Its onPostExecute replaces
 * dataList for the first page or appends to it for later pages, then notifies the adapter and the
 * data source. A constructor that supplies listView, adapter and dataList must be used, and init
 * must run before refresh, loadMore or reload, because those methods use refreshLayout and
 * viewBoy.
 */
package com.lorrorix.kingsuper.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.pub.IData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class SmartGridLoadMoreView {

    BaseActivity baseActivity = null;
    GridView listView = null;
    SimpleAdapter adapter = null;
    public List dataList = null;

    SmartRefreshLayout refreshLayout = null;

    /**
     * Expected total item count, set by the caller through setDataCount; toLoadingComplete
     * compares it with dataList.size() to decide whether load-more stays enabled.
     */
    int dataCount = 0;

    boolean isLoading = false;

    /**
     * Page number most recently advanced to by a DataTask; 0 means no load has started, and
     * refresh and reload reset it so the next task fetches page 0.
     */
    int pageIndex = 0;

    View viewBoy = null;

    View viewNoData = null;

    public boolean isInit = false;

    DataTask dataTask = null;

    View loading = null;

    LoadingScrollView loadingView = null;

    /**
     * Status codes accepted by changeViewBoyStatus.
     */
    public static final int BOY_STATUS_SUCCESS = 0;
    public static final int BOY_STATUS_Loading = 1;
    public static final int BOY_STATUS_Fail = 2;

    /**
     * When non-null, supplies pages and receives notifyDataSet in place of baseActivity.
     */
    IData iData;

    public SmartGridLoadMoreView(BaseActivity act) {
        baseActivity = act;
    }


    public SmartGridLoadMoreView(BaseActivity act, GridView listView,
                                 SimpleAdapter adapter, List dataList) {
        baseActivity = act;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public SmartGridLoadMoreView(IData iData, BaseActivity act, GridView listView,
                                 SimpleAdapter adapter, List dataList) {
        this.iData = iData;
        baseActivity = act;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }


    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Takes the GridView's parent as the refresh layout, so the cast throws ClassCastException
     * unless the grid sits directly inside a SmartRefreshLayout.
     */
    public void init() {
        isInit = true;

        viewBoy = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_1, null);
        viewNoData = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2, null);
        refreshLayout = (SmartRefreshLayout) listView.getParent();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        listView.setAdapter(adapter);
        changeViewBoyStatus(BOY_STATUS_Loading, "正在加载数据...");
        dataTask = new DataTask();
        dataTask.execute();
        // Load-more stays off until the first task finishes, because onPostExecute turns it back
        // on.
        refreshLayout.setEnableLoadMore(false);
    }

    public void init(SmartRefreshLayout refreshLayout) {
        isInit = true;
        viewBoy = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_1, null);
        viewNoData = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2, null);
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });

        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        changeViewBoyStatus(BOY_STATUS_Loading, "正在加载数据...");
        dataTask = new DataTask();
        dataTask.execute();
        this.refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Resetting to 0 makes the new task's page 1, which onPostExecute treats as a first page that
     * replaces the list.
     */
    public void refresh() {
        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * pageIndex is not reset, so paging continues: with pageIndex at 2 the task moves it to 3 and
     * fetches page 2.
     */
    public void loadMore() {
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * count is the page the task advanced to. With dataCount 40 and 20 items loaded, 40 - 20 > 0
     * leaves load-more enabled. With the default dataCount of 0, the difference is never positive,
     * so every completed load disables load-more.
     */
    public void toLoadingComplete(int count) {
        if (count == 1 && dataList.size() == 0) {
            toLoadNoneData();
            return;
        }
        if (dataCount - dataList.size() > 0) {
            System.out.println("上拉加载更多数据");
        } else {
            adapter.notifyDataSetChanged();
            refreshLayout.setEnableLoadMore(false);

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Wraps boy_loading in a new LoadingScrollView on each call. Loading shows the spinner and
     * hides the result, Fail hides the spinner and shows the text, and Success or any other value
     * hides viewBoy.
     */
    private void changeViewBoyStatus(int status, String txt) {
        loading = viewBoy.findViewById(R.id.boy_loading);
        loadingView = new LoadingScrollView(baseActivity, loading);
        TextView txtDesc = viewBoy.findViewById(R.id.txtDesc);
        txtDesc.setText(txt);
        if (status == BOY_STATUS_Loading) {
            viewBoy.setVisibility(View.VISIBLE);
            viewBoy.findViewById(R.id.boy_loading).setVisibility(View.VISIBLE);
            loadingView.showAndStart();
            viewBoy.findViewById(R.id.boy_result).setVisibility(View.GONE);
        } else if (status == BOY_STATUS_Fail) {
            loadingView.hideAndStop();
            viewBoy.findViewById(R.id.boy_loading).setVisibility(View.GONE);
            viewBoy.findViewById(R.id.boy_result).setVisibility(View.VISIBLE);
            viewBoy.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (status == BOY_STATUS_SUCCESS) {
            loadingView.hideAndStop();
            viewBoy.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            loadingView.hideAndStop();
            viewBoy.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page; its result is null for an empty page, a missing page or a failure.
     */
    class DataTask extends AsyncTask<Void, Void, List> {

        // The value this task advanced pageIndex to, taken on the main thread.
        int page;
        /**
         * Set only when getData throws, so onPostExecute can tell an error from a page that came
         * back empty.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            pageIndex++;
            page = pageIndex;
        }

        @Override
        protected List doInBackground(Void... paramas) {
            try {
                // pageIndex is advanced in onPreExecute, so this task loads page page - 1.
                // For example, refresh moves it from 0 to 1 and fetches page 0; the next loadMore
                // moves it from 1 to 2 and fetches page 1.
                isLoading = true;
                List list;
                Thread.sleep(100);
                if (iData != null) {
                    list = iData.getData(page - 1);
                } else {
                    list = baseActivity.getData(page - 1);
                }
                // A null page and an empty page both become null, so onPostExecute handles them
                // the same way.
                if (list == null || list.size() == 0) {
                    return null;
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // Rolls back a failed advance so the next loadMore retries the same page, but only if
            // no newer task has moved pageIndex since. For example, if page 3 fails with pageIndex
            // at 3, it returns to 2.
            if (failed && page == pageIndex) {
                pageIndex--;
            }

            // Re-enabled after every load; toLoadingComplete at the end may turn it off again.
            refreshLayout.setEnableLoadMore(true);

            // On an empty first page the old dataList contents are kept, and the failure text is
            // shown.
            if (page == 1) {
                refreshLayout.finishRefresh();
                changeViewBoyStatus(BOY_STATUS_SUCCESS, "");
                if (list != null && list.size() > 0) {
                    dataList.clear();
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    changeViewBoyStatus(BOY_STATUS_Fail, "未能加载到数据");
                }
            } else {
                // A failed later page ends the load-more animation but still allows more to load;
                // an empty page that did not fail marks the end of the data.
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                } else if (failed) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            if (iData != null) {
                iData.notifyDataSet();
            } else {
                baseActivity.notifyDataSet();
            }
            toLoadingComplete(page);
            isLoading = false;
        }
    }

    /**
     * Cancelling the old task ignores exceptions, including the NullPointerException raised when
     * no task was ever started. The list is cleared, and after 500 ms the handler clears the
     * no-more-data flag and re-enables load-more.
     */
    public void reload() {
        try {
            dataTask.cancel(true);
        } catch (Exception e) {

        }
        dataList.clear();
        adapter.notifyDataSetChanged();
        changeViewBoyStatus(BOY_STATUS_Loading, "正在加载数据...");
        // A Handler built with no arguments binds to the calling thread's Looper, so reload must
        // be called from a thread that has one.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }

    public void setDataCount(int count) {
        dataCount = count;
    }

    public int getDataCount() {
        return dataCount;
    }

    private void toLoadNoneData() {
    }
}
