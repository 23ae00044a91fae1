/*
 * Shows a pull-to-refresh, paged list of TreeHole posts under a banner header and wires the
 * actions on each post to screens and server calls. The rows live in dataList as string maps,
 * which the SimpleAdapter, the SmartLoadMoreView and the click handlers all share and change in
 * place. onCreate must run first: it inflates the layout and builds the adapter and loadMoreView
 * that every later method uses. Pages come from getData, which posts to apiTreeHole/findList.
 * Likes, new comments and blocking change the shared maps or reload the list, then redraw it.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.market.MarketImageContainer;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.TreeHolePingInputView;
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
import com.lorrorix.kingsuper.activity.treeHole.AddTreeHoleActivity;

public class ShuDongView extends BaseView {

    /**
     * Gets the header view added ahead of the rows, so row index 0 in getView is dataList index 0
     * and not the banner.
     */
    CustListView listView;
    /**
     * The one backing list for the adapter and loadMoreView; handlers change its maps in place and
     * then call notifyDataSetChanged instead of rebuilding it.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;

    View headView;
    /**
     * Three image loaders made once in onCreate and reused by every row; each has its own
     * placeholder drawable.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    private SmartRefreshLayout refreshLayout;

    BannerView bannerView;
    BaseActivity baseActivity;
    /**
     * Width given to each row's image container; stays 0 until onCreate sets it.
     */
    int screenWidth = 0;

    public ShuDongView(Context context) {
        super(context);
        // The cast means this view may only be built from a BaseActivity; it is needed for the
        // bottom sheet, toasts and starting screens.
        baseActivity = (BaseActivity)context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_shudong, this);

        // Screen width less a 30 dp inset. For example, if the screen is 1080 px and the inset
        // comes to 90 px, rows lay out images in 990 px.
        screenWidth = ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 30);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the list through loadMoreView. It is only assigned further down,
        // but the callback runs only after the user pulls, when it is already set.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        //添加 headView
        headView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_shudong_head_view, null);
        // Stays hidden until the banner request returns at least one item, so an empty banner
        // takes no space.
        headView.setVisibility(View.GONE);
        // Banner height is a third of the inset width: 990 px wide gives 330 px tall.
        headView.findViewById(R.id.contentBanner).getLayoutParams().height = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 30)) / 3;
        bannerView = headView.findViewById(R.id.banner_view);
        listView.addHeaderView(headView);

        //load image loader
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 5);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        // Only userNickName is bound by SimpleAdapter itself; getView rebinds everything else, and
        // overrides the nickname too.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_shudong_view_list_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {

            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {
                View view = super.getView(index, convertView, parent);
                final Map<String, String> map = dataList.get(index);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);

                //点击头像打开用户默认页
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile page opens only when anonymousFlag is exactly "1"; a null or
                        // other flag does nothing on tap.
                        if (map.get("anonymousFlag") != null && map.get("anonymousFlag").equals("1")) {
                            UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                        }
                    }
                });
                // Flag "0" hides the author behind a fixed name and a fixed head drawable. Any
                // other value, null included, shows the real nickname and loads userImg.
                if (map.get("anonymousFlag") != null && map.get("anonymousFlag").equals("0")) {
                    setTextView(R.id.txtNickName, "某同学", view);
                    //用户匿名
                    imgHead.setImageDrawable(getResources().getDrawable(R.drawable.user_head_man));
                } else {
                    //用户非匿名
                    setTextView(R.id.txtNickName, map.get("userNickName"), view);
                    loaderUserHead.displayImage(map.get("userImg"), imgHead);
                }

                String tip = "";
                // createTime is expected to be epoch time as a decimal string. If it is missing or
                // not numeric the time part stays empty and only the spacer and userJointData are
                // shown.
                try {
                    tip = "" + ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                } catch (Exception e) {
                }
                tip += "   " + map.get("userJointData");
                setTextView(R.id.txtSchoolName, tip, view);

                // The type label is shown only when stName passes ToolUtil.stringNotNull, and is
                // hidden otherwise so a recycled row does not keep an old label.
                if (ToolUtil.stringNotNull(map.get("stName"))) {
                    view.findViewById(R.id.txtType).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtType, map.get("stName"), view);
                } else {
                    view.findViewById(R.id.txtType).setVisibility(View.GONE);
                }

                MarketImageContainer imageContainer = (MarketImageContainer) view.findViewById(R.id.imageContainer);
                // The container is given the raw imgs string and the width computed in onCreate.
                imageContainer.refresh(loaderImage, map.get("imgs"), screenWidth);

                FolderTextView txtDesc = (FolderTextView) view.findViewById(R.id.txtDesc);
                txtDesc.setText(map.get("description"));
                txtDesc.setUnFoldText("[更多]");
                txtDesc.setFoldText("[收起]");
                // Tapping the fold link, the text or the row itself opens the same detail screen
                // with the whole row map.
                txtDesc.setOnMoreClickListener(new FolderTextView.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        toDetail(map);
                    }
                });

                txtDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });

                view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });


                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), view);
                setTextView(R.id.txtCommentsCount, map.get("commentCount"), view);
                ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
                // isPraise must be present, since equals is called on it directly. "1" shows the
                // pressed icon.
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current isPraise value goes to the server, and the map is only
                        // changed after it reports success.
                        ZanUtil.doPraiseTreeHole(baseActivity, map.get("thId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // Flips the flag and moves the count by one. For example,
                                    // isPraise "1" with praiseCount "5" becomes "0" and "4". If
                                    // the count is not numeric, the flag still flips and the count
                                    // is left as it was.
                                    if (map.get("isPraise").equals("1")) {
                                        map.put("isPraise", "0");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                                        } catch (Exception e) {
                                        }

                                    } else {
                                        map.put("isPraise", "1");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Redraws from the changed map; no reload from the server.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });

                view.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new bottom sheet is inflated on each tap, with handlers bound to this
                        // row's map; every option hides the sheet first.
                        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_shudong_more_bottom_view, null);
                        bottomView.findViewById(R.id.contentPingBi).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                baseActivity.hideBottomView();
                                // A copy of the row map is posted as the request parameters, with
                                // userId set to the current user's id; the row itself keeps its
                                // author id.
                                Map<String, String> params = new HashMap<>(map);
                                params.put("userId", getCurrentUserId());
                                HttpUtil.doPost("apiTreeHole/saveNone", params, new OnHttpResultListener() {
                                    @Override
                                    public void onResult(ActionResult actionResult) {
                                        if (actionResult.isSuccess()) {
                                            showToast("屏蔽成功");
                                            // On success the list is refreshed from the server
                                            // instead of removing the row locally.
                                            loadMoreView.refresh();
                                        } else {
                                            showToast(actionResult.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                        bottomView.findViewById(R.id.contentDown).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                baseActivity.hideBottomView();
                            }
                        });
                        bottomView.findViewById(R.id.contentJuBao).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                baseActivity.hideBottomView();
                                Intent intent = new Intent(baseActivity, ArticleReportActivity.class);
                                // The report screen gets the post id as smdId and contentType "3".
                                intent.putExtra("smdId", map.get("thId"));
                                intent.putExtra("contentType", "3");
                                baseActivity.startActivity(intent);
                            }
                        });

                        bottomView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                baseActivity.hideBottomView();
                            }
                        });
                        baseActivity.showBottomView(bottomView);
                    }
                });

                view.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        // The share data holds the row map itself, not a copy.
                        shareData.treeHole = map;
                        ShareView shareView = new ShareView(baseActivity, shareData);
                        shareView.show();
                    }
                });

                return view;
            }
        };


        // Paging is handed to SmartLoadMoreView, which gets this view, the list, the adapter and
        // the same dataList. init attaches it to the refresh layout.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        //拉取banner
        HttpUtil.doPost("apiBanner/findDefaultPageImgs", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    bannerList = actionResult.getResultList();
                    initBanner();
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    List<Map<String, String>> bannerList = new ArrayList<>();
    BannerAdapter<Map<String, String>> bannerAdapter;

    /**
     * Replaces the header content from bannerList. A null or empty list hides the header;
     * otherwise it is shown and a new adapter is set.
     */
    private void initBanner() {
        if (bannerList != null && bannerList.size() > 0) {
            headView.setVisibility(View.VISIBLE);
            bannerAdapter = new BannerAdapter<Map<String, String>>(bannerList) {
                @Override
                public void bindImage(final ImageView imageView, Map<String, String> data) {
                    // Each banner's content value is appended to
                    // SysConstant.SERVER_URL_SHOW_IMAGE, and the same default image is used while
                    // loading and on error.
                    Glide.with(baseActivity)
                            .load(SysConstant.SERVER_URL_SHOW_IMAGE + data.get("content"))
                            .placeholder(R.drawable.default_image_01)
                            .error(R.drawable.default_image_01)
                            .into(imageView);
                }

                @Override
                public void bindTitle(TextView textView, Map<String, String> data) {
                    textView.setText(data.get("title"));
                }

                @Override
                public void onItemClicked(int position, Map<String, String> data) {
                    // Reads the fields from bannerList by position. Only jumpType "1" starts a
                    // screen, a web view with the banner's title and url; null and other values do
                    // nothing.
                    String jumpType = bannerList.get(position).get("jumpType");
                    String url = bannerList.get(position).get("url");
                    String title = bannerList.get(position).get("title");
                    if (jumpType != null) {
                        if (jumpType.equals("1")) {
                            Intent intent = new Intent(baseActivity, RongWebviewActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else if (jumpType.equals("2")) {


                        } else if (jumpType.equals("3")) {

                        }
                    }

                }
            };
            bannerView.setAdapter(bannerAdapter);
        } else {
            headView.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the comment input for this post's thId. When it reports a result, commentCount in the
     * row map goes up by one, for example "3" to "4", and the list is redrawn. A non-numeric count
     * is left unchanged.
     */
    private void showPing(final Map<String, String> data) {
        TreeHolePingInputView pingView = new TreeHolePingInputView(baseActivity, null, data.get("thId"), new TreeHolePingInputView.OnPingListener() {
            @Override
            public void onResult(String pingContent, Map<String, String> reply) {
                try {
                    data.put("commentCount", "" + (Integer.parseInt(data.get("commentCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        pingView.show();
    }

    private void toDetail(Map<String, String> map) {
        TreeHoleInfoActivity.start(baseActivity, map);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-success result code triggers a refresh. The null check covers a result that
        // arrives before onCreate has built loadMoreView.
        if (resultCode == AddTreeHoleActivity.RESULT_CODE_ADD_SUCCESS) {
            if (loadMoreView != null)
                loadMoreView.refresh();
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (pageIndex + 1));
            map.put("userId", getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiTreeHole/findList", map);
            // The data count is reset only when the first page is fetched, that is, on a reload or
            // refresh.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }


}
