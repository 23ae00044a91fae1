package com.lorrorix.kingsuper.activity.defaultPageNew.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for an adapter that keeps header and footer views apart from the bound data items.
 */
public interface IAdapter<VH, M> {
    /**
     * @param parent   RecyclerView
     * @param viewType view类型
     */
    RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType);

    /**
     * @param holder
     * @param position holder与当前size的索引下标
     */
    void onBindAdvanceViewHolder(VH holder, int position);

    /**
     * Header 和 Footer类型默认类型
     *
     * @param position
     */
    int getAdvanceViewType(int position);

    void addHeaderView(View v);

    void addFooterView(View v);
}
