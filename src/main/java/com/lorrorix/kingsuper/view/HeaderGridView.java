/*
 * Wraps whatever adapter the grid is given in an inner adapter. The inner adapter puts columns()
 * cells for each header before the wrapped items and maps each later position back by subtracting
 * that count. The header list is shared: adding to it notifies the inner adapter so the grid lays
 * out again, and changes in the wrapped adapter are passed on through a single observer. Header
 * cells are built anew on each request and sized by HeaderCell.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items, each header across the whole width. Headers may
 * be added before or after the adapter is set.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Before setAdapter there is no wrapper yet, and the header is counted once an adapter is
        // wrapped.
        if (headerAdapter != null) headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter drops the wrapper, so later addHeaderView calls only store the view.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    private int columns() {
        // A zero or negative column count is treated as 1, so headerCells and the division in
        // getView stay defined.
        return Math.max(1, getNumColumns());
    }

    /**
     * Puts each header in a row of its own: the row's first cell holds the header at the grid's
     * full width, its other cells are empty and as tall as the header, since the grid places the
     * next row under the last cell.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * Counts the grid's observers so the wrapped adapter is subscribed once, on the first
         * registration, and released when the last one leaves.
         */
        private int observers;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver o) {
            super.registerDataSetObserver(o);
            if (observers++ == 0) adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver o) {
            super.unregisterDataSetObserver(o);
            if (--observers == 0) adapter.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            // E.g. 2 headers in 3 columns take positions 0 to 5, so item 0 of the wrapped adapter
            // is position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are kept out of view recycling, and getView builds a new cell for them
            // each time.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) return adapter.getView(position - headerCells(), convertView, parent);
            // With 3 columns, position 4 belongs to header 1 and is not first (4 % 3 = 1), so it
            // becomes an empty spacer cell.
            View header = headers.get(position / columns());
            boolean first = position % columns() == 0;
            HeaderCell cell = new HeaderCell(getContext(), header, first);
            if (first) {
                // A view can have only one parent, and a cell built on an earlier request may
                // still hold the header, so it is detached first.
                if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
                cell.addView(header);
            }
            return cell;
        }
    }

    private class HeaderCell extends FrameLayout {

        private final View header;
        private final boolean first;

        HeaderCell(Context context, View header, boolean first) {
            super(context);
            this.header = header;
            this.first = first;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (first) {
                // Measures against the grid's inner width rather than the column width it is
                // offered, so the header spans every column of its row.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                // Spacers keep the offered column width and take the height that measuring the
                // first cell gave the header.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
            }
        }
    }
}
