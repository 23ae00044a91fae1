/*
 * Shows an organisation's counselors as a paged list with pull-to-refresh. Each row has a head
 * image, country, organisation name, service count, star rating and up to two products with
 * prices. onCreate wires dataList, the adapter and listView into a SmartLoadMoreView. getData
 * fetches one zero-based page from the server for the organisation held by the hosting activity.
 * notifyDataSet switches between the list and the no-result panel. Pull-to-refresh and onRefresh
 * both go through loadMoreView.reload, and tapping a row opens that counselor's detail screen by
 * counselorId.
 */
package com.lorrorix.kingsuper.activity.org.organInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构详情-顾问
 */
public class OrganInfoCounselorView extends BaseView {

    OrganInfoActivity baseActivity;
    UserInfo userInfo;
    User user;
    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    SmartLoadMoreView loadMoreView;

    /**
     * The hosting Context must be an OrganInfoActivity or the cast throws ClassCastException;
     * getData later reads the organisation's ids from its org field.
     */
    public OrganInfoCounselorView(Context context) {
        super(context);
        baseActivity = (OrganInfoActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The layout must be inflated into this view before the findViewById calls below, which
        // look up its children.
        LayoutInflater.from(getContext()).inflate(R.layout.organ_info_counselor_view, this);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pulling down reloads through the same loadMoreView.reload call that onRefresh uses.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // SimpleAdapter binds only counselorName to txtCounselorName; every other field in the row
        // is set by hand in getView from the same map.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_guwen_list_render, new String[]{"counselorName"},
                new int[]{R.id.txtCounselorName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView supplies the row and fills the name, and each field below is set
                // again on every bind, so a recycled row never keeps another counselor's values.
                convertView = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("counselorImg"), imgHead);

                //国家名称
                setTextView(R.id.txtCountryName, map.get("countryName"), convertView);
                //机构名称
                setTextView(R.id.txtOrgName, map.get("organName"), convertView);
                //服务数量
                setTextView(R.id.txtServiceUserCount, "服务"+map.get("serviceCount")+"人", convertView);
                //星
                OrgStarView starView = (OrgStarView) convertView.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                // Both product slots start hidden and are shown again only for products present,
                // so a recycled row that showed two products and now has none shows neither.
                LinearLayout contentList = (LinearLayout) convertView.findViewById(R.id.contentList);
                contentList.getChildAt(0).setVisibility(GONE);
                contentList.getChildAt(1).setVisibility(GONE);
                // productVoList is a JSON array string, parsed into maps read here by their title
                // and price keys.
                List<Map<String, String>> productList = ToolUtil.jsonToList(map.get("productVoList"));
                if (productList != null && productList.size() > 0) {
                    for (int i=0; i<productList.size(); i++) {
                        contentList.getChildAt(i).setVisibility(VISIBLE);
                        //产品
                        setTextView(R.id.txtProductTitle, productList.get(i).get("title"), contentList.getChildAt(i));
                        //价格
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productList.get(i).get("price")), contentList.getChildAt(i));
                        // The loop stops after i == 1, so at most two products show: with three
                        // products, slots 0 and 1 are filled, the third is dropped, and
                        // contentList is never indexed past 1.
                        if (i==1)
                            break;
                    }
                }

                // A new listener is set on each bind, so a click opens the counselor now bound to
                // this position rather than one from an earlier use of the recycled row.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrgCounselorInfoActivity.start(baseActivity, map.get("counselorId"));
                    }
                });
                return convertView;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // Any exception while switching views is swallowed, so a failure here never reaches the
        // caller.
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(GONE);
            } else {
                listView.setVisibility(GONE);
                findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            }
        }catch (Exception ex){}
    }

    @Override
    public void onRefresh() {
        loadMoreView.reload();
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // Pages are zero-based here but one-based on the server, so page 0 is sent as pageNum
            // 1.
            param.put("pageNum", "" + (page + 1));
            param.put("organId", baseActivity.org.getOrgId());
            param.put("userId", baseActivity.org.getUserId());
            ActionResult result = HttpUtil.doPost("apiCounselor/getCounselorListByOrganId", param);
            if (result.getResultList()!=null && result.getResultList().size()>0) {
                for(Map<String, String> map : result.getResultList()){

                }
            }

            // The data count is set only when the first page loads: 999999 if that page returned
            // any rows, 0 if it returned none or a null list.
            if (page==0){
                //加载完第一页时
                if (result.getResultList()!=null && result.getResultList().size()>0) {
                    loadMoreView.setDataCount(999999);
                }else{
                    loadMoreView.setDataCount(0);
                }
            }
            // A null result list is passed back as is; any exception, including a failed request,
            // yields an empty list instead.
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }
}
