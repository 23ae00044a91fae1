/*
 * Lists the current user's collected sport users. Each row shows a head image, service count,
 * school, country, star rating and up to two of that user's products. It inflates the same page
 * layout as OrganView. onCreate builds a SimpleAdapter over dataList and gives both to a
 * SmartLoadMoreView, so they share one list. getData fetches zero-based pages of the collection,
 * onRefresh and the pull gesture reload, and notifyDataSet shows the list or the no-result view.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportUserView extends BaseView implements IData {

    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;

    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    BaseActivity baseActivity;

    public SportUserView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public void onCreate() {

        super.onCreate();

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout ll) {
                loadMoreView.reload();
            }
        });

        listView = (CustListView) findViewById(R.id.listView);
        // SimpleAdapter binds only realName into the name view; every other field is set by hand
        // in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_daren_list_render

                , new String[]{"realName",}

                , new int[]{R.id.txtSportUserName,}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);

                // The row layout includes an organisation name view, and this list always hides
                // it.
                view.findViewById(R.id.txtOrgName).setVisibility(GONE);

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                // serviceCount is placed between two fixed labels as it is, with no formatting.
                setTextView(R.id.txtServiceUserCount, "服务" + map.get("serviceCount") + "人", view);
                // The school line joins schoolName and the graduation name from
                // UserInfo.getGraduationName with a slash.
                setTextView(R.id.txtSchoolName, map.get("schoolName") + "/" + UserInfo.getGraduationName(map.get("isGraduation")), view);
                setTextView(R.id.txtCountryName, map.get("countryName"), view);

                OrgStarView orgStarView = (OrgStarView) view.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                orgStarView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);
                // Both product slots are hidden first because rows are recycled. A user with one
                // product then shows only slot 0, and a user with none shows neither, instead of
                // keeping slots from the row bound before.
                contentList.getChildAt(0).setVisibility(GONE);
                contentList.getChildAt(1).setVisibility(GONE);
                // The products arrive as a JSON string in productVoList. If parsing gives null or
                // an empty list, both slots stay hidden.
                List<Map<String, String>> productList = ToolUtil.jsonToList(map.get("productVoList"));
                if (productList != null && productList.size() > 0) {
                    // show at most the first two products
                    for (int i = 0; i < productList.size(); i++) {
                        // With three products, i = 0 and i = 1 fill the two slots and the break
                        // stops the loop, so contentList needs at least two children.
                        contentList.getChildAt(i).setVisibility(VISIBLE);
                        setTextView(R.id.txtProductTitle, productList.get(i).get("title"), contentList.getChildAt(i));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productList.get(i).get("price")), contentList.getChildAt(i));
                        if (i == 1) {
                            break;
                        }
                    }
                }


                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only sportUserId is passed to the shop page, not the row map.
                        OrgSportUserShopInfoActivity.start(baseActivity, map.get("sportUserId"));
                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null)
            loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();


        // Exceptions, such as a missing view before onCreate has run, are swallowed and leave
        // visibility unchanged.
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(GONE);
            } else {
                listView.setVisibility(GONE);
                findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * page is zero-based, so page 0 sends pageNum "1". Exceptions are printed and give an empty
     * list; otherwise the server's result list is returned unchanged, possibly null.
     */
    public List getData(int page) {
        try {

            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (page + 1));
            map.put("userId", getCurrentUserId());
            map.put("collectType", "9");
            ActionResult ar = HttpUtil.doPost("apiCollect/getCollectByType", map);

            // Only the first page resets the load-more view's data count.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (ar.getResultList() != null && ar.getResultList().size() > 0) {
                for (Map<String, String> tempMap : ar.getResultList()) {

                }
            }

            return ar.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
