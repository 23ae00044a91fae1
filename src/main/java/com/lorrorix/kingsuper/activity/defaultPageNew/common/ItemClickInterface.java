/*
 * Callback that receives the clicked item and its list position.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew.common;

public interface ItemClickInterface<M> {
    void onItemClick(M item, int position);
}
