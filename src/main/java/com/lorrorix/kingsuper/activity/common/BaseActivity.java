/*
 * Shared base activity that gives its subclasses common helpers for location lookup, in-process
 * broadcasts, WebView setup, the cached current user, toasts, dialogs, bottom popups and pickers.
 * Location requests pass through a permission check, a LocationManager and, optionally, a Google
 * places lookup. Results go to the overridable onLocation and onGoogleLocation hooks and are
 * cached in SysConstant.currentLocationInfo. Picker helpers store their listener in a field,
 * launch a screen for a result, and onActivityResult routes the reply back to that listener,
 * mostly by result code. The broadcast registry and the location-in-progress flag are static, so
 * every activity instance shares them.
 */
package com.lorrorix.kingsuper.activity.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.util.SelectAtFriendActivity;
import com.lorrorix.kingsuper.activity.util.SelectDateTimeActivity;
import com.lorrorix.kingsuper.activity.util.WebViewActivity;
import com.lorrorix.kingsuper.activity.util.google.GoogleAPIService;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.pub.OnReceiveListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.JavaScriptInterface;
import com.lorrorix.kingsuper.util.LocationManager;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.LoadingScrollView;
import com.donkingliang.imageselectdemo.SelectImageActivity;
import com.donkingliang.imageselector.ClipImageActivity;
import com.google.gson.JsonObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity implements IResultCode {

    /**
     * Last listener passed to the five-argument toInput; the popup's OK handler calls the method
     * parameter directly, so this field only records it.
     */
    private OnInputListener onInputListener;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult compares against
     * it to tell location replies apart from any other permission request.
     */
    int PERMISSION_LOCATION_REQUEST_CODE = 3234234;
    /**
     * Last location handed to this activity; it is still null when permission is denied before any
     * fix, and that null is what the denial path passes to onLocation.
     */
    public LocationInfo locationInfo;
    /**
     * Set only by showBottomView and cleared by hideBottomView; toInput, showBottomMenu and
     * showBottomWheel use local windows that hideBottomView cannot reach.
     */
    PopupWindow popupWindow;
    /**
     * Holds whatever dialog showDialog(Context, View) built last, including wait dialogs; the
     * showOrderDialog buttons dismiss it and reset it to null.
     */
    Dialog dialog;
    /**
     * Reused by showToast so rapid calls update one toast; a delayed message drops the reference
     * once the computed display time has passed.
     */
    Toast toast = null;
    /**
     * Static registry shared by all activities; keys are a target class name followed by a
     * millisecond timestamp, which sendSysBroadcast and onDestroy match by prefix.
     */
    static Map<String, OnReceiveListener> receiveMap = new HashMap<String, OnReceiveListener>();
    /**
     * Static flag marking a location request as in progress anywhere in the app; a second caller
     * waits on it instead of starting another lookup.
     */
    public static boolean isGetLocation=false;
    /**
     * One-shot Tencent callback; onActivityResult hands it the result and then clears it, so it
     * must be set again before each login or share.
     */
    public  IUiListener uiListener;
    /**
     * Last WebView set up by the three-argument showWebViewByUrl; its page-finished handler runs
     * init() and turns on scroll bars through this field.
     */
    WebView webView;
    /**
     * Only the most recent wait dialog is tracked; opening a second one before hideWait replaces
     * the reference and leaves the first on screen.
     */
    Dialog waitDialog=null;
    /**
     * Built when the activity is constructed, so its messages run on the main thread; hideWait can
     * therefore be called from any thread, and errors from dismissing are printed.
     */
    Handler  waitHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if(waitDialog!=null&&waitDialog.isShowing()){
                    waitDialog.dismiss();
                    waitDialog=null;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new activity overwrites the shared HttpUtil context, so it points at the most
        // recently created screen.
        HttpUtil.mContext=this;
    }

    /**
     * 注册广播
     * @param intent
     * @param onReceiveListener
     */
    public void putSysBroadcast(Intent intent, OnReceiveListener onReceiveListener){
        // Keys on the intent's target class plus the current time, so several registrations for
        // one target stay separate; the intent must name a component or getComponent() fails.
        receiveMap.put(intent.getComponent().getClassName()+""+System.currentTimeMillis(),onReceiveListener);
    }

    /**
     * 发送广播
     * @param key
     * @param value
     */
    public void sendSysBroadcast(String key, String value) {
        sendSysBroadcast(new String[]{key},new String[]{value});
    }

    /**
     * 发送广播
     * @param key
     * @param value
     */
    public void sendSysBroadcast(String[] key, String[] value){

        // Delivers to every listener whose key starts with this activity's class name, so a
        // subclass instance fires what was registered against its own class; keys and values go
        // through in matching arrays.
        if(receiveMap!=null&&receiveMap.size()>0){
            for (String intentName:receiveMap.keySet()) {
                if(intentName.startsWith(this.getClass().getName())){
                    OnReceiveListener onReceiveListener=receiveMap.get(intentName);
                    if(onReceiveListener!=null){
                        onReceiveListener.onChange(key,value);
                    }
                }
            }
        }
    }

    /**
     * Starts a GoogleLocationTask for the given coordinates; both values are unboxed in the task,
     * so neither may be null.
     */
    public void getCurrentGoogleLocation(Double lat, Double lng) {
        new GoogleLocationTask(lat,lng).execute();
    }

    public void getCurrentLocation() {
         // Created on the calling thread, so after the wait loop the callback runs there; it only
         // reports when a shared location has appeared, and a timeout with none stays silent.
         final Handler handler=new Handler(){
             @Override
             public void handleMessage(@NonNull Message msg) {
                 if(SysConstant.currentLocationInfo!=null){
                     locationInfo= SysConstant.currentLocationInfo;
                     onLocation(SysConstant.currentLocationInfo,true);
                 }
             }
         };

        // Another request is already running: poll the shared flag every 100 ms on a worker thread
        // for at most 60 seconds, then post to the handler above.
        if(isGetLocation){
            new Thread(){
              public void run() {
                  final long time=System.currentTimeMillis();
                  // If a location is already cached the flag is cleared at once, so the loop is
                  // skipped and the handler reports immediately.
                  if(SysConstant.currentLocationInfo!=null){
                      isGetLocation=false;
                  }
                  while(isGetLocation){
                      try {
                          Thread.sleep(100);
                      } catch (Exception e) {}
                      if(System.currentTimeMillis()-time>1000*60){
                          break;
                      }
                  }
                 handler.sendEmptyMessage(0);
              }
          }.start();
        }else {
            // Claims the shared flag, then either answers at once from the cached location or goes
            // on to the permission check and a fresh lookup.
            isGetLocation=true;
            if(SysConstant.currentLocationInfo!=null){
                isGetLocation=false;
                locationInfo= SysConstant.currentLocationInfo;
                onLocation(SysConstant.currentLocationInfo,true);
            }else{
                checkPermission();
            }
        }

    }

    private void checkPermission() {
        // Starts locating right away when fine location is already granted; otherwise asks for
        // fine and coarse location, and the reply arrives in onRequestPermissionsResult.
        int hasPermission = ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION },
                    PERMISSION_LOCATION_REQUEST_CODE);
        }
    }

    private void startLocation() {
            // Passes the hosting BaseTabActivity when this screen sits inside one, otherwise this
            // activity; the callback caches the fix locally and app-wide, reports it, then clears
            // the busy flag.
            Activity activity = getParent() != null&&getParent() instanceof BaseTabActivity ? getParent() : this;
            LocationManager locationManager = new LocationManager(activity,
                    new LocationManager.OnLocationListener() {
                        @Override
                        public void onResult(LocationInfo currentLocationInfo) {
                            locationInfo=currentLocationInfo;
                            SysConstant.currentLocationInfo=currentLocationInfo;
                            onLocation(currentLocationInfo,true);
                            isGetLocation=false;
                        }
                    });
            locationManager.start();
    }

    /**
     * Hook for subclasses; called with isSuccess true when a location arrives and false after a
     * denied permission, in which case the location may be null.
     */
    public void onLocation(LocationInfo currentLocationInfo,boolean isSuccess) {

    }

    /**
     * Hook for subclasses, called only after GoogleLocationTask succeeds with the place-adjusted
     * location.
     */
    public void onGoogleLocation(LocationInfo currentLocationInfo,boolean isSuccess) {

    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
            // Only the first result, fine location, decides; a grant of coarse location alone
            // still takes the denial path.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else {
                // Clears the busy flag before the tip so waiting callers stop polling; onLocation
                // with false is reported only after the user confirms the non-cancellable tip.
                isGetLocation=false;
                showDialogTip("提示", "您拒绝了权限申请，暂时无法启动定位",new onDialogClick() {
                    @Override
                    public void onClick() {
                        onLocation(locationInfo,false);
                    }
                });
            }
        }
    }

    public Map<String, String> getIntentData() {
        Map<String, String> map=new HashMap<String, String>();
        // Copies every extra by key through getStringExtra, so extras that are not strings come
        // back as null values; with no extras the map is empty, never null.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().size()>0){
            for (String key:getIntent().getExtras().keySet()) {
                map.put(key,getIntent().getStringExtra(key));
            }
        }
        return map;
    }

    /**
     * Same as the no-argument form but for a given intent; a null intent yields an empty map.
     */
    public Map<String, String> getIntentData(Intent intent) {
        Map<String, String> map=new HashMap<String, String>();
        if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().size()>0){
            for (String key:intent.getExtras().keySet()) {
                map.put(key,intent.getStringExtra(key));
            }
        }
        return map;
    }

    /**
     * 加载html数据
     * @param webView
     * @param htmlUrl
     * @param javaScriptInterface
     */
    public void  showWebViewByUrl(WebView webView, String htmlUrl, JavaScriptInterface javaScriptInterface){
        this.webView=webView;
        WebSettings settings = webView.getSettings();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        //设置支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        //设置手机自适应
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //开启缓存
        webView.getSettings().setAppCacheEnabled(true);
        //开启DOM storage
        webView.getSettings().setDomStorageEnabled(true);

        // These later calls override the earlier ones, so the final state is zoom off, no cache
        // for loads, and UTF-8 as the default text encoding.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new AlerWebViewClient(this));
        // The starting host decides which links stay inside the WebView.
        final String startHost = Uri.parse(htmlUrl).getHost();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // With a start host of a, a link to host b is opened by an external viewer and a
                // link to host a loads here; if the start URL had no host, any link that has one
                // leaves.
                if (startHost == null ? host != null : !startHost.equalsIgnoreCase(host)) {
                    try {
                        // A failure to find an outside app is swallowed, and the link is still
                        // reported as handled, so the WebView does not follow it either.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {}
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                try {
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the page's own init() after every finished load, so each
                            // loaded page must define it or the call does nothing.
                            webView.loadUrl("javascript:init()");
                        }
                    });
                } catch (Exception e) {}

                BaseActivity.this.webView.setVerticalScrollBarEnabled(true);
                BaseActivity.this.webView.setHorizontalScrollBarEnabled(true);
            }
        });
        // Exposes the given interface to page scripts under the name App.
        webView.addJavascriptInterface(javaScriptInterface, "App");
        webView.loadUrl(htmlUrl);
    }

    /**
     * 加载html数据
     * @param webView
     * @param htmlData
     */
    protected void showWebViewByHtml(WebView webView,String htmlData){
        WebSettings settings = webView.getSettings();

        // Several settings here are set twice; the later values win, so overview mode ends off,
        // wide view port off, single column layout, largest text size and 90 percent text zoom.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        settings.setTextSize(WebSettings.TextSize.LARGEST);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach a new JavaScriptInterface bound to this WebView as App; the injected
        // image handler below calls App.showImage.
        webView.addJavascriptInterface(new JavaScriptInterface(this,webView), "App");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setTextZoom(90);


       // Replaces the plain client set above, so only this one handles page events.
       webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

                // Gives every img element a click handler that passes its src to App.showImage,
                // then forwards the event to this activity's onPageFinished hook.
                view.loadUrl("javascript:("+
                        "function()\n " + "{ var imgs = document.getElementsByTagName(\"img\");" +
                        "for(var i = 0; i < imgs.length; i++){ " +
                        " imgs[i].onclick = function()\n" + "{App.showImage(this.src);}" +
                        "}}" +
                        ")()");
                BaseActivity.this.onPageFinished(view,url);
            }
        });

        // Prepends a script that stretches each image to full width with automatic height and a
        // style that breaks long words in paragraphs; with a null base URL, relative links in the
        // HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null,"<script type='text/javascript'> " +
                "\n" +
                "window.onload = function()\n" +
                "{var $img = document.getElementsByTagName('img');" +
                "for(var p in  $img){" +
                "$img[p].style.width = '100%'; " +
                "$img[p].style.height ='auto'" +
                "}" +
                "}" +
                "</script>"+
                "<style>p{word-wrap: break-word; word-break: break-all;}</style>"+htmlData, "text/html","utf-8", null);

    }

    /**
     * 加载html数据
     * @param webView
     * @param htmlData
     */
    public void showWebViewByUrl(WebView webView, String htmlData){
        // Despite the parameter name, the value goes to loadUrl, so it must be a URL; this form
        // leaves any existing clients and script interfaces as they are.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(htmlData);

    }

    /**
     * Hook called from the client set in showWebViewByHtml after each page finishes and its image
     * handlers are attached.
     */
    public void onPageFinished(WebView view, String url) {

    }

    // 更新用户
    public void updateCurrentUser(User user) {
        try {
            // Clears the cached user first, so the next getCurrentUser reads the freshly stored
            // JSON instead of the old object; a failure to serialize shows a toast.
            SysConstant.user = null;
            DataUtil.putString(this, SysConstant.DATA_KEY_USER,
                    ToolUtil.mapToJson(user.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }
    }
    // 更新用户
    public void updateCurrentUserInfo(UserInfo userInfo) {
        try {
            // Same cache-then-store pattern as updateCurrentUser, for the user info record.
            SysConstant.userInfo = null;
            DataUtil.putString(this, SysConstant.DATA_KEY_USER_INFO,
                    ToolUtil.mapToJson(userInfo.toMap()));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("更新用户信息失败");
        }
    }

    public UserInfo getCurrentUserInfo() {
        try {
            // Reads and caches the stored user info on first use; null means nothing stored, an
            // empty map, or a parse error.
            if (SysConstant.userInfo == null) {
                Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(this,SysConstant.DATA_KEY_USER_INFO));
                if (map != null && map.size() > 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.put(map);
                    SysConstant.userInfo=userInfo;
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

    public String getCurrentUserId() {
        User currentUser=getCurrentUser();
        // Returns an empty string, not null, when no user is stored.
        return currentUser!=null?currentUser.getUserId():"";
    }
    public boolean isOrgOrCounselor() {
        // Compares the user type with the codes 5 and 4; it needs a stored user with a type, since
        // getCurrentUser may return null.
        return getCurrentUser().getUserType().equals("5")||getCurrentUser().getUserType().equals("4");
    }
    // 获取当前用户
    public User getCurrentUser() {
        try {
            // Lazily rebuilds the user from stored JSON and caches it app-wide; empty storage or
            // any exception returns null.
            if (SysConstant.user == null) {
                Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(this,SysConstant.DATA_KEY_USER));
                if (map != null && map.size() > 0) {
                    User user = new User();
                    user.put(map);
                    SysConstant.user=user;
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
     * Lets a layout button close the screen through an onClick attribute.
     */
    public void finish(View view) {this.finish();}

    public void showToast(final String text) {
        // An empty or null text falls back to a fixed network message.
        String toastText = ToolUtil.stringIsNull(text) ? "未知信息，请确认网络连接正常" : text;
        int time = 1000;
        // Display time grows with text length: 25 characters gives 3000 ms, which picks
        // LENGTH_LONG, while 12 characters gives 1500 ms and LENGTH_SHORT.
        if (toastText.length() >= 30) {
            time = 4000;
        } else if (toastText.length() >= 20) {
            time = 3000;
        } else if (toastText.length() >= 13) {
            time = 2500;
        } else if (toastText.length() >= 10) {
            time = 1500;
        }
        // Reuses a toast that is still live so a quick second call changes its text instead of
        // stacking another.
        if (toast == null) {
            toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastText);
        }
        toast.setDuration(time >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        final int finalTime = time;
        // After the computed time the reference is dropped, so the next call builds a fresh toast;
        // the handler is bound to the calling thread, which must have a looper.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                toast = null;
            }

        };
        handler.sendEmptyMessageDelayed(0, finalTime);
    }

    public void showInput(EditText editText) {
        // Requests focus both ways before showing the keyboard, so the field is focused even in
        // touch mode.
        editText.requestFocusFromTouch();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void hideInput(EditText editText) {
        try {
            // Two separate attempts: first through the given field, then through whatever view has
            // focus; a null focus or any other failure is ignored.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void showOrderDialog(int image, String title, String okText, String cancelText, onDialogClick onDialogClick) {
        int screentWidth = ToolUtil.getScreentWidth(this);
        View view = getLayoutInflater().inflate(R.layout.org_order_confirm_dialog, null);
        setTextView(R.id.txtTitle, title, view);
        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.contentImage).getLayoutParams();
        // Integer arithmetic: for a 1080 px screen the image height is 1080 / 7 * 3 = 154 * 3 =
        // 462 px, and below the dialog width is 154 * 6 = 924 px.
        layoutParams.height = screentWidth / 7 * 3;
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnCancel.setText(cancelText);
        btnOk.setText(okText);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageDrawable(getResources().getDrawable(image));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the callback before closing the dialog; cancel only closes it.
                if (onDialogClick != null) {
                    onDialogClick.onClick();
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // showDialog also stores the result in the dialog field, which the button handlers above
        // dismiss.
        dialog = showDialog(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (screentWidth / 7 * 6);
        dialog.getWindow().setAttributes(lp);
        // A color of 0x000000 has zero alpha, so the window background becomes fully transparent
        // and only the layout's own drawing shows.
        ColorDrawable cd = new ColorDrawable(0x000000);
        dialog.getWindow().setBackgroundDrawable(cd);
    }

    public Dialog showDialog(View view) {
        return showDialog(this,view);
    }

    public void showDialog(String title, String message, final onDialogClick onDialogClick) {
        showDialog(title,message,"确定","取消",onDialogClick,null);
    }

    public void showDialog(String title, String message,final String  confirmText, final String  cancelText,final onDialogClick onDialogClickConfirm,final onDialogClick onDialogClickCancel) {
        AlertDialog.Builder dialog;
        // Uses the light Holo dialog theme on API 11 and newer, the default theme before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog.setTitle(title).setMessage(message).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onDialogClickCancel!=null)onDialogClickCancel.onClick();
            }
        }).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onDialogClickConfirm!=null)onDialogClickConfirm.onClick();
            }
        });
        dialog.show();
    }

    /**
     * Shows the view as a cancellable dialog that also closes on an outside tap and keeps the
     * keyboard hidden; the returned dialog is also kept in the dialog field.
     */
    public Dialog showDialog(Context context, View view) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setInverseBackgroundForced(true);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both calls make the window background transparent; the second, using the system
        // transparent color, is the one left in place.
        ColorDrawable cd = new ColorDrawable(0x000000);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    public void setTextView(int resouce, String str) {
        try {
            // Standalone words null are removed before display: "null1" becomes "1", but
            // "nullable" stays since a letter follows; a missing view or wrong type is ignored.
            if (ToolUtil.stringIsNull(str)) {
                ((TextView) findViewById(resouce)).setText("");
            } else {
                ((TextView) findViewById(resouce)).setText(str.replaceAll("(?<![A-Za-z])null(?![A-Za-z])",""));
            }
        } catch (Exception e) { }
    }

    public void setTextView(int resouce, String str, View view) {
        try {
            // Same cleaning as the one-view form, but looks the text view up inside the given view
            // and prints any failure.
            if (ToolUtil.stringNotNull(str)) {
                ((TextView) view.findViewById(resouce)).setText(str.replaceAll("(?<![A-Za-z])null(?![A-Za-z])",""));
            } else {
                ((TextView) view.findViewById(resouce)).setText("");
            }
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Fills the title bar with one equal-width title a page, each opening its page in the pager.
     */
    public void addPageTitles(LinearLayout titleBar, final CustViewPager pager, List<BaseView> pages) {
        // Each index is captured in a final copy so every title opens its own page.
        for (int i = 0; i < pages.size(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.app_page_tab_item, null);
            setTextView(R.id.txtTitle, pages.get(i).getPageTitle(), tab);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the bar evenly: three pages each get a third.
            titleBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public TextView getTextView(int resouce) {
        return ((TextView) findViewById(resouce));
    }

    public TextView getTextView(int resouce, View view) {
        return ((TextView) view.findViewById(resouce));
    }

    /**
     *  activity后台化
     * @param param
     */
    public void setBackgroundAlpha(float param) {
        // A layout with the overlay view just shows it for any value other than exactly 1 and
        // hides it at 1; window alpha is then left unchanged.
        if(findViewById(R.id.touming)!=null){
            if(param==1){
                findViewById(R.id.touming).setVisibility(View.GONE);
            }else{
                findViewById(R.id.touming).setVisibility(View.VISIBLE);
            }
        }else{
            // Without the overlay, a screen inside a BaseTabActivity lets the parent dim itself;
            // otherwise this window's alpha and dim-behind flag change.
            if(getParent() instanceof BaseTabActivity){
                ((BaseTabActivity)getParent()).setBackgroundAlpha(param);
            }else{
                // An alpha of 1 clears the dim flag; any other value, such as 0.6, sets it.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = param; // 0.0 , 1.0完全不透明
                if (param == 1) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                getWindow().setAttributes(lp);
            }
        }

    }

    /**
     * Same as setBackgroundAlpha but never checks for the overlay view; showBottomView uses this
     * form.
     */
    public void setBackgroundAlpha2(float param) {
        if(getParent() instanceof BaseTabActivity){
                ((BaseTabActivity)getParent()).setBackgroundAlpha(param);
            }else{
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = param; // 0.0 , 1.0完全不透明
                if (param == 1) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                getWindow().setAttributes(lp);
            }
    }

    /**
     * 输入框带回调
     * @param title
     * @param hint
     * @param onInputListener
     */
    public void toInput(String title, String hint,  OnInputListener onInputListener){
        // Single-line text input with no password masking.
        toInput(title ,hint, false,false,onInputListener);
    }
    /**
     * 输入框带回调
     * @param title
     * @param hint
     * @param onInputListener
     */
    public void toInput(String title, String hint, boolean isPassword, OnInputListener onInputListener){
        toInput(title ,hint, isPassword,false,onInputListener);
    }
    /**
     * 输入框带回调
     * @param title
     * @param hint
     * @param onInputListener
     */
    public void toInput(final String title, String hint, boolean isPassword, final boolean isMulti, OnInputListener onInputListener){
        // The layout holds a single-line and a multi-line field; only the one matching isMulti is
        // shown and read.
        final View view = LayoutInflater.from(this).inflate(R.layout.public_bottom_input_view, null);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.onInputListener=onInputListener;
        final EditText txtValue = (EditText) view.findViewById(R.id.txtValue);
        final EditText txtValueMul = (EditText) view.findViewById(R.id.txtValueMul);
        txtValue.setHint(hint);
        txtValueMul.setHint(hint);
        // A listener built with a starting value pre-fills both fields.
        if(ToolUtil.stringNotNull(onInputListener.value)){
            txtValue.setText(onInputListener.value);
            txtValueMul.setText(onInputListener.value);
        }
        if(isPassword){
            txtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            txtValueMul.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        txtValue.setVisibility(View.GONE);
        txtValueMul.setVisibility(View.GONE);
        if(isMulti){
            txtValueMul.setVisibility(View.VISIBLE);
        }else{
            txtValue.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK with an empty field shows a toast naming the title and keeps the popup open;
                // otherwise the text goes to the listener and the popup closes.
                if(isMulti){
                    if(ToolUtil.stringIsNull(txtValueMul.getText().toString())){
                        showToast("请输入"+title);
                    }else{
                        onInputListener.onInput(txtValueMul.getText().toString());
                        popupWindow.dismiss();
                    }
                }else{
                    if(ToolUtil.stringIsNull(txtValue.getText().toString())){
                        showToast("请输入"+title);
                    }else{
                        onInputListener.onInput(txtValue.getText().toString());
                        popupWindow.dismiss();
                    }
                }

            }
        });

        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing by any route, OK, outside tap or back, restores full opacity.
                setBackgroundAlpha(1f);
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // 在底部显示
        popupWindow.showAtLocation((View) findViewById(R.id.rootView),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The popup is anchored to the view with id rootView, so the current layout must contain
        // it; the screen is dimmed to 0.6 only after showing.
        setBackgroundAlpha(0.6f);
    }

    public void hideBottomView(){
        // Only closes the popup opened by showBottomView.
        if(popupWindow!=null){
            popupWindow.dismiss();
            popupWindow=null;
        }
    }

    public void showBottomView(View view){
        // Replaces the field without closing an earlier bottom view, so only the newest one can be
        // closed through hideBottomView.
        popupWindow = new PopupWindow(view,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha2(1f);
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);


        // 在底部显示
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims through setBackgroundAlpha2, and its dismiss listener restores full opacity the
        // same way.
        setBackgroundAlpha2(0.6f);
    }

    /**
     * 底部菜单选择
     * @param menus
     * @param onMenuSelectListener
     */
    public void showBottomMenu(String[] menus, OnMenuSelectListener onMenuSelectListener){
        // Uses the default layouts; only type 1 selects the alternate list and item layouts.
        showBottomMenu(0,menus,onMenuSelectListener);
    }
    /**
     * 底部菜单选择
     * @param menus
     * @param onMenuSelectListener
     */
    public void showBottomMenu(final int type,final  String[] menus,final  OnMenuSelectListener onMenuSelectListener){
        final View view = type==1?LayoutInflater.from(this).inflate(R.layout.public_bottom_list_view2, null):LayoutInflater.from(this).inflate(R.layout.public_bottom_list_view, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout content=(LinearLayout)view.findViewById(R.id.contentList);
        // Each row captures its index, reports index and label to the listener, then closes the
        // popup.
        for (int i = 0; i < menus.length; i++) {
            final int index=i;
            final View menuView=type==1?getLayoutInflater().inflate(R.layout.public_bottom_list_view_item2, null):getLayoutInflater().inflate(R.layout.public_bottom_list_view_item, null);
            setTextView(R.id.button,menus[index],menuView);
            menuView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuSelectListener.onSelect(index,menus[index]);
                    popupWindow.dismiss();
                }
            });
            content.addView(menuView);
        }
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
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
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // 在底部显示
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims after showing; every close restores full opacity through the dismiss listener.
        setBackgroundAlpha(0.6f);
    }

    /**
     * 底部滚轮列表显示
     * @param text
     * @param items
     * @param onMenuSelectListener
     */
    public void showBottomWheel(final String text,final String[] items,final OnMenuSelectListener onMenuSelectListener){
        // Copies the array into a list so both overloads share the same wheel setup.
        final List<String> objects=new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            objects.add(items[i]);
        }
        showBottomWheel(text,objects,onMenuSelectListener);
    }

    /**
     * 底部滚轮列表显示
     * @param text 顶部显示
     * @param items
     * @param onMenuSelectListener
     */
    public void showBottomWheel(String text, final List<String> items,final  OnMenuSelectListener onMenuSelectListener){
        final View view = LayoutInflater.from(this).inflate(R.layout.public_bottom_wheel_view, null);
        setTextView(R.id.txtTitle,text,view);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WheelPicker  wheel= (WheelPicker) view.findViewById(R.id.wheel);
        wheel.setIndicator(true);//模式线
        wheel.setIndicatorColor(getResources().getColor(R.color.gray_split));//模式线颜色

          // 可视项数
        wheel.setVisibleItemCount(7);

         // 设置条目文字颜色
        wheel.setItemTextColor(getResources().getColor(R.color.black_text));
        // 设置条目文字大小
        wheel.setItemTextSize(getResources().getDimensionPixelSize(R.dimen.normal_text_size_big2));
        // 设置当前条目文字颜色
        wheel.setSelectedItemTextColor(getResources().getColor(R.color.blue_text));

        // 设置是否显示幕布
        wheel.setCurtain(true);
        // 设置是否显示空气感
        wheel.setAtmospheric(true);
        // 设置是否启用数据卷曲效果
        wheel.setCurved(true);

        // The wheel shows the given list; OK reads the current position from the wheel and fetches
        // the label from that same list.
        wheel.setData(items);
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Closes first, so the dismiss listener restores opacity before the selection
                    // is reported.
                    popupWindow.dismiss();
                    onMenuSelectListener.onSelect(wheel.getCurrentItemPosition(),items.get(wheel.getCurrentItemPosition()));
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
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
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // 在底部显示
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setBackgroundAlpha(0.6f);
    }


    public void selectSex(final OnSexSelectListener onSexSelectListener){
        showBottomMenu(new String[]{"男","女"},new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                // Index 0 reports code 1 with the first label; any other index reports code 0 with
                // the second label.
                if(index==0){
                    onSexSelectListener.onResult("1","男");
                }else{
                    onSexSelectListener.onResult("0","女");
                }
            }
        });
    }


    /**
     * 输入框带回调
     */
    public abstract class  OnInputListener {
        /**
         * Optional starting text read by toInput to pre-fill the field; the no-argument
         * constructor leaves it null.
         */
        private String value;

        public OnInputListener() {
        }

        public OnInputListener(String value) {
            this.value = value;
        }

        public abstract void onInput(String text);

    }

    /**
     * 底部菜单选择
     */
    public interface OnMenuSelectListener {

        /**
         * Receives the zero-based row index and its label.
         */
        void onSelect(int index, String text);

    }

    /**
     * Receives a code and label; selectSex sends 1 or 0 as the code.
     */
    public interface OnSexSelectListener {

        void onResult(String code, String text);

    }

    public Dialog showWaitTranslate(String message) {
       return showWaitTranslate(this,message);
    }
    public Dialog showWaitTranslate(Context context,String message) {
        final View view = LayoutInflater.from(context).inflate(R.layout.public_dialog_wait, null);
        View imgLoading=view.findViewById(R.id.loading);
        // An empty message falls back to a default loading text.
        message=ToolUtil.stringIsNull(message)?"正在加载数据...":message;
        setTextView(R.id.txtDesc,message,view);
        LoadingScrollView loadingScrollView=new LoadingScrollView(context, imgLoading);
        loadingScrollView.showAndStart();
        waitDialog=showDialog(view);
        // Back can close the wait dialog but an outside tap cannot.
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = waitDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same integer width rule as showOrderDialog: six sevenths of the screen width.
        lp.width = (ToolUtil.getScreentWidth(this) / 7 * 6);
        waitDialog.getWindow().setAttributes(lp);
        return waitDialog;
    }

    public void hideWait() {
        // Dismissal is posted to the main-thread handler, so a call from a worker thread is
        // accepted; the handler skips a dialog that is gone or hidden.
        if(waitHandler!=null){
            waitHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Callback for dialog buttons with no arguments.
     */
    public interface onDialogClick {
        void onClick();
    }

    public void showDialogTip(String title, String text) {
        showDialogTip(title,text,null);
    }

    public void showDialogTip(String title, String text, final onDialogClick onDialogClick) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setInverseBackgroundForced(true);
        // The tip cannot be cancelled by back or an outside tap; only the confirm button closes
        // it, then runs the callback if one was given.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onDialogClick != null) onDialogClick.onClick();
            }
        });
        builder.show();

    }

    /**
     * Listeners are kept in fields because the picked result comes back later through
     * onActivityResult.
     */
    private OnImageSelectListener onImageSelectListener;
    private OnImageClipListener onImageClipListener;
    protected void showSelectImage(final boolean cut, final OnImageSelectListener listener){
        showSelectImage(1,cut,listener);
    }
    protected void showSelectImage(final OnImageSelectListener listener){
        showSelectImage(1,false,listener);
    }
    /**
     * Opens the picker with request code 100; onActivityResult tells the reply apart by result
     * code, so image, date-time and friend pickers can all share that request code.
     */
    protected void showSelectImage(final int max,final boolean cut, final OnImageSelectListener onImageSelectListener){
        this.onImageSelectListener=onImageSelectListener;
        Intent intent=new Intent(this,SelectImageActivity.class);
        intent.putExtra(SelectImageActivity.MAX_NUM_KEY,max);
        intent.putExtra(SelectImageActivity.CROP_FLAG,cut);
        startActivityForResult(intent,100);
    }

    /**
     * Same listener routing as showSelectImage, but opens the app's own picker with a max count
     * and a flag for including video.
     */
    public void showSelectImage2(int max,boolean video,OnImageSelectListener onImageSelectListener){
        this.onImageSelectListener=onImageSelectListener;
        Intent intent=new Intent(this, com.lorrorix.kingsuper.activity.util.SelectImageActivity.class);
        intent.putExtra("max",max);
        intent.putExtra("showVideo",video);
        startActivityForResult(intent,100);
    }
    protected void clipImage(String url,OnImageClipListener listener){
        clipImage(url,0,listener);
    }
    /**
     * Uses request code 99322, which onActivityResult checks first; a clip size of 0 is what the
     * short form sends.
     */
    protected void clipImage(String url,int clipSize, OnImageClipListener onImageClipListener){
        this.onImageClipListener=onImageClipListener;
        Intent intent=new Intent(this,ClipImageActivity.class);
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(url);
        intent.putStringArrayListExtra("select_result",paths);
        intent.putExtra("clipHeight",clipSize);
        startActivityForResult(intent,99322);
    }
    public void showSelectImage2(int max,OnImageSelectListener onImageSelectListener){
        showSelectImage2(max,false,onImageSelectListener);
    }
    protected void showSelectDateTime( String title, String time,String format, OnDateTimeSelectListener onDateTimeSelectListener){
        try {
            // Parses the starting time with the given pattern; a parse failure shows a toast and
            // no picker opens.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat(format);
            long milis =simpleDateFormat.parse(time).getTime();
            showSelectDateTime( title, milis,onDateTimeSelectListener);
        }catch (Exception e){
            showToast("操作失败");
        }
    }
    protected void showSelectDateTime( String title, long defaultTime, OnDateTimeSelectListener onDateTimeSelectListener){
        this.onDateTimeSelectListener=onDateTimeSelectListener;
        Intent intent=new Intent(this,SelectDateTimeActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("defaultTime",defaultTime);
        // The bounds come from the listener; both are 0 when the no-argument constructor is used.
        intent.putExtra("minTime",onDateTimeSelectListener.minTime);
        intent.putExtra("maxTime",onDateTimeSelectListener.maxTime);
        startActivityForResult(intent,100);
    }

    private OnDateTimeSelectListener onDateTimeSelectListener;
    /**
     * Inner, non-static class, so it can only be created with an enclosing BaseActivity; format
     * shapes the time string handed to onSelect.
     */
    public abstract class OnDateTimeSelectListener {
        public String format="yyyy-MM-dd HH:mm";
        /**
         * Bounds in milliseconds sent to the picker screen; 0 is the default for both.
         */
        long maxTime=0;
        long minTime=0;
        public OnDateTimeSelectListener() {
        }

        public OnDateTimeSelectListener(long minTime, long maxTime) {
            this.minTime = minTime;
            this.maxTime = maxTime;
        }

        public OnDateTimeSelectListener(String format) {
            this.format=format;
        }

        /**
         * In onActivityResult the month is one-based, unlike OnDateSelectListener, which gets the
         * zero-based month.
         */
        public abstract void onSelect(int year,int month,int day,int hour,int minute,String week,String time,long timeStamp);
    }

    /**
     * Receives the path of the clipped image, the first entry of the returned list.
     */
    public interface OnImageClipListener {
        void onClipResult(String path);
    }

    protected void showSelectDate(OnDateSelectListener onDateSelectListener){
        showSelectDate(true,true,0,onDateSelectListener);
    }
    /**
     * Starts at today's date; a maxTime above 0 sets the latest day that can be picked.
     */
    protected void showSelectDate(boolean isShowMonth,boolean isShowDay,long maxTime,OnDateSelectListener onDateSelectListener){
        this.onDateSelectListener=onDateSelectListener;
        this.isShowMonth=isShowMonth;
        this.isShowDay=isShowDay;
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份
        mMonth = c.get(Calendar.MONTH); //获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH); //获取当前月份的日期号码
         DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,dateListener, mYear, mMonth, mDay);
        dialog.show();
        if(maxTime>0){
            dialog.getDatePicker().setMaxDate(maxTime);
        }
        // 获取DatePicker
        DatePicker datePicker = dialog.getDatePicker();
        // 获取DatePicker的子布局
        ViewGroup datePickLayout = (ViewGroup) datePicker.getChildAt(0);
        // 获取年月日所在的布局
        ViewGroup yearMonthDayLayout = (ViewGroup) datePickLayout.getChildAt(0);
        // 不显示月份
        if(!isShowMonth){
            // Child 1 and child 2 of the first nested layout are taken as the month and day
            // columns, so this depends on the DatePicker's internal view order.
            yearMonthDayLayout.getChildAt(1).setVisibility(View.GONE);
        }
        if(!isShowDay){
            yearMonthDayLayout.getChildAt(2).setVisibility(View.GONE);
        }

        dialog.show();
    }

    private OnDateSelectListener onDateSelectListener;
    private DatePickerDialog.OnDateSetListener dateListener =new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only reacts while the picker is shown, so a callback from a picker that is no longer
            // visible is ignored.
            if(view.isShown()){
                mYear = year;
                mMonth = month;
                mDay = day;

                String mymonth="";
                // Pads to two digits: month index 2 gives "03" and day 7 gives "07".
                if (mMonth +1 < 10) {
                    mymonth = "0" + (mMonth + 1);
                } else {
                    mymonth =(mMonth + 1)+"";
                }
                String myday="";
                if (mDay < 10) {
                    myday = "0" + mDay;
                } else {
                    myday =mDay+"";
                }
                // Builds the year, then "-MM" and "-dd" only for shown columns: year plus "-03-07"
                // with both shown, or the year alone with month hidden.
                StringBuffer time =new StringBuffer(mYear + "");
                if(isShowMonth){
                    time.append("-"+mymonth);
                }
                if(isShowDay){
                    time.append("-"+myday);
                }
                // Passes the zero-based month from the picker alongside the formatted one-based
                // text.
                onDateSelectListener.onSelect(mYear,mMonth,mDay,time.toString());
            }
        }
    };

    /**
     * Sends the listener's already chosen ids to the friend picker; the reply arrives with its own
     * result code under request code 100.
     */
    public void selectFriend(final OnFriendSelectListener onFriendSelectListener) {
        this.onFriendSelectListener=onFriendSelectListener;
        Intent intent=new Intent(this, SelectAtFriendActivity.class);
        intent.putStringArrayListExtra("atUserIds",onFriendSelectListener.atUserIds);
        startActivityForResult(intent,100);
    }
    /**
     * State shared between showSelectDate and dateListener; these fields decide which parts appear
     * in the text.
     */
    boolean isShowMonth;
    boolean isShowDay;
    int mYear;
    int mMonth;
    int mDay;
    private OnFriendSelectListener onFriendSelectListener;
    /**
     * Month is zero-based; text is the formatted date built from the shown columns.
     */
    public interface OnDateSelectListener {
        void onSelect(int year,int month,int day,String text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clip replies are matched by request code and return early, so they never reach the
        // Tencent or result-code branches below.
        if(resultCode==RESULT_OK&&requestCode==99322){//裁剪处理
            if(onImageClipListener!=null){
                ArrayList<String> imageList = data.getStringArrayListExtra("select_result");
                if(imageList!=null&&imageList.size()>0){
                    onImageClipListener.onClipResult(imageList.get(0));
                }
            }
            return;
        }
        // Every other reply goes to a pending Tencent listener first, which is then cleared, and
        // afterwards still falls through to the result-code checks.
        if(uiListener!=null){
            Tencent.onActivityResultData(requestCode,resultCode,data, uiListener);
            uiListener=null;
        }

        // From here on the branch follows the result code, not the request code, so the picker
        // screens must return these distinct codes.
        if(resultCode==SelectDateTimeActivity.RESULT_CODE_SELECT_OK) {
            if (onDateTimeSelectListener == null) return;
            Calendar calendar = (Calendar) data.getSerializableExtra("date");
            String time = ToolUtil.getTime(onDateTimeSelectListener.format, calendar.getTime());
            Map<Integer, String> weekMap = ToolUtil.getWeekMap();
            // Formats the picked calendar with the listener's pattern, adds one to the month, and
            // looks up a weekday label by day-of-week number.
            onDateTimeSelectListener.onSelect(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), weekMap.get(calendar.get(Calendar.DAY_OF_WEEK)), time, calendar.getTimeInMillis());
        }else if(resultCode==997987332){
            if(onImageSelectListener==null)return;
            final String[] strs = data.getStringArrayExtra("data");
            if(strs!=null){
                // Calls both callbacks: first with the first path alone, then with the whole
                // array.
                onImageSelectListener.onSelect(strs[0]);
                onImageSelectListener.onSelect(strs);
            }
        }else if(resultCode==333999444){
            if(onImageSelectListener==null)return;
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            if(imageList!=null){
                onImageSelectListener.onSelect(ToolUtil.listToArray(imageList));
            }
        } else if (resultCode==SelectAtFriendActivity.RESULT_CODE_SELECT_OK){
            List<Map<String,String>>  ids= ToolUtil.jsonToList(data.getStringExtra("data"));
            if(onFriendSelectListener!=null){
               onFriendSelectListener.onSelect(ids);
            }
        }
    }

    /**
     * Does nothing for a null placeholder or an empty URL; the URL value view selects a native
     * screen, any other value opens WebViewActivity.
     */
    protected void startActivityOrWebView(PlaceHolder placeHolder) {
        if(placeHolder==null)return;
        if(ToolUtil.stringIsNull(placeHolder.getUrl()))return;
        if(placeHolder.getUrl().equals("view")){
            String androidPackageStr=placeHolder.getAndroidPackage();
            // Joins package and class with one dot: package a.b and class C give a.b.C, and a.b.
            // stays as it is.
            androidPackageStr=!androidPackageStr.endsWith(".")?androidPackageStr+".":androidPackageStr;
            String androidCls=androidPackageStr+placeHolder.getAndroidCls()  ;
            try {
                Class cls=Class.forName(androidCls);
                Intent intent=new Intent(this,cls);
                // The screen gets the whole placeholder as JSON under placeHolder plus one extra
                // for each entry of its JSON parameters; a class that is not found only prints a
                // trace.
                intent.putExtra("placeHolder", ToolUtil.mapToJson(placeHolder.toMap()));
                Map<String,String> params =ToolUtil.jsonToMap(placeHolder.getJsonParams());
                if(params!=null&&params.size()>0){
                    for (String k:params.keySet()) {
                        intent.putExtra(k,params.get(k));
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Opens the web screen with the placeholder URL and its content1 field.
            WebViewActivity.start(this,placeHolder.getUrl(),placeHolder.getContent1());
        }
    }

    /**
     * Copies each map entry into a string extra of a new intent and returns that as the result.
     */
    public void setResult(int code, Map<String, String> map) {
        Intent intent=new Intent();
        for (String key:map.keySet()) {
            intent.putExtra(key,map.get(key));
        }
        setResult(code,intent);
    }

    /**
     * Empty hooks for subclasses to override; the getData forms return null by default.
     */
    public void notifyDataSet(){}
    public void onChildScroll(int index){}

    public List getData(int startPosition){return null;}
    public List getData(Object clue, int index){return null;}

    /**
     * Lets a screen or view take key presses before the activity does.
     */
    public  void setOnKeyListener(OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    private OnKeyListener onKeyListener;
    public interface OnKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A listener returning true consumes the key; otherwise the default handling runs.
        if(onKeyListener!=null&&onKeyListener.onKeyDown(keyCode,event))return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every registration whose key starts with this class name, including those from
        // another live instance of the same class.
        if(receiveMap!=null&&receiveMap.size()>0){
            // Matching keys are collected first and removed afterwards, since removing while
            // iterating keySet would throw.
            List<String> keys=new ArrayList<>();
            for (String intentName:receiveMap.keySet()) {
                if(intentName.startsWith(this.getClass().getName())){
                    keys.add(intentName);
                }
            }

            for (int i = 0; i < keys.size(); i++) {
                if(receiveMap.containsKey(keys.get(i))){
                    receiveMap.remove(keys.get(i));
                }
            }
        }
    }

    /**
     * Looks up nearby places for the given coordinates; the string returned by doInBackground is
     * the status checked in onPostExecute, and success is the literal success.
     */
    class GoogleLocationTask extends AsyncTask {
        Double lat;
        Double  lng;
        LocationInfo locationInfo;

        public GoogleLocationTask(Double lat, Double lng) {
            this.lat = lat;
            this.lng = lng;

        }

        @Override
        public String doInBackground(String[] params) {
            try {
                // Queries places of type food within a 50000 radius and flattens the JSON reply
                // into a map.
                Map<String,String> resultMap=ToolUtil.jsonToMap(((JsonObject) new GoogleAPIService().getPoi(lat.doubleValue(),lng.doubleValue(),50000,"food","").body()).toString());
                if(resultMap.containsKey("status")&&resultMap.get("status").equals("OK")){
                    List<Map<String,String>> googleMapList= ToolUtil.jsonToList(resultMap.get("results"));
                    if(googleMapList!=null&&googleMapList.size()>0){
                        // Only the first result is used: its name becomes the city and its
                        // vicinity the address, written into the shared current location object
                        // itself when one exists.
                        for (Map<String,String> googleMap:googleMapList) {
                            locationInfo=SysConstant.currentLocationInfo;
                            if(locationInfo==null) locationInfo=new LocationInfo();
                            locationInfo.setCity(googleMap.get("name"));
                            locationInfo.setAddress(googleMap.get("vicinity"));
                            return "success";
                        }
                        Log.e("googlePoiList", ToolUtil.listToJson(googleMapList));
                    }else{
                        return "没有查询到谷歌相关地理位置";
                    }
                }else{
                    return "查询谷歌位置失败";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception ends here, so onPostExecute shows this text as a toast.
            return "获取谷歌位置失败";
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the place-adjusted location is stored locally and app-wide, handed to
            // onGoogleLocation, and the busy flag cleared.
            if(result.equals("success")){
                BaseActivity.this.locationInfo=locationInfo;
                SysConstant.currentLocationInfo=locationInfo;
                BaseActivity.this.onGoogleLocation(locationInfo,true);
                isGetLocation=false;
            }else{
                // Any other result is a readable message, shown as a toast without calling the
                // hook.
                showToast(result);
            }
        }

    }
}
