/*
 * Wraps HttpBase's raw string requests in ActionResult objects through ToolUtil.parseResult. Each
 * request overload runs on the calling thread when the listener is null and returns the parsed
 * result. With a listener it may show the shared wait dialog, runs the same synchronous overload
 * inside an AsyncTask, then hides the dialog and hands the result to the listener, returning null
 * at once. File "posts" do not reach the server at all: the first existing File in the map goes to
 * OSSUploadUtil and its returned URL is put in the result.
 */
package com.lorrorix.kingsuper.util;

import android.content.Context;

import com.lorrorix.kingsuper.HRApplication;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.task.OSSUploadUtil;
import com.wm.lib.common.BaseModel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends HttpBase to call its static request and dialog helpers without qualification.
 */
public class HttpUtil extends HttpBase implements IResultCode {

	private static final String TAG = "HttpUtil";

	public interface OnResultListener{
		public void onResult(Object result);
	}

	/**
	 * The convenience overloads below all end in the map-plus-listener doPost, with an empty map
	 * and a null listener when these are not given.
	 */
	public static ActionResult doPost(String url) {
		return doPost(url, new HashMap());
	}
	
	public static ActionResult doPost(String url,Map<String,String> params){
		return doPost(url, params, null);
	}
	
	public static ActionResult doPost(String url,BaseModel params){
		return doPost(url, params, null);
	}
	
	/**
	 * The model is turned into a map by its toMap before sending, so a null model throws here.
	 */
	public static ActionResult doPost(String url,BaseModel params, OnHttpResultListener onHttpResultListener){
		return doPost(url,params.toMap(),onHttpResultListener);
	}
	
	public static ActionResult doPost(String url,OnHttpResultListener onHttpResultListener){
		return doPost(url, new HashMap(), onHttpResultListener);
	}

	/**
	 * 请求网络
	 * @param urlTemp
	 * @param map
	 * @param onHttpResultListener 传入null是同步请求网络，传入非null是异步请求网络
	 * @return 同步请求会返回ActionResult，异步请求直接为null，结果从回调中获取
	 */
	public static ActionResult doPost(final String urlTemp,final Map<String, String> map,
			final OnHttpResultListener onHttpResultListener) {
		// Null listener means a blocking call on the current thread; the string result, including
		// "error", is parsed into an ActionResult.
		if(onHttpResultListener == null) {
			String result = doPost(mContext, urlTemp,map);
			DLog.e(TAG,"响应字符串： " + result);
			return ToolUtil.parseResult(result);
		}else {
			// The dialog appears only when the listener has a non-empty waitTip; otherwise the
			// request runs without visual feedback.
			if(ToolUtil.stringNotNull(onHttpResultListener.waitTip)){
				// 网络访问时，显示等待框
				showWaitTranslate(HRApplication.getInstance().getApplicationContext(),onHttpResultListener.waitTip);
			}
			
			// The background step reuses the synchronous overload, on a copy of the map taken now,
			// since callers go on filling the same map for their next request. onPostExecute hides
			// the shared dialog even if this call never showed it, which also hides one shown by
			// another pending request.
			final Map<String, String> sent = new HashMap<String, String>(map);
			new AsyncTask() {
                // Carries the parsed result from the background step to onPostExecute, which hands
                // it on even when it is null.
                ActionResult actionResult = null;
				@Override
				public String doInBackground(String[] params) {
					actionResult = doPost(urlTemp,sent,null);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					hideWait(); // 关闭等待框
					onHttpResultListener.onResult(actionResult);
				}
			}.execute();
			// Async callers get null here and must read the result in onResult.
			return null;
		}
	}

    /**
     * 请求网络
     * @param urlTemp
     * @param jsonData json数据字符串
     * @param onHttpResultListener 传入null是同步请求网络，传入非null是异步请求网络
     * @return 同步请求会返回ActionResult，异步请求直接为null，结果从回调中获取
     */
    public static ActionResult doPost(final String urlTemp,final String jsonData,
                                                final OnHttpResultListener onHttpResultListener) {
        // Same sync/async split as the map overload; the JSON string is immutable, so the async
        // branch needs no copy.
        if(onHttpResultListener == null) {
            String result = doPost(mContext, urlTemp, jsonData);
            DLog.e(TAG, "响应字符串： " + result);
            return ToolUtil.parseResult(result);
        }else {
            if(ToolUtil.stringNotNull(onHttpResultListener.waitTip)){
                // 网络访问时，显示等待框
                showWaitTranslate(HRApplication.getInstance().getApplicationContext(),onHttpResultListener.waitTip);
            }

            new AsyncTask() {
                ActionResult actionResult = null;
                @Override
                public String doInBackground(String[] params) {
                    actionResult = doPost(urlTemp,jsonData,null);
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    hideWait(); // 关闭等待框
                    onHttpResultListener.onResult(actionResult);
                }
            }.execute();
            return null;
        }
    }
	
	/**
	 * 上传文件
	 * @param urlTemp
	 * @param fileMap 其中第一个存在的File类型的值为待上传文件
	 * @param onHttpResultListener 传入null是同步请求网络，传入非null是异步请求网络
	 * @return 同步请求会返回ActionResult，异步请求直接为null，结果从回调中获取
	 */
	public static ActionResult doPostFile(final String urlTemp, final Map<String, Object> fileMap,
			final OnHttpResultListener onHttpResultListener) {
		// The sync path returns the upload result directly; urlTemp plays no part in the upload.
		if(onHttpResultListener == null) {
			return doPostFile(urlTemp,fileMap);
		}else {
			if(ToolUtil.stringNotNull(onHttpResultListener.waitTip)){
				// 网络访问时，显示等待框
				showWaitTranslate(HRApplication.getInstance().getApplicationContext(),onHttpResultListener.waitTip);
			}
			
			// The map is not copied, so the background step sees whatever the map holds when it
			// runs, not when this call was made.
			new AsyncTask() {
                ActionResult actionResult = null;
				@Override
				public String doInBackground(String[] params) {
					actionResult = doPostFile(urlTemp,fileMap);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					hideWait(); // 关闭等待框
					onHttpResultListener.onResult(actionResult);
				}
			}.execute();
			return null;
		}
	}
	
	/**
	 * The iteration stops at the first File that exists on disk, in the map's iteration order.
	 * Missing files and non-File values are passed over, so {a: missing file, b: existing file}
	 * uploads b.
	 */
	public static ActionResult doPostFile(String urlTemp, Map<String, Object> fileMap,UploadProgressListener uploadProgressListener){
        ActionResult result = new ActionResult();
        
        Map<String, String> mapList = new HashMap<String, String>();
        
        File file = null;
        
        Iterator iterator = fileMap.keySet().iterator(); 
        while(iterator.hasNext()){
        	Object param = fileMap.get(iterator.next());
        	if(param instanceof File){
        		file = (File)param;
        		if(file.exists())
        			break;
        		else
        			file = null;
        	}
        }
        
        // With no usable file, a failed result with a message is returned and nothing is uploaded.
        if(file == null){
        	result.setSuccess(false);
        	result.setMessage("未找到需要上传的文件");
        }else{
            try {
                // The upload's returned URL is passed back under the key "url" in the result's
                // mapList; any exception turns into a failed result instead of propagating.
                String url = OSSUploadUtil.upload(file,uploadProgressListener);
                mapList.put("url", url);
                result.setSuccess(true);
                result.setMapList(mapList);
            }catch (Exception e){
			    e.printStackTrace();
                result.setSuccess(false);
                result.setMessage("APP上传文件失败");
            }
        }
        
        return result;
	}
	
	/**
	 * Supplies a no-op progress listener so callers that do not track progress can omit it.
	 */
	public static ActionResult doPostFile(String urlTemp, Map<String, Object> fileMap){
        return doPostFile(urlTemp,fileMap, new UploadProgressListener() {
            @Override
            public void onProgress(long total, long current) {

            }
        });
    }


	/**
	 * Read by HttpBase's doPost overloads to find the userId header and passed to them as the
	 * context argument.
	 */
	public static Context mContext;
}
