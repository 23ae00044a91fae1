/*
 * Replaces the WebView's JavaScript alert with a native AlertDialog that shows the page's message
 * and a single confirm button.
 */
package com.lorrorix.kingsuper.activity.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 重写JS全局alert
 */
@SuppressLint("NewApi")
public class AlerWebViewClient extends WebChromeClient {


    Context context = null;

    public int FILECHOOSER_RESULTCODE = 100001;
    ValueCallback mUploadMessage = null;

    /**
     * The builder uses this context, so it must be able to host dialogs, such as an Activity.
     */
    public AlerWebViewClient(Context context){
        this.context = context;

    }

    /**
     * Returning true tells the WebView the alert is handled here, so the page's script stays
     * paused until result.confirm() runs.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context)
                .setTitle("提示：")
                .setMessage(message)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
        // Back presses and outside taps cannot dismiss the dialog, so the button, and with it
        // result.confirm(), is the only way out.
        localBuilder.setCancelable(false);
        localBuilder.create();
        localBuilder.show();

        return true;
    }








}
