// Stand-in for com.blankj.utilcode.util.ToastUtils (AndroidUtilCode): R(text) shows the text as a Toast.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.widget.Toast;

public final class ToastUtils {
    public static void R(CharSequence text) {
        Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
