/*
 * Thin static wrappers over android.util.Log: the overloads without a tag write under the fixed
 * tag "pbpspay" and the others under the caller's tag; log and the one-argument debug both write
 * at debug level.
 */
package com.welmenix.pbpspay.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "pbpspay";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
