/*
 * Lets the user choose which of a community's people are managers (干事), with at most five
 * selected. DataTask fetches the current managers and members and pre-selects every current
 * manager. It also keeps a copy of those IDs and marks the first row of each group as a section
 * header. Tapping a row toggles its ID in managerUserIds, recounts both groups and redraws. submit
 * compares the selection with the saved copy, posts the added and removed IDs, and finishes with
 * RESULT_CODE_SAVE_OK on success.
 */
package com.lorrorix.kingsuper.activity.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunitySetManagerListActivity extends BaseActivity {

	ListView listView;
	List<Map<String,String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    AsyncLoader loader;
    /**
     * Returned through setResult after a successful save; CommunityUserListActivity checks for
     * this value in onActivityResult and then reloads.
     */
    public static final int RESULT_CODE_SAVE_OK = 33342143;
    /**
     * Holds the IDs currently selected as managers. DataTask fills it with the existing managers,
     * and each row tap adds or removes one ID.
     */
    ArrayList<String> managerUserIds = new ArrayList<>();
	/**
	 * This copy is filled only by DataTask; row taps never change it.
	 */
	ArrayList<String> managerOldUserIds = new ArrayList<>();  //保存一份旧的数据，保存时候传递给服务器进行计算都要添加和移除哪些人

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_set_manager_list);

        loader = new AsyncLoader(this,R.drawable.user_head_normal,true);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(this,dataList,R.layout.community_set_manager_list_render,
				new String[]{"userNickName","schoolName"},new int[]{R.id.txtNickName,R.id.txtSchoolName}) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final Map<String,String> map = dataList.get(position);
				ImageView checkBox = (ImageView) view.findViewById(R.id.imgCheckBox);
				if(managerUserIds.contains(map.get("userId"))) {
					checkBox.setImageDrawable(getResources().getDrawable(R.drawable.input_checkbox_select));
				} else {
					checkBox.setImageDrawable(getResources().getDrawable(R.drawable.input_checkbox_unselect));
				}

				// The divider and the group title are reset to GONE on every call because
				// convertView may be a recycled row that last showed them.
				view.findViewById(R.id.split).setVisibility(View.GONE);
				ImageView headImage = (ImageView) view.findViewById(R.id.imgHead);

				view.findViewById(R.id.txtTemp).setVisibility(View.GONE);   //默认隐藏分组标题
				// ganshiCount and ganshiList are ready before any row is drawn, because DataTask
				// sets both before onPostExecute adds the rows.
				if(ToolUtil.stringNotNull(map.get("prefixGanShi"))) {   //如果是干事分组
					view.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);   //显示分组标题
					setTextView(R.id.txtTemp,map.get("prefixGanShi") + "（" + ganshiCount + "/" + ganshiList.size() + "）",view);  //显示分组标题：干事（2/8）
				}

				if(ToolUtil.stringNotNull(map.get("prefixSheYuan"))) {
					view.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);   //显示分组标题
					// chengyuanCount counts the member rows whose IDs are currently selected, so
					// the header shows how many members are being promoted.
					setTextView(R.id.txtTemp,map.get("prefixSheYuan") + "（" + chengyuanCount + "/" + chengyuanList.size() + "）",view);  //显示分组标题：社员（2/8）
				}

				// The prefixGanShi marker is only ever on index 0, so this check shows the divider
				// whenever a next row exists. On the last row, get(position + 1) throws and the
				// catch leaves the divider hidden.
				try {
					if(ToolUtil.stringIsNull(dataList.get(position + 1).get("prefixGanShi"))) {  //如果下一条数据不是干事分组标题
						view.findViewById(R.id.split).setVisibility(View.VISIBLE);  //显示分割线
					}
				} catch(Exception e) {}

				// The divider is hidden on the row just above the member header. Together with the
				// check above, every row gets a divider except the last row and the one before the
				// members group.
				try {
					if(ToolUtil.stringNotNull(dataList.get(position + 1).get("prefixSheYuan"))) {  //如果下一条数据是社员分组标题
						view.findViewById(R.id.split).setVisibility(View.GONE);  //隐藏分割线
					}
				} catch(Exception e) {}

				loader.displayImage(map.get("userImg"),headImage);
				view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(managerUserIds.contains(map.get("userId"))) {
							managerUserIds.remove(map.get("userId"));
						} else {
							// Adding is refused once five IDs are selected; removing an ID is
							// always allowed.
							if(managerUserIds.size() >= 5) {
								showToast("最多只能设置5个干事");
								return;
							}
							managerUserIds.add(map.get("userId"));
						}
						// The recount has to run before notifyDataSetChanged so that the redrawn
						// headers show the new counts; refreshTitle then updates the badge.
						countGanShi();
						countSheYuan();
						adapter.notifyDataSetChanged();
						refreshTitle();
					}
				});

				return view;
			}
		};

        listView.setAdapter(adapter);
        new DataTask().execute();
    }

	//计算已选中的干事人数
	int ganshiCount = 0;
	/**
	 * These cached counts are read by getView and change only when countGanShi or countSheYuan
	 * run.
	 */
	int chengyuanCount = 0;

	/**
	 * Counts the manager rows whose userId is still selected; e.g. with 3 managers and one
	 * unticked, the count is 2.
	 */
	private int countGanShi() {
		int count = 0;
		for(int i = 0;i < ganshiList.size();i ++) {
			if(managerUserIds.contains(ganshiList.get(i).get("userId"))) {
				count ++;
			}
		}
		ganshiCount = count;
		return count;
	}

	private int countSheYuan() {
		int count = 0;
		for(int i = 0;i < chengyuanList.size();i ++) {
			if(managerUserIds.contains(chengyuanList.get(i).get("userId"))) {
				count ++;
			}
		}
		chengyuanCount = count;
		return count;
	}

	private void refreshTitle() {
		TextView txtNumber = (TextView) findViewById(R.id.txtNumber);
		// The badge is hidden when nothing is selected; with three IDs selected it reads "3".
		if(managerUserIds == null || managerUserIds.size() <= 0) {
			txtNumber.setVisibility(View.GONE);
		} else {
			txtNumber.setVisibility(View.VISIBLE);
			txtNumber.setText("" + managerUserIds.size());
		}
	}

	/**
	 * doInBackground builds loadedList and returns either "success" or a message, and
	 * onPostExecute checks that string; dataList and the adapter are only changed in
	 * onPostExecute.
	 */
	class DataTask extends AsyncTask {

		List<Map<String, String>> loadedList;

		@Override
		public String doInBackground(String[] strings) {
			try {
				Map<String, String> params = new HashMap<>();
				params.put("scNumber", getIntent().getStringExtra("scNumber"));
				params.put("userId", getCurrentUserId());
				ActionResult ar = HttpUtil.doPost("apiCommunity/findDetailCommunityItemByScNumber", params);

				List<Map<String, String>> temp = new ArrayList<>();
				if (ar.isSuccess()) {
					ganshiList = ToolUtil.jsonToList(ar.getMapList().get("roleItemManager"));
					chengyuanList = ToolUtil.jsonToList(ar.getMapList().get("roleItemMembers"));

					if (ganshiList != null && ganshiList.size() > 0) {
						for(int i = 0;i < ganshiList.size();i ++) {
							// Every existing manager goes into both lists, so the selection and
							// the saved copy start equal, and a save with no taps sends no
							// changes.
							managerUserIds.add(ganshiList.get(i).get("userId"));  //把干事添加到已选择的干事列表里
							managerOldUserIds.add(ganshiList.get(i).get("userId"));
						}
						// Only the first row of each group gets a prefix key, and getView turns
						// that key into a section title.
						ganshiList.get(0).put("prefixGanShi", "干事");
					}
					if (chengyuanList != null && chengyuanList.size() > 0) {
						chengyuanList.get(0).put("prefixSheYuan", "社员");
					}

					// Managers come first and members after, and the divider and header logic in
					// getView depends on this order.
					temp.addAll(ganshiList);
					temp.addAll(chengyuanList);
					loadedList = temp;

					countGanShi();  //计算干事
					countSheYuan();
					return "success";
				} else {
					// On a failed result the server message becomes the status string, which
					// onPostExecute shows as a toast.
					return ar.getMessage();
				}
			} catch(Exception e) {
				e.printStackTrace();
				return "获取成员失败";
			}
		}

		@Override
		protected void onPostExecute(String s) {
			if(s.equals("success")) {
				dataList.addAll(loadedList);
				adapter.notifyDataSetChanged();
			} else {
				showToast(s);
			}
			// The badge is refreshed whether or not loading succeeded.
			refreshTitle();
		}
	};


	     /**
	      * Both stay null until DataTask succeeds; the header text and the count methods read
	      * them.
	      */
	     List<Map<String,String>> ganshiList = null;
		 List<Map<String,String>> chengyuanList = null;




	public void submit(View view) {
		// The limit is checked again at save time, in addition to the check made on each tap.
		if(managerUserIds.size() > 5) {
			showToast("最多只能设置5个干事");
			return;
		}

		showDialog("提示", "确定保存干事信息？", new BaseActivity.onDialogClick() {
			@Override
			public void onClick() {
				String newUserIds = "";    //  在这次操作中新添加的用户ID
				String removeUserIds = "";    //  在这次操作中被移除的用户ID

				// Only IDs that appear in dataList are compared. For example, old {a,b} and
				// selection {b,c} give newUserIds "c" and removeUserIds "a".
				for(int i = 0;i < dataList.size();i ++) {
					String userId = dataList.get(i).get("userId");
					if(managerUserIds.contains(userId)) {  //如果存在这个数据
						if(!managerOldUserIds.contains(userId)) {   //旧的列表中没有，那么说明新添加的
							newUserIds += "" + userId + ",";
						}
					} else {
						if(managerOldUserIds.contains(userId)) {   //旧列表中有这个用户ID却不存在于新列表中，说明是从干事到社员
							removeUserIds += "" + userId + ",";
						}
					}
				}

				// The trailing comma is removed, e.g. "c,d," becomes "c,d"; when nothing changed,
				// the string stays "".
				if(newUserIds.endsWith(",")) {
					newUserIds = newUserIds.substring(0,newUserIds.length() - 1);
				}

				if(removeUserIds.endsWith(",")) {
					removeUserIds = removeUserIds.substring(0,removeUserIds.length() - 1);
				}

				Map<String,String> params = new HashMap<>();
				params.put("scNumber",getIntent().getStringExtra("scNumber"));
				params.put("newUserIds",newUserIds);
				params.put("removeUserIds",removeUserIds);
				HttpUtil.doPost("apiCommunityItem/addManager", params, new OnHttpResultListener("正在保存干事信息...") {
					@Override  //新添加的用户ID,移除的用户ID(这两个数据都是通过对比新旧List算出来的),用户ID;
					public void onResult(ActionResult result) {
						// Only a successful save sets the result code and closes the screen; on
						// failure the message is shown and the user stays here.
						if(result.isSuccess()) {
							showToast("保存成功");
							setResult(RESULT_CODE_SAVE_OK);
							finish();
						} else {
							showToast(result.getMessage());
						}
					}
				});
			}
		});
	}
}
