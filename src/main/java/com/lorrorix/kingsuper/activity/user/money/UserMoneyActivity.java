/*
 * Wallet screen. It shows the balance and a pager of three UserMoneyView lists, filtered by type
 * "", "1" and "0", with a tab row kept in step with the pager. The balance is fetched again in
 * onResume, so it updates after the user comes back from the withdrawal screen. Pulling the outer
 * refresh layout reloads only the visible page. The pages call this activity's notifyDataSet,
 * which ends the refresh. The toolbar fades in and out from two sources: the app bar offset and
 * the refresh header drag.
 */
package com.lorrorix.kingsuper.activity.user.money;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMoneyActivity extends BaseActivity implements OnRefreshListener, AppBarLayout.OnOffsetChangedListener {
    View mToolbar1;
     SmartRefreshLayout mRefreshLayout;
     User user;
    CustViewPager viewPager;
     /**
      * Latest money info from the server; only balance is displayed from it.
      */
     Map<String,String> data=new HashMap<>();
     private List<BaseView> viewList=new ArrayList<>();
     @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_momey);
        user=getCurrentUser();
        viewPager=(CustViewPager)findViewById(R.id.viewPager);
         mRefreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
         mToolbar1 = findViewById(R.id.toolbar);

         // Page order sets the tab index: 0 is the empty type, 1 is type "1", 2 is type "0". Both
         // setTab methods rely on this order.
         viewList.add(new UserMoneyView(this).addParam("type",""));
         viewList.add(new UserMoneyView(this).addParam("type","1"));
         viewList.add(new UserMoneyView(this).addParam("type","0"));
         viewPager.init(viewList, new CustViewPager.OnPageListener() {
             @Override
             public void onPageSelected(int position) {
                 setTab(position);
             }
         });

         // Load-more is turned off on the outer layout; each page handles its own paging.
         mRefreshLayout.setEnableLoadMore(false);
         mRefreshLayout.setOnRefreshListener(this);
         AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar_layout);
         appBarLayout.addOnOffsetChangedListener(this);
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // percent rises as the header is pulled, and min clamps it at 1 so the alpha never
                // goes below 0. For example, percent 0.4 gives 0.6 and percent 1.5 gives 0.
                mToolbar1.setAlpha(1-Math.min(percent,1));

            }
        });
        setTextView(R.id.txtTitle,user.getUserNickName()+"的零钱袋");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume rather than onCreate refreshes the balance every time the
        // screen returns to the front, for example after a withdrawal.
        Map<String,String> params=new HashMap<>();
        params.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiUserMoney/getMyMoneyInfo", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    data=result.getMapList();
                    setTextView(R.id.txtMoney,ToolUtil.getMoneyName(result.getMapList().get("balance")));
                }else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void initView(Map<String,String> data){


    }

    public void toUserCash(View view){
        // Request code 100 is not checked; onActivityResult compares only resultCode.
        startActivityForResult(new Intent(this,UserCashActivity.class),100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page made so far reloads, not just the visible one, because one change can affect
        // more than one filtered list; pages not made yet load when they are.
        if(resultCode==UserCashActivity.RESULT_CODE_CASH_OK){
            // Pages never shown have isCreate false and are skipped.
            for (int i=0;i<viewList.size();i++){
                if(viewList.get(i).isCreate)viewList.get(i).onRefresh();
            }
        }
    }


    public void setTab(View view){
         // The clicked view's tag must be a string holding a page index from 0 to 2; parseInt
         // throws on anything else.
         viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
    }

    /**
     * Clears all three tabs and hides all three underline splits before highlighting one. An index
     * outside 0–2 leaves none highlighted.
     */
    private void setTab(int index){
        TextView txtTab1=(TextView)findViewById(R.id.txtTab1);
        TextView txtTab2=(TextView)findViewById(R.id.txtTab2);
        TextView txtTab3=(TextView)findViewById(R.id.txtTab3);
        setTextBold(txtTab1,false);
        setTextBold(txtTab2,false);
        setTextBold(txtTab3,false);
        findViewById(R.id.split1).setVisibility(View.GONE);
        findViewById(R.id.split2).setVisibility(View.GONE);
        findViewById(R.id.split3).setVisibility(View.GONE);

        if(index==0){
            setTextBold(txtTab1,true);
            findViewById(R.id.split1).setVisibility(View.VISIBLE);
        }else if(index==1){
            setTextBold(txtTab2,true);
            findViewById(R.id.split2).setVisibility(View.VISIBLE);
        }else if(index==2){
            setTextBold(txtTab3,true);
            findViewById(R.id.split3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fake bold changes only the paint. The black or gray colour also marks the selected tab.
     */
    private void setTextBold(TextView textView,boolean isBold){
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(isBold);
        if(isBold){
            textView.setTextColor(getResources().getColor(R.color.black_text));
        }else{
            textView.setTextColor(getResources().getColor(R.color.gray_text));
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Only the current page reloads. The spinner stops when that page calls notifyDataSet
        // back.
        viewList.get(viewPager.getCurrentItem()).onRefresh();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // UserMoneyView.notifyDataSet calls this after each load, which ends the outer
        // pull-to-refresh.
        mRefreshLayout.finishRefresh();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 to minus the total scroll range as the bar collapses, so
        // alpha goes from 0 to 255. With a range of 400 and an offset of -200, alpha = |255/400 ×
        // -200| = 127.
        int alpha = (int) Math.abs((255f/appBarLayout.getTotalScrollRange() * verticalOffset));
        mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        mToolbar1.setAlpha(alpha/255f);
        // Below 100 the toolbar is made invisible rather than drawn faintly. For example, an
        // offset of -100 out of 400 gives 63, so it is hidden.
        if(alpha<100){
            mToolbar1.setVisibility(View.INVISIBLE);
        }else {
            mToolbar1.setVisibility(View.VISIBLE);
        }
    }
}
