/*
 * Hosts a WebView page and links it with native code through a JavaScriptInterface. onCreate sets
 * the title and back button from Intent extras and loads either a remote URL or a page from the
 * app's html assets. Native results come back to the page by calling JavaScript: onActivityResult
 * passes the result code and extras to the callback named in jsModel.onResult, and callJs runs
 * named functions, escaping string arguments with escapeJs. onRestart, onResume and onPause share
 * the isSharingWechat and isResume flags to decide, one second after a return from a share,
 * whether to broadcast a share-success action.
 */
package com.lorrorix.kingsuper.activity.util;

import android.annotation.SuppressLint;
import android.content.Context;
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
import java.util.Iterator;
import java.util.Map;

@SuppressLint({"JavascriptInterface", "NewApi"})
public class WebViewActivity extends BaseActivity {
	// Static so code outside this activity can set it before leaving for a share; onRestart and
	// onResume clear it.
	public static boolean isSharingWechat;
	WebView webView;
	JavaScriptInterface jsModel;
	RelativeLayout contentTitle;
	AsyncLoader loader = null;

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url",url);
		intent.putExtra("title",	title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_web_view);
		contentTitle = (RelativeLayout)findViewById(R.id.contentTitle);
		loader = new AsyncLoader(this);
		String title = getIntent().getStringExtra("title");
		if(ToolUtil.stringNotNull(title)){
			setTextView(R.id.txtTitle, title);
		}
		else{
			// A null or empty title hides the title view instead of showing blank text.
			findViewById(R.id.txtTitle).setVisibility(View.GONE);
		}
		//显示或隐藏返回按钮
		if(getIntent().getBooleanExtra("isShowBack",true))
			contentTitle.getChildAt(0).setVisibility(View.VISIBLE);
		else
			contentTitle.getChildAt(0).setVisibility(View.GONE);

		webView = (WebView)findViewById(R.id.webView);

		//绑定JS交互model：
		jsModel = new JavaScriptInterface(this, webView);
		String url = getIntent().getStringExtra("url");

		// Any value starting with "http" (including https) is loaded as is; other values are
		// treated as a file name under the app's html assets.
		if(url.startsWith("http")){ //显示指定网页地址
			showWebViewByUrl(webView, url, jsModel);
		}
		else{ //显示内置网页
			showWebViewByUrl(webView, "file:///android_asset/html/" + url, jsModel);
		}
	}

	@Override
	public void finish(View v){
		// The close button is routed through the JavaScript interface's back instead of closing
		// the activity directly.
		jsModel.back(true);
	}
	public void zhuanfa(View v){
			jsModel.callJs("share");
	}

	//返回键处理：
	public boolean canGoBack() {
		return webView.canGoBack();
	}
	public void goBack() {
		webView.goBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//回调JS方法：
		if(jsModel.onResult != null && jsModel.onResult.length() > 0){
			Map<String,String> map = new HashMap<String, String>();
			if(data!=null){
				try {
					// Only string extras are read; getStringExtra yields null for other types, and
					// an Intent without extras is caught and leaves the map empty.
					Iterator<String> key = data.getExtras().keySet().iterator();
					while(key.hasNext()){
						String mKey = key.next();
						map.put(mKey,data.getStringExtra(mKey));
					}
				} catch (Exception ex) {
				}
			}
			try{
				// Example: onResult "cb" and resultCode 112336542 run cb(112336542, '<escaped JSON
				// of the extras>'); failures in loading are ignored.
				webView.loadUrl("javascript:"+jsModel.onResult+"("+resultCode+", '"+ escapeJs(ToolUtil.mapToJson(map))+"')");
			}
			catch(Exception ex){
			}
			// Cleared so the same JavaScript callback runs at most once per result.
			jsModel.onResult = "";
		}
	}

	//调用Js方法：
	public void callJs(String key){
		webView.loadUrl("javascript:"+key+"()");
	}
	//调用Js方法sendData('A12')
	public void callJs(String key, String value){
		// The value is escaped because it sits inside single quotes; a null value becomes the text
		// null inside the quotes.
		webView.loadUrl("javascript:"+key+"('"+escapeJs(value)+"')");
	}

	//转义为单引号JS字符串内容
	private static String escapeJs(String value){
		if(value == null)
			return null;
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again: it's becomes it\'s.
		return value.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
	}

	/**
	 * 分享微信
	 */
	private boolean isResume;
	@Override
	protected void onRestart() {
		super.onRestart();
		// 是否分享过微信
		if (isSharingWechat) {
			isSharingWechat = false; // 重置微信分享状态
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// onResume sets isResume true after this method returns; only an onPause
					// within the second makes it false and sends the broadcast.
					if (!isResume) { // 延时后仍未回到前台，则认为分享成功，还在微信页面
						Log.i("TAG", "分享成功，留在微信");
						// 分享成功，留在微信
						Intent intent = new Intent("ACTION_WX_SHARE_SUCCESS");
						sendBroadcast(intent);
					}
				}
			}, 1000); // 1 秒后检查是否回到前台
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSharingWechat = false; // 重置微信分享状态
		// Marks the activity as in the foreground for the delayed check in onRestart.
		isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false; // 是否回到前台
	}
}
