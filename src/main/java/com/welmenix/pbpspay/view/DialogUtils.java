/*
 * Builds two-button AlertDialogs that the back key and outside touches cannot dismiss.
 * showConfirmDialog fixes the negative button as a Cancel that only dismisses, and
 * showSwitchNetworkDialog forwards to it unchanged; both end in showTwoButtonDialog.
 */
package com.welmenix.pbpspay.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welmenix.pbpspay.R;

public class DialogUtils {

    /**
     * 带取消和确认按钮的提示框
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive,
                                                DialogInterface.OnClickListener positiveListener) {
        // The label comes from R.string.cancel; the lambda only dismisses, so cancelling has no
        // other effect.
        return showTwoButtonDialog(context, title, message, context.getString(R.string.cancel), positive,
                (dialog, which) -> dialog.dismiss(), positiveListener);
    }

    public static AlertDialog showSwitchNetworkDialog(Context context, String title, String message, String positive,
                                                      DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, positive, positiveListener);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String negative, String positive,
                                                  DialogInterface.OnClickListener negativeListener,
                                                  DialogInterface.OnClickListener positiveListener) {
        // create() builds the dialog without displaying it, so callers must call show() on the
        // result; with setCancelable(false) the two buttons are the only way out.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negative, negativeListener)
                .setPositiveButton(positive, positiveListener)
                .create();
    }
}
