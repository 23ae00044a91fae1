/*
 * Shows a paged, pull-to-refresh list of communities that match the search text of the hosting
 * ArticleSearchActivity. onCreate builds a SimpleAdapter over dataList and hands that same list
 * and adapter to a SmartLoadMoreView. getData fetches one page from the
 * apiCommunity/searchCommunity endpoint. notifyDataSet swaps the list for a no-result panel
 * whenever dataList is empty. Tapping a row opens CommunityInfoActivity with that row's scNumber
 * and scId.
 */
package com.lorrorix.kingsuper.activity.article.searchPageView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleSearchActivity;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheQunView extends BaseView {
    CustListView listView;
    SimpleAdapter adapter;

    SmartLoadMoreView loadMoreView;
    /**
     * The adapter and loadMoreView are given this same object, and getView reads rows from it by
     * position.
     */
    List<Map<String, String>> dataList = new ArrayList();
    /**
     * Only the one-argument constructor sets this, and onCreate and getData read it.
     */
    ArticleSearchActivity baseActivity;


    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    private SmartRefreshLayout refreshLayout;

    public SheQunView(Context context) {
        super(context);
        // The cast needs the context to be an ArticleSearchActivity; any other context throws
        // ClassCastException.
        baseActivity = (ArticleSearchActivity) context;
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
        // The inflate has to come before the findViewById calls below, because they search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.article_search_shequn_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // SimpleAdapter fills the three text views from scName, schoolName and scDesc, pairing
        // them by array position. getView then adds the logo and the click handler.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.community_country_hot_list_render, new String[]{"scName", "schoolName", "scDesc"}, new int[]{R.id.txtCommunityName, R.id.txtSchoolName, R.id.txtDesc}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView2 = super.getView(position, convertView, parent);
                // The map is final so the listener uses the row bound here; each getView replaces
                // the listener on a recycled view.
                final Map map = dataList.get(position);
                ImageView imgUserHead = convertView2.findViewById(R.id.imgHead);
                // The logo is loaded with loaderUserHead, which was built with the
                // user_head_normal drawable resource.
                loaderUserHead.displayImage((String) map.get("scLogo"), imgUserHead);

                convertView2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityInfoActivity.start(baseActivity, (String) map.get("scNumber"), (String) map.get("scId"));
                    }
                });

                return convertView2;
            }
        };

        // This is built after the adapter because it takes the adapter and the same dataList, and
        // init needs the refreshLayout found above.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }


    @Override
    public void onRefresh() {
        // The null check turns a refresh that arrives before onCreate into a no-op.
        if (loadMoreView != null) {
            this.loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        // After the base handling, a null or empty dataList hides the list and shows
        // contentNoResult; any row brings the list back.
        super.notifyDataSet();
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        } else {
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map params = new HashMap();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageNum counts from 1, so pageIndex 0 asks for pageNum "1".
            params.put("pageNum", (pageIndex + 1) + "");
            params.put("userId", getCurrentUserId());
            params.put("searchName", this.baseActivity.txtSearch.getText().toString());
            ActionResult actionResult = HttpUtil.doPost("apiCommunity/searchCommunity", params);
            if (pageIndex == 0) {
                // The data count on loadMoreView is set only when the first page is fetched.
                this.loadMoreView.setDataCount(999999);
            }
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                }
            }

            // The result list is returned as the server sent it, null included; any exception,
            // including a failed request, yields an empty list instead.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

}
