/*
 * Shows the user's collected items as eight swipeable pages with matching tabs: posts, long
 * image-text posts, diaries, products, activities, experts, organizations and counselors. The
 * pages are built and labelled first. They are then handed in order to the CustViewPager, and the
 * TabLayout is tied to that pager. A tab listener swaps in a custom tab layout and restyles its
 * text as selection changes, and a final switch to page 1 and back to page 0 makes that styling
 * reach the first two tabs.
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
import com.lorrorix.kingsuper.activity.user.userCollect.CounselorView;
import com.lorrorix.kingsuper.activity.user.userCollect.DiaryView;
import com.lorrorix.kingsuper.activity.user.userCollect.OrganView;
import com.lorrorix.kingsuper.activity.user.userCollect.ProductActivityView;
import com.lorrorix.kingsuper.activity.user.userCollect.ProductView;
import com.lorrorix.kingsuper.activity.user.userCollect.SportUserView;
import com.lorrorix.kingsuper.activity.user.userCollect.TieZiView;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收藏列表 界面
 */
public class UserCollectListActivity extends BaseActivity{



    private CustViewPager viewPager;
    TabLayout tabLayout;

    TieZiView tieZiView;//帖子
    TieZiView longGraphicView;//长图文
    DiaryView diaryView;//日记
    ProductView productView;//商品
    ProductActivityView productActivityView;//商品活动
    SportUserView sportUserView;//达人
    OrganView organView;//机构

    CounselorView counselorView;//顾问

    /**
     * List order is page order, so each view's position here is its tab position.
     */
    private List<BaseView> viewList = new ArrayList<BaseView>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_collect_list);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        tieZiView=new TieZiView(this);
        // Both post pages use TieZiView and differ only in collectType: "1" for the 帖子 page and
        // "3" for the 长图文 page.
        tieZiView.collectType="1";
        longGraphicView=new TieZiView(this);
        longGraphicView.collectType="3";

        diaryView=new DiaryView(this);
        productView=new ProductView(this);
        productActivityView=new ProductActivityView(this);
        sportUserView=new SportUserView(this);
        organView=new OrganView(this);

        counselorView=new CounselorView(this);

        viewList.add(tieZiView);
        viewList.add(longGraphicView);
        viewList.add(diaryView);
        viewList.add(productView);
        viewList.add(productActivityView);
        viewList.add(sportUserView);
        viewList.add(organView);
        viewList.add(counselorView);

        // Labels are set before the pager is initialised and the tabs are linked to it.
        tieZiView.setPageTitle("帖子");
        longGraphicView.setPageTitle("长图文");
        diaryView.setPageTitle("日记");
        productView.setPageTitle("商品");
        productActivityView.setPageTitle("活动");
        sportUserView.setPageTitle("达人");
        organView.setPageTitle("机构");

        counselorView.setPageTitle("顾问");

        // The listener is passed empty, so page changes need no handling here.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int i) {}
        });
        tabLayout= (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab receives the custom layout the first time any of these callbacks sees it;
                // a tab no callback has reached keeps the default look.
                if(tab.getCustomView()==null) {
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView textView1=((TextView)tab.getCustomView().findViewById(android.R.id.text1));
                textView1.setTypeface(Typeface.DEFAULT_BOLD);
                textView1.setTextColor( getResources().getColor(R.color.black_text));
                // getDimensionPixelSize already returns pixels, so the size is set in
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView()==null) {
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView textView1=((TextView)tab.getCustomView().findViewById(android.R.id.text1));
                textView1.setTextColor( getResources().getColor(R.color.gray_text));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.normal_text_size));
                textView1.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {//再次选中当前Tab时触发
                if(tab.getCustomView()==null) {
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView textView1=((TextView)tab.getCustomView().findViewById(android.R.id.text1));
                textView1.setTextColor( getResources().getColor(R.color.black_text));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));
                textView1.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
        // The listener is added after setupWithViewPager has already selected tab 0, so no
        // callback styled it. Moving to page 1 and back fires onTabSelected for tab 0 and
        // onTabUnselected for tab 1, giving both their custom styles.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }


}
