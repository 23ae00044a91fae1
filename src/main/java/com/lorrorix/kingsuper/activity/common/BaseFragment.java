/*
 * Base for fragments that build their layout once and keep it. onCreateView calls the subclass's
 * onCreate only while no view exists. setContentView depends on the inflater and container
 * captured there, so it works only within or after that call. Helpers fill TextViews, forward
 * waiting dialogs and scroll events to the hosting activity, and show one reused toast. The
 * current user and user info are read lazily from stored JSON and cached in static SysConstant
 * fields.
 */
package com.lorrorix.kingsuper.activity.common;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements IData, IResultCode {
    /**
     * Root view set by setContentView; kept across onCreateView calls and cleared only in
     * onDestroy.
     */
    public View view;
    ViewGroup container;
    LayoutInflater inflate;
    //布局文件ID
    int layoutId = 0;


    //fragment初始化的方法
    protected abstract void onCreate();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A later onCreateView, as after onDestroyView, returns the cached view without rerunning
        // onCreate.
        if (view == null) {
            this.inflate = inflater;
            this.container = container;
            onCreate();
        }
        return view;
    }

    /**
     * 设置布局
     * @param id
     */
    @SuppressWarnings("ResourceType")
    protected void setContentView(int id) {
        layoutId = id;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflate.inflate(id, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view = null;
    }

    /**
     * BaseTabActivity is checked first; an activity of neither type gets no dialog, and null is
     * returned.
     */
    public Dialog showWaitTranslate(String message) {
        if (getActivity() instanceof BaseTabActivity) {
            return ((BaseTabActivity) getActivity()).showWaitTranslate(message);
        } else if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).showWaitTranslate(message);
        }
        return null;
    }

    public void hideWait() {
        if (getActivity() instanceof BaseTabActivity) {
            ((BaseTabActivity) getActivity()).hideWait();
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideWait();
        }
    }

    /**
     * 给textView赋值
     *
     * @param textViewId
     * @param value
     */
    public void setTextView(int textViewId, String value, View parentView) {
        // Any exception, for example from a missing id or a view that is not a TextView, is
        // swallowed and leaves the view untouched; null or empty values clear the text.
        try {
            TextView textView = (TextView) parentView.findViewById(textViewId);
            if (ToolUtil.stringNotNull(value)) {
                // Removes every standalone "null", but not inside words; "来自  null"
                // becomes "来自  ".
                value = value.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                textView.setText(value);
            } else {
                textView.setText("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 给textView赋值
     *
     * @param textViewId
     * @param value
     */
    public void setTextView(int textViewId, String value, View parentView, boolean isNumber) {
        try {
            TextView textView = (TextView) parentView.findViewById(textViewId);
            if (ToolUtil.stringNotNull(value)) {
                value = value.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                // With isNumber, a value of exactly "0" shows as blank; "00" or "0.0" still show.
                if (isNumber && value.equals("0")) {
                    value = "";
                }
                textView.setText(value);
            } else {
                textView.setText("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 给textView赋值
     *
     * @param textViewId
     * @param value
     */
    public void setTextView(int textViewId, String value) {
        try {
            // Looks up the id in the fragment's root view, so setContentView must have run first.
            TextView textView = (TextView) view.findViewById(textViewId);
            if (ToolUtil.stringNotNull(value)) {
                value = value.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                textView.setText(value);
            } else {
                textView.setText("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Default IData hooks: refresh notice does nothing, and getData returns null for any page.
     */
    @Override
    public void notifyDataSet() {
    }

    @Override
    public List getData(int pageIndex) {
        return null;
    }

    /**
     * 将子视图的滚动传递给所在的Activity
     * @param position
     */
    public void onChildScroll(int position) {
        ((BaseActivity)getActivity()).onChildScroll(position);
    }

    public interface OnRefreshCompleteListener {
        public void onComplete();
    }

    public void onRefresh() {
    }

    ;

    public TextView getTextView(int id, View parentView) {
        TextView txt = (TextView) parentView.findViewById(id);
        return txt;
    }

    /**
     * Same precondition: view is null before setContentView and after onDestroy.
     */
    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * One toast per fragment, reused so a new message replaces the text of the one on screen
     * instead of queuing another.
     */
    Toast toast = null;

    public void showToast(String mString) {
        // Null or empty messages fall back to a network hint.
        if (ToolUtil.stringIsNull(mString)) {
            mString = "未知信息，请确认网络连接正常";
        }
        //根据文字的多少设置显示时间
        int time = 1000;
        // The millisecond value only picks between Android's two durations. 20 or more characters
        // reach 3000 and use LENGTH_LONG, e.g. 25 characters give 3000, while 15 give 2500 and
        // stay LENGTH_SHORT.
        if (mString.length() >= 30) {
            time = 4000;
        } else if (mString.length() >= 20) {
            time = 3000;
        } else if (mString.length() >= 13) {
            time = 2500;
        } else if (mString.length() >= 10) {
            time = 1500;
        }
        int duration = time >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (toast == null) {
            toast = Toast.makeText(getActivity(), mString, duration);
        } else {
            toast.setText(mString);
            toast.setDuration(duration);
        }
        toast.show();
    }

    /**
     * Loads the stored user-info JSON once and caches it in the static SysConstant.userInfo, which
     * later calls from any fragment return. It returns null, caching nothing, when nothing is
     * stored, the map is empty or parsing throws.
     */
    public UserInfo getCurrentUserInfo() {
        try {
            if (SysConstant.userInfo == null) {
                Map<String, String> curUserInfoMap = ToolUtil.jsonToMap(DataUtil.getString(getActivity(), SysConstant.DATA_KEY_USER_INFO));
                if (curUserInfoMap == null || curUserInfoMap.size() <= 0) {
                    return null;
                }
                UserInfo userInfo = new UserInfo();
                userInfo.put(curUserInfoMap);
                SysConstant.userInfo = userInfo;
                return userInfo;
            } else {
                return SysConstant.userInfo;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "" rather than null when no user is stored.
     */
    public String getCurrentUserId(){
        User user = getCurrentUser();
        if(user!=null){
            return user.getUserId();
        }
        return "";
    }

    /**
     * Same lazy, static-cached pattern as getCurrentUserInfo, reading DATA_KEY_USER into
     * SysConstant.user.
     */
    public User getCurrentUser() {
        try {
            if (SysConstant.user == null) {
                Map<String, String> curUserInfoMap = ToolUtil.jsonToMap(DataUtil.getString(getActivity(), SysConstant.DATA_KEY_USER));
                if (curUserInfoMap == null || curUserInfoMap.size() <= 0) {
                    return null;
                }
                User user = new User();
                user.put(curUserInfoMap);
                SysConstant.user = user;
                return user;
            } else {
                return SysConstant.user;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
