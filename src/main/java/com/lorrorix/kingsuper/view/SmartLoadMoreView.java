/*
 * Loads pages of items into a ListView inside a SmartRefreshLayout, showing loading, failure and
 * no-more-data states as list footers. init wires refresh and load-more to new DataTasks and can
 * start the first load at once. Each DataTask advances pageIndex when it is constructed and stores
 * the fetched page in its list field; onPostExecute then replaces or extends dataList and notifies
 * the adapter and the data source. contentView carries the spinner and result text, and viewNoData
 * is swapped in when nothing more can load. dataCount, set by the caller or by an empty later
 * page, decides in toLoadingComplete whether load-more stays enabled.
 */
package com.lorrorix.kingsuper.view;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class SmartLoadMoreView {

    BaseActivity baseActivity = null;
    ListView listView = null;
    SimpleAdapter adapter = null;
    public List dataList = null;

    SmartRefreshLayout refreshLayout = null;

    /**
     * Caller-supplied total; also set to the loaded size when a later page comes back empty, which
     * makes toLoadingComplete stop load-more.
     */
    int dataCount = 0;

    boolean isLoading = false;

    /**
     * Page most recently advanced to; the DataTask field initializer increments it, so it must be
     * reset before a task is constructed.
     */
    int pageIndex = 0;

    /**
     * Footer holding the loading spinner and result text.
     */
    View contentView = null;

    /**
     * Footer shown when no more data can load; init inflates a default only when none was set
     * through setNoDataView.
     */
    View viewNoData = null;

    public boolean isInit = false;

    DataTask dataTask = null;

    View loading = null;

    LoadingScrollView loadingView = null;

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_Loading = 1;
    public static final int STATUS_Fail = 2;

    IData iData;

    public SmartLoadMoreView(BaseActivity act) {
        baseActivity = act;
    }


    public SmartLoadMoreView(BaseActivity act, ListView listView,
                             SimpleAdapter adapter, List dataList) {
        baseActivity = act;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public SmartLoadMoreView(IData iData, BaseActivity act, ListView listView,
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

    public void init(SmartRefreshLayout refreshLayout) {
        this.init(refreshLayout, true);
    }

    /**
     * With isAutoLoad false, no footer is added and no task starts, so the caller must call reload
     * or refresh. Load-more stays disabled until a task completes.
     */
    public void init(SmartRefreshLayout refreshLayout, boolean isAutoLoad) {
        isInit = true;
        contentView = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_1, null);
        if (viewNoData == null) {
            viewNoData = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2, null);
        }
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
        listView.setFooterDividersEnabled(false);
        if (isAutoLoad) {
            listView.addFooterView(contentView);
            changecontentViewStatus(STATUS_Loading, "正在加载数据...");
            dataTask = new DataTask();
            dataTask.execute();
        }
        this.refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Call before init so the default is not inflated; a later call leaves any default footer
     * already added in the list, because removals then target the new view.
     */
    public void setNoDataView(View view) {
        this.viewNoData = view;
    }

    public void refresh() {
        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * Continues from the current pageIndex; with pageIndex at 2 the new task fetches page 2.
     */
    public void loadMore() {
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * count is the page number the task advanced to. An empty first page returns early, because
     * the Fail status has already swapped in the no-data footer. Otherwise load-more stays enabled
     * only while dataCount is larger than the loaded size.
     */
    public void toLoadingComplete(int count) {
        if (count == 1 && dataList.size() == 0) {
            return;
        }
        // For example, with dataCount 50 and 30 items loaded, 20 > 0 keeps load-more enabled;
        // otherwise it is disabled and the no-data footer is appended.
        if (dataCount - dataList.size() > 0) {
            System.out.println("上拉加载更多数据");
        } else {
            refreshLayout.setEnableLoadMore(false);
            listView.addFooterView(viewNoData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new LoadingScrollView on each call. Success and any unknown status hide and remove
     * both footers.
     */
    public void changecontentViewStatus(int status, String txt) {
        loading = contentView.findViewById(R.id.boy_loading);
        loadingView = new LoadingScrollView(baseActivity, loading);
        TextView txtDesc = contentView.findViewById(R.id.txtDesc);
        txtDesc.setText(txt);
        if (status == STATUS_Loading) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.showAndStart();
            contentView.findViewById(R.id.boy_result).setVisibility(View.GONE);
            contentView.findViewById(R.id.boy_loading_container).setVisibility(View.VISIBLE);
        } else if (status == STATUS_Fail) {
            loadingView.hideAndStop();
            contentView.findViewById(R.id.boy_loading_container).setVisibility(View.GONE);
            contentView.findViewById(R.id.boy_result).setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);

            // When contentView is the only footer, replaces it with viewNoData.
            if (listView.getFooterViewsCount() <= 1) {
                listView.removeFooterView(contentView);
                listView.removeFooterView(viewNoData);
                listView.addFooterView(viewNoData);
                if (viewNoData != null) {
                    contentView.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (status == STATUS_SUCCESS) {
            loadingView.hideAndStop();
            contentView.setVisibility(View.GONE);
            listView.removeFooterView(contentView);
            listView.removeFooterView(viewNoData);

            adapter.notifyDataSetChanged();
        } else {
            loadingView.hideAndStop();
            contentView.setVisibility(View.GONE);
            listView.removeFooterView(contentView);
            listView.removeFooterView(viewNoData);

            adapter.notifyDataSetChanged();
        }
        Log.e("boyStatus:", status + "");
    }


    /**
     * Returns "no_data" or "success" from doInBackground, or null when the fetch throws; the
     * fetched page stays in list for onPostExecute.
     */
    class DataTask extends AsyncTask {
        List list = null;

        // Advanced on the main thread as the task is made, so this task loads page page - 1.
        // For example, reload moves it from 0 to 1 and fetches page 0.
        int page = ++pageIndex;
        boolean failed = false;

        @Override
        public String doInBackground(String[] strings) {
            try {
                isLoading = true;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                if (iData != null) {
                    list = iData.getData(page - 1);
                } else {
                    list = baseActivity.getData(page - 1);
                }
                if (list == null || list.size() == 0) {
                    return "no_data";//数据为空
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Rolls a failed page back only if no newer task has advanced pageIndex, so the next
            // loadMore retries it.
            if (failed && page == pageIndex) {
                pageIndex--;
            }

            refreshLayout.setEnableLoadMore(true);

            // dataList is cleared before the first page is checked, so an empty first page leaves
            // the list empty and shows the failure footer.
            if (page == 1) {
                dataList.clear();
                refreshLayout.finishRefresh();
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    changecontentViewStatus(STATUS_SUCCESS, "");
                } else {
                    changecontentViewStatus(STATUS_Fail, "未能加载到数据");
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefreshWithNoMoreData();
                }
            } else {
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                } else if (failed) {
                    refreshLayout.finishLoadMore();
                } else {
                    // Setting dataCount to the loaded size makes toLoadingComplete find nothing
                    // remaining, so it disables load-more and appends the no-data footer.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    setDataCount(dataList.size());

                    adapter.notifyDataSetChanged();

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
     * Exceptions from cancelling the old task are ignored, including the one raised when no task
     * exists yet.
     */
    public void reload() {
        try {
            dataTask.cancel();
        } catch (Exception e) {

        }
        dataList.clear();
        // Re-adds the loading footer only when its container is not found among the list's views,
        // so the footer is not added twice.
        if (listView.findViewById(R.id.boy_loading_container) == null) {
            listView.addFooterView(contentView);
        }
        listView.removeFooterView(viewNoData);

        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.resetNoMoreData();
        changecontentViewStatus(STATUS_Loading, "正在加载数据...");

        // Must come before the DataTask is constructed, because the task's field initializer
        // increments pageIndex; this task then fetches page 0.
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

}
