/*
 * Hosts three page views (ZhongJieView, DaRenView, DiaryView) in a CustViewPager and keeps a
 * three-button tab strip and an indicator row matched to the current page. Each tab view carries
 * its 1-based number as a text tag. setTab turns that tag into a page index, and the pager's page
 * callback maps a 0-based position back to a tab view. Both routes end in changeTab, which redraws
 * the strip from a full reset.
 */
package com.lorrorix.kingsuper.activity.org;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.allService.DaRenView;
import com.lorrorix.kingsuper.activity.org.allService.DiaryView;
import com.lorrorix.kingsuper.activity.org.allService.ZhongJieView;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrgAllServiceActivity extends BaseActivity {

    private CustViewPager viewPager;
    /**
     * Order matters: entries 0, 1 and 2 are the pages for tabs 1, 2 and 3.
     */
    private List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_all_service);

        this.viewPager = (CustViewPager) findViewById(R.id.viewPager);

        viewList.add(new ZhongJieView(OrgAllServiceActivity.this));
        viewList.add(new DaRenView(OrgAllServiceActivity.this));
        viewList.add(new DiaryView(OrgAllServiceActivity.this));

        // Maps page positions 0, 1 and 2 to btnTab1, btnTab2 and btnTab3; any other position
        // leaves the strip unchanged.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    changeTab(findViewById(R.id.btnTab1));
                } else if (position == 1)
                    changeTab(findViewById(R.id.btnTab2));
                else if (position == 2)
                    changeTab(findViewById(R.id.btnTab3));
            }
        });

        // Starts on the first tab so the strip and the pager agree before any user input.
        setTab(findViewById(R.id.btnTab1));
    }

    public void setTab(View tab) {
        changeTab(tab);
        // Pages are 0-based and tags 1-based, so tag "3" gives page index 2.
        viewPager.setCurrentItem(Integer.parseInt(tab.getTag().toString()) - 1);
    }

    /**
     * Resets every tab to its plain button and hides every indicator child. Then, for the tab's
     * tag, it shows only the matching indicator and swaps that tab's plain button for its b
     * variant. Because it starts from a full reset, calling it twice with the same tab leaves the
     * same state.
     */
    public void changeTab(View tab) {
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);

        LinearLayout group = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        int pageIndex = Integer.parseInt(tab.getTag().toString());
        group.getChildAt(pageIndex - 1).setVisibility(View.VISIBLE);
        if (pageIndex == 1) {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        } else if (pageIndex == 2) {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        } else if (pageIndex == 3) {
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        }
    }

}
