/*
 * Shows a bottom popup that lists types fetched page by page from the server, with a search box
 * that filters them by name. Tapping a row passes that row's map to the caller's OnSelectListener
 * and closes the popup. showBottomView builds the views, the adapter and a SmartLoadMoreView that
 * gets this object as its IData source, so the loader calls getData for each page and
 * notifyDataSet after the list changes. dataList is the one list shared by the adapter, the loader
 * and getView. getData and notifyDataSet read fields set in showBottomView, so that method must
 * run first. The activity background is dimmed to 0.6 while the popup is shown and set back to 1
 * when it is dismissed.
 */
package com.lorrorix.kingsuper.activity.daybook.diary.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

public class SelectBottomTypeView implements IData {

    BaseActivity baseActivity;
    PopupWindow popupWindow;
    View view;
    EditText txtSearch;
    CustListView listView;
    SimpleAdapter adapter;
    /**
     * The adapter's backing list; the same instance goes to SmartLoadMoreView, which fills it with
     * the rows the adapter shows.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loaderImage = null;

    public void showBottomView(final BaseActivity baseActivity,final OnSelectListener onSelectListener){
        this.baseActivity = baseActivity;
        view = LayoutInflater.from(baseActivity).inflate(R.layout.public_bottom_diary_add_type_select_view, null);
        txtSearch = (EditText)view.findViewById(R.id.txtSearch);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A search runs on a key event or on the keyboard's search action. With an empty box it
                // shows a toast and returns false, so the editor's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED||
                        actionId == EditorInfo.IME_ACTION_SEARCH){
                    // With IME_ACTION_UNSPECIFIED, the search runs only when a KeyEvent comes with
                    // the action. IME_ACTION_SEARCH runs it with or without one.
                    if(null != keyEvent || actionId == EditorInfo.IME_ACTION_SEARCH){
                        if(ToolUtil.stringIsNull(txtSearch.getText().toString())){
                            baseActivity.showToast("请输入搜索内容");
                            return false;
                        }
                        baseActivity.hideInput(txtSearch);
                        // Reloading fetches again from page 0, and getData reads txtSearch, so the
                        // current text becomes the filter.
                        loadMoreView.reload();
                        return true;
                    }
                }
                return false;
            }
        });

        baseActivity.setTextView(R.id.txtTitle,"选择分类",view);

        listView = (CustListView)view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();//加载最新数据
            }
        });

        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.public_select_type_list_render_corner,
                new String[] {"stName"}, new int[] {R.id.txtTitle}){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // The click listener is set again on each getView call, so a reused row view
                // always reports the row it currently shows.
                final Map map = dataList.get(position);

                ImageView imgIcon = (ImageView)itemView.findViewById(R.id.imgIcon);
                loaderImage.displayImage((String)map.get("icon"),imgIcon);

                int count = 0;
                try{
                    // A missing or non-numeric typeCount leaves count at 0. For example, "12"
                    // shows "12条内容" and null shows "0条内容".
                    count = Integer.parseInt((String)map.get("typeCount"));
                }catch (Exception e){}
                baseActivity.setTextView(R.id.txtDesc,""+count+"条内容",itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onSelectListener != null){
                            onSelectListener.onSelect(map );
                        }
                        if(popupWindow != null){
                            popupWindow.dismiss();
                        }
                    }
                });

                return itemView;
            }
        };


        // Because this object is passed as the IData, the loader's page requests and list-changed
        // calls come back to getData and notifyDataSet.
        loadMoreView = new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views unchanged.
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


        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even a transparent one, together with setOutsideTouchable lets a
        // tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        popupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The dimming is undone by the dismiss listener, which sets alpha back to 1.
        baseActivity.setBackgroundAlpha(0.6f);

    }

    @Override
    public void notifyDataSet() {
        if(dataList!=null&&dataList.size()>0){
            // From four rows up, the popup height becomes six sevenths of the screen. The division
            // is done first in integers, so a 1920 px screen gives 1920/7=274, then 274*6=1644.
            // With fewer rows the height is not changed here.
            if(dataList.size()>=4){
                view.getLayoutParams().height = ToolUtil.getScreentHeight(baseActivity)/7*6;
            }
            listView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            view.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int page) {

        try{

            ActionResult result;
            Map<String, String> data = new HashMap<>();
            data.put("limit", SysConstant.PAGE_LIMIT);
            // The loader's page index starts at 0 and the request's starts at 1, so page 0 is sent
            // as "1".
            data.put("page", "" + (page + 1));
            data.put("userId", baseActivity.getCurrentUserId());
            // With an empty search box, stName is left out, so the request carries no name filter.
            if(ToolUtil.stringNotNull(txtSearch.getText().toString()))
                data.put("stName", txtSearch.getText().toString());
            result = HttpUtil.doPost("apiType/findDynamicType", data);
            if(page==0) {
                loadMoreView.setDataCount(999999);
            }

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for(int i = 0 ; i<result.getResultList().size();i++){
                }
            }
            return result.getResultList() ;

        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including a network error, gives the loader an empty page instead of an
            // exception.
            return new ArrayList<>();
        }
    }

    /**
     * Receives the tapped row's map, which holds the keys the adapter reads, such as stName, icon
     * and typeCount.
     */
    public interface OnSelectListener{
        void onSelect(Map<String,String> data);
    }

}
