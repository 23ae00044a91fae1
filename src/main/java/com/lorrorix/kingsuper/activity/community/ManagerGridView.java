/*
 * Shows a grid of user cells followed by one trailing operation cell, and reports taps to an
 * OnManagerGridListener. init inflates the layout and builds the adapter over dataList, so it must
 * run before refresh, which otherwise finds adapter null. refresh replaces the rows and appends
 * the trailing item built from operName and operType, so setLastButton has to be called before
 * refresh for the label to change. The trailing cell stays hidden unless
 * setEnabledLastButton(true) is set before the grid redraws.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManagerGridView extends LinearLayout {
    public ManagerGridView(Context context) {
        super(context);
    }

    public ManagerGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagerGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    GridView gridView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader = null;

    /**
     * Plain public static fields that getView compares with equals against operType; any other
     * operType value shows neither icon on the trailing cell.
     */
    public static String TYPE_ADD = "0", TYPE_JIAN = "1";
    String operName = "设置干事", operType = "" + TYPE_ADD;
    /**
     * Read in getView on each redraw, so a change only shows after the next refresh or
     * notifyDataSetChanged.
     */
    boolean enabledLastButton = false;

    public void setLastButton(String operType, String operName) {
        this.operName = operName;
        this.operType = operType;
    }

    public void setEnabledLastButton(boolean b) {
        this.enabledLastButton = b;
    }

    public interface OnManagerGridListener {
        void onUserClick(int position, Map<String, String> map);

        void onAdd();
    }

    public void init(OnManagerGridListener onManagerGridListener) {
        // Head images fall back to the user_head_normal drawable.
        loader = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        LayoutInflater.from(getContext()).inflate(R.layout.community_manager_user_grid_view, this);
        gridView = (GridView) findViewById(R.id.gridView);
        // Both text views show the same userNickName value, which for the trailing item is the
        // operName label.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.community_manager_user_grid_view_item,
                new String[]{"userNickName", "userNickName"},
                new int[]{R.id.txtUserNickName, R.id.txtUserNickName2}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);
                // Both containers are hidden first because a recycled convertView may still show
                // the other kind of row.
                view.findViewById(R.id.contentUser).setVisibility(View.GONE);
                view.findViewById(R.id.contentAdd).setVisibility(View.GONE);
                // Rows with an operType value, such as the one refresh appends, become the
                // trailing cell; its icon follows the field operType at draw time, while its label
                // was copied into the map when refresh ran.
                if (ToolUtil.stringNotNull((String) map.get("operType"))) {
                    view.findViewById(R.id.imgAdd).setVisibility(View.GONE);
                    view.findViewById(R.id.imgJian).setVisibility(View.GONE);
                    if (operType.equals(TYPE_ADD))
                        view.findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
                    else if (operType.equals(TYPE_JIAN)) {
                        view.findViewById(R.id.imgJian).setVisibility(View.VISIBLE);
                    }
                    if (enabledLastButton)
                        view.findViewById(R.id.contentAdd).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.contentUser).setVisibility(View.VISIBLE);
                    ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                    loader.displayImage((String) map.get("userImg"), imgHead);
                }
                // Listeners are set on both containers for every row; a GONE container takes no
                // taps, so only the visible one fires.
                view.findViewById(R.id.contentAdd).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onManagerGridListener.onAdd();
                    }
                });
                view.findViewById(R.id.contentUser).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onManagerGridListener.onUserClick(position, map);
                    }
                });
                return view;
            }
        };
        gridView.setAdapter(adapter);
    }

    public void refresh(List<Map<String, String>> list) {
        dataList.clear();
        dataList.addAll(list);
        // Always appended last, so with three users the list holds four items and the trailing
        // cell sits at position 3.
        dataList.add(ToolUtil.createMap(new String[]{"userNickName", "operType"}, new String[]{operName, operType}));
        adapter.notifyDataSetChanged();
    }
}
