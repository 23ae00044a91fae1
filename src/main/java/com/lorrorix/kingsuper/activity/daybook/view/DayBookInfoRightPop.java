/*
 * Drop-down menu for one diary entry, built from its string map. It offers three actions: toggle
 * privacy, edit, and delete. show inflates the layout, sets the privacy button's label from data's
 * "isPrivate", wires the three buttons and anchors a new PopupWindow under the given view. Each
 * button closes the popup and clears the popupWindow field, so every show call builds a fresh
 * window. Privacy and delete post to the server with the current user id and the entry's "smdId".
 * On success they refresh the activity's loadMoreView, and on failure they toast the server
 * message.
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
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DayBookInfoRightPop {

    /**
     * Typed as DayBookInfoActivity rather than BaseActivity because the callbacks reach its
     * loadMoreView field.
     */
    private DayBookInfoActivity baseActivity;
    PopupWindow popupWindow;
    Map<String, String> data;

    public DayBookInfoRightPop(DayBookInfoActivity baseActivity, Map<String, String> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    public void show(View parent) {
        View popView = LayoutInflater.from(baseActivity).inflate(R.layout.day_book_info_right_pop, null);
        // "isPrivate" equal to "0" shows the cancel-privacy label. Any other value, a missing key
        // or a null map shows the set-privacy label.
        if (null != data && null != data.get("isPrivate") && data.get("isPrivate").equals("0")) {
            baseActivity.setTextView(R.id.btnSiMi, "取消私密", popView);
        } else {
            baseActivity.setTextView(R.id.btnSiMi, "设为私密", popView);
        }
        popView.findViewById(R.id.btnSiMi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", baseActivity.getCurrentUserId());
                params.put("smdId", data.get("smdId"));
                // The flag sent is the opposite of the current one: "0" sends "1", and anything
                // else sends "0". The label chosen above follows the same rule.
                if (null != data && null != data.get("isPrivate") && data.get("isPrivate").equals("0")) { // 取消私密
                    params.put("isPrivate", "1");
                } else { // 设置私密
                    params.put("isPrivate", "0");
                }
                HttpUtil.doPost("apiDiary/setDiaryPrivate", params, new OnHttpResultListener("正在处理，请稍后...") {

                    @Override
                    public void onResult(ActionResult res) {
                        if (res.isSuccess()) {
                            baseActivity.showToast("设置成功");
                            baseActivity.loadMoreView.refresh();
                        } else {
                            baseActivity.showToast(res.getMessage());
                        }
                    }

                });
                // The popup closes right after the post is issued. The result listener touches
                // only the activity, so it does not depend on the popup still existing.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popView.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Every entry of data is copied as a string extra, plus "update" = "true". The
                // result comes back to the activity under request code 100.
                Intent intent = new Intent(baseActivity, DiaryAddActivity.class);
                for (String k : data.keySet()) {
                    intent.putExtra(k, data.get(k));
                }
                intent.putExtra("update", "true");
                baseActivity.startActivityForResult(intent, 100);

                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for the dialog's confirm callback. The popup itself is closed
                // right after the dialog is shown, before the user answers.
                baseActivity.showDialog("提示", "确定要删除吗？", new BaseActivity.onDialogClick() {

                    @Override
                    public void onClick() {
                        // A new map carrying only userId and smdId is posted, not the whole entry
                        // map.
                        Map<String, String> data2 = new HashMap<>();
                        data2.put("userId", baseActivity.getCurrentUserId());
                        data2.put("smdId", data.get("smdId"));
                        HttpUtil.doPost("apiDiary/delDiary", data2, new OnHttpResultListener("正在删除，请稍后...") {
                            @Override
                            public void onResult(ActionResult res) {
                                if (res.isSuccess()) {
                                    baseActivity.showToast("删除成功");
                                    baseActivity.loadMoreView.refresh();
                                } else {
                                    baseActivity.showToast(res.getMessage());
                                }
                            }
                        });
                    }
                });

                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        // WRAP_CONTENT in both directions sizes the window to the inflated layout.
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

        // Shows the window below the anchor view passed to show.
        popupWindow.showAsDropDown(parent);
    }
}
