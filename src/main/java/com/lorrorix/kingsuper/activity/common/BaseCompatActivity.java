/*
 * Base activity that gives its subclasses shared screen helpers: toasts, alert and custom-view
 * dialogs, a wait dialog, bottom popup inputs and menus, web view setup with a JavaScript bridge,
 * and launchers for date, image and friend pickers. Each picker launcher stores the caller's
 * listener in a field and starts a sub-activity with request code 100. onActivityResult then picks
 * the stored listener by result code alone. The current user is cached in static SysConstant
 * fields and loaded lazily from DataUtil storage as JSON; the update methods write new JSON and
 * clear the cache so the next read reloads it. Popups dim the background through
 * setBackgroundAlpha and restore it when dismissed.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCompatActivity extends AppCompatActivity implements IResultCode{

    /**
     * Reused by showToast so that quick calls change the text of one toast; a delayed handler sets
     * it back to null after the message's display time.
     */
    Toast toast = null;
    /**
     * Holds the dialog most recently built by showDialog(Context, View); each call overwrites it.
     */
    Dialog dialog;
    /**
     * Set by the three-argument showWebViewByUrl so that the page-finished callback can call back
     * into the page.
     */
    WebView webView;
    /**
     * Only one wait dialog is tracked; a second showWaitTranslate call replaces the reference, so
     * hideWait closes the latest one.
     */
    Dialog waitDialog = null;

    /**
     * When set, onActivityResult passes the next result to Tencent.onActivityResultData with this
     * listener and then clears it, so each assignment serves one result.
     */
    public IUiListener uiListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static assignment: every created activity overwrites it, so it refers to the most
        // recently created activity, which is not necessarily the visible one.
        HttpUtil.mContext = this;
    }

    /**
     * Created with no Looper argument during activity construction, so it is bound to the main
     * thread; hideWait can post to it and the dismissal still runs on the UI thread.
     */
    Handler waitHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // A dialog that is no longer showing, for example one cancelled with the back key,
                // is left alone and the field keeps its reference.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    /**
     * Copies every extra of the launching intent into a map through getStringExtra, so an extra
     * holding a non-String value maps to null. With no extras the result is an empty map, never
     * null.
     */
    public Map<String, String> getIntentData() {
        Map<String, String> params = new HashMap<String, String>();
        if (getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            for (String key : getIntent().getExtras().keySet()) {
                params.put(key, getIntent().getStringExtra(key));
            }
        }
        return params;
    }

    /**
     * Same copy as above for a given intent; a null intent or one without extras yields an empty
     * map.
     */
    public Map<String, String> getIntentData(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        if (intent != null && intent.getExtras() != null && intent.getExtras().size() > 0) {
            for (String key : intent.getExtras().keySet()) {
                params.put(key, intent.getStringExtra(key));
            }
        }
        return params;
    }

    /**
     * 显示网页视图
     *
     * @param webView
     * @param url
     * @param jsi
     */
    public void showWebViewByUrl(WebView webView, String url, final JavaScriptInterface jsi) {
        // Kept in the field because onPageFinished below calls init() through the field rather
        // than through the callback's view.
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);     //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.getSettings().setUseWideViewPort(true); // 使用宽视口
        webView.getSettings().setLoadWithOverviewMode(true);
        //自适应屏幕
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // These two calls run after the earlier setSupportZoom(true) and
        // setBuiltInZoomControls(true), and the later values win, so zoom ends up disabled.
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");

        // Every load goes to the network even though the app cache was enabled above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //完全不使用缓存
        webView.setWebChromeClient(new AlerWebViewClient(BaseCompatActivity.this));

        // Captures the first URL so that every later navigation in this view is compared against
        // its origin.
        final String baseUrl = url;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "App" bridge is attached only when the target has the same scheme, host and
                // port as the first URL, and it is removed for any other origin. Pages from
                // elsewhere that are opened inside this view therefore do not get it.
                if (isSameOrigin(baseUrl, url)) {
                    view.addJavascriptInterface(jsi, "App");
                } else {
                    view.removeJavascriptInterface("App");
                }
                // Loading in the same view and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // After every finished load, including links followed inside the view, the
                    // page's global init() function is called.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the field, so when several web views were set up it targets the
                            // one set up most recently.
                            webView.loadUrl("javascript:init()");
                        }
                    });
                } catch (Exception e) {
                }
                BaseCompatActivity.this.webView.setVerticalScrollBarEnabled(true);
                BaseCompatActivity.this.webView.setHorizontalScrollBarEnabled(true);
            }
        });
        // Added before the first load so that the initial page sees the bridge; the origin check
        // only governs later navigations.
        webView.addJavascriptInterface(jsi, "App");
        webView.loadUrl(url);//WEB页面地址在此初始化设置
    }

    private static boolean isSameOrigin(String baseUrl, String url) {
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        String baseScheme = base.getScheme();
        String targetScheme = target.getScheme();
        if (baseScheme == null ? targetScheme != null : !baseScheme.equalsIgnoreCase(targetScheme)) {
            return false;
        }
        String baseHost = base.getHost();
        String targetHost = target.getHost();
        if (baseHost == null ? targetHost != null : !baseHost.equalsIgnoreCase(targetHost)) {
            return false;
        }
        // Uri.getPort returns -1 when no port is written, so a URL with no port and one that names
        // the default port (-1 against 443) count as different origins.
        return base.getPort() == target.getPort();
    }

    /**
     * Lighter variant that sets no client and no bridge and does not touch the webView field, so
     * link handling stays at the WebView default.
     */
    public void showWebViewByUrl(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        //自适应屏幕
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //完全不使用缓存
        webView.loadUrl(url);//WEB页面地址在此初始化设置
    }


    /**
     * 更新当前用户信息
     */
    public void updateCurrentUser(User user) {
        try {
            // The cache is cleared before writing so that getCurrentUser reloads from storage. If
            // toMap or the write throws, the cache stays cleared, the stored value is unchanged
            // and a toast is shown; a null user takes the same path.
            SysConstant.user = null;
            DataUtil.putString(this, SysConstant.DATA_KEY_USER, ToolUtil.mapToJson(user.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }
    }

    /**
     * 更新当前用户信息
     */
    public void updateCurrentUserInfo(UserInfo userInfo) {
        try {
            // Same order as updateCurrentUser: clear the static cache, then store the JSON; a
            // failure shows the toast and leaves the old stored value.
            SysConstant.userInfo = null;
            DataUtil.putString(this, SysConstant.DATA_KEY_USER_INFO, ToolUtil.mapToJson(userInfo.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }
    }


    /**
     * 获取当前登录用户的信息
     */
    public UserInfo getCurrentUserInfo() {
        // A cached object is returned without reading storage. Otherwise the stored JSON is
        // parsed, an empty or missing map yields null, and a non-empty one is turned into a
        // UserInfo, cached and returned. Any exception also yields null.
        try {
            if (SysConstant.userInfo == null) {
                Map<String, String> userData = ToolUtil.jsonToMap(DataUtil.getString(this, SysConstant.DATA_KEY_USER_INFO));
                if (userData != null && userData.size() > 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.put(userData);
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
     * 获取当前登录用户的Id
     */
    public String getCurrentUserId() {
        // Returns an empty string rather than null when nobody is stored, so callers can use the
        // result directly in strings and maps.
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            return currentUser.getUserId();
        }
        return "";
    }

    /**
     * 获取当前登录用户的信息
     */
    public User getCurrentUser() {
        // Same lazy load as getCurrentUserInfo under DATA_KEY_USER: null when the stored map is
        // empty or parsing throws, cached User otherwise.
        try {
            if (SysConstant.user == null) {
                Map<String, String> userData = ToolUtil.jsonToMap(DataUtil.getString(this, SysConstant.DATA_KEY_USER));
                if (userData != null && userData.size() > 0) {
                    User user = new User();
                    user.put(userData);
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
     * 关闭当前Activity
     *
     * @param view
     */
    public void finish(View view) {
        // The public void (View) signature lets layouts bind it through android:onClick to close
        // the screen.
        finish();
    }


    /**
     * 显示Toast
     *
     * @param msg
     */
    public void showToast(String msg) {
        // A message that ToolUtil.stringIsNull rejects is replaced by the default network hint, so
        // a toast is always shown.
        if (ToolUtil.stringIsNull(msg)) {
            msg = "未知信息，请确认网络连接正常";
        }
        // Display time grows with length: under 10 chars 1000 ms, 10-12 1500, 13-19 2500, 20-29
        // 3000, 30+ 4000. Example: a 12-char message gets 1500 ms and LENGTH_SHORT; a 25-char one
        // gets 3000 ms and LENGTH_LONG.
        int showTime = 1000;
        if (msg.length() >= 30) {
            showTime = 4000;
        } else if (msg.length() >= 20) {
            showTime = 3000;
        } else if (msg.length() >= 13) {
            showTime = 2500;
        } else if (msg.length() >= 10) {
            showTime = 1500;
        }
        // A live toast is reused and only its text changes, so rapid calls replace the message
        // instead of queueing. Its duration is set again for each message.
        int duration = showTime >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (toast == null) {
            toast = Toast.makeText(this, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
        // Each call starts its own timer. An earlier call's timer can clear the field before a
        // later message's time is up, and the next call then makes a new toast instead of reusing
        // the old one.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                toast = null;
            }
        };
        handler.sendEmptyMessageDelayed(0, showTime);
    }

    /**
     * 打开输入法
     *
     * @param input - 输入框
     */
    public void showInput(EditText input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example through
        // hideInput.
        imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 关闭输入法
     *
     * @param input
     */
    public void hideInput(EditText input) {
        // Two separate attempts: first with the given input's window token after it takes focus,
        // then with the currently focused view's token. Each has its own try, so a null input or
        // no focused view makes only that attempt fail silently.
        try {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } catch (Exception e) {

        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }


    /**
     * 显示页面提示框
     *
     * @param view
     */
    public Dialog showDialog(View view) {
        // Uses this activity as the context; the dialog is also stored in the dialog field.
        return showDialog(this, view);
    }

    /**
     * Argument-free callback used by the button listeners of the alert dialogs below.
     */
    public interface onDialogClick {
        void onClick();
    }

    /**
     * 显示提示框
     *
     * @param title
     * @param msg
     * @param onDialogClick
     */
    public void showDialog(String title, String msg, final onDialogClick onDialogClick) {
        // Uses 确定 and 取消 as the labels and passes no cancel callback, so the negative button only
        // closes the dialog.
        showDialog(title, msg, "确定", "取消", onDialogClick, null);
    }

    /**
     * 显示提示框
     *
     * @param title
     * @param msg
     * @param onDialogClickConfirm
     */
    public void showDialog(String title, String msg, String positiveBtn, String negativeBtn, final onDialogClick onDialogClickConfirm, final onDialogClick onDialogClickCancel) {
        AlertDialog.Builder builder = null;
        // The Holo light theme constructor needs API 11 (HONEYCOMB); older devices fall back to
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Either callback may be null; AlertDialog buttons close the dialog on their own, so a
        // null callback just closes it.
        builder.setTitle(title)
                .setMessage(msg)
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (onDialogClickCancel != null) {
                            onDialogClickCancel.onClick();
                        }
                    }
                })
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (onDialogClickConfirm != null) {
                            onDialogClickConfirm.onClick();
                        }
                    }
                });
        builder.show();
    }


    /**
     * 显示页面提示框
     *
     * @param context
     * @param view
     */
    public Dialog showDialog(Context context, View view) {
        AlertDialog.Builder build = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            build = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            build = new AlertDialog.Builder(context);
        }
        // With a custom view and a transparent window background, only the view's own background
        // is seen.
        build.setInverseBackgroundForced(true);
        build.setView(view);
        build.setCancelable(true);//允许按返回键关闭
        // show() both builds and displays the dialog; the instance goes into the dialog field and
        // is returned, so callers such as showWaitTranslate can adjust its window afterwards.
        dialog = build.show();
        dialog.setCanceledOnTouchOutside(true);//设置单击提示框之外的视图可以关闭提示框
        // Keeps the keyboard closed when the dialog opens, even if the custom view contains an
        // EditText.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    //设置输入法显示模式
        ColorDrawable colorDrawable = new ColorDrawable(0);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);    //设置提示框背景为透明
        return dialog;
    }

    /**
     * 设置TextView内容
     *
     * @param id
     * @param text
     */
    public void setTextView(int id, String text) {
        // Text rejected by ToolUtil.stringIsNull clears the view. A missing id or a view that is
        // not a TextView throws inside the try and is silently ignored.
        try {
            if (ToolUtil.stringIsNull(text)) {
                ((TextView) findViewById(id)).setText("");
            } else {
                ((TextView) findViewById(id)).setText(text);
            }
        } catch (Exception e) {

        }
    }

    public void setTextView(int id, String text, View layout) {
        // Exceptions such as a null layout or a wrong view type are printed and not rethrown, so
        // callers never see a failure.
        try {
            if (ToolUtil.stringNotNull(text)) {
                // Every standalone "null" is removed, but not inside words, e.g. "null null"
                // becomes " ".
                text = text.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                ((TextView) layout.findViewById(id)).setText(text);
            } else {
                ((TextView) layout.findViewById(id)).setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取TextView控件
     *
     * @param id
     * @return
     */
    public TextView getTextView(int id) {
        // Returns null when the id is absent; a view that is not a TextView throws
        // ClassCastException at the cast.
        return ((TextView) findViewById(id));
    }

    public TextView getTextView(int id, View layout) {
        return ((TextView) layout.findViewById(id));
    }

    /**
     * The base version returns null; only a subclass override gives it data.
     */
    public List getData(int id) {
        return null;
    }

    public List getData(Object adapter, int id) {
        return null;
    }

    /**
     * 刷新数据视图
     */
    public void notifyDataSet() {

    }

    /**
     * 设置透明度
     *
     * @param alpha
     */
    public void setBackgroundAlpha(float alpha) {
        // Two modes. If the layout has an overlay view with id touming, any alpha other than
        // exactly 1 shows it and 1 hides it, and the value itself is ignored. Otherwise the window
        // alpha is set and FLAG_DIM_BEHIND is added for values below 1 and cleared for 1. Example:
        // popups pass 0.6f when shown and 1f when dismissed.
        if (findViewById(R.id.touming) != null) {
            if (alpha == 1) {
                findViewById(R.id.touming).setVisibility(View.GONE);
            } else {
                findViewById(R.id.touming).setVisibility(View.VISIBLE);
            }
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = alpha;
            if (alpha == 1) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            getWindow().setAttributes(lp);
        }
    }

    private OnInputListener onInputListener;

    /**
     * 显示底部输入框
     *
     * @param title
     * @param defText
     * @param isPassword
     * @param onInputListener
     */
    public void toInput(final String title, final String defText, final boolean isPassword, final OnInputListener onInputListener) {
        toInput(title, defText, isPassword, false, onInputListener);
    }

    /**
     * 显示底部输入框
     *
     * @param title
     * @param defText
     * @param onInputListener
     */
    public void toInput(String title, String defText, OnInputListener onInputListener) {
        toInput(title, defText, false, false, onInputListener);
    }

    /**
     * 显示底部输入框
     *
     * @param title
     * @param defText
     * @param isPassword
     * @param isMulti
     * @param onInputListener
     */
    public void toInput(final String title, final String defText, final boolean isPassword, final boolean isMulti, final OnInputListener onInputListener) {
        // Inflates both a single-line and a multi-line field, shows only the one chosen by
        // isMulti, and reads the result from that same field on OK.
        final View layout = LayoutInflater.from(BaseCompatActivity.this).inflate(R.layout.public_bottom_input_view, null);
        final PopupWindow popupWindow = new PopupWindow(
                layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.onInputListener = onInputListener;

        final EditText txtValue = layout.findViewById(R.id.txtValue);
        final EditText txtValueMul = layout.findViewById(R.id.txtValueMul);
        txtValue.setHint(defText);
        txtValueMul.setHint(defText);

        // onInputListener must not be null, because its value is read here. The value prefills
        // both fields so that whichever one is shown carries it, while defText is only a hint.
        if (ToolUtil.stringNotNull(onInputListener.value)) {
            txtValue.setText(onInputListener.value);
            txtValueMul.setText(onInputListener.value);
        }

        if (isPassword) {
            txtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            txtValueMul.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        txtValue.setVisibility(View.GONE);
        txtValueMul.setVisibility(View.GONE);
        if (isMulti) {
            txtValueMul.setVisibility(View.VISIBLE);
        } else {
            txtValue.setVisibility(View.VISIBLE);
        }

        // An empty entry shows "请输入" followed by the title and keeps the popup open. Otherwise the
        // text goes to onInput and then the popup is dismissed, which also restores the
        // background.
        layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMulti) {
                    if (ToolUtil.stringIsNull(txtValueMul.getText().toString())) {
                        showToast("请输入" + title);
                    } else {
                        onInputListener.onInput(txtValueMul.getText().toString());
                        popupWindow.dismiss();
                    }
                } else {
                    if (ToolUtil.stringIsNull(txtValue.getText().toString())) {
                        showToast("请输入" + title);
                    } else {
                        onInputListener.onInput(txtValue.getText().toString());
                        popupWindow.dismiss();
                    }
                }
            }
        });
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // Runs on every way of closing, whether by OK, an outside touch or the back key, so the
        // dim from setBackgroundAlpha(0.6f) is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // A focusable popup with INPUT_METHOD_NEEDED lets the EditText take the keyboard, and
        // ADJUST_RESIZE lifts the popup above it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Requires a view with id rootView in the current layout as the anchor; the popup sits at
        // the bottom, centered horizontally.
        popupWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        setBackgroundAlpha(0.6f);
    }


    public interface OnMenuSelectListener {
        void onSelect(int index, String text);
    }

    /**
     * 显示底部菜单按钮
     *
     * @param menuArray
     * @param onMenuSelectListener
     */
    public void showBottomMenu(final String[] menuArray, final OnMenuSelectListener onMenuSelectListener) {
        // Adds one row per array entry in order, so the index given to the listener is the entry's
        // array position.
        final View layout = LayoutInflater.from(this).inflate(R.layout.public_bottom_list_view, null);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout list = layout.findViewById(R.id.contentList);
        for (int i = 0; i < menuArray.length; i++) {
            // Copied into a per-iteration local so that each click listener captures its own
            // position rather than the loop variable.
            int index = i;
            View view = getLayoutInflater().inflate(R.layout.public_bottom_list_view_item, null);
            // Goes through setTextView(id, text, layout), so standalone "null" words are stripped
            // from menu labels.
            setTextView(R.id.button, menuArray[index], view);
            view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, and dismiss then restores the background
                    // alpha.
                    onMenuSelectListener.onSelect(index, menuArray[index]);
                    popupWindow.dismiss();
                }
            });
            list.addView(view);
        }
        // Cancel closes the menu without calling the listener.
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true); // 设置popupwindow可点击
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
                setBackgroundAlpha(1f);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Anchored to the decor view, so unlike toInput it does not need a rootView id in the
        // layout.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        setBackgroundAlpha(0.6f);
    }


    public interface OnSexSelectListener {
        void onResult(String value, String text);
    }

    /**
     * 选择性别（男，女）
     */
    public void selectSex(final OnSexSelectListener onSexSelectListener) {
        // Index 0 yields ("1", 男); any other index, meaning the second entry, yields ("0", 女).
        String[] str = {"男", "女"};
        showBottomMenu(str, new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                if (index == 0) {
                    onSexSelectListener.onResult("1", "男");
                } else {
                    onSexSelectListener.onResult("0", "女");
                }
            }
        });
    }

    /**
     * 等待
     *
     * @param text
     */
    public Dialog showWaitTranslate(String text) {
        return showWaitTranslate(this, text);
    }

    public Dialog showWaitTranslate(Context context, String text) {
        // The passed context is used for inflation and the loading animation, but the dialog
        // itself is shown through showDialog(View), which always uses this activity.
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.public_dialog_wait, null);
        View viewLoading = viewDialog.findViewById(R.id.loading);

        if (ToolUtil.stringIsNull(text)) {
            text = "正在加载数据...";
        }
        setTextView(R.id.txtDesc, text, viewDialog);

        LoadingScrollView loading = new LoadingScrollView(context, viewLoading);
        loading.showAndStart();

        waitDialog = showDialog(viewDialog);
        // The back key can cancel the wait dialog, but touching outside cannot.
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = waitDialog.getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is six-sevenths of the screen with integer division first: on a 1080-pixel screen,
        // 1080 / 7 = 154 and 154 * 6 = 924 pixels.
        params.width = ToolUtil.getScreentWidth(this) / 7 * 6;
        waitDialog.getWindow().setAttributes(params);
        return waitDialog;
    }

    /**
     * 关闭等待
     */
    public void hideWait() {
        if (waitHandler != null) {
            // The message is handled on the main looper afterwards, so the dialog closes on a
            // later main-thread turn rather than inside this call.
            waitHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Non-static inner class, so instances must be created from a BaseCompatActivity instance,
     * typically as an anonymous class in a subclass. The optional value prefills the input in
     * toInput.
     */
    public abstract class OnInputListener {
        private String value;

        public OnInputListener() {

        }

        public OnInputListener(String value) {
            this.value = value;
        }

        public abstract void onInput(String text);
    }


    /**
     * 消息对话框提示
     *
     * @param title
     * @param msg
     */
    public void showDialogTip(String title, String msg) {
        showDialogTip(title, msg, null);
    }

    /**
     * 消息对话框提示
     *
     * @param title
     * @param msg
     * @param dialogClick
     */
    public void showDialogTip(final String title, final String msg, final onDialogClick dialogClick) {
        // Cannot be cancelled by the back key or by touch; only 确定 closes it, and that dismisses
        // before calling the optional callback.
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setInverseBackgroundForced(true);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogClick != null) {
                    dialogClick.onClick();
                }
            }
        });
        builder.show();
    }


    /**
     * minTime and maxTime (default 0) are passed to the picker as extras, and format shapes the
     * text given back in onActivityResult, with "yyyy-MM-dd HH:mm" as the default.
     */
    public abstract class OnDateTimeSelectListener {
        long minTime = 0;
        long maxTime = 0;
        public String format = "yyyy-MM-dd HH:mm";

        public OnDateTimeSelectListener() {

        }

        public OnDateTimeSelectListener(String format) {
            this.format = format;
        }

        public OnDateTimeSelectListener(long minTime, long maxTime) {
            this.minTime = minTime;
            this.maxTime = maxTime;
        }

        /**
         * month arrives 1-based here, because onActivityResult adds 1; OnDateSelectListener
         * instead receives the 0-based Calendar month.
         */
        public abstract void onSelect(int year, int month, int day, int hour, int min, String week, String text, long times);
    }

    /**
     * These listeners persist across the sub-activity launch. Each launcher replaces only its own
     * field, so earlier listeners stay set, and the result branch is picked by result code.
     */
    private OnDateTimeSelectListener onDateTimeSelectListener;
    private OnDateSelectListener onDateSelectListener;
    private OnImageSelectListener onImageSelectListener;
    /**
     * Read by dateListener to decide which parts go into the returned text.
     */
    boolean isShowMonth;
    boolean isShowDay;
    private OnFriendSelectListener onFriendSelectListener;


    /**
     * 显示日期时间选择器
     *
     * @param title
     * @param date
     * @param dateFormat
     * @param onDateTimeSelectListener
     */
    protected void showSelectDateTime(String title, String date, String dateFormat, OnDateTimeSelectListener onDateTimeSelectListener) {
        try {
            // Parses with the default locale. A parse failure, a bad pattern or a null date shows
            // 操作失败 and opens no picker.
            Date baseDate = new SimpleDateFormat(dateFormat).parse(date);
            showSelectDateTime(title, baseDate.getTime(), onDateTimeSelectListener);
        } catch (Exception e) {
            showToast("操作失败");
        }
    }

    protected void showSelectImage(boolean isCrop, OnImageSelectListener onImageSelectListener) {
        // Single-image selection; the maxNum overload below does the launch.
        showSelectImage(1, isCrop, onImageSelectListener);
    }

    protected void showSelectImage(OnImageSelectListener onImageSelectListener) {
        showSelectImage(1, false, onImageSelectListener);
    }

    /**
     * Uses the library's SelectImageActivity; its result is handled by a result-code branch of
     * onActivityResult.
     */
    protected void showSelectImage(int maxNum, boolean isCrop, OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra(SelectImageActivity.MAX_NUM_KEY, maxNum);
        intent.putExtra(SelectImageActivity.CROP_FLAG, isCrop);
        startActivityForResult(intent, 100);
    }

    /**
     * Uses the app's own picker, whose extras are "max" and "showVideo".
     */
    public void showSelectImage2(int maxNum, boolean showVideo, OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
        Intent intent = new Intent(this, com.lorrorix.kingsuper.activity.util.SelectImageActivity.class);
        intent.putExtra("max", maxNum);
        intent.putExtra("showVideo", showVideo);
        startActivityForResult(intent, 100);
    }

    public void showSelectImage2(int maxNum, OnImageSelectListener onImageSelectListener) {
        showSelectImage2(maxNum, false, onImageSelectListener);
    }

    /**
     * month is the 0-based value from DatePickerDialog, while the text part is 1-based.
     */
    public interface OnDateSelectListener {

        void onSelect(int year, int month, int day, String text);
    }

    /**
     * 显示日期时间选择器
     *
     * @param title
     * @param startTime
     * @param onDateTimeSelectListener
     */
    protected void showSelectDateTime(String title, long startTime, OnDateTimeSelectListener onDateTimeSelectListener) {
        // The listener must not be null, because its minTime and maxTime are read for the extras.
        this.onDateTimeSelectListener = onDateTimeSelectListener;
        Intent intent = new Intent(this, SelectDateTimeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("defaultTime", startTime);
        intent.putExtra("minTime", onDateTimeSelectListener.minTime);
        intent.putExtra("maxTime", onDateTimeSelectListener.maxTime);
        startActivityForResult(intent, 100);
    }

    protected void showSelectDate(OnDateSelectListener onDateSelectListener) {
        // Shows year, month and day with no upper limit.
        showSelectDate(true, true, 0, onDateSelectListener);
    }

    /**
     * 日期选择器
     *
     * @param isShowMonth
     * @param isShowDay
     * @param onDateSelectListener
     */
    protected void showSelectDate(boolean isShowMonth, boolean isShowDay, long maxDate, OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
        this.isShowMonth = isShowMonth;
        this.isShowDay = isShowDay;
        // The dialog always opens on today's date; the m-fields are overwritten by the selection
        // later.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(BaseCompatActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, dateListener, mYear, mMonth, mDay);
        dialog.show();
        // maxDate is in epoch milliseconds; 0 or a negative value leaves the picker unbounded.
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        DatePicker datePicker = dialog.getDatePicker();
        if (!isShowMonth) {
            // Hides the second child (month) or third child (day) of the nested group inside the
            // picker, which depends on the picker's internal view order.
            ViewGroup group = (ViewGroup) datePicker.getChildAt(0);
            group = (ViewGroup) group.getChildAt(0);
            group.getChildAt(1).setVisibility(View.GONE);
        }
        if (!isShowDay) {
            ViewGroup group = (ViewGroup) datePicker.getChildAt(0);
            group = (ViewGroup) group.getChildAt(0);
            group.getChildAt(2).setVisibility(View.GONE);
        }
        dialog.show();
    }

    int mYear;
    int mMonth;
    int mDay;
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Acts only while the picker is shown; otherwise the callback does nothing.
            if (view.isShown()) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                String strMonth;
                String strDay;
                // Month is made 1-based and zero-padded. Example: month index 1 and day 5 give
                // "-02" and "-05", so year Y becomes "Y-02-05", or "Y-02" when isShowDay is false.
                if (mMonth + 1 < 10) {
                    strMonth = "0" + (mMonth + 1);
                } else {
                    strMonth = (mMonth + 1) + "";
                }
                if (mDay < 10) {
                    strDay = "0" + mDay;
                } else {
                    strDay = mDay + "";
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(mYear + "");
                if (isShowMonth) {
                    buffer.append("-" + strMonth);
                }
                if (isShowDay) {
                    buffer.append("-" + strDay);
                }
                // The numeric month stays 0-based while the text uses the padded 1-based month.
                onDateSelectListener.onSelect(mYear, mMonth, mDay, buffer.toString());
            }
        }
    };


    public void selectFriend(final OnFriendSelectListener onFriendSelectListener) {
        this.onFriendSelectListener = onFriendSelectListener;
        Intent intent = new Intent(this, SelectAtFriendActivity.class);
        // The listener must not be null; its atUserIds list is sent so the picker can start with
        // those users.
        intent.putStringArrayListExtra("atUserIds", onFriendSelectListener.atUserIds);
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tencent gets the result first, whatever the code, and the listener is cleared so it
        // handles a single result.
        if (uiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            uiListener = null;
        }
        // Every launcher here uses request code 100, so the branch is chosen only by the result
        // code each picker returns.
        if (resultCode == SelectDateTimeActivity.RESULT_CODE_SELECT_OK) {//选择日期时间返回
            if (onDateTimeSelectListener != null) {
                // Expects a Calendar under "date"; the text is formatted with the listener's
                // format pattern.
                Calendar result = (Calendar) data.getSerializableExtra("date");
                String strDateTime = ToolUtil.getTime(onDateTimeSelectListener.format, result.getTime());
                Map<Integer, String> weekMap = ToolUtil.getWeekMap();
                // Passes a 1-based month and a weekday label from ToolUtil.getWeekMap keyed by
                // Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday).
                onDateTimeSelectListener.onSelect(result.get(Calendar.YEAR), result.get(Calendar.MONTH) + 1,
                        result.get(Calendar.DATE), result.get(Calendar.HOUR_OF_DAY), result.get(Calendar.MINUTE), weekMap.get(result.get(Calendar.DAY_OF_WEEK)),
                        strDateTime, result.getTimeInMillis());
            }
        } else if (resultCode == 997987332) {//选取照片返回
            if (onImageSelectListener == null) {
                return;
            }
            // The first path goes to the single-image callback, then the whole array to the array
            // callback.
            String[] imageArray = data.getStringArrayExtra("data");
            if (imageArray != null) {
                onImageSelectListener.onSelect(imageArray[0]);
                onImageSelectListener.onSelect(imageArray);
            }
        } else if (resultCode == 333999444) { //选取照片返回
            if (onImageSelectListener == null) {
                return;
            }
            // The list is converted to an array; only the array callback is called.
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            if (imageList != null) {
                onImageSelectListener.onSelect(ToolUtil.listToArray(imageList));
            }
        } else if (resultCode == SelectAtFriendActivity.RESULT_CODE_SELECT_OK) { //选取好友返回
            // The JSON is parsed into a list of maps before the null-listener check, so it is
            // parsed even when no friend listener is set.
            String selectFriends = data.getStringExtra("data");
            List<Map<String, String>> selectFriendList = ToolUtil.jsonToList(selectFriends);
            if (onFriendSelectListener != null) {
                onFriendSelectListener.onSelect(selectFriendList);
            }
        }
    }


}
