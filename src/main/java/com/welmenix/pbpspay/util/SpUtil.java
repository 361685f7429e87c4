/*
 * SharedPreferences helpers addressed by file name and then key, all in private mode and written
 * with apply, which updates memory at once and disk in the background. The last three methods work
 * on the "spInfo" file, which SessionUtil also edits.
 */
package com.welmenix.pbpspay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmenix.pbpspay.BaseDemoApplication;

public class SpUtil {

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(String name, String key, String value) {
        // This overload takes its Context from BaseDemoApplication.getInstance().getContext().
        putString(BaseDemoApplication.getInstance().getContext(), name, key, value);
    }

    public static void putString(Context context, String name, String key, String value) {
        sp(context, name).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String name, String key) {
        // A missing key yields "" rather than null.
        return sp(context, name).getString(key, "");
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        sp(context, name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return sp(context, name).getBoolean(key, defValue);
    }

    /**
     * 保存UniWallet返回的支付状态
     */
    public static void saveProcSts(Context context, String procSts) {
        // Stored under "UniWalletResult", the same key clearUniWalletResult removes.
        putString(context, "spInfo", "UniWalletResult", procSts);
    }

    public static void clearUniWalletResult(Context context) {
        sp(context, "spInfo").edit().remove("UniWalletResult").apply();
    }

    public static void clearBocMobileResult(Context context) {
        sp(context, "spInfo").edit().remove("bocmobileResult").apply();
    }
}
