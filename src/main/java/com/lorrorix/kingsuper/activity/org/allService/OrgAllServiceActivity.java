/*
 * Hosts three pages in a CustViewPager: ZhongJieView, DaRenView and DiaryView, each given the
 * intent data. Tab buttons carry tags "1" to "3"; setTab moves the pager to the tag's page, and
 * both a swipe and setTab restyle the tabs through changeTab. onCreate also loads the shopping
 * cart count and, by asynchronous requests, the service list and the country list. The country
 * list is read by DiaryView's country popup.
 */
package com.lorrorix.kingsuper.activity.org.allService;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.util.ShoppingCartUtil;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一站式服务页面
 */
public class OrgAllServiceActivity extends BaseActivity {


    /**
     * Order must match the tab tags: the page at index i belongs to the tab tagged i+1.
     */
    private List<BaseView> viewList = new ArrayList<>();
    private CustViewPager viewPager;
    public List<Map<String, String>> serviceList = new ArrayList<>(); // 一站式服务列表
    /**
     * Package-visible so DiaryView can read it; it is replaced as a whole when the country
     * response arrives.
     */
    List<Map<String,String> > countryList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_all_service);
        viewPager = findViewById(R.id.viewPager);

        Map<String,String> inputParam = getIntentData();
        viewList.add(new ZhongJieView(this).addParam(inputParam));
        viewList.add(new DaRenView(this).addParam(inputParam));
        viewList.add(new DiaryView(this).addParam(inputParam));

        // A swipe only restyles the tabs, because the pager has already changed page.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int i) {
                if(i == 0) {
                    changeTab( findViewById(R.id.btnTab1) );
                } else if(i == 1) {
                    changeTab( findViewById(R.id.btnTab2) );
                } else if(i == 2) {
                    changeTab( findViewById(R.id.btnTab3) );
                }
            }
        });
        // Starts on the first tab.
        setTab( findViewById(R.id.btnTab1) );

        // 购物车数量
        ShoppingCartUtil.getShoppingCount(this, new ShoppingCartUtil.OnShoppingCountListener() {
            @Override
            public void onResult(int count) {
                setTextView(R.id.txtShoppingCount, "" + count);
            }
        });


        // 一站式服务列表
        HttpUtil.doPost("apiPlaceholder/findPlaceholderByType?spType=1&zoneType=3", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    serviceList = result.getResultList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });


        // 国家栏目列表
        HttpUtil.doPost("apiSysArea/findByPidAndLevel?pid=1&level=1", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    countryList = result.getResultList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void toShoppingCart(View view) {
        // Opens the cart screen with request code 100.
        startActivityForResult( new Intent(this, ShoppingCartListActivity.class), 100);
    }

    public void toSearch(View view) {
        Intent intent = new Intent(this, OrgSearchActivity.class);
        startActivityForResult(intent, 100);
    }

    public void setTab(View view) {
        changeTab(view);
        // Tags count from 1 and pager pages from 0, so tag "3" selects page 2.
        int index = Integer.parseInt(view.getTag().toString())-1;
        viewPager.setCurrentItem(index);
    }

    /**
     * 切换选中的tab按钮
     */
    public void changeTab(View view) {
        // Resets all three tabs to their normal buttons and hides the selected variants before
        // marking the chosen one.
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        LinearLayout layout = findViewById(R.id.contentZhiShiQi);
        // The indicator layout holds one child per tab; all are hidden, and then only the child at
        // tag minus one is shown.
        for(int i=0;i<layout.getChildCount();i++) {
            layout.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        int index = Integer.parseInt(view.getTag().toString());
        layout.getChildAt(index-1).setVisibility(View.VISIBLE);

        // Swaps the chosen tab's normal button for its "b" variant.
        if(index == 1) {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        } else if(index == 2) {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        } else if(index == 3) {
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        }
    }


    public void showPop(View view) {
    }

}
