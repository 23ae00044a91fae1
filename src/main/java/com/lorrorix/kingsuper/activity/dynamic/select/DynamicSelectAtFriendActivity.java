/*
 * Lets the user pick friends to mention. A background task fetches the friend list and groups it
 * into a recent section and pinyin-initial sections. Tapping a friend toggles it in the selection
 * and returns the selection as the activity result. The side letter bar scrolls to a section
 * header. The search box switches to a second, paged list fed by getData through
 * SmartLoadMoreView, where one tap returns that row. Each submit moves the selected ids to the
 * front of a locally stored recent list, which the next load reads to build the recent section.
 */
package com.lorrorix.kingsuper.activity.dynamic.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.navRight.RightCharacterListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class DynamicSelectAtFriendActivity extends BaseActivity {

	ListView listView;
	SimpleAdapter adapter;
	View contentSearchInfo, contentHot;
	TextView circle;
	EditText txtSearch;
	
	/**
	 * Preference key holding the recent ids as one string; getSortList reads it to build the
	 * recent section and addCacheUser rewrites it on every submit.
	 */
	public static final String DATA_KEY = "select.at.friend.zuijin.list";

	/**
	 * Rows of the main list: section header maps holding only a prefix key, each followed by that
	 * section's friend maps from the server. The letter bar, getUser and the row renderer all
	 * index into this list, and onPostExecute replaces its contents in place so the bound adapter
	 * keeps the same list.
	 */
	List<Map<String, String>> friendList = new ArrayList<Map<String, String>>();

	/**
	 * Entries shown in the side bar; bList holds the same entries as a list and getSortList uses
	 * it to decide whether a pinyin initial gets its own section or falls into #.
	 */
	String[] letters = { "", "A", "B",
			"C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };
	List<String> bList = null;
	/**
	 * Selected user ids, newest first. It is seeded from the atUserIds extra so earlier picks stay
	 * selected when the screen opens.
	 */
	List<String> selectIndex = new ArrayList<>();
	ArrayList<String> atUserIds = null;

	@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_select_at_friend_list2);

		atUserIds = getIntent().getStringArrayListExtra("atUserIds");
		if (atUserIds!=null&&atUserIds.size()>0) {
			selectIndex.addAll(atUserIds);	
		}
		
		circle = (TextView) findViewById(R.id.circle);
		loader = new AsyncLoader(this,R.drawable.user_head_normal,true);		
		
		bList = ToolUtil.arrayToList(letters);
		letterListView = (RightCharacterListView) findViewById(R.id.rightCharacterListView);
		letterListView.setTextColor(R.color.white,R.color.blue_text);
		letterListView.setData(letters);
		
		letterListView
				.setOnTouchingLetterChangedListener(
						this,
						new RightCharacterListView.OnTouchingLetterChangedListener() {
							@Override
							public void onTouchingLetterChanged(String s) {
								// Scans from the top, so the first row whose prefix equals the
								// touched letter is that section's header. A letter with no
								// friends matches no row and the list does not move.
								for (int i = 0; i < friendList.size(); i++) {
									if (ToolUtil.stringNotNull(friendList.get(i)
											.get("prefix"))
											&& friendList.get(i).get("prefix")
													.equals(s)) {
										listView.setSelection(i);
										return;
									}
								}
							}

						});
		
		contentSearchInfo = findViewById(R.id.contentSearchInfo);
		contentHot = findViewById(R.id.contentHot);
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box hides the search results and shows the main list again; typing
				// alone never searches, that waits for the keyboard action below.
				if (ToolUtil.stringIsNull(s.toString())) {
					contentSearchInfo.setVisibility(View.GONE);
					contentHot.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search runs when the action arrives with a KeyEvent or is the keyboard
					// search action. Any other action with a null event returns false.
					if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
						if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
							showToast("请输入搜索内容");
							return false;
						}
						hideInput(txtSearch);
						contentSearchInfo.setVisibility(View.VISIBLE);
						contentHot.setVisibility(View.GONE);
						listView2.setVisibility(View.VISIBLE);
						// Reloading makes the load-more view fetch search pages again through
						// getData, which reads the box text at that moment.
						loadMoreView.reload();
						return true;
					}
					return false;
				}
				return false;
			}
		});
		listView2 = (CustListView) findViewById(R.id.listView2);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {				
				loadMoreView.reload();
			}
		});
		
		
		// Search result list: the empty from/to arrays mean SimpleAdapter binds no fields itself,
		// so getView fills the nickname and avatar by hand.
		adapter2= new SimpleAdapter(this, dataList,
				R.layout.public_select_at_friend_list_render_dynamic,
				new String[] {  }, new int[] {  }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final Map<String, String> map = dataList.get(position);
				
				setTextView(R.id.txtNickName,map.get("userNickName"),view);				
				ImageView imgHead = (ImageView)view.findViewById(R.id.imgHead);
				loader.displayImage(map.get("userImg"), imgHead);
				
				// A search result is a single choice: every key of the row is copied into the
				// result as a string extra and the screen closes.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//将参数放回去						
						Intent mIntent = new Intent();
						for (String key : map.keySet()) {
							mIntent.putExtra(key, map.get(key));
						}							
						setResult(Activity.RESULT_OK, mIntent);
						finish();
					}
				});		
				return view;
			}
		};	
		loadMoreView = new SmartLoadMoreView(this, listView2, adapter2, dataList);
		loadMoreView.init(refreshLayout);
		
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(this, friendList,
				R.layout.public_select_at_friend_list_render2, new String[] {
						 "prefix","userNickName","schoolName"}, new int[] {R.id.txtTemp,
						 R.id.txtNickName, R.id.txtSchoolName }){

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Rows are recycled between headers and friends, so every optional part is hidden
				// first and then shown again only for the row type being drawn.
				view.findViewById(R.id.split).setVisibility(View.GONE);
				ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
				
				view.findViewById(R.id.content).setVisibility(View.GONE);
				view.findViewById(R.id.txtTemp).setVisibility(View.GONE);

				final Map<String, String> map = friendList.get(position);	

				// A row with a prefix is a section header and shows only the letter; friend rows
				// have no prefix key.
				if (ToolUtil.stringNotNull(map.get("prefix"))) {
					view.findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);
				} else {
					// userJointData, when not empty, is shown in place of schoolName in the same
					// text view.
					if (ToolUtil.stringNotNull(map.get("userJointData"))) {
						setTextView(R.id.txtSchoolName,map.get("userJointData"),view);	
					}else{
						setTextView(R.id.txtSchoolName,map.get("schoolName"),view);	
					}					
										
					// The separator shows only when the next row is another friend, not a header.
					// On the last row get(position + 1) throws IndexOutOfBoundsException, which is
					// caught, so no separator is drawn.
					try {
						//判断下一个是否有key存在
						String temp = friendList.get(position + 1).get("prefix");
						if (ToolUtil.stringIsNull(temp)) {
							view.findViewById(R.id.split).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
					view.findViewById(R.id.content).setVisibility(View.VISIBLE);
					loader.displayImage(map.get("userImg"), imgHead);
					
					view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Toggles the friend; a new pick goes to the front so selectIndex
							// stays newest first.
							if (selectIndex.contains(map.get("userId"))) {
								selectIndex.remove(map.get("userId"));
							}else{
								selectIndex.add(0,map.get("userId"));
							}
							adapter.notifyDataSetChanged();
							refreshButton();
							// Submit runs right after every tap. If the selection is not empty the
							// screen closes with it; if the tap removed the last pick, submit
							// shows a toast and the screen stays.
							submit(view);
						}
					});					
					
				}

				return view;
			}
		};
		listView.setAdapter(adapter);
		// Loads the friend list; until onPostExecute runs, the main list is empty.
		new DataTask().execute();
	}
	SmartLoadMoreView loadMoreView;
	SmartRefreshLayout refreshLayout;
	AsyncLoader loader;
	CustListView listView2;
	private RightCharacterListView letterListView;

	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter2;

	@Override
	public List getData(int pageIndex) {
		try {			
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", SysConstant.PAGE_LIMIT + "");
			params.put("page", (pageIndex + 1) + "");
			params.put("userId", getCurrentUserId());
			params.put("searchName", txtSearch.getText().toString());
			
			ActionResult actionResult = HttpUtil.doPost("apiFriend/findFriendMore", params);
			
			if (pageIndex == 0) {
				loadMoreView.setDataCount(999999);
			}
			
			if (actionResult.getResultList() != null&&actionResult.getResultList().size()>0) {
				for (int i = 0; i < actionResult.getResultList().size(); i++) {
				}
			}
			return actionResult.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}

	
	public void toSearch(View view) {
		// Request code 100; onActivityResult passes any OK result from this screen straight back
		// to the caller.
		Intent intent = new Intent(this, DynamicSearchFriendActivity.class);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
	}

	private void refreshButton() {
		// The badge shows the selection count and is hidden when nothing is selected.
		circle.setVisibility(View.GONE);
		if (selectIndex.size() > 0) {
			circle.setVisibility(View.VISIBLE);
			circle.setText(selectIndex.size() + "");
		}
	}

	/**
	 * doInBackground fetches and sorts the friends into loadedList and returns either "success" or
	 * a message. onPostExecute copies loadedList into friendList, the adapter's backing list, and
	 * shows either the rows or the no-result panel.
	 */
	class DataTask extends AsyncTask {
		List<Map<String, String>> loadedList = new ArrayList<Map<String, String>>();

		@Override
		public String doInBackground(String... params) {
			try {
				// Cleared so that running the task again does not append to an earlier result.
				loadedList.clear();
				Map<String, String> userParams = new HashMap<String, String>();
				userParams.put("userId", getCurrentUserId());	
				userParams.put("toUserId", getCurrentUserId());
				ActionResult actionResult = HttpUtil.doPost("apiFriend/findFriendByUserId", userParams);
				if (actionResult.isSuccess()) {
					List<Map<String, String>> sortList = getSortList(actionResult.getResultList());
					loadedList.addAll(sortList);
					return "success";
				} else {
					return actionResult.getMessage();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returned when any exception was thrown while fetching or sorting; loadedList is
			// still empty in that case.
			return "获取好友信息失败";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On any failure loadedList is empty, so the list is emptied and the no-result panel
			// shows the returned message.
			friendList.clear();
			friendList.addAll(loadedList);
			if (result.equals("success")) {
				if (friendList.size() > 0) {
					findViewById(R.id.contentNoResult).setVisibility(View.GONE);
				} else {
					findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
					setTextView(R.id.txtDesc, "没有获取到好友信息");
				}
			} else {
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
				setTextView(R.id.txtDesc, result);
				showToast(result);
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * Buckets each friend once. Friends whose id is in the recent list go to the recent
		 * section; the others go by the upper-cased first pinyin initial of their nickname into A
		 * to Z, and anything else goes into #. Output order is recent, A to Z, then #, each bucket
		 * led by a header map. For example, with u1 stored as recent, u1 goes to the recent
		 * section, "张三" yields "zs" and goes under Z, and "9ball" yields "9", which is not in
		 * bList, so it goes under #.
		 */
		private List<Map<String, String>> getSortList(List<Map<String, String>> friendList) {	
			List<String>  zuijinList = ToolUtil.stringToList(DataUtil.getString(DynamicSelectAtFriendActivity.this, DATA_KEY));
									
			List<Map<String, String>> sortList = new ArrayList<Map<String, String>>();
			Map<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String, String>>>();
			map.put("#", new ArrayList<Map<String, String>>());
			
			map.put("最近@", new ArrayList<Map<String, String>>());
			
			if (friendList != null && friendList.size() > 0) {
				for (Map<String, String> friendMap : friendList) {					
					
					// The continue keeps a recent friend out of the letter sections, so no friend
					// appears twice.
					if (zuijinList.contains(friendMap.get("userId"))) {
						// The recent and # buckets exist from the start, so their header is added
						// when the first member arrives. Letter buckets are created on first use
						// with the header already in place.
						if (map.get("最近@").size()<=0) {
							map.get("最近@").add(ToolUtil.createMap("prefix", "最近@"));	
						}
						map.get("最近@").add(friendMap);						
						continue;
					}
					
					String prefixPinYin = getPinYinHeadChar(friendMap.get("userNickName"));
					if (ToolUtil.stringNotNull(prefixPinYin)) {
						String prefix = prefixPinYin.substring(0, 1).toUpperCase();
						if (bList.contains(prefix) && !prefix.equals("#")) {
							if (map.get(prefix) != null) {
								map.get(prefix).add(friendMap);
							} else {
								List<Map<String, String>> tList = new ArrayList<Map<String, String>>();
								tList.add(ToolUtil.createMap("prefix", prefix.toUpperCase()));
								tList.add(friendMap);
								map.put(prefix, tList);
							}
						} else {
							if (map.get("#").size() <= 0) {
								map.get("#").add(ToolUtil.createMap("prefix", "#"));
							}
							map.get("#").add(friendMap);
						}

					} else {
						if (map.get("#").size() <= 0) {
							map.get("#").add(ToolUtil.createMap("prefix", "#"));
						}
						map.get("#").add(friendMap);
					}
				}
			}			
			// Letters with no friends have no bucket, so map.get returns null and addAll throws
			// NullPointerException; each catch skips that section. The recent and # buckets always
			// exist, and when empty they add nothing.
			try {
				sortList.addAll(map.get("最近@"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("A"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("B"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("C"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("D"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("E"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("F"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("G"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("H"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("I"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("J"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("K"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("L"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("M"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("N"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("O"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("P"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("Q"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("R"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("S"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("T"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("U"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("V"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("W"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("X"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("Y"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("Z"));
			} catch (Exception e) {
			}
			try {
				sortList.addAll(map.get("#"));
			} catch (Exception e) {
			}
			return sortList;
		}

		/**
		 * Maps each character to the first letter of its first Hanyu Pinyin reading, or keeps it
		 * unchanged when pinyin4j returns no reading, as for Latin letters and digits. For
		 * example, "李Lee" gives "lLee", and the caller upper-cases the first character to "L".
		 */
		public String getPinYinHeadChar(String str) {
			String convert = "";
			for (int j = 0; j < str.length(); j++) {
				char word = str.charAt(j);

				String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);

				if (pinyinArray != null) {
					convert += pinyinArray[0].charAt(0);
				} else {
					convert += word;
				}
			}

			return convert;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any OK result is passed on unchanged and this screen closes too, whatever the request
		// code.
		if (resultCode==Activity.RESULT_OK) {
			setResult(resultCode,intent);
			finish();
		}
	}

	/**
	 * Records every selected id in the recent list and returns the selected friends in selectIndex
	 * order. They go as a JSON list under "data", and the newest pick's fields are also sent as
	 * flat extras. An id not found in friendList is still stored as recent but left out of the
	 * returned data.
	 */
	public void submit(View view) {
		if (selectIndex != null && selectIndex.size() > 0) {
			List<Map<String, String>> dataList = new ArrayList<>();
			for (int i = selectIndex.size() - 1; i >= 0; i--) {
				// Each id is inserted at the front of the recent list, so walking selectIndex from
				// its end keeps its newest-first order. Example: [c, b, a] ends up stored as c, b, a,
				// followed by the older entries.
				addCacheUser(selectIndex.get(i));
				
				Map<String, String> userMap = getUser(selectIndex.get(i));
				if (userMap != null) {
					// Inserting at the front while walking backwards rebuilds selectIndex's order:
					// [c, b, a] gives a dataList of c, b, a.
					dataList.add(0, userMap);
				}
			}
			
			Intent mIntent = new Intent();
			try {
				// If the list cannot be turned into JSON, the "data" extra is left out but the
				// result is still sent.
				mIntent.putExtra("data", ToolUtil.listToJson(dataList));
			} catch (Exception e) {
			}
			
			if (!dataList.isEmpty()) {
				Map<String, String> map = dataList.get(0);
				for (String key : map.keySet()) {
					mIntent.putExtra(key, map.get(key));
				}
			}
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		} else {
			showToast("您还没有选择好友");
		}
	}
	
	/**
	 * Linear search over the loaded rows; header rows have no userId and are passed over. Returns
	 * the first match, or null if the id is not loaded.
	 */
	private Map<String, String> getUser(String userId) {
		for (int i = 0; i < friendList.size(); i++) {
			if (friendList.get(i).get("userId") != null && friendList.get(i).get("userId").equals(userId)) {
				return friendList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Moves the id to the front, or inserts it there, then saves the list. For example, stored [a,
	 * b] plus b gives [b, a]. When the list grows past six ids only the first five are saved, so
	 * seven ids are stored as the first five.
	 */
	private void addCacheUser(String userId) {
		List<String>  zuijinList = ToolUtil.stringToList(DataUtil.getString(DynamicSelectAtFriendActivity.this, DATA_KEY));
		
		if (zuijinList.contains(userId)) {
			zuijinList.remove(userId);
			zuijinList.add(0,userId);
		}else{
			zuijinList.add(0,userId);
		}
		
		if (zuijinList.size()>6) {
			zuijinList = zuijinList.subList(0, 5);
			DataUtil.putString(DynamicSelectAtFriendActivity.this, DATA_KEY, ToolUtil.listToString(zuijinList));
		}else{
			DataUtil.putString(DynamicSelectAtFriendActivity.this, DATA_KEY, ToolUtil.listToString(zuijinList));
		}		
	}
	
	/**
	 * Every close plays the slide-out animation, including the closes that return a result.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
	}
}
