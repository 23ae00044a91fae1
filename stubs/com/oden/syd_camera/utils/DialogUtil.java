/*
 * Stand-in for the syd_camera library's dialog helper (com.oden.syd_camera), which no registry
 * serves: the two dialogs shown when a permission is refused.
 */
package com.oden.syd_camera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class DialogUtil {

    /** Refused for good: offers the app's settings page, where it can still be granted. */
    public static void showPermissionDeniedDialog(final Activity activity, String permissionName) {
        new AlertDialog.Builder(activity).setTitle("权限申请")
                .setMessage("请在设置-应用-权限中开启" + permissionName + "，以正常使用功能")
                .setPositiveButton("去设置", (d, w) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("取消", null).show();
    }

    /** Refused this time: explains and asks again, the answer coming under requestCode. */
    public static void showPermissionRemindDiaog(final Activity activity, String permissionName, final String[] permissions, final int requestCode) {
        new AlertDialog.Builder(activity).setTitle("权限申请")
                .setMessage("需要" + permissionName + "才能继续，请允许")
                .setPositiveButton("确定", (d, w) -> XPermissionUtils.request(activity, requestCode, permissions))
                .setNegativeButton("取消", null).show();
    }
}
