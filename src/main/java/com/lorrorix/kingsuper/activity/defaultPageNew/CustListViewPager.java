/*
 * A ViewPager that hosts BaseView pages through its own PagerAdapter, creating each page when it
 * is first instantiated and, on each selection, resuming the chosen page and pausing the rest. The
 * image form of init builds one GuanZhuImageView per URL, routes each click back with that image's
 * index, and picks a page width of 0.75 or 1.0. It also keeps a max height set by callers, passing
 * it to a listener and to the layout params. Both constructors require the context to be an
 * Activity.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPagerNav;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustListViewPager extends ViewPager {
	public CustListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
	}

	Activity activity ;
	public CustListViewPager(Context context) {
		super(context);
		activity = (Activity) context;
	}
	int  screenWidth =0;
	CustViewPagerNav  custViewPagerNav;
	private int maxHeight = 0;
	
	public int getMaxHeight(){
		return  this.maxHeight;
	}
	OnMaxHeightChangeListener onMaxHeightChangeListener;
	public void setOnMaxHeightChangeListener(OnMaxHeightChangeListener onMaxHeightChangeListener){
		this.onMaxHeightChangeListener = onMaxHeightChangeListener;
	}
	public void setMaxHeight(int height){
		this.maxHeight = height;
		if(onMaxHeightChangeListener != null){
			onMaxHeightChangeListener.onMaxHeight(height);
		}
		// The listener is told first, then the height is written into the existing layout params,
		// so the pager must already have params.
		getLayoutParams().height = height;
	}

	Map<String,String>  modelMap = null;
	public  void  init(AsyncLoader loader,String[] arrImgs,CustViewPagerNav custViewPagerNav,GuanZhuImageView.OnImageClickListener onImageClickListener){
		init(loader, arrImgs, null, custViewPagerNav, onImageClickListener);
	}
		
	public  void  init(AsyncLoader loader,String[] arrImgs,Map<String,String>  modelMap,CustViewPagerNav custViewPagerNav,GuanZhuImageView.OnImageClickListener onImageClickListener){
		this.modelMap = modelMap;
		this.custViewPagerNav = custViewPagerNav;
		int  count  = arrImgs.length;
		// Resets the nav indicator to the first of count pages.
		custViewPagerNav.setIndex(0, count);
		List<BaseView>  viewList = new ArrayList<>();
		for (int i = 0; i < arrImgs.length; i++) {
			final  int index = i;
			GuanZhuImageView  imageView  = new GuanZhuImageView(getContext());
			imageView.setImage(arrImgs[i]);
			imageView.setLoader(loader);
			imageView.setOnImageClickListener(new GuanZhuImageView.OnImageClickListener() {
				@Override
				public void onClick(int a, ImageView imgTag) {
					// Ignores the page's own first argument and reports the index captured for
					// this image.
					onImageClickListener.onClick(index, imgTag);
				}
				
			});
			if(i == 0){
				imageView.setFirstView(true);
			}
			imageView.setViewPager(this);
			viewList.add(imageView);
		}
		// Sets the page width. Without modelMap it is 0.75. Otherwise smdImgs must be present:
		// "a.jpg" splits to 1 item, giving full width 1.0, while "a.jpg,b.jpg" splits to 2 items,
		// giving 0.75.
		if(modelMap == null){
			pageWidth = 0.75F;
		}else{
			String smdImgs = modelMap.get("smdImgs");
    		String[] arrImgs2 = smdImgs.split(",");
    		if(arrImgs2.length <=1){
    			pageWidth = 1.0F;
    		}else{
    			pageWidth = 0.75F;
    		}
    	}
		init(viewList);
	}
	public void  init(List<BaseView>   viewList){
		init(viewList, null);
	}
	/**
	 * Starts at 1.0 but is never reset, so init(List) keeps whatever width an earlier image init
	 * chose.
	 */
	float  pageWidth = 1.0F;
	MyPagerAdapter  adapter = null;
	public  void  init(final List<BaseView>   viewList,final  OnPageListener  onPageListener){
		screenWidth = ToolUtil.getScreentWidth(activity);
		adapter = new  MyPagerAdapter(this, viewList);
		this.setAdapter(adapter);
		 // Replaces any earlier listener. On selection it updates the nav, resumes the chosen
		 // page, pauses all others, and then calls the optional callback.
		 this.setOnPageChangeListener(new  OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(custViewPagerNav != null){
					custViewPagerNav.setIndex(arg0,viewList.size());
				}
				for (int i = 0; i < adapter.views.size(); i++) {
					if(i == arg0){
						adapter.views.get(i).onResume();
					}else{
						adapter.views.get(i).onPause();
					}
				}
				if(onPageListener != null){
					onPageListener.onPageSelected(arg0);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	public void notifyDataSetChanged(){
		// init must have run first, since adapter stays null until then.
		adapter.notifyDataSetChanged();
	}
	class  MyPagerAdapter  extends  PagerAdapter  {
		List<BaseView>  views = new ArrayList<>();
		CustListViewPager  viewPager;
		public   MyPagerAdapter(CustListViewPager  viewPager,List<BaseView>  views){
			this.views = views;
			this.viewPager = viewPager;
		}
		
		@Override
		public float getPageWidth(int position) {
			// The fraction of the pager width that each page takes; 0.75 leaves a quarter of the
			// next page visible.
			return pageWidth;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return views.get(position).getPageTitle();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position));
			
			// Pages whose isCreate is still false get onCreate, so a page re-added after being
			// destroyed is not built again.
			if(views.get(position).isCreate == false){
				views.get(position).onCreate();
			}
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0==arg1);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved across configuration changes;
			// restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged remove and re-add every page instead of
			// keeping the current ones.
			return POSITION_NONE;
		}
	}
	
	public interface OnPageListener{
		public void onPageSelected(int position);
	}
	
	public interface OnMaxHeightChangeListener{
		public void onMaxHeight(int height);
	}
	
}
