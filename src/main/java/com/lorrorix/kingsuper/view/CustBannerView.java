/*
 * Wraps a third-party banner view so callers can feed it either plain image strings or maps of
 * strings, one map per page. The adapter built in init reads each page's image path and title from
 * the map under imageKey and titleKey, loads the image with Glide, prefixing paths that lack
 * "http" with the server image base, and hands item clicks to the caller's listener. The keys are
 * read each time a page binds, so setTitleKey and setImageKey take effect for pages bound after
 * the call. A page-change listener keeps selectIndex equal to the selected page.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bumptech.glide.Glide;
import com.lany.banner.BannerAdapter;
import com.lany.banner.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustBannerView extends BannerView {

    /**
     * Holds the adapter from the latest non-empty init call; it stays null until then.
     */
    public BannerAdapter<Map<String,String>> bannerAdapter;
    List<Map<String, String>> bannerList = new ArrayList<>();

    private String titleKey = "";
    private String imageKey = "url";

    /**
     * Updated only by the page-change listener added in init; it starts at 0.
     */
    public int selectIndex = 0;

    //设置title字段
    public void setTitleKey(String titleKey){
        this.titleKey = titleKey;
    }

    //设置图片字段
    public void setImageKey(String imageKey){
        this.imageKey = imageKey;
    }


    public CustBannerView(Context context) {
        super(context);
    }

    public CustBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(String[] images, final OnBannerClickListener bannerClickListener){
        List<Map<String,String>> cusBannerList = new ArrayList<>();
        // Each string is stored under "url", which matches the default imageKey, so the array form
        // relies on that default key.
        for (int i = 0; i < images.length; i++) {
            cusBannerList.add(ToolUtil.createMap("url", images[i]));
        }
        init(cusBannerList,bannerClickListener);
    }

    /**
     * 初始化banner图片
     */
    public void init(List<Map<String,String>> cusBannerList, final OnBannerClickListener bannerClickListener){
        // A null or empty list returns early, so the previous list, adapter and listener stay in
        // place.
        if(cusBannerList == null || cusBannerList.size() <=0) return;

        bannerList = cusBannerList;
        bannerAdapter = new BannerAdapter<Map<String,String>>(bannerList) {

            @Override
            public void bindImage(ImageView imageView, Map<String,String> model) {

                String url = model.get(imageKey);
                // Paths not starting with "http" count as relative: for example "img/a.jpg"
                // becomes SERVER_URL_SHOW_IMAGE followed by "img/a.jpg".
                if(!url.startsWith("http")){
                    url = SysConstant.SERVER_URL_SHOW_IMAGE+url;
                }

                // The same default drawable is shown while loading and when loading fails.
                Glide.with(getContext()).load(url).placeholder(R.drawable.default_banner_01).error(R.drawable.default_banner_01).into(imageView);
            }

            @Override
            public void bindTitle(TextView titleTextView, Map<String,String> model) {

                titleTextView.setText(model.get(titleKey));
            }

            @Override
            public void onItemClicked(int position, Map<String,String> model) {

                bannerClickListener.onBannerClick(position,model);
            }
        };
        setAdapter(bannerAdapter);

        // Each init call registers another listener; all of them write the same selectIndex.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public interface OnBannerClickListener{
        void onBannerClick(int index, Map<String, String> item);
    }
}
