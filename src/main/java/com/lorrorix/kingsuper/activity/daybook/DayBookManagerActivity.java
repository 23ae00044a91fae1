/*
 * Lists the current user's daybooks in a pull-to-refresh list and sends the user on to the daybook
 * detail, daybook add and diary add screens. getData fetches one page from the server and flattens
 * each daybook's nested dynamic JSON into plain string keys. The adapter's getView reads those
 * keys from the shared dataList to draw each row, and SmartLoadMoreView is given the same list and
 * adapter. notifyDataSet shows or hides the list, and when the launching intent set autoDiary and
 * there is exactly one daybook, it opens diary adding for that daybook once. Successful results
 * from the add and update screens refresh the list.
 */
package com.lorrorix.kingsuper.activity.daybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;
import com.lorrorix.kingsuper.activity.daybook.view.DayBookManagerRightPop;
import com.lorrorix.kingsuper.model.sys.ActionResult;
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

public class DayBookManagerActivity extends BaseActivity {
    /**
     * Shared by the adapter and loadMoreView; each row map holds the server's fields plus
     * firstTitle and smdImgs, which getData adds.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    CustListView listView;
    View headView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    /**
     * Set from the launching intent and cleared in notifyDataSet after the single automatic jump,
     * so later refreshes don't reopen the diary screen.
     */
    boolean autoDiary = false;//是否自动新增日记


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_book_manager);
        autoDiary = getIntent().getBooleanExtra("autoDiary", false);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        // Inflated without a parent and added as the list header before loadMoreView is built.
        headView = LayoutInflater.from(this).inflate(R.layout.day_book_manager_head_view, null);
        listView = findViewById(R.id.listView);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull refresh goes through reload(), while the delete and result paths call
                // refresh().
                loadMoreView.reload();
            }
        });

        // The SimpleAdapter binds only schoolName, areaName and firstTitle. getView fills in the
        // rest of the row and attaches new listeners on every bind, because convertView can be a
        // recycled row that still shows another daybook's state.
        adapter = new SimpleAdapter(this, dataList, R.layout.day_book_manager_list_render, new String[]{"schoolName", "areaName", "firstTitle"}, new int[]{R.id.txtSchoolName, R.id.txtCountryName, R.id.txtDiaryTitle}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                setTextView(R.id.txtCount, map.get("diaryCount") + "篇", view);
                setTextView(R.id.txtCreateTime, ToolUtil.getTime("yyyy-MM-dd", map.get("createTime")), view);

                try {
                    // createTime is read as epoch milliseconds. A daybook created yesterday gives
                    // "D+1天", and one from today (0 days) gives "当天". A missing or non-numeric
                    // value makes parseLong throw, and the catch shows the placeholder instead.
                    int days = ToolUtil.daysBetween(Long.parseLong(map.get("createTime")), System.currentTimeMillis());
                    if (days > 0)
                        setTextView(R.id.txtDAddDay, "D+" + days + "天", view);
                    else
                        setTextView(R.id.txtDAddDay, "当天", view);
                } catch (Exception e) {
                    setTextView(R.id.txtDAddDay, "D+*天", view);
                }


                // Both panels are hidden first and then exactly one is shown, so a recycled row
                // never shows both.
                view.findViewById(R.id.contentResult).setVisibility(View.GONE);
                view.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                if (ToolUtil.stringIsNull(map.get("ssMyDynamic"))) {
                    view.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.contentResult).setVisibility(View.VISIBLE);
                }
                LinearLayout layout = view.findViewById(R.id.contentImageList);
                // Every image slot is reset, so a recycled row that had more images doesn't keep
                // stale ones.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setVisibility(View.GONE);
                }
                // show at most three images
                if (ToolUtil.stringNotNull(map.get("smdImgs"))) {
                    String[] imgs = map.get("smdImgs").split(",");
                    // Images fill the slots in order and stop after index 2. For example,
                    // "a,b,c,d" shows a, b and c. getChildAt(i) relies on contentImageList having
                    // at least three ImageView children.
                    for (int i = 0; i < imgs.length; i++) {
                        ImageView imgView = (ImageView) layout.getChildAt(i);
                        imgView.setVisibility(View.VISIBLE);
                        loaderImage.displayImage(imgs[i], imgView);
                        if (i == 2) {
                            break;
                        }
                    }
                }


                view.findViewById(R.id.imgJianTou).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup gets the row map. After a successful delete, the whole list
                        // reloads from the first page.
                        new DayBookManagerRightPop(DayBookManagerActivity.this, map, new DayBookManagerRightPop.OnOperListener() {
                            @Override
                            public void onDeleteSuccess() {
                                loadMoreView.refresh();
                            }
                        }).show(v);
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DayBookManagerActivity.this, DayBookInfoActivity.class);
                        // Every field of the row is copied as a string extra. The activity's own
                        // launch extras go along as JSON under orderData.
                        for (String key : map.keySet()) {
                            intent.putExtra(key, map.get(key));
                        }
                        intent.putExtra("orderData", ToolUtil.mapToJson(getIntentData()));
                        startActivity(intent);

                    }
                });

                view.findViewById(R.id.btnAddDiary).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toAddDiary(map, getIntentData());
                    }
                });


                return view;
            }
        };

        listView.addHeaderView(headView);

        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        View noDataView = getLayoutInflater().inflate(R.layout.public_article_listview_no_data, null);
        loadMoreView.setNoDataView(noDataView);

        loadMoreView.init(refreshLayout);
    }


    /**
     * Uses the same extras layout as the detail screen. Request code 100 brings the result back to
     * onActivityResult.
     */
    private void toAddDiary(Map<String, String> daybookMap, Map<String, String> daybookMapUserInfo) {
        Intent intent = new Intent(DayBookManagerActivity.this, DiaryAddActivity.class);
        for (String key : daybookMap.keySet()) {
            intent.putExtra(key, daybookMap.get(key));
        }
        intent.putExtra("orderData", ToolUtil.mapToJson(daybookMapUserInfo));
        startActivityForResult(intent, 100);
    }


    /**
     * On RESULT_CODE_ADD_SUCCESS, onActivityResult chains directly into adding a diary for the new
     * daybook.
     */
    public void toAdd(View view) {
        Intent intent = new Intent(DayBookManagerActivity.this, DayBookAddActivity.class);
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DayBookAddActivity.RESULT_CODE_ADD_SUCCESS chains straight into adding a diary with the
        // returned extras, and still reloads the list underneath.
        if (resultCode == DayBookAddActivity.RESULT_CODE_ADD_SUCCESS) {
            Intent intent = new Intent(DayBookManagerActivity.this, DiaryAddActivity.class);
            // The extras returned by the add screen are passed on unchanged, so data must not be
            // null here.
            intent.putExtras(data.getExtras());
            startActivityForResult(intent, 100);
            loadMoreView.refresh();
        } else if (resultCode == DiaryAddActivity.RESULT_CODE_ADD_SUCCESS
                || resultCode == DayBookUpdateActivity.RESULT_CODE_UPDATE_SUCCESS) {
            // Only the result code picks the branch; requestCode is not checked. Diary adds and
            // daybook updates are passed up to this activity's caller before the list reloads.
            setResult(resultCode);
            loadMoreView.refresh();
        }
    }


    @Override
    public void notifyDataSet() {
        if (dataList.size() > 0) {
            // For example, one daybook with autoDiary set opens diary adding at once. With two
            // daybooks the user chooses, and autoDiary stays set.
            if (dataList.size() == 1 && autoDiary) {
                toAddDiary(dataList.get(0), getIntentData());
                autoDiary = false;
            }
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            // An empty result hides the whole refresh layout.
            refreshLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public List getData(int pageNum) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // The server counts pages from 1 and the caller from 0, so pageNum 0 requests page
            // "1".
            param.put("pageNum", "" + (pageNum + 1));
            param.put("userId", getCurrentUserId());
            ActionResult actionResult = HttpUtil.doPost("apiDaybook/selectDaybookByUserId", param);
            // daybookList comes back as a JSON string and is turned into a list of string maps.
            actionResult.setResultList(ToolUtil.jsonToList(actionResult.getMapList().get("daybookList")));
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                    // ssMyDynamic is itself JSON. Its diaryDetails title and smdImgs are copied to
                    // top-level keys, which are the ones getView reads.
                    Map<String, String> mapSs = ToolUtil.jsonToMap(map.get("ssMyDynamic"));
                    map.put("firstTitle", ToolUtil.getFirstTitle(mapSs.get("diaryDetails")));
                    map.put("smdImgs", mapSs.get("smdImgs"));
                }
            }
            // The total count is set only from the first page's size.
            if (pageNum == 0) {
                loadMoreView.setDataCount(actionResult.getResultList().size());
            }
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }


}
