/*
 * Lays out picked images as a drag-sortable grid of square tiles backed by imageList: an entry
 * with a non-empty "path" shows that file, and any other entry, such as the shared addMap, shows
 * the add icon. The host calls one of the init methods first. Init inflates the layout, builds the
 * adapter and appends the add entry. After that, refresh replaces the list with new paths and
 * setAdded toggles the add entry. Taps go to OnContainerListener, split by which icon the tapped
 * tile shows. Drag moves reorder imageList inside the adapter before OnDataModelMoveListener is
 * told.
 */
package com.lorrorix.kingsuper.activity.article;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.DragAdapter;
import com.lorrorix.kingsuper.view.DragSortGridView;
import com.lorrorix.kingsuper.view.ListenScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleAddImageContainer extends LinearLayout{

    GridViewAdapter adapter;
    DragSortGridView gridView;
    FrameLayout frameLayout;

    AsyncLoader loader = null;
    /**
     * Empty map used as the add tile's entry; contains and remove compare maps by equality, so any
     * other empty map in imageList would match it as well.
     */
    Map<String, String> addMap = new HashMap<>();
    /**
     * 显示单个图片占屏幕宽度的dp
     */
    int dpWidth = 0;
    /**
     * Gap between tiles in pixels, set from 10 dp by the first init and used as each tile's bottom
     * margin.
     */
    int dpSplit = 0;

    boolean added = true;
    /**
     * 图片数据源
     */
    List<Map<String, String>> imageList = new ArrayList<>();
    private OnDataModelMoveListener onDataModelMoveListener;
    private OnContainerListener onContainerListener;
    ListenScrollView scrollView;

    public ArticleAddImageContainer(Context context) {
        super(context);
    }

    public ArticleAddImageContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleAddImageContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the tile size before the shared init builds the adapter, whose params read it. Example:
     * if dip2px turns 10 dp into 30 px on a 1080 px wide screen, dpSplit is 30 and dpWidth is
     * (1080 - 90 - 60) / 3 = 310 px, which fits three columns with two gaps and 30 dp of outer
     * space.
     */
    public void init(BaseActivity baseActivity, FrameLayout frameLayout, ListenScrollView scrollView, OnContainerListener onContainerListener){
        dpSplit = ToolUtil.dip2px(baseActivity, 10);
        dpWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 30) - dpSplit * 2) / 3;
        this.frameLayout = frameLayout;
        this.scrollView = scrollView;
        init(onContainerListener);
    }

    /**
     * When called on its own, dpWidth and dpSplit stay 0 and frameLayout stays null, so tiles get
     * zero size and no drag model is set.
     */
    public void init(OnContainerListener onContainerListener){
        this.onContainerListener = onContainerListener;
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        LayoutInflater.from(getContext()).inflate(R.layout.article_add_image_container, this);
        gridView = (DragSortGridView) findViewById(R.id.gridView);
        // The empty from/to arrays leave all binding to getView below. The adapter reads the same
        // imageList this class mutates, which is why each change ends with notifyDataSetChanged.
        adapter = new GridViewAdapter(getContext(), imageList, R.layout.article_add_image_container_item, new String[]{}, new int[]{}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent){
                convertView = super.getView(position, convertView, parent);
                ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                ImageView imgAdd = (ImageView) convertView.findViewById(R.id.imgAdd);
                imgIcon.setLayoutParams(createParams());
                imgAdd.setLayoutParams(createParams());
                // Both icons are hidden first because convertView may be a recycled tile that
                // showed the other state.
                imgIcon.setVisibility(GONE);
                imgAdd.setVisibility(GONE);

                // An entry without a usable path, like addMap, is drawn as the add tile.
                if (ToolUtil.stringNotNull(imageList.get(position).get("path"))) {
                    loader.displayImageWithFile(imageList.get(position).get("path"), imgIcon);
                    imgIcon.setVisibility(VISIBLE);
                } else {
                    imgAdd.setVisibility(VISIBLE);
                }
                return convertView;
            }

            // 线性布局中的GridView需要使用线性布局LayoutParams
            private LinearLayout.LayoutParams createParams() {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpWidth, dpWidth);
                param.bottomMargin = dpSplit;
                return param;
            }
        };
        gridView.setAdapter(adapter);

        // Tells the grid how many trailing items to hold in place: 0 when there are six entries,
        // otherwise 1.
        if (imageList.size() == 6) {
            gridView.setFootNoPositionChangeItemCount(0);
        } else {
            gridView.setFootNoPositionChangeItemCount(1);
        }

        // Long-click dragging is only switched on when the first init supplied a frame for the
        // drag animation.
        if (frameLayout != null) {
            gridView.setAnimFrame(frameLayout);
            gridView.setDragModel(DragSortGridView.DRAG_BY_LONG_CLICK);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // A tile whose second child is visible is treated as the add tile; any other tap
                // is reported with its grid position.
                if(((LinearLayout)view).getChildAt(1).getVisibility() == View.VISIBLE){
                    onContainerListener.onAddImage(view);
                }else{
                    onContainerListener.onItemClick(view, position);
                }
            }
        });
        // Runs last because setAdded calls notifyDataSetChanged on the adapter created above.
        setAdded(true);
    }

    /**
     * Appends addMap at the end only when it is absent and removes it only when present, so
     * repeated calls never duplicate it. The adapter must already exist, so this must be called
     * after init.
     */
    public void setAdded(boolean added){
        this.added = added;
        if(added){
            if(!imageList.contains(addMap)){
                imageList.add(imageList.size(), addMap);
            }
        }else{
            if(imageList.contains(addMap)){
                imageList.remove(addMap);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds imageList from paths and drops the add entry along with the rest, so a caller
     * wanting the add tile calls setAdded(true) afterwards. Three paths give three entries and
     * footer count 1; six give count 0.
     */
    public void refresh(List<String> list){
        imageList.clear();
        for (int i = 0; i < list.size(); i++) {
            imageList.add(ToolUtil.createMap("path", list.get(i)));
        }
        if (imageList.size() == 6) {
            gridView.setFootNoPositionChangeItemCount(0);
        } else {
            gridView.setFootNoPositionChangeItemCount(1);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnDataModelMoveListener(OnDataModelMoveListener onDataModelMoveListener) {
        this.onDataModelMoveListener = onDataModelMoveListener;
    }

    /**
     * 数据源移动监听器
     */
    public interface OnDataModelMoveListener {
        void onDataModelMove(int oldPosition, int newPosition);
    }

    public interface OnContainerListener {
        void onItemClick(View view, int position);
        void onAddImage(View view);
    }

    /**
     * 重构拖拽的适配器
     */
    public class GridViewAdapter extends DragAdapter {

        public GridViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        /**
         * 重写此方法交换数据
         */
        @Override
        public void onDataModelMove(int oldPosition, int newPosition) {
            // Remove-then-insert shifts the entries in between, so moving 0 to 2 in [A, B, C]
            // gives [B, C, A]. The listener hears of the move only after imageList has changed.
            Map<String, String> map = imageList.remove(oldPosition);
            imageList.add(newPosition, map);
            if (onDataModelMoveListener != null) {
                onDataModelMoveListener.onDataModelMove(oldPosition, newPosition);
            }
        }

    }

}
