/*
 * Shows the current user's collected counselors as a paged list with pull-to-refresh. onCreate
 * inflates the layout, builds a SimpleAdapter over the shared dataList, and hands this view, the
 * list, the adapter and dataList to SmartLoadMoreView; pulling down calls reload on it. getData
 * fetches one page of collections of type 11 from the server with a blocking call. notifyDataSet
 * switches between the list and a no-result view depending on whether dataList holds any rows.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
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

public class CounselorView extends BaseView implements IData {

    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    SimpleAdapter adapter;
    CustListView listView;

    List<Map<String, String>> dataList = new ArrayList<>();

    AsyncLoader loaderUserHead = null, loaderImage = null, loaderVideo = null;
    BaseActivity baseActivity;

    /**
     * Only this constructor sets baseActivity, which onCreate uses for the loaders, the adapter
     * and the load-more view, so the context passed here must be a BaseActivity.
     */
    public CounselorView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public CounselorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CounselorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        listView = (CustListView) findViewById(R.id.listView);
        // SimpleAdapter binds only counselorName itself; getView fills every other field of the
        // row from the same map.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_guwen_list_render, new String[]{"counselorName"}, new int[]{R.id.txtCounselorName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                ImageView HeadImage = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("counselorImg"), HeadImage);

                setTextView(R.id.txtCountryName, map.get("countryName"), view);
                setTextView(R.id.txtOrgName, map.get("organName"), view);
                // serviceCount is concatenated as-is, so a missing value appears as the text null
                // inside the label.
                setTextView(R.id.txtServiceUserCount, "服务" + map.get("serviceCount") + "人", view);

                OrgStarView starView = view.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                LinearLayout contentList = view.findViewById(R.id.contentList);

                // Both product rows are hidden first because convertView may be a recycled row
                // that showed another counselor's products.
                contentList.getChildAt(0).setVisibility(View.GONE);
                contentList.getChildAt(1).setVisibility(View.GONE);

                List<Map<String, String>> listProduct = ToolUtil.jsonToList(map.get("productVoList"));

                // show at most two products
                if (listProduct != null && listProduct.size() > 0) {
                    // Rows are filled in order, and the break after index 1 stops the loop, so a
                    // list of three products shows only the first two.
                    for (int i = 0; i < listProduct.size(); i++) {
                        contentList.getChildAt(i).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtProductTitle, listProduct.get(i).get("title"), contentList.getChildAt(i));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(listProduct.get(i).get("price")), contentList.getChildAt(i));
                        if (i == 1) break;
                    }
                }

                // The listener captures this position's map, so a recycled view opens the
                // counselor it currently displays.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrgCounselorInfoActivity.start(baseActivity, map.get("counselorId"));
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
        // Skips the reload when a refresh arrives before onCreate has built loadMoreView.
        if (null != loadMoreView) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // Any exception from the lookups is swallowed, leaving whatever visibility was already
        // set.
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public List getData(int page) {
        try {

            Map<String, String> params=new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // Pages are counted from 0 here but sent 1-based, so page 0 requests pageNum 1.
            params.put("pageNum",page + 1+"");
            params.put("userId",getCurrentUserId());
            params.put("collectType","11");
            ActionResult actionResult = HttpUtil.doPost("apiCollect/getCollectByType", params);
            // Only the first page calls setDataCount, and it does so before the rows are returned.
            if (page == 0)
                loadMoreView.setDataCount(999999);
            if (null != actionResult.getResultList() && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                }
            }

            // The server list is returned as given and may be null, as the check above allows; any
            // exception returns an empty list instead.
            return actionResult.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }

}
