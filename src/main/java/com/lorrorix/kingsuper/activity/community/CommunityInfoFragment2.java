/*
 * Lists the activities of one community as a paged list driven by SmartLoadMoreView. That view
 * calls back into getData with a zero-based page number and fills dataList, which the
 * SimpleAdapter renders. getData asks the server for every activity status when the current user
 * is a manager or owner, and only status "2" for anyone else. Each row shows a banner, the
 * community logo and a status icon. Tapping a row opens the activity detail with all of that row's
 * fields as extras. notifyDataSet swaps between the list and an empty-result view.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunityInfoFragment2 extends BaseVideoFragment  {
	CoordListView listView;
	CommunityInfoActivity baseActivity;
	String scNumber;
	List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
	SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView; 
	private SmartRefreshLayout refreshLayout;
	AsyncLoader loaderUserHead=null;
	AsyncLoader loaderImage=null;  
	List<Map<String,String>> hotList=new ArrayList<Map<String,String>>();
	User user;
	UserInfo userInfo;
	int screenWidth=0;
	int dp10=0;
	
 
	public static  CommunityInfoFragment2 newInstance(String scNumber)
	{
		CommunityInfoFragment2 fragment=new CommunityInfoFragment2();
		fragment.scNumber=scNumber;
		return  fragment;
	}
	
	@Override
	protected void onCreate()
	{
		baseActivity=(CommunityInfoActivity)getActivity();
		screenWidth=ToolUtil.getScreentWidth(baseActivity);
		dp10=ToolUtil.dip2px(baseActivity, 10);
		this.setContentView(R.layout.community_info_list2); 
		userInfo=this.getCurrentUserInfo(); 
		user=this.getCurrentUser();
		
		listView=(CoordListView)findViewById(R.id.listView);
		refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
		// Pull-down refresh is turned off, and any header drag is closed at once. Reloading
		// happens through onRefresh instead.
		refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
		refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
			@Override
			public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
				if(isDragging)
				{
					refreshLayout.closeHeaderOrFooter(); 
				} 
			}
		});
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(final RefreshLayout refreshlayout) {  		
				loadMoreView.reload();		 
			}
		}); 
		
		loaderUserHead=new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);	
		loaderImage=new AsyncLoader(baseActivity,R.drawable.default_image_01,false);	 
	 
		adapter = new SimpleAdapter(baseActivity,dataList, R.layout.app_default_page_shequn_list_render, 
				new String[]{"scaTitle","scName","schoolName"},   
				new int[]{ R.id.txtScaTitle,R.id.txtTitle,R.id.txtDesc 
		}){
			@Override
			public View getView(int position, View convertView,ViewGroup parent) 
			{
				// Rows are reused, so every image, listener and the status icon are set again for
				// each position rather than only once.
				final View view = super.getView(position, convertView, parent);
				final Map<String,String> data=dataList.get(position);			
				ImageView imgBanner=(ImageView)view.findViewById(R.id.imgBanner);  
				ImageView imgHead=(ImageView) view.findViewById(R.id.imgHead); 
				// Only the first entry of the comma-separated scaThumb is shown. For example,
				// "a.jpg,b.jpg" shows "a.jpg".
				loaderImage.displayImage(data.get("scaThumb").split(",")[0], imgBanner);
				loaderUserHead.displayImage(data.get("scLogo"), imgHead);
				view.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {		 
						// Every key of the row map is copied as a string extra, then scId from the
						// activity is added. The activity, not this fragment, starts the screen,
						// so the result goes to the activity.
						Intent intent=new Intent(baseActivity, CommunityAcInfoActivity.class); 
						Iterator<String> it=data.keySet().iterator();
						while(it.hasNext())
						{
							String key=it.next();
							intent.putExtra(key,data.get(key));
						} 
						intent.putExtra("scId", baseActivity.scId);
						baseActivity.startActivityForResult(intent, 100);
					}
				});
				
				ImageView imgStatus=(ImageView)view.findViewById(R.id.imgStatus); 
				// The icon is hidden first so a reused row never keeps an old badge. Only the
				// status values "1" to "4" show an icon, and any other value leaves it hidden.
				imgStatus.setVisibility(View.GONE);
				if(ToolUtil.stringNotNull(data.get("scaStatus")))
				{
			       if(data.get("scaStatus").equals("1"))
			       {
			    	   imgStatus.setVisibility(View.VISIBLE);
			    	   imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_shenhezhong));  
			       }
			       if(data.get("scaStatus").equals("2"))
			       {
			    	   imgStatus.setVisibility(View.VISIBLE);
			    	   imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_tongguo));  
			       }
			       if(data.get("scaStatus").equals("3"))
			       {
			    	   imgStatus.setVisibility(View.VISIBLE);
			    	   imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_weitongguo));  
			       }
			       if(data.get("scaStatus").equals("4"))
			       {
			    	   imgStatus.setVisibility(View.VISIBLE);
			    	   imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_huodong_yijieshu));  
			       }
				}
              
				return view;
			}
		};
	 
	    // The loader shares dataList and adapter with this fragment, so rows it loads land in the
	    // list the adapter reads.
	    loadMoreView=new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
	    loadMoreView.init(refreshLayout);
	}
	
	@Override
    public void notifyDataSet()
	{
		super.notifyDataSet();
		baseActivity.notifyDataSet();
		try
		{
			// An empty dataList hides the list and shows the no-result view; any row reverses
			// that.
			if(dataList.size()>0)
			{
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.contentNoResult).setVisibility(View.GONE);
			}else
			{
				listView.setVisibility(View.GONE);
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
			}
		}catch(Exception e){}
	}
	
	@Override
	public void onRefresh() 
	{
		loadMoreView.reload();			
	}
	
	/**
	 * pageNum counts from 0 while the server pages count from 1. For example, pageNum 0 sends "1".
	 * On an exception an empty list is returned in place of the page.
	 */
	@Override
	public List getData(int pageNum) 
	{
		try
		{  
			Map<String,String> params=new HashMap<String,String>();
			params.put("pageSize", SysConstant.PAGE_LIMIT); 
			params.put("pageNum", (pageNum+1)+""); 
			params.put("scNumber",scNumber); 
			//延迟处理
			if(pageNum==0)
			{
			    Thread.sleep(1000);	//延迟加载
			}
			// Managers and owners send scaStatus "0"; everyone else sends "2".
			if(baseActivity.isManager()||baseActivity.isOwner())
			{
				params.put("scaStatus","0");     
			}else
			{
				params.put("scaStatus","2");     
			}
			
			ActionResult result=HttpUtil.doPost("apiCommunityActivity/findActivityByScNumber",params);	
			if(result.getResultList()!=null&&result.getResultList().size()>0)
			{
				for(Map<String,String> map:result.getResultList())
				{
					
				}
			}
			// This is decided only for the first page. A non-empty first page sets a very large
			// data count so the load-more footer stays available, while an empty one sets 0.
			if(pageNum==0)
			{
				if(result.getResultList()!=null&&result.getResultList().size()>0)
				{
					loadMoreView.setDataCount(999999);//设置为有数据，否则没有数据时不显示加载更多 
				}else
				{
					loadMoreView.setDataCount(0);
				}
			}
			return result.getResultList();
		}catch(Exception e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
	}
}
