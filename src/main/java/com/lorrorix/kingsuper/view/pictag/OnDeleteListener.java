/*
 * Callback that ImageTagView.remove calls with the tag of a point being removed.
 */
package com.lorrorix.kingsuper.view.pictag;

public interface OnDeleteListener
{
    public void onDelete(ImageTag tag);
}
