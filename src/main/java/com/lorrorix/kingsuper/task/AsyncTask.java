package com.lorrorix.kingsuper.task;

import android.os.Handler;
import android.os.Message;

import com.lorrorix.kingsuper.pub.IResultCode;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

public abstract class AsyncTask extends Thread implements IResultCode {
    String[] params;
    /**
     * The handler reads the result field when the message is delivered, after run has already set
     * it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AsyncTask.this.onPostExecute(result);
        }
    };

    public AsyncTask() {
    }

    public abstract String doInBackground(String[] value);

    String result;
    /**
     * This starts as true, so isCancelled reports false even before execute is called.
     */
    boolean isRunning = true;

    protected void onPostExecute(String result) {

    }

    public void run() {
        isRunning = true;
        result = doInBackground(params);

        // A null result becomes an unknown-error message when the network is up, and a
        // check-your-network message when it is not.
        if (result == null) {
            if (ToolUtil.isNetworkConnected(HttpUtil.mContext))
                result = "未知错误";
            else
                result = "网络连接失败，请检查网络";
        }

        handler.sendEmptyMessage(0);
        isRunning = false;
    }

    public void execute(String... params) {
        this.params = params;
        // Because a Thread can be started only once, calling execute a second time on the same
        // instance throws IllegalThreadStateException.
        start();
    }

    public boolean isCancelled() {
        return !isRunning;
    }

    public void cancel() {

        try {
            // interrupt only sets the thread's interrupt flag; doInBackground keeps running unless
            // it checks the flag or blocks interruptibly, and onPostExecute is still posted when
            // it returns.
            interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isRunning = false;

    }

}
