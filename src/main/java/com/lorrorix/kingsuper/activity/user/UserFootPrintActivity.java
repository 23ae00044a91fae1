/*
 * Shows the user's footprint history as eight tabbed pages in a CustViewPager. The first two pages
 * are both TieZiView, told apart by footprintType "1" and "3"; they are followed by diary,
 * product, activity, expert, organisation and counselor views. Each page gets a title through
 * setPageTitle before the pager is initialised and linked to the TabLayout. A tab listener styles
 * each tab's custom text: bold, black and larger when selected or reselected, and regular, gray
 * and smaller when unselected.
 */
package com.lorrorix.kingsuper.activity.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.footPrint.CounselorView;
import com.lorrorix.kingsuper.activity.user.footPrint.DiaryView;
import com.lorrorix.kingsuper.activity.user.footPrint.OrganView;
import com.lorrorix.kingsuper.activity.user.footPrint.ProductActivityView;
import com.lorrorix.kingsuper.activity.user.footPrint.ProductView;
import com.lorrorix.kingsuper.activity.user.footPrint.SportUserView;
import com.lorrorix.kingsuper.activity.user.footPrint.TieZiView;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserFootPrintActivity extends BaseActivity {
    private CustViewPager viewPager;
    /**
     * The order of additions below fixes the page and tab order, so index 0 is the posts page.
     */
    private List<BaseView> viewList = new ArrayList<>();
    TieZiView tieZiView,longGraphicView;
    DiaryView diaryView;
    ProductView productView;
    ProductActivityView productActivityView;
    SportUserView sportUserView;
    OrganView organView;
    CounselorView counselorView;
    TabLayout tabLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_foot_print_list);
        tieZiView = new TieZiView(this);
        // Setting footprintType right after construction is the only difference between the two
        // TieZiView pages.
        tieZiView.footprintType = "1";
        longGraphicView = new TieZiView(this);
        longGraphicView.footprintType = "3";
        diaryView = new DiaryView(this);
        productView  = new ProductView(this);
        productActivityView  = new ProductActivityView(this);
        sportUserView  = new SportUserView(this);
        organView  = new OrganView(this);
        counselorView  = new CounselorView(this);

        viewPager = findViewById(R.id.viewPager);

        viewList.add(tieZiView);
        viewList.add(longGraphicView);
        viewList.add(diaryView);
        viewList.add(productView);
        viewList.add(productActivityView);
        viewList.add(sportUserView);
        viewList.add(organView);
        viewList.add(counselorView);

        tieZiView.setPageTitle("帖子");
        longGraphicView.setPageTitle("长图文");
        diaryView.setPageTitle("日记");
        productView.setPageTitle("商品");
        productActivityView.setPageTitle("活动");
        sportUserView.setPageTitle("达人");
        organView.setPageTitle("机构");
        counselorView.setPageTitle("顾问");

        // The page callback does nothing; tab styling is driven by the TabLayout listener instead.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });
        tabLayout = findViewById(R.id.tabLayout);
        // Linked after init so the tabs are built from the pages already given to the pager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The custom layout is attached on a tab's first state change, and its
                // android.R.id.text1 view is the one restyled, so every handler repeats this
                // check.
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextColor(getResources().getColor(R.color.black_text));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextColor(getResources().getColor(R.color.gray_text));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_text_size));
                textView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextColor(getResources().getColor(R.color.black_text));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
        // The tab at 0 starts out selected without a callback. Moving to 1 and back to 0 fires the
        // select and unselect events, so the first tab gets the bold style and the second gets the
        // gray style from the start.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);

    }
}
