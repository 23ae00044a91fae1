/*
 * Lets the user pick an area from three linked columns: countries, then the chosen country's
 * provinces, then the chosen province's cities. Each level is fetched with the parent's id as pid.
 * Loading runs from loadCountry through initCountry, setCountry, initProvince and setProvince.
 * Each step fills shared lists read by the row views and adapterRight, and per-index caches let a
 * repeated pick skip its request. Picking a city, or a "全部" entry, reports the country, province
 * and city maps to OnAreaSelectListener and hides the panel. Hot areas of the chosen country load
 * alongside.
 */
package com.lorrorix.kingsuper.activity.org.view.condition;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AreaConditionView extends BaseCondition
{


    BaseActivity baseActivity;
    ListView listViewRight;
    LinearLayout contentAreaList;
    LinearLayout contentCountryList;

    SimpleAdapter adapterRight;
    List<Map<String, String>> hotList = new ArrayList<>();
    List<Map<String, String>> countryList = new ArrayList<>();
    /**
     * adapterRight wraps this exact list object, so the list is only cleared and refilled, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    List<Map<String, String>> currentCityList = new ArrayList<>();
    /**
     * Provinces of the selected country, with "全部" inserted at index 0 by initProvince, so row
     * tags and city-cache keys count from that entry.
     */
    List<Map<String, String>> currentProvinceList = new ArrayList<>();
    /**
     * Province lists cached by country index. This cache is cleared only when initCountry rebuilds
     * the country rows.
     */
    Map<Integer, List<Map<String, String>>> rightListMap1 = new HashMap<>();
    /**
     * City lists cached by province row index. initProvince clears this cache, so it lasts only
     * while one country stays selected.
     */
    Map<Integer, List<Map<String, String>>> rightListMap = new HashMap<>();
    /**
     * The selected country and province. The response callbacks also compare these maps by
     * identity to drop replies meant for an earlier choice.
     */
    Map<String, String> country;
    Map<String, String> province;
    private OnAreaSelectListener onAreaSelectListener;

    public void setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener)
    {
        this.onAreaSelectListener = onAreaSelectListener;
    }

    /**
     * Only this constructor casts the context to BaseActivity and builds the view; the attribute
     * constructors do neither.
     */
    public AreaConditionView(Context context)
    {
        super(context);
        this.baseActivity = (BaseActivity) context;
        initView();
    }

    public AreaConditionView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AreaConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.org_condition_view_area, this);
        contentAreaList = findViewById(R.id.contentAreaList);
        contentCountryList = findViewById(R.id.contentCountryList);
        loadCountry();
        listViewRight = findViewById(R.id.listViewRight);
        // Each row shows the city map's "name" in txtDesc.
        adapterRight = new SimpleAdapter(baseActivity, currentCityList, R.layout.public_select_base_info_list_render, new String[]{"name"}, new int[]{R.id.txtDesc})
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = currentCityList.get(position);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (onAreaSelectListener != null)
                        {
                            // The "全部" city row has no id, so before it is reported it gets id "0"
                            // and the country's name. This changes the map inside currentCityList,
                            // so that row shows the country name if it is redrawn.
                            if (ToolUtil.stringIsNull(map.get("id")))
                            {
                                map.put("id", "0");
                                map.put("name", country.get("name"));
                            }
                            onAreaSelectListener.onSelect(country, province, map);
                        }
                        Iterator<String> iterator = map.keySet().iterator();
                        Intent intent = new Intent();
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            intent.putExtra(key, map.get(key));
                        }
                        // Hides the panel whether or not a listener is set.
                        getOrgConditionView().hide();
                    }
                });
                return view;
            }
        };
        listViewRight.setAdapter(adapterRight);
    }


    /**
     * 加载热门城市
     */
    private void loadHotCity()
    {
        // Hot areas are requested at level "3" under the selected country's id, so country must
        // already be set. setCountry calls this only after provinces are ready.
        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        params.put("pid", country.get("id"));
        params.put("langType", "zh_CN");
        HttpUtil.doPost("apiSysArea/findHotAreaList", params, new OnHttpResultListener()
        {
            @Override
            public void onResult(ActionResult result)
            {
                if (result.isSuccess())
                {
                    // Each successful reply rebuilds contentHot from scratch and labels each item
                    // with its "areaName".
                    AutoLinefeedLayout contentHot = findViewById(R.id.contentHot);
                    contentHot.removeAllViews();
                    hotList = result.getResultList();
                    for (int i = 0; i < hotList.size(); i++)
                    {
                        final Map<String, String> map = hotList.get(i);
                        View view = baseActivity.getLayoutInflater().inflate(R.layout.article_search_content_info_item, null);
                        setTextView(R.id.txtDesc, map.get("areaName"), view);
                        view.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Iterator<String> iterator = map.keySet().iterator();
                                Intent intent = new Intent();
                                while (iterator.hasNext())
                                {
                                    String key = iterator.next();
                                    intent.putExtra(key, map.get(key));
                                }
                            }
                        });
                        contentHot.addView(view);
                    }
                } else
                {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 加载国家列表
     */
    private void loadCountry()
    {
        Map<String, String> params = new HashMap<>();
        // Countries are fetched at level 1 under pid "1". On failure only the server message is
        // shown, and the columns stay empty.
        params.put("pid", "1");
        params.put("level", "1");
        HttpUtil.doPost("apiSysArea/findByPidAndLevel", params, new OnHttpResultListener()
        {
            @Override
            public void onResult(ActionResult result)
            {
                if (result.isSuccess())
                {
                    countryList = result.getResultList();
                    AreaConditionView.this.initCountry();
                } else
                {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 初始化国家列表
     */
    private void initCountry()
    {
        // Clearing the province cache here keeps its country indexes in step with the rebuilt
        // countryList.
        this.rightListMap1.clear();
        this.currentProvinceList.clear();
        contentCountryList.removeAllViews();
        if (countryList != null && countryList.size() > 0)
        {
            for (int i = 0; i < countryList.size(); i++)
            {
                Map<String, String> map = countryList.get(i);
                View view = baseActivity.getLayoutInflater().inflate(R.layout.public_select_area_country_left_item, null);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AreaConditionView.this.setCountry(v);
                    }
                });
                setTextView(R.id.txtDesc, map.get("name"), view);
                // The tag is the row's position in countryList, which setCountry(View) reads back.
                view.setTag(i);
                contentCountryList.addView(view);
            }
            // The first country is selected automatically, which goes on to load its provinces.
            setCountry(0);
        }
    }

    /**
     * 初始化省份列表，首项为“全部”
     */
    private void initProvince()
    {
        this.rightListMap.clear();
        this.currentCityList.clear();
        // Inserting at 0 shifts every server province down by one: [A, B] becomes [全部, A, B], with
        // A tagged 1. The caches store lists without this entry, so it is added exactly once per
        // rebuild.
        currentProvinceList.add(0, ToolUtil.createMap("name", "全部"));
        contentAreaList.removeAllViews();
        if (currentProvinceList != null && currentProvinceList.size() > 0)
        {
            for (int i = 0; i < currentProvinceList.size(); i++)
            {
                Map<String, String> map = currentProvinceList.get(i);
                View view = baseActivity.getLayoutInflater().inflate(R.layout.public_select_area_province_left_item, null);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AreaConditionView.this.setProvince(v);
                    }
                });
                setTextView(R.id.txtDesc, map.get("name"), view);
                view.setTag(i);
                contentAreaList.addView(view);
            }
            // The literal boxes to the Integer overload, not the View one, so this selects the
            // first province after "全部" and loads its cities; a country without provinces
            // selects none and lists no cities.
            if (currentProvinceList.size() > 1)
                setProvince(1);
            else
                adapterRight.notifyDataSetChanged();
        }
    }

    public void setCountry(View view)
    {
        // The tag set in initCountry is the country index, so this unboxes it and delegates.
        int index = (int) view.getTag();
        setCountry(index);
    }

    public void setProvince(View view)
    {
        int index = (int) view.getTag();
        // Row 0 is the "全部" entry. It is reported at once with the country's name as the city and
        // id "0", and the panel is hidden before the listener runs.
        if (index == 0)
        {
            Map<String, String> provinceMap = currentProvinceList.get(index);
            // This map holds "全部" under an empty-string key; only id and name are added for the
            // listener.
            Map<String, String> cityMap = ToolUtil.createMap("", "全部");
            getOrgConditionView().hide();
            if (onAreaSelectListener != null)
            {
                cityMap.put("id", "0");
                cityMap.put("name", country.get("name"));
                onAreaSelectListener.onSelect(country, provinceMap, cityMap);
            }
        } else
        {
            // The int is boxed to reach the private Integer overload.
            setProvince(index);
        }
    }

    /**
     * 设置国家信息
     */
    private void setCountry(final int index)
    {
        this.country = countryList.get(index);
        // Only the row at index is drawn as selected, with blue text, a visible split line and a
        // white background; every other row is reset.
        for (int i = 0; i < contentCountryList.getChildCount(); i++)
        {
            View view = contentCountryList.getChildAt(i);
            view.setBackgroundColor(getResources().getColor(R.color.bg_bottom_btn));
            view.findViewById(R.id.split).setVisibility(GONE);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            txtDesc.setTextColor(getResources().getColor(R.color.black_text));
            if (index == i)
            {
                txtDesc.setTextColor(getResources().getColor(R.color.blue_text));
                view.findViewById(R.id.split).setVisibility(VISIBLE);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        // A cached non-empty province list skips the request; a cached empty list is requested
        // again.
        List<Map<String, String>> list = rightListMap1.get(index);
        if (list != null && list.size() > 0)
        {

            this.currentProvinceList.clear();
            this.currentProvinceList.addAll(list);
            initProvince();
            loadHotCity();
        } else
        {
            Map<String, String> params = new HashMap<>();
            // Captured so the reply can tell whether the user has switched country in the
            // meantime.
            final Map<String, String> requestedCountry = countryList.get(index);
            params.put("pid", countryList.get(index).get("id"));
            params.put("level", "2");
            params.put("langType", "zh_CN");
            HttpUtil.doPost("apiSysArea/findByPidAndLevel", params, new OnHttpResultListener()
            {
                @Override
                public void onResult(ActionResult result)
                {
                    if (result.isSuccess())
                    {
                        // The result is cached under the captured index, then, if that country is
                        // still selected, copied into currentProvinceList before the rows are rebuilt.
                        AreaConditionView.this.rightListMap1.put(index, result.getResultList());
                        // This is an identity test: a later setCountry assigns another map, so a
                        // stale reply only fills the cache.
                        if (AreaConditionView.this.country != requestedCountry) return;
                        AreaConditionView.this.currentProvinceList.clear();
                        AreaConditionView.this.currentProvinceList.addAll(rightListMap1.get(index));
                        AreaConditionView.this.initProvince();
                        loadHotCity();
                    } else
                    {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    private void setProvince(final Integer index)
    {
        // index counts from the "全部" row, matching the row tags, so index 1 is the first province
        // from the server.
        province = currentProvinceList.get(index);
        for (int i = 0; i < contentAreaList.getChildCount(); i++)
        {
            View view = contentAreaList.getChildAt(i);
            view.setBackgroundColor(getResources().getColor(R.color.bg_background));
            view.findViewById(R.id.split).setVisibility(GONE);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            txtDesc.setTextColor(getResources().getColor(R.color.black_text));
            // The Integer index is unboxed here, so the comparison is by value. The selected row
            // differs only in its blue text; its background and split line match the others.
            if (index == i)
            {
                txtDesc.setTextColor(getResources().getColor(R.color.blue_text));
                view.findViewById(R.id.split).setVisibility(GONE);
                view.setBackgroundColor(getResources().getColor(R.color.bg_background));
            }
        }

        // Once any province is chosen, contentList replaces the default panel.
        findViewById(R.id.contentDefault).setVisibility(GONE);
        findViewById(R.id.contentList).setVisibility(VISIBLE);
        List<Map<String, String>> list = rightListMap.get(index);
        if (list != null && list.size() > 0)
        {
            currentCityList.clear();
            // The city list also starts with a "全部" entry. It has no id and is handled in the row
            // click.
            currentCityList.add(ToolUtil.createMap("name", "全部"));
            currentCityList.addAll(list);
            adapterRight.notifyDataSetChanged();

        } else
        {
            Map<String, String> params = new HashMap<>();
            // While the request runs, currentCityList still holds the previous province's rows.
            final Map<String, String> requestedProvince = province;
            params.put("pid", currentProvinceList.get(index).get("id"));
            params.put("level", "3");
            params.put("langType", "zh_CN");
            HttpUtil.doPost("apiSysArea/findByPidAndLevel", params, new OnHttpResultListener()
            {
                @Override
                public void onResult(ActionResult result)
                {
                    if (result.isSuccess())
                    {
                        // Unlike the country reply, a stale city reply is dropped before caching,
                        // so that province is fetched again next time.
                        if (AreaConditionView.this.province != requestedProvince) return;
                        AreaConditionView.this.rightListMap.put(index, result.getResultList());
                        AreaConditionView.this.currentCityList.clear();
                        AreaConditionView.this.currentCityList.add(ToolUtil.createMap("name", "全部"));
                        AreaConditionView.this.currentCityList.addAll(rightListMap.get(index));
                        adapterRight.notifyDataSetChanged();
                    } else
                    {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * city is either a map from the server or, for "全部", a map with id "0" and the country's name.
     */
    public interface OnAreaSelectListener
    {
        void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city);
    }
}
