/*
 * Supplies shared helpers for fragment activities: reading string extras from intents, setting up
 * WebViews, caching the signed-in User and UserInfo in SysConstant static fields backed by
 * DataUtil string storage, and showing toasts, dialogs, bottom popups and pickers. Each picker
 * that opens another activity (image, date-time, friend) stores its listener in a field and starts
 * with request code 100. onActivityResult therefore tells the results apart only by resultCode,
 * and hands each one to whichever listener was stored last. The wait dialog lives in waitDialog
 * and is closed through waitHandler. Popups dim the screen with setBackgroundAlpha(0.6f) and
 * restore 1.0f when they close.
 */
package com.lorrorix.kingsuper.activity.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectDateTimeActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.JavaScriptInterface;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.LoadingScrollView;
import com.donkingliang.imageselectdemo.SelectImageActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseFragmentActivity extends FragmentActivity implements IResultCode {

    /**
     * Last WebView passed to the three-argument showWebViewByUrl; that method's page-finished
     * callback reads this field, not its own argument, to turn on the scroll bars.
     */
    WebView webView;
    /**
     * Most recent dialog built by showDialog(Context, View); each call replaces it, including the
     * wait dialog.
     */
    Dialog dialog;
    /**
     * Reused by showToast so that a new message replaces the visible one instead of queueing
     * behind it; set back to null once the computed display time has passed.
     */
    Toast toast = null;
    Dialog waitDialog = null;
    /**
     * Created while the activity is constructed, so its messages are handled on that thread's
     * looper. hideWait can therefore post to it from elsewhere and the dismiss still runs there.
     */
    Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If dismiss throws, the exception is printed and waitDialog keeps its old reference.
            try {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    // Cleared so that a later hideWait finds nothing showing and does nothing.
                    waitDialog = null;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every activity created overwrites this shared static, so HttpUtil always holds the most
        // recently created activity as its context.
        HttpUtil.mContext = this;
    }

    /**
     * Copies every extra of this activity's intent into a map by reading each key with
     * getStringExtra. An extra that is not a String comes back as a null value under its key
     * instead of being skipped. With no extras the map is empty.
     */
    public Map<String, String> getIntentData() {
        Map<String, String> _d = new HashMap<>();
        if (getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            Iterator iter = getIntent().getExtras().keySet().iterator();
            while (iter.hasNext()) {// 遍历读取
                String _key = iter.next().toString();
                _d.put(_key, getIntent().getStringExtra(_key));
            }
        }
        return _d;
    }

    /**
     * Same copy for a given intent. A null intent, or one without extras, gives an empty map.
     */
    public Map<String, String> getIntentData(Intent _intent) {
        Map<String, String> _d = new HashMap<>();
        if (_intent != null && _intent.getExtras() != null && _intent.getExtras().size() > 0) {
            Iterator iter = _intent.getExtras().keySet().iterator();
            while (iter.hasNext()) {// 遍历读取
                String _key = iter.next().toString();
                _d.put(_key, _intent.getStringExtra(_key));
            }
        }
        return _d;
    }

    /**
     * Prepares a WebView for a page that talks to native code: JavaScript and DOM storage on, the
     * given object exposed to scripts as App, same-host links kept inside the view and other hosts
     * handed to the system.
     */
    public void showWebViewByUrl(final WebView _webView, String url, JavaScriptInterface javaScriptInterface) {
        webView = _webView;
        WebSettings webSettings = webView.getSettings();
        //允许JS脚本能自动打开浏览器
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //允许使用Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        //允许用户缩放WebView的视图。 设置这个属性为false，缩放控制器仍然存在webview的窗口。
        webView.getSettings().setSupportZoom(true);
        //设置为true,页面缩放会出现缩放控制器显示在WebView上;设置为false，缩放控制器不显示在WebView上
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        // webSettings is the same object that webView.getSettings() returns, so the calls after
        // this override the zoom flags set above. Zoom support and built-in controls end up off,
        // and the cache mode ends up LOAD_NO_CACHE.
        webView.getSettings().setDomStorageEnabled(true);

        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        // 设置缩放
        webSettings.setSupportZoom(false);
        // 去除缩放栏
        webSettings.setBuiltInZoomControls(false);
        // 编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 如果页面中链接，如果希望点击链接继续在当前browser中响应
        webView.setWebChromeClient(new AlerWebViewClient(this));
        // Host of the first URL. A later link stays in the WebView only if its host matches this
        // one, ignoring case: a start host of HostA keeps a link to hosta but hands off a link to
        // HostB.
        final String startHost = Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // When the first URL had no host, every link that has a host counts as external,
                // and links without a host stay in the view.
                if (startHost == null ? host != null : !startHost.equalsIgnoreCase(host)) {
                    try {
                        // ACTION_VIEW lets the system choose an app. If none can handle the link,
                        // the exception is swallowed and the link is simply not followed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {}
                    // Returning true tells the WebView not to load the link itself.
                    return true;
                }
                // Same-host links are loaded explicitly in this view, then true is returned so the
                // default handling does not run as well.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Calls the page's global init() after every finished load, including each
                    // same-host navigation.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _webView.loadUrl("javascript:init()");
                        }
                    });
                } catch (Exception e) {

                }
                webView.setVerticalScrollBarEnabled(true);
                webView.setHorizontalScrollBarEnabled(true);
            }
        });
        // Scripts in the page reach the interface object under the global name App.
        webView.addJavascriptInterface(javaScriptInterface, "App");
        // Loading starts only after the clients and the interface are installed, so the first page
        // already has them.
        webView.loadUrl(url);
    }

    /**
     * Lighter setup with no custom clients and no script interface. Link handling and script
     * dialogs follow WebView defaults, and no init() call is made.
     */
    public void showWebViewByUrl(WebView _webView, String url) {
        WebSettings webSettings = _webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        // 设置缩放
        webSettings.setSupportZoom(false);
        // 去除缩放栏
        webSettings.setBuiltInZoomControls(false);
        // 编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.loadUrl(url);
    }

    /**
     * Clears the cached SysConstant.user first, then stores the user as JSON. The next
     * getCurrentUser call rebuilds the cache from storage. If serialising or storing throws,
     * including on a null user, the cache stays cleared and a toast reports the failure.
     */
    public void updateCurrentUser(User _user) {
        try {
            SysConstant.user = null;
            DataUtil.putString(this, SysConstant.DATA_KEY_USER, ToolUtil.mapToJson(_user.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }
    }

    /**
     * Same pattern as updateCurrentUser, for UserInfo and its own storage key.
     */
    public void updateCurrentUserInfo(UserInfo _userInfo) {
        try {
            SysConstant.userInfo = null;
            DataUtil.putString(this, SysConstant.DATA_KEY_USER_INFO, ToolUtil.mapToJson(_userInfo.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }
    }

    /**
     * Returns the cached UserInfo. On a cache miss it parses the stored JSON, caches the result
     * and returns it. It returns null when the parsed map is null or empty, or when any step
     * throws. A null result is not cached, so storage is read again on the next call.
     */
    public UserInfo getCurrentUserInfo() {
        try {
            if (SysConstant.userInfo == null) {
                String data = DataUtil.getString(this, SysConstant.DATA_KEY_USER_INFO);
                Map<String, String> _result = ToolUtil.jsonToMap(data);
                if (_result != null && _result.size() > 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.put(_result);
                    SysConstant.userInfo = userInfo;
                    return userInfo;
                } else {
                    return null;
                }
            } else {
                return SysConstant.userInfo;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty string when no user can be loaded; otherwise returns whatever getUserId
     * gives.
     */
    public String getCurrentUserId(){
        User _user = getCurrentUser();
        if (_user!=null){
        }else{
            return "";
        }
        return _user.getUserId();
    }
    /**
     * Same cache-then-storage lookup as getCurrentUserInfo, for SysConstant.user and the user
     * storage key.
     */
    public User getCurrentUser() {
        try {
            if (SysConstant.user == null) {
                String data = DataUtil.getString(this, SysConstant.DATA_KEY_USER);
                Map<String, String> _result = ToolUtil.jsonToMap(data);
                if (_result != null && _result.size() > 0) {
                    User user = new User();
                    user.put(_result);
                    SysConstant.user = user;
                    return user;
                } else {
                    return null;
                }
            } else {
                return SysConstant.user;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Has the single-View signature that an android:onClick attribute in layout XML requires, so a
     * view can close the activity directly.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Empty input is replaced by a default network hint. The message length picks a time: at least
     * 30 characters gives 4000 ms, at least 20 gives 3000, at least 13 gives 2500, at least 10
     * gives 1500, and anything shorter gives 1000. For example, 25 characters give 3000 ms and so
     * LENGTH_LONG, while 12 characters give 1500 ms and LENGTH_SHORT.
     */
    public void showToast(String _msg) {
        if (ToolUtil.stringIsNull(_msg)){
            _msg = "未知信息，请确认网络连接正常";
        }
        int time = 1000;
        if (_msg.length() >= 30) {
            time = 4000;
        }else if (_msg.length() >= 20) {
            time = 3000;
        }else if (_msg.length() >= 13) {
            time = 2500;
        }else if (_msg.length() >= 10) {
            time = 1500;
        }
        // Toast only offers two durations, so time chooses between them here and otherwise only
        // decides when the toast field is released.
        int duration = time >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // An existing toast is updated in place, so rapid calls change the text of the one already
        // on screen instead of stacking toasts.
        if (toast == null) {
            toast = Toast.makeText(this, _msg, duration);
        } else {
            toast.setText(_msg);
            toast.setDuration(duration);
        }
        toast.show();

        // After time ms the field is dropped, so the next call builds a fresh Toast. A call that
        // arrives earlier reuses the one still held.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                toast = null;
            }
        }.sendEmptyMessageDelayed(0, time);
    }

    public void showInput(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
        // hideInput.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard in two independent attempts. The first gives the field focus and uses its
     * window token. The second uses whatever view has focus. Each attempt swallows its own
     * exceptions, such as no focused view, so a failure in one does not skip the other.
     */
    public void hideInput(EditText _v) {
        try {
            _v.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(_v.getWindowToken(), 0);
        } catch (Exception e) {
        }
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    /**
     * Shortcut that uses this activity as the dialog context.
     */
    public Dialog showDialog(View view) {
        return showDialog(this, view);
    }

    /**
     * Shows a two-button alert with the default labels 确定 and 取消; only the confirm button has a
     * callback.
     */
    public void showDialog(String title, String desc, BaseActivity.onDialogClick onDialogClick) {
        showDialog(title, desc, "确定", "取消", onDialogClick, null);
    }

    /**
     * Builds and shows a plain alert with the Holo light theme on API 11 and later. Either button
     * closes the dialog, and each callback runs only if it is non-null.
     */
    public void showDialog(String title, String desc, String okStr, String cancelStr, final BaseActivity.onDialogClick onDialogClickConfirm, final BaseActivity.onDialogClick onDialogClickCancel) {
        // This local builder shadows the dialog field, so the alert shown here is not stored in
        // that field.
        AlertDialog.Builder dialog;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialog = new AlertDialog.Builder(this);
        }

        dialog.setTitle(title)
                .setMessage(desc)
                .setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogClickCancel != null) {
                            onDialogClickCancel.onClick();
                        }
                    }
                })
                .setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogClickConfirm != null) {
                            onDialogClickConfirm.onClick();
                        }
                    }
                });

        dialog.show();
    }

    /**
     * Shows a custom view in an AlertDialog whose window background is transparent, so only the
     * view's own drawing is visible. The dialog can be cancelled with back or by touching outside
     * it. It is stored in the dialog field and also returned, so callers can adjust its window.
     */
    public Dialog showDialog(Context context, View view) {
        AlertDialog.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setCancelable(true);
        // builder.show() creates and displays the dialog at once; the window settings below still
        // apply after it is showing.
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        //当有输入框的时候，这句很关键
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A ColorDrawable of 0 is fully transparent (alpha, red, green and blue all zero).
        ColorDrawable colorDrawable = new ColorDrawable(0);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        return dialog;
    }

    /**
     * Sets an empty string whenever ToolUtil.stringIsNull reports the value empty. Any failure,
     * such as a missing id or a view that is not a TextView, is ignored without logging.
     */
    public void setTextView(int _viewId, String value) {
        try {
            if (ToolUtil.stringIsNull(value)) {
                ((TextView) findViewById(_viewId)).setText("");
            } else {
                ((TextView) findViewById(_viewId)).setText(value);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same as setTextView but searches inside the given parent view. It also removes each
     * standalone word null from the text, and it prints failures instead of ignoring them
     * silently.
     */
    public void setTextView(int _viewId, String value, View _parentView) {
        try {
            if (ToolUtil.stringNotNull(value)) {
                // Removes null only where no ASCII letter touches it on either side. For example,
                // "Tom null" becomes "Tom ", "5null" becomes "5", and "nullable" stays unchanged.
                value = value.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                ((TextView) _parentView.findViewById(_viewId)).setText(value);
            } else {
                ((TextView) _parentView.findViewById(_viewId)).setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the id is not found; a view that is not a TextView throws
     * ClassCastException.
     */
    public TextView getTextView(int _viewId) {
        return (TextView) findViewById(_viewId);
    }

    public TextView getTextView(int _viewId, View _parentView) {
        return (TextView) _parentView.findViewById(_viewId);
    }


    /**
     * Button callback with no arguments.
     */
    public interface onDialogClick {
        void onClick();
    }

    /**
     * If the layout contains a view with id touming, that view is hidden at exactly 1 and shown
     * for any other value; the exact value is not used in that case. Otherwise the window alpha is
     * set to the value, and FLAG_DIM_BEHIND is cleared at 1 and added for anything else.
     */
    public void setBackgroundAlpha(float _value) {
        if (findViewById(R.id.touming) != null) {
            if (_value == 1f) {
                findViewById(R.id.touming).setVisibility(View.GONE);
            } else {
                findViewById(R.id.touming).setVisibility(View.VISIBLE);
            }
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = _value;
            if (_value == 1) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Single-line, non-password input.
     */
    public void toInput(String title, String desc, final OnInputListener onInputListener) {
        toInput(title, desc, false, false, onInputListener);
    }

    /**
     * Single-line input that can optionally be masked as a password.
     */
    public void toInput(String title, String desc, boolean isPassword, final OnInputListener onInputListener) {
        toInput(title, desc, isPassword, false, onInputListener);
    }

    /**
     * Shows a bottom popup with one visible EditText, multi-line when isMulti is set and
     * single-line otherwise. It is prefilled from the listener's value and masked when isPassword
     * is set. OK rejects empty text with a toast built from the title. Otherwise it passes the
     * text to the listener and closes the popup.
     */
    public void toInput(final String title, final String desc, final boolean isPassword, final boolean isMulti, final OnInputListener onInputListener) {
        LayoutInflater menuInflater = LayoutInflater.from(this);
        final View menuView = menuInflater.inflate(R.layout.public_bottom_input_view, null);
        final PopupWindow popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Overwritten on each call, so it always holds the listener of the latest input popup.
        this.onInputListener = onInputListener;
        final EditText _txtInput = (EditText) menuView.findViewById(R.id.txtValue);
        final EditText _txtInputMul = (EditText) menuView.findViewById(R.id.txtValueMul);
        _txtInput.setHint(desc);
        _txtInputMul.setHint(desc);

        // The outer class can read the inner listener's private value. A listener built with the
        // no-argument constructor leaves it null, so both fields start empty.
        if (ToolUtil.stringNotNull(onInputListener.value)) {
            _txtInput.setText(onInputListener.value);
            _txtInputMul.setText(onInputListener.value);
        }

        if (isPassword) {
            _txtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            _txtInputMul.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Both fields are hidden first and then one is shown, so exactly one field is visible and
        // OK reads from that same field.
        _txtInput.setVisibility(View.GONE);
        _txtInputMul.setVisibility(View.GONE);

        if (isMulti) {
            _txtInputMul.setVisibility(View.VISIBLE);
        } else {
            _txtInput.setVisibility(View.VISIBLE);
        }

        final View ok = menuView.findViewById(R.id.btnOk);
        // 添加按钮监听
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the same isMulti flag that chose the visible field, so the text
                // always comes from what the user typed into.
                if (isMulti) {
                    if (ToolUtil.stringIsNull(_txtInputMul.getText().toString())) {
                        showToast("请输入" + title);
                    } else {
                        onInputListener.onInput(_txtInputMul.getText().toString());
                        popupWindow.dismiss();
                    }
                } else {
                    if (ToolUtil.stringIsNull(_txtInput.getText().toString())) {
                        showToast("请输入" + title);
                    } else {
                        onInputListener.onInput(_txtInput.getText().toString());
                        popupWindow.dismiss();
                    }
                }

            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // Restores full brightness however the popup closes: through OK, an outside touch or the
        // back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseFragmentActivity.this.setBackgroundAlpha(1.0f);
            }
        });

        // INPUT_METHOD_NEEDED together with ADJUST_RESIZE lets the keyboard open for the EditText
        // and resizes the content so the field stays above the keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Focus is needed for typing and for back-key dismissal. Outside touch together with a
        // non-null background lets taps outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // Anchors the popup to the view with id rootView, so the activity's layout must contain a
        // view with that id.
        popupWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the background only after the popup is shown; the dismiss listener undoes it.
        BaseFragmentActivity.this.setBackgroundAlpha(0.6f);


    }

    private OnInputListener onInputListener;

    /**
     * Callback for toInput; value is the optional initial text. As a non-static inner class, it
     * can only be created with an enclosing BaseFragmentActivity instance.
     */
    public abstract class OnInputListener {
        private String value;

        public OnInputListener() {
        }

        public OnInputListener(String _value) {
            this.value = _value;
        }

        public abstract void onInput(String value);
    }


    /**
     * Reports the zero-based index of the tapped row and its label.
     */
    public interface OnMenuSelectListener {
        void onSelect(int position, String value);
    }

    /**
     * Adds one row per string, in array order. A tap reports the row's index and original label
     * and then closes the popup; Cancel only closes it. An empty array shows just the Cancel
     * button. The popup is anchored to the decor view, so no rootView id is needed.
     */
    public void showBottomMenu(final String[] strings, final BaseActivity.OnMenuSelectListener onMenuSelectListener) {

        LayoutInflater menuInflater = LayoutInflater.from(this);
        final View menuView = menuInflater.inflate(R.layout.public_bottom_list_view, null);
        final PopupWindow popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout _menuitem = (LinearLayout) menuView.findViewById(R.id.contentList);
        for (int i = 0; i < strings.length; i++) {
            // Final copy of the loop index, so each click listener keeps its own row number.
            final int _i = i;
            View _view = getLayoutInflater().inflate(R.layout.public_bottom_list_view_item, null);
            // The three-argument setTextView removes standalone null words from the displayed
            // label, but the listener still receives strings[_i] unchanged.
            setTextView(R.id.button, strings[_i], _view);
            _view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuSelectListener.onSelect(_i, strings[_i]);
                    popupWindow.dismiss();
                }
            });
            _menuitem.addView(_view);
        }
        menuView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseFragmentActivity.this.setBackgroundAlpha(1.0f);
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // Anchors to the window's decor view, which every activity has, unlike toInput's rootView.
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        BaseFragmentActivity.this.setBackgroundAlpha(0.6f);
    }

    public interface OnSexSelectListener{
        public void onResult(String s,String n);
    }

    /**
     * Maps row 0 to the pair "1" and 男, and any other row to "0" and 女.
     */
    public void selectSex(final BaseActivity.OnSexSelectListener onSexSelectListener){
        showBottomMenu(new String[]{"男", "女"}, new BaseActivity.OnMenuSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                if (position == 0) {
                    onSexSelectListener.onResult("1","男");
                } else {
                    onSexSelectListener.onResult("0","女");
                }
            }
        });
    }

    /**
     * 处理等待异步处理结果的弹出框
     */
    public Dialog showWaitTranslate(String title) {
        // Shows the wait dialog using this activity as the context.
        return showWaitTranslate(this, title);
    }

    /**
     * 处理等待异步处理结果的弹出框
     */
    public Dialog showWaitTranslate(Context _context, String _title) {
        // Inflates the wait layout and sets its text, falling back to a default loading message
        // when the title is empty. It starts the LoadingScrollView animation on the loading view,
        // shows the layout through showDialog and keeps the dialog in waitDialog for hideWait.
        View _view = LayoutInflater.from(_context).inflate(R.layout.public_dialog_wait, null);

        View _v = _view.findViewById(R.id.loading);
        this.setTextView(R.id.txtDesc, ToolUtil.stringIsNull(_title) ? "正在加载数据..." : _title, _view);
        new LoadingScrollView(_context, _v).showAndStart();
        // showDialog also stores this dialog in the dialog field, so dialog and waitDialog refer
        // to the same object until either is replaced.
        waitDialog = showDialog(_view);
        // The back key can still cancel the dialog, but an outside touch no longer can, overriding
        // what showDialog set.
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = waitDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is six sevenths of the screen width, with integer division done first. For a
        // width of 1080, 1080 / 7 = 154 and 154 × 6 = 924.
        lp.width = (ToolUtil.getScreentWidth(this) / 7) * 6;
        waitDialog.getWindow().setAttributes(lp);
        return waitDialog;
    }

    /**
     * Posts to waitHandler, which dismisses the dialog on its own thread. When no wait dialog is
     * showing, nothing happens.
     */
    public void hideWait() {
        if (waitHandler != null) {
            waitHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 提示框
     */
    public void showDialogTip(String _title, String _msg) {
        showDialogTip(_title, _msg, null);
    }

    /**
     * Shows an alert with only an OK button that back cannot cancel, so the user has to tap OK.
     * The dialog is dismissed before the optional callback runs.
     */
    public void showDialogTip(String _title, String _msg, final BaseActivity.onDialogClick dialogClick) {
        AlertDialog.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setInverseBackgroundForced(true);
        builder.setCancelable(false);
        builder.setTitle(_title);
        builder.setMessage(_msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (dialogClick != null) {
                    dialogClick.onClick();
                }
            }
        });
        builder.show();
    }


    protected void showSelectImage(OnImageSelectListener onImageSelectListener) {
        // Picks a single image without cropping.
        showSelectImage(1, false, onImageSelectListener);
    }

    protected void showSelectImage(boolean isCrop, OnImageSelectListener onImageSelectListener) {
        // Picks a single image; isCrop is passed through as the crop flag.
        showSelectImage(1, isCrop, onImageSelectListener);
    }

    private OnImageSelectListener onImageSelectListener;

    /**
     * 选择图像
     */
    protected void showSelectImage(int _maxNum, boolean _isNeedCrop, OnImageSelectListener onImageSelectListener) {
        // onActivityResult serves this listener when the result code is 997987332 or 333999444.
        this.onImageSelectListener = onImageSelectListener;
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra(SelectImageActivity.MAX_NUM_KEY, _maxNum);
        intent.putExtra(SelectImageActivity.CROP_FLAG, _isNeedCrop);
        // Request code 100 is shared by every picker in this class; results are told apart by
        // result code.
        startActivityForResult(intent, 100);
    }

    /**
     * Opens the app's own image picker with the extras max and showVideo; the result goes to the
     * same stored listener as showSelectImage.
     */
    public void showSelectImage2(int max, boolean isVideo, OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
        Intent i = new Intent(this, com.lorrorix.kingsuper.activity.util.SelectImageActivity.class);
        i.putExtra("max", max);
        i.putExtra("showVideo", isVideo);
        startActivityForResult(i, 100);
    }

    public void showSelectImage2(int max, OnImageSelectListener onImageSelectListener) {
        showSelectImage2(max, false, onImageSelectListener);
    }

    /**
     * Parses _datetime with the given format to get the starting time. If parsing fails, for
     * example on a null or mismatched string, a toast is shown and no picker opens.
     */
    protected void showSelectDateTime(String title, String _datetime, String _datetimeFormat, final BaseActivity.OnDateTimeSelectListener onDateTimeSelectListener) {
        long defaultTime = System.currentTimeMillis();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(_datetimeFormat);
            defaultTime = dateFormat.parse(_datetime).getTime();
            showSelectDateTime(title, defaultTime, onDateTimeSelectListener);
        } catch (Exception e) {
            showToast("操作失败");
        }
    }

    private BaseActivity.OnDateTimeSelectListener onDateTimeSelectListener;

    /**
     * 选择日期时间
     */
    protected void showSelectDateTime(String title, long defaultTime, final BaseActivity.OnDateTimeSelectListener onDateTimeSelectListener) {
        // Stored so that onActivityResult can report the result. minTime and maxTime come from the
        // listener and are 0 when it was built without them.
        this.onDateTimeSelectListener = onDateTimeSelectListener;
        Intent intent = new Intent(this,
                SelectDateTimeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("defaultTime", defaultTime);
        //时间范围
        intent.putExtra("minTime", onDateTimeSelectListener.minTime);
        intent.putExtra("maxTime", onDateTimeSelectListener.maxTime);
        startActivityForResult(intent, 100);
    }

    /**
     * Listener for showSelectDateTime. format shapes the _time string that onSelect receives.
     * minTime and maxTime are package-private and are read when the picker starts.
     */
    public abstract class OnDateTimeSelectListener {
        public String format = "yyyy-MM-dd HH:mm";
        long minTime = 0, maxTime = 0;

        public OnDateTimeSelectListener() {
        }

        public OnDateTimeSelectListener(long _minTime, long _maxTime) {
            this.minTime = _minTime;
            this.maxTime = _maxTime;
        }

        public OnDateTimeSelectListener(String _format) {
            this.format = _format;
        }

        /**
         * 选中时间
         */
        public abstract void onSelect(int _year, int _month, int _dayOfMonth, int _hour,
                                      int _min, String week, String _time, long _times);
    }


    protected void showSelectDate(final BaseActivity.OnDateSelectListener onDateSelectListener) {
        // Shows year, month and day with no upper limit.
        showSelectDate(true, true, 0, onDateSelectListener);
    }

    /**
     * Date fields and column flags written by showSelectDate and read by dateListener when a date
     * is set.
     */
    int mYear;
    int mMonth;
    int mDay;
    boolean isShowMonth;
    boolean isShowDay;

    /**
     * Opens a platform date dialog at today's date, with an optional upper limit. To drop the
     * month or day column, it hides the second or third child of the picker's inner view group.
     * The listener and both flags are stored in fields for dateListener.
     */
    protected void showSelectDate(boolean _isShowMonth, boolean _isShowDay, long maxTime, final BaseActivity.OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
        this.isShowMonth = _isShowMonth;
        this.isShowDay = _isShowDay;
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog _datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateListener, mYear, mMonth, mDay);

        _datePickerDialog.show();
        // maxTime is epoch milliseconds; 0 or a negative value leaves the date unlimited.
        if (maxTime > 0) {
            _datePickerDialog.getDatePicker().setMaxDate(maxTime);
        }
        DatePicker dp = _datePickerDialog.getDatePicker();
        if (!_isShowMonth) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1)
                    .setVisibility(View.GONE);
        }
        if (!_isShowDay) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2)
                    .setVisibility(View.GONE);
        }
        _datePickerDialog.show();
    }

    /**
     * Builds the date string from the flags of the last showSelectDate call, zero-padding month
     * and day. The month arrives 0-based and is printed 1-based. For example, month index 2 and
     * day 7 give -03 and -07. With both flags on, the result is the year followed by -03-07; with
     * only the month flag, the year followed by -03.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // A result is reported only while the picker view is still on screen.
            if (view.isShown()) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                String s_month = "";
                String s_day = "";
                if ((mMonth + 1) < 10) {
                    s_month = "0" + (mMonth + 1);
                } else {
                    s_month = (mMonth + 1) + "";
                }

                if (mDay < 10) {
                    s_day = "0" + (mDay);
                } else {
                    s_day = "" + (mDay);
                }

                StringBuffer stringBuffer = new StringBuffer(mYear + "");
                if (isShowMonth) {
                    stringBuffer.append("-").append(s_month);
                }
                if (isShowDay) {
                    stringBuffer.append("-").append(s_day);
                }
                // The listener receives the 0-based month, unlike the date-time result, which adds
                // 1.
                onDateSelectListener.onSelect(mYear, mMonth, mDay, stringBuffer.toString());
            }
        }
    };

    public interface OnDateSelectListener {
        void onSelect(int _year, int _month, int _dayOfMonth, String date);
    }

    private BaseActivity.OnDateSelectListener onDateSelectListener;

    private OnFriendSelectListener onFriendSelectListener;

    /**
     * Passes the listener's atUserIds so the picker knows which users were already chosen. The
     * result comes back in onActivityResult as SelectAtFriendActivity.RESULT_CODE_SELECT_OK.
     */
    public void selectFriend(OnFriendSelectListener onFriendSelectListener) {
        this.onFriendSelectListener = onFriendSelectListener;
        Intent intent = new Intent(this, SelectAtFriendActivity.class);
        intent.putStringArrayListExtra("atUserIds", onFriendSelectListener.atUserIds);
        startActivityForResult(intent, 100);
    }

    /**
     * When set, the next activity result is also forwarded to Tencent.onActivityResultData with
     * this listener. The field is then cleared, so it handles only one result.
     */
    public IUiListener uiListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding runs before the result-code checks, so the same result can also reach
        // one of the branches below.
        if (uiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            uiListener = null;
        }
        // 日期时间选择结果
        if (resultCode == SelectDateTimeActivity.RESULT_CODE_SELECT_OK) {
            // The listener receives a 1-based month, the week label from ToolUtil.getWeekMap keyed
            // by DAY_OF_WEEK, the time formatted with the listener's format, and epoch
            // milliseconds.
            if (onDateTimeSelectListener != null) {
                Calendar calendar = (Calendar) data.getSerializableExtra("date");
                String times = ToolUtil.getTime(onDateTimeSelectListener.format, calendar.getTime());
                Map<Integer, String> map = ToolUtil.getWeekMap();
                onDateTimeSelectListener.onSelect(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), map.get(calendar.get(Calendar.DAY_OF_WEEK)), times, calendar.getTimeInMillis());
            }
        } else if (resultCode == 997987332) {
            // 图片选择结果（数组）
            if (onImageSelectListener == null) {
                return;
            }
            // The listener receives the first path alone and then the whole array, so the array
            // must hold at least one path.
            String[] _imageArray = data.getStringArrayExtra("data");
            if (_imageArray != null) {
                onImageSelectListener.onSelect(_imageArray[0]);
                onImageSelectListener.onSelect(_imageArray);
            }

        } else if (resultCode == 333999444) {
            // 图片选择结果（列表）
            if (onImageSelectListener == null) {
                return;
            }
            // The list is converted to an array, and only the array overload of the listener is
            // called.
            ArrayList<String> _imageArrayList = data.getStringArrayListExtra("imageList");
            if (_imageArrayList != null) {
                String[] _imageArray = ToolUtil.listToArray(_imageArrayList);
                onImageSelectListener.onSelect(_imageArray);
            }
        } else if (resultCode == SelectAtFriendActivity.RESULT_CODE_SELECT_OK) {
            // @好友选择结果
            String _json = data.getStringExtra("data");
            // The friend JSON is parsed into a list of string maps before the listener check,
            // whether or not a listener was set.
            List<Map<String, String>> list = ToolUtil.jsonToList(_json);
            if (onFriendSelectListener != null) {
                onFriendSelectListener.onSelect(list);
            }
        }
    }

    /**
     * Does nothing here; subclasses can override it to refresh their data.
     */
    public void notifyDataSet() {

    }

    /**
     * Returns null here; subclasses can override it to supply data for a position.
     */
    public List getData(Object o,int position){
        return null;
    }

    /**
     * Returns null here, like the two-argument overload.
     */
    public List getData(int position){
        return null;
    }
}
