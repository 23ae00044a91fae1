/*
 * Adds the current user id to the push model's own parameters and posts them to
 * apiMyDynamic/findNewDynamicDetailBySmdId through HttpUtil. It returns the response's map on
 * success, or the request parameters otherwise.
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.Map;

public class PushIntentGetSmdInfo extends PushIntent {


    @Override
    public Map<String, String> getPushParams() throws Exception {
        try {
            Map<String, String> params = pushModel.getParams();

            // This writes into the map obtained from pushModel itself; no copy is made here.
            params.put("userId", getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", params);

            if (result.isSuccess()) {
                return result.getMapList();
            } else {
                // On an unsuccessful result the caller still gets a map, the request parameters
                // including userId, rather than an exception.
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();

            throw new Exception("获取参数信息异常");

        }
    }




}
