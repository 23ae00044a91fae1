/*
 * Represents a push that carries no parameters: each call returns a new empty map, which a caller
 * can fill without affecting later calls.
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;

import java.util.HashMap;
import java.util.Map;

public class PushIntentNoneParam extends PushIntent {

    @Override
    public Map<String,String> getPushParams() throws Exception {

        try {
            return new HashMap<String, String>();
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception("获取参数信息异常");
        }
    }


}
