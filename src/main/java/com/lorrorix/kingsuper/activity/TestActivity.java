/*
 * Shows the current user's message list with pull-to-refresh and load-more paging, and also polls
 * the same endpoint every five seconds to rebuild the list. SmartLoadMoreView is given the list
 * view, the adapter and dataList, and a pull-to-refresh calls its reload. getData fetches one page
 * synchronously and records the page number that the poll later uses. The poll starts in onCreate,
 * and each reply schedules the next tick, so at most one poll request is in flight. onDestroy
 * stops the loop by clearing isRunning and dropping queued messages.
 */
package com.lorrorix.kingsuper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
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

public class TestActivity extends BaseActivity {
	private SmartRefreshLayout refreshLayout;
	CustListView listView;
	List<Map<String,String>> dataList=new ArrayList<>();
	SmartLoadMoreView loadMoreView;
	SimpleAdapter adapter;
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage=null;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_liaotian);
		listView=(CustListView)findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});
		loaderUserHead=new AsyncLoader(this,R.drawable.user_head_normal,true);
		loaderImage=new AsyncLoader(this,R.drawable.default_image_01,false);
		// The five keys fill the five text views in order; for example createTime1Str goes to
		// txtCreateTime and comments1 goes to txtComment.
		adapter=new SimpleAdapter(this,dataList,R.layout.contact_pinglun_list_render,new String[]{"createTime1Str","commentsUserNickName1","dynamicUserNickName","smdContent","comments1"},new int[]{R.id.txtCreateTime,R.id.txtNickName,R.id.txtNickName2,R.id.txtContent,R.id.txtComment}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v=super.getView(position, convertView, parent);
				Map map=dataList.get(position);

				// The unread dot is hidden first because list rows are reused, and it is shown
				// only when isRead is exactly "0".
				v.findViewById(R.id.circle).setVisibility(View.GONE);
				if(ToolUtil.stringNotNull((String) map.get("isRead"))){
					if(((String) map.get("isRead")).equals("0")){
						v.findViewById(R.id.circle).setVisibility(View.VISIBLE);
					}
				}

				try{
					// The trimmed content gets refreshCount appended, so each poll visibly changes
					// the text; a row without smdContent throws on trim and keeps the adapter's
					// plain binding.
					setTextView(R.id.txtContent,((String) map.get("smdContent")).trim()+refreshCount,v);
				}catch (Exception e){}
				ImageView imageView = (ImageView) v.findViewById(R.id.imgHead2);
				// A missing smdImgs value throws, is ignored, and leaves the image view unchanged.
				try{
					// The first of the comma-separated images is shown
					loaderImage.displayImage(((String) map.get("smdImgs")).split(",")[0], imageView);
				}catch (Exception e){}
				return v;
			}
		};
		loadMoreView=new SmartLoadMoreView(this,listView,adapter,dataList);
		loadMoreView.init(refreshLayout);
		// The first poll fires five seconds after creation.
		handlerMonitory.sendEmptyMessageDelayed(0,5000);
	}
	int refreshCount=0;
	// Refreshes the list and reloads the content every five seconds while running
	Handler handlerMonitory = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			adapter.notifyDataSetChanged();
			// Ticks that arrive after isRunning is cleared only refresh the adapter and schedule
			// nothing, so the loop ends.
			if(isRunning){
				loadcontent();
			}
		}
	};
	boolean isRunning=true;
	int page=0;
	private void loadcontent() {
		Map map=new HashMap();
		// Fetches everything loaded so far as one page: with PAGE_LIMIT "10" and page 2, limit
		// becomes "30" and page is "1".
		map.put("limit",""+(Integer.parseInt(SysConstant.PAGE_LIMIT)*(page+1)));
		map.put("page","1");
		map.put("userId",getCurrentUserId());
		HttpUtil.doPost("apiMsgDynamic/findMsgDynamicByUserId", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					// Each successful poll increases refreshCount and rebuilds dataList from
					// scratch, with refreshCount placeholder rows marked read followed by the
					// server rows with formatted times; after the third success, three
					// placeholders lead the list.
					refreshCount++;
					dataList.clear();
					for (int i=0;i<refreshCount;i++){
						dataList.add(ToolUtil.createMap(new String[]{"isRead","smdContent"},new String[]{"1","新增的数据"}));
					}

					for (Map map1:result.getResultList()){
						map1.put("createTime1Str", ToolUtil.timeToStr((String) map1.get("createTime1")));
					}
					dataList.addAll(result.getResultList());
					adapter.notifyDataSetChanged();
				}else{
					showToast(result.getMessage());
				}
				// Rescheduling happens only after a reply, on success or failure, so polls never
				// overlap.
				if(isRunning){
					handlerMonitory.sendEmptyMessageDelayed(0,5000);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// isRunning is cleared first so that a reply arriving after destroy does not schedule
		// another tick.
		isRunning=false;
		handlerMonitory.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public List getData(int page) {
		try{
			// Stored so that the next poll covers every page loaded up to this one.
			this.page=page;
			Map map=new HashMap();
			map.put("limit",SysConstant.PAGE_LIMIT);
			// Pages are zero-based here and one-based in the request, so page 0 asks for page "1".
			map.put("page",""+(page+1));
			map.put("userId",getCurrentUserId());
			ActionResult result=HttpUtil.doPost("apiMsgDynamic/findMsgDynamicByUserId",map);
			// A first-page load sets a large data count on the load-more view.
			if(page==0){
				loadMoreView.setDataCount(999999);
			}
			if(result.getResultList()!=null && result.getResultList().size()>0){
				for (Map map1:result.getResultList()){
					map1.put("createTime1Str", ToolUtil.timeToStr((String) map1.get("createTime1")));
				}

			}
			// The server list is returned as it came, after createTime1Str has been added to each
			// row; any exception yields an empty list instead.
			return result.getResultList();
		}catch (Exception e){
			e.printStackTrace();
		}
		return new ArrayList();
	}
}
