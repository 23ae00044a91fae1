/*
 * Shows a bottom popup listing the counselors for one product and reports the tapped row back to
 * the caller. showBottomView builds the list, adapter, pull-to-refresh and popup, then shows the
 * popup and dims the activity. SmartLoadMoreView drives paging through this class's IData methods:
 * getData fetches a page of maps over HTTP, and notifyDataSet switches between the list and the
 * empty-result view. dataList is the one list that both the adapter and the load-more view read
 * and fill. Tapping a row passes its map to the listener and dismisses the popup, and dismissing
 * restores full activity opacity.
 */
package com.lorrorix.kingsuper.activity.daybook.diary.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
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

public class SelectBottomCounselorView implements IData {
    BaseActivity baseActivity;
    SimpleAdapter adapter;
    /**
     * This same instance is handed to the adapter and to SmartLoadMoreView, so it must be changed
     * in place and never reassigned.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    CustListView listView;
    View view;
    PopupWindow popupWindow;
    SmartLoadMoreView loadMoreView;
    AsyncLoader loaderUserHead = null;//加载图片
    AsyncLoader loaderImage = null;//加载图片
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as the productId parameter with every page request in getData.
     */
    String productId;

    public SelectBottomCounselorView(String productId) {
        this.productId = productId;
    }

    public interface OnSelectListener {
        void onSelect(Map<String, String> data);
    }

    /**
     * This must run before notifyDataSet or getData, since those read view, listView, baseActivity
     * and loadMoreView, which are only assigned here.
     */
    public void showBottomView(final BaseActivity baseActivity, final OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        view = LayoutInflater.from(baseActivity).inflate(R.layout.public_bottom_org_product_select_view, null);

        baseActivity.setTextView(R.id.txtTitle, "选择顾问", view);

        this.listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // loadMoreView is assigned further down, but this listener only fires on a user pull,
        // after showBottomView has finished, so it is set by then.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // The key and id arrays are matched by index: organName goes to txtOrgName and
        // counselorName to txtCounselorName.
        this.adapter = new SimpleAdapter(baseActivity, this.dataList, R.layout.public_select_counselor_list_render_corner, new String[]{"organName"
                , "counselorName"}, new int[]{R.id.txtOrgName, R.id.txtCounselorName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // The row's own map is captured here, and this same object is later handed to
                // onSelect.
                final Map<String, String> map = dataList.get(position);

                OrgStarView starView = view.findViewById(R.id.starView);
                // A missing or non-numeric valStar throws and the star view is reset to zero, so a
                // recycled row does not keep an earlier rating.
                try {
                    starView.setValue(Double.valueOf(Double.parseDouble(map.get("valStar"))));
                } catch (Exception e) {
                    starView.setValue(Double.valueOf(0d));
                }
                ImageView imgLogo = view.findViewById(R.id.imgLogo);
                // The avatar loader was created with true as its third argument, unlike the image
                // loader, which was created with false.
                loaderUserHead.displayImage(map.get("counelorImg"), imgLogo);

                // The click listener is set on every getView call, because a recycled row would
                // otherwise still hold the previous row's map.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(map);
                        }

                        // Dismissing also triggers the dismiss listener, which sets the activity
                        // alpha back to 1.
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        // The popup starts at content height, and notifyDataSet can later set a fixed height on
        // the view.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to normal dispatch inside the popup.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha(1);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable, outside-touchable and a background drawable are set together; the drawable's
        // color is fully transparent, so only the inflated layout is visible.
        popupWindow.setFocusable(true);//获得焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // The popup is shown at the bottom of the activity's decor view, and the activity is then
        // dimmed to 0.6 until onDismiss sets it back to 1.
        popupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        baseActivity.setBackgroundAlpha(0.6f);
    }

    @Override
    public void notifyDataSet() {
        // A non-null, non-empty list shows the list view, and four or more rows also fix the popup
        // height. Integer division runs first: a 1920 px screen gives 1920 / 7 = 274, then 274 * 6
        // = 1644.
        if (dataList != null && dataList.size() > 0) {
            if (dataList.size() >= 4) {
                view.getLayoutParams().height = ToolUtil.getScreentHeight(baseActivity) / 7 * 6;
            }
            listView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            view.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int startIndex) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // startIndex is sent one-based, so startIndex 0 requests pageNum "1".
            params.put("pageNum", "" + (startIndex + 1));
            params.put("productId", productId);
            ActionResult result = HttpUtil.doPost("apiCounselor/getCounselorListByProductId", params);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (final Map<String, String> map : result.getResultList()) {
                }
            }
            // No total is read from the response: on the first call, a non-empty page sets the
            // count to 999999 and an empty page sets it to 0.
            if (startIndex == 0) {
//统计数量
                if (result.getResultList() != null && result.getResultList().size() > 0) {
                    loadMoreView.setDataCount(999999);
                } else {
                    loadMoreView.setDataCount(0);
                }
            }
            // If the response has no result list, null is returned as it is; any exception,
            // including a failed request, is printed and an empty list is returned.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
