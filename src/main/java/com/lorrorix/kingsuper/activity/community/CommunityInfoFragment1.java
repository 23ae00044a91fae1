/*
 * Shows the member side of one community, identified by the scNumber given to newInstance: a row
 * of group owners, plus grids of managers and of ordinary members. loadData posts scNumber and the
 * current user id, replaces the three role lists from the reply, and redraws the owner row, both
 * grids and the head counts. The current user's role decides which grid end buttons are active.
 * Only an owner may add managers, while an owner or a manager may remove members. The screens
 * those buttons open report back through onActivityResult, which reloads everything.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityInfoFragment1 extends BaseVideoFragment {
	CommunityInfoActivity baseActivity;
	ManagerGridView gridManager;
	ManagerGridView gridUser;
	LinearLayout contentOwerList;
	String scNumber;
	List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();	 
	AsyncLoader loaderUserHead=null;
	AsyncLoader loaderImage=null;  
	User user;
	UserInfo userInfo;
	int screenWidth=0;
	int dp10=0;
	
 
	/**
	 * Stores scNumber on the new instance before it is attached, so onCreate and every later
	 * request can use it.
	 */
	public static  CommunityInfoFragment1 newInstance(String scNumber)
	{
		CommunityInfoFragment1 fragment=new CommunityInfoFragment1();
		fragment.scNumber=scNumber;
		return  fragment;
	}
	
	/**
	 * setContentView must run before any findViewById here. Both loaders must exist before
	 * loadData, because createOwerView draws owner heads with loaderUserHead.
	 */
	@Override
	protected void onCreate()
	{
		baseActivity=(CommunityInfoActivity)getActivity();
		screenWidth=ToolUtil.getScreentWidth(baseActivity);
		dp10=ToolUtil.dip2px(baseActivity, 10);
		this.setContentView(R.layout.community_info_list1); 
		contentOwerList=(LinearLayout)findViewById(R.id.contentOwerList);
		contentOwerList.removeAllViews();
		
		userInfo=this.getCurrentUserInfo(); 
		user=this.getCurrentUser();
		
		loaderUserHead=new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);	
		loaderImage=new AsyncLoader(baseActivity,R.drawable.default_image_01,false);	 
		
		gridManager=(ManagerGridView)findViewById(R.id.gridManager);
		gridUser=(ManagerGridView)findViewById(R.id.gridUser);
		// The manager grid ends in an add button that opens the manager-setting screen for this
		// community with request code 100. Whether it is active is decided in loadData.
		gridManager.setLastButton(ManagerGridView.TYPE_ADD, "设置干事"); 
		gridManager.init(new ManagerGridView.OnManagerGridListener() { 
			@Override
			public void onAdd() {
				Intent intent=new Intent(getActivity(),CommunitySetManagerListActivity.class);	 
				intent.putExtra("scNumber",scNumber);				
				startActivityForResult(intent, 100);
			}
			@Override
			public void onUserClick(int position, Map<String, String> data) {  
				UserDefaultPageActivity.start(baseActivity,data.get("userId"));   
			}
		});
		// The member grid ends in a remove button. It passes the current roleItemMembers as JSON
		// so the delete screen can list them; if that conversion throws, the extra is simply left
		// out.
		gridUser.setLastButton(ManagerGridView.TYPE_JIAN, ""); 
		gridUser.init(new ManagerGridView.OnManagerGridListener() {
			@Override
			public void onAdd() {
				Intent intent=new Intent(baseActivity,CommunityDeleteUserListActivity.class);	 
				try {
					intent.putExtra("roleItemMembers",ToolUtil.listToJson(roleItemMembers)); 
				} catch (Exception e) { 
				}
				intent.putExtra("scNumber",scNumber);			
				startActivityForResult(intent, 100);
			}

			@Override
			public void onUserClick(int position, Map<String, String> data) {
				UserDefaultPageActivity.start(baseActivity,data.get("userId")); 
			}
		});
		
		findViewById(R.id.contentUserList).setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CommunityUserListActivity.class);	 
				intent.putExtra("scNumber",scNumber);	
			    startActivityForResult(intent, 100);
			}
		});
		this.loadData();		
	}
	
	/**
	 * Reloads on either the delete-done or the save-done result code, whatever the request code
	 * was, so changes made on either child screen show up here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==CommunityDeleteUserListActivity.RESULT_CODE_DELETE_OK)
		{
			this.loadData(); 
		}else if(resultCode==CommunitySetManagerListActivity.RESULT_CODE_SAVE_OK)
		{
			this.loadData(); 
		} 
	}
	
	@Override
	public void onRefresh() 
	{
		this.loadData();		
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() 
	{
		Map<String,String> params=new HashMap<String,String>();
		params.put("scNumber", scNumber);
		/*获取当前登录用户信息*/
		params.put("userId", getCurrentUserId()); 		
		// notifyDataSet is called on the activity before the success check, so it runs even when
		// the request fails. On success the three role lists are fully replaced, not merged.
		HttpUtil.doPost("apiCommunity/findDetailCommunityItemByScNumber", params, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) 
			{
				baseActivity.notifyDataSet();
				if(result.isSuccess())
				{					
					roleItemGroupOwner=ToolUtil.jsonToList(result.getMapList().get("roleItemGroupOwner"));
					roleItemMembers=ToolUtil.jsonToList(result.getMapList().get("roleItemMembers"));
					roleItemManager=ToolUtil.jsonToList(result.getMapList().get("roleItemManager"));
					// The owner row is cleared first so repeated loads do not stack duplicate
					// owner views.
					contentOwerList.removeAllViews();
					for(int i=0;i<roleItemGroupOwner.size();i++)
					{
						contentOwerList.addView(createOwerView(roleItemGroupOwner.get(i)));
					}
					// Enabling is recomputed on each load, so it follows role changes. For
					// example, an owner gets both buttons, a manager only the member-remove
					// button, and anyone else neither.
					if(isOwner())
					{
						gridManager.setEnabledLastButton(true);
					}else
					{
						gridManager.setEnabledLastButton(false);
					}
					if(isManager()||isOwner())
					{
						//管理员可以删除成员
						gridUser.setEnabledLastButton(true);
					}else
					{
						gridUser.setEnabledLastButton(false);
					}
					
					// The grids are refreshed only after the lists are replaced, and the counts
					// last, so all three show the same data.
					gridUser.refresh(roleItemMembers);
					gridManager.refresh(roleItemManager); 
					refreshUserCount();
				}else
				{
					showToast(result.getMessage());
				}
			}
		}); 
	}
	
	/**
	 * Returns true when any manager entry's "userId" equals the current user id. With an empty
	 * list, as before the first load, it returns false.
	 */
	private boolean isManager()
	{
		for(int i=0;i<roleItemManager.size();i++)
		{
			if(roleItemManager.get(i).get("userId").equals(getCurrentUserId()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Works like isManager but checks the owner list.
	 */
	private boolean isOwner()
	{
		for(int i=0;i<roleItemGroupOwner.size();i++)
		{
			if(roleItemGroupOwner.get(i).get("userId").equals(getCurrentUserId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * These lists start empty, so the role checks and counts work before the first reply arrives.
	 */
	Map<String,String> communityVo=new HashMap<String,String>();
	List<Map<String,String>> roleItemGroupOwner=new ArrayList<Map<String,String>>();
	List<Map<String,String>> roleItemMembers=new ArrayList<Map<String,String>>();
	List<Map<String,String>> roleItemManager=new ArrayList<Map<String,String>>();
	/**
	 * 初始化相关
	 */
	public void initView(Map<String, String> mapList) 
	{
		// The server counts are written first. refreshUserCount then overwrites the total, manager
		// and member labels with the sizes of the local lists, so only the owner count keeps the
		// server value.
		communityVo=ToolUtil.jsonToMap(mapList.get("communityVo"));
		setTextView(R.id.txtUserCount, "共"+mapList.get("totalCount")+"人"); 
		setTextView(R.id.txtCommunityDesc, communityVo.get("scDesc"));  
		setTextView(R.id.txtRoleItemManagerCount,"（"+mapList.get("roleItemManagerCount")+"人）");
		setTextView(R.id.txtRoleItemGroupOwnerCount,"（"+mapList.get("roleItemGroupOwnerCount")+"人）");
		setTextView(R.id.txtRoleItemMembersCount,"（"+mapList.get("roleItemMembersCount")+"人）"); 
		//设置用户数量
		refreshUserCount();
	}
	
	/**
	 * The total is the sum of the three list sizes. For example, 1 owner, 2 managers and 5 members
	 * give 8.
	 */
	private void refreshUserCount()
	{
		setTextView(R.id.txtUserCount, "共"+(roleItemGroupOwner.size()+roleItemMembers.size()+roleItemManager.size())+"人");  
		setTextView(R.id.txtRoleItemManagerCount,"（"+roleItemManager.size()+"人）");
		setTextView(R.id.txtRoleItemMembersCount,"（"+roleItemMembers.size()+"人）");  
	}

	/*创建群主view*/
	private View createOwerView(final Map<String,String> owner)
	{
		View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.community_manager_user_grid_view_item, null);
		// Each owner cell is one fifth of the screen width, so five owners fill one row.
		convertView.setLayoutParams(new LinearLayout.LayoutParams(ToolUtil.getScreentWidth(getActivity())/5,LinearLayout.LayoutParams.WRAP_CONTENT));
	    setTextView(R.id.txtUserNickName,owner.get("userNickName"),convertView);
	    ImageView imgHead=(ImageView)convertView.findViewById(R.id.imgHead);
	    loaderUserHead.displayImage(owner.get("userImg"), imgHead); 	    
	    convertView.findViewById(R.id.contentUser).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UserDefaultPageActivity.start(getActivity(),owner.get("userId"));   
			}
		});
	    return convertView;
	}
	 
}
