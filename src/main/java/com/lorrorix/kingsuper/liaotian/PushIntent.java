/*
 * Base class for per-push-type parameter builders: a caller sets the context and push model, then
 * calls getPushParams to get extra values for the target screen. The user helpers return the
 * logged-in user from static fields on SysConstant, or else parse it from stored JSON read through
 * the context and cache it there, so setContext must come first.
 */
package com.lorrorix.kingsuper.liaotian;

import android.content.Context;

import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.PushModel;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

public abstract class PushIntent {

    //上下文对象
    protected Context context;

    //推送参数对象
    protected PushModel pushModel;

    public void setContext(Context context){
        this.context = context;
    }

    public void setPushModel(PushModel pushModel){
        this.pushModel = pushModel;
    }

    /**
     * The result is merged into the launch intent's extras; if this throws, the exception message
     * is shown to the user instead.
     */
    public abstract Map<String,String> getPushParams() throws Exception;

    public UserInfo getCurrentUserInfo(){
        try {
            if (SysConstant.userInfo == null) {
                String userInfoStr = DataUtil.getString(context, SysConstant.DATA_KEY_USER_INFO);
                Map<String, String> dataMap = ToolUtil.jsonToMap(userInfoStr);
                // A missing or empty stored record returns null without caching, so the next call
                // reads storage again.
                if (dataMap == null || dataMap.size() <= 0) {
                    return null;
                }

                UserInfo userInfo = new UserInfo();
                userInfo.put(dataMap);
                SysConstant.userInfo = userInfo;
                return  userInfo;
            } else {
                return SysConstant.userInfo;
            }
        }catch (Exception e){
            return null;
        }
    }

    public String getCurrentUserId(){
        User user = getCurrentUser();
        // Returns an empty string, not null, when no user can be loaded.
        if(user != null) {return user.getUserId();}else{return "";}
    }

    public User getCurrentUser(){
        try {
            if (SysConstant.user == null) {
                String userStr = DataUtil.getString(context, SysConstant.DATA_KEY_USER);
                Map<String, String> dataMap = ToolUtil.jsonToMap(userStr);
                if (dataMap == null || dataMap.size() <= 0) {
                    return null;
                }

                User user = new User();
                user.put(dataMap);
                SysConstant.user = user;
                return  user;
            } else {
                return SysConstant.user;
            }
        }catch (Exception e){
            return null;
        }
    }
}
