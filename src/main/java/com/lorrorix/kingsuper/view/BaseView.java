package com.lorrorix.kingsuper.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page shown inside a pager or tab of its activity. The pager adds it, calls onCreate once
 * (which sets isCreate) and onPrepared each time it is attached, and onResume or onPause as pages
 * change. The owning activity forwards onActivityResult, onLocation and the like. Pages are built
 * with addParam and setPageTitle before they are added, and page their data through IData.
 */
public class BaseView extends LinearLayout implements IData {

    public boolean isCreate = false;
    public Map<String, String> params = new HashMap<>();
    String pageTitle;

    public BaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseView addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseView addParam(Map<String, String> map) {
        params.putAll(map);
        return this;
    }

    public BaseView setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return this;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Subclasses inflate their content here after calling super, which marks the page created so
     * the pager does not run it again.
     */
    public void onCreate() {
        isCreate = true;
    }

    public void onPrepared() {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onRefresh() {}

    public void setRead() {}

    public void onLocation(LocationInfo locationInfo, boolean isSuccess) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void notifyDataSet() {}

    @Override
    public List getData(int index) {
        return null;
    }

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    /**
     * Started from the activity, so the result comes back to the activity, which hands it on to
     * its pages.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    public Map<String, String> getIntentData(Intent intent) {
        Map<String, String> map = new HashMap<>();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                map.put(key, intent.getStringExtra(key));
            }
        }
        return map;
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), ToolUtil.stringIsNull(text) ? "未知信息，请确认网络连接正常" : text,
                Toast.LENGTH_SHORT).show();
    }

    public TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }

    public TextView getTextView(int id, View view) {
        return (TextView) view.findViewById(id);
    }

    public void setTextView(int id, String str) {
        setTextView(id, str, this);
    }

    /**
     * A missing value shows as blank, and a standalone "null" inside a value is dropped.
     */
    public void setTextView(int id, String str, View view) {
        setTextView(id, str, view, false);
    }

    /**
     * As above; with isNumber set, "0" shows as blank too.
     */
    public void setTextView(int id, String str, View view, boolean isNumber) {
        try {
            String text = ToolUtil.stringNotNull(str) ? str.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "") : "";
            ((TextView) view.findViewById(id)).setText(isNumber && text.equals("0") ? "" : text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The logged-in user, read from storage once and then kept in SysConstant.user; null when no
     * one is logged in or the stored user cannot be read.
     */
    public User getCurrentUser() {
        try {
            if (SysConstant.user == null) {
                Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(getContext(), SysConstant.DATA_KEY_USER));
                if (map == null || map.size() == 0) return null;
                User user = new User();
                user.put(map);
                SysConstant.user = user;
            }
            return SysConstant.user;
        } catch (Exception e) {
            return null;
        }
    }

    public UserInfo getCurrentUserInfo() {
        try {
            if (SysConstant.userInfo == null) {
                Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(getContext(), SysConstant.DATA_KEY_USER_INFO));
                if (map == null || map.size() == 0) return null;
                UserInfo userInfo = new UserInfo();
                userInfo.put(map);
                SysConstant.userInfo = userInfo;
            }
            return SysConstant.userInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCurrentUserId() {
        User user = getCurrentUser();
        return user != null ? user.getUserId() : "";
    }
}
