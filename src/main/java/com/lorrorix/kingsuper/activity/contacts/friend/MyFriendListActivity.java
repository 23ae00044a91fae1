/*
 * Hosts two list pages, MyFriendListView first and MyCommunityListView second, in a CustViewPager
 * with a tab strip above them. Tabs carry 1-based tags, which setTab turns into 0-based page
 * indexes. Each page change updates the tab buttons through changeTab and then calls onRefresh on
 * the page now shown.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：我的好友列表</p>
 */
public class MyFriendListActivity extends BaseActivity {

    private CustViewPager viewPager;

    private List<BaseView> viewList = new ArrayList();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_friend_list);

        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        // The list order fixes the page indexes: 0 is friends and 1 is communities, matching tabs
        // 1 and 2.
        viewList.add(new MyFriendListView(this));
        viewList.add(new MyCommunityListView(this));

        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    changeTab(findViewById(R.id.contentTab1));
                } else if (position == 1) {
                    changeTab(findViewById(R.id.contentTab2));
                } else if (position == 2) {
                    changeTab(findViewById(R.id.contentTab3));
                } else if (position == 3) {
                    changeTab(findViewById(R.id.contentTab4));
                }else if (position == 4) {
                    changeTab(findViewById(R.id.contentTab5));
                }

                // Every page selection calls onRefresh on that page, not just the first visit.
                viewList.get(position).onRefresh();
            }
        });
        // Opens on tab 1, so page 0 is shown first.
        setTab(findViewById(R.id.contentTab1));
    }

    public void setTab(View v) {
        changeTab(v);

        // The tag is 1-based; for example, tag "2" selects page 1. A tag that is not numeric
        // throws NumberFormatException.
        viewPager.setCurrentItem(Integer.parseInt(v.getTag() + "") - 1);
    }

    public void changeTab(View v) {

        // All tabs are reset to the plain button first, so only the chosen tab ends up showing its
        // "b" variant.
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);

        int index = Integer.parseInt(v.getTag() + "");
        if (index == 1) {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        } else if (index == 2) {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        }
    }
}
