// Stand-in for com.blankj.utilcode.util.ToastUtils (AndroidUtilCode): showShort(text) shows the text as a Toast.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.widget.Toast;

public final class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
