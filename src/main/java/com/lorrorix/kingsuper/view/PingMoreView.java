/*
 * Shows one comment and its replies in a bottom popup, with the comment as the list header and
 * chList as the rows, and lets the user like, reply to or delete replies. Call the constructor,
 * optionally setTouMingView, then show or showByOrg. showByOrg switches the like endpoints and the
 * reply input view to the org variants. Likes change the shared data and chList maps in place,
 * then refresh both this popup and the host activity. While the popup is open the screen is dimmed
 * by toumingView if set, or else by the activity's background alpha.
 */
package com.lorrorix.kingsuper.view;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgPingInputView;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingMoreView {
	
	/**
	 * Host activity: inflates layouts, shows dialogs, supplies the current user id, and is cast to
	 * ArticleInfoActivity or OrgGoodsPingInfoActivity to keep its own list in sync.
	 */
	BaseActivity baseActivity;
	
	Map<String, String> toUser=null;
	
	/**
	 * Optional overlay shown while the popup is open; when null, the activity background alpha is
	 * lowered instead.
	 */
	View toumingView;
	
	/**
	 * Parent comment shown in the header; its isPraise and praiseCount entries are rewritten in
	 * place by likes.
	 */
	Map<String, String> data;
	
	/**
	 * Reply maps backing the adapter; it is the caller's list object, so deletions here also
	 * change it.
	 */
	List<Map<String, String>> chList;
	
	String smdId;
	
	private PingInputView.OnPingListener onPingListener;
	
	ListView listView;
	
	View rootView;
	
	AsyncLoader loaderUserHead;
	
	PopupWindow popupWindow = null;
	
	View headView=null;
	
	SimpleAdapter adapter=null;
	
	View popLayout=null;
	
	/**
	 * Set only by showByOrg and never cleared, so this instance then stays on org endpoints and
	 * OrgPingInputView.
	 */
	boolean isOrg=false;

	public PingMoreView(ArticleInfoActivity baseActivity,Map<String, String> data,String smdId,List<Map<String, String>> chList) {
		super();
		this.baseActivity = baseActivity;
		this.data = data;
		this.chList=chList;
		this.smdId = smdId;
		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
	}
	public PingMoreView(BaseActivity baseActivity,Map<String, String> data,String smdId,List<Map<String, String>> chList) {
		super();
		this.baseActivity = baseActivity;
		this.data = data;
		this.chList=chList;
		this.smdId = smdId;
		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
	}
	public void setTouMingView(View toumingView) {
		this.toumingView = toumingView;
	}
	public void setToUser(Map<String, String> toUser) {
		this.toUser = toUser;
	}
	
	/**
	 * The flag must be set before show, because every later like and reply reads it.
	 */
	public void showByOrg(View rootView){
		isOrg=true;
		show(rootView);
	}
	
	@SuppressWarnings("deprecation")
	public void show(View rootView){
		this.rootView=rootView;
		// Each call inflates a new header and popup, so calling show twice builds a second window.
		headView=LayoutInflater.from(baseActivity).inflate(R.layout.public_ping_more_view_head_view, null);
		ImageView imgHead=(ImageView) headView.findViewById(R.id.imgHead);
		imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDefaultPageActivity.start(baseActivity, data.get("userId"));
			}
		});
		loaderUserHead.displayImage(data.get("userImg"), imgHead);
		baseActivity.setTextView(R.id.txtNickName, data.get("userNickName"),headView);
		baseActivity.setTextView(R.id.txtComment, data.get("comment"),headView);
		baseActivity.setTextView(R.id.txtCreateTime, data.get("createTimeStr"),headView);
		// Must run after headView is inflated, because refreshZanCount writes into it.
		refreshZanCount();
		headView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doZanPingLun(data);
			}
		});
		
		popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.public_ping_more_view, null);
		popLayout.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing fires the OnDismissListener, which undoes the dimming; only then is
				// the field cleared.
				popupWindow.dismiss();
				popupWindow=null;
			}
		});
		// Height is two thirds of the screen, with integer division first: 1920/3*2 = 1280,
		// 1000/3*2 = 666.
		popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.FILL_PARENT, ToolUtil.getScreentHeight(baseActivity)/3*2);
		listView=(ListView) popLayout.findViewById(R.id.listView);
		listView.addHeaderView(headView);
		// Empty from/to arrays mean SimpleAdapter binds nothing itself, so getView fills every
		// field. ListView wraps the adapter for the header, so position here already indexes
		// chList directly.
		adapter = new SimpleAdapter(baseActivity, chList, R.layout.article_info_ping_list_render2_for_more_view, new String[] {}, new int[] {}) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final Map<String, String> ch = chList.get(position);
				// Rows are recycled, so visibility, texts, icons and listeners are all reset on
				// every bind.
				view.setVisibility(View.VISIBLE);
				TextView text = (TextView) view.findViewById(R.id.txtComment);
				// Renders a reply prefix, the target's nickname in blue, then the comment text, as
				// HTML.
				text.setText(Html.fromHtml("回复  <font color='#33ACFD'>"+ch.get("toUserNickName")+"</font>  "+ch.get("comment")));
				PingMoreView.this.setTextView(R.id.txtNickName, ch.get("userNickName"), view);
				PingMoreView.this.setTextView(R.id.txtCreateTime, ch.get("createTimeStr"), view);
				PingMoreView.this.setTextView(R.id.txtZanCount, ch.get("praiseCount"), view);
				ImageView imgHead=(ImageView) view.findViewById(R.id.imgHead);
				imgHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDefaultPageActivity.start(baseActivity, ch.get("userId"));
					}
				});
				loaderUserHead.displayImage(ch.get("userImg"), imgHead);
				ImageView imgZan=(ImageView) view.findViewById(R.id.imgZan);
				// Only the value "1" counts as liked; a missing or any other value shows the plain
				// icon.
				if (ch.get("isPraise") != null && ch.get("isPraise").equals("1"))
					imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
				else
					imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
				// The reply map travels on the view's tag so that showPing can read the reply
				// target from the clicked view.
				view.findViewById(R.id.contentToDo).setTag(ch);
				view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPing(v);
					}
				});
				view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doZanPingLun(ch);
					}
				});
				view.findViewById(R.id.contentToDo).setTag(ch);
				// The delete button appears only on replies written by the current user. The else
				// branch hides it again on recycled rows.
				if (baseActivity.getCurrentUserId().equals(ch.get("userId"))) {
					view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
					view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deletePing(ch);
						}
					});
				}else
					view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
				return view;
			}
		};
		listView.setAdapter(adapter);
		popupWindow.setTouchable(true);
		// Returning false leaves touch handling to the popup's normal dispatch.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (toumingView!=null) {
					toumingView.setVisibility(View.GONE);
				}else
					baseActivity.setBackgroundAlpha(1f);
			}
		});
		// Outside touch plus a non-null background lets a tap outside dismiss the popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.pop_anim);
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Dimming starts after the popup is shown and is reversed in the dismiss listener.
		if (toumingView!=null) {
			toumingView.setVisibility(View.VISIBLE);
		}else
			baseActivity.setBackgroundAlpha(0.6f);
	}
	
	/**
	 * Asks for confirmation, then deletes through PingUtil. On success it removes the first equal
	 * map from chList and refreshes the list, and an ArticleInfoActivity host reloads its own
	 * list. On failure nothing changes.
	 */
	public void deletePing(final Map<String, String> map){
		baseActivity.showDialog("提示", "确定删除此条评论？",new BaseActivity.onDialogClick() {
			@Override
			public void onClick() {
				PingUtil.delete(baseActivity, map,new PingUtil.OnResultListener() {
					@Override
					public void onResult(boolean isSuccess) {
						if (isSuccess) {
							chList.remove(map);
							adapter.notifyDataSetChanged();
							if(baseActivity instanceof ArticleInfoActivity)
								((ArticleInfoActivity)baseActivity).initPingList();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Redraws only the header's like count and icon from data.
	 */
	private void refreshZanCount(){
		baseActivity.setTextView(R.id.txtZanCount, data.get("praiseCount"),headView);
		ImageView imgZan=(ImageView) headView.findViewById(R.id.imgZan);
		if (data.get("isPraise") != null && data.get("isPraise").equals("1"))
			imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
		else
			imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
	}
	/**
	 * Toggles a like on either the header comment or a reply. The endpoint depends on isOrg and
	 * the current isPraise, and org requests also send socId. Example: isPraise "1" with
	 * praiseCount "4" calls a cancel endpoint, and on success the map becomes "0" and "3". A
	 * failed request only shows the server message.
	 */
	private void doZanPingLun(final Map<String, String> map){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", baseActivity.getCurrentUserId());
		params.put("smdcId", map.get("smdcId"));
		if(isOrg)
			params.put("socId", map.get("socId"));
		String apiName;
		if(isOrg)
			if (map.get("isPraise") != null && map.get("isPraise").equals("1"))
				apiName = "apiObjectCommentsPraise/cancelObjectCommentsPraise";
			else
				apiName = "apiObjectCommentsPraise/objectCommentsPraise";
		else
			if (map.get("isPraise") != null && map.get("isPraise").equals("1"))
				apiName = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
			else
				apiName = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
		HttpUtil.doPost(apiName, params, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult actionResult) {
				if (actionResult.isSuccess()) {
					if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
						map.put("isPraise", "0");
						try {
							// A null or non-numeric count is left unchanged while the flag still
							// flips.
							map.put("praiseCount", (Integer.parseInt(map.get("praiseCount"))-1)+"");
						} catch (Exception e) {
						}
					}
					else {
						map.put("isPraise", "1");
						try {
							map.put("praiseCount", (Integer.parseInt(map.get("praiseCount"))+1)+"");
						} catch (Exception e) {
						}
					}
					// Both refreshes run because the map may be either a row or the header data.
					adapter.notifyDataSetChanged();
					refreshZanCount();
					// Keeps the host screen's copy of the comments in step with this popup.
					if(baseActivity instanceof ArticleInfoActivity)
						((ArticleInfoActivity)baseActivity).initPingList();
					else if(baseActivity instanceof OrgGoodsPingInfoActivity)
						((OrgGoodsPingInfoActivity)baseActivity).adapter.notifyDataSetChanged();
				} else
					baseActivity.showToast(actionResult.getMessage());
			}
		});
	}
	
	/**
	 * Opens a reply input aimed at the user of the clicked reply, taken from the view's tag. It
	 * dims through the popup's own touming overlay so that the popup stays visible underneath.
	 */
	public void showPing(View v){
		@SuppressWarnings("unchecked")
		Map<String , String > toData=(Map<String, String>) v.getTag();
		if(isOrg){
			OrgPingInputView pingView=new OrgPingInputView(baseActivity, data, smdId, new OrgPingInputView.OnPingListener() {
				@Override
				public void onResult(String content,Map<String, String> apiData) {
					addPingLunItem(apiData);
				}
			});
			pingView.setTouMingView(popLayout.findViewById(R.id.touming));
			pingView.setToUser(toData);
			pingView.show();
		}else{
			PingInputView pingView=new PingInputView(baseActivity, data, smdId, new PingInputView.OnPingListener() {
				@Override
				public void onResult(String content,Map<String, String> apiData) {
					addPingLunItem(apiData);
				}
			});
			pingView.setTouMingView(popLayout.findViewById(R.id.touming));
			pingView.setToUser(toData);
			pingView.show();
		}
	}
	
	/**
	 * The host activity records the new reply under the parent comment; this list is then redrawn
	 * from chList.
	 */
	private void addPingLunItem(Map<String, String> apiData){
		if(baseActivity instanceof ArticleInfoActivity)
			((ArticleInfoActivity)baseActivity).addPingLunItem(data, apiData);
		else if(baseActivity instanceof OrgGoodsPingInfoActivity)
			((OrgGoodsPingInfoActivity)baseActivity).addPingLunItem(data, apiData);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the field when ToolUtil.stringNotNull rejects the content. A missing or non-TextView
	 * id throws inside the try, and the exception is printed rather than passed to the caller.
	 */
	public void setTextView(int id, String content, View view) {
		try {
			if (ToolUtil.stringNotNull(content)) {
				// Removes every standalone "null", but not ones inside words.
				content = content.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
				((TextView) view.findViewById(id)).setText(content);
			} else
				((TextView) view.findViewById(id)).setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any value other than exactly 1f shows the overlay; the alpha value itself is never applied.
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		if(bgAlpha==1f)
			popLayout.findViewById(R.id.touming).setVisibility(View.GONE);
		else
			popLayout.findViewById(R.id.touming).setVisibility(View.VISIBLE);
	}

}
