/*
 * Shows a paged list of user comments for one rated target (an organ, counselor, sport user or
 * product), picked by the required "showType" extra, under a header that sums up the target's
 * scores and offers a keyword filter. onCreate builds the header, a row adapter and a
 * SmartLoadMoreView that share dataList. Pull-to-refresh, a filter change and a refresh result
 * from the detail screen all reload the list. getData builds and sends the findComments request
 * for one page and keeps the filter keywords, which notifyDataSet pushes into the filter view. The
 * praise and reply actions change counts inside a row's map, then redraw.
 */
package com.lorrorix.kingsuper.activity.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgPingInputView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.ObjectComments;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.SportUser;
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

/**
 *  商品评论列表页面
 */
public class OrgGoodsPingListActivity extends BaseActivity {
	/**
	 * Codes for the kind of commented target; getData sends the chosen code as "commentsType" and
	 * uses it to pick which model's id goes out as "id".
	 */
	public static final String SHOW_TYPE_ORGAN = "1";
	public static final String SHOW_TYPE_COUNSELOR = "2";
	public static final String SHOW_TYPE_SPORT_USER = "3";
	public static final String SHOW_TYPE_PRODUCT = "4";

	/**
	 * Holds the rows that the adapter and loadMoreView both use; each map is one comment, and the
	 * praise and reply actions change its values in place.
	 */
	List<Map<String, String>> dataList = new ArrayList<>();
	CustListView listView;
	SimpleAdapter adapter;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Two image loaders, each with its own placeholder drawable: one for commenter avatars and one
	 * for plain images.
	 */
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	String showType = "";
	/**
	 * Header added above the list rows; it carries the target's score summary and the keyword
	 * filter view.
	 */
	View headView;
	Counselor counselor;
	Product product;
	Organ organ;
	SportUser sportUser;

	OrgAboutKeywordView contentFilterDiary;

	/**
	 * Keyword labels split from the comma-separated "filterComment" value of the last response;
	 * stays null or keeps earlier labels when that value is missing.
	 */
	String[] filterComment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_goods_ping_list);

		// The screen cannot choose a request without this code, so a missing or empty value closes
		// it at once.
		showType = getIntent().getStringExtra("showType");

		if(ToolUtil.stringIsNull(showType)){
			showToast("showType不能为空");
			finish();
			return;
		}

		// All four models are built from their JSON extras, even those not passed; the header
		// branch below uses the first one with a non-empty id, checked in order organ, counselor,
		// sport user, and no branch fills scores for a product.
		product = new Product(ToolUtil.jsonToMap(getIntent().getStringExtra("product")));
		organ = new Organ(ToolUtil.jsonToMap(getIntent().getStringExtra("organ")));
		sportUser = new SportUser(ToolUtil.jsonToMap(getIntent().getStringExtra("sportUser")));
		counselor = new Counselor(ToolUtil.jsonToMap(getIntent().getStringExtra("counselor")));

		headView = getLayoutInflater().inflate(R.layout.org_goods_ping_list_head_view,null);

		if(organ!=null && ToolUtil.stringNotNull(organ.getOrgId())){
			setTextView(R.id.txtValStar,""+organ.getValStar().floatValue(),headView);
			setTextView(R.id.txtValProfessional,""+organ.getValProfessional().floatValue(),headView);
			setTextView(R.id.txtValService,""+organ.getValService().floatValue(),headView);
			setTextView(R.id.txtValPrice,""+organ.getValPrice().floatValue(),headView);

			OrgStarView orgStarView = headView.findViewById(R.id.starView);
			orgStarView.setItemClickable(false);
			orgStarView.setValue(organ.getValStar());
		}else if(counselor!=null && ToolUtil.stringNotNull(counselor.getCounselorId())){

			setTextView(R.id.txtValStar,""+counselor.getValStar().floatValue(),headView);
			setTextView(R.id.txtValProfessional,""+counselor.getValMajor().floatValue(),headView);
			setTextView(R.id.txtValService,""+counselor.getValService().floatValue(),headView);
			// A counselor has no price score, so the price row is hidden and the professional slot
			// shows getValMajor instead.
			headView.findViewById(R.id.contentPrice).setVisibility(View.GONE);;


			OrgStarView orgStarView = headView.findViewById(R.id.starView);
			orgStarView.setItemClickable(false);
			orgStarView.setValue(counselor.getValStar());
		}else if(sportUser!=null && ToolUtil.stringNotNull(sportUser.getSportUserId())){
			setTextView(R.id.txtValStar,""+sportUser.getValStar().floatValue(),headView);
			setTextView(R.id.txtValProfessional,""+sportUser.getValProfessional().floatValue(),headView);
			setTextView(R.id.txtValService,""+sportUser.getValService().floatValue(),headView);
			setTextView(R.id.txtValPrice,""+sportUser.getValPrice().floatValue(),headView);


			OrgStarView orgStarView = headView.findViewById(R.id.starView);
			orgStarView.setItemClickable(false);
			orgStarView.setValue(sportUser.getValStar());

		}

		contentFilterDiary = headView.findViewById(R.id.contentFilterDiary);
		// Changing the filter reloads the list so that getData sends the new selected index as
		// "filterSum".
		contentFilterDiary.setOnItemSelectListener(new OrgAboutKeywordView.OnItemSelectListener() {
			@Override
			public void onSelect(int position) {
				loadMoreView.reload();
			}
		});



		listView = findViewById(R.id.listView);
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {//下拉刷新
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});

		loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
		loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);

		// SimpleAdapter binds only "userNickName" by key; getView fills every other field by hand
		// through an ObjectComments wrapper around the row map.
		adapter = new SimpleAdapter(this,dataList,R.layout.org_goods_ping_list_render,new String[]{"userNickName"},new int[]{R.id.txtNickName}){
			@Override
			public View getView(final int index, View convertView, ViewGroup parent) {
				convertView = super.getView(index,convertView,parent);
				final Map<String,String> map = dataList.get(index);
				ObjectComments comments  = new ObjectComments(map);
				ImageView imgHead = convertView.findViewById(R.id.imgHead);
				loaderUserHead.displayImage(comments.getUserImg(),imgHead);

				OrgStarView orgStarView = convertView.findViewById(R.id.starView);
				orgStarView.setItemClickable(false);
				orgStarView.setValue(comments.getValStar());//评价评分

				setTextView(R.id.txtNickName,comments.getUserNickName(),convertView);
				setTextView(R.id.txtValService,""+comments.getValService().floatValue(),convertView);
				setTextView(R.id.txtValProfessional,""+comments.getValMajor().floatValue(),convertView);
				setTextView(R.id.txtValPrice,""+comments.getValPrice().floatValue(),convertView);
				setTextView(R.id.txtComment,comments.getComment(),convertView);
				setTextView(R.id.txtPingTime,ToolUtil.timeToStr(comments.getCreateTime()),convertView);
				setTextView(R.id.txtCommentsCount,map.get("commentsCount"),convertView);
				setTextView(R.id.txtPraiseCount,map.get("praiseCount"),convertView);
				setTextView(R.id.txtViewCount,map.get("visitCount"),convertView);

				convertView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doZanPingLun(index,map);
					}
				});

				ImageView imgZan = convertView.findViewById(R.id.imgZan);
				// isPraise "1" marks a comment the current user has already praised; doZanPingLun
				// uses the same test to choose praise or cancel.
				if(map.get("isPraise")!=null&&map.get("isPraise").equals("1")){ //已经点赞
					imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
				}else{
					imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
				}

				//点击评论回复
				convertView.findViewById(R.id.contentPing2).setTag(map);
				ArticlePingImageListView articlePingImageListView = convertView.findViewById(R.id.articlePingImageListView);
				articlePingImageListView.refresh(map.get("imgs"));


				// Passes every key of the row map to the detail screen as a string extra; request
				// code 100 is not checked on return, only the result code.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrgGoodsPingListActivity.this, OrgGoodsPingInfoActivity.class);
						for(String key:map.keySet()){
							intent.putExtra(key, map.get(key));
						}
						startActivityForResult(intent,100);
					}
				});


				//点击评论
				convertView.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showPing(map);
					}
				});
				//点赞
				convertView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doZanPingLun(index,map);

					}
				});

				return convertView;
			}
		};

		// loadMoreView gets the same dataList and adapter. Because the header sits in front of the
		// rows, the index getView receives still points into dataList.
		loadMoreView = new SmartLoadMoreView(this,listView,adapter,dataList);
		listView.addHeaderView(headView);
		loadMoreView.init(refreshLayout);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the detail screen's refresh code reloads the list; a cancel or any other result
		// leaves the rows as they are.
		if(resultCode==OrgGoodsPingInfoActivity.RESULT_CODE_REFRESH_LIST){
			loadMoreView.refresh();
		}
	}

	OrgPingInputView pingInputView = null;
	/**
	 * Opens a reply box addressed to the comment's author. When a reply comes back, the comment
	 * count is raised locally instead of fetching the list again.
	 */
	public void showPing(final Map<String,String> map) {
		ObjectComments comments  = new ObjectComments(map);
		pingInputView = new OrgPingInputView(this,map, comments.getObjId(), new OrgPingInputView.OnPingListener() {

			@Override
			public void onResult(String ping, Map<String, String> pingMap) {
				addPingLunItem(map);
			}



		});
		pingInputView.setToUser(map);
		pingInputView.show(false);
	}

	public void addPingLunItem(Map<String, String> userEntry) {
		try {
			// A missing or non-numeric count throws, and the catch leaves it unchanged but still
			// redraws; "4" becomes "5".
			userEntry.put("commentsCount", "" + (Integer.parseInt(userEntry.get("commentsCount")) + 1));
		} catch (Exception e) {

		}
		adapter.notifyDataSetChanged();

		// Also re-inits the filter view from the last stored filterComment.
		notifyDataSet();
	}


	/**
	 * Toggles the current user's praise on one comment. The endpoint is chosen from isPraise, and
	 * on success the flag flips and praiseCount moves by one: isPraise "1" with count "3" calls
	 * cancel and leaves "0" and "2". On failure the server message is shown and the map is not
	 * changed.
	 */
	private void doZanPingLun(final int index, final Map<String, String> map) {

		Map<String, String> params = new HashMap<>();
		params.put("userId", getCurrentUserId());
		params.put("socId", map.get("socId"));

		String method = "apiObjectCommentsPraise/objectCommentsPraise";
		if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
			method = "apiObjectCommentsPraise/cancelObjectCommentsPraise";
		}
		HttpUtil.doPost(method, params, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					// isPraise is read again when the response arrives, so the flip follows the
					// map's value at that moment.
					if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
						//取消点赞
						map.put("isPraise", "0");
						try {
							map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) - 1) + "");
						} catch (Exception e) {


						}
					} else {//点赞
						map.put("isPraise", "1");
						try {
							map.put("praiseCount", (Integer.parseInt(map.get("praiseCount"))+1)+"");
						} catch (Exception e) {

						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}




	@Override
	public void notifyDataSet() {
		super.notifyDataSet();

		contentFilterDiary.init(filterComment);
	}

	@Override
	public List getData(int currentPageIndex) {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			params.put("pageNum", "" + (currentPageIndex + 1));
			params.put("userId",getCurrentUserId());
			params.put("commentsType",showType);
			if(showType.equals(SHOW_TYPE_PRODUCT)){
				params.put("id",product.getProductId());
			}else if(showType.equals(SHOW_TYPE_ORGAN)){
				params.put("id",organ.getOrgId());
			}else if(showType.equals(SHOW_TYPE_SPORT_USER)){
				params.put("id",sportUser.getSportUserId());
			}else if(showType.equals(SHOW_TYPE_COUNSELOR)){
				params.put("id",counselor.getCounselorId());
			}
			params.put("filterSum", "" + contentFilterDiary.getSelectIndex());
			ActionResult actionResult = HttpUtil.doPost("apiObjectComments/findComments",params);
			// The first page sets loadMoreView's data count to a fixed 999999 instead of a total
			// taken from this response.
			if(currentPageIndex==0) loadMoreView.setDataCount(999999);
			try {
				// A response without "filterComment" throws here, and the catch keeps the earlier
				// labels.
				String str = actionResult.getMapList().get("filterComment");
				filterComment = str.split(",");
			} catch (Exception e) {

			}


			if(actionResult.getResultList()!=null&&actionResult.getResultList().size()>0) {
				for(Map<String,String> userMap:actionResult.getResultList()){

				}
			}

			// Returns the server's list as it is, with no copying or filtering.
			return actionResult.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Any failure in building, sending or reading the request is logged and turned into an
		// empty page.
		return new ArrayList();
	}

}
