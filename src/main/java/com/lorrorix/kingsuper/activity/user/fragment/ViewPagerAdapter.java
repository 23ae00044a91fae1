/*
 * Serves a fixed list of BaseFragment pages to a pager, with optional titles. Every page is
 * reported as changed, and fragments are kept rather than destroyed when they leave the pager.
 */
package com.lorrorix.kingsuper.activity.user.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import com.lorrorix.kingsuper.activity.common.BaseFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragments;
    private String[] mStringTitle;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.mFragments = fragments;
        this.notifyDataSetChanged();
    }

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> baseFragments, String[] titles) {
        super(fm);
        this.mFragments = baseFragments;
        this.mStringTitle = titles;
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance at this position; no new fragment is ever created here.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt on every notifyDataSetChanged
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when a non-empty array was given, and are indexed directly by page
        // position. Otherwise every page title is "".
        if(mStringTitle!= null && mStringTitle.length > 0) {
            return mStringTitle[position];
        }
        return "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // fragments are kept; nothing is destroyed here
    }
}
