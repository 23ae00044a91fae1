/*
 * Lets a view holder report its position in the adapter.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew.common;

public interface IViewHolder {
    public int getAdpPosition();
}
