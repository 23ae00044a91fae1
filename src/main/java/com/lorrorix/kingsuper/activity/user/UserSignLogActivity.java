/*
 * Hosts a WebView for the sign-in log page and links it to native code through
 * JavaScriptInterface. onCreate sets the title and back button from intent extras and loads either
 * a remote URL or a bundled asset page. The back control, share button and activity results are
 * forwarded into page JavaScript. The lifecycle methods track whether the page is in the
 * foreground, so that after a WeChat share is flagged a delayed check can broadcast a
 * share-success action.
 */
package com.lorrorix.kingsuper.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.JavaScriptInterface;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户签到记录的WebView页面
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class UserSignLogActivity extends BaseActivity {

	WebView webView;
	JavaScriptInterface jsModel;
	RelativeLayout contentTitle;
	AsyncLoader loader=null;

	// Static, so it can be set outside this instance before a share starts; onRestart and onResume
	// clear it.
	public static boolean isSharingWechat = false;// 是否准备分享到微信

    // True between onResume and onPause; read by the delayed check posted in onRestart.
    private boolean isResume;// 页面是否处于前台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_web_view_for_user_sign_log);
		contentTitle=(RelativeLayout) findViewById(R.id.contentTitle);
		
		loader=new AsyncLoader(this);
		
		String title = getIntent().getStringExtra("title");
		if(ToolUtil.stringNotNull(title)){
			setTextView(R.id.txtTitle, title);
		}else{
			findViewById(R.id.txtTitle).setVisibility(View.GONE);
		}
		// The first child of the title bar is shown as the back control unless the caller passes
		// isShowBack as false.
		if(getIntent().getBooleanExtra("isShowBack", true)){
			contentTitle.getChildAt(0).setVisibility(View.VISIBLE);
		}else{
			contentTitle.getChildAt(0).setVisibility(View.GONE);
		}
		
		webView = (WebView) this.findViewById(R.id.webView);
		jsModel = new JavaScriptInterface(this, webView);
		String url = getIntent().getStringExtra("url");
		if (url.startsWith("http")) {
			showWebViewByUrl(webView, url, jsModel);
		} else {
			showWebViewByUrl(webView, "file:///android_asset/html/" + url,
					jsModel);
		}
	}

	@Override
	public void finish(View view) {
		// The back control goes through jsModel.back(true) rather than closing the activity
		// directly.
		jsModel.back(true);
	}


	public void zhuanfa(View view) {
		jsModel.callJs("share");
	}
	

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the page registered a callback name. It is called with the result code
		// and a JSON object of every extra read as a string, then cleared so a later result does
		// not call it again.
		if (jsModel.onResult != null && jsModel.onResult.length() > 0) {
			Map<String, String> map=new HashMap<>();
			if(data!=null){
				try {
					// If reading extras throws, the map is left partly filled or empty and the
					// callback still runs.
					for (String s: data.getExtras().keySet()) {
						map.put(s, data.getStringExtra(s));
					}
				} catch (Exception e) {
				}
			}
			try {
				webView.loadUrl("javascript:"+jsModel.onResult+"("+resultCode+", '"+escapeJs(ToolUtil.mapToJson(map))+"')");
			} catch (Exception e) {}
			jsModel.onResult="";
		}
	}

	/**
	 * 调用js
	 * 
	 * @param functionName
	 */
	public void callJs(String functionName) {
		webView.loadUrl("javascript:"+functionName+"()");
	}
	
	/**
	 * 调用js
	 * 
	 * @param functionName
	 */
	public void callJs(String functionName,String str) {
		webView.loadUrl("javascript:"+functionName+"('"+escapeJs(str)+"')");
	}

	/**
	 * 转义后放入单引号包围的js字符串中
	 */
	private static String escapeJs(String str) {
		if (str == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added next are not doubled again; e.g. it's
		// becomes it\'s.
		return str.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a flagged share, the page is given one second; if onResume has not set isResume by
		// then, a share-success broadcast is sent.
		if (isSharingWechat) {
			isSharingWechat = false;
			// 延迟检查，若页面仍未回到前台则发送分享成功广播
			new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isResume) {
                        Log.i("TAG", "分享成功，留在微信");
                        Intent intent = new Intent("ACTION_WX_SHARE_SUCCESS");
                        sendBroadcast(intent);
                    }
                }
            },1000);

		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        isSharingWechat = false;
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }
}
