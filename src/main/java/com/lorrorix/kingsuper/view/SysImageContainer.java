/*
 * Displays a three-column, drag-sortable grid of image tiles backed by imageList, whose maps hold
 * each image under the key "path". An empty addMap entry, kept last while "added" is true, renders
 * as the add tile because it has no path. Taps on that tile, taps on image tiles and presses on
 * the delete icons are sent to an OnContainerListener. Drag moves are mirrored into imageList and
 * then passed to an optional OnDataModelMoveListener. init must run before setAdded or refresh,
 * because both use the adapter it creates.
 */
package com.lorrorix.kingsuper.view;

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
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysImageContainer extends LinearLayout
{
    FrameLayout frameLayout;
    DragSortGridView gridView;

    private OnDataModelMoveListener onDataModelMoveListener;

    ListenScrollView scrollView;


    GridViewAdapter adapter;
    private OnContainerListener onContainerListener;
    AsyncLoader loader = null;
    public SysImageContainer(Context context) {
        super(context);
    }

    public SysImageContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SysImageContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marker for the add tile. It is removed and found with List.contains/remove, which use
     * Map.equals, so any empty map in the list matches it.
     */
    Map<String, String> addMap = new HashMap<String, String>();
    int dpWidth = 0;
    int dpSplit = 0;

    public void init(BaseActivity baseActivity, FrameLayout frameLayout,ListenScrollView scrollView, OnContainerListener onContainerListener)
    {
        this.dpSplit = ToolUtil.dip2px(baseActivity,10.0F);
        // Tile side = (screen width − 30dp − two 10dp gaps) / 3. Example: width 1080 with dip2px
        // giving 90 for 30dp and 30 for 10dp gives (1080 − 90 − 60) / 3 = 310.
        this.dpWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity,30.0F) - (this.dpSplit  * 2)) / 3;
        this.frameLayout = frameLayout;
        this.scrollView = scrollView;
        init(onContainerListener);
    }
    /**
     * The four-argument init fills dpWidth, dpSplit and frameLayout before delegating here. Called
     * alone, these stay 0 or null.
     */
    public void init(OnContainerListener onContainerListener)
    {
        this.onContainerListener = onContainerListener;
        this.loader =new AsyncLoader(this.getContext(),R.drawable.default_image_01,false);
        LayoutInflater.from(this.getContext()).inflate(R.layout.article_add_image_container, this);
        gridView = (DragSortGridView) this.findViewById(R.id.gridView);
        adapter = new GridViewAdapter(this.getContext(), imageList, R.layout.sys_image_container_item, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //创建convertView
                View view = super.getView(position, convertView, parent);
                ImageView icon = (ImageView) view.findViewById(R.id.imgIcon);
                ImageView add = (ImageView)view.findViewById(R.id.imgAdd);
                ImageView delete = (ImageView) view.findViewById(R.id.imgDelete);


                icon.setLayoutParams(createParams());
                add.setLayoutParams(createParams());;


                // All three images are reset to GONE so the branch below alone decides what shows,
                // whatever state the returned view had.
                icon.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                Map<String,String> map = imageList.get(position);
                if(ToolUtil.stringNotNull(map.get("path")))
                {
                    // Paths starting with "http" go to the network loader. Anything else is
                    // treated as a local file path.
                    if(map.get("path").startsWith("http"))
                    {
                        loader.displayImage(imageList.get(position).get("path"),icon);
                    }else
                    {
                        loader.displayImageWithFile(imageList.get(position).get("path"),icon);
                    }
                    icon.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);


                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured when the view is bound, so onDelete receives
                            // the index that was current then.
                            onContainerListener.onDelete(view, position);
                        }
                    });
                } else {
                    add.setVisibility(View.VISIBLE);
                }
                return view;
            }
            private RelativeLayout.LayoutParams createParams()
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpWidth, dpWidth);
                params.bottomMargin = dpSplit;
                return params;
            }
        };
        gridView.setAdapter(adapter);
        // Checked before setAdded appends the add marker: 0 when the list holds six entries,
        // otherwise 1.
        if (this.imageList.size() == 6)
        {
            gridView.setFootNoPositionChangeItemCount(0);
        } else {
            gridView.setFootNoPositionChangeItemCount(1);
        }
        gridView.setAnimFrame(frameLayout);
        gridView.setDragModel(1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item root is cast to RelativeLayout. When its second child is visible the
                // tap is treated as the add tile, otherwise as an image tile.
                if (((RelativeLayout) view).getChildAt(1).getVisibility() == View.VISIBLE) {
                    onContainerListener.onAddImage(view);
                } else {
                    onContainerListener.onItemClick(view, position);
                }
            }
        });
        setAdded(true);
    }

    /**
     * Adds the marker at the end only if absent and removes it only if present, so repeated calls
     * cannot duplicate it. Requires init first, since it notifies the adapter.
     */
    public void setAdded(boolean added)
    {
        this.added = added;
        if (added)
        {
            if (imageList.contains(addMap) == false)
            {
                imageList.add(imageList.size(), addMap);
            }
        } else {
            if (imageList.contains(addMap) == true)
            {
                imageList.remove(addMap);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnContainerListener
    {
        void onDelete(View view, int position);
        void onAddImage(View view);
        void onItemClick(View view, int position);
    }
    boolean added = true;
    public void refresh(String[] files)
    {
        this.refresh(ToolUtil.arrayToList(files));
    }
    /**
     * Rebuilds the list from the files alone, which drops the add marker. setAdded(true) must be
     * called again for the add tile to return.
     */
    public void refresh(List<String> files)
    {
        imageList.clear();
        for(int i=0;i<files.size();i++)
        {
            imageList.add(ToolUtil.createMap("path",files.get(i)));
        }
        if (this.imageList.size() == 6)
        {
            gridView.setFootNoPositionChangeItemCount(0);
        } else {
            gridView.setFootNoPositionChangeItemCount(1);
        }
        adapter.notifyDataSetChanged();
    }
    List<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
    public class GridViewAdapter extends DragAdapter
    {
        public GridViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        // 拖动结束后同步数据顺序并通知监听
        @Override
        public void onDataModelMove(int from, int to) {
            Map<String, String> item = imageList.remove(from);
            imageList.add(to, item);
            if (onDataModelMoveListener != null) {
                onDataModelMoveListener.onDataModelMove(from, to);
            }
         }
    }

    public void setOnDataModelMoveListener(OnDataModelMoveListener listener) {
        this.onDataModelMoveListener = listener;
    }

    public interface OnDataModelMoveListener {
        void onDataModelMove(int from, int to);
    }

}
