/*
 * Drives a search screen in which a text field, saved history chips, hot-search chips and a grid
 * of recommended type tiles all lead to one query shown on five result pages held in a pager.
 * onCreate wires the field, builds the pages, picks the starting tab from the searchIndex extra,
 * loads history from local storage and requests the hot and recommended lists from the server.
 * Every entry path (keyboard action, a chip or a tile) ends in submit, which records non-empty
 * text in history and refreshes every page. setTab and changeTab expect each tab view's tag to be
 * a number from 1 to 5, mapped to pager position tag minus one.
 */
package com.lorrorix.kingsuper.activity.org;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.searchPage.CounselorView;
import com.lorrorix.kingsuper.activity.org.searchPage.OrganView;
import com.lorrorix.kingsuper.activity.org.searchPage.ProductActivityView;
import com.lorrorix.kingsuper.activity.org.searchPage.ProductView;
import com.lorrorix.kingsuper.activity.org.searchPage.SportUserView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgSearchActivity extends BaseActivity {
	/**
	 * Storage key for the history list, saved as JSON through DataUtil; deleteHistory overwrites
	 * it with an empty string.
	 */
	private String DATA_KEY_HISTORY_LIST = "org.search.history.list";

	/**
	 * Five pages in a fixed order, so pager position i always pairs with button btnTab(i+1).
	 */
	private List<BaseView> viewList = new ArrayList<BaseView>();

	/**
	 * Most recent search first; each map holds a "labelName" entry, and submit trims the list to
	 * three.
	 */
	List<Map<String, String>> historyList = new ArrayList<Map<String, String>>();
	/**
	 * Server entries whose "stName" value becomes a chip label.
	 */
	List<Map<String, String>> hotList = new ArrayList<Map<String, String>>();
	/**
	 * Recommended entries: "content1" is the tile text and "spId" becomes type when the tile is
	 * tapped.
	 */
	List<Map<String, String>> tuijianList = new ArrayList<Map<String, String>>();

	public EditText txtSearch;

	LinearLayout contentTuiJian;
	private CustViewPager viewPager;

	/**
	 * Values 0 to 4 choose the starting tab; any other value sets no tab at all.
	 */
	int searchIndex = 0;
	int screenWidth = 0;

	/**
	 * Holds the spId of the last tapped recommended tile; submit accepts an empty text field as
	 * long as this is non-empty.
	 */
	public String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_search);
		screenWidth = ToolUtil.getScreentWidth(this);

		searchIndex = getIntent().getIntExtra("searchIndex", 0);

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		contentTuiJian = (LinearLayout) findViewById(R.id.contentTuiJian);

		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the clear icon and brings back the suggestion panel; typing
				// only shows the icon and leaves the panel as it is.
				if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
					findViewById(R.id.imgClose).setVisibility(View.GONE);
					findViewById(R.id.contentSearchInfo).setVisibility(
							View.VISIBLE);
				} else {
					findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter key arrives as IME_ACTION_UNSPECIFIED, so both codes start a
				// search.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search runs on a keyboard action, which has a null event, or on the
					// key-down of a hardware key; the key-up returns false.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return false;
					}
					// Returning false leaves the action unconsumed; unlike submit, this check
					// ignores type.
					if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
						showToast("请输入搜索内容");
						return false;
					} else {
						findViewById(R.id.contentSearchInfo).setVisibility(
								View.GONE);
						hideInput(txtSearch);
						submit(null);
					}
					return true;
				}
				return false;
			}
		});
		// Opens the keyboard on the field through a message delivered 500 ms after onCreate rather
		// than during it.
		new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showInput(txtSearch);
			}
		}.sendEmptyMessageDelayed(0, 500);

		viewPager = (CustViewPager) findViewById(R.id.viewPager);

		viewList.add(new ProductView(this));
		viewList.add(new ProductActivityView(this));
		viewList.add(new OrganView(this));
		viewList.add(new CounselorView(this));
		viewList.add(new SportUserView(this));

		// Keeps the tab highlight in step with swipes and refreshes only the page that has just
		// become visible.
		viewPager.init(viewList, new CustViewPager.OnPageListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					changeTab(findViewById(R.id.btnTab1));
				} else if (position == 1) {
					changeTab(findViewById(R.id.btnTab2));
				} else if (position == 2) {
					changeTab(findViewById(R.id.btnTab3));
				} else if (position == 3) {
					changeTab(findViewById(R.id.btnTab4));
				} else if (position == 4) {
					changeTab(findViewById(R.id.btnTab5));
				}
				viewList.get(position).onRefresh();
			}
		});

		// setTab both highlights the button and moves the pager; for example searchIndex 2 picks
		// btnTab3, whose tag 3 gives pager position 2.
		if (searchIndex == 0) {
			setTab(findViewById(R.id.btnTab1));
		} else if (searchIndex == 1) {
			setTab(findViewById(R.id.btnTab2));
		} else if (searchIndex == 2) {
			setTab(findViewById(R.id.btnTab3));
		} else if (searchIndex == 3) {
			setTab(findViewById(R.id.btnTab4));
		} else if (searchIndex == 4) {
			setTab(findViewById(R.id.btnTab5));
		}
		initHistory();

		// Asks for the first page of up to 15 hot searches for the current user; tapping a chip
		// fills the field and searches.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "0");
		params.put("limit", "15");
		params.put("userId", getCurrentUserId());
		HttpUtil.doPost("apiType/findHotSearchType", params,
				new OnHttpResultListener() {
					@Override
					public void onResult(ActionResult result) {
						if (result.isSuccess()) {
							AutoLinefeedLayout contentHot = (AutoLinefeedLayout) findViewById(R.id.contentHot);
							contentHot.removeAllViews();
							// The server list replaces hotList completely, and the chips are
							// rebuilt from scratch after removeAllViews.
							hotList = result.getResultList();
							for (int j = 0; j < hotList.size(); j++) {
								final Map<String, String> map = hotList.get(j);
								View contentItem = getLayoutInflater().inflate(
										R.layout.article_search_content_info_item,
										null);
								setTextView(R.id.txtDesc, map.get("stName"),
										contentItem);
								contentItem
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												txtSearch.setText(map
														.get("stName"));
												findViewById(
														R.id.contentSearchInfo)
														.setVisibility(View.GONE);
												hideInput(txtSearch);
												submit(null);
											}
										});
								contentHot.addView(contentItem);
							}
						} else {
							showToast(result.getMessage());
						}
					}
				});

		// Recommended types are requested independently of the hot list, and initType builds the
		// grid only when the request succeeds.
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("spType", "1");
		params2.put("zoneType", "3");
		HttpUtil.doPost("apiPlaceholder/findPlaceholderByType", params2,
				new OnHttpResultListener() {
					@Override
					public void onResult(ActionResult result) {
						if (result.isSuccess()) {
							tuijianList = result.getResultList();
							initType();
						} else {
							showToast(result.getMessage());
						}
					}
				});
	}

	/**
	 * Lays the tiles out in rows of four; each row is screenWidth / 4 tall and each tile has
	 * weight 1, so the four share the width. For a 1080 px screen a row is 270 px and the circle
	 * is 1080 / 4 / 4 * 3 = 67 * 3 = 201 px, using integer division.
	 */
	private void initType() {
		LinearLayout row = null;
		for (int i = 0; i < tuijianList.size(); i++) {
			// A new row starts at i = 0, 4, 8 and so on; six entries give one full row and one row
			// of two.
			if (i % 4 == 0) {
				row = new LinearLayout(this);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 4));
				row.setOrientation(LinearLayout.HORIZONTAL);
				contentTuiJian.addView(row);
			}
			View contentItem = getLayoutInflater().inflate(
					R.layout.org_info_search_tuijian_item, null);
			contentItem.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			TextView txtDesc = getTextView(R.id.txtDesc, contentItem);

			String content = tuijianList.get(i).get("content1");
			// Breaks the label after its first two characters, so "ABCD" shows as "AB" over "CD".
			txtDesc.setText(content.substring(0, 2) + "\r\n"
					+ content.substring(2));

			txtDesc.setLayoutParams(new LinearLayout.LayoutParams(
					(screenWidth / 4 / 4 * 3), (screenWidth / 4 / 4 * 3)));

			// The background picks one of four circle drawables by column position i % 4.
			if (i % 4 == 0) {
				txtDesc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_org_search_item_bg_1));
			} else if (i % 4 == 1) {
				txtDesc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_org_search_item_bg_2));
			} else if (i % 4 == 2) {
				txtDesc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_org_search_item_bg_3));
			} else if (i % 4 == 3) {
				txtDesc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_org_search_item_bg_4));
			}

			contentItem.setClickable(true);
			// The list index is kept in the tag so setType can find the entry again.
			contentItem.setTag(i);
			contentItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setType(v);
				}
			});
			row.addView(contentItem);
		}

	}

	/**
	 * Sets type from the tapped tile's spId and searches with whatever text is in the field, which
	 * may be empty.
	 */
	public void setType(View v) {
		int index = Integer.parseInt(v.getTag().toString());
		type = tuijianList.get(index).get("spId");
		findViewById(R.id.contentSearchInfo).setVisibility(View.GONE);
		hideInput(txtSearch);
		submit(null);
	}

	/**
	 * Reloads the list from storage on every call, replacing the in-memory historyList, then
	 * rebuilds the chips; the whole section is hidden when there are none.
	 */
	private void initHistory() {
		historyList = ToolUtil.jsonToList(DataUtil.getString(this,
				DATA_KEY_HISTORY_LIST));
		AutoLinefeedLayout contentHot = (AutoLinefeedLayout) findViewById(R.id.contentHistory);

		contentHot.removeAllViews();
		if (historyList != null && historyList.size() > 0) {
			findViewById(R.id.contentHistoryParent)
					.setVisibility(View.VISIBLE);
			for (int j = 0; j < historyList.size(); j++) {
				final Map<String, String> map = historyList.get(j);
				View contentItem = getLayoutInflater().inflate(
						R.layout.article_search_content_info_item, null);
				setTextView(R.id.txtDesc, map.get("labelName"), contentItem);
				contentItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						txtSearch.setText(map.get("labelName"));
						findViewById(R.id.contentSearchInfo).setVisibility(
								View.GONE);
						hideInput(txtSearch);
						submit(null);
					}
				});
				contentHot.addView(contentItem);
			}
		} else {
			findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);
		}
	}

	/**
	 * A tag of 1 selects pager position 0, so tags must start at 1.
	 */
	public void setTab(View v) {
		changeTab(v);
		viewPager
				.setCurrentItem(Integer.parseInt(v.getTag().toString()) - 1);
	}

	/**
	 * Resets every tab to its plain button with the "b" variant hidden, then swaps only the
	 * selected tab. The indicators use INVISIBLE rather than GONE, so each keeps its space and the
	 * indicator row keeps its layout.
	 */
	public void changeTab(View v) {
		findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTab5).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTab1b).setVisibility(View.GONE);
		findViewById(R.id.btnTab2b).setVisibility(View.GONE);
		findViewById(R.id.btnTab3b).setVisibility(View.GONE);
		findViewById(R.id.btnTab4b).setVisibility(View.GONE);
		findViewById(R.id.btnTab5b).setVisibility(View.GONE);

		LinearLayout contentParent = (LinearLayout) findViewById(R.id.contentZhiShiQi);
		for (int j = 0; j < contentParent.getChildCount(); j++) {
			contentParent.getChildAt(j).setVisibility(View.INVISIBLE);
		}

		int index = Integer.parseInt(v.getTag().toString());
		// Indicator children are indexed from 0, so tag 1 shows child 0.
		contentParent.getChildAt(index - 1).setVisibility(View.VISIBLE);
		if (index == 1) {
			findViewById(R.id.btnTab1).setVisibility(View.GONE);
			findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
		} else if (index == 2) {
			findViewById(R.id.btnTab2).setVisibility(View.GONE);
			findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
		} else if (index == 3) {
			findViewById(R.id.btnTab3).setVisibility(View.GONE);
			findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
		} else if (index == 4) {
			findViewById(R.id.btnTab4).setVisibility(View.GONE);
			findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
		} else if (index == 5) {
			findViewById(R.id.btnTab5).setVisibility(View.GONE);
			findViewById(R.id.btnTab5b).setVisibility(View.VISIBLE);
		}
	}

	public void clearTxt(View v) {
		txtSearch.setText("");
	}

	/**
	 * Clears the stored history and then rebuilds the panel from storage.
	 */
	public void deleteHistory(View v) {
		DataUtil.putString(this, DATA_KEY_HISTORY_LIST, "");
		initHistory();
	}

	/**
	 * Accepts the search if the field or type is non-empty, saves non-empty text at the front of
	 * history, then refreshes all five pages.
	 */
	public void submit(View v) {
		if (ToolUtil.stringIsNull(txtSearch.getText().toString())
				&& ToolUtil.stringIsNull(type)) {
			showToast("请输入搜索内容");
			return;
		}
		if (ToolUtil.stringNotNull(txtSearch.getText().toString())) {
			// Removes an earlier copy so that a repeated term moves to the front instead of
			// appearing twice. With history [a, b, c], searching b gives [b, a, c]; searching d
			// gives [d, a, b, c], which is trimmed to [d, a, b].
			for (int j = 0; j < historyList.size(); j++) {
				if (historyList.get(j).get("labelName")
						.equals(txtSearch.getText().toString())) {
					historyList.remove(j);
					break;
				}
			}
			historyList.add(
					0,
					ToolUtil.createMap("labelName", txtSearch.getText()
							.toString()));
			if (historyList.size() > 3) {
				historyList = historyList.subList(0, 3); // 只保留3条
			}
			try {
				// Persisting and redrawing the history happens inside the try; any exception is
				// dropped, but the pages are still refreshed.
				DataUtil.putString(this, DATA_KEY_HISTORY_LIST,
						ToolUtil.listToJson(historyList));
				initHistory();
			} catch (Exception e) {
			}
		}

		// Refreshes every page, not only the visible one, so switching tabs shows results for the
		// same query.
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).onRefresh();
		}
	}

	/**
	 * Closes the keyboard before closing the screen.
	 */
	@Override
	public void finish(View v) {
		hideInput(txtSearch);
		super.finish();
	}

	// 返回键：先收起键盘再关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideInput(txtSearch);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
