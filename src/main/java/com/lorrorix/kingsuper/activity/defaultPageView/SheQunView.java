/*
 * Builds the community landing page: a list whose header holds a banner, the user's same-school
 * hot communities and home-country hot communities, and whose rows show hot community activities.
 * getData posts the user id to apiCommunity/firstPage, stores the banner, country and school lists
 * in fields, and returns at most two activities for the rows. notifyDataSet then reads those
 * fields to rebuild the header, so the header shows fresh data only after getData has run.
 * onCreate must run first, because it inflates the header and creates the adapter and the
 * SmartLoadMoreView that pull-to-refresh, onRefresh and onActivityResult all go through.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAcHotListActivity;
import com.lorrorix.kingsuper.activity.community.CommunityAcInfoActivity;
import com.lorrorix.kingsuper.activity.community.CommunityCountryHotListActivity;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.community.CommunitySchoolHotListActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.bumptech.glide.Glide;
import com.lany.banner.BannerAdapter;
import com.lany.banner.BannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.tools.RongWebviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.community.CommunityAddActivity;

public class SheQunView extends BaseView {

    /**
     * Backing list of the row adapter, also handed to SmartLoadMoreView; getView reads rows from
     * this field by position, so it must stay the same list the adapter was given.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    BaseActivity baseActivity;
    User user;
    UserInfo userInfo;
    /**
     * loaderUserHead shows community logos with the user_head_normal placeholder; loaderImage
     * shows activity thumbnails with default_image_01.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    View headView = null;
    /**
     * These three lists are replaced by getData on each successful response and read by the header
     * builders in notifyDataSet.
     */
    List<Map<String,String>> schoolHotCommunity = new ArrayList<>();
    List<Map<String,String>> allHotCommunity = new ArrayList<>();
    List<Map<String,String>> bannerList = new ArrayList<>();
    int screenWidth = 0;
    int dp10 = 0;
    boolean isNotifyDataSet = false;
    /**
     * When true, initSchoolSheQun also hides the add-community entry instead of stopping at it;
     * nothing in this class sets it.
     */
    boolean isCommunity = false;
    SimpleAdapter adapter;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    BannerView bannerView;
    BannerAdapter<Map<String,String>> bannerAdapter;
    boolean isLoad = false;

    public SheQunView(Context context) {
        super(context);
        // Only this constructor stores the context as baseActivity, which onCreate and every click
        // handler use; the cast throws ClassCastException when the context is not a BaseActivity.
        baseActivity = (BaseActivity) context;
    }

    public SheQunView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SheQunView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity,10);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();


        // The page layout is inflated straight into this view, while the header is inflated
        // without a parent so it can be attached to the list as a header view later.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_shequn_list, this);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_shequn_list_head_view, null);

        // 同校社群
        headView.findViewById(R.id.btnSchoolMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseActivity,CommunitySchoolHotListActivity.class);
                startActivity(intent);
            }
        });

        // 本国社群
        headView.findViewById(R.id.btnCountryMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseActivity,CommunityCountryHotListActivity.class);
                // The country name is read from userInfo at click time, so the list title matches
                // the current user's country.
                intent.putExtra("title",userInfo.getCountryName()+"热门社群");
                startActivity(intent);
            }
        });

        headView.findViewById(R.id.btnAcHotMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseActivity,CommunityAcHotListActivity.class);
                startActivity(intent);
            }
        });

        bannerView = headView.findViewById(R.id.banner_view);

        setTextView(R.id.txtCountryName,userInfo.getCountryName()+"热门社群",headView);

        listView = (CustListView)findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pulling down reloads through loadMoreView, which is only assigned at the end of
        // onCreate; the listener fires only on a user pull, after that assignment.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        //按头像的URL将头像下载到本地或从本地加载头像填充到imageView中
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // SimpleAdapter fills the three text views from the keys scaTitle, scName and schoolName;
        // the override adds the two images, the row click and the status icon.
        adapter = new SimpleAdapter(baseActivity,dataList,R.layout.app_default_page_shequn_list_render,
                new String[]{"scaTitle","scName","schoolName"},
                new int[]{R.id.txtScaTitle, R.id.txtTitle, R.id.txtDesc}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);

                final ImageView imgBanner = (ImageView)view.findViewById(R.id.imgBanner);
                final ImageView imageView = (ImageView)view.findViewById(R.id.imgHead);

                // scaThumb may hold several comma-separated image addresses and only the first is
                // shown, so "a.jpg,b.jpg" displays a.jpg.
                loaderImage.displayImage(((String)map.get("scaThumb")).split(",")[0], imgBanner);
                loaderUserHead.displayImage((String)map.get("scLogo"), imageView);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(baseActivity, CommunityAcInfoActivity.class);
                        // Every key of the row map goes into the intent as a string extra, so the
                        // detail screen receives all the fields the list row received.
                        for(Object key : map.keySet()) {
                            intent.putExtra((String)key, (String)map.get(key));
                        }
                        startActivity(intent);
                    }
                });
                // Row views are recycled, so the status icon is hidden on every bind rather than
                // once.
                ImageView imgStatus = view.findViewById(R.id.imgStatus);
                imgStatus.setVisibility(GONE);
                return view;
            }
        };

        // The header is added before loadMoreView is built around the adapter; older Android
        // ListView versions reject addHeaderView once an adapter is set.
        listView.addHeaderView(headView);
        loadMoreView = new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-success result code triggers a refresh; any other result leaves the list as
        // it is.
        if (resultCode == CommunityAddActivity.RESULT_CODE_ADD_SUCCESS) {
            loadMoreView.refresh();
        }
    }



    private void initSchoolSheQun() {
        LinearLayout contentSchoolCommunityList = (LinearLayout) headView.findViewById(R.id.contentSchoolCommunityList);
        // Hides the fixed slots from the previous pass; with isCommunity false the loop stops at
        // the add-community entry, leaving it and any later children untouched.
        for (int i = 0; i < contentSchoolCommunityList.getChildCount(); i++) {
            if (!isCommunity && contentSchoolCommunityList.getChildAt(i).getId() == R.id.contentAddCommunity) {
                break;
            }
            contentSchoolCommunityList.getChildAt(i).setVisibility(View.GONE);
        }
        if (schoolHotCommunity != null && schoolHotCommunity.size() > 0) {
            headView.findViewById(R.id.contentSchool).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentSchoolNoResult).setVisibility(View.GONE);
            // Each school entry is bound to the existing child at the same index, so the layout
            // must already hold at least as many slots as entries; with two entries, slots 0 and 1
            // become visible and the rest stay hidden.
            for (int i = 0; i < schoolHotCommunity.size(); i++) {
                final Map map = schoolHotCommunity.get(i);
                View view = contentSchoolCommunityList.getChildAt(i);
                view.setVisibility(View.VISIBLE);
                setTextView(R.id.txtCommunityName,(String) map.get("scName"),view);
                // When ToolUtil.stringIsNull flags itemCount the label reads 0人, otherwise 人 is
                // appended, so "12" shows as 12人.
                if (ToolUtil.stringIsNull((String) map.get("itemCount"))) {
                    setTextView(R.id.txtUserCount,"0人",view);
                } else {
                    setTextView(R.id.txtUserCount,(String) map.get("itemCount")+"人",view);
                }
                final ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
                loaderUserHead.displayImage((String)map.get("scLogo"), imgLogo);
                imgLogo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a logo opens that community by its scNumber and scId.
                        CommunityInfoActivity.start(baseActivity,(String) map.get("scNumber"),(String) map.get("scId"));
                    }
                });
            }
        } else {
            headView.findViewById(R.id.contentSchool).setVisibility(View.GONE);
            headView.findViewById(R.id.contentSchoolNoResult).setVisibility(View.VISIBLE);
        }
    }

    private void initCountrySheQun() {
        LinearLayout contentCountryCommunityList = (LinearLayout) headView.findViewById(R.id.contentCountryCommunityList);
        // Removes every item view placed before the add-community entry; i-- keeps the index on
        // the child that slid into the removed position, without it every second old item would
        // survive.
        for (int i = 0; i < contentCountryCommunityList.getChildCount(); i++) {
            if (contentCountryCommunityList.getChildAt(i).getId() == R.id.contentAddCommunity) {
                break;
            }
            contentCountryCommunityList.removeViewAt(i);
            i--;
        }
        if (allHotCommunity != null && allHotCommunity.size() > 0) {
            headView.findViewById(R.id.contentCountry).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentCountryNoResult).setVisibility(View.GONE);
            for (int i = 0; i < allHotCommunity.size(); i++) {
                final Map map = allHotCommunity.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_shequn_list_head_view_item, null);
                setTextView(R.id.txtCommunityName,(String) map.get("scName"),view);
                if (ToolUtil.stringIsNull((String) map.get("itemCount"))) {
                    setTextView(R.id.txtUserCount,"0人",view);
                } else {
                    setTextView(R.id.txtUserCount,(String) map.get("itemCount")+"人",view);
                }
                final ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
                loaderUserHead.displayImage((String)map.get("scLogo"), imgLogo);
                imgLogo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityInfoActivity.start(baseActivity,(String) map.get("scNumber"),(String) map.get("scId"));
                    }
                });
                // Inserting each new item at index 0 reverses the server order ahead of the add
                // entry: entries A, B, C end up as C, B, A, then the add-community entry.
                contentCountryCommunityList.addView(view,0);
            }
        } else {
            headView.findViewById(R.id.contentCountry).setVisibility(View.GONE);
            // With no country communities the section is hidden and the no-result text names the
            // user's country.
            setTextView(R.id.txtCountryDesc,userInfo.getCountryName()+"暂无热门社群",headView);
            headView.findViewById(R.id.contentCountryNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Same path as the pull-down listener: both reload through loadMoreView.
        loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        isNotifyDataSet = true;
        initCountrySheQun();
        initSchoolSheQun();

        // The banner adapter is rebuilt only when banners arrived; an empty or null list leaves
        // any earlier adapter on the banner view.
        if (bannerList != null && bannerList.size() > 0) {
            bannerAdapter = new BannerAdapter<Map<String,String>>(bannerList) {
                @Override
                public void bindImage(ImageView imageView, Map<String,String> url) {
                    // Each banner image address is SysConstant.SERVER_URL_SHOW_IMAGE followed by
                    // the item's content value, with default_image_01 shown while loading and on
                    // error.
                    Glide.with(baseActivity)
                            .load(SysConstant.SERVER_URL_SHOW_IMAGE + url.get("content"))
                            .placeholder(R.drawable.default_image_01)
                            .error(R.drawable.default_image_01)
                            .into(imageView);
                }

                @Override
                public void bindTitle(TextView txtTitle, Map<String,String> model) {
                    txtTitle.setText(model.get("title"));
                }

                @Override
                public void onItemClicked(int position, Map<String,String> model) {
                    // jumpType, url and title are taken from the bannerList field at the clicked
                    // position; jumpType "1" opens url in RongWebviewActivity with title as its
                    // heading, and a null jumpType does nothing.
                    String jumpType = bannerList.get(position).get("jumpType");
                    String linkUrl = bannerList.get(position).get("url");
                    String title = bannerList.get(position).get("title");
                    if (jumpType != null) {
                        if (jumpType.equals("1")) {
                            Intent intent = new Intent(baseActivity, RongWebviewActivity.class);
                            intent.putExtra("title",title);
                            intent.putExtra("url",linkUrl);
                            startActivity(intent);
                        } else if (jumpType.equals("2")) {

                        } else if (jumpType.equals("3")) {

                        }
                    }
                }
            };
            bannerView.setAdapter(bannerAdapter);
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            isLoad = true;
            Map<String, String> params = new HashMap<>();
            params.put("userId", getCurrentUserId());
            // Every call, whatever pageIndex is, posts only the current user id and gets the whole
            // first page.
            ActionResult result = HttpUtil.doPost("apiCommunity/firstPage",params);
            if (result.isSuccess()) {
                // The header lists are replaced here but drawn only when notifyDataSet runs later.
                bannerList = ToolUtil.jsonToList(result.getMapList().get("bannerList"));
                allHotCommunity = ToolUtil.jsonToList(result.getMapList().get("allHotCommunity"));
                schoolHotCommunity = ToolUtil.jsonToList(result.getMapList().get("schoolHotCommunity"));
                // The activityHot list becomes the result list, which is what the rows show.
                result.setResultList(ToolUtil.jsonToList(result.getMapList().get("activityHot")));
                List<Map<String,String>> list = result.getResultList();
                for (Map<String, String> item : list) {
                }
            }
            // The rows are capped at two: five activities become subList(0,2), the first two,
            // which is a view backed by the parsed list.
            if (result.getResultList().size() > 2) {
                result.setResultList(result.getResultList().subList(0,2));
            }

            // The row count passed to loadMoreView is the capped size, at most two.
            loadMoreView.setDataCount(result.getResultList().size());
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
