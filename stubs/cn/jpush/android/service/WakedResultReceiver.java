/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: the receiver of the
 * results of waking other apps' push services. The stand-in wakes none, so it acts on nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
