/*
 * Shows one product's detail page. It builds a Product from the launching intent's extras, then
 * sends several HttpUtil requests: product detail, organ detail, the first diary case and the
 * first page of comments. Each callback fills its own section of the layout, and a two-column
 * recycler below pages recommended products through getData. The data map and model are shared
 * state: the detail response replaces them, and the favourite and follow toggles edit the maps in
 * place and redraw. An AppBarLayout offset listener shows a sticky toolbar and highlights one of
 * five tabs by scroll position, and setTab scrolls the other way.
 */
package com.lorrorix.kingsuper.activity.org.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryInfoActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsDiaryListActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingListActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.rank.RankListActivity;
import com.lorrorix.kingsuper.activity.org.util.ShoppingCartUtil;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.ObjectComments;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.CustBannerView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.ShoppingCartView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgGoodsInfoActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener{

	/**
	 * Product view of data. It is rebuilt whenever data is replaced, so the two must be kept in
	 * step.
	 */
	Product model;
	/**
	 * Product key/value map. It starts as the intent extras, is replaced by the detail response,
	 * and doFav flips its "isCollect" entry in place.
	 */
	Map<String, String> data;
	/**
	 * Raw organ map, sent as JSON to the diary and comment list screens. It stays null until the
	 * organ detail request succeeds.
	 */
	Map<String, String> organData;
	/**
	 * Organ built from the organ detail response. It is null until then, so initView,
	 * toChatDefaultCounselor and toTel all check it first.
	 */
	Organ org;
	
	RecyclerView listView;
	/**
	 * Backing list shared by the adapter, loadMoreView and notifyDataSet, so it must be changed in
	 * place and never reassigned.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	SmartRecycleLoadMoreView loadMoreView;
	OrgRecyclerAdapter adapter;// 数据适配器
	private SmartRefreshLayout   refreshLayout;
	
	OrgAboutKeywordView contentFilterComment;
	OrgAboutKeywordView contentFilterDiary;
	
	AppBarLayout mAppbarLayout;

	/**
	 * Image loaders that differ by placeholder drawable: a user head, a default image and a video
	 * background.
	 */
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;

	/**
	 * Screen width in pixels, used to make the banner square.
	 */
	int screenWidth = 0;
	int dp10 = 0;
	
	/**
	 * Same as the three-argument start with no extra intent data.
	 */
	public static void start(Context cxt, String productId){
		start(cxt, productId, new HashMap<String, String>());
	}
	
	/**
	 * Copies each entry of intentData as a String extra. productId is put last, so it wins over
	 * any "productId" key in the map.
	 */
	public static void start(Context cxt, String productId, Map<String, String> intentData){
		Intent at = new Intent(cxt, OrgGoodsInfoActivity.class);
		for(String key : intentData.keySet())
		{
			at.putExtra(key, intentData.get(key));
		}
		at.putExtra("productId", productId);
		cxt.startActivity(at);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.org_goods_info);

		// This first Product comes from intent extras only, so its productId and organId can seed
		// the requests below before the detail response arrives.
		data = this.getIntentData();
		model = new Product(data);
		
		// Logs the product id with type code "7", the same code doFav sends.
		ZuJiUtil.insert(this,model.getProductId(),"7");

		// White status bar; the true flag asks StatusBarCompat for dark status icons.
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white),true);

		screenWidth = ToolUtil.getScreentWidth(this);
		dp10 = ToolUtil.dip2px(this, 10);

		listView = (RecyclerView) findViewById(R.id.listView);
		refreshLayout =(SmartRefreshLayout) findViewById(R.id.refreshLayout);
		contentFilterComment = (OrgAboutKeywordView)findViewById(R.id.contentFilterComment);
		contentFilterDiary = (OrgAboutKeywordView)findViewById(R.id.contentFilterDiary) ;
		mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
		mAppbarLayout.addOnOffsetChangedListener(this);

		loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
		loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);
		loaderVideo = new AsyncLoader(this,R.drawable.bg_video3,false);

		// Recommended products are laid out in two staggered columns, scrolling vertically.
		listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

		adapter = new OrgRecyclerAdapter(this, dataList);
		
		// loadMoreView shares the same adapter and dataList, and is bound to the refresh layout
		// for paging.
		loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);

		// One param map is reused by all four requests below. Keys pile up, so by the last request
		// it also holds keys set for earlier ones, for example caseType and organId.
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", getCurrentUserId());
		param.put("productId", model.getProductId());
		HttpUtil.doPost("apiProduct/getProductDetail", param, new OnHttpResultListener() {

			@Override
			public void onResult(final ActionResult result) {
				// The result is handled 100 ms later through a Handler bound to the looper of the
				// thread running onResult.
				new Handler() {
					@Override
					public void handleMessage(@NonNull Message msg) {
						super.handleMessage(msg);

						Log.e("guwenliebiao", result.getMessage() );
						if (result.isSuccess()) {
							// From here on, data comes from the server, so isCollect,
							// cooperationType and the other keys read later reflect the response.
							data = result.getMapList();
							model = new Product(data);
							initView();
						} else {
							showToast(result.getMessage());
						}
					}
				}.sendEmptyMessageDelayed(0, 100);
			}
		});
		
		// The organ request goes out only when getOrganId returns a value. Here that value comes
		// from the intent-built model unless the detail handler has already run.
		if (ToolUtil.stringNotNull(model.getOrganId())) 
		{
			param.put("userId", getCurrentUserId());
			param.put("organId", model.getOrganId());
			HttpUtil.doPost("apiOrgan/getOrganDetails", param, new OnHttpResultListener() {
				
				@Override
				public void onResult(ActionResult result) {
					if(result.isSuccess())
					{
						organData = result.getMapList();
						org = new Organ(result.getMapList());
						// initOrganView reads org, so it must run after org is assigned on the
						// line above.
						initOrganView();
					}else{
						showToast(result.getMessage());
					}
				}
			});
		}
		
		// First render, from intent data. initView runs again once the detail response arrives.
		initView();
		
		param.put("userId", this.getCurrentUserId());
		param.put("caseType", "4");
		param.put("id", model.getProductId());
		param.put("filterSum", "");
		// Page size 1: only the newest matching diary case is fetched for the preview.
		param.put("pageSize", "1");
		param.put("pageNum", "1");
		HttpUtil.doPost("apiDiary/findCaseListByFilter", param,new OnHttpResultListener() {
			
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					
					Map<String, String> obj = result.getMapList();
					
					// "filterDiary" is a comma list of keywords, one chip per entry; "a,b" gives
					// two chips, and the first is selected.
					contentFilterDiary.init(obj.get("filterDiary").split(","));
					contentFilterDiary.setSelectIndex(0);
					
					// The diary section stays hidden unless at least one case is returned.
					if (result.getResultList() != null && result.getResultList().size() > 0) 
					{
						View contentDiary = findViewById(R.id.contentDiary);
						initDiary(contentDiary,result.getResultList());
					}
				}else {
					showToast(result.getMessage());
				}
			}
		});
		
		param.put("userId", this.getCurrentUserId());
		param.put("commentsType", "4");
		param.put("id", model.getProductId());
		param.put("filterSum", "");
		param.put("pageSize", SysConstant.PAGE_LIMIT_SHORT);
		param.put("pageNum", "1");
		// Comments use commentsType "4" and page size PAGE_LIMIT_SHORT. The filter keywords arrive
		// under "filterComment".
		HttpUtil.doPost("apiObjectComments/findComments", param, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					
					Map<String, String> obj = result.getMapList();
					
					contentFilterComment.init(obj.get("filterComment").split(","));
					
					contentFilterComment.setSelectIndex(0);
					
					if (result.getResultList() != null && result.getResultList().size() > 0) 
					{
						View contentDiary = findViewById(R.id.contentComment);
						initPing(contentDiary,result.getResultList());
					}
				}else {
					showToast(result.getMessage());
				}
			}
		});
	}

	
	/**
	 * Shares whatever product map is current, so it reflects the detail response once that has
	 * loaded.
	 */
	public void showShare(View view) {
		
		ShareData shareData = new ShareData();
		shareData.product = data;
		ShareView share = new ShareView(this,shareData);
		share.show();
	}
	
	
	/**
	 * The view tag holds the ranking tab index as text. initView sets it to 3, 4 or 5 on the rank
	 * row, and toString turns that Integer into "3", "4" or "5" for parseInt.
	 */
	public void toRankList(View view) {
		Intent at = new Intent(this, RankListActivity.class);
		int current = Integer.parseInt(view.getTag().toString());
		at.putExtra("current", current);
		startActivity(at);
	}
	
	/**
	 * Rebuilds every product-dependent view from model and data. The whole body sits in one try,
	 * so the first exception stops the remaining sections and only prints the stack trace.
	 */
	private void initView() 
  {
    try {

      refreshCollect();

      setTextView(R.id.txtPrice, ToolUtil.getMoneyName(model.getPrice()));

      TextView oldPrice = (TextView) findViewById(R.id.txtOldPrice);

      // With no sport user id, the old price is shown struck through. Otherwise the line shows the
      // service time per session.
      if(ToolUtil.stringIsNull(model.getSportUserId())){
        oldPrice.setText(" ￥"+ToolUtil.getMoneyName(model.getOldPrice()));
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      }else{
        oldPrice.setText("服务时间：" + ToolUtil.getTimeNameByS(model.getServiceTime())+"/次");
      }

      setTextView(R.id.txtTitle, model.getTitle());
      setTextView(R.id.txtCity, model.getProvinceName()+model.getCityName());
      setTextView(R.id.txtReserveOrderCount, model.getReserveOrderCount() + "");
      setTextView(R.id.txtDiaryCount, model.getDiaryCount() + "");

      // Banners are a comma list of image references. Tapping one opens the full list in
      // ImageViewActivity at the tapped index.
      final String[] banners = model.getBanners().split(",");
      final CustBannerView bannerView = (CustBannerView) findViewById(R.id.banner_view);
      bannerView.init(banners, new CustBannerView.OnBannerClickListener() {
        @Override
        public void onBannerClick(int index, Map<String, String> item) {
          ImageViewActivity.start(OrgGoodsInfoActivity.this, bannerView,
              ToolUtil.arrayToList(banners), index);
        }
      });

      showWebViewByHtml((WebView) findViewById(R.id.webView), model.getContent());
      showWebViewByHtml((WebView) findViewById(R.id.webViewBuyReason), model.getBuyReason());

      // Setting the height to the screen width makes the banner square.
      bannerView.getLayoutParams().height = screenWidth;

      setTextView(R.id.txtCommentsCount2, "" + model.getCommentsCount());

      // Cart count is fetched on every render and again in onResume.
      ShoppingCartUtil.getShoppingCount(this, new ShoppingCartUtil.OnShoppingCountListener() {
        @Override
        public void onResult(int count) {
          setTextView(R.id.txtShoppingCount, count + "");
        }
      });

      // The rank row is hidden first and shown only if one of the three ranks below qualifies.
      TextView txtProductRank = (TextView) findViewById(R.id.txtProductRank);
      ((View) txtProductRank.getParent()).setVisibility(View.GONE);
      
      int paiHangPopularity = 0;
      int paiHangPublicPraise = 0;
      int paiHangHotSale = 0;
      Map<String,String> productRank = model.getProductRank();

      // A missing or non-numeric rank leaves its value at 0, which the checks below treat as not
      // ranked.
      try {
        paiHangPopularity = Integer.parseInt(productRank.get("popularity"));
      } catch (Exception localException1) {
      }
      try {
        paiHangPublicPraise = Integer.parseInt(productRank.get("publicPraise"));
      } catch (Exception localException2) {
      }
      try {
        paiHangHotSale = Integer.parseInt(productRank.get("hotSale"));
      } catch (Exception localException3) {
      }
      // Only positive ranks are collected, and the smallest one wins. For example, popularity 12,
      // publicPraise 5 and hotSale 0 give [12, 5], min 5, so the row shows the 口碑 text with TOP5
      // and tag 5.
      List<Integer> paiHangList = new ArrayList();
      if (paiHangPopularity > 0) {
        paiHangList.add(Integer.valueOf(paiHangPopularity));
      }
      if (paiHangPublicPraise > 0) {
        paiHangList.add(Integer.valueOf(paiHangPublicPraise));
      }
      if (paiHangHotSale > 0) {
        paiHangList.add(Integer.valueOf(paiHangHotSale));
      }
      Integer[] paiHangArr = ToolUtil.listToArrayForInteger(paiHangList);

      int minHang = getMinRank(paiHangArr);

      // On ties, popularity is checked first, then public praise, then hot sale. The tag (3, 5 or
      // 4) is the "current" value that toRankList sends.
      if ((paiHangPopularity > 0) && (paiHangPopularity == minHang)) {
        txtProductRank.setText("入选「人气排行榜」 TOP" + paiHangPopularity);
        ((View) txtProductRank.getParent()).setVisibility(View.VISIBLE);
        ((View) txtProductRank.getParent()).setTag(Integer.valueOf(3));
      }else if ((paiHangPublicPraise > 0) && (paiHangPublicPraise == minHang)) {
        txtProductRank.setText("入选「口碑排行榜」 TOP" + paiHangPublicPraise);
        ((View) txtProductRank.getParent()).setVisibility(View.VISIBLE);
        ((View) txtProductRank.getParent()).setTag(Integer.valueOf(5));
      }else if ((paiHangHotSale > 0) && (paiHangHotSale == minHang)) {
        txtProductRank.setText("入选「热销排行榜」 TOP" + paiHangHotSale);
        ((View) txtProductRank.getParent()).setVisibility(View.VISIBLE);
        ((View) txtProductRank.getParent()).setTag(Integer.valueOf(4));
      }

      List<Map<String, String>> counselorVoList = model.getCounselorVoList();

      // Counselor cards are rebuilt from scratch on each call to initView, so repeated renders do
      // not duplicate them.
      if (counselorVoList != null && counselorVoList.size() > 0) {

        findViewById(R.id.contentCounselor).setVisibility(View.VISIBLE);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentCounselorList);
        layout.removeAllViews();

        for (final Map<String, String> item : counselorVoList) {

          // This local model shadows the Product field inside the loop.
          final Counselor model = new Counselor(item);
          View contentItem = getLayoutInflater().inflate(R.layout.org_goods_info_counselor_item, null);

          ImageView i_face = (ImageView) contentItem.findViewById(R.id.imgHeadCounselor);
          loaderUserHead.displayImage(model.getCounselorImg(), i_face);

          setTextView(R.id.txtCounselorName, model.getCounselorName(), contentItem);
          setTextView(R.id.txtServiceCount, model.getServiceCount() + "", contentItem);
          setTextView(R.id.txtCaseCount, model.getCaseCount() + "", contentItem);

          LinearLayout keywordLayout = (LinearLayout) contentItem.findViewById(R.id.contentAutoKeyWords);
          keywordLayout.removeAllViews();

          // "adept" is a comma list; each entry becomes a keyword chip on the card.
          String[] keywords = model.getAdept().split(",");
          for (int i = 0; i < keywords.length; i++) 
          {
            View keywordItem = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_item_02, null);
            setTextView(R.id.txtDesc, keywords[i], keywordItem);
            keywordLayout.addView(keywordItem);
          }

          OrgStarView star = (OrgStarView) contentItem.findViewById(R.id.contentStar2);
          // The star value comes from the organ, so cards built before the organ response arrives
          // keep the view's default value.
          if (org != null) {
            star.setValue(org.getValStar());
          }

          contentItem.setClickable(true);
          contentItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // The counselor's raw map is passed along so the counselor screen can show it.
              OrgCounselorInfoActivity.start(OrgGoodsInfoActivity.this, model.getCounselorId(), item);
            }
          });

          layout.addView(contentItem);
        }
      } else {
        findViewById(R.id.contentCounselor).setVisibility(View.GONE);
      }
      
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 * Returns the smallest rank. An empty array makes Collections.min throw
	 * NoSuchElementException, which is turned into 0, and no rank check in initView matches 0.
	 */
	private int getMinRank(Integer[] rankArr) {
		try{
			return Collections.min(Arrays.asList(rankArr));
		}
		catch (Exception e){
			return 0;
		}
	}
	

	/**
	 * Shows the comment section and replaces its rows with one row per result map.
	 */
	private void initPing(View contentComment,List<Map<String, String>> result) 
  {
    contentComment.setVisibility(View.VISIBLE);

    LinearLayout pingList = (LinearLayout) contentComment.findViewById(R.id.contentPing);
    pingList.removeAllViews();

    for (int i = 0; i < result.size(); i++) {
      final Map<String, String> item = result.get(i);
      final ObjectComments model = new ObjectComments(item);
      View contentItem = getLayoutInflater().inflate(R.layout.org_goods_info_home_title_xiangguan_pingjia_item, null);

      ImageView i_face = (ImageView) contentItem.findViewById(R.id.imgHead);
      loaderUserHead.displayImage(model.getUserImg(), i_face);

      OrgStarView star = (OrgStarView) contentItem.findViewById(R.id.starView);
      // Stars here only display the rating and ignore taps.
      star.setItemClickable(false);
      star.setValue(model.getValStar());

      setTextView(R.id.txtUserNickName, model.getUserNickName(), contentItem);
      setTextView(R.id.txtValService, model.getValService() + "", contentItem);
      setTextView(R.id.txtValProfessional, model.getValMajor() + "", contentItem);
      setTextView(R.id.txtComment, model.getComment(), contentItem);

      ImageView txtIcon = (ImageView) contentItem.findViewById(R.id.imgIcon);
      // Images are a comma list. "a,b,c" gives 3, so the badge reads "3张"; a single image shows no
      // badge. Only the first image is loaded into the row.
      final String[] imgs = model.getImgs().split(",");

      contentItem.findViewById(R.id.txtNumber).setVisibility(View.GONE);
      if (imgs.length > 1) {
        contentItem.findViewById(R.id.txtNumber).setVisibility(View.VISIBLE);
        setTextView(R.id.txtNumber, imgs.length + "张", contentItem);
      }
      loaderImage.displayImage(imgs[0], txtIcon);

      pingList.addView(contentItem);
    }
  }
	
	/**
	 * Stores result in the diaryList field so guanzhu can index it by row. The local diaryList
	 * below shadows that field inside this method.
	 */
	private void initDiary(View contentDiary,List<Map<String, String>> result) {

    this.diaryList = result;
		contentDiary.setVisibility(View.VISIBLE);

		LinearLayout diaryList = (LinearLayout) contentDiary
				.findViewById(R.id.contentDiaryList);
		diaryList.removeAllViews();

		for (int i = 0; i < result.size(); i++) {
			final Map<String, String> item = result.get(i);
      final Dynamic model = new Dynamic(item);

      View contentItem = getLayoutInflater().inflate(R.layout.org_goods_info_home_title_xiangguan_diary_item, null);

      ImageView i_face = (ImageView) contentItem.findViewById(R.id.imgHead);
      loaderUserHead.displayImage(model.getUserImg(), i_face);

      setTextView(R.id.txtUserNickName, model.getUserNickName(), contentItem);
      setTextView(R.id.txtDiaryTime, ToolUtil.timeToStr(model.getCreateTime()), contentItem);
      setTextView(R.id.txtComment, model.getSmdContent(), contentItem);

			ImageView txtIcon = (ImageView) contentItem.findViewById(R.id.imgIcon);
			final String[] imgs = model.getSmdImgs().split(",");

			contentItem.findViewById(R.id.txtNumber).setVisibility(View.GONE);
			if (imgs.length > 1) {
				contentItem.findViewById(R.id.txtNumber).setVisibility(View.VISIBLE);
				setTextView(R.id.txtNumber, imgs.length + "张", contentItem);
			}

			loaderImage.displayImage(imgs[0], txtIcon);

			Button btnGuanZhuNo = (Button) contentItem.findViewById(R.id.btnGuanZhuNo);
			Button btnGuanZhuYes = (Button) contentItem.findViewById(R.id.btnGuanZhuYes);
			btnGuanZhuYes.setVisibility(View.GONE);
			btnGuanZhuNo.setVisibility(View.GONE);
			
			// isFocus "1" shows the already-followed button; any other value, or none, shows the
			// follow button.
			if(ToolUtil.stringNotNull(item.get("isFocus"))&&item.get("isFocus").equals("1"))
			{
				btnGuanZhuYes.setVisibility(View.VISIBLE);
			}else {
				btnGuanZhuNo.setVisibility(View.VISIBLE);
			}

			//动态索引
			final int index = i;
			// Both buttons call guanzhu with the row index, and guanzhu decides from the stored
			// isFocus whether to follow or unfollow.
			btnGuanZhuNo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						guanzhu(index);
					}
				});

			btnGuanZhuYes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							guanzhu(index);
						}
					});

			// Opens the diary with its smdId and daybookId from the row map and an empty
			// currentPath.
			contentItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent at = new Intent(OrgGoodsInfoActivity.this,DiaryInfoActivity.class);
					try
					{
						at.putExtra("currentPath", "");
						at.putExtra("smdId", item.get("smdId"));
						at.putExtra("daybookId", item.get("daybookId"));
					}catch (Exception e)
					{
						
					}
					startActivity(at);
				}
			});

			diaryList.addView(contentItem);
		}
	}

	/**
	 * Refreshes the cart badge when the screen returns, for example from the cart list or order
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ShoppingCartUtil.getShoppingCount(this,
				new ShoppingCartUtil.OnShoppingCountListener() {

					@Override
					public void onResult(int count) {
						setTextView(R.id.txtShoppingCount, count + "")	;
					}
				});
	}
	
	public void toShoppingCart(View view) {
		
		Intent at = new Intent(this,ShoppingCartListActivity.class);
		this.startActivityForResult(at, 100);
	}
	
	/**
	 * Set by initDiary and null before the diary response. guanzhu is only reachable through
	 * buttons that initDiary creates.
	 */
	List<Map<String, String>> diaryList = null;
	/**
	 * Toggles following of the author of diary row index: "1" cancels, anything else saves. On
	 * success the flag is flipped in the same map and the section is redrawn from diaryList.
	 */
	public void guanzhu(final int index) {
		// 已关注时， 取消关注
				if (ToolUtil.stringNotNull(diaryList.get(index).get("isFocus"))
						&& diaryList.get(index).get("isFocus").equals("1")) {
					Map<String, String> param = new HashMap<>();
					param.put("ffUserId", diaryList.get(index).get("userId"));
					param.put("userId", this.getCurrentUserId());
					HttpUtil.doPost("apiFocusFan/cancelFocusFan", param, new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								showToast("取消关注成功");
								diaryList.get(index).put("isFocus", "0");
								View contentDiary = findViewById(R.id.contentDiary);
								initDiary(contentDiary, diaryList);
							} else {
								showToast(result.getMessage());
							}
						}
					});
				} else {
					Map<String, String> param = new HashMap<>();
					param.put("ffUserId", diaryList.get(index).get("userId"));
					param.put("userId", this.getCurrentUserId());
					HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								showToast("关注成功");
								diaryList.get(index).put("isFocus", "1");

								View contentDiary = findViewById(R.id.contentDiary);
								initDiary(contentDiary, diaryList);
							} else {
								showToast(result.getMessage());
							}
						}
					});

				}
			}
	
	/**
	 * isCollect "1" selects the filled icons. The two icons use different off-state drawables.
	 */
	private void refreshCollect() {
		
		ImageView btnFav = (ImageView) findViewById(R.id.imgFav);
		ImageView btnFav2 = (ImageView) findViewById(R.id.imgFav2);
		if(ToolUtil.stringNotNull(data.get("isCollect"))&&data.get("isCollect").equals("1"))
		{
			btnFav.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
			btnFav2.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
		}else
		{
			btnFav.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
			btnFav2.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_04));
		}
	}
	
	/**
	 * Needs org to be non-null, so it is only called from the organ detail callback.
	 */
	private void initOrganView() {
		
		View contentOrg = findViewById(R.id.contentOrg);
		contentOrg.setVisibility(View.VISIBLE);

		ImageView flagMoney = (ImageView) findViewById(R.id.imgFlagMoney);
		if ((data.get("cooperationType") != null
				&& data.get("cooperationType").equals("1")) || 
			(data.get("cooperationType") != null
						&& data.get("cooperationType").equals("2")) || 
				(data.get("cooperationType") != null
							&& data.get("cooperationType").equals("3")) 
							|| data.get("cooperationType") != null
									&& data.get("cooperationType").equals("4")) {
		}
		
		// A flag greater than 0 shows a checked box; 0 or less shows a grey tick.
		if (org.getFlagMoney() > 0) {
			flagMoney.setImageDrawable(this.getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
		} else {
			flagMoney.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_gou_gray_02));
		}
		
		ImageView flagMoneyEnsure = (ImageView) findViewById(R.id.imgFlagMoneyEnsure);
		if (org.getFlagMoneyEnsure() > 0) {
			flagMoneyEnsure.setImageDrawable(this.getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
		} else {
			flagMoneyEnsure.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_gou_gray_02));
		}

		setTextView(R.id.txtOrgName, org.getName());
		setTextView(R.id.txtAddress, org.getAddress());
		
		OrgStarView star = (OrgStarView) findViewById(R.id.contentStar);
		star.setValue(org.getValStar());
	}
	
	public void showShoppingCart(View v) {
		// Opens the cart sheet for the current model; the listener does nothing with the result.
		ShoppingCartView sc = new ShoppingCartView(this, model, new ShoppingCartView.OnShoppingCartListener() {
			
			@Override
			public void onResult(ShoppingCart data) {

			}
		});
		sc.show();
	}
	
	/**
	 * Does nothing until data has entries. FavUtil gets the current isCollect value; on "success"
	 * the local flag is flipped and the icons redrawn, and any other result string is shown as a
	 * toast.
	 */
	public void doFav(View v) {

		if (data == null || data.size() <= 0) {
			return;
		}

		FavUtil.doFav(this, data.get("productId"), data.get("isCollect"), "7",
				new FavUtil.OnResultListener() {

					@Override
					public void onResult(String result) {
						if (result.equals("success")) {

							if ("1".equals(OrgGoodsInfoActivity.this.data.get("isCollect"))) {
								OrgGoodsInfoActivity.this.data.put("isCollect", "0");
							} else {
								OrgGoodsInfoActivity.this.data.put("isCollect", "1");
							}

							refreshCollect();

						} else {
							showToast(result);
						}
					}
				});
	}

  public void toChatDefaultCounselor(View v) {
    // Chats with the first listed counselor if there is one. Otherwise it falls back to the
    // organ's user, and does nothing if the organ has not loaded.
    List<Map<String, String>> counselorVoList = model.getCounselorVoList();
    if ((counselorVoList != null) && (counselorVoList.size() > 0)) {
      ZiXunUtil.insert(counselorVoList.get(0).get("counselorId"), "2");
      RongIM.getInstance().startPrivateChat(this, counselorVoList.get(0).get("userId"), counselorVoList.get(0).get("counselorName"));
      return;
    }
    if (org == null) {
      return;
    }
    RongIM.getInstance().startPrivateChat(this, this.org.getUserId(), this.org.getName());
    ZiXunUtil.insert(this.model.getOrganId(), "1");
  }
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
	 * call.
	 */
	public void toTel(View v) {
		if (org == null || ToolUtil.stringIsNull(org.getPhone())) {
			showToast("手机号码错误");
			return;
		}

		Intent at = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ org.getPhone()));
		startActivity(at);
	}
	
	/**
	 * Product and organ maps are sent as JSON strings; showType "4" is the same type code the
	 * diary query uses.
	 */
	public void toDiaryList(View view) {
		Intent at = new Intent(this,OrgGoodsDiaryListActivity.class);
		at.putExtra("product", ToolUtil.mapToJson(data));
		at.putExtra("organ", ToolUtil.mapToJson(organData));
		at.putExtra("showType", "4");
		this.startActivity(at);
	}
	
	public void toPingList(View view) {
		Intent at = new Intent(this,OrgGoodsPingListActivity.class);
		at.putExtra("product", ToolUtil.mapToJson(data));
		at.putExtra("organ", ToolUtil.mapToJson(organData));
		at.putExtra("showType", "4");
		this.startActivity(at);
	}
	
	public void toOrgInfo(View view) {
		// Passes the current product as a map along with its organ id.
		OrganInfoActivity.start(this,model.getOrganId(),model.toMap());
	}
	
	//下单咨询
	public void doBuy(View view) {
			Intent at = new Intent(this,OrgOrderConfirmActivity.class);
		
			for (String key : data.keySet()) {
				at.putExtra(key, data.get(key));
			}
			this.startActivityForResult(at, 100);		
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();

		try {
			if (dataList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.contentNoResult).setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}


	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
		LinearLayout toolbar = (LinearLayout) findViewById(R.id.toolbar);
		View view = findViewById(R.id.contentJiGouTip);

		int[] outLocation2 = new int[2];
		view.getLocationInWindow(outLocation2);// 获取在当前窗口内的绝对坐标

		if (outLocation2[1] - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 50)) {
			toolbar.setVisibility(View.VISIBLE);
			refreshTab();
		} else {
			toolbar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks headers from the lowest section up, so the deepest header that has reached the 50dp
	 * line picks the tab: 5 down to 1.
	 */
	private void refreshTab() {

		if (getTop(findViewById(R.id.contentTuiJianTip)) - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 50)) {
			changeTab(5);
			return;
		}

		if (getTop(findViewById(R.id.contentXiangQingTip)) - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 50)) {
			changeTab(4);
			return;
		}

		if (getTop(findViewById(R.id.contentDiaryTip)) - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 50)) {
			changeTab(3);
			return;
		}

		if (getTop(findViewById(R.id.contentPingJiaTip)) - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 50)) {
			changeTab(2);
			return;
		}

		if (getTop(findViewById(R.id.contentJiGouTip)) - ToolUtil.getStatusBarHeight(this) <= ToolUtil.dip2px(this, 50)) {
			changeTab(1);
			return;
		}
	}
	
	
	/**
	 * value must be 1 to 5. Each tab has a plain and a "b" highlighted button, and the indicator
	 * child at value-1 is the only one left visible.
	 */
	public void changeTab(int value) {
		// == 导航按钮区域 ===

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

    LinearLayout zhishiqi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
    for (int i = 0; i < zhishiqi.getChildCount(); i++) 
    {
      zhishiqi.getChildAt(i).setVisibility(View.INVISIBLE);
    }
    zhishiqi.getChildAt(value - 1).setVisibility(View.VISIBLE);

		if (value == 1) {
			findViewById(R.id.btnTab1).setVisibility(View.GONE);
			findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
		} else if (value == 2) {
			findViewById(R.id.btnTab2).setVisibility(View.GONE);
			findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
		} else if (value == 3) {
			findViewById(R.id.btnTab3).setVisibility(View.GONE);
			findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
		} else if (value == 4) {
			findViewById(R.id.btnTab4).setVisibility(View.GONE);
			findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
		} else if (value == 5) {
			findViewById(R.id.btnTab5).setVisibility(View.GONE);
			findViewById(R.id.btnTab5b).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The tag 1 to 5 picks the matching section header, in the order organ, comments, diary,
	 * details, recommendations.
	 */
	public void setTab(View view)
  {
		int value = Integer.parseInt(view.getTag().toString());
		int[] tips = {R.id.contentJiGouTip, R.id.contentPingJiaTip, R.id.contentDiaryTip, R.id.contentXiangQingTip, R.id.contentTuiJianTip};
		changeTab(value);
		scrollToView(findViewById(tips[value - 1]));
	}

	/**
	 * Returns the view's y position in the window, the coordinate the tab checks compare against.
	 */
	private int getTop(View view){
		int[] outLocation = new int[2];
		view.getLocationInWindow(outLocation);// 获取在当前窗口内的绝对坐标

		return outLocation[1];
	}
	
	/**
	 * Offsets the app bar so the header lands 45dp below the top. With view y=900px and
	 * 45dp=135px, the offset is -765.
	 */
	public void scrollToView(View view) 
	{
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams(); //获得AppBarLayout 的参数
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if (behavior instanceof AppBarLayout.Behavior) {
			//移动AppBarLayout，offset值为需要 纵向偏移的像素值
			((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(-(int)view.getY()+ ToolUtil.dip2px(this,45)); //移动到偏移值为 offset
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getData(int pageIndex) {

		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("pageSize", SysConstant.PAGE_LIMIT);
			param.put("pageNum", (pageIndex + 1) + "");
      param.put("userId", getCurrentUserId());
      param.put("productId", model.getProductId());

			ActionResult result = HttpUtil.doPost("apiProduct/getProductRecommend", param);

			// On the first page, loadMoreView's data count is set to 999999.
			if(pageIndex == 0){
				loadMoreView.setDataCount(999999);

			}

			if (result.getResultList() != null && result.getResultList().size() > 0) {
				for (Map<String, String> item : result.getResultList()) {

				}
			}

			// An exception is printed and an empty list returned.
			return result.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<>();
	}

}
