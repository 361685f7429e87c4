/*
 * Reports whether writing external storage is allowed: below API 23 it returns true without
 * checking, and from 23 on it asks checkSelfPermission.
 */
package com.welmenix.pbpspay.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtil {

    /**
     * 是否已获得存储权限
     */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
