/*
 * Shows a bottom popup listing the current user's orders, filtered by fixed status values, and
 * reports the tapped order back to the caller. showBottomView builds the list, adapter,
 * pull-to-refresh and popup, and SmartLoadMoreView drives paging through getData and
 * notifyDataSet. getData adds derived keys to each order map (statusStr, groupId, groupMoney), and
 * the adapter reads them. getView picks one of three row layouts from productType and from whether
 * organName or spRealName is present. Tapping a row passes its map to the listener and dismisses
 * the popup, which restores full activity opacity.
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
import com.lorrorix.kingsuper.model.Order;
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

public class SelectBottomProductView implements IData {
    BaseActivity baseActivity;
    SimpleAdapter adapter;
    /**
     * The adapter and SmartLoadMoreView share this instance, so it is filled in place and must not
     * be reassigned.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    CustListView listView;
    View view;
    PopupWindow popupWindow;
    SmartLoadMoreView loadMoreView;
    /**
     * Avatars and logos use loaderUserHead in getView, and product images use loaderImage.
     */
    AsyncLoader loaderUserHead = null;//加载图片
    AsyncLoader loaderImage = null;//加载图片
    private SmartRefreshLayout refreshLayout;

    public interface OnSelectListener {
        void onSelect(Map<String, String> data);
    }

    /**
     * This must run before notifyDataSet or getData, because they read view, listView,
     * baseActivity and loadMoreView, which are set here.
     */
    public void showBottomView(final BaseActivity baseActivity, final OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        view = LayoutInflater.from(baseActivity).inflate(R.layout.public_bottom_org_product_select_view, null);

        this.listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The listener only fires on a user pull, after loadMoreView has been assigned below.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // groupMoney is not a server field: getData computes it before the rows are bound.
        this.adapter = new SimpleAdapter(baseActivity, this.dataList, R.layout.public_select_product_list_render_corner, new String[]{"organName"
                , "productTitle", "groupMoney"}, new int[]{R.id.txtOrgName, R.id.txtProductTitle, R.id.txtGroupMoney}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);

                // Both optional sections are hidden on every bind, because rows are recycled; each
                // branch below shows only the section it fills.
                view.findViewById(R.id.contentOrg).setVisibility(View.GONE);
                view.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);
                baseActivity.setTextView(R.id.txtApplyMoneyTip, "金额：", view);
                // productType "2" shows the org section with the root org name, the title and the
                // formatted productPrice.
                if (map.get("productType") != null && map.get("productType").equals("2")) {
                    view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                    baseActivity.setTextView(R.id.txtRootOrgName, map.get("organName"), view);

                    baseActivity.setTextView(R.id.txtGoodsName2, map.get("productTitle"), view);
                    baseActivity.setTextView(R.id.txtProductTitle, map.get("productTitle"), view);
                    baseActivity.setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(map.get("productPrice")), view);
                } else {
                    // A row with no organName but a spRealName puts spRealName in the org-name
                    // slot and fills the service time (suffixed "/次"), the description and the
                    // price. It shows the product activity section instead of the org section.
                    if (ToolUtil.stringIsNull(map.get("organName")) && ToolUtil.stringNotNull(map.get("spRealName"))) {
                        baseActivity.setTextView(R.id.txtOrgName, map.get("spRealName"), view);
                        baseActivity.setTextView(R.id.txtRootOrgName, "", view);
                        baseActivity.setTextView(R.id.txtGoodsName2, map.get("productTitle"), view);
                        baseActivity.setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS(map.get("productServiceTime")) + "/次", view);
                        baseActivity.setTextView(R.id.txtDescription, map.get("productDescription"), view);
                        baseActivity.setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName(map.get("productPrice")), view);
                        view.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                        baseActivity.setTextView(R.id.txtRootOrgName, "", view);
                        baseActivity.setTextView(R.id.txtGoodsName2, "", view);
                        baseActivity.setTextView(R.id.txtApplyMoney, "", view);
                    }
                }

                // Both buy-count views get the same text, because either section may be the
                // visible one.
                baseActivity.setTextView(R.id.txtBuyCount2, "×" + map.get("buyCount"), view);
                baseActivity.setTextView(R.id.txtBuyCount, "×" + map.get("buyCount"), view);

                ImageView imgOrgLogo = view.findViewById(R.id.imgOrgLogo);
                // The logo uses spUserImg when it is non-empty and otherwise falls back to
                // organLogo.
                if (ToolUtil.stringNotNull(map.get("spUserImg"))) {
                    loaderUserHead.displayImage(map.get("spUserImg"), imgOrgLogo);
                } else {
                    loaderUserHead.displayImage(map.get("organLogo"), imgOrgLogo);
                }

                ImageView imgProductLogo = view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage(map.get("productLogo"), imgProductLogo);

                // The listener is set again on each bind so that the captured map always matches
                // the row's current position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(map);
                        }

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

        // The popup starts at content height, and notifyDataSet sets a fixed height of six
        // sevenths of the screen once there are four or more rows.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Dismissing by the cancel button, by a row tap or by an outside touch all run this
        // listener and undo the 0.6 dimming.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha(1);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);//获得焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        popupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        baseActivity.setBackgroundAlpha(0.6f);
    }

    /**
     * With no rows, the list is hidden and the no-result view is shown.
     */
    @Override
    public void notifyDataSet() {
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
            // startIndex is sent one-based as pageNum, so 0 becomes "1"; status and payStatus are
            // fixed filters, and userId comes from the activity.
            params.put("pageNum", "" + (startIndex + 1));
            params.put("status", "4");
            params.put("payStatus", "1");
            params.put("userId", baseActivity.getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiOrder/getOrderStatusListByUserId", params);
            // The first call always sets the count to 999999, even when the page comes back empty.
            if (startIndex == 0) {
//统计数量
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (final Map<String, String> map : result.getResultList()) {
                    // groupId copies orderHeaderId, so callers of onSelect can read either key.
                    map.put("statusStr", Order.getStatusName(map.get("status"), map.get("payStatus")));
                    map.put("groupId", map.get("orderHeaderId"));

                    // groupMoney is money minus payMoney: for example, "5000" and "2000" give
                    // 3000, which is formatted and prefixed with "￥". A missing or non-numeric
                    // value throws, and the catch below then drops the whole page.
                    long cost = (Long.parseLong(map.get("money")) - Long.parseLong(map.get("payMoney")));
                    map.put("groupMoney", "￥" + ToolUtil.getMoneyName(cost));
                }
            }
            // A null result list is returned as null; any exception is printed and an empty list
            // is returned instead.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
