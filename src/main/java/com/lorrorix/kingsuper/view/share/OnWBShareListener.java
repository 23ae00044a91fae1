package com.lorrorix.kingsuper.view.share;

/**
 * Told by WBShareActivity when a Weibo share has completed.
 */
public interface OnWBShareListener {
    void onComplete();
}
