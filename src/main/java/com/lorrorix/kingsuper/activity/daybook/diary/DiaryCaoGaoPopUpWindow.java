/*
 * Shows the locally saved diary drafts, newest first, in a full-screen popup over the diary
 * editor, with the host dimmed while it is open. In normal mode, tapping a row closes the popup
 * and passes that draft's map to the listener. Edit mode lets rows toggle check marks so selected
 * drafts can be deleted in bulk, and each row's delete icon removes one draft at once. dataList
 * and selectIndex are shared by the adapter and every click handler, and each selectIndex entry is
 * a position in dataList, so every removal must keep the two aligned.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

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
import com.lorrorix.kingsuper.model.DiaryLocalModel;
import com.lorrorix.kingsuper.service.DiaryLocalModelService;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 日记草稿管理
 */
public class DiaryCaoGaoPopUpWindow {
    /**
     * The host is used for its context, toasts, dialogs and background dimming.
     */
    DiaryAddActivity baseActivity;
    PopupWindow popupWindow;
    ListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();

    Button btnSelectAll;

    /**
     * When true, rows show check icons and a row tap toggles its selection instead of opening the
     * draft.
     */
    boolean showOper = false;
    /**
     * Selected rows are kept as positions in dataList, held as Integer objects so that remove
     * deletes by value rather than by index: on [5, 2], remove(new Integer(2)) drops the 2, while
     * remove(2) would address a third slot.
     */
    List<Integer> selectIndex = new ArrayList<>();


    private OnItemSelectListener onItemSelectListener;

    public interface OnItemSelectListener {
        void onSelect(Map<String, String> data);
    }

    DiaryLocalModelService diaryLocalModelService;

    public DiaryCaoGaoPopUpWindow(DiaryAddActivity baseActivity, OnItemSelectListener onItemSelectListener) {
        this.baseActivity = baseActivity;
        this.onItemSelectListener = onItemSelectListener;
        diaryLocalModelService = new DiaryLocalModelService(baseActivity);
    }

    public void show() {
        // Drafts are reloaded from storage on each call, sorted by createTime descending, and each
        // gets a formatted createTimeStr because the adapter binds that key.
        dataList = diaryLocalModelService.findAll(DiaryLocalModel.class, "createTime desc");
        for (Map<String, String> data : dataList) {
            data.put("createTimeStr", ToolUtil.timeToStr(data.get("createTime"), "yyyy-MM-dd HH:mm"));
        }
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.day_book_diary_add_caogao_list_view, null);
        btnSelectAll = view.findViewById(R.id.btnSelectAll);
        listView = view.findViewById(R.id.listView);
        if (dataList != null && dataList.size() > 0) {
            adapter = new SimpleAdapter(baseActivity, dataList,
                    R.layout.day_book_diary_add_caogao_list_view_render,
                    new String[]{"title", "createTimeStr"}, new int[]{R.id.txtDiaryTitle, R.id.txtCreateTime}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = super.getView(position, convertView, parent);
                    Map<String, String> data = dataList.get(position);
                    // Rows are recycled, so both check icons are hidden first and one is shown
                    // again below only in edit mode, and the listeners are re-attached for the
                    // current position.
                    itemView.findViewById(R.id.imgCheckNo).setVisibility(View.GONE);
                    itemView.findViewById(R.id.imgCheckYes).setVisibility(View.GONE);
                    itemView.findViewById(R.id.imgCheckNo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectIndex.contains(new Integer(position))) {
                                selectIndex.remove(new Integer(position));
                            } else {
                                selectIndex.add(new Integer(position));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    itemView.findViewById(R.id.imgCheckNo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectIndex.contains(new Integer(position))) {
                                selectIndex.remove(new Integer(position));
                            } else {
                                selectIndex.add(new Integer(position));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // A single delete removes the stored draft, then the row, then its selection.
                    // Selected positions above it shift down by one so they still point at the
                    // same drafts: with {1, 4} selected, deleting row 2 leaves {1, 3}.
                    itemView.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DiaryLocalModel model = new DiaryLocalModel(dataList.get(position));
                                diaryLocalModelService.delete(model.getDiaryLocalModelId());
                                dataList.remove(position);
                                selectIndex.remove(new Integer(position));
                                for (int i = 0; i < selectIndex.size(); i++) {
                                    if (selectIndex.get(i).intValue() > position) {
                                        selectIndex.set(i, new Integer(selectIndex.get(i).intValue() - 1));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                baseActivity.showToast("删除成功");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                baseActivity.showToast("删除失败");
                            }
                        }
                    });
                    if (showOper) {
                        if (selectIndex.contains(new Integer(position))) {
                            itemView.findViewById(R.id.imgCheckYes).setVisibility(View.VISIBLE);
                        } else {
                            itemView.findViewById(R.id.imgCheckNo).setVisibility(View.VISIBLE);
                        }
                    }
                    // In normal mode the popup is dismissed and its field cleared before the
                    // chosen draft's map is passed to the listener.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (showOper) {
                                if (selectIndex.contains(new Integer(position))) {
                                    selectIndex.remove(new Integer(position));
                                } else {
                                    selectIndex.add(new Integer(position));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                popupWindow.dismiss();
                                popupWindow = null;
                                if (onItemSelectListener != null) {
                                    onItemSelectListener.onSelect(data);
                                }
                            }
                        }
                    });
                    return itemView;
                }
            };
            listView.setAdapter(adapter);

            // Entering edit mode swaps the edit button for cancel and shows the bottom bar. Cancel
            // reverses this but leaves selectIndex as it is, so earlier selections reappear when
            // edit mode is entered again.
            view.findViewById(R.id.btnBianJi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // The button label doubles as the select-all state. 全选 adds every position not
                    // yet present, so none is repeated, and relabels the button 反选; the other
                    // label clears every selection.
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
                    // A bulk delete needs at least one selection and a confirmation in a dialog.
                    if (selectIndex.size() <= 0) {
                        baseActivity.showToast("请选择要删除的日记草稿");
                    } else {
                        baseActivity.showDialog("提示", "确定要删除已选择的日记草稿？", new BaseActivity.onDialogClick() {
                            @Override
                            public void onClick() {
                                // Deleting only by stored id while reading dataList keeps every
                                // selected position valid for the whole loop; the list is then
                                // reloaded from storage instead of having rows removed one by one,
                                // which would shift later positions.
                                for (int i = 0; i < selectIndex.size(); i++) {
                                    Map<String, String> data = dataList.get(selectIndex.get(i).intValue());
                                    DiaryLocalModel model = new DiaryLocalModel(data);
                                    diaryLocalModelService.delete(model.getDiaryLocalModelId());
                                }
                                dataList.clear();
                                dataList.addAll(diaryLocalModelService.findAll(DiaryLocalModel.class, "createTime desc"));
                                // 重新加载后补上显示用的时间文本
                                for (Map<String, String> data : dataList) {
                                    data.put("createTimeStr", ToolUtil.timeToStr(data.get("createTime"), "yyyy-MM-dd HH:mm"));
                                }
                                // The popup then returns to normal mode with nothing selected and
                                // the select-all label reset.
                                showOper = false;
                                selectIndex.clear();
                                btnSelectAll.setText("全选");
                                adapter.notifyDataSetChanged();
                                view.findViewById(R.id.btnQuXiao).setVisibility(View.GONE);
                                view.findViewById(R.id.btnBianJi).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            show(view);
        } else {
            listView.setVisibility(View.GONE);
            view.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            show(view);
        }
    }

    private void show(View view) {
        // The popup fills the screen. Cancel dismisses it, and the dismiss listener restores the
        // host's full opacity, undoing the 0.6 dim applied after showing.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setTouchable(true);
        // Returning false lets every touch go through the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha(1f);
            }
        });
        // Together with focusable, this lets the soft keyboard open inside the popup and resize it
        // while shown.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置SelectPicPopupWindow弹出窗体可聚焦
        popupWindow.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体可见消失
        popupWindow.setOutsideTouchable(true);
        //设置SelectPicPopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置SeletPicPopupWindow的动画效果
        popupWindow.setAnimationStyle(R.style.pop_anim);
        //当界面弹出时，设置界面的整体的透明度
        popupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The dim is applied only after showAtLocation, and the dismiss listener above is what
        // reverses it.
        baseActivity.setBackgroundAlpha(0.6f);
    }
}
