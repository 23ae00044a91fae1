/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: the service JPush keeps
 * its connection in. The stand-in has no push server to connect to, so it binds nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
