/*
 * Shows five OrgHome fragments in a CustViewPager through a ViewPagerAdapter and keeps a
 * five-button tab strip and an indicator row matched to the visible page. The fragments are
 * created once in onCreate, all with the same fixed id string. Their list order fixes which tab
 * opens which page. Each tab view carries its 1-based number as a text tag: setTab converts it to
 * a page index, and the page-change listener converts a 0-based position back to a tab number.
 * Both feed changeTab, which rebuilds the strip state from a full reset.
 */
package com.lorrorix.kingsuper.activity.org;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome1Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome2Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome3Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome4Fragment;
import com.lorrorix.kingsuper.activity.org.fragment.OrgHome5Fragment;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrgApplyPlanActivity extends BaseActivity {

    /**
     * Position i holds the fragment for tab i + 1; this list is handed to the adapter as its
     * pages.
     */
    private List<BaseFragment> fragmentList;
    ViewPagerAdapter mViewPagerAdapter;
    CustViewPager viewPager;

    OrgHome1Fragment home1Fragment;
    OrgHome2Fragment home2Fragment;
    OrgHome3Fragment home3Fragment;
    OrgHome4Fragment home4Fragment;
    OrgHome5Fragment home5Fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_apply_plan);

        this.viewPager = (CustViewPager) findViewById(R.id.viewPager);
        fragmentList = new ArrayList();
        // Only the first fragment gets a second argument, "1"; the other four take just the id
        // string.
        home1Fragment = OrgHome1Fragment.newInstance("4a45e288efaf495a98290a80cd00c0bf","1");
        home2Fragment = OrgHome2Fragment.newInstance("4a45e288efaf495a98290a80cd00c0bf");
        home3Fragment = OrgHome3Fragment.newInstance("4a45e288efaf495a98290a80cd00c0bf");
        home4Fragment = OrgHome4Fragment.newInstance("4a45e288efaf495a98290a80cd00c0bf");
        home5Fragment = OrgHome5Fragment.newInstance("4a45e288efaf495a98290a80cd00c0bf");
        fragmentList.add(home1Fragment);
        fragmentList.add(home2Fragment);
        fragmentList.add(home3Fragment);
        fragmentList.add(home4Fragment);
        fragmentList.add(home5Fragment);
        // Built with getFragmentManager(), the framework fragment manager, together with the
        // five-entry list.
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(),
                fragmentList);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based and tab numbers 1-based, so page 4 selects tab 5.
                changeTab(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on tab 1 so the strip and the pager start in agreement.
        setTab(findViewById(R.id.btnTab1));
    }

    public void setTab(View tab) {
        // The tag is parsed twice: tag "2" gives tab 2 for changeTab and page index 1 for the
        // pager. If the pager then reports the selection, changeTab runs again with the same
        // number, which changes nothing because it always starts from a reset.
        changeTab(Integer.parseInt(tab.getTag().toString()));
        viewPager.setCurrentItem(Integer.parseInt(tab.getTag().toString()) - 1);
    }

    /**
     * Expects a number from 1 to 5. The indicator row must have at least that many children, since
     * child tab - 1 is the one made visible.
     */
    public void changeTab(int tab) {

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

        // Every indicator child is hidden first, so only the one for the chosen tab remains
        // visible.
        LinearLayout group = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        group.getChildAt(tab - 1).setVisibility(View.VISIBLE);
        // The chosen tab's plain button is hidden and its b variant shown; for example, tab 4
        // hides btnTab4 and shows btnTab4b. A number outside 1 to 5 leaves all plain buttons
        // showing.
        if (tab == 1) {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        } else if (tab == 2) {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        } else if (tab == 3) {
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        } else if (tab == 4) {
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        } else if (tab == 5) {
            findViewById(R.id.btnTab5).setVisibility(View.GONE);
            findViewById(R.id.btnTab5b).setVisibility(View.VISIBLE);
        }

    }

}
