package com.lorrorix.kingsuper.activity.dynamic;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: A {@link PagerAdapter} which shows a list of {@link BaseView}
 * pages in a {@link VerticalViewPager}.
 */
class MyPagerAdapter extends PagerAdapter {

	/**
	 * the page list
	 */
	public List<BaseView> views = new ArrayList<>();

	/**
	 * Construct a MyPagerAdapter with a list of page<br/>
	 * 
	 * @param views
	 *            tab page list
	 */
	public MyPagerAdapter(List<BaseView> views) {
		// Keeps the caller's list itself, not a copy, so the pager and its owner share the same
		// pages.
		this.views = views;
	}

	/**
	 * Destroy the item at position is position in container
	 * 
	 * @param container
	 *            VerticalViewPager
	 * @param position
	 *            position of page
	 * @param object
	 *            object added to the container
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((VerticalViewPager) container).removeView(views.get(position));
	}

	/**
	 * Return the number of pages
	 * 
	 * @return the number of pages
	 */
	@Override
	public int getCount() {

		return views.size();
	}

	/**
	 * Return title of page
	 * 
	 * @param position
	 *            position of page
	 * @return title of page
	 */
	@Override
	public CharSequence getPageTitle(int position) {

		return views.get(position).getPageTitle();
	}

	/**
	 * Instantiate the item at position is position in container
	 * 
	 * @param container
	 *            VerticalViewPager
	 * @param position
	 *            position of page
	 * @return the page view at position
	 */
	@Override
	public Object instantiateItem(View container, int position) {
        ((VerticalViewPager) container).addView(views.get(position));
		// onCreate runs at most once per page, while onPrepared runs every time the page is
		// attached.
		if (!views.get(position).isCreate) {
			views.get(position).onCreate();
		}
		views.get(position).onPrepared();
		return views.get(position);
	}

	/**
	 * Always reports the item as changed so that the pager recreates it.
	 *
	 * @param object
	 *            Object witch add to container
	 * @return POSITION_NONE
	 */
	@Override
	public int getItemPosition(Object object) {

		// With POSITION_NONE, notifyDataSetChanged makes the pager destroy and re-instantiate
		// every page, so onPrepared runs again.
		return POSITION_NONE;
	}

	/**
	 * restore state of page.
	 * 
	 * @param state
	 *            state of page
	 * @param loader
	 *            class loader
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * save state of page.
	 * 
	 * @return state of page
	 */
	@Override
	public Parcelable saveState() {

		// No pager state is saved, and restoreState ignores what it is given.
		return null;
	}

	/**
	 * start to update item of page at position is position in container.
	 * 
	 * @param container
	 *            VerticalViewPager
	 */
	@Override
	public void startUpdate(View container) {

	}

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page views are their own keys because instantiateItem returns the view it adds.
        return view == o;
    }
}
