/*
 * Builds a tabbed page with four sub-pages in a CustViewPager: one XianZhiView and three OtherView
 * pages that differ by the sfmType parameter (3, 4, 5). onCreate builds the pages, then
 * initPageTitle inflates one menu item per page into contentMenu and selects tab 0. changeTab
 * keeps three things in step: which text of each menu item's normal/highlighted pair is shown,
 * which indicator child in contentZhiShiQi is visible, and the pager's current item. Activity
 * results are forwarded only to the page currently shown.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.benxiao.OtherView;
import com.lorrorix.kingsuper.activity.defaultPageNew.benxiao.XianZhiView;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

public class BenXiaoView  extends  BaseView{
	public BenXiaoView(Context context) {
		super(context);
		// The context must be a BaseActivity; any other context makes this cast throw.
		this.baseActivity = (BaseActivity) context;
	}

	LinearLayout  contentMenu;
	private CustViewPager viewPager;
	private List<BaseView> viewList = new ArrayList<>();
	BaseActivity  baseActivity ;

	@Override
	public void onCreate() {
		super.onCreate();
		LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao, this);
		contentMenu  = (LinearLayout) findViewById(R.id.contentMenu);
		viewPager = (CustViewPager) findViewById(R.id.viewPager);
		viewList.add(new XianZhiView(baseActivity).setPageTitle("校园闲置"));
		viewList.add(new OtherView(baseActivity).setPageTitle("失物招领").addParam("sfmType", "3"));
		viewList.add(new OtherView(baseActivity).setPageTitle("跑腿业务").addParam("sfmType", "4"));
		viewList.add(new OtherView(baseActivity).setPageTitle("寻找兼职").addParam("sfmType", "5"));
		viewPager.init(viewList,new CustViewPager.OnPageListener() {
			@Override
			public void onPageSelected(int arg0) {
				// A swipe selects the matching tab and then refreshes the newly shown page.
				changeTab(arg0);
				viewList.get(arg0).onRefresh();
			}
		});
		initPageTitle(viewList);
	}
	
	
	private void  initPageTitle(List<BaseView> viewList){
		contentMenu.removeAllViews();
		// contentZhiShiQi must have at least as many children as there are pages, or getChildAt
		// returns null here and in changeTab.
		LinearLayout  contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
		for (int i = 0; i < viewList.size(); i++) {
			contentZhiShiQi.getChildAt(i).setVisibility(View.VISIBLE);
			String pageTitle = viewList.get(i).getPageTitle();
			View view = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao_menu_item, null);
			// Both texts carry the same title; btn is the normal state and btnb the selected
			// state, and changeTab shows exactly one of them.
			setTextView(R.id.btn, pageTitle, view);
			setTextView(R.id.btnb, pageTitle, view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(v);
				}
			});
			// The tag stores the page index so setTab can read it back; the (int) cast there
			// unboxes the stored Integer.
			view.setTag(i);
			// Zero width with weight 1 gives every tab an equal share, so four tabs take a quarter
			// each.
			view.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
			if(i == viewList.size() - 1){
				// The last item hides its split, so dividers appear only between tabs.
				view.findViewById(R.id.split).setVisibility(View.GONE);
			}
			contentMenu.addView(view);
		}
		changeTab(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any exception from the current page's handler is caught and dropped, so it never
			// reaches the host.
			viewList.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			
		}
	}
	
	public void  setTab(View  view){
		int  index  = (int) view.getTag();
		changeTab(index);
	}
	public void changeTab(int  index){
		// All items are first reset to the normal text, then only the chosen index is switched to
		// btnb.
		for (int i = 0; i < contentMenu.getChildCount(); i++) {
			View  child  = contentMenu.getChildAt(i);
			TextView  textView = getTextView(R.id.btn, child);
			TextView  textViewb = getTextView(R.id.btnb, child);
			textViewb.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
		View  child  = contentMenu.getChildAt(index);
		TextView  textView = getTextView(R.id.btn, child);
		TextView  textViewb = getTextView(R.id.btnb, child);
		textViewb.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		LinearLayout  contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
		for (int i = 0; i < viewList.size(); i++) {
			contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		contentZhiShiQi.getChildAt(index).setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(index);
	}
}
