/*
 * Drives paged loading for a RecyclerView that sits inside a SmartRefreshLayout. Pull-to-refresh,
 * pull-up load-more, init and reload each start a new DataTask. On the main thread the task
 * advances pageIndex. In the background it asks either the IData source or the activity for that
 * page. Back on the main thread it replaces or appends to the shared dataList, tells the adapter,
 * and closes the refresh layout's state. pageIndex, isInit and isLoading are shared between these
 * tasks and the public methods. An optional loadingContainer shows a spinner while the first page
 * loads.
 */
package com.lorrorix.kingsuper.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class SmartRecycleLoadMoreView
{
    BaseActivity baseActivity = null;
    RecyclerView listView = null;
    RecyclerView.Adapter adapter = null;
    /**
     * Same list the adapter renders. Tasks clear it for page 1 and append to it for later pages.
     */
    public List dataList = null;
    SmartRefreshLayout refreshLayout = null;
    IData iData;

    /**
     * Total the caller expects. While it exceeds dataList.size(), toLoadingComplete leaves
     * load-more on. Left at 0, load-more is switched off after every task.
     */
    int dataCount = 0;
    boolean isLoading = false;
    /**
     * Number of the last page a task claimed. A task requests pageIndex - 1 after advancing it, so
     * 0 means the next task fetches the first page.
     */
    int pageIndex = 0;
    View viewNoData = null;
    /**
     * Gates showLoading. It is set by init and cleared in the first task's onPreExecute, so the
     * spinner can appear only for the task started from init.
     */
    public boolean isInit = false;
    DataTask dataTask = null;
    LoadingScrollView loadingView = null;
    public boolean isLoading() {
        return isLoading;
    }

    public SmartRecycleLoadMoreView (BaseActivity baseActivity)
    {
        this.baseActivity = baseActivity;
    }
    public SmartRecycleLoadMoreView(BaseActivity baseActivity,RecyclerView listView,RecyclerView.Adapter adapter,List dataList)
    {
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public SmartRecycleLoadMoreView(IData iData,BaseActivity baseActivity,RecyclerView listView,RecyclerView.Adapter adapter,List dataList)
    {
        this.iData = iData;
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    /**
     * listView的父节点必须是SmartRefreshLayout
     */
    public void init()
    {
        isInit = true;

        viewNoData = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2,null);

        // The cast assumes the list's direct parent is a SmartRefreshLayout. Any other parent
        // throws ClassCastException here.
        refreshLayout = (SmartRefreshLayout)listView.getParent();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        listView.setAdapter(adapter);
        dataTask = new DataTask();
        dataTask.execute();
        // Load-more stays off until the first task's onPostExecute turns it on. This keeps a
        // pull-up from racing the initial page.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 使用指定的SmartRefreshLayout
     * @param needRefresh 刷新的
     */
    public void init(SmartRefreshLayout needRefresh)
    {
        isInit = true;

        viewNoData = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2,null);

        refreshLayout =needRefresh;
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMore();
            }
        });

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dataTask = new DataTask();
        dataTask.execute();
        refreshLayout.setEnableLoadMore(false);
    }
    ViewGroup loadingContainer =null;

    /**
     * 不设置loadingContainer时不显示加载视图
     * @param loadingContainer
     */
    public  void setLoadingContainer(ViewGroup loadingContainer)
    {
        this.loadingContainer =loadingContainer;
    }
    /**
     * Resetting to 0 makes the next task claim page 1. That routes its result through the replace
     * branch, which clears dataList.
     */
    public void refresh()
    {
        // 重置索引
        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }
    /**
     * pageIndex is not reset, so the task claims the page after the last one claimed.
     */
    public void loadMore()
    {
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * Claims a page in onPreExecute, fetches it off the main thread, and applies it in
     * onPostExecute. failed is set only when the fetch throws. A null or empty result without an
     * exception counts as "no more data".
     */
    class DataTask extends AsyncTask<Void, Void, List> {

        // The value this task advanced pageIndex to, taken on the main thread.
        int page;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The check runs before pageIndex++ and before isInit is cleared. Only a first-page
            // task started right after init can show the spinner.
            if (pageIndex == 0)
            {
                showLoading();
            }
            isInit = false;
            pageIndex++;
            page = pageIndex;
        }

        @Override
        protected List doInBackground(Void... params)
        {
            try
            {
                isLoading = true;
                // pageIndex is advanced in onPreExecute, so the source is asked for page - 1.
                // The first call requests page 0 and leaves pageIndex at 1.
                List list = null;
                if(iData!=null)
                {
                    list = iData.getData(page - 1);
                }else
                {
                    list = baseActivity.getData(page - 1);
                }
                // Empty results are turned into null, so onPostExecute only has to test one
                // "nothing loaded" case.
                if (list == null || list.size() == 0)
                {
                    return null;
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List result)
        {
            super.onPostExecute(result);
            // Rolls back the claim on an exception, so the same page is requested on the next
            // pull. Example: pageIndex 2→3, page 3 throws, pageIndex returns to 2 and the next
            // loadMore asks for index 2 again. The page == pageIndex check skips the rollback when
            // a later task has already claimed a newer page.
            if (failed && page == pageIndex)
            {
                pageIndex--;
            }

            refreshLayout.setEnableLoadMore(true);
            // page is 1 after refresh, init or reload. An empty first page shows the container's
            // own children with a message and marks no more data.
            if (page == 1)
            {
                if (result == null || result.size() <= 0)
                {
                    hideLoading("未能加载到数据");
                    // 第一次就没有数据
                    refreshLayout.finishRefreshWithNoMoreData();
                } else {
                    hideLoading(null);
                    dataList.clear();
                    dataList.addAll(result);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }
            } else {
                if (result != null && result.size() > 0) {
                    dataList.addAll(result);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                } else if (failed) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    hideLoading(null);
                }
            }
            // After each completed task, the data owner is notified, whether or not rows changed.
            if(iData!=null)
            {
                iData.notifyDataSet();
            }
            else {
                baseActivity.notifyDataSet();
            }
            // This can switch load-more off again right after the line above enabled it, depending
            // on dataCount.
            toLoadingComplete(page);
            isLoading = false;
        }
    }
    public static final int BOY_STATUS_SUCCESS = 0;
    public static final int BOY_STATUS_Loading = 1;
    public static final int BOY_STATUS_Fail = 2;

    View loading;
    View loadingParent;
    /**
     * Does nothing if a spinner is already inserted or no container is set. It hides the
     * container's existing children and inserts the spinner layout as child 0. hideLoading later
     * removes it again.
     */
    private void showLoading()
    {
        if (loadingParent != null)
        {
            return;
        }
        if (loadingContainer == null || !isInit)
        {
            return;
        }
        loadingContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < loadingContainer.getChildCount(); i++) {
            loadingContainer.getChildAt(i).setVisibility(View.GONE);
        }
        loadingParent = LayoutInflater.from(baseActivity).inflate(R.layout.public_boy_result_1,
                null);
        try {
            loadingContainer.removeView(loadingParent);
        } catch (Exception e) {
        }
        loadingContainer.addView(loadingParent, 0);

        // The text and loading views are looked up in the whole container, so these IDs must come
        // from the inflated spinner layout.
        TextView textView = ((TextView) loadingContainer.findViewById(R.id.txtDesc));
        textView.setText("正在加载数据...");
        loading = loadingContainer.findViewById(R.id.boy_loading);
        loadingView = new LoadingScrollView(baseActivity, loading);
        loadingView.showAndStart();
    }

    /**
     * Always removes the spinner and clears loadingParent so showLoading can run again. With a
     * non-empty text, it re-shows the container and every child that showLoading hid. Otherwise
     * the container stays GONE.
     */
    private void hideLoading(String text)
    {
        if (loadingContainer == null)
        {
            return;
        }
        loadingContainer.setVisibility(View.GONE);
        loadingContainer.removeView(loadingParent);
        loadingParent = null;
        if (ToolUtil.stringNotNull(text)) {
            loadingContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < loadingContainer.getChildCount(); i++) {
                loadingContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The parameter shadows the field and receives the task's claimed page. Example: with
     * dataCount 20 and 10 rows, 20 - 10 > 0 keeps load-more on. With 20 rows or more, it is turned
     * off.
     */
    public void toLoadingComplete(int pageIndex)
    {
        // 处理布局
       if (pageIndex == 1 && this.dataList.size() == 0)
        {
            toLoadNoneData();
            return;
        }
        if ((this.dataCount - this.dataList.size()) > 0)
        {
            System.out.println("上拉加载更多数据");
        } else
        {
            this.adapter.notifyDataSetChanged();
            this.refreshLayout.setEnableLoadMore(false);
            this.adapter.notifyDataSetChanged();
        }
    }

    private void toLoadNoneData()
    {
    }

    /**
     * 取消当前任务，清空数据后从第一页重新加载
     */
    public void reload()
    {
        try
        {
            // cancel(true) stops the old task's onPostExecute from running, so its result cannot
            // land in the list cleared below.
            dataTask.cancel(true);
        } catch (Exception ex) {}
        dataList.clear();
        this.adapter.notifyDataSetChanged();
        // The no-argument Handler binds to the calling thread's Looper, so reload must be called
        // from the main thread. After 500 ms it clears the no-more-data flag and re-enables
        // load-more.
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

    public void setDataCount(int dataCount)
    {
        this.dataCount = dataCount;
    }

    public int getDataCount() {
        return this.dataCount;
    }
}
