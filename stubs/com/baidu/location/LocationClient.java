/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. Locating is a
 * device service: start() reports, on the main thread, the location the run set with setLocation
 * (none by default: then a fix with locType 0, meaning no location).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile BDLocation location;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * Sets the location every client reports from now on; null for none.
     */
    public static void setLocation(BDLocation bdLocation) {
        location = bdLocation;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            BDLocation fix = location;
            if (fix == null) {
                fix = new BDLocation();
                fix.locTypeDescription = "no location set";
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
