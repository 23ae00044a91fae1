/*
 * Shows a pull-to-refresh, paged list of posts of sfmType "1" from apiFleaMarket/findList,
 * filtered by idleTypeId, the nearby flag and, on the search screen, the search box text. onCreate
 * builds a SimpleAdapter over dataList and passes both to a SmartLoadMoreView, which calls getData
 * page by page and fills the list. Rows show the price as well as the poster, time, images and
 * description. Each row offers detail, comment, favourite and share actions that change the row's
 * map in place and redraw without refetching. Unless nearbyFlag is "1", a custom empty-list view
 * is given to the loader before it is initialised.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew.benxiao;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.market.MarketImageContainer;
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.market.MarketSearchActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.MarketPingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.market.AddMarketActivity;

/**
 * 闲置1 views
 */

public class XianZhi1View extends BaseView {
    CustListView listView;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();//数据
    SimpleAdapter adapter;//适配器

    SmartLoadMoreView loadMoreView;//loadmoreview

    private SmartRefreshLayout refreshLayout;

    BaseActivity baseActivity;

    /**
     * Every constructor casts the context to BaseActivity, so the view must be hosted by one; the
     * attribute-set forms let it be declared in a layout file.
     */
    public XianZhi1View(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public XianZhi1View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        baseActivity = (BaseActivity) context;
    }

    public XianZhi1View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;
    }


    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    /**
     * Sent as the idleTypeId request field and read each time getData runs, so a new value takes
     * effect from the next page request.
     */
    public String idleTypeId = "";
    public String idleTypeName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao_xianzhi1_view, this);
        // Width handed to each row's image container: the screen width minus the value
        // ToolUtil.dip2px returns for 30.
        screenWidth = ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 30);

        listView = (CustListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pulling down reloads through loadMoreView, which is assigned further down in this method
        // before any pull can happen.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 5);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        // Only userNickName is bound automatically, to txtNickName; the rest of the row is filled
        // by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_benxiao_xianzhi_view_list_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final int index = position;
                // The row view may be a recycled convertView, so every field, icon and visibility
                // is set on each call, covering both branches of each choice.
                final View view = super.getView(position, convertView, parent);
                // Captured by the click handlers, which are reattached on every bind so that a
                // recycled row acts on its current post.
                final Map<String, String> map = dataList.get(index);

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                setTextView(R.id.contentPing, "留言问卖家", view);

                //中间布局
                String middleTxt = "";
                // A missing or non-numeric createTime leaves the time part empty; the joint-data
                // text is still appended after three spaces.
                try {
                    middleTxt = "" + ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                } catch (Exception ee) {
                }
                middleTxt += "   " + map.get("userJointData");
                setTextView(R.id.txtSchoolName, middleTxt, view);
                // The type badge is shown only for a non-empty stName.
                if (ToolUtil.stringNotNull(map.get("stName"))) {
                    view.findViewById(R.id.txtType).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtType, map.get("stName"), view);
                } else {
                    view.findViewById(R.id.txtType).setVisibility(View.GONE);
                }
                // The price area is made visible on every bind and shows the row's price text
                // as-is.
                view.findViewById(R.id.contentPrice).setVisibility(View.VISIBLE);
                setTextView(R.id.txtPrice, map.get("price"), view);

                //喜欢/不喜欢  0 不喜欢 1 喜欢
                ImageView imgFav = (ImageView) view.findViewById(R.id.imgFav2);
                // Only the exact value "1" shows the collected icon; anything else, including
                // null, shows the other one.
                if (ToolUtil.stringNotNull(map.get("isCollect")) && map.get("isCollect").equals("1")) {
                    imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
                } else {
                    imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_04));
                }

                //初始化图片
                MarketImageContainer imageContainer = (MarketImageContainer) view.findViewById(R.id.imageContainer);
                imageContainer.refresh(loaderImage, map.get("imgs"), screenWidth);

                //内容设置
                FolderTextView txtDesc = (FolderTextView) view.findViewById(R.id.txtDesc);
                txtDesc.setText(map.get("description"));
                txtDesc.setUnFoldText("[更多]");
                txtDesc.setFoldText("[收起]");
                // The 更多 link, the description text and a tap anywhere on the row all open the
                // same detail page.
                txtDesc.setOnMoreClickListener(new FolderTextView.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        //点击更多
                        toDetail(map);
                    }
                });
                txtDesc.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });


                //留言 详情
                view.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                view.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });

                //喜欢/取消喜欢
                view.findViewById(R.id.contentCollect).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the post id, the current isCollect value and type code "13". On
                        // "success" the state flips locally: isCollect "0" with collectCount "7"
                        // becomes "1" and "8". A collectCount that does not parse becomes "1" when
                        // adding and "" when removing.
                        FavUtil.doFav(baseActivity, map.get("sfmId"), map.get("isCollect"), "13", new FavUtil.OnResultListener() {
                            @Override
                            public void onResult(String result) {
                                if (result.equals("success")) {
                                    if (map.get("isCollect").equals("1")) {
                                        map.put("isCollect", "0");
                                        try {
                                            map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) - 1));
                                        } catch (Exception ee) {
                                            map.put("collectCount", "");
                                        }
                                    } else {
                                        map.put("isCollect", "1");
                                        try {
                                            map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) + 1));
                                        } catch (Exception ee) {
                                            map.put("collectCount", "1");
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Any other result string is shown as a toast.
                                    showToast(result);
                                }
                            }
                        });
                    }
                });

                //发送给朋友
                view.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row map goes into the share payload; the listener refreshes
                        // the list when the share view reports back.
                        ShareData shareData = new ShareData();
                        shareData.market = map;
                        ShareView shareView = new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String txt) {
                                loadMoreView.refresh();
                            }
                        });
                        shareView.show();
                    }
                });
                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);

        // The custom empty-list view is installed when nearbyFlag is null or anything other than
        // "1", and it is set before the loader's init call.
        if(params.get("nearbyFlag")==null || !(params.get("nearbyFlag").equals("1"))){
            //自定义视图
            View noDataView = baseActivity.getLayoutInflater().inflate(R.layout.app_default_page_benxiao_list_no_data_view, null);
            loadMoreView.setNoDataView(noDataView);
        }

        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only on AddMarketActivity's success code, whatever the requestCode; the null
        // check covers a result arriving before onCreate.
        if (resultCode == AddMarketActivity.RESULT_CODE_ADD_SUCCESS) {
            if (loadMoreView != null) {
                loadMoreView.refresh();
            }
        }
    }


    //留言
    private void showPing(final Map<String, String> map) {
        // Opens the comment input for this post. Each sent comment raises commentsCount locally,
        // for example from "0" to "1", or leaves it as it was if it does not parse, and then the
        // row is redrawn.
        MarketPingInputView inputView = new MarketPingInputView(baseActivity, null, map.get("sfmId"), new MarketPingInputView.OnPingListener() {
            @Override
            public void onResult(String txt, Map<String, String> map1) {
                try {
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception ee) {

                }
                adapter.notifyDataSetChanged();
            }
        });
        inputView.show();
    }

    //跳转
    private void toDetail(Map<String, String> map) {
        //查看详情
        MarketInfoActivity.start(baseActivity, map);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Guards against a refresh request arriving before onCreate has built the loader.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }


    //获取数据
    @Override
    public List getData(int page) {
        try {
            Map<String, String> send = new HashMap<String, String>();
            send.put("pageSize", SysConstant.PAGE_LIMIT);
            // Converts the zero-based page to the one-based pageNum: page 0 sends "1", page 1
            // sends "2".
            send.put("pageNum", "" + (page + 1));
            send.put("userId", getCurrentUserId());
            // The post type is fixed to "1" here instead of coming from params, and the category
            // filter comes from the public idleTypeId field.
            send.put("sfmType", "1");
            send.put("idleTypeId", idleTypeId);
            // A null or empty nearbyFlag in params is sent as "0".
            if (ToolUtil.stringNotNull(params.get("nearbyFlag"))) {
                send.put("nearbyFlag", params.get("nearbyFlag"));
            } else {
                send.put("nearbyFlag", "0");
            }
            // On the search screen, the search box text is added as the description filter.
            if (baseActivity instanceof MarketSearchActivity) {
                send.put("description", ((MarketSearchActivity) baseActivity).txtSearch.getText().toString());
            }
            ActionResult actionResult = HttpUtil.doPost("apiFleaMarket/findList", send);
            if (page == 0) {
                loadMoreView.setDataCount(999999);//先写一个巨大的数
            }

            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {

                }
            }
            // Returns the server list as-is, even when it is null. Any exception is printed and
            // turned into an empty list, so a failed request looks like a page with no rows.
            return actionResult.getResultList();
        } catch (Exception ee) {
            ee.printStackTrace();
            return new ArrayList();
        }
    }
}
