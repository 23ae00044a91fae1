/*
 * Feeds a ViewPager from a list of BaseView pages, each page being both the view added to the
 * pager and the key returned for it. Instantiating a page attaches it and runs its setup hooks,
 * and destroying it detaches it again. Because getItemPosition always answers POSITION_NONE,
 * notifyDataSetChanged makes the pager drop and re-instantiate every page.
 */
package com.lorrorix.kingsuper.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    public List<BaseView> views = new ArrayList<>();
    public MyPagerAdapter(List<BaseView> baseViews) {
        // The caller's list is kept by reference, so adding or removing pages there changes
        // getCount; call notifyDataSetChanged afterwards.
        views = baseViews;
    }

    /**
     * 销毁当前page的相隔2个及2个以上的item时调用
     *  @param container viewpager
     * @param position 要销毁页面的位置
     * @param object 需要销毁的页面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }

    /**
     * 获取页面总数
     * @return
     */
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return views.get(position).getPageTitle();
    }

    /**
     * 将当前的page添加进入container
     * @param container viewpager
     * @param position 页面位置
     * @return 返回将要显示的页面
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(views.get(position));
        // onCreate runs only while isCreate is false, but onPrepared runs on every attach,
        // including when a page comes back after being destroyed.
        if (!views.get(position).isCreate) views.get(position).onCreate();
        views.get(position).onPrepared();
        return views.get(position);
    }

    /**
     * 设置页面数据显示更新
     * @param object 页面对象
     * @return -2:自带刷新
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 判断显示的是否是一个View
     * @param view 当前页面
     * @param o 当前页面，instantiateItem()方法的返回值
     * @return
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View container) {
    }
}
