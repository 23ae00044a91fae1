/*
 * Exposes a bridge object to pages in a WebView, so page script can show waits, tips and a loading
 * animation, open further web pages or images, return results, share, and post data to a server.
 * Bridge methods that touch views hop onto the UI thread with runOnUiThread, because the WebView
 * invokes them on its own background thread. Native code answers the page by loading javascript:
 * URLs that call a named page function. Every string argument in those calls is escaped by
 * escapeJsString. The post path keeps the parsed response in a DataTask until onPostExecute hands
 * it to the page callback.
 */
package com.lorrorix.kingsuper.util;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.activity.util.WebViewActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.view.LoadingView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;

import java.util.Map;
import java.util.Set;

public final class JavaScriptInterface implements IResultCode
{
	BaseActivity webViewActivity;
	WebView webView;
	LinearLayout contentLoading, contentWebView;

	public JavaScriptInterface(BaseActivity _webViewActivity, WebView _webView)
	{
		webViewActivity = _webViewActivity;
		webView = _webView;
	}

	@JavascriptInterface
	public void showWait(final String msg)
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				webViewActivity.showWaitTranslate(msg);
			}
		});
	}

	@JavascriptInterface
	public void hideWait()
	{
		webViewActivity.hideWait();
	}

	@JavascriptInterface
	public void showWebView()
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The views are looked up on every call, so the activity's layout must contain
				// contentLoading and contentWebView, or findViewById returns null.
				contentLoading = (LinearLayout)webViewActivity.findViewById(R.id.contentLoading);
				contentLoading.setVisibility(View.GONE);
				webViewActivity.findViewById(R.id.contentWebView).setVisibility(View.VISIBLE);
				// Stops the animation started by showLoadingView. The null check covers a page
				// that calls showWebView without showing the loader first, and clearing the field
				// keeps a second call from stopping it again.
				if ( playLoading != null )
				{
					playLoading.stop();
					playLoading = null;
				}
			}
		});
	}

	@JavascriptInterface
	public void showImage(String url)
	{
		ImageViewActivity.start(webViewActivity, webView, url);
	}

	/**
	 * Animation created by showLoadingView and ended by showWebView; both touch it only inside
	 * UI-thread runnables.
	 */
	LoadingView playLoading = null;

	@JavascriptInterface
	public void showLoadingView()
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				contentLoading = (LinearLayout)webViewActivity.findViewById(R.id.contentLoading);
				contentLoading.setVisibility(View.VISIBLE);
				webViewActivity.findViewById(R.id.contentWebView).setVisibility(View.GONE);
				// A fresh LoadingView is built over the loading view on each call and kept in
				// playLoading so showWebView can stop it.
				playLoading = new LoadingView(webViewActivity, webViewActivity.findViewById(R.id.loading));
				playLoading.start();
			}
		});
	}

	@JavascriptInterface
	public void showTip(final String msg)
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				webViewActivity.showToast(msg);
			}
		});
	}

	@JavascriptInterface
	public void startSelf(String url)
	{
		// Loads the URL into this same WebView instead of opening a new activity.
		showWebViewByUrl(url);
	}

	@JavascriptInterface
	public void start(String title, String url, String params)
	{
		// Opens a new WebViewActivity with url and title as extras, then adds every pair of the
		// params JSON as a string extra; for example {"id":"7"} adds extra id=7. A null or empty
		// map adds nothing more.
		Intent intenet = new Intent(webViewActivity, WebViewActivity.class);
		intenet.putExtra("url", url);
		intenet.putExtra("title", title);
		Map<String, String> map = ToolUtil.jsonToMap(params);
		if ( map != null && map.size() > 0 )
		{
			Set<String> keys = map.keySet();
			for (String key : keys)
			{
				intenet.putExtra(key, map.get(key));
			}
		}
		webViewActivity.startActivity(intenet);
	}

	/**
	 * Name of the page function passed to the most recent startForResult call; each call
	 * overwrites it.
	 */
	public String onResult = "";

	@JavascriptInterface
	public void startForResult(String title, String url, String params, String _onResult)
	{
		this.onResult = _onResult;
		Intent intenet = new Intent(webViewActivity, WebViewActivity.class);
		intenet.putExtra("url", url);
		intenet.putExtra("title", title);
		Map<String, String> map = ToolUtil.jsonToMap(params);
		if ( map != null && map.size() > 0 )
		{
			Set<String> keys = map.keySet();
			for (String key : keys)
			{
				intenet.putExtra(key, map.get(key));
			}
		}
		// Request code 100 identifies this launch when its result comes back to the activity.
		webViewActivity.startActivityForResult(intenet, 100);
	}

	@JavascriptInterface
	public String params(String key)
	{
		// Reads a string extra from the intent that launched the hosting activity, such as the
		// pairs start puts there; a missing key gives null.
		return webViewActivity.getIntent().getStringExtra(key);
	}

	@JavascriptInterface
	public void back()
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Steps back through WebView history first, and closes the activity only when
				// there is no history left.
				if ( webView.canGoBack() )
				{
					webView.goBack();
				}
				else
				{
					webViewActivity.finish();
				}
			}
		});
	}

	@JavascriptInterface
	public void back(boolean _finish)
	{
		final boolean finish = _finish;
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// true closes the activity even when the WebView has history to go back to.
				if ( finish )
				{
					webViewActivity.finish();
				}
				else
				{
					if ( webView.canGoBack() )
					{
						webView.goBack();
					}
					else
					{
						webViewActivity.finish();
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void back(String resultCode)
	{
		// The code string must parse as an integer; otherwise parseInt throws before the result is
		// set, and no navigation happens.
		webViewActivity.setResult(Integer.parseInt(resultCode));
		back();
	}

	@JavascriptInterface
	public void back(String resultCode, String params)
	{
		// Each pair of the params JSON becomes a string extra on the result data, which is set
		// before back() navigates as usual.
		Intent intent = new Intent();
		Map<String, String> map = ToolUtil.jsonToMap(params);
		if ( map != null && map.size() > 0 )
		{
			Set<String> keys = map.keySet();
			for (String key : keys)
			{
				intent.putExtra(key, map.get(key));
			}
		}
		webViewActivity.setResult(Integer.parseInt(resultCode), intent);
		back();
	}

	@JavascriptInterface
	public void share(final String json)
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Keys read from the page JSON: link becomes the share URL, title the description,
				// type the callback name and img the image. The share title itself is a fixed
				// string.
				Map<String, String> map = ToolUtil.jsonToMap(json);
				final ShareData shareData = new ShareData();
				shareData.url = map.get("link");
				shareData.description = map.get("title");
				shareData.title = "0元抽奖，快来加入吧！";
				shareData.callBackMethod = map.get("type");
				shareData.imageUrl = map.get("img");
				ShareView shareView = new ShareView(
						webViewActivity,
						shareData,
						new OnRefreshListListener()
						{
							public void onRefresh(String jsonData)
							{
								// The share result reaches the page function named by type only
								// when the host is a WebViewActivity; other hosts drop it.
								if ( webViewActivity instanceof WebViewActivity )
								{
									((WebViewActivity)webViewActivity).callJs(shareData.callBackMethod, jsonData);
								}
							}

							public void onRequest(String platform)
							{
								super.onRequest(platform);
								if ( platform != null )
								{
									// For the two platforms named by PLATFORM_WECHAT and
									// PLATFORM_PENGYOUQUAN this sets a static flag on
									// WebViewActivity, so every instance sees it.
									if ( platform.equals(ShareView.PLATFORM_WECHAT) || platform.equals(ShareView.PLATFORM_PENGYOUQUAN) )
									{
										WebViewActivity.isSharingWechat = true;
									}
								}
							}
						});
				shareView.show();
			}
		});

	}

	public void callJs(final String func)
	{
		// Runs the named page function with no arguments by loading a javascript: URL into the
		// WebView.
		webView.loadUrl("javascript:" + func + "()");
	}

	public void callJs(final String func, final String jsonData)
	{
		callJs(func, new String[] { jsonData });
	}

	public void callJs(final String func, final String[] params)
	{
		String paramsString = "";

		if ( params != null && params.length > 0 )
		{
			paramsString = "";
			for (int i = 0; i < params.length; i++)
			{
				paramsString += "'" + escapeJsString(params[i]) + "',";
			}
		}

		// drop the trailing comma
		if ( paramsString.length() > 0 )
		{
			paramsString = paramsString.substring(0, paramsString.length() - 1);
		}
		// A null or empty array gives a call with no arguments, e.g. func().
		webView.loadUrl("javascript:" + func + "(" + paramsString + ")");
	}

	private void showWebViewByUrl(final String url)
	{
		webViewActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				webView.loadUrl(url);
			}
		});
	}

	private static String escapeJsString(String value)
	{
		// String.valueOf turns a null value into the text null, which then passes through as plain
		// letters.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') )
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@JavascriptInterface
	public void post(String url, String json, String _onDataResult)
	{
		// The JSON body is flattened to a string map before posting; the response reaches the page
		// through the function named by _onDataResult.
		Map<String, String> map = ToolUtil.jsonToMap(json);
		(new DataTask(url, map, _onDataResult)).execute();
	}

	/**
	 * Carries one post request. actionResult is filled in doInBackground and read by
	 * onPostExecute, so the two must run in that order.
	 */
	class DataTask extends AsyncTask
	{
		String url;
		Map<String, String> map;
		ActionResult actionResult;
		String onDataResult;

		public DataTask(String _url, Map<String, String> _map, String _onDataResult)
		{
			url = _url;
			map = _map;
			onDataResult = _onDataResult;
		}

		@Override
		public String doInBackground(String... params)
		{
			try
			{
				String str = HttpUtil.doPost(webViewActivity, url, map);
				if ( str.startsWith("{\"total\"") )
				{
					actionResult = ToolUtil.parseResult(str);
				}
				else
				{
					actionResult = ToolUtil.parseResult(str);
				}

				// Returns the sentinel success or the server's message; onPostExecute tests for
				// that sentinel.
				if ( actionResult.isSuccess() )
				{
					return "success";
				}
				else
				{
					return actionResult.getMessage();
				}
			}
			catch (Exception e)
			{
				// Any failure, whether in the network call or in parsing, ends as a fixed failure
				// message for the page.
				return "加载数据失败";
			}
		}

		@Override
		protected void onPostExecute(final String result)
		{
			webViewActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// On success the page function gets true, the map JSON, the list JSON and the
					// message, each escaped into single quotes. On failure it gets false, two
					// empty strings and the error text.
					if ( result.equals("success") )
					{
						try
						{
							webView.loadUrl("javascript:" + onDataResult + "(true,'" + escapeJsString(ToolUtil.mapToJson(actionResult.getMapList())) + "','" + escapeJsString(ToolUtil.listToJson(actionResult.getResultList())) + "','" + escapeJsString(actionResult.getMessage()) + "')");
						} catch (Exception ex)
						{
							// If building the JSON throws, the error is only printed, and the page
							// callback is not called.
							ex.printStackTrace();
						}
					}
					else
					{
						try
						{
							webView.loadUrl("javascript:" + onDataResult + "(false,'','','" + escapeJsString(result) + "')");
						} catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			});
			}
		}
}
