/*
 * Shows a single-choice list of string maps, puts a check mark on the selected entry, and hides
 * the surrounding condition panel after a pick. The constructors inflate nothing. initItems stores
 * the list, the names of the key and label columns, the selection and the listener, then inflates
 * the layout and builds the adapter, so it must run before refreshItems.
 */
package com.lorrorix.kingsuper.activity.org.view.condition;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 描述      : 机构的筛选类
 */

public class BarConditionView extends BaseCondition
{
    BaseActivity baseActivity;
    ListView listViewCondition;
    SimpleAdapter adapter;
    List<Map<String, String>> list = null;
    /**
     * Compared with each row's key column; it is "-1" until initItems replaces it.
     */
    String selectedKey = "-1";
    String key;
    String value;
    private OnItemSelectListener onItemSelectListener;

    public BarConditionView(Context context)
    {
        super(context);
        this.baseActivity = (BaseActivity) context;
    }

    public BarConditionView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.baseActivity = (BaseActivity) context;
    }

    public BarConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.baseActivity = (BaseActivity) context;
    }

    private BarConditionView initView()
    {
        LayoutInflater.from(baseActivity).inflate(R.layout.org_condition_view_bar_container_bar, this);
        listViewCondition = findViewById(R.id.listViewCondition);
        return this;
    }

    /**
     * 刷新列表项。
     */
    public void refreshItems()
    {
        // Binds the column named by value to txtDesc; each call builds a new adapter over the
        // current list.
        adapter = new SimpleAdapter(baseActivity, list, R.layout.org_condition_view_bar_container_bar_item, new String[]{value}, new int[]{R.id.txtDesc})
        {
            @Override
            public View getView(final int i, View view, ViewGroup viewGroup)
            {
                view = super.getView(i, view, viewGroup);
                view.findViewById(R.id.imgGou).setVisibility(GONE);
                final Map<String, String> map = list.get(i);
                // For example, with key "id", selectedKey "2" and rows {id=1} and {id=2}, only the
                // second row shows imgGou.
                if (selectedKey != null && selectedKey.equals(map.get(key)))
                {
                    view.findViewById(R.id.imgGou).setVisibility(VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (onItemSelectListener != null)
                        {
                            // The listener runs before selectedKey changes, so getSelectedKey
                            // called inside it still returns the previous key.
                            onItemSelectListener.onSelected(map.get(key), i);
                        }
                        selectedKey = map.get(key);
                        BarConditionView.this.getOrgConditionView().hide();
                    }
                });
                return view;
            }
        };
        listViewCondition.setAdapter(adapter);
    }

    /**
     * 外部传数据。
     */
    public BarConditionView initItems(List<Map<String, String>> list, String key, String value, String selectedKey, OnItemSelectListener onItemSelectListener)
    {
        this.selectedKey = selectedKey;
        this.list = list;
        this.onItemSelectListener = onItemSelectListener;
        this.key = key;
        this.value = value;
        initView();
        refreshItems();
        return this;
    }

    public String getSelectedKey()
    {
        return this.selectedKey;
    }

    public interface OnItemSelectListener
    {
        void onSelected(String key, int position);
    }
}
