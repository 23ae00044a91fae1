/*
 * Builds push parameters that point at a timed-draw web page: a url carrying the current user's id
 * as a query parameter, plus a fixed title string.
 */
package com.lorrorix.kingsuper.liaotian.pushIntent;

import com.lorrorix.kingsuper.liaotian.PushIntent;

import java.util.HashMap;
import java.util.Map;

public class PushIntentChouJiangParam extends PushIntent {
    @Override
    public Map<String, String> getPushParams() throws Exception {

        try {

            Map<String,String> params = new HashMap<String,String>();

            // The id is appended as it comes, so an id of 42 gives a url ending in
            // timeDraw?userId=42.
            String baseUrl =  "http://app.example/timeDraw?userId="+getCurrentUserId();

            params.put("url",baseUrl);
            params.put("title","限时抽奖");

            return params;
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception("获取参数信息异常");
        }
    }
}
