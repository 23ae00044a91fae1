/*
 * Shows one post in detail: a header with a swipeable image pager, image tags, title, text with
 * @-mentions, author, follow and praise controls, and below it a list of comments, each showing up
 * to three nested replies. onCreate renders first from the intent's map, then posts a detail
 * request whose result replaces that map, re-renders the header and only then initializes the
 * paging loader. Comment pages come through getData, which flattens nested replies into pingList
 * and records mention names in atUserNames. The adapter's getView reads dataList, pingList and
 * atUserNames on every redraw. Praise, follow, reply and delete actions update these shared maps
 * in place and then redraw.
 */
package com.lorrorix.kingsuper.activity.article;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.model.SsDynamicImgRelation;
import com.lorrorix.kingsuper.activity.dynamic.model.SsDynamicImgTagRelation;
import com.lorrorix.kingsuper.activity.dynamic.view.DealImagePagerView;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.PingMoreView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.pictag.ImageTag;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleInfoCopyActivity extends BaseActivity {

	
	/**
	 * Set as the activity result just before finishing when the share view reports a refresh, so
	 * the calling screen can tell it should reload its list.
	 */
	public static final int RESULT_CODE_REFRESH_LIST = 234333;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_info);
		
		screenWidth = ToolUtil.getScreentWidth(this);
		// The intent's map is used to draw the header at once, and it is also handed to
		// ZuJiUtil.insert before the server copy arrives.
		data = getIntentData();
		ZuJiUtil.insert(this, data);
		dynamic = new Dynamic(data);
		listView = findViewById(R.id.listView);
		
		headView = getLayoutInflater().inflate(R.layout.article_info_head_view, null);
		// The header is inflated with no parent and added to the list, so it scrolls with the
		// comments; initView looks up some of its views through headView directly.
		listView.addHeaderView(headView);
		
		//下拉刷新视图
    	refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Pull-to-refresh does no loading here; it hands the reload to the load-more
				// helper.
				loadMoreView.reload();
			}
		});   	
		
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();
		loaderUserHead = new AsyncLoader(this ,  R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(this ,  R.drawable.default_image_01 , false);
		
		contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
		imgMore = findViewById(R.id.imgMore);
		//宽高都需要设置
		imgMore.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT ,
				screenWidth
		));
		
		// The adapter binds only nickname, time string and praise count by key; getView does the
		// rest of each row: avatar, mention-rich text, praise icon, images, replies and the delete
		// button.
		adapter = new SimpleAdapter(this, dataList, R.layout.article_info_ping_list_render, 
				new String[] { "userNickName" , "createTimeStr" , "praiseCount" }, new int[] { 
				R.id.txtNickName ,
				R.id.txtCreateTime ,
				R.id.txtZanCount ,
				
		}){
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The row's map and position are captured as finals so the click listeners below
				// act on this comment, even after the row is reused for another position.
				final Map<String, String> map = dataList.get(position);
				
				final int index = position;
				
				//隐藏删除按钮
				row.findViewById(R.id.btnDelete).setVisibility(View.GONE);
				
				ImageView imgHead = (ImageView) row.findViewById(R.id.imgHead);
				imgHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDefaultPageActivity.start(ArticleInfoCopyActivity.this, map.get("userId"));
					}
				});
				loaderUserHead.displayImage(map.get("userImg"), imgHead);
				
				String txt = map.get("comment");
				// atUserIds is the comma-joined id string built in getData, such as "12,34"; each
				// id is passed with its nickname from atUserNames to ToolUtil.getAtUserHtml, so
				// "12,34" leads to two rewrites of the text.
				if(ToolUtil.stringNotNull(map.get("atUserIds"))){
					String[] ss = map.get("atUserIds").split(",");
					for (int i = 0; i < ss.length; i++) {
						txt = ToolUtil.getAtUserHtml(txt, ss[i], atUserNames.get(ss[i]));
					}
				}
				TextView txtComment = (TextView) row.findViewById(R.id.txtComment);
				ToolUtil.setTextViewLinkAndImage(txtComment, txt);
				txtComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//点击评论会输出评论
						View content = (View) v.getParent().getParent().getParent();
						content.performClick();
					}
				});
				
				//赞
				ImageView imgZan = (ImageView) row.findViewById(R.id.imgZan);
				// Only the exact string "1" counts as praised; null or any other value shows the
				// plain icon.
				if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
					imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
				} else {
					imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
				}
				row.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doZanPingLun(index, map);
					}
				});
				
					//绑定图片列表控件
				ArticlePingImageListView pingImageListView =  row.findViewById(R.id.articlePingImageListView);
					//刷新图片
				pingImageListView.refresh(map.get("imgs"));
				
					//获取二级回复列表
				final List<Map<String, String>> chList = pingList.get(map.get("smdcId"));
				final LinearLayout contentList = (LinearLayout) row.findViewById(R.id.contentList);
				if(chList != null && chList.size() > 0){
					contentList.setVisibility(View.VISIBLE);
					
					//先隐藏调二级列表
					for (int j = 0; j < contentList.getChildCount(); j++) {
						if(contentList.getChildAt(j).getId() == R.id.btnViewHuiFu) continue;
						contentList.getChildAt(j).setVisibility(View.GONE);
						contentList.getChildAt(j).findViewById(R.id.btnDelete).setVisibility(View.GONE);
					}
					row.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
					
					for (int i = 0; i < chList.size(); i++) {
						final Map<String, String> ch = chList.get(i);
						final int cIndex = i;
						// Each reply uses the pre-built child at the same index, so the layout
						// needs at least as many reply children as the replies shown, which is at
						// most three.
						final View row2 = contentList.getChildAt(i);
						
						 //绑定二级图片列表控件并且刷新图片
						ArticlePingImageListView pingImageListView2 =  row2.findViewById(R.id.articlePingImageListViewChild);
							//刷新图片
						pingImageListView2.refresh(ch.get("imgs"));
						
						row2.setVisibility(View.VISIBLE);
						TextView txt2 = (TextView) row2.findViewById(R.id.txtComment);
						// Reply text is "回复" followed by the escaped recipient nickname in color
						// and then the comment. Mentions are appended as userInfo links instead of
						// going through getAtUserHtml as top-level comments do.
						String txtStr2 = "回复  <font color='#33ACFD'>" + escapeHtml(ch.get("toUserNickName")) + "</font>  " + ch.get("comment");
						if(ToolUtil.stringNotNull(ch.get("atUserIds"))){
							String[] split = ch.get("atUserIds").split(",");
							for (int j = 0; j < split.length; j++) {
								// Both the id and the nickname are HTML-encoded; a nickname
								// missing from atUserNames becomes the text "null", because
								// escapeHtml passes its value through String.valueOf first.
								txtStr2 = txtStr2 + "<a href='http://userInfo?userId=" + escapeHtml(split[j]) + "'>@" + escapeHtml(atUserNames.get(split[j])) + "</a>";
							}
						}
						ToolUtil.setTextViewLinkAndImage(txt2, txtStr2);
						txt2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//点击评论会输出评论
								View content = (View) v.getParent().getParent().getParent();
								content.performClick();
							}
						});
						
						setTextView( R.id.txtNickName, ch.get("userNickName"), row2);
						setTextView( R.id.txtCreateTime, ch.get("createTimeStr"), row2);
						setTextView( R.id.txtZanCount, ch.get("praiseCount"), row2);
						
						ImageView imgHead2 = (ImageView) row2.findViewById(R.id.imgHead);
						imgHead2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UserDefaultPageActivity.start(ArticleInfoCopyActivity.this, ch.get("userId"));
							}
						});
						loaderUserHead.displayImage(ch.get("userImg"), imgHead2);
						
						//赞的判断
						ImageView imgZan2 = (ImageView) row2.findViewById(R.id.imgZan);
						if(ch.get("isPraise") != null && ch.get("isPraise").equals("1")){
							imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
						} else {
							imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
						}
						row2.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doZanPingLun(cIndex, ch);
							}
						});
						
						//赋值
						row2.findViewById(R.id.contentToDo).setTag(ch);
						
						// Delete is offered to the reply's author and to the post's owner, the
						// userId in data.
						if( getCurrentUserId().equals(ch.get("userId")) || getCurrentUserId().equals(data.get("userId"))  ){
							row2.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
							row2.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deletePing(ch);
								}
							});
						}

						//只显示前三条
						if(i == 2){
							//如果大于三条则显示查看按钮
							if(chList.size() > 3){
								row.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
								row.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new PingMoreView(ArticleInfoCopyActivity.this, map, data.get("smdId"), chList)
												.show(ArticleInfoCopyActivity.this.findViewById(R.id.rootView));
									}
								});
							}
							break;
						}
					}
				} else {
					contentList.setVisibility(View.GONE);
				}
				
				
				
				// The top-level map becomes the tag here, so replies to it go into pingList under
				// its parentId, which getData sets to its own smdcId.
				row.findViewById(R.id.contentToDo).setTag(map);
				
				if( getCurrentUserId().equals(map.get("userId")) || getCurrentUserId().equals(data.get("userId"))  ){
					row.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
					row.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deletePing(map);
						}
					});
				}
				return row;
			};
		};
		// The load-more helper shares dataList with the adapter; it is not given the refresh
		// layout until the detail request succeeds.
		loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
		
		//刷新加载
		Map<String, String> map = new HashMap<>();
		map.put("smdId",  getIntent().getStringExtra("smdId") );
		map.put("userId",  getCurrentUserId() );
		// The detail result replaces data and dynamic completely, so fields such as isFocus,
		// isPraise and the counts come from the server. On failure, the message is shown and the
		// screen closes.
		HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult ar) {
				if(ar.isSuccess()){
					data =  ar.getMapList();
					dynamic = new Dynamic(data);
					initView();
					// Paging starts only after dynamic holds the server's record, because getData
					// sends dynamic.getSmdId().
					loadMoreView.init(refreshLayout);
				} else {
					showToast(ar.getMessage());
					finish();
				}
			}
		});
		
		// This first render uses the intent's map, which may lack fields that initView parses, so
		// any exception is swallowed; the server response renders again later.
		try {
			initView();
		} catch (Exception e) {
		}
	}
	

	/**
	 * Toggles following the post's author based on data's isFocus. On success the local flag is
	 * flipped and initView re-renders, which shows btnGuanZhuYes when isFocus is "1" and
	 * btnGuanZhuNo otherwise.
	 */
	public void guanzhu(View v){
		if(ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")){
			//取消关注
			Map<String, String> map = new HashMap<>();
    		map.put("ffUserId", data.get("userId"));
    		map.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
				@Override
				public void onResult(ActionResult ar) {
					if(ar.isSuccess()){
						showToast("取消关注成功");
						data.put("isFocus", "0");
						initView();
					} else {
						showToast(ar.getMessage());
					}
				}
			});
		} else {
			// 关注
			Map<String, String> map = new HashMap<>();
			map.put("ffUserId", data.get("userId"));
			map.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
				@Override
				public void onResult(ActionResult ar) {
					if(ar.isSuccess()){
						showToast("关注成功");
						data.put("isFocus", "1");
						initView();
					} else {
						showToast(ar.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * 分享
	 */
	public void showShare(View v){
		ShareData shareData = new ShareData();
		// The whole post map is handed to the share view.
		shareData.dynamic = data;
		ShareView shareView = new ShareView(this, shareData, new OnRefreshListListener() {
			@Override
			public void onRefresh(String result) {
				//刷新上一级列表
				setResult(RESULT_CODE_REFRESH_LIST);
				finish();
			}
		});
		shareView.show();
	}
	
	
	/**
	 * 跳转到用户默认首页
	 * @param v
	 */
	public void toUserDefaultPage(View v){
		UserDefaultPageActivity.start(this, data.get("userId"));
	}
	
	View headView = null;
	public SimpleAdapter adapter;
	/**
	 * Top-level comment maps, shared by reference with the adapter and the load-more helper;
	 * replies are not stored here but in pingList.
	 */
	List<Map<String, String>> dataList = new ArrayList<>();
	/**
	 * Replies grouped by their top-level comment's smdcId, read by getView and changed by
	 * addPingLunItem and deletePing.
	 */
	Map<String, List<Map<String, String>>> pingList = new HashMap<>();
	/**
	 * The post's fields as strings, replaced wholesale by the detail response and then changed in
	 * place by the follow and praise handlers.
	 */
	Map<String, String> data = new HashMap<>();
	Dynamic dynamic ;
	CustListView listView;
	int screenWidth = 0;
	
	//是否自动滚动到评论
	boolean isAutoShowPingLun = false;

	SmartLoadMoreView loadMoreView ;

	UserInfo userInfo;
	User user;
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	
	@Override
	public List getData(int pageIndex) {
		try {
			Map<String, String> map = new HashMap<>();
			map.put("pageSize", SysConstant.PAGE_LIMIT);
			map.put("pageNum", (pageIndex + 1) + "");
			map.put("smdId", dynamic.getSmdId());
			map.put("userId", getCurrentUserId());
			ActionResult ar = HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId", map);
			
			if(pageIndex == 0){
				loadMoreView.setDataCount(999999);
			}

			if(ar.getResultList() != null && ar.getResultList().size() > 0 ){
				//循环处理二级回复列表
				for (Map<String, String> level1 : ar.getResultList()) {
					// The "list" field holds the replies as a JSON string, which is parsed into a
					// list of maps.
					String list = level1.get("list");
					List<Map<String, String>> list2 = ToolUtil.jsonToList(list);
					if(list2 != null && list2.size() > 0 ){
						for (Map<String, String> level2 : list2) {
							level2.put("createTimeStr", ToolUtil.timeToStr(level2.get("createTime")));
							// Every reply records its top-level comment's smdcId as parentId, so
							// replying to a reply or deleting one finds the same group in
							// pingList.
							level2.put("parentId", level1.get("smdcId"));
							
							List<Map<String, String>> atUserVoList2 = ToolUtil.jsonToList(level2.get("atUserVoList"));
							String atUserIds2 = "";
							if( atUserVoList2 != null && atUserVoList2.size() > 0){
								for (int j = 0; j < atUserVoList2.size(); j++) {
									atUserNames.put(atUserVoList2.get(j).get("userId"), atUserVoList2.get(j).get("userNickName"));
									atUserIds2 += atUserVoList2.get(j).get("userId") + ",";
								}
								// Drops the trailing comma, so "12,34," becomes "12,34". The
								// substring runs only when at least one id was appended, so an
								// empty list leaves "".
								atUserIds2 = atUserIds2.substring(0 , atUserIds2.length() - 1);
							}
							level2.put("atUserIds", atUserIds2);
						}
					}
					//保存每组的列表数据
					pingList.put(level1.get("smdcId"), list2);
					//保存成字典
					level1.put("parentId", level1.get("smdcId"));
					level1.put("createTimeStr", ToolUtil.timeToStr(level1.get("createTime")));
					List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(level1.get("atUserVoList"));
					String atUserIds = "";
					if( atUserVoList != null && atUserVoList.size() > 0){
						for (int i = 0; i < atUserVoList.size(); i++) {
							atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
							atUserIds += atUserVoList.get(i).get("userId") + ",";
						}
						atUserIds = atUserIds.substring(0 , atUserIds.length() - 1);
					}
					level1.put("atUserIds", atUserIds);
				}
			}
			// Returns the same map objects that were just changed, so the adapter sees the added
			// keys.
			return ar.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	
	/**
	 * 以动画调整图片区域高度以适应选中的图片
	 */
	private void animToImageIndex(int position){
		
	    // The target height keeps the image's aspect ratio at full screen width. With a 1080-pixel
	    // screen and an 800×600 bitmap, 1080*600/800 gives 810. This uses integer division and
	    // needs a nonzero bitmap width.
	    final DealImagePagerView dealImagePagerView = (DealImagePagerView) viewList.get(position);
	    int viewHeight = ((screenWidth * dealImagePagerView.getBitmapHeight()) / dealImagePagerView.getBitmapWidth());
	      
	    // Animates from the pager's current height to the new one over 500 ms, setting the height
	    // on each frame.
	    ValueAnimator va = ValueAnimator.ofInt(imgMore.getLayoutParams().height, viewHeight);
	    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	      public void onAnimationUpdate(ValueAnimator animation) {
	        int mHeight = (Integer) animation.getAnimatedValue();
	        Log.e("value" , mHeight + "");
	        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgMore.getLayoutParams();
	        layoutParams.height = mHeight;
	        imgMore.setLayoutParams(layoutParams);
	      }
	    });
	    va.setDuration(500);
	    va.start();
	}
	
	
	
    public void showPing(View v){
    	// The clicked view's tag decides the target. A comment map makes the new comment a reply
    	// to it; a missing tag makes it a top-level comment in addPingLunItem.
    	final Map<String, String> toUserData = (Map<String, String>) v.getTag();
    	
    	pingInputView = new PingInputView(this, toUserData, data.get("smdId"), new PingInputView.OnPingListener() {
			@Override
			public void onResult(String toUserImg, Map<String, String> commentData) {
				if(commentData.get("atUserIds") != null && commentData.get("atUserIds").length() > 0 ){
					String[] atUserIds = commentData.get("atUserIds").split(",");
					// The id and name lists are comma-separated and paired by index, so the name
					// list needs at least as many entries as the id list.
					String[] atUserNames = commentData.get("atUserNames").split(",");
					for (int i = 0; i < atUserIds.length; i++) {
						ArticleInfoCopyActivity.this.atUserNames.put(atUserIds[i], atUserNames[i]);
					}
				}
				addPingLunItem(toUserData, commentData);
			}
		});

    	pingInputView.setToUser(toUserData);
    	pingInputView.show();
    }

	/**
	 * Tag lists by image position, rebuilt by initView; a page's tags are drawn when that page is
	 * selected, and page 0's after a delay at the end of initView.
	 */
	Map<Integer, List<ImageTag>> tagListMap = new HashMap<>();
	LinearLayout contentImageList;
	CustViewPager imgMore;
	 /**
	  * 设置滑动图片控件数据
	  */
		String[] imageList = null;
		
		List<BaseView> viewList = new ArrayList<>();
		PingInputView pingInputView = null;

	/**
	 * 添加评论列表
	 */
	public void addPingLunItem(Map<String, String> toUserData, Map<String, String> commentData){
		// A non-empty target makes this a reply; otherwise the comment is appended to the end of
		// dataList. Either way the comment count goes up by one, the header labels are updated and
		// the list is redrawn.
		if(toUserData != null && toUserData.size() > 0 ){
			//二级回复
			if(toUserData.get("parentId") == null){
				// A target without a parentId falls back to its own smdcId, so it becomes the
				// group key for the new reply.
				toUserData.put("parentId", toUserData.get("smdcId"));
			}
			Log.e("parentId", toUserData.get("parentId") );
			//把上一级取出
			if(pingList.get(toUserData.get("parentId")) == null){
				pingList.put(toUserData.get("parentId"), new ArrayList<Map<String, String>>());
			}
			
			//把回复数据加入到上一级
			pingList.get(toUserData.get("parentId")).add(commentData);
		} else {
			//一级回复
			dataList.add(commentData);
		}
		
		try {
			// If commentsCount is missing or not a number, parsing fails and the count is left
			// unchanged.
			data.put("commentsCount", (Integer.parseInt(data.get("commentsCount")) + 1) + "");
		} catch (Exception e) {
		}
		setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
		setTextView(R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论");
		
		adapter.notifyDataSetChanged();
		loadMoreView.changecontentViewStatus(0, "");
		notifyDataSet();
	}

    
	/**
	 * 赞的点击响应
	 */
	public void doZan(View v){
		// ZanUtil is given the current state. On success the flag is flipped, praiseCount changes
		// by one (for example "5" becomes "6" when praising), and initView redraws the header.
		ZanUtil.doPraise(ArticleInfoCopyActivity.this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
			@Override
			public void onResult(boolean isSuccess) {
				if(isSuccess){
					if(data.get("isPraise").equals("1")){
						data.put("isPraise", "0");
						try {
							data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) - 1) + "");
						} catch (Exception e) {
						}
					} else {
						data.put("isPraise", "1");
						try {
							data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) + 1) + "");
						} catch (Exception e) {
						}
					}
					initView();
				} else {
					showToast("操作失败");
				}
			}
		});
	}

	/**
	 * 列表评论赞的响应
	 */
	private void doZanPingLun(int index, final Map<String, String> map){
		// The endpoint is chosen from the comment's current state: "1" unpraises, anything else
		// praises.
		Map<String, String> parMap = new HashMap<>();
		parMap.put("userId", getCurrentUserId());
		parMap.put("smdcId", map.get("smdcId"));
		
		String url = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
		if(map.get("isPraise") != null  && map.get("isPraise").equals("1")){
			url = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
		}
		HttpUtil.doPost(url, parMap, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult ar) {
				if(ar.isSuccess()){
					// The same map object that the row reads is changed, so notifyDataSetChanged
					// shows the new icon and count. For example, isPraise "1" with praiseCount "4"
					// becomes "0" and "3".
					if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
						map.put("isPraise", "0");
						try {
							map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) - 1) + "");
						} catch (Exception e) {
						}
					} else {
						map.put("isPraise", "1");
						try {
							map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) + 1) + "");
						} catch (Exception e) {
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(ar.getMessage());
				}
			}
		});
	}
    
	public void deletePing(final Map<String, String> map){
		// Deletion runs only after the user confirms in the dialog.
		showDialog("提示", "确定删除此条评论？", new onDialogClick() {
			@Override
			public void onClick() {
				PingUtil.delete(ArticleInfoCopyActivity.this, map, new PingUtil.OnResultListener() {
					
					@Override
					public void onResult(boolean isSuccess) {
						if(isSuccess){
							// List.remove matches by Map.equals, so the first comment with equal
							// contents is removed; for a reply this call removes nothing, because
							// replies are not in dataList.
							dataList.remove(map);
							
							try {
								// Removes a reply from its parent's group. For a top-level comment
								// its parentId is its own smdcId, so this searches that comment's
								// own replies. A null group throws, and the exception is
								// swallowed.
								pingList.get(map.get("parentId")).remove(map);
							} catch (Exception e) {
							}
							
							adapter.notifyDataSetChanged();
							notifyDataSet();
						}
					}
				});
			}
		});
	}
	
	
	/**
	 * Linear search for the relation whose imgUrl equals the image path; a null list or an entry
	 * without imgUrl ends the search with null.
	 */
	private Map<String, String> getDynamicImgRelation(String url, List<Map<String, String>> list){
		try {
			for (Map<String, String> item : list) {
				if(item.get("imgUrl").equals(url)){
					return item;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	Map<String, String> atUserNames = new HashMap<>();
	
	private static String escapeHtml(String value){
		// String.valueOf turns null into the text "null" before HTML encoding, so the result is
		// never null.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	
	/**
	 * Highlights one thumbnail by painting every thumbnail white and then the chosen one blue;
	 * position must be a valid index in contentImageList.
	 */
	private void setSelectImage(int position){
		for (int i = 0; i < contentImageList.getChildCount(); i++) {
			LinearLayout contentImageListItem = contentImageList.getChildAt(i).findViewById(R.id.contentImage);
			contentImageListItem.setBackgroundColor(getResources().getColor(R.color.white));
		}
		LinearLayout contentImageListItem = contentImageList.getChildAt(position).findViewById(R.id.contentImage);
		contentImageListItem.setBackgroundColor(getResources().getColor(R.color.blue_text));
	}
	
	/**
	 * Rebuilds the whole header from data each time it is called, including after follow and
	 * praise changes. The image pager is built only when there is no smdVideo and smdImgs lists at
	 * least one path. The thumbnail strip is built only for two or more images.
	 */
	private void initView(){
		
		contentImageList.removeAllViews();
		if(ToolUtil.stringNotNull(data.get("smdImgs"))){
			imageList = data.get("smdImgs").split(",");
		}
		
		imgMore.setVisibility(View.GONE);;
		findViewById(R.id.contentImageListScroll).setVisibility(View.GONE);
		
		//只有图片才显示
		if(!ToolUtil.stringNotNull(data.get("smdVideo")) && imageList != null && imageList.length > 0){
			// Each call discards the previous pages and creates new pager views for every image.
			viewList.clear();
			imgMore.setVisibility(View.VISIBLE);
			for (int i = 0; i < imageList.length; i++) {
				List<ImageTag> tagList = new ArrayList<>();
				List<Map<String, String>> dynamicImgRelations = ToolUtil.jsonToList(data.get("dynamicImgRelations"));
				Map<String, String> dynamicImgRelation = getDynamicImgRelation(imageList[i], dynamicImgRelations);
				if(dynamicImgRelation != null && dynamicImgRelation.size() > 0 ){
					SsDynamicImgRelation imgRelation = new SsDynamicImgRelation(dynamicImgRelation);
					List<SsDynamicImgTagRelation> tagRelationList = imgRelation.getTagRelationList();
					for (SsDynamicImgTagRelation tagRelation : tagRelationList) {
						ImageTag tag = new ImageTag();
						tag.lat = tagRelation.getLat();
						tag.lng = tagRelation.getLng();
						// Tag coordinates arrive as decimal strings and are truncated toward zero,
						// so "12.7" becomes 12.
						tag.x = (int) Double.parseDouble(tagRelation.getPx());
						tag.y = (int) Double.parseDouble(tagRelation.getPy());
						tag.type = tagRelation.getType();
						tag.dataId = tagRelation.getDataId();
						tag.text = tagRelation.getDataName();
						tag.direction = tagRelation.getDirectionFlag();
						tagList.add(tag);
					}
				} 
				
				DealImagePagerView dealImagePagerView = (DealImagePagerView)new  DealImagePagerView(ArticleInfoCopyActivity.this)
						.addParam("imagePath", imageList[i])
						.addParam("isTouch", "false")
						;
				// Only the first page sizes the pager when its bitmap loads; other pages are
				// resized by animToImageIndex when they are selected.
				if(i == 0){
					dealImagePagerView.setOnImageLoadListener(new DealImagePagerView.OnImageLoadListener() {
						@Override
						public void onLoadComplete() {
							DealImagePagerView dealImagePagerView2 = ((DealImagePagerView)viewList.get(0));
							int viewHeight = ((screenWidth * dealImagePagerView2.getBitmapHeight()) / dealImagePagerView2.getBitmapWidth());
							LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams) imgMore.getLayoutParams();
							layoutParams.height = viewHeight;
							imgMore.setLayoutParams(layoutParams);
						}
					});
				}
				// Every page gets an entry, even an empty list, so the lookup in onPageSelected
				// returns a list for each index.
				tagListMap.put(i, tagList);
				viewList.add(dealImagePagerView);
				dealImagePagerView.onCreate();
			}
			
			
			// Selecting a page animates the pager height, highlights the matching thumbnail and
			// draws that page's tags.
			imgMore.init(viewList, new CustViewPager.OnPageListener() {
				@Override
				public void onPageSelected(int i) {
					//获取当前的视图
				    animToImageIndex(i);
				    setSelectImage(i);
				    ((DealImagePagerView)viewList.get(i)).refresh(tagListMap.get(i));
				}
			});
			

			//显示多张图片对应的滚动栏
			if(imageList.length > 1){
				findViewById(R.id.contentImageListScroll).setVisibility(View.VISIBLE);
				for (int i = 0; i < imageList.length; i++) {
					final View row = getLayoutInflater().inflate(R.layout.article_info_image_item, null);
					ImageView imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
					loaderImage.displayImage(imageList[i], imgIcon);
					
					final int index2 = i;
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setSelectImage(index2);
							imgMore.setCurrentItem(index2);
						}
					});
					contentImageList.addView(row);
				}
				
				// Starts with the first thumbnail highlighted and the pager on page 0.
				setSelectImage(0);
				imgMore.setCurrentItem(0);
			}
			
		}

		String txt = dynamic.getSmdContent();
		findViewById(R.id.txtDynamicTitle).setVisibility(View.GONE);
		if(ToolUtil.stringNotNull(data.get("title"))){
			findViewById(R.id.txtDynamicTitle).setVisibility(View.VISIBLE);
			setTextView(R.id.txtDynamicTitle, data.get("title"));
		}
		
		TextView txtContent = (TextView) findViewById(R.id.txtContent);
		
		// Mention ids are rebuilt from atUserVoList on every render into the same comma format
		// used for comments, and the names are added to atUserNames.
		List<Map<String, String>> atUserList = ToolUtil.jsonToList(data.get("atUserVoList"));
		String atUserIds = "";
		if( atUserList != null && atUserList.size() > 0){
			for (int i = 0; i < atUserList.size(); i++) {
				atUserNames.put(atUserList.get(i).get("userId"), atUserList.get(i).get("userNickName"));
				atUserIds += atUserList.get(i).get("userId") + ",";
			}
			atUserIds = atUserIds.substring(0 , atUserIds.length() - 1);
		}
		data.put("atUserIds", atUserIds);
		
		if(ToolUtil.stringNotNull(data.get("atUserIds"))){
			String[] split = data.get("atUserIds").split(",");
			for (int i = 0; i < split.length; i++) {
				txt = ToolUtil.getAtUserHtml(txt, split[i], atUserNames.get(split[i]));
			}
		}
		
		ToolUtil.setTextViewLinkAndImage(txtContent, txt);
		// createTime must be a numeric string of milliseconds, because Long.parseLong throws
		// otherwise.
		setTextView(R.id.txtSchoolName,  ToolUtil.timeToStr(Long.parseLong(data.get("createTime"))) + "   " + data.get("userJointData"));
		setTextView(R.id.txtLocation, data.get("address"));
		//地址为空则隐藏标识
		if(ToolUtil.stringIsNull(getTextView(R.id.txtLocation).getText().toString())){
			headView.findViewById(R.id.contentLocation).setVisibility(View.GONE);
		} else {
			headView.findViewById(R.id.contentLocation).setVisibility(View.VISIBLE);
		}
		
		//话题
		if(ToolUtil.stringNotNull(data.get("topicTitle"))){
			//父容器也要显示
			((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
			setTextView(R.id.txtTopicTitle, data.get("topicTitle"));
			findViewById(R.id.txtTopicTitle).setClickable(true);
			findViewById(R.id.txtTopicTitle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ArticleInfoCopyActivity.this, TopicPageActivity.class);
					i.putExtra("topicTitle", data.get("topicTitle"));
					startActivity(i);
				}
			});
		} else {
			//父容器也要隐藏
			((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
		}
		
		

		//顶部头像
		ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
		ImageView imgHead2 = (ImageView) headView.findViewById(R.id.imgHead2);
		loaderUserHead.displayImage(data.get("userImg"), imgHead);
		loaderUserHead.displayImage(data.get("userImg"), imgHead2);
		
		//关注按钮
		Button btnGuanZhuNo = (Button) findViewById(R.id.btnGuanZhuNo);
		Button btnGuanZhuYes = (Button) findViewById(R.id.btnGuanZhuYes);
		btnGuanZhuYes.setVisibility(View.GONE);
		btnGuanZhuNo.setVisibility(View.GONE);
		if(ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")){
			btnGuanZhuYes.setVisibility(View.VISIBLE);
		} else {
			btnGuanZhuNo.setVisibility(View.VISIBLE);
		}
		
		//赞
		ImageView imgZan = (ImageView) findViewById(R.id.imgZan);
		// isPraise must be present in data, because equals is called on it directly.
		if(data.get("isPraise").equals("1")){
			imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
		} else {
			imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
		}

		setTextView(R.id.txtPraiseCount, data.get("praiseCount"));
		setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
		setTextView(R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论");
		setTextView(R.id.txtForwardCount, data.get("forwardCount"));

		//用户昵称
		setTextView(R.id.txtNickName, dynamic.getUserNickName());
		
		// Page 0's tags are drawn here after one second, because onPageSelected draws tags only
		// when a page is selected. The exception when there are no pages is swallowed.
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					((DealImagePagerView)viewList.get(0)).refresh(tagListMap.get(0));
				} catch (Exception e) {
				}
			};
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	
	/**
	 * 当加载完毕时
	 */
	@Override
	public void notifyDataSet() {
		// After the base handling, if there are comments and the flag is set, the list scrolls
		// after 500 ms by the first visible child's bottom minus 50dp, which moves the comments up
		// and leaves 50dp of that child showing. The flag is cleared so this happens once.
		super.notifyDataSet();
		if(dataList.size() > 0 && isAutoShowPingLun){
			new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					try {
						listView.smoothScrollBy(listView.getChildAt(0).getBottom() - ToolUtil.dip2px(ArticleInfoCopyActivity.this, 50) , 1000);
					} catch (Exception e) {
					}
				};
			}.sendEmptyMessageDelayed(0, 500);
			isAutoShowPingLun = false;
		}
	}

    /**
     * Assigned in onCreate and passed to loadMoreView.init only once the detail request succeeds.
     */
    private SmartRefreshLayout refreshLayout;
    
}
