/*
 * Builds push parameters for a user page: a map created on each call whose single dataUserId entry
 * is the id returned by getCurrentUserId.
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;

import java.util.HashMap;
import java.util.Map;

public class PushIntentUserDefaultPageActivityParam extends PushIntent {
    @Override
    public Map<String, String> getPushParams() throws Exception {

        try {

            Map<String,String> params = new HashMap<String, String>();

            params.put("dataUserId",getCurrentUserId());

            return params;
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception("获取参数信息异常");
        }
    }
}
