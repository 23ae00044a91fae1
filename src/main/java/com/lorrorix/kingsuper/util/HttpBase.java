/*
 * Sends blocking HTTP POST requests with OkHttp and manages one shared spinner dialog for the
 * whole app. Three request shapes are built: a multipart form that carries strings and files with
 * upload progress, a URL-encoded form, and a raw JSON body. Each request runs on the calling
 * thread, stores the status code in SysConstant.responseCode and returns the body text, or "error"
 * when anything throws. The dialog lives in a static field, so showWaitTranslate reuses a visible
 * one and hideWait later dismisses and clears it.
 */
package com.lorrorix.kingsuper.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseTabActivity;
import com.lorrorix.kingsuper.pub.SysConstant;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Package-private base whose static helpers are inherited by HttpUtil; all state is static and so
 * shared across every caller.
 */
class HttpBase {
	// 日志标签
	static String TAG = "HttpBase";
	
	/** 阻塞操作进度框 **/
	static ProgressDialog waitDialog;
    /**
     * Created when the class loads, so it runs on the Looper of the thread that first initializes
     * HttpBase. hideWait() can be called from any thread and the dismiss still runs on that thread.
     */
    static Handler waitHandler = new Handler(){
        // Runs for any message, whatever its what value; hideWait sends 0.
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only a visible dialog is dismissed. Clearing the field afterwards makes the next
                // showWaitTranslate build a fresh dialog instead of reusing a dismissed one.
                if(HttpBase.waitDialog != null && HttpBase.waitDialog.isShowing()) {
                    HttpBase.waitDialog.dismiss();
                    HttpBase.waitDialog = null;
                }
            } catch(Exception e) {
            	System.out.println(e);
            }
        }
    };

	/**
	 * 显示转圈进度提示
	 */
	public static Dialog showWaitTranslate(Context context, String message) {
		// A dialog that is already showing only gets its text replaced, so two overlapping
		// requests share one spinner and the later message wins.
		if(waitDialog != null && waitDialog.isShowing()) {
            // 防止同一时间多次调用showWaitTranslate()方法,  避免界面出现多个等待框的问题
            waitDialog.setMessage(message);
		}else {
            // On older API levels the dialog is built without the theme argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                waitDialog = new ProgressDialog(context, 3);
            }else {
                waitDialog = new ProgressDialog(context);
            }
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key may cancel the dialog, but the empty cancel listener starts no other
			// work, so a running request goes on.
			waitDialog.setCancelable(true);
			waitDialog.setMessage(message);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
            // The system alert window type lets the dialog appear when it is given the application
            // context, as HttpUtil passes, which has no activity window token of its own.
            waitDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// A failed show is swallowed, so the caller still gets a dialog object that may not be
			// visible.
			try {
				waitDialog.show();
			}catch(Exception e) {
			}
		}
		// Returns the shared instance, which is the same object on a repeated call while one is
		// showing.
		return waitDialog;
	}

    //隐藏等待框
	public static void hideWait(){
        // Dismissal is handed to waitHandler instead of being done here, so callers on any thread
        // can use this.
        waitHandler.sendEmptyMessage(0);
    }

	/**
	 * 以multipart表单发送post请求到服务器上面并获取返回值
	 * @return 响应字符串，异常时为"error"
	 */
    public static String doPostFile(Context context, String url, Map<String, Object> params, UploadProgressListener uploadProgressListener){
		// Runs the call with execute(), so this blocks the calling thread and cannot run on the
		// Android main thread.
		try {
			// The URL is always prefixed with SysConstant.SERVER_URL here, unlike the doPost
			// overloads, which pass absolute URLs through unchanged.
			String requestUrl = SysConstant.SERVER_URL + url;
			// The JSON text is built only for logging; the request body is the multipart form
			// built below.
			JSONObject jsonObject = new JSONObject(params);
			String postData = jsonObject.toString();
			DLog.e(TAG,"请求地址："+url);
			DLog.e(TAG,"请求数据："+postData);
			if(SysConstant.isDemo){
				FileLog.e(TAG, url + "     " + postData);
			}

			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()){
				String key = keys.next();
				Object value = params.get(key);
				// Null values are skipped. A String becomes a text part and a File becomes a file
				// part under its file name; values of any other type are left out without notice.
				if (value != null) {
					if (value instanceof String) {
						builder.addFormDataPart(key, value.toString());
					} else if (value instanceof File) {
						File file = (File) value;
						builder.addFormDataPart(key, file.getName(),
								RequestBody.create(MediaType.parse("image/png"), file));
					}
				}
			}

			// Wraps the body so upload progress is logged and then forwarded; the caller's
			// listener may be null.
			ExMultipartBody exMultipartBody = new ExMultipartBody(builder.build(), new UploadProgressListener() {
				@Override
				public void onProgress(long total, long current) {
					Log.e("上传进度", "total=" + total + "    current=" + current);
					if (uploadProgressListener != null) {
						uploadProgressListener.onProgress(total, current);
					}

				}
			});

			Request request = new Request.Builder()
					.url(requestUrl)
					.post(exMultipartBody)
					.build();
			Response response = OkHttpClientUtil.getInstance().getOkHttpClient().newCall(request).execute();
			// Stored in a shared static, so with concurrent requests it holds the code of
			// whichever call finished last.
			SysConstant.responseCode = response.code();
			String receiveData;
			ResponseBody body = response.body();
			// The body is read as text whatever the status, so a non-2xx reply reaches the caller
			// as the server's text and not as "error".
			if (response.code() != 200 && response.code() != 201) {
				receiveData = body.string();
			} else {
				receiveData = body.string();
			}
			if(SysConstant.isDemo){
				FileLog.e(TAG, receiveData);
			}
			DLog.e(TAG,"响应字符串："+receiveData);
			return receiveData;
		} catch (Exception e) {
			// The stack trace is rendered to a string so the file log keeps it in full before the
			// "error" marker is returned.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			pw.flush();
			sw.flush();
			String exption = sw.toString();

			FileLog.e(TAG, exption);
			e.printStackTrace();
			return "error";
		}
    }


	/**
	 *
	 * 以表单发送post请求到服务器上面并获取返回值
	 * @return 响应字符串，异常时为"error"
	 */
    public static String doPost(Context context, String url, Map<String, String> params){
		try {
			// URLs starting with "http" are used as given; others are relative, e.g. "user/login"
			// becomes SERVER_URL + "user/login".
			String requestUrl = url.startsWith("http") ? url : SysConstant.SERVER_URL + url;
			FormBody.Builder builder = new FormBody.Builder();
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()){
				String key = keys.next();
				String value = params.get(key);
				// Values that fail ToolUtil.stringNotNull are dropped from the form, although the
				// logged JSON still shows them.
				if (ToolUtil.stringNotNull(value)) {
					builder.add(key, value);
				}
			}

			JSONObject jsonObject = new JSONObject(params);
			String postData = jsonObject.toString();
			DLog.e(TAG,"请求地址："+url);
			DLog.e(TAG,"请求数据："+postData);
			if(SysConstant.isDemo){
				FileLog.e(TAG, url + "     " + postData);
			}

			FormBody requestBody = builder.build();

			// Defaults to empty when HttpUtil.mContext is null or is neither activity type. Both
			// checks run in order, so the second assignment wins if both match.
			String userId = "";
			if (HttpUtil.mContext != null && HttpUtil.mContext instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) HttpUtil.mContext;
				userId = baseActivity.getCurrentUserId();
			}
			if (HttpUtil.mContext != null&& HttpUtil.mContext instanceof BaseTabActivity) {
				BaseTabActivity baseTabActivity = (BaseTabActivity) HttpUtil.mContext;
				userId = baseTabActivity.getCurrentUserId();
			}
			// Every form request carries the fixed appId and token headers plus the current user
			// id.
			Request request = new Request.Builder()
					.url(requestUrl)
					.post(requestBody)
					.addHeader("Content-type", "application/x-www-form-urlencoded")
					.addHeader("appId", "YOUR_APP_ID")
					.addHeader("token", "YOUR_TOKEN")
					.addHeader("userId", userId)
					.build();
			Response response = OkHttpClientUtil.getInstance().getOkHttpClient().newCall(request).execute();
			SysConstant.responseCode = response.code();
			String receiveData;
			ResponseBody body = response.body();
			if (response.code() != 200 && response.code() != 201) {
				receiveData = body.string();
			} else {
				receiveData = body.string();
			}
			if(SysConstant.isDemo){
				FileLog.e(TAG, receiveData);
			}
			DLog.e(TAG,"响应字符串："+receiveData);
			return receiveData;
		} catch (Exception e) {
		    StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            String exption = sw.toString();

            FileLog.e(TAG, exption);
			e.printStackTrace();
            return "error";
		}
    }

	/**
	 * 以json发送post请求到服务器上面并获取返回值
	 * @return 响应字符串，异常时为"error"
	 */
	public static String doPost(Context context, String url,String postData){
		try {
			String requestUrl = url.startsWith("http") ? url : SysConstant.SERVER_URL + url;
			DLog.e(TAG,"请求地址："+url);
			DLog.e(TAG,"请求数据："+postData);
            if(SysConstant.isDemo){
                FileLog.e(TAG, url + "     " + postData);
            }
			// The caller's JSON string is sent unchanged as a UTF-8 body.
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody requestBody = RequestBody.create(JSON, postData);

			String userId = "";
			if (HttpUtil.mContext != null && HttpUtil.mContext instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) HttpUtil.mContext;
				userId = baseActivity.getCurrentUserId();
			}
			if (HttpUtil.mContext != null&& HttpUtil.mContext instanceof BaseTabActivity) {
				BaseTabActivity baseTabActivity = (BaseTabActivity) HttpUtil.mContext;
				userId = baseTabActivity.getCurrentUserId();
			}
			Request request = new Request.Builder()
					.url(requestUrl)
					.post(requestBody)
					.addHeader("Content-type", "application/x-www-form-urlencoded")
					.addHeader("appId", "YOUR_APP_ID")
					.addHeader("token", "YOUR_TOKEN")
					.addHeader("userId", userId)
					.build();
			// Blocks like the other overloads and records the status code in the same shared
			// field.
			Response response = OkHttpClientUtil.getInstance().getOkHttpClient().newCall(request).execute();
			SysConstant.responseCode = response.code();
			String receiveData;
			ResponseBody body = response.body();
			if (response.code() != 200 && response.code() != 201) {
				receiveData = body.string();
			} else {
				receiveData = body.string();
			}
            if(SysConstant.isDemo){
                FileLog.e(TAG, receiveData);
            }
			DLog.e(TAG,"响应字符串："+receiveData);
			return receiveData;
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			pw.flush();
			sw.flush();
			String exption = sw.toString();

			FileLog.e(TAG, exption);
			e.printStackTrace();
			return "error";
		}
	}
}
