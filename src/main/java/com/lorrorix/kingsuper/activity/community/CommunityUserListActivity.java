/*
 * Shows a community's owners (社长), managers and members in one screen. loadData fetches all three
 * groups: owner avatars are added to contentOwerList, and managers and members go into two
 * ManagerGridView grids. The last button of each grid opens an editor screen. The manager editor
 * is enabled only for owners, and the member remover for owners or managers. When either editor
 * reports success, its result code is passed back to this screen's caller and the data is
 * reloaded.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityUserListActivity extends BaseActivity {

	String scNumber;
	LinearLayout contentOwerList;
	ManagerGridView gridManager;
	ManagerGridView gridUser;
	/**
	 * These lists start empty and are replaced as a whole on each successful load; isOwner,
	 * isManager and the member-removal launch all read them.
	 */
	List<Map<String,String>> roleItemGroupOwner = new ArrayList<>();
	List<Map<String,String>> roleItemMembers = new ArrayList<>();
	List<Map<String,String>> roleItemManager = new ArrayList<>();  //社团干事
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;

	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_info_user_list);

		loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
		loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);

		scNumber = getIntent().getStringExtra("scNumber");
		contentOwerList = (LinearLayout) findViewById(R.id.contentOwerList);
		// Clears any children the layout put in the owner row before data arrives.
		contentOwerList.removeAllViews();
		gridManager = (ManagerGridView) findViewById(R.id.gridManager);
		gridUser = (ManagerGridView) findViewById(R.id.gridUser);

		// The manager grid's last button is an add button labelled "设置干事", while the member grid's
		// last button is TYPE_JIAN with an empty label.
		gridManager.setLastButton(ManagerGridView.TYPE_ADD,"设置干事");
		gridManager.init(new ManagerGridView.OnManagerGridListener() {
			@Override
			public void onAdd() {
				Intent intent = new Intent(CommunityUserListActivity.this, CommunitySetManagerListActivity.class);
				intent.putExtra("scNumber", scNumber);
				// Both editors are started with request code 100, so onActivityResult tells them
				// apart by resultCode alone.
				startActivityForResult(intent, 100);
			}

			@Override
			public void onUserClick(int position, Map<String, String> user) {
				UserDefaultPageActivity.start(CommunityUserListActivity.this, user.get("userId"));
			}
		});

		gridUser.setLastButton(ManagerGridView.TYPE_JIAN,"");

		gridUser.init(new ManagerGridView.OnManagerGridListener() {
			@Override
			public void onAdd() {
				Intent intent = new Intent(CommunityUserListActivity.this, CommunityDeleteUserListActivity.class);
				try {
					// The current members are passed as JSON; if the conversion throws, the extra
					// is left out and the screen still opens.
					intent.putExtra("roleItemMembers", ToolUtil.listToJson(roleItemMembers));
				} catch(Exception e) {}
				intent.putExtra("scNumber", scNumber);
				startActivityForResult(intent, 100);
			}

			@Override
			public void onUserClick(int position, Map<String, String> user) {
				UserDefaultPageActivity.start(CommunityUserListActivity.this, user.get("userId"));
			}
		});
		// loadData runs last so that both grids are initialised before its result refreshes them.
		loadData();
    }

	/**
	 * Compares each manager's userId with the current user, so every entry is expected to carry a
	 * userId.
	 */
	private boolean isManager() {  //通过ID判断是否是该社团的干事
		for(int i = 0;i < roleItemManager.size();i ++) {
			if(roleItemManager.get(i).get("userId").equals(getCurrentUserId())) {
				return true;
			}
		}
		return false;
	}

	private boolean isOwner() {  //通过ID判断是否是该社团的社长
		for(int i = 0;i < roleItemGroupOwner.size();i ++) {
			if(roleItemGroupOwner.get(i).get("userId").equals(getCurrentUserId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a plain back press, leaves the screen unchanged and sets
		// no result.
		if(resultCode == CommunityDeleteUserListActivity.RESULT_CODE_DELETE_OK) {   //处理删减人员
			setResult(resultCode);   //删减了人员后，把结果返回给上一个界面
			loadData();
		} else if(resultCode == CommunitySetManagerListActivity.RESULT_CODE_SAVE_OK) {
			setResult(resultCode);  //保存了干事后，把结果返回给上一个界面
			loadData();
		}
	}

	private void loadData() {
		Map<String,String> params = new HashMap<>();
		params.put("scNumber",scNumber);
		params.put("userId",getCurrentUserId());
		HttpUtil.doPost("apiCommunity/findDetailCommunityItemByScNumber", params, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()) { 
					// Each successful load replaces all three lists, and the member list passed to
					// the removal screen is taken from here.
					roleItemGroupOwner = ToolUtil.jsonToList(result.getMapList().get("roleItemGroupOwner"));
					roleItemMembers = ToolUtil.jsonToList(result.getMapList().get("roleItemMembers"));
					roleItemManager = ToolUtil.jsonToList(result.getMapList().get("roleItemManager"));

					contentOwerList.removeAllViews();   //清除社长头像，显示社长头像
					for (int i = 0; i < roleItemGroupOwner.size(); i ++) {
						contentOwerList.addView(createOwerView(roleItemGroupOwner.get(i)));  //添加创建者头像
					}

					// Button states are worked out again on every load, because roles may have
					// changed after an edit.
					if(isOwner()) {  //只有社长能够操作干事列表
						gridManager.setEnabledLastButton(true);
					} else {
						gridManager.setEnabledLastButton(false);
					}

					if(isManager() || isOwner()) {   //只有干事和社长才能够操作成员列表
						gridUser.setEnabledLastButton(true);
					} else {
						gridUser.setEnabledLastButton(false);
					}
					// Counts are shown in brackets, e.g. three managers gives "（3人）".
					setTextView(R.id.txtRoleItemManagerCount,"（" + roleItemManager.size() + "人）");
					setTextView(R.id.txtRoleItemMembersCount,"（" + roleItemMembers.size() + "人）");

					gridUser.refresh(roleItemMembers);
					gridManager.refresh(roleItemManager);
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	private View createOwerView(final Map<String,String> owner) {
		View view = LayoutInflater.from(this).inflate(R.layout.community_manager_user_grid_view_item,null);
		// Each owner cell is one fifth of the screen width, e.g. 216px on a 1080px screen, so five
		// owners fill a row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToolUtil.getScreentWidth(this) / 5,ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		setTextView(R.id.txtUserNickName,owner.get("userNickName"),view);
		ImageView headImage = (ImageView) view.findViewById(R.id.imgHead);
		loaderUserHead.displayImage(owner.get("userImg"),headImage);
		view.findViewById(R.id.contentUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDefaultPageActivity.start(CommunityUserListActivity.this, owner.get("userId"));
			}
		});
		return view;
	}
}
