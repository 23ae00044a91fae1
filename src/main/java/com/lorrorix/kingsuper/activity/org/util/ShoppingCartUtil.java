/*
 * Fetches the current user's shopping cart item count from the server and passes it to a callback.
 * The request is posted with the user id. On success the count is parsed from the result message
 * and given to the listener. On failure the message is shown as a toast and the listener is not
 * called.
 */
package com.lorrorix.kingsuper.activity.org.util;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ShoppingCartUtil {
    public static interface OnShoppingCountListener {
        void onResult(int count);
    }

    public static void getShoppingCount(final BaseActivity baseActivity, final OnShoppingCountListener onShoppingCountListener) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", baseActivity.getCurrentUserId());
        HttpUtil.doPost("apiShoppingCart/getShoppingCartCount", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    int count = 0;
                    try {
                        // The server sends the count as the message text. If that text is not an
                        // integer, the count stays 0 and the listener still fires.
                        count = Integer.parseInt(result.getMessage());
                    } catch (Exception e) {
                    }
                    onShoppingCountListener.onResult(count);
                } else {
                    baseActivity.showToast(result.getMessage());
                }
            }
        });
    }
}
