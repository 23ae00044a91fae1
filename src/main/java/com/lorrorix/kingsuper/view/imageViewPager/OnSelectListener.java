package com.lorrorix.kingsuper.view.imageViewPager;

/**
 * Told by ImageViewPager which image is shown, and which was tapped when taps are reported.
 */
public abstract class OnSelectListener {

    public abstract void onSelect(int index);

    public void onClickImage(int index) {}
}
