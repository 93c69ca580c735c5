/*
 * Checks the runtime permissions for writing storage and for Bluetooth, and asks the user when one
 * is missing. Both checks depend on IsBiggerAndroidM, because below API 23 permissions are granted
 * at install and the methods simply return true.
 */
package com.ld.blecardlibrarydes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static boolean IsBiggerAndroidM() {
        boolean isBiggerAndroidM;
        int buildVer = Build.VERSION.SDK_INT;
        if (buildVer >= Build.VERSION_CODES.M) {
            isBiggerAndroidM = true;
        } else {
            isBiggerAndroidM = false;
        }
        return isBiggerAndroidM;
    }

    /**
     * Returns false right after starting the request, without waiting; the user's answer arrives
     * later through the Activity's onRequestPermissionsResult, tagged with requestCode. Whenever
     * the permission is missing, context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static boolean StoragePermission(Context context, int requestCode) {
        if (IsBiggerAndroidM()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean BluetoothPermission(Context context, int requestCode) {
        if (IsBiggerAndroidM()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.BLUETOOTH}, requestCode);
                return false;
            }
        }
        return true;
    }

}
