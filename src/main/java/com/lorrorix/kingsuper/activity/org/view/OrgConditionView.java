/*
 * Builds a bar of tabs, equal or weighted, where each tab opens a drop-down popup below the bar.
 * initBarItems makes one tab per label. A tap asks the inherited onConditionListener for that
 * tab's popup content and, if any is returned, show wraps it in a popup that reaches from the
 * anchor's bottom edge to the bottom of the screen. Each tab's arrow image carries a tag, set by
 * setMenuTitle, that marks whether the tab shows a real choice; show and the dismiss listener read
 * it to pick the arrow image. Every constructor casts the context, so it must be a BaseActivity.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.condition.BaseCondition;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustPopupWindow;

public class OrgConditionView extends BaseCondition {

    public OrgConditionView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
        initView();
    }


    public OrgConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        baseActivity = (BaseActivity) context;
        initView();
    }

    public OrgConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;
        initView();
    }

    /**
     * Creates the bar at full width and 40dp high, with layout params for a LinearLayout parent.
     */
    public static OrgConditionView newInstance(BaseActivity baseActity) {
        OrgConditionView obj = new OrgConditionView(baseActity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(baseActity, 40f));
        obj.setLayoutParams(layoutParams);
        return obj;
    }


    LinearLayout contentBarList;
    EditText txtPriceMin, txtPriceMax;
    String[] barItems = null;
    CustPopupWindow popupWindow = null;
    View popLayout = null;
    BaseActivity baseActivity;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.org_condition_view_bar, this);
        contentBarList = (LinearLayout) findViewById(R.id.contentBarList);
    }

    private void deleteChar(EditText edit) {
        int index = edit.getSelectionStart();
        edit.getText().delete(index - 1, index);
    }

    /**
     * Gives every tab weight 1, so the tabs share the width equally.
     */
    public OrgConditionView initBarItems(String[] barItems) {
        int[] weights = new int[barItems.length];
        for (int i = 0; i < barItems.length; i++) {
            weights[i] = 1;
        }
        return initBarItems(barItems, weights);
    }

    /**
     * 本方法为弹出点击
     *
     * @param i
     */
    public void showPop(int i) {
        // Opens tab i's popup by simulating a tap, so it takes the same listener path as a real
        // tap.
        contentBarList.getChildAt(i).performClick();
    }

    /**
     * weights needs at least as many entries as barItems. Each tab gets zero width plus its
     * weight, so the tabs split the bar in proportion; for example, weights {1, 2} give one third
     * and two thirds.
     */
    public OrgConditionView initBarItems(String[] barItems, int[] weights) {
        this.barItems = barItems;
        contentBarList.removeAllViews();
        for (int i = 0; i < barItems.length; i++) {
            final View v = LayoutInflater.from(getContext()).inflate(R.layout.org_condition_view_bar_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weights[i]));
            final int position = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    View popContent = null;
                    // Any exception from the listener, including a null listener, is printed and
                    // treated as no popup, so the tap then does nothing.
                    try {
                        popContent = onConditionListener.getPopContent(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (popContent != null) {
                        // view and v are the same tapped tab, passed as both the anchor and the
                        // title view.
                        show(baseActivity, view, popContent, v, position);
                    }
                }
            });
            ((TextView) v.findViewById(R.id.txtDesc)).setText(barItems[i]);
            contentBarList.addView(v);
        }
        return this;
    }

    /**
     * Only call this while a popup is open, because the field is set to null after every dismiss.
     */
    public void hide() {
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Sets tab index's label and its arrow tag. The tag is 1 for a real choice and 0 when the name
     * is blank, equals the tab's default label, or is the fixed 全部服务 text. The tag then decides
     * the arrow image the next time show or the dismiss listener runs.
     */
    public void setMenuTitle(int index, String name) {
        TextView txt = (TextView) contentBarList.getChildAt(index).findViewById(R.id.txtDesc);
        ImageView imgJianTou = (ImageView) contentBarList.getChildAt(index).findViewById(R.id.imgJianTou);
        imgJianTou.setTag(1);
        if (ToolUtil.stringIsNull(name)) {
            name = barItems[index];
        }
        if (name.equals(barItems[index]) || name.equals("全部服务")) {
            imgJianTou.setTag(0);
        }
        txt.setText(name);
    }

    @SuppressLint("WrongConstant")
    public void show(BaseActivity baseActivity, final View anchor, View contentPop, View titleView, final int index) {
        final ImageView imgJianTou = (ImageView) titleView.findViewById(R.id.imgJianTou);
        contentPop.setTag(this);
        this.baseActivity = baseActivity;
        final int pos[] = new int[2];
        // The popup height is the screen height minus the anchor's bottom on screen. For example,
        // a screen height of 1920 with an anchor top of 300 and an anchor height of 120 gives
        // 1500.
        anchor.getLocationOnScreen(pos);
        popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.org_condition, null);
        ViewGroup contentLayout = (ViewGroup) popLayout.findViewById(R.id.contentPop);
        contentLayout.addView(contentPop);

        popupWindow = new CustPopupWindow(baseActivity, popLayout, LinearLayout.LayoutParams.MATCH_PARENT, ToolUtil.getScreentHeight(baseActivity) - pos[1] - anchor.getHeight());
        // A tap on the popup's outer layout dismisses it and clears the field.
        popLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the popup's normal processing.
                return false;
            }
        });
        // On dismiss the arrow points down again: blue when the tab holds a choice (tag 1), gray
        // otherwise.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (imgJianTou.getTag() != null && (int) imgJianTou.getTag() == 1) {
                    imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3_blue));
                } else {
                    imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3));
                }
            }
        });

        // Focusability is set before showAsDropDown so that it applies to this showing.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchor);
        // While the popup is open the arrow is blue: it keeps pointing down if the tab holds a
        // choice and points up otherwise.
        if (imgJianTou.getTag() != null && (int) imgJianTou.getTag() == 1) {
            imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3_blue));
        } else {
            imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_3_blue));
        }
    }

}
