/*
 * Returns push parameters made of one entry, pageIndex, whose value is the string "4". Each call
 * builds a new map, so a caller can change it without affecting later calls.
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;

import java.util.HashMap;
import java.util.Map;

public class PushIntentContactParam extends PushIntent {

    @Override
    public Map<String,String> getPushParams() throws Exception {

        try {
            Map<String,String> params = new HashMap<String, String>();
            params.put("pageIndex","4");
            return params;
        }catch (Exception e){
            e.printStackTrace();

            throw new Exception("获取参数信息异常");
        }
    }
}
