/*
 * Shows a paged, filterable list of sport users, built from maps returned by the server. A
 * condition bar offers four filter popups; each selection stores its key in a field of this
 * activity and calls loadMoreView.reload(). getData later reads those fields to build the request
 * parameters. The SimpleAdapter binds each row from dataList, which this activity shares with
 * SmartLoadMoreView. The service and country option lists arrive from two asynchronous requests
 * started at the end of onCreate.
 */
package com.lorrorix.kingsuper.activity.org.sportUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgSportUserListActivity extends BaseActivity
{
    /**
     * Bar with four titles; the index of each title is the position passed to getPopContent.
     */
    OrgConditionView conditionView;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * One list instance, passed to both the adapter and loadMoreView, so both see the same rows;
     * each entry is a flat string map for one user.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    /**
     * Two loaders with different placeholders: the head loader for avatars, the image loader for
     * other pictures.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_sport_user_activity_list);

        conditionView = (OrgConditionView) findViewById(R.id.conditionView);
        conditionView.initBarItems(new String[]{"国家", "智能排序", "服务类型", "筛选"});
        conditionView.setOnConditionListener(new OnConditionListener()
        {
            @Override
            public View getPopContent(int position)
            {

                // Position 0 is the country bar. It reads countryList when the view is built, so a
                // popup built before the country request succeeds gets the initial empty list.
                if (position == 0)
                {
                    BarConditionView barView = new BarConditionView(OrgSportUserListActivity.this);

                    // Items are keyed by "id" and labelled by "name"; the chosen id goes to
                    // countryId, which getData prefers over the country map.
                    barView.initItems(countryList, "id", "name", "", new BarConditionView.OnItemSelectListener()
                    {
                        @Override
                        public void onSelected(String key, int position)
                        {
                            countryId = key;
                            loadMoreView.reload();
                        }
                    });
                    return barView;
                } else if (position == 1)
                {
                    // Sort options are fixed here rather than fetched. The first key is empty for
                    // the default sort; keys "1" to "6" are sent as smartSort.
                    List<Map<String, String>> sortList = new ArrayList<>();

                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "最新上架"}));
                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                    sortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));


                    BarConditionView barView = new BarConditionView(OrgSportUserListActivity.this);
                    barView.initItems(sortList, "key", "value", "", new BarConditionView.OnItemSelectListener()
                    {
                        @Override
                        public void onSelected(String key, int position)
                        {
                            smartSort = key;
                            loadMoreView.reload();
                        }
                    });
                    return barView;
                } else if (position == 2)
                {
                    BarConditionView barView = new BarConditionView(OrgSportUserListActivity.this);
                    // Service items use "spId" as key and "content1" as label; the key becomes
                    // productCategory.
                    barView.initItems(serviceList, "spId", "content1", "", new BarConditionView.OnItemSelectListener()
                    {
                        @Override
                        public void onSelected(String key, int position)
                        {
                            productCategory = key;
                            loadMoreView.reload();
                        }
                    });
                    return barView;
                } else if (position == 3)
                {
                    MoreConditionView moreView = new MoreConditionView(OrgSportUserListActivity.this);
                    moreView.init(false, new MoreConditionView.OnMoreConditionListener()
                    {
                        @Override
                        public void onConfirm(Double minPrice, Double maxPrice, String careerStage, String service)
                        {
                            // A negative price leaves the earlier value in place, so a bound can
                            // be set but not cleared here. Example: confirming minPrice 100.0
                            // stores the string "100.0".
                            if (minPrice >= 0)
                            {
                                OrgSportUserListActivity.this.minPrice = minPrice + "";
                            }
                            if (maxPrice >= 0)
                            {
                                OrgSportUserListActivity.this.maxPrice = maxPrice + "";
                            }
                            loadMoreView.reload();
                        }
                    });
                    return moreView;
                }
                return null;
            }
        });

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh takes the same path as a filter change and reloads from the first page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        // The base adapter binds only realName to txtSportUserName; all other fields are set by
        // hand in getView.
        adapter = new SimpleAdapter(this, dataList, R.layout.org_daren_list_render, new String[]{"realName",}, new int[]{R.id.txtSportUserName})
        {
            @Override
            public View getView(int i, View convertView, ViewGroup parent)
            {
                View itemView = super.getView(i, convertView, parent);

                // Reads the row from dataList by position, so the index must match the list the
                // adapter was built with.
                final Map<String, String> map = dataList.get(i);
                ImageView imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                // Builds the text from the raw map value, so a missing serviceCount appears as
                // "null" in the text.
                setTextView(R.id.txtServiceUserCount, "服务" + map.get("serviceCount") + "人", itemView);
                // Joins the school name and the graduation label from UserInfo with a slash.
                setTextView(R.id.txtSchoolName, map.get("schoolName") + "/" + UserInfo.getGraduationName(map.get("isGraduation")), itemView);

                setTextView(R.id.txtCountryName, map.get("countryName"), itemView);
                setTextView(R.id.txtOrgName, map.get("keywords"), itemView);

                OrgStarView starView = (OrgStarView) itemView.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.contentList);
                // Rows can be recycled through convertView, so both product slots are hidden
                // first; otherwise a row with fewer products would keep slots shown for an earlier
                // user.
                contentLayout.getChildAt(0).setVisibility(View.GONE);
                contentLayout.getChildAt(1).setVisibility(View.GONE);

                // productVoList holds a JSON string that is parsed into maps on every bind.
                List<Map<String, String>> productList = ToolUtil.jsonToList(map.get("productVoList"));
                if (productList != null && productList.size() > 0)
                {
                    for (int index = 0; index < productList.size(); index++)
                    {
                        contentLayout.getChildAt(index).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtProductTitle, productList.get(index).get("title"), contentLayout.getChildAt(index));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productList.get(index).get("price")), contentLayout.getChildAt(index));

                        // The layout has only two product slots, children 0 and 1. Stopping after
                        // index 1 keeps getChildAt in range; for example, three products show just
                        // the first two.
                        if (index == 1)
                        {
                            break;
                        }
                    }
                }

                // The listener captures this row's map, so a click opens the shop page of the user
                // shown, by sportUserId.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        OrgSportUserShopInfoActivity.start(OrgSportUserListActivity.this, map.get("sportUserId"));
                    }
                });
                return itemView;
            }
        };
        // Wires the list, adapter and shared dataList to the refresh layout; the filter callbacks
        // above depend on this object being set.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        // Loads the service types used by the position 2 popup. On failure the list stays as it
        // was and a toast shows the server message.
        HttpUtil.doPost("apiPlaceholder/findPlaceholderByType?spType=1&zoneType=3", new OnHttpResultListener()
        {
            @Override
            public void onResult(ActionResult result)
            {
                if (result.isSuccess())
                {
                    serviceList = result.getResultList();
                } else
                {
                    showToast(result.getMessage());
                }
            }
        });
        // Loads the countries used by the position 0 popup, passing pid 1 and level 1.
        HttpUtil.doPost("apiSysArea/findByPidAndLevel?pid=1&level=1", new OnHttpResultListener()
        {
            @Override
            public void onResult(ActionResult result)
            {
                if (result.isSuccess())
                {
                    countryList = result.getResultList();
                } else
                {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Opens the search screen with the index that selects this list.
     */
    public void toSearch(View view)
    {
        Intent intent = new Intent(this, OrgSearchActivity.class);
        intent.putExtra("searchIndex", 4);//达人列表索引
        startActivity(intent);
    }

    @Override
    public void notifyDataSet()
    {
        super.notifyDataSet();
        // Shows the empty-result view only when dataList is null or has no rows after the update.
        if (dataList != null && dataList.size() > 0)
        {
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else
        {
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the filter query for a zero-based page and posts it synchronously. Any exception is
     * printed and an empty list is returned, so callers never get a thrown error from here.
     */
    @Override
    public List getData(int page)
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT + "");
            // The server page number is one-based. Example: page 0 sends pageNum "1".
            params.put("pageNum", (page + 1) + "");
            params.put("userId", getCurrentUserId());

            // A countryId picked in the popup wins; the country map is used only when none is set.
            if (ToolUtil.stringNotNull(countryId))
            {
                params.put("countryId", countryId);
            } else if (country != null)
            {
                params.put("countryId", country.get("id"));
            }
            if (province != null)
            {
                params.put("provinceId", province.get("id"));
            }
            if (city != null)
            {
                // A city id of "0" is left out, as is a missing id, so the request carries no
                // cityId.
                if (city.get("id") != null && !city.get("id").equals("0"))
                {
                    params.put("cityId", city.get("id"));
                }
            }
            if (ToolUtil.stringNotNull(smartSort))
            {
                params.put("smartSort", smartSort);
            }
            if (ToolUtil.stringNotNull(productCategory))
            {
                params.put("productCategory", productCategory);
            }
            if (ToolUtil.stringNotNull(minPrice))
            {
                params.put("minPrice", minPrice);
            }
            if (ToolUtil.stringNotNull(maxPrice))
            {
                params.put("maxPrice", maxPrice);
            }

            // Only the filters that are set are sent; each unset field adds no key to params.
            ActionResult result = HttpUtil.doPost("apiSportUser/getSportUserListByFilter", params);

            int count = result.getResultList() == null ? 0 : result.getResultList().size();
            // Resets the data count only when the first page is requested.
            if (page == 0) loadMoreView.setDataCount(999999);//数据没有全部加载完

            // May return null when the result has no list; the empty-list fallback covers only
            // exceptions.
            return result.getResultList();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Filter state written by the popup callbacks and read by getData; all of it persists across
     * reloads until changed.
     */
    public String productCategory;
    public String countryId;
    public String minPrice;
    public String maxPrice;
    /**
     * Starts as an empty string, the same key as the default sort option.
     */
    public String smartSort ="";
    /**
     * Replaced wholesale by the service request result, not appended to.
     */
    public List<Map<String, String>> serviceList = new ArrayList<>();
    public Map<String, String> country;
    public Map<String, String> province;
    public Map<String, String> city;
    /**
     * Replaced by the country request result; until it arrives the country popup is empty.
     */
    List<Map<String, String>> countryList = new ArrayList<>();
}
