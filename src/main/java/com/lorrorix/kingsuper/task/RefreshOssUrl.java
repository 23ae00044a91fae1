/*
 * Asks the server for the image URL prefix of the given user and stores it in the global
 * SysConstant.SERVER_URL_SHOW_IMAGE with a slash appended, e.g. a prefix ending "/img" becomes
 * ".../img/". An empty prefix falls back to a fixed default, and an unsuccessful result leaves the
 * current value unchanged.
 */
package com.lorrorix.kingsuper.task;

import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class RefreshOssUrl {

    public static void get(String userId){
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);

        HttpUtil.doPost("apiUser/getOssPre", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    String ossPre = result.getMapList().get("ossPre");
                    if (ToolUtil.stringIsNull(ossPre)) {
                        SysConstant.SERVER_URL_SHOW_IMAGE = "https://example-bucket.example/";
                    } else {
                        SysConstant.SERVER_URL_SHOW_IMAGE = ossPre + "/";
                    }
                }
            }
        });
    }

}
