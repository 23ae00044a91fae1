package com.lorrorix.kingsuper.view.share;

/**
 * Told by ShareView about a share or item action. onRequest comes when the user picks a platform,
 * before the share runs; onRefresh when the share or action has completed, with the platform code
 * ("" after a delete), so the caller can reload its list.
 */
public abstract class OnRefreshListListener {

    public abstract void onRefresh(String platform);

    public void onRequest(String platform) {}
}
