/*
 * Stand-in for the syd_camera library's permission helper (com.oden.syd_camera), which no registry
 * serves: asks the system for the permissions not yet granted and tells the listener the outcome
 * when the activity passes the answer on; tells it "granted" at once when all are granted already.
 */
package com.oden.syd_camera.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class XPermissionUtils {

    private static int requestCode = -1;
    private static OnPermissionListener listener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        /** alwaysDenied: the user chose not to be asked again for one of them. */
        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        XPermissionUtils.listener = listener;
        request(activity, requestCode, missing.toArray(new String[0]));
    }

    /** Asks (again) on behalf of the waiting listener; its answer comes under this code. */
    static void request(Activity activity, int requestCode, String[] permissions) {
        XPermissionUtils.requestCode = requestCode;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // an empty answer means the request was interrupted
        if (requestCode != XPermissionUtils.requestCode || listener == null || grantResults.length == 0) return;
        ArrayList<String> denied = new ArrayList<>();
        boolean always = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                always |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        OnPermissionListener l = listener;
        if (denied.isEmpty()) {
            listener = null;
            l.onPermissionGranted();
        } else {
            l.onPermissionDenied(denied.toArray(new String[0]), always);
        }
    }
}
