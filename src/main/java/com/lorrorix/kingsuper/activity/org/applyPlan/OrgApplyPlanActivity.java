/*
 * Hosts five plan fragments in a swipeable pager with a matching tab strip. The placeholder JSON
 * from the intent gives the title, and the same PlaceHolder instance is passed to every fragment.
 * Tab taps and page swipes both end in changeTab, which highlights the selected tab button and its
 * indicator. Separately, the cart count, a service placeholder list and a country list are
 * requested, and their results are written into views or fields as they arrive.
 */
package com.lorrorix.kingsuper.activity.org.applyPlan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.util.ShoppingCartUtil;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrgApplyPlanActivity extends BaseActivity {
    ViewPagerAdapter mViewPagerAdapter;
    OrgApplyPlan1Fragment home1Fragment;
    OrgApplyPlan2Fragment home2Fragment;
    OrgApplyPlan3Fragment home3Fragment;
    OrgApplyPlan4Fragment home4Fragment;
    OrgApplyPlan5Fragment home5Fragment;
    CustViewPager viewPager;
    private List<BaseFragment> fragmentList;

    /**
     * Empty until the request below succeeds, then replaced by the server list rather than filled.
     */
    public List<Map<String , String>> serviceList = new ArrayList<Map<String , String>>();
    List<Map<String , String>> countryList = new ArrayList<>();

    PlaceHolder placeHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_apply_plan);

        // The intent extra "placeHolder" is parsed from JSON into a map and wrapped once; all five
        // fragments share this object.
        placeHolder = new PlaceHolder( ToolUtil.jsonToMap( getIntent().getStringExtra("placeHolder") ) );

        setTextView(R.id.txtTitle , placeHolder.getContent1() );

        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        fragmentList = new ArrayList<>();
        home1Fragment = OrgApplyPlan1Fragment.newInstance( placeHolder );
        home2Fragment = OrgApplyPlan2Fragment.newInstance( placeHolder );
        home3Fragment = OrgApplyPlan3Fragment.newInstance( placeHolder );
        home4Fragment = OrgApplyPlan4Fragment.newInstance( placeHolder );
        home5Fragment = OrgApplyPlan5Fragment.newInstance( placeHolder );
        // Insertion order sets the page index: fragment 1 is page 0 and fragment 5 is page 4. Tab
        // positions are one-based.
        fragmentList.add(home1Fragment);
        fragmentList.add(home2Fragment);
        fragmentList.add(home3Fragment);
        fragmentList.add(home4Fragment);
        fragmentList.add(home5Fragment);

        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), fragmentList);
        viewPager.setAdapter(mViewPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Converts the zero-based page to a one-based tab position: page 2 selects tab 3.
                changeTab(i + 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // setTab also moves the pager to page 0, so the first fragment and first tab start
        // selected together.
        setTab(findViewById(R.id.btnTab1));

        ShoppingCartUtil.getShoppingCount( this , new ShoppingCartUtil.OnShoppingCountListener() {
            @Override
            public void onResult(int count) {
                // The count is written as plain text whenever the result arrives.
                setTextView(R.id.txtShoppingCount , count + "");
            }
        });


        HttpUtil.doPost("apiPlaceholder/findPlaceholderByType?spType=1&zoneType=3", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                // On success the whole list field is replaced; on failure the server message is
                // shown as a toast and the field keeps its previous list.
                if ( rs.isSuccess() ) {
                    serviceList = rs.getResultList();

                } else {
                    showToast( rs.getMessage() );
                }
            }
        });

        HttpUtil.doPost("apiSysArea/findByPidAndLevel?pid=1&level=1", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                if ( rs.isSuccess() ) {
                    countryList = rs.getResultList();

                } else {
                    showToast( rs.getMessage() );
                }
            }
        });

    }



    //<屏幕事件>
    public void toShoppingCart( View view ) {
        // Both screens start with request code 100.
        startActivityForResult( new Intent( this , ShoppingCartListActivity.class) , 100);
    }

    public void toSearch( View view ) {
        startActivityForResult( new Intent( this , OrgSearchActivity.class) , 100 );
    }

    //</屏幕事件>

    public void setTab( View button ) {
        // The button tag must be a number from 1 to 5. Tag "3" calls changeTab(3) and shows page
        // 2; a non-numeric tag throws NumberFormatException.
        changeTab( Integer.parseInt( button.getTag().toString() ) );

        viewPager.setCurrentItem(Integer.parseInt( button.getTag().toString() ) - 1 );
    }

    public void changeTab( int pos ) {
        // First resets all tabs: the five normal buttons are shown and their five "b" variants
        // hidden. The pos branch below then swaps exactly one pair.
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

        // tab 指示器区域.
        LinearLayout contentZhiShiQi = (LinearLayout) findViewById(R.id.contentZhiShiQi);
        // Indicators are hidden with INVISIBLE so they keep their space and the row does not
        // shift. Then child pos-1 is shown: pos 2 shows child 1. A pos beyond the child count gets
        // null from getChildAt, and the call throws.
        for ( int ct = 0; ct < contentZhiShiQi.getChildCount(); ct++ ) {
            contentZhiShiQi.getChildAt(ct).setVisibility(View.INVISIBLE);
        }
        contentZhiShiQi.getChildAt(pos - 1).setVisibility(View.VISIBLE);

        // <tab显示.>
        if (pos == 1) {
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);

        } else if (pos == 2) {
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);

        } else if (pos == 3) {
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);

        } else if (pos == 4) {
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);

        } else if (pos == 5) {
            findViewById(R.id.btnTab5).setVisibility(View.GONE);
            findViewById(R.id.btnTab5b).setVisibility(View.VISIBLE);

        }
        // </tab显示.>
    }
}
