/*
 * Drop-down menu for one diary book, built from its string map. It offers three actions: view,
 * edit, and delete. View opens the book's detail screen with every map entry as an extra. Edit is
 * offered only while "updateCount" parses to 0 or less. It asks for confirmation, then opens the
 * update screen for result. Delete asks for confirmation, posts the whole map to the server, and
 * calls OnOperListener.onDeleteSuccess only when the server reports success. Each button closes
 * the popup and clears popupWindow, so every show call builds a new window.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookUpdateActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.Map;

/**
 * 操作菜单
 */
public class DayBookManagerRightPop {

    private BaseActivity baseActivity;
    PopupWindow popupWindow;
    Map<String, String> data; // 日记本数据
    /**
     * May be null; the delete callback checks before calling it.
     */
    private OnOperListener onOperListener = null;

    public DayBookManagerRightPop(BaseActivity baseActivity, Map<String, String> data, OnOperListener onOperListener) {
        this.baseActivity = baseActivity;
        this.onOperListener = onOperListener;
        this.data = data;
    }

    /**
     * Callback for the owner to react after a confirmed server-side deletion, for example by
     * reloading its list.
     */
    public interface OnOperListener {
        void onDeleteSuccess();
    }

    public void show(View parent) {
        View popView = LayoutInflater.from(baseActivity).inflate(R.layout.day_book_manager_right_pop, null);
        popView.findViewById(R.id.btnView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // All entries of data are passed through as string extras; nothing here picks
                // specific keys.
                Intent intent = new Intent(baseActivity, DayBookInfoActivity.class);
                for (String k : data.keySet()) {
                    intent.putExtra(k, data.get(k));
                }
                baseActivity.startActivity(intent);

                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // 修改次数统计   大于0不显示修改按钮
        int updateCount = 10;
        // Integer.parseInt throws on a missing key (null) or non-numeric text, so the default of
        // 10 stays. A missing or bad count hides the edit button. "0" shows it, and "1" or more
        // hides it.
        try {
            updateCount = Integer.parseInt(data.get("updateCount"));
        } catch (Exception e) {

        }
       // The edit button and its split2 divider are hidden together, so no stray separator is left
       // in the menu.
       if(updateCount > 0) {
           popView.findViewById(R.id.btnEdit).setVisibility(View.GONE);
           popView.findViewById(R.id.split2).setVisibility(View.GONE);
       }
        popView.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;

                // 修改次数统计   大于0不允许修改
                int updateCount = 10;
                // Re-reads the same count with the same default of 10, so the click handler
                // applies the same rule as the visibility check above.
                try {
                    updateCount = Integer.parseInt(data.get("updateCount"));
                } catch (Exception e) {

                }
                if(updateCount > 0) {
                    baseActivity.showToast("您已无法修改");
                } else {
                    // The update screen opens only after the user confirms. Its result returns to
                    // baseActivity under request code 100.
                    baseActivity.showDialog("提示", "您仅有一次修改机会，确认修改吗？", new BaseActivity.onDialogClick() {

                        @Override
                        public void onClick() {
                            Intent intent = new Intent(baseActivity, DayBookUpdateActivity.class);
                            for (String k : data.keySet()) {
                                intent.putExtra(k, data.get(k));
                            }
                            baseActivity.startActivityForResult(intent, 100);
                        }
                    });
                }
            }
        });
        popView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the diary entry menu, this closes the popup before the confirm dialog is
                // shown.
                popupWindow.dismiss();
                popupWindow = null;

                baseActivity.showDialog("提示", "确定要删除此日记本吗？将会删除日记本中所有日记，请谨慎操作！", new BaseActivity.onDialogClick() {

                    @Override
                    public void onClick() {
                        // The entire book map is sent as request parameters, so every key in data
                        // reaches the server.
                        HttpUtil.doPost("apiDaybook/deleteDaybook", data, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult res) {
                                if(res.isSuccess()) {
                                    baseActivity.showToast("日记本删除成功");
                                    // Called only when the result reports success; a failure shows
                                    // the server's message instead.
                                    if (null != onOperListener) {
                                        onOperListener.onDeleteSuccess();
                                    }
                                } else {
                                    baseActivity.showToast(res.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        // A new window per show call, sized to the inflated layout.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        // Input method mode, soft-input mode and focusable let the popup take key events; focus
        // combined with outside-touchable lets a tap outside close it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置popWindow可使用键盘事件
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Anchors the menu directly below the view passed to show.
        popupWindow.showAsDropDown(parent);
    }
}
