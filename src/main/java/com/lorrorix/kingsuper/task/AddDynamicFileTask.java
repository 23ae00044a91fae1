/*
 * Background job for a dynamic post with a video. It first turns the video into a GIF preview,
 * then uploads the GIF and the video through the server's OSS upload endpoints, and finally asks
 * the server to attach both URLs and the GIF size to the post. It runs on the Thread-based
 * AsyncTask: doInBackground returns "success" or an error text, and onPostExecute either calls the
 * listener's onSuccess or shows the text as a toast. Progress from the worker thread is stored in
 * the total and current fields and relayed through progressHandler, so the listener is called on
 * the thread that created the task.
 */
package com.lorrorix.kingsuper.task;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.lorrorix.kingsuper.activity.DefaultPageActivityNew;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.FileTaskModel;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PathUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.UploadProgressListener;
import com.hyq.hm.gifencoder.GifExtractor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AddDynamicFileTask extends AsyncTask {

    DefaultPageActivityNew baseActivity;
    OnAddDynamicListener onAddDynamicListener;
    FileTaskModel model;

    public AddDynamicFileTask(FileTaskModel model, DefaultPageActivityNew baseActivity, OnAddDynamicListener onAddDynamicListener) {
        this.model = model;
        this.baseActivity = baseActivity;
        this.onAddDynamicListener = onAddDynamicListener;
    }

    /**
     * This Handler is built while the task is being constructed, so it posts to that thread's
     * looper. The message carries no data; the listener reads total and current at delivery time,
     * so several quick updates can report the same latest values.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (onAddDynamicListener != null)
                onAddDynamicListener.onProgress(total, current);
        }
    };

    long total, current;
    int gifWidth = 0, gifHeight = 0;

    /**
     * The arguments come as (current, total), but the listener receives them as (total, current).
     */
    private void setProgress(long current, long total) {
        this.total = total;
        this.current = current;
        progressHandler.sendEmptyMessage(0);
    }

    @Override
    public String doInBackground(String[] params) {

        try {
            // Without a video path every step is skipped and the generic failure text at the end
            // is returned.
            if (ToolUtil.stringNotNull(model.getVideoPath())) {
                setProgress(1, 1000);
                GifExtractor gifExt = new GifExtractor(baseActivity, model.getVideoPath());
                String path = PathUtil.getTempPath() + System.currentTimeMillis() + ".gif";
                // A path that ToolUtil.stringIsNull rejects means encoding failed. During encoding
                // each frame callback moves progress up by one step out of 1000 and records the
                // latest GIF width and height.
                if (ToolUtil.stringIsNull(gifExt.encoder(path, 0L, 10000L, 12, 15, new GifExtractor.OnProgressListener() {
                    @Override
                    public void onProgress(long timeMs, int width, int height) {
                        setProgress(current + 1, 1000);
                        gifWidth = width;
                        gifHeight = height;
                    }
                }))) {
                    return "生成gif图片失败";
                }
                Map<String, Object> fileMap = new HashMap<>();
                fileMap.put("file", new File(path));
                //上传gif图片到OSS
                ActionResult aResult = HttpUtil.doPostFile("uploadFiles/uploadWebpToOSS", fileMap, new UploadProgressListener() {

                    @Override
                    public void onProgress(long total, long current) {
                        // Progress for both uploads shares one scale: video length plus GIF length
                        // plus 500. For example, with a 1000-byte GIF and a 4000-byte video the
                        // total is 5500, and this phase counts from 0 to 1000.
                        setProgress(current, new File(model.getVideoPath()).length() + total + 500);
                    }

                });
                if (aResult.isSuccess()) {
                    String gifOssUrl = aResult.getMapList().get("url");
                    fileMap.put("file", new File(model.getVideoPath()));
                    //上传视频文件到OSS
                    aResult = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap, new UploadProgressListener() {
                        @Override
                        public void onProgress(long total, long current) {
                            // The video phase is offset by the GIF length, so with the same
                            // numbers it counts from 1000 up to 5000 out of 5500. The last 500 is
                            // left for the final server call.
                            setProgress(current + new File(path).length(), new File(path).length() + total + 500);
                        }
                    });
                    if (aResult.isSuccess()) {
                        String videoOssUrl = aResult.getMapList().get("url");
                        fileMap.clear();
                        Map<String, String> param = new HashMap<>();
                        param.put("smdVideo", videoOssUrl);
                        param.put("videoGif", gifOssUrl);
                        // The size is sent as "{width,height}", e.g. "{320,240}", using the values
                        // from the last encoder callback.
                        param.put("videoGifSize", "{" + gifWidth + "," + gifHeight + "}");
                        param.put("userId", baseActivity.getCurrentUserId());
                        param.put("smdId", model.getSmdId());
                        setProgress(99,100);
                        aResult = HttpUtil.doPost("apiMyDynamic/updateDynamicByVideo", param);
                        if (aResult.isSuccess()) {
                            // The temporary GIF and the cover file are removed only after the
                            // server accepts the update.
                            new File(path).delete();
                            new File(model.getVideoCover()).delete();
                            setProgress(100, 100);
                            return "success";
                        } else {
                            return aResult.getMessage();
                        }
                    } else {
                        return aResult.getMessage();
                    }
                } else {
                    return aResult.getMessage();
                }
            }
        } catch (Exception e) {
            // An exception from any step falls through to the generic failure text below.
            e.printStackTrace();
        }

        return "上传失败";
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // result is never null here, because AsyncTask.run replaces a null with an error message.
        if (result.equals("success")) {

            if (onAddDynamicListener != null)
                onAddDynamicListener.onSuccess();

        } else {
            baseActivity.showToast(result);
        }
    }

    public interface OnAddDynamicListener {
        void onProgress(long total, long current);

        void onSuccess();
    }

}
