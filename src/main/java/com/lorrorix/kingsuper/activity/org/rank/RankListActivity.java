/*
 * Builds a tabbed screen of ranking lists from a JSON list of config maps, taken from the
 * launching intent's "data" extra or, failing that, from the string stored under
 * DATA_KEY_RANK_LIST. Each config map is wrapped in a PlaceHolder: the text of content3 chooses
 * which list view class renders the page, and content1 becomes its page title. The pages go into a
 * CustViewPager that is linked to a TabLayout, whose listener makes the selected tab bold, larger
 * and black. toProductInfo opens a product detail screen from the row map stored as a clicked
 * view's tag.
 */
package com.lorrorix.kingsuper.activity.org.rank;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankListActivity extends BaseActivity {
    public static final String DATA_KEY_RANK_LIST = "data.rank.list.data.list";
    private CustViewPager viewPager;
    private List<BaseView> viewList =new ArrayList<>();
    TabLayout tabLayout;
    List<Map<String,String>> bangdanList = new ArrayList<>();
    int current = 0;
    /**
     * The intent extra is tried first and the stored string second; if both are empty the screen
     * shows a toast and finishes, and the return skips the rest of the setup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_rank_list);
        String data = getIntent().getStringExtra("data");
        if(ToolUtil.stringIsNull(data)){
            data = DataUtil.getString(this,DATA_KEY_RANK_LIST);
        }
        if(ToolUtil.stringIsNull(data)){
            showToast("获取榜单配置信息失败");
            finish();
            return ;
        }
        // The list order decides the page order, and so the tab order.
        bangdanList = ToolUtil.jsonToList(data);
        current = getIntent().getIntExtra("current",0);
        viewPager = (CustViewPager)findViewById(R.id.viewPager);
        for(int i = 0;i < bangdanList.size();i++){
            PlaceHolder placeHolder = new PlaceHolder(bangdanList.get(i));
            BaseView baseView = null;
            // The checks run in order and the first substring match wins, so a content3 containing
            // both "apiOrgan" and "apiProduct" gets an organ page.
            if(placeHolder.getContent3().contains("apiOrgan")){
                baseView = (new RankOrganListItem(RankListActivity.this)).addParam(bangdanList.get(i));
            }else if(placeHolder.getContent3().contains("apiCounselor")){
                baseView = (new RankCounselorListItem(RankListActivity.this)).addParam(bangdanList.get(i));
            }else if(placeHolder.getContent3().contains("apiSportUser")){
                baseView = (new RankSportUserListItem(RankListActivity.this)).addParam(bangdanList.get(i));
            }else if(placeHolder.getContent3().contains("apiProduct")){
                baseView = (new RankProductListItem(RankListActivity.this)).addParam(bangdanList.get(i));
            }
            // A config whose content3 matches none of the four substrings gets no page and no tab.
            if(baseView == null){
                continue;
            }
            baseView.setPageTitle(placeHolder.getContent1());
            viewList.add(baseView);
        }
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // All three callbacks create the custom tab view on first use, so a tab's custom text view
        // exists before it is styled; unselected tabs go back to normal weight, gray and the
        // smaller size.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView text1 = (TextView)tab.getCustomView().findViewById(android.R.id.text1);
                text1.setTypeface(Typeface.DEFAULT_BOLD);
                text1.setTextColor(getResources().getColor(R.color.black_text));
                text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));      // 设置标题大小
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView text1 = (TextView)tab.getCustomView().findViewById(android.R.id.text1);
                text1.setTextColor(getResources().getColor(R.color.gray_text));
                text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.normal_text_size));      // 设置标题大小
                text1.setTypeface(Typeface.DEFAULT);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.org_rank_list_custom_tab_layout_text);
                }
                TextView text1 = (TextView)tab.getCustomView().findViewById(android.R.id.text1);
                text1.setTextColor(getResources().getColor(R.color.black_text));
                text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));      // 设置标题大小
                text1.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
        // The page callback is empty because the tab linkage already tracks which page is showing.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        // "current" (default 0) indexes viewList, which leaves out skipped configs, so the index
        // can differ from the config's position in bangdanList.
        viewPager.setCurrentItem(current);
    }
    /**
     * The tag holds a row map; productType 2 opens the product-activity detail screen, and any
     * other type opens the goods detail screen, with the map passed along in both cases.
     */
    public void toProductInfo(View view){
        Map<String,String> data = (Map<String,String>)view.getTag();
        Product product = new Product(data);
        if(product.getProductType() == 2){
            ProductActivityInfoActivity.start(this,product.getProductId(),data);
        }else {
            OrgGoodsInfoActivity.start(this,product.getProductId(),data);
        }

    }
}
