/*
 * Uploads local files to an Alibaba Cloud OSS bucket under random names, signing each client with
 * temporary STS credentials fetched from the app server's apiUtil/getSTSToken endpoint. The upload
 * overloads block and return the new object key, passing the SDK's exceptions to the caller. The
 * uploadAsync overloads report the key or an error message through OnUploadListener and print
 * exceptions instead of throwing them. Every call builds a new OSSClient whose credential provider
 * asks the server for a token when the SDK needs one, and each call can forward byte progress to
 * an optional UploadProgressListener.
 */
package com.lorrorix.kingsuper.task;

import android.content.Intent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lorrorix.kingsuper.HRApplication;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.UploadProgressListener;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class OSSUploadUtil {

    /**
     * When LOCAL_SERVER is set, its last character is dropped, e.g. a trailing slash; otherwise
     * the accelerated OSS endpoint is used.
     */
    public static final String OSS_ENDPOINT = SysConstant.LOCAL_SERVER != null
            ? SysConstant.LOCAL_SERVER.substring(0, SysConstant.LOCAL_SERVER.length() - 1) : "https://oss-accelerate.aliyuncs.com";
    public static final String bucketName = "example-bucket";

    public static String upload(String path) throws ClientException, ServiceException {
        return upload(new File(path));
    }

    public static String upload(File file) throws ClientException, ServiceException {
        return upload(file, null);
    }

    public static String upload(String path, UploadProgressListener progressListener) throws ClientException, ServiceException {
        return upload(new File(path), progressListener);
    }

    public static String upload(File file, UploadProgressListener progressListener) throws ClientException, ServiceException {
        // When the server reply has no credentials entry, this broadcasts
        // MainActivity.SYSTEM_ALERT with the server's message and returns null; any exception also
        // ends in null.
        OSSFederationCredentialProvider oc = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    ActionResult ar = HttpUtil.doPost("apiUtil/getSTSToken");
                    if (ar.getMapList().containsKey("credentials")) {
                        String token = ar.getMapList().get("credentials");
                        // The credentials value is a JSON string holding accessKeyId,
                        // accessKeySecret, securityToken and expiration.
                        Map<String, String> map = ToolUtil.jsonToMap(token);
                        OSSFederationToken oss = new OSSFederationToken(map.get("accessKeyId"), map.get("accessKeySecret"),
                                map.get("securityToken"), map.get("expiration"));
                        return oss;
                    } else {
                        // 如果STS接口返回异常，可在此进行处理。
                        Intent intent = new Intent("MainActivity.SYSTEM_ALERT");
                        intent.putExtra("error", ar.getMessage());
                        HRApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        OSS oss = new OSSClient(HRApplication.getInstance().getApplicationContext(), OSS_ENDPOINT, oc);
        // The key is the UUID without hyphens plus the original extension, e.g. "clip.mp4" becomes
        // 32 hex characters followed by ".mp4".
        String newName = getUUID(file);
        PutObjectRequest put = new PutObjectRequest(bucketName, newName, file.getAbsolutePath());
        put.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest>() {


            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                // The SDK reports (current, total); the order is swapped here to match the
                // listener's (total, current).
                if (progressListener != null)
                    progressListener.onProgress(l1, l);
            }
        });
        // This blocks until the put finishes, and the provider's token fetch runs inside it, so
        // call it from a worker thread.
        oss.putObject(put);
        return newName;

    }

    public static void uploadAsync(String path, OnUploadListener uploadListener) {
        uploadAsync(new File(path), uploadListener);
    }

    public static void uploadAsync(File file, OnUploadListener uploadListener) {
        uploadAsync(file, uploadListener, null);
    }

    public static void uploadAsync(String path, OnUploadListener uploadListener, UploadProgressListener progressListener) {
        uploadAsync(new File(path), uploadListener, progressListener);
    }

    public static void uploadAsync(File file, final OnUploadListener uploadListener,
                                   final UploadProgressListener progressListener) {
        try {
            OSSFederationCredentialProvider oc = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {

                    // This provider does not check for a missing credentials entry, so a bad reply
                    // surfaces as an exception from within the provider.
                    ActionResult ar = HttpUtil.doPost("apiUtil/getSTSToken");

                    String token = ar.getMapList().get("credentials");
                    Map<String, String> map = ToolUtil.jsonToMap(token);
                    return new OSSFederationToken(map.get("accessKeyId"), map.get("accessKeySecret"),
                            map.get("securityToken"), map.get("expiration"));
                }
            };
            OSS oss = new OSSClient(HRApplication.getInstance().getApplicationContext(), OSS_ENDPOINT, oc);
            String newName = getUUID(file);
            PutObjectRequest put = new PutObjectRequest(bucketName, newName, file.getAbsolutePath());
            put.setProgressCallback(new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest>() {


                @Override
                public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                    if (progressListener != null)
                        progressListener.onProgress(l1, l);
                }
            });
            OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

                    uploadListener.onResult(true, newName);
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                    // either the client or the service exception may be absent
                    uploadListener.onResult(false, e != null ? e.getMessage() : e1.getMessage());
                }
            });
            // getResult waits for the upload to finish, so uploadAsync returns only after the
            // listener has been called. If the upload fails, the resulting exception is printed by
            // the catch below.
            task.getResult().getStatusCode();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static String getUUID(File file) {
        String filename = file.getName();
        // A file name without a dot makes lastIndexOf return -1 and substring throw. upload passes
        // that exception to its caller, while uploadAsync catches and prints it.
        String newFileNameEnd = filename.substring(filename.lastIndexOf("."));
        String newName = (UUID.randomUUID().toString()).replace("-", "") + newFileNameEnd;
        return newName;
    }

    public interface OnUploadListener {
        /**
         * b is true with msg holding the new object key, or false with msg holding the error text.
         */
        void onResult(boolean b, String msg);
    }
}
