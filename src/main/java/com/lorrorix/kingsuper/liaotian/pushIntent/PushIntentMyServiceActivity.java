/*
 * Provides a new, empty parameter map for its push target; nothing is read from the push model or
 * the current user.
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;

import java.util.HashMap;
import java.util.Map;

public class PushIntentMyServiceActivity extends PushIntent {

    @Override
    public Map<String,String> getPushParams() throws Exception {

        try {
            Map<String,String> params = new HashMap<String, String>();
            return params;
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception("获取参数信息异常");
        }
    }

}
