// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. There is no Alipay here: payV2 answers the map Alipay
// answers ({resultStatus, result, memo}); unpaid by default (6001, the user cancelled). Only a test's own call to
// setNextResult sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";

    private static String nextStatus;
    private static String nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Sets Alipay's answer to the next payV2 call (tests only). */
    public static synchronized void setNextResult(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            if (nextStatus == null || activity == null || orderInfo == null || orderInfo.isEmpty()) {
                answer.put("resultStatus", STATUS_CANCELLED);
                answer.put("result", "");
                answer.put("memo", "用户取消");
            } else {
                answer.put("resultStatus", nextStatus);
                answer.put("result", nextResult == null ? "" : nextResult);
                answer.put("memo", "");
            }
            nextStatus = null;
            nextResult = null;
        }
        return answer;
    }
}
