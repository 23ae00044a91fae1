/*
 * Loads a ListView page by page inside a MaterialRefreshLayout, using a footer view to show
 * loading and result states. init wires the refresh and load-more callbacks, then starts a
 * DataTask. Each task fetches the next page in the background from iData, or from the activity
 * when iData is null. The first page replaces dataList and later pages are appended.
 * toLoadingComplete then compares dataCount with the list size to decide whether load-more stays
 * on. refresh and reload cancel the running task and reset pageIndex; loadMore does neither.
 */
package com.lorrorix.kingsuper.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.pub.IData;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.List;

public class MaterLoadMoreView {
    BaseActivity baseActivity=null;
    ListView listView=null;
    SimpleAdapter adapter=null;
    /**
     * Cleared and appended to in place by the task; the reference itself is never replaced.
     */
    public List dataList=null;
    MaterialRefreshLayout refreshLayout=null;
    IData iData;
    /**
     * While dataCount exceeds dataList.size(), load-more stays enabled. For example, 25 against 20
     * keeps it on, while 25 against 25 turns it off and adds the no-data footer.
     */
    int dataCount=0;
    /**
     * Set on the background thread and cleared in onPostExecute.
     */
    boolean isLoading=false;
    int pageIndex=0;
    View viewBoy=null;
    View viewNoData=null;
    public boolean isInit=false;


    DataTask dataTask=null;
    View loading=null;
    LoadingScrollView loadingView=null;

    /**
     * changeViewBoyStatus compares against the literals 0, 1 and 2, which match these values.
     */
    public static final int BOY_STATUS_SUCCESS=0;
    public static final int BOY_STATUS_Loading=1;
    public static final int BOY_STATUS_Fail=2;

    public MaterLoadMoreView(BaseActivity baseActivity){
        this.baseActivity=baseActivity;
    }

    public MaterLoadMoreView(BaseActivity baseActivity, ListView listView, SimpleAdapter adapter, List dataList) {
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public MaterLoadMoreView(IData iData, BaseActivity baseActivity, ListView listView, SimpleAdapter adapter, List dataList) {
        this.iData=iData;
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public boolean isLoading(){
        return this.isLoading;
    }
    
    public void init(){
        isInit=true;
        viewBoy= baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_1,null);
        viewNoData= baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2,null);
        // This overload requires listView's direct parent to be a MaterialRefreshLayout; otherwise
        // the cast throws.
        refreshLayout= (MaterialRefreshLayout)listView.getParent();
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMore();
            }
        });
        listView.addFooterView(viewBoy);
        listView.setAdapter(adapter);
        listView.setFooterDividersEnabled(false);
        changeViewBoyStatus(1,"正在加载数据...");
        dataTask = new DataTask();
        dataTask.execute();
        // Load-more stays off until a task completes, because onPostExecute turns it back on.
        refreshLayout.setLoadMore(false);
    }

    /**
     * Same as init(), except that the refresh layout is passed in, so listView need not be its
     * direct child.
     */
    public void init(MaterialRefreshLayout refreshLayout){
        isInit=true;
        viewBoy= baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_1,null);
        viewNoData= baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2,null);
        this.refreshLayout=refreshLayout;
        this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMore();
            }
        });
        listView.addFooterView(viewBoy);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setFooterDividersEnabled(false);
        changeViewBoyStatus(1,"正在加载数据...");
        dataTask = new DataTask();
        dataTask.execute();
        refreshLayout.setLoadMore(false);
    }

    public void refresh(){
        if(dataTask!=null){
            // cancel(true) interrupts the running fetch, and a cancelled AsyncTask skips
            // onPostExecute, so its result never reaches dataList.
            dataTask.cancel(true);
        }
        // Resetting to 0 makes the next onPreExecute load page 1, whose result replaces dataList.
        pageIndex=0;
        dataTask = new DataTask();
        dataTask.execute();
    }
    public void  loadMore(){
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * On page 1 an empty list takes the no-data branch. Otherwise, once dataCount is no longer
     * above the list size, load-more is turned off and the no-data footer is added.
     */
    public void toLoadingComplete(int pageIndex){
        if(pageIndex==1&&this.dataList.size()==0){
            toLoadNoneData();
        }else{
            if(this.dataCount-this.dataList.size()>0){
                System.out.println("上拉加载更多数据");
            }else{
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadMore(false);
                listView.addFooterView(viewNoData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void toLoadNoneData() {
    }

    /**
     * Creates a new LoadingScrollView around the footer's loading view on every call, then sets
     * the message and switches the footer by status.
     */
    private void changeViewBoyStatus(int Status,String msg){
        loading=viewBoy.findViewById(R.id.boy_loading);
        loadingView =new LoadingScrollView(baseActivity,loading);
        TextView textView=(TextView)viewBoy.findViewById(R.id.txtDesc);
        textView.setText(msg);
        if(Status==1){//显示加载动画
            viewBoy.setVisibility(View.VISIBLE);
            viewBoy.findViewById(R.id.boy_loading).setVisibility(View.VISIBLE);
            loadingView.showAndStart();
            viewBoy.findViewById(R.id.boy_result).setVisibility(View.GONE);
        }else if(Status==2){//显示加载失败结果
            loadingView.hideAndStop();
            viewBoy.findViewById(R.id.boy_loading).setVisibility(View.GONE);
            viewBoy.findViewById(R.id.boy_result).setVisibility(View.VISIBLE);
            viewBoy.setVisibility(View.VISIBLE);
            listView.addFooterView(viewNoData);
            adapter.notifyDataSetChanged();
        }else if(Status==0){//成功获取数据
            loadingView.hideAndStop();
            viewBoy.setVisibility(View.GONE);
            listView.removeFooterView(viewBoy);
            listView.removeFooterView(viewNoData);
            adapter.notifyDataSetChanged();
        }else{
            loadingView.hideAndStop();
            viewBoy.setVisibility(View.GONE);
            listView.removeFooterView(viewBoy);
            listView.removeFooterView(viewNoData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the list, removes and then re-adds the loading footer so it ends up at the end, and
     * starts over from page 1. The Handler binds to the calling thread's looper, so this must run
     * on a looper thread such as the main thread.
     */
    public void reload(){
        try{
            dataTask.cancel(true);
        }catch (Exception e){

        }
        this.dataList.clear();
        this.listView.removeFooterView(viewBoy);
        this.listView.addFooterView(viewBoy);
        this.listView.removeFooterView(viewNoData);
        this.adapter.notifyDataSetChanged();
        changeViewBoyStatus(1,"正在加载数据...");
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                refreshLayout.setLoadMore(false);
            }
        };
        // Turns load-more off again 500 ms later, after the loading state has been shown.
        handler.sendEmptyMessageDelayed(0,500);
        pageIndex=0;
        dataTask = new DataTask();
        dataTask.execute();
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getDataCount(){
        return this.dataCount;
    }

    /**
     * pageIndex changes only on the main thread, in onPreExecute and onPostExecute.
     */
    class DataTask extends AsyncTask<Void,Void,List> {
        /**
         * Snapshot of pageIndex taken on the main thread, so the background fetch uses a stable
         * value.
         */
        int page=0;
        boolean failed=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Incremented before fetching, so getData receives the 0-based index page-1.
            pageIndex++;
            page=pageIndex;
        }
        @Override
        protected List doInBackground(Void... params) {
            try {
                isLoading=true;
                Thread.sleep(100);
                List data=null;
                if(iData!=null){
                    data=iData.getData(page-1);
                }else{
                    data=baseActivity.getData(page-1);
                }
                // A null or empty page returns null without setting failed; only an exception sets
                // failed.
                if(data==null||data.size()==0){
                    return null;
                }else{
                    return data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            failed=true;
            return null;
        }
        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // Load-more is enabled after every completion; toLoadingComplete may turn it off
            // again.
            refreshLayout.setLoadMore(true);
            //判断是否是首次加载
            if(pageIndex==1){//首次加载
                refreshLayout.finishRefresh();
                changeViewBoyStatus(0,"");
                if(list!=null&&list.size()>0){
                    if(pageIndex==1){
                        dataList.clear();
                    }
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    // No rows on the first page: the status footer is re-added and shows the
                    // failure state.
                    listView.addFooterView(viewBoy);
                    changeViewBoyStatus(2,"未能加载到数据");
                }
            }else {//加载更多
                if(list!=null&&list.size()>0){
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // After new rows are appended, the selection moves one row below the first
                    // visible item.
                    listView.setSelection(listView.getFirstVisiblePosition()+1);
                }
                refreshLayout.finishRefreshLoadMore();
            }
            baseActivity.notifyDataSet();
            toLoadingComplete(pageIndex);
            // After an exception the index rolls back, so the next loadMore retries the same page;
            // e.g. failing on 3 leaves 2, and the next onPreExecute makes it 3 again.
            if(failed){
                pageIndex--;
            }
            isLoading = false;
        }
    }
}
