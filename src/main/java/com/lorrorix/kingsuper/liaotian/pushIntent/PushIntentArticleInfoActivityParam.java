/*
 * Supplies the push parameters for one target as a map newly built on each call, holding the
 * single entry isAutoShowPingLun set to the string "true".
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;

import java.util.HashMap;
import java.util.Map;

public class PushIntentArticleInfoActivityParam extends PushIntent {

    @Override
    public Map<String,String> getPushParams() throws Exception {

        try {
            Map<String,String> params = new HashMap<String, String>();
            params.put("isAutoShowPingLun","true");
            return params;
        }catch (Exception e){
            // Any failure prints its trace, and the caller sees only a new Exception with a fixed
            // message.
            e.printStackTrace();
            throw new Exception("获取参数信息异常");
        }
    }

}
