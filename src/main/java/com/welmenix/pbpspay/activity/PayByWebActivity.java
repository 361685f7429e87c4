/*
 * Hosts a bank payment page in a WebView. initData reads the order fields from the launching
 * intent's bundle, builds a form body and POSTs it to the page's action address, and the
 * WebViewClient then watches each loaded resource for the order return URL. The activity finishes
 * with result code 100 and an activityType extra of success, nopay, weiming or timeout. It can end
 * when the return URL loads, when the user gives up in the back dialog, on a presenter query
 * callback, or when the countdown runs out. The handler, runnable and dialog fields are shared by
 * these exit paths, several of which stop the countdown and dismiss the dialog before finishing.
 */
package com.welmenix.pbpspay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.base.presenter.PayPresenter;
import com.welmenix.pbpspay.bean.PayHtmlBean;
import com.welmenix.pbpspay.bean.ProcessRequestResponse;
import com.welmenix.pbpspay.bean.QueryPayResultReqBean;
import com.welmenix.pbpspay.bean.QueryPayResultResBean;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.mvp.view.PayWebView;
import com.welmenix.pbpspay.network.HttpManager;
import com.welmenix.pbpspay.util.StringUtils;
import com.welmenix.pbpspay.view.SingleClickListener;
import com.welmenix.pbpspay.view.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PayByWebActivity extends DTBaseActivity<PayWebView, PayPresenter<PayWebView>> implements PayWebView {
    private WebView webView;
    private String orderNo;
    private String channelType;
    private ProgressBar progressBar;
    /**
     * Holds only the orderNo entry, put there by initData.
     */
    private HashMap<String, String> parammap;//记录开始支付接口返回的订单号
    /**
     * Compared by exact string equality in onLoadResource; while it is null no loaded URL can
     * match.
     */
    private String orderURL;//记录成功返回的URL  redirectUrl
    private CustomDialog dialog;
    /**
     * Set by the give-up button so that finishPay reports nopay instead of success.
     */
    private boolean isSendGiveUp = false;
    //记录倒计时
    private int timeCount = 10;
    /**
     * Delay in milliseconds between countdown runs, so a count of 10 lasts about ten seconds.
     */
    private int time = 1000;

    @Override
    public void onQueryPaySuccess(QueryPayResultResBean result) {
        LogUtil.log("queryResultIsPaySuc");
        HttpManager.getInstance().cancelByTag(PayByWebActivity.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }
        handler.removeCallbacks(runnable);
        // With the handler nulled, onDestroy skips its own countdown removal.
        handler = null;

        Intent intent = new Intent();
        intent.putExtra("activityType", "success");
        intent.putExtra("orderNo", orderNo);
        setResult(100, intent);
        finish();
    }

    @Override
    public void onQueryRefundSuccess() {
        LogUtil.log("queryResultIsRefundSuc");
        HttpManager.getInstance().cancelByTag(PayByWebActivity.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }
        handler.removeCallbacks(runnable);
        handler = null;

        Intent intent = new Intent();
        intent.putExtra("activityType", "success");
        intent.putExtra("orderNo", orderNo);
        setResult(100, intent);
        finish();
    }

    @Override
    public void onQueryNoPay() {
        LogUtil.log("queryNotResult");
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent intent = new Intent();
        intent.putExtra("activityType", "nopay");
        setResult(100, intent);
        this.finish();
    }

    @Override
    public void onQueryWeiMing() {
        LogUtil.log("queryResultIsWeiMing");
        HttpManager.getInstance().cancelByTag(PayByWebActivity.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }
        handler.removeCallbacks(runnable);
        handler = null;
        Intent intent = new Intent();
        intent.putExtra("activityType", "weiming");
        setResult(100, intent);
        finish();
    }

    @Override
    public void initView() {
        getTitleBar().setTitleText("党费交纳");
        progressBar = findViewById(R.id.pb);
        webView = findViewById(R.id.pay_web);
        getTitleBar().getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.equals(orderURL)) {
                    LogUtil.debug("orderURL", orderURL);
                    clearWebView();
                    finishPay();
                }
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        showToast("APP未安装");
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView stop loading any page whose certificate fails
                // validation.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The WebView is hidden while each page loads, with the progress bar in its place,
                // and is swapped back in onPageFinished.
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Common end point for the return URL and the give-up button, with isSendGiveUp choosing
     * between nopay and success.
     */
    private void finishPay() {
        progressBar.setVisibility(View.GONE);
        if(dialog != null) {
            dialog.dismiss();
        }

        if (isSendGiveUp) {
            onQueryNoPay();
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("activityType", "success");
            intent.putExtra("orderNo", orderNo);
            setResult(100, intent);
            finish();
        }
    }



    @Override
    public void setLayout() {
        setContentLayout(R.layout.activity_pay_by_web);
    }

    @Override
    protected PayPresenter<PayWebView> createPresenter() {
        return new PayPresenter<>(this);
    }


    @Override
    public void initData() {
        // 以表单方式提交订单，页面加载到 orderUrl 时视为支付完成

        Bundle bundle = getIntent().getExtras().getBundle("bundle");
        // Requires the launch intent to carry a Bundle extra named bundle that holds a
        // serializable processRequestResponse.
        channelType = getIntent().getStringExtra("channelType");
        LogUtil.log("channelType==============" + channelType);

        ProcessRequestResponse response = (ProcessRequestResponse) bundle.getSerializable("processRequestResponse");

        PayHtmlBean paybean = response.getOtherInfo();
        // Without other info nothing is posted and the WebView stays empty.
        if (paybean != null) {
            String action = paybean.getAction();
            String curcode = paybean.getCurCode();
            String merchantNo = paybean.getMerchantNo();
            String orderAmount = paybean.getOrderAmount();
            String orderno = paybean.getOrderNo();
            // Only the order note is URL-encoded; if encoding fails it stays empty.
            String orderNote = "";
            if (!StringUtils.isEmpty(paybean.getOrderNote())) {
                try {
                    orderNote = URLEncoder.encode(paybean.getOrderNote(), "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String orderTime = paybean.getOrderTime();
            String orderTimeoutDate = paybean.getOrderTimeoutDate();
            String orderUrl = paybean.getOrderUrl();
            String signData = paybean.getSignData();
            String payType = paybean.getPayType();
            StringBuilder stringBuffer = new StringBuilder();
            String signDataTail = "";
            if (!StringUtils.isEmpty(signData)) {
                // 签名按每行 76 个字符换行
                while(signData.length() > 76) {
                    stringBuffer.append(signData.substring(0, 76));
                    stringBuffer.append("\r\n");
                    signData = signData.substring(76);
                }
                if (signData.length() > 0) {
                    stringBuffer.append(signData);
                }
                // Plus signs become %2B so that form decoding does not turn them into spaces; the
                // CRLF breaks stay as raw characters.
                signDataTail = stringBuffer.toString().replaceAll("\\+", "%2B");
            }
            // The body keeps this field order; every value except orderNote and signData is
            // inserted without encoding.
            StringBuilder data = new StringBuilder();
            data.append("curCode=" + curcode + "&");
            data.append("merchantNo=" + merchantNo + "&");
            data.append("orderAmount=" + orderAmount + "&");
            data.append("orderNo=" + orderno + "&");
            data.append("orderNote=" + orderNote + "&");
            data.append("orderTime=" + orderTime + "&");
            data.append("orderTimeoutDate=" + orderTimeoutDate + "&");
            data.append("orderUrl=" + orderUrl + "&");
            data.append("signData=" + signDataTail + "&");
            data.append("payType=" + payType);

            parammap = new HashMap<>();
            // The order number and return URL are kept for the result intent, the countdown query
            // and onLoadResource.
            this.orderNo = orderno;
            this.orderURL = orderUrl;
            parammap.put("orderNo", orderno);
            try {
                // postUrl sends these UTF-8 bytes as the body of a POST to the action address.
                byte[] array = data.toString().getBytes("utf-8");
                webView.postUrl(action, array);
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Detaches the WebView from its parent before destroying it, and also dismisses the give-up
     * dialog; it runs from the return-URL path and again from onDestroy.
     */
    private void clearWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            if (dialog != null) {
                dialog.dismiss();
            }
            webView.stopLoading();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
            webView.removeAllViews();
            webView.destroy();
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not close the page directly and instead opens the give-up dialog.
        showGiveUpDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("onDestroy");
        clearWebView();
        //释放handler
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    /**
     * Each run decrements timeCount, then either times out or re-posts itself after time ms. On
     * the run that brings the count from 10 to 8, the second one, it asks the presenter for the
     * payment result, which comes back through the onQuery callbacks.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeCount--;
            LogUtil.debug("tag", "倒计时---" + timeCount);
            if (timeCount <= 0) {
                onTimeout();
            }
            else {
                handler.postDelayed(runnable, time);
                if (timeCount == 8) {
                    LogUtil.log("8");
                    QueryPayResultReqBean queryPayResultReqBean = new QueryPayResultReqBean();
                    queryPayResultReqBean.setOrderNo(orderNo);
                    presenter.queryPayResult(PayByWebActivity.this, queryPayResultReqBean);//把当前activity传过去
                }
            }
        }
    };
    /**
     * Exit paths set this to null once they have removed the countdown.
     */
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        HttpManager.getInstance().setTag(PayByWebActivity.class.getName());
    }

    /**
     * Stops the countdown and ends with activityType timeout and no order number.
     */
    public void onTimeout() {
        LogUtil.log("queryResultIsTimeOut");
        if (dialog != null) {
            dialog.dismiss();
        }
        handler.removeCallbacks(runnable);
        handler = null;
        Intent intent = new Intent();
        intent.putExtra("activityType", "timeout");
        setResult(100, intent);
        finish();
    }

    /**
     * Builds a new non-cancelable dialog on each call and replaces the dialog field. Give up sets
     * isSendGiveUp and ends through finishPay, while continue only dismisses the dialog.
     */
    private void showGiveUpDialog() {
        dialog = new CustomDialog.Builder(this, R.style.Dialogconfirm_pay_maoney)
                .setLayout(R.layout.dialog_give_up_pay)
                .setFullWidth()
                .centered()
                .build();
        dialog.findView(R.id.tv_give_up)
                .setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        isSendGiveUp = true;
                        finishPay();
                    }
                });
        dialog.findView(R.id.tv_continue)
                .setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }
}
