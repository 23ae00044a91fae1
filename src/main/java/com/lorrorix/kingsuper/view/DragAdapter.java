package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter of a DragSortGridView. When a dragged item passes over another position, the grid calls
 * onDataModelMove so the subclass moves the item in its data, then redraws.
 */
public abstract class DragAdapter extends SimpleAdapter {

    public DragAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    /**
     * Moves the item at from to position to, as remove(from) then add(to, item).
     */
    public abstract void onDataModelMove(int from, int to);
}
