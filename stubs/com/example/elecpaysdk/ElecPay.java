// Stand-in for the X wallet SDK's com.example.elecpaysdk.ElecPay: payOrder opens the X wallet for result with an
// ACTION_VIEW intent on the wallet's URI carrying the order and the return scheme; handleIntentAndCallBack reads
// the wallet's answer status (extra "payStatus", "03" paid) from the result Intent. No answer means unpaid.
package com.example.elecpaysdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ElecPay {
    public static final String WALLET_URI = "elecpay://wallet/pay";
    public static final String EXTRA_PAY_STATUS = "payStatus";
    public static final String STATUS_UNPAID = "01";

    private static final ElecPay INSTANCE = new ElecPay();

    public static ElecPay getInstance() {
        return INSTANCE;
    }

    public void payOrder(Activity activity, String orderValue, String returnScheme, int requestCode) {
        Uri uri = Uri.parse(WALLET_URI).buildUpon()
                .appendQueryParameter("orderValue", orderValue)
                .appendQueryParameter("returnScheme", returnScheme)
                .build();
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("ElecPay", "X wallet not installed");
        }
    }

    public void handleIntentAndCallBack(Intent data, PaySuccessCallback callback) {
        String status = data == null ? null : data.getStringExtra(EXTRA_PAY_STATUS);
        callback.onComplete(status == null ? STATUS_UNPAID : status);
    }
}
