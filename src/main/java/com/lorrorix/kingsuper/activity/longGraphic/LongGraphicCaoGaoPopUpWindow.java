/*
 * Shows a full-screen popup over the activity listing locally saved drafts, newest first, each
 * with a formatted creation time. In normal mode, tapping a row closes the popup and passes that
 * row's map to the listener. In edit mode, tapping rows toggles their positions in selectIndex,
 * shown as check icons, and the selected drafts can be deleted together after a confirmation
 * dialog. A single row can also be deleted on its own. selectIndex stores positions into dataList,
 * so every change to dataList must shift or clear those positions.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.LongGraphicLocalModel;
import com.lorrorix.kingsuper.service.LongGraphicLocalModelService;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LongGraphicCaoGaoPopUpWindow {
    /**
     * Created anew by each show(View) call, and set to null when a row is picked in normal mode.
     */
    PopupWindow popupWindow;
    private OnItemSelectListener onItemSelectListener;
    ListView listView;
    LongGraphicLocalModelService longGraphicLocalModelService;
    /**
     * Row maps keyed by column name; the batch-delete handler refills this same list in place
     * because the adapter holds a reference to it.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    boolean showOper = false;
    /**
     * Positions into dataList of the checked rows; they are passed as Integer objects so
     * remove(Object) drops that value instead of the element at that position.
     */
    List<Integer> selectIndex = new ArrayList<>();
    Button btnSelectAll;
    LongGraphicAddActivity baseActivity;

    public LongGraphicCaoGaoPopUpWindow(LongGraphicAddActivity baseActivity,OnItemSelectListener onItemSelectListener) {
        this.baseActivity = baseActivity;
        this.onItemSelectListener = onItemSelectListener;
        longGraphicLocalModelService = new LongGraphicLocalModelService(baseActivity);
    }

    public void show() {
        dataList = longGraphicLocalModelService.findAll(LongGraphicLocalModel.class,"createTime desc");
        for (Map<String, String> stringStringMap : dataList) {
            // Adds the display-only key createTimeStr, formatted as yyyy-MM-dd HH:mm from the
            // stored createTime, which the adapter binds to txtCreateTime.
            stringStringMap.put("createTimeStr",ToolUtil.timeToStr(stringStringMap.get("createTime"),"yyyy-MM-dd HH:mm"));
        }
        final View view = LayoutInflater.from(baseActivity).inflate(R.layout.day_book_diary_add_caogao_list_view, null);
        btnSelectAll =  (Button)view.findViewById(R.id.btnSelectAll);
        listView =  (ListView)view.findViewById(R.id.listView);
        // With no drafts, only btnCancel gets a listener (inside show(View)); the adapter stays
        // null and the edit, select and delete buttons get no handlers.
        if (dataList==null || dataList.size()<=0) {
            listView.setVisibility(View.GONE);
            view.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            show(view);
            return;
        }
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.day_book_diary_add_caogao_list_view_render, new String[]{"title", "createTimeStr"}, new int[]{R.id.txtDiaryTitle,R.id.txtCreateTime}) {
            @Override
            public View getView (final int index, View convertView, ViewGroup parent) {
                View view = super.getView(index, convertView, parent);
                final Map map = dataList.get(index);
                // Both check icons are hidden first because convertView may be a recycled row that
                // showed one; the edit-mode block below then shows at most one of them.
                view.findViewById(R.id.imgCheckNo).setVisibility(View.GONE);
                view.findViewById(R.id.imgCheckYes).setVisibility(View.GONE);
                view.findViewById(R.id.imgCheckNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectIndex.contains(new Integer(index))) {
                            selectIndex.remove(new Integer(index));
                        } else {
                            selectIndex.add(new Integer(index));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                view.findViewById(R.id.imgCheckNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectIndex.contains(new Integer(index))) {
                            selectIndex.remove(new Integer(index));
                        } else {
                            selectIndex.add(new Integer(index));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                view.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Builds a model from the row map only to read its id, and deletes the
                            // stored record before touching the list, so a thrown exception leaves
                            // the list and selection unchanged and only shows the failure toast.
                            longGraphicLocalModelService.delete(new LongGraphicLocalModel(dataList.get(index)).getLongGraphicLocalModelId());
                            dataList.remove(index);
                            selectIndex.remove(new Integer(index));
                            // Shifts later selected positions down by one to match the removal;
                            // e.g. with selection [1, 4] and row 2 deleted, it becomes [1, 3], so
                            // the check still marks the same draft.
                            for (int i = 0; i < selectIndex.size(); i++) {
                                if (selectIndex.get(i) > index) {
                                    selectIndex.set(i, selectIndex.get(i) - 1);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            baseActivity.showToast("删除成功");
                        }catch (Exception e) {
                            e.printStackTrace();
                            baseActivity.showToast("删除失败");
                        }
                    }
                });
                // Outside edit mode neither icon is shown; inside it, the selected state picks
                // which icon is visible.
                if (showOper) {
                    if (selectIndex.contains(new Integer(index))) {
                        view.findViewById(R.id.imgCheckYes).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.imgCheckNo).setVisibility(View.VISIBLE);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a row tap toggles its selection like the check icon;
                        // otherwise it dismisses the popup and hands the map captured at bind time
                        // to the listener.
                        if (showOper) {
                            if (selectIndex.contains(new Integer(index))) {
                                selectIndex.remove(new Integer(index));
                            } else {
                                selectIndex.add(new Integer(index));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            popupWindow.dismiss();
                            popupWindow = null;
                            if (onItemSelectListener != null) {
                                onItemSelectListener.onSelect(map);
                            }
                        }

                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        view.findViewById(R.id.btnBianJi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws rows so the check icons appear, swaps the edit and cancel buttons, and
                // reveals the bottom bar holding the select-all and delete buttons.
                showOper = true;
                adapter.notifyDataSetChanged();
                view.findViewById(R.id.btnBianJi).setVisibility(View.GONE);
                view.findViewById(R.id.btnQuXiao).setVisibility(View.VISIBLE);
                view.findViewById(R.id.contentBottom).setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.btnQuXiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode keeps selectIndex, so entering it again shows the same checks.
                showOper = false;
                adapter.notifyDataSetChanged();
                view.findViewById(R.id.btnQuXiao).setVisibility(View.GONE);
                view.findViewById(R.id.btnBianJi).setVisibility(View.VISIBLE);
                view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
            }
        });
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is the toggle state: while it shows the first label, each
                // position 0 to size-1 not already present is added, so no duplicates occur;
                // otherwise the selection is cleared.
                if (btnSelectAll.getText().toString().equals("全选")) {
                    btnSelectAll.setText("反选");
                    for (int i = 0; i < dataList.size(); i++) {
                        if (!selectIndex.contains(new Integer(i))) {
                            selectIndex.add(new Integer(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    btnSelectAll.setText("全选");
                    selectIndex.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.btnDeleteAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a toast is shown and no dialog opens.
                if (selectIndex.size() <= 0) {
                    baseActivity.showToast("请选择要删除的日记草稿");
                    return;
                }
                baseActivity.showDialog("提示", "确定要删除已选择的日记草稿？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        // Every selected draft is deleted by id while dataList is still untouched,
                        // so the stored positions still point at the right maps and their order
                        // does not matter.
                        for (int i = 0; i < selectIndex.size(); i++) {
                            Map<String, String> map = dataList.get(selectIndex.get(i));
                            LongGraphicLocalModel longGraphicLocalModel = new LongGraphicLocalModel(map);
                            longGraphicLocalModelService.delete(longGraphicLocalModel.getLongGraphicLocalModelId());
                        }
                        // Reloads from storage into the same list object rather than removing
                        // entries by position, and adds createTimeStr again because the fresh maps
                        // lack it.
                        dataList.clear();
                        dataList.addAll(longGraphicLocalModelService.findAll(LongGraphicLocalModel.class,"createTime desc"));
                        for (Map<String, String> stringStringMap : dataList) {
                            stringStringMap.put("createTimeStr",ToolUtil.timeToStr(stringStringMap.get("createTime"),"yyyy-MM-dd HH:mm"));
                        }
                        // Resets the view like the cancel button, but also clears the selection
                        // and restores the select-all label.
                        showOper = false;
                        selectIndex.clear();
                        btnSelectAll.setText("全选");
                        view.findViewById(R.id.btnQuXiao).setVisibility(View.GONE);
                        view.findViewById(R.id.btnBianJi).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
        show(view);
    }
    private void show(View view) {
        // The content fills the whole screen.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; the popupWindow field keeps this window until the next show.
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to normal dispatch.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.6 dimming applied after the popup is shown, whichever way it is
                // dismissed.
                baseActivity.setBackgroundAlpha(1f);
            }
        });
        // Lets the popup take soft-keyboard input and resize when the keyboard appears.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable is set, which PopupWindow needs on older Android
        // releases for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // Anchored at the bottom centre of the activity's decor view, with the activity dimmed
        // until dismissal.
        popupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        baseActivity.setBackgroundAlpha(0.6f);
    }

    public interface OnItemSelectListener {
        /**
         * Receives the chosen row's map, including the added createTimeStr key, after the popup
         * has been dismissed.
         */
        void onSelect(Map<String,String> item);
    }
}
