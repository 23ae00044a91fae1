package com.lorrorix.kingsuper.view.share;

import android.util.Log;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Outcome of a QQ or Qzone share, shown to the user as a toast. It registers itself as the
 * activity's uiListener, so the result the QQ screen returns to the activity reaches it.
 * shareId names the share in the log.
 */
public class ShareQQListener implements IUiListener {

    private BaseActivity baseActivity;
    private String shareId;

    public ShareQQListener(BaseActivity baseActivity, String shareId) {
        this.baseActivity = baseActivity;
        this.shareId = shareId;
        baseActivity.uiListener = this;
    }

    @Override
    public void onComplete(Object response) {
        Log.i("ShareQQListener", shareId + " complete: " + response);
        baseActivity.showToast("分享成功");
    }

    @Override
    public void onError(UiError e) {
        Log.e("ShareQQListener", shareId + " error: " + e.errorMessage);
        baseActivity.showToast(e.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i("ShareQQListener", shareId + " cancelled");
        baseActivity.showToast("分享已取消");
    }
}
