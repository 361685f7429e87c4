/*
 * Clears the cookie, uid and yid keys from the "spInfo" preferences, written in the background by
 * apply, then toasts msg unless it is null or empty.
 */
package com.welmenix.pbpspay.util;

import android.content.Context;
import android.widget.Toast;

public class SessionUtil {

    /**
     * 会话失效：清除登录信息并提示
     */
    public static void handleSessionExpired(Context context, String msg) {
        context.getSharedPreferences("spInfo", Context.MODE_PRIVATE).edit()
                .remove("cookie").remove("uid").remove("yid").apply();
        if (StringUtils.isNotEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
