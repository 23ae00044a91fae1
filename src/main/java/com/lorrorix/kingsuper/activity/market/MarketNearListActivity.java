/*
 * Activity showing four tabbed lists of nearby posts, each page a BaseView given a title and
 * parameters that all include nearbyFlag=1. CustViewPager pages the views, and initPageTitle
 * builds a tab strip from their titles. changeTab keeps the strip, the indicator row and the pager
 * in step. Swiping reaches changeTab through the page listener and also refreshes the selected
 * page, while tapping a tab goes through setTab.
 */
package com.lorrorix.kingsuper.activity.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class MarketNearListActivity extends BaseActivity {


    LinearLayout contentMenu;
    private CustViewPager viewPager;

    //tab对应的view
    private List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_near_list);

        contentMenu = (LinearLayout) findViewById(R.id.contentMenu);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // List order fixes each tab's index; the three OtherView pages differ only in sfmType 3, 4
        // and 5, and the first page sets no sfmType.
        viewList.add(new XianZhiView(this).setPageTitle("校园闲置").addParam("nearbyFlag","1"));
        viewList.add(new OtherView(this).setPageTitle("失物招领").addParam("sfmType", "3").addParam("nearbyFlag","1"));
        viewList.add(new OtherView(this).setPageTitle("跑腿业务").addParam("sfmType", "4").addParam("nearbyFlag","1"));
        viewList.add(new OtherView(this).setPageTitle("寻找兼职").addParam("sfmType", "5").addParam("nearbyFlag","1"));


        // On a swipe the tab strip follows the pager and the newly shown page reloads through
        // onRefresh.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
                viewList.get(position).onRefresh();
            }
        });

        // Runs after the pager is set up because its closing changeTab(0) moves the pager to page
        // 0.
        initPageTitle(viewList);
    }

    private void initPageTitle(List<BaseView> list) {
        contentMenu.removeAllViews();

        // The indicator row must have at least as many children as there are pages; each page's
        // indicator is made visible here.
        LinearLayout contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < list.size(); i++) {
            contentZhiShiQi.getChildAt(i).setVisibility(View.VISIBLE);
            String title = list.get(i).getPageTitle();

            // Each item holds two TextViews with the same title, btn for the normal look and btnb
            // for the selected one, and changeTab shows only one of them.
            View view = LayoutInflater.from(this).inflate(R.layout.app_default_page_benxiao_menu_item, null);
            setTextView(R.id.btn, title, view);
            setTextView(R.id.btnb, title, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(v);
                }
            });
            // The tag carries the tab index that setTab reads back.
            view.setTag(i);
            // Zero width with weight 1 splits the strip evenly; with four tabs each gets a
            // quarter.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            view.setLayoutParams(param);
            // The last item hides its divider so none trails the final tab.
            if (i == list.size() - 1) {
                view.findViewById(R.id.split).setVisibility(View.GONE);
            }
            contentMenu.addView(view);
        }
        changeTab(0);
    }

    public void setTab(View v) {//标签页点击事件
        changeTab((int) v.getTag());
    }

    /**
     * First resets every item to btn, then switches the chosen one to btnb. Indicators become
     * INVISIBLE rather than GONE, so they keep their slots while only the chosen one shows. index
     * must be valid for the strip, the indicator row and the pager.
     */
    public void changeTab(int index) {//标签页切换
        for (int i = 0; i < contentMenu.getChildCount(); i++) {
            View item = contentMenu.getChildAt(i);
            TextView textView0 = getTextView(R.id.btn, item);
            TextView textView1 = getTextView(R.id.btnb, item);
            textView1.setVisibility(View.GONE);
            textView0.setVisibility(View.VISIBLE);
        }
        View item = contentMenu.getChildAt(index);
        TextView textView0 = getTextView(R.id.btn, item);
        TextView textView1 = getTextView(R.id.btnb, item);

        textView1.setVisibility(View.VISIBLE);
        textView0.setVisibility(View.GONE);

        LinearLayout contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < viewList.size(); i++) {
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        contentZhiShiQi.getChildAt(index).setVisibility(View.VISIBLE);

        viewPager.setCurrentItem(index);//给viewpager设置当前位置的view
    }
}
