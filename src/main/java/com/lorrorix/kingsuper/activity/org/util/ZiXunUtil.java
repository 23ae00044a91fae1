/*
 * Reports an inquiry on an item to the server by posting its id and an ask type, which is one of
 * the string codes declared below. The outcome is only logged: success with the id and type,
 * failure with the server message. Nothing is returned to the caller.
 */
package com.lorrorix.kingsuper.activity.org.util;

import android.util.Log;

import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ZiXunUtil {
    /**
     * 机构
     */
    public static final String TYPE_ORGAN = "1";
    public static final String TYPE_COUNSELOR = "2";
    public static final String TYPE_SPORT_USER = "3";
    /**
     * 商品
     */
    public static final String TYPE_PRODUCT = "4";

    /**
     * Fire-and-forget: the caller gets neither a result nor an error, and the request runs through
     * HttpUtil's callback.
     */
    public static void insert(final String id, final String askType) {
        Map<String, String> parms = new HashMap<>();
        parms.put("id", id);
        parms.put("askType", askType);
        HttpUtil.doPost("apiProduct/updateAskCount", parms, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
               if(result.isSuccess()){
                 Log.e("ZiXunUtil","id:"+id+"  askType:"+askType);
               } else {
                 Log.e("ZiXunUtil",result.getMessage());
               }
            }
        });
    }
}
