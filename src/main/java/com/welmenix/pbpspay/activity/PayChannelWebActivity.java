/*
 * Hosts an H5 payment page in a WebView and connects it to native payment channels. The page calls
 * the bridge registered as "android" to read login parameters and to request a payment by type
 * code. dispatchPayType routes type A to the bank app or a bank web page, B to Alipay, C to WeChat
 * Pay, X to ElecPay, and X1 and X2 to the uniwallet activity. Results come back through
 * onActivityResult, broadcast receivers, the Alipay handler and WeChat SDK callbacks, and are
 * pushed to the page by loading javascript: URLs that call window.AgentHandler.callAgentHandler.
 * toPay stores payType and signData, which later result and Alipay code read; payResult decides
 * whether notifyPayFinished informs BPayFeeHlper.payResListener before finishing.
 */
package com.welmenix.pbpspay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.bean.BankInfoBean;
import com.welmenix.pbpspay.bean.BaseBean;
import com.welmenix.pbpspay.bean.PayHtmlBean;
import com.welmenix.pbpspay.bean.PayInfoCriteria;
import com.welmenix.pbpspay.bean.PayResult;
import com.welmenix.pbpspay.bean.ProcessRequestResponse;
import com.welmenix.pbpspay.bean.WXPayResponse;
import com.welmenix.pbpspay.bean.XPayBean;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.common.BPayFeeHlper;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.common.Environment;
import com.welmenix.pbpspay.presenter.impl.PayPresenter2;
import com.welmenix.pbpspay.util.JsonUtil;
import com.welmenix.pbpspay.util.SessionUtil;
import com.welmenix.pbpspay.util.SpUtil;
import com.welmenix.pbpspay.util.StringUtils;
import com.welmenix.pbpspay.mvp.view.WXPayBroadCast;
import com.welmenix.pbpspay.mvp.view.PayCallback;
import com.welmenix.pbpspay.mvp.view.PayView;
import com.welmenix.pbpspay.view.DialogUtils;
import com.welmenix.pbpspay.view.dialog.CustomDialog;
import com.example.elecpaysdk.ElecPay;
import com.example.elecpaysdk.PaySuccessCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements PayView for its presenter, PayCallback for the payment receivers, and
 * IWXAPIEventHandler so WeChat SDK responses can be handled in onResp.
 */
public class PayChannelWebActivity extends DTBaseActivity<PayView, PayPresenter2<PayView>>
        implements PayView, PayCallback, IWXAPIEventHandler {

    /**
     * Listens for the "afterWXPaySuccess" action. It is registered in initView and unregistered in
     * onDestroy.
     */
    private WXPayBroadCast wxPayReceiver;
    private WebView webView;
    private String tokenId;
    private String auth;
    /**
     * Set by toPay and copied into every Info result that notifyPayResult sends to the page.
     */
    private String payType;
    /**
     * The signed order string from the page; startAlipayTask reads it from this field rather than
     * from a parameter.
     */
    private String signData;
    private String feeInfo;
    private PayInfoCriteria payInfoCriteria;
    private PayResultHandler resultHandler;
    /**
     * "-1" means the page has not reported a result through updatePayRes, so notifyPayFinished
     * closes without calling the listener.
     */
    private String payResult = "-1";
    private CustomDialog loadingDialog;
    private CustomDialog downloadDialog;
    /**
     * Replaced on every X1 or X2 dispatch. The previous instance is unregistered first so that
     * instances do not pile up.
     */
    private PayUniWalletReceiver uniWalletReceiver;

    @Override
    protected PayPresenter2<PayView> createPresenter() {
        return new PayPresenter2<>(this);
    }

    @Override
    public void onWechatCashierResult(Intent data) {
        LogUtil.debug("wechatPay ===");
        // replace removes every occurrence of "Cashier=", not only a leading one. For example
        // "Cashier={\"k\":1}" becomes {"k":1}, which toJsArgument then passes as an object
        // literal.
        String cashier = data.getStringExtra("wechatCashier");
        String param = cashier.replace("Cashier=", "");
        LogUtil.debug("param ====" + param);
        webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('wechatCashierCompletion'," + toJsArgument(param) + ")");
    }

    /**
     * 将外部返回的数据转换为JS参数（JSON值或字符串字面量）
     */
    private static String toJsArgument(String raw) {
        // Objects, arrays, numbers and booleans return as their JSON text. For example "12"
        // becomes 12 and "{\"a\":1}" stays {"a":1}. Plain text such as abc parses to a String, so
        // it falls through and is quoted.
        if (raw != null) {
            try {
                Object value = new JSONTokener(raw).nextValue();
                if (value instanceof JSONObject || value instanceof JSONArray
                        || value instanceof Number || value instanceof Boolean) {
                    return value.toString();
                }
            } catch (JSONException e) {
                // Text that is not valid JSON is not an error here; it falls through to the quoted
                // form.
                LogUtil.debug("param not json");
            }
        }
        // Strings, JSONObject.NULL, unparseable text and a null raw value all end here as a quoted
        // JavaScript string literal.
        return JSONObject.quote(raw);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initParams() {

        // Reads token, auth and the JSON fee info from the launching intent. postLoginPrama later
        // hands all three to the page.
        tokenId = getIntent().getStringExtra("token");
        feeInfo = getIntent().getStringExtra("payInfo");

        auth = getIntent().getStringExtra("auth");
        LogUtil.debug("userinfo:feeInfo==" + feeInfo);
        if (!StringUtils.isBlank(feeInfo)) {
            // payInfoCriteria stays null when payInfo is blank. Otherwise it is parsed once here
            // and mutated by each postLoginPrama call.
            payInfoCriteria = JsonUtil.fromJson(feeInfo, PayInfoCriteria.class);
        }

    }

    @Override
    public void initView() {
        LogUtil.debug("initView====================");

        // Must exist before any Alipay task runs, because startAlipayTask posts its result to this
        // handler.
        resultHandler = new PayResultHandler(PayChannelWebActivity.this);

        // Registers two WXPayBroadCast instances that differ only in the action they filter:
        // "afterWXPaySuccess" here and "wechatPay" below.
        registerWxPayReceiver();

        registerWechatPayReceiver();
    }

    private WXPayBroadCast wechatPayReceiver;
    public IWXAPI wxApi;

    /**
     * 支付完成回调
     */
    public void notifyPayFinished() {
        LogUtil.debug("安装手机银行+++++++" + BPayFeeHlper.payResListener);
        LogUtil.debug(payResult);
        // No result from the page means there is nothing to forward, so the activity just closes.
        if ("-1".equals(payResult)) {
            finish();
        } else {
            // payResListener is a static field on BPayFeeHlper and may be unset, so it is checked
            // before the string result is passed on.
            if (BPayFeeHlper.payResListener != null) {
                BPayFeeHlper.payResListener.checkBPay(payResult);
            }
            finish();
        }
    }

    /**
     * 设置布局
     */
    @Override
    public void setLayout() {
        LogUtil.debug("loadXml====================");

        // The WebView is the whole content view. It must be assigned before setupWebView
        // configures it and loads the first page.
        webView = new WebView(this);
        setContentView(webView);
        // wxApi is created and registered here. The mini program launchers and
        // sendWeChatPayRequest use it to send their requests.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxUniversalLink, false);
        wxApi.registerApp(AppConfig.wxAppId);
        setupWebView();
    }

    /**
     * 回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used for PayByWebActivity in payByBankApp. Result code 100
        // carries the "activityType" keyword that notifyPayResult maps.
        if (requestCode == 101 && resultCode == 100) {
            LogUtil.debug("bank web pay result");
            String activityType = data.getStringExtra("activityType");
            if (!StringUtils.isBlank(activityType)) {
                notifyPayResult(activityType);
            }
        } else if (requestCode == 110 && resultCode != 111) {
            LogUtil.debug("bank app pay result");
            handleBankAppResult();
        } else if (requestCode == 110 && resultCode == 111) {
            LogUtil.debug("pay cancel");
            handleBankAppResult();
        } else if (resultCode == 2019) {
            LogUtil.info("tag", "获取x支付状态");
            ElecPay.getInstance().handleIntentAndCallBack(data, new PaySuccessCallback() {
                @Override
                public void onComplete(String code) {
                    // Only code "03" counts as success. Any other code is sent as an empty
                    // keyword, which notifyPayResult reports as NO.
                    if (code.equals("03")) {
                        notifyPayResult("success");
                    } else {
                        notifyPayResult("");
                    }
                }
            });
        }
    }

    /**
     * bocmobile召起返回完成支付
     */
    private void handleBankAppResult() {
        // Reads the bocmobileResult value stored under "spInfo". An empty value means nothing was
        // recorded, and then the page is not called.
        String state = SpUtil.getString(PayChannelWebActivity.this, "spInfo", "bocmobileResult");
        if (!state.equals("")) {
            // Cleared before notifying so that a later return does not report the same outcome
            // again.
            SpUtil.clearBocMobileResult(PayChannelWebActivity.this);
            // Y maps to success (YES). N maps to timeout and U maps to weiming, which both report
            // NO. Any other stored value also reports NO.
            if (state.equals("Y")) {
                notifyPayResult("success");
            } else if (state.equals("N")) {
                notifyPayResult("timeout");
            } else if (state.equals("U")) {
                notifyPayResult("weiming");
            } else {
                notifyPayResult("");
            }
        }
    }

    /**
     * 更新支付结果
     *
     * @param payResult
     */
    private void notifyPayResult(String payResult) {
        // Maps a result keyword to an Info bean (payType, payResult, otherInfo) and sends it as
        // JSON to the page's PayResult handler. "nopay" gives GiveUp, "success" gives YES, and
        // "4000" or "6001" give NO with that code in otherInfo. Anything else gives NO with an
        // empty otherInfo. The parameter shadows the payResult field, which stays unchanged.
        // Callers pass non-null values; a null argument would fail at the first equals.
        LogUtil.debug("updatePayResult===" + payResult);
        String payJson;
        String formatStr;
        if (payResult.equals("nopay")) {//given up
            Info resultInfo = new Info();
            resultInfo.setPayType(payType);
            resultInfo.setPayResult("GiveUp");
            resultInfo.setOtherInfo("");
            payJson = JsonUtil.toJson(resultInfo);
            formatStr = "javascript:window.AgentHandler.callAgentHandler('PayResult',%s)";
            // JsonUtil output is inserted directly into the javascript: URL as the second argument
            // of callAgentHandler.
            webView.loadUrl(String.format(formatStr, payJson));
        } else if (payResult.equals("weiming") || payResult.equals("timeout")) {//failed
            Info resultInfo = new Info();
            resultInfo.setPayType(payType);
            resultInfo.setPayResult("NO");
            resultInfo.setOtherInfo("");
            payJson = JsonUtil.toJson(resultInfo);
            formatStr = "javascript:window.AgentHandler.callAgentHandler('PayResult',%s)";
            webView.loadUrl(String.format(formatStr, payJson));
        } else if (payResult.equals("success")) {//success
            Info resultInfo = new Info();
            resultInfo.setPayType(payType);
            resultInfo.setPayResult("YES");
            resultInfo.setOtherInfo("");
            payJson = JsonUtil.toJson(resultInfo);
            formatStr = "javascript:window.AgentHandler.callAgentHandler('PayResult',%s)";
            webView.loadUrl(String.format(formatStr, payJson));
        } else if (TextUtils.equals(payResult, "4000") || TextUtils.equals(payResult, "6001")) {//NO
            Info resultInfo = new Info();
            resultInfo.setPayType(payType);
            resultInfo.setPayResult("NO");
            resultInfo.setOtherInfo(payResult);
            payJson = JsonUtil.toJson(resultInfo);
            formatStr = "javascript:window.AgentHandler.callAgentHandler('PayResult',%s)";
            webView.loadUrl(String.format(formatStr, payJson));
        } else {
            Info resultInfo = new Info();
            resultInfo.setPayType(payType);
            resultInfo.setPayResult("NO");
            resultInfo.setOtherInfo("");
            payJson = JsonUtil.toJson(resultInfo);
            formatStr = "javascript:window.AgentHandler.callAgentHandler('PayResult',%s)";
            webView.loadUrl(String.format(formatStr, payJson));
        }
    }

    /**
     * (webView)H5支付Class
     */
    class PayWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.debug("onPageFinished()");
            // The isDestroyed check keeps a late page-finished callback from dismissing the dialog
            // after the activity is gone.
            if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                loadingDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.debug("onPageStarted()");
            // loadingDialog is never reset to null. The dialog is therefore built and shown only
            // on the first page start, and later navigations do not show it again.
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = new CustomDialog.Builder(PayChannelWebActivity.this)
                        .setFullWidth()
                        .setBottomGravity()
                        .setLayout(R.layout.dialog_pay_loading)
                        .applyStyle()
                        .build();
                loadingDialog.setText(R.id.tv_loading, "请稍候…");
                // The cancel icon is hidden and the dialog is not cancelable, so only
                // onPageFinished or onDestroy can close it.
                loadingDialog.getView(R.id.iv_cancel).setVisibility(View.GONE);
                loadingDialog.setCancelable(false);
                loadingDialog.getWindow().setDimAmount(0.3f);
                loadingDialog.show();
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * (webView)H5支付Class
     */
    class PayWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.debug("onReceivedTitle()");
        }
    }

    /**
     * H5支付返回信息（即绑定到js的类）
     */
    private class JsBridge {
        /**
         * 获取运行环境
         */
        @JavascriptInterface
        public String postEnv() {
            // Returns "pro" only when AppConfig.env is PRO, and an empty string in every other
            // environment.
            if (AppConfig.env.equals(Environment.PRO)) {
                return "pro";
            }
            return "";
        }

        /**
         * 退出
         */
        @JavascriptInterface
        public void exitAction() {
            LogUtil.debug("exitClick()");
            notifyPayFinished();
        }

        /**
         * html5 获取原生界面传过来的登录参数
         *
         * @return
         */
        @JavascriptInterface
        public String postLoginPrama() {
            LogUtil.debug("postLoginPrama()");
            // Fills the shared criteria object on every call. macIP gets a fresh random UUID each
            // time, so two calls return different JSON.
            payInfoCriteria.setThdid(tokenId);
            payInfoCriteria.setAuth(auth);
            payInfoCriteria.setMacIP(UUID.randomUUID().toString());
            payInfoCriteria.setVersion(AppConfig.getVersion());
            return JsonUtil.toJson(payInfoCriteria);
        }

        /**
         * 强制退出登录
         */
        @JavascriptInterface
        public void forceLogout(String action) {
            LogUtil.debug("forceLogout()");
            // SessionUtil handles the expired session with the action string from the page, and
            // then this screen closes.
            SessionUtil.handleSessionExpired(PayChannelWebActivity.this, action);
            finish();
        }

        /**
         * 小程序
         */
        @JavascriptInterface
        public void jumpFXMiniProgram() {
            launchPartyHomeMiniProgram();
        }

        /**
         * 小程序
         */
        @JavascriptInterface
        public void jumpFXMiniProgramCashier(String payInfo) {
            launchMiniProgramCashier(payInfo);
        }

        /**
         * 支付
         *
         * @param payType
         */
        @JavascriptInterface
        public void toPay(String payType, String signData) {
            LogUtil.debug("toPay");
            LogUtil.debug("payType=====" + payType);
            LogUtil.debug("加签数据=====" + signData);

            // Both values are stored before dispatch so that later result callbacks and
            // startAlipayTask can read them.
            PayChannelWebActivity.this.payType = payType;
            PayChannelWebActivity.this.signData = signData;
            // The dispatch starts activities and shows dialogs, so it is moved onto the UI thread
            // from the bridge thread.
            runOnUiThread(() -> dispatchPayType(payType, signData));
        }

        /**
         * 更新支付结果
         *
         * @param payResult
         */
        @JavascriptInterface
        public void updatePayRes(String payResult) {
            LogUtil.debug("updatePayRes====" + payResult);
            // Stores the page's result so that notifyPayFinished forwards it instead of treating
            // it as "-1".
            PayChannelWebActivity.this.payResult = payResult;
            notifyPayFinished();
        }


    }

    /**
     * 小程序
     */
    private void launchMiniProgramCashier(String payInfo) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The router info carries the page's payInfo and the fixed routerPage "Cashier". Its JSON
        // text is appended to the mini program path without encoding.
        JSONObject routerInfo = new JSONObject();
        try {
            routerInfo.put("payInfo", payInfo);
            routerInfo.put("routerPage", "Cashier");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = routerInfo.toString();

        AppConfig.isNetworkAvailable();
        req.path = "pages/index/index?routerInfo=" + json; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        // Opens the release build of the mini program in PRO and the preview build in any other
        // environment.
        if (AppConfig.env.equals(Environment.PRO)) { // 可选取值，0-正式版，1-测试版，2-体验版。
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;

        }
        wxApi.sendReq(req);
    }

    /**
     * 启动手机银行
     *
     * @param param
     */
    private void startBocMobApp(String param) {
        //param 参数是动态拼接的。
        String query = "param=" + param;
        String schema = "bankmobile://www.bank.example/mobile?";
        String url = schema + query;
        Intent intent = new Intent(this, PayBocMobActivity.class);
        intent.putExtra("Url", url);
        // Request code 110 routes the return to handleBankAppResult in onActivityResult.
        startActivityForResult(intent, 110);
    }

    /**
     * 使用支付宝支付
     *
     * @param payInfo
     */
    private void payByAlipay(final String payInfo) {
        // payInfo is not read here. startAlipayTask uses the signData field, which dispatchPayType
        // receives with the same value. When the network check fails, the user's confirm in the
        // dialog still starts the payment.
        if (AppConfig.isNetworkAvailable()) {
            startAlipayTask();
        } else {
            DialogUtils.showConfirmDialog(PayChannelWebActivity.this,
                    "切网",
                    "切网",
                    "确定",
                    (dialog, which) -> startAlipayTask()
            ).show();
        }
    }

    /**
     * 经过银行支付
     */
    private void payByBankApp(String param) {
        // param is the JSON the page sent for type A. Its getParam value is the query handed to
        // the bank app.
        BankInfoBean bankEntity = JsonUtil.fromJson(param, BankInfoBean.class);
        boolean isInstall = isBankAppInstalled();
        // The install check resolves the bankmobile scheme, so any app that handles that URI
        // counts as installed.
        if (isInstall) {
            //① 手机银行app安装状态
            LogUtil.debug("安装手机银行");
            startBocMobApp(bankEntity.getParam());
        } else {
            //② 手机银行app未安装状态
            LogUtil.debug("未安装手机银行");
            // Without the app, the order fields are copied into a PayHtmlBean. That bean is
            // wrapped in a ProcessRequestResponse for PayByWebActivity, which reports back under
            // request 101 with result code 100.
            PayHtmlBean payHtmlBean = new PayHtmlBean();
            payHtmlBean.setSignData(bankEntity.getSignData());
            payHtmlBean.setOrderNo(bankEntity.getOrderNo());
            payHtmlBean.setOrderNote(bankEntity.getOrderNote());
            payHtmlBean.setOrderTimeoutDate(bankEntity.getOrderTimeoutDate());
            payHtmlBean.setOrderUrl(bankEntity.getOrderUrl());
            payHtmlBean.setOrderAmount(bankEntity.getOrderAmount());
            payHtmlBean.setOrderTime(bankEntity.getOrderTime());
            payHtmlBean.setPayType(bankEntity.getPayType());
            payHtmlBean.setParam(bankEntity.getParam());
            payHtmlBean.setAction(bankEntity.getAction());
            payHtmlBean.setCurCode(bankEntity.getCurCode());
            payHtmlBean.setMerchantNo(bankEntity.getMerchantNo());

            ProcessRequestResponse processRequestResponse = new ProcessRequestResponse();
            processRequestResponse.setOtherInfo(payHtmlBean);
            Bundle bundle = new Bundle();
            bundle.putSerializable("processRequestResponse", processRequestResponse);
            Intent intent = new Intent(PayChannelWebActivity.this, PayByWebActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("feeId", bankEntity.getID());
            intent.putExtra("feeType", bankEntity.getPayType());
            intent.putExtra("orderNo", bankEntity.getOrderNo());
            intent.putExtra("channelType", payType);
            PayChannelWebActivity.this.startActivityForResult(intent, 101);
        }
    }

    /**
     * 微信支付
     *
     * @param payInfo
     */
    private void payByWeChat(final String payInfo) {


        // payInfo is parsed straight into OtherInfo and wrapped in a WXPayResponse, because
        // sendWeChatPayRequest reads its fields from there.
        WXPayResponse.OtherInfo otherInfo = JsonUtil.fromJson(payInfo, WXPayResponse.OtherInfo.class);
        WXPayResponse wxPayResponse = new WXPayResponse();
        wxPayResponse.setOtherInfo(otherInfo);
        if (AppConfig.isNetworkAvailable()) {
            if (isWeChatInstalled()) {
                LogUtil.debug("安装微信");
                sendWeChatPayRequest(wxPayResponse);

            } else {
                LogUtil.debug("未安装微信");
                showToast(getString(R.string.str_weixin_not_install));

            }
        } else {
            // When offline, the install check and the send wait for the user to confirm the
            // dialog; confirming proceeds as in the online branch.
            DialogUtils.showConfirmDialog(PayChannelWebActivity.this,
                    "切网",
                    "切网",
                    "确定",
                    (dialog, which) -> {
                        dialog.dismiss();
                        if (isWeChatInstalled()) {
                            LogUtil.debug("微信安装");
                            sendWeChatPayRequest(wxPayResponse);

                        } else {
                            LogUtil.debug("微信未安装");
                            showToast(getString(R.string.str_weixin_not_install));

                        }
                    }
            ).show();
        }
    }

    /**
     * Handles type X2. The redirect URL carries this app's return scheme and xValue, each
     * URL-encoded, as sourceApplication and context. An empty param does nothing. If the app is
     * missing, the download dialog is shown instead.
     */
    private void payByUniWalletRedirect(String param) {
        String url;
        boolean uniWalletFlag = isUniWalletInstalled();
        if (uniWalletFlag) {
            if (!StringUtils.isEmpty(param)) {
                XPayBean x = JsonUtil.fromJson(param, XPayBean.class);
                String xValue = x.getXvalue();
                String query = "sourceApplication=" + URLEncoder.encode("pbpsmad://pull.pbpsd.uniwallet/mobile") + "&context=" + URLEncoder.encode(xValue);

                url = "dcep://uniwallet/unipay?" + query;
                LogUtil.debug("uniwallet---->" + url);
                Intent intent = new Intent(this, PayUniWalletActivity.class);
                intent.putExtra("Url", url);
                // Request 120 is not handled in onActivityResult; the result arrives through the
                // "PayUniWalletReturn" broadcast.
                startActivityForResult(intent, 120);
            }

        } else {
            showDownloadDialog();
        }
    }

    /**
     * Builds the dialog once and reuses it. Confirm opens the presenter's pay URL with an
     * ACTION_VIEW intent, and cancel only dismisses it.
     */
    public void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new CustomDialog.Builder(PayChannelWebActivity.this)
                    .setLayout(R.layout.dialog_pay_download)
                    .setFullWidth()
                    .setBottomGravity()
                    .build();
            downloadDialog.setCancelable(false);
            downloadDialog.getView(R.id.ui_bocop_dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                    Uri uri = Uri.parse(presenter.getPayUrl());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            downloadDialog.getView(R.id.ui_bocop_dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }


    /**
     * 使用x钱包支付
     *
     * @param payInfo
     */
    private void payByElecPay(final String payInfo) {
        // An empty payInfo does nothing. Otherwise xValue is sent with a return scheme and request
        // code 2019, the value onActivityResult compares against resultCode.
        if (!StringUtils.isEmpty(payInfo)) {
            XPayBean x = JsonUtil.fromJson(payInfo, XPayBean.class);
            String xValue = x.getXvalue();
            String returnUrl = "pbpsmad://pull.pbpsd.elecpay/mobile?";
            ElecPay.getInstance().payOrder(PayChannelWebActivity.this, xValue, returnUrl, 2019);
        }
    }

    /**
     * When offline, ElecPay still starts after the user confirms the dialog.
     */
    private void payByElecPayWithNetworkCheck(final String payInfo) {
        if (AppConfig.isNetworkAvailable()) {
            payByElecPay(payInfo);
        } else {
            DialogUtils.showConfirmDialog(PayChannelWebActivity.this,
                    "切网",
                    "切网",
                    "确定",
                    (dialog, which) -> {
                        dialog.dismiss();
                        payByElecPay(payInfo);
                    }
            ).show();
        }
    }

    /**
     * 使用x1钱包支付
     */
    private void payByUniWallet(String param) {
        // Handles type X1. It returns without feedback if param is empty, does not parse, or has
        // an empty xValue. If the app is missing, a toast is shown, whereas X2 shows the download
        // dialog.
        String url;
        boolean uniWalletFlag = isUniWalletInstalled();
        if (uniWalletFlag) {
            if (!StringUtils.isEmpty(param)) {
                XPayBean x = JsonUtil.fromJson(param, XPayBean.class);
                if (x == null) {
                    return;
                }
                String xValue = x.getXvalue();

                if (StringUtils.isEmpty(xValue)) {
                    return;
                }
                url = "dcep://uniwallet/pay?schema=pbpsmad://pull.pbpsd.uniwallet/mobile?&" + xValue;
                Intent intent = new Intent(this, PayUniWalletActivity.class);
                intent.putExtra("Url", url);
                startActivityForResult(intent, 120);
            }
        } else {
            Toast.makeText(this, "APP未安装", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 支付结果接口实现回调
     */
    @Override
    public void onWeChatPaySuccess() {
        // Reports YES to the page. When offline, the report waits until the user confirms the
        // dialog.
        LogUtil.debug("微信支付成功checkWXPay===");
        if (AppConfig.isNetworkAvailable()) {
            notifyPayResult("success");
        } else {
            DialogUtils.showConfirmDialog(PayChannelWebActivity.this,
                    "切网",
                    "切网",
                    "确定",
                    (dialog, which) -> {
                        dialog.dismiss();
                        notifyPayResult("success");
                    }
            ).show();
        }
    }

    /**
     * 支付宝支付
     */
    private void startAlipayTask() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until Alipay returns, so it runs on a new thread. Its result map is
                // posted to resultHandler with what = 1.
                PayTask alipay = new PayTask(PayChannelWebActivity.this);
                LogUtil.debug("payInfo=========" + signData);
                // All double quotes are removed from signData before it is passed as the order
                // string. The second argument, true, lets the SDK show its own loading indicator.
                Map<String, String> result = alipay.payV2(signData.replaceAll("\"", ""), true);
                LogUtil.warn("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 销毁页面资源
     */
    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if it was registered. The WebView is destroyed last,
        // after which webView is null.
        super.onDestroy();
        LogUtil.debug("pay onDestroy");
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }
        if (wechatPayReceiver != null) {
            unregisterReceiver(wechatPayReceiver);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (uniWalletReceiver != null) {
            unregisterReceiver(uniWalletReceiver);
        }
        releaseWebView();
    }

    /**
     * 销毁WebView
     */
    private void releaseWebView() {

        // Loading is stopped and form data, history and SSL choices are cleared before destroy.
        // The reference is then dropped so the view cannot be reused.
        webView.stopLoading();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.removeAllViews();
        webView.destroy();
        webView = null;

    }

    /**
     * 获取支付宝支付返回结果
     */
    private class PayResultHandler extends Handler {
        /**
         * Holds the activity weakly so that a pending Alipay message does not itself keep a closed
         * activity reachable.
         */
        WeakReference<PayChannelWebActivity> activityRef;

        public PayResultHandler(PayChannelWebActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayChannelWebActivity activity = activityRef.get();
            // Returning early when the activity is destroyed keeps webView, which releaseWebView
            // nulls, from being used.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            String otherInfo;
            // 1 is the only message code that startAlipayTask sends.
            if (msg.what == 1) {
                String payJson;
                PayResult payResultBean = new PayResult((Map<String, String>) msg.obj);
                /**
                 *对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResultBean.getResult();// 同步返回需要验证的信息
                String resultStatus = payResultBean.getResultStatus();
                LogUtil.debug("resultInfo==" + resultInfo + "\n" +
                        "resultStatus==" + resultStatus);

                otherInfo = payResultBean.getResult();
                // On "9000" the page receives a JavaScript object literal with payType fixed to
                // 'B'. For example otherInfo "{\"x\":1}" gives
                // {payType:'B',payResult:'YES',otherInfo:{"x":1}}. When offline, this is sent only
                // after the user confirms the dialog.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (AppConfig.isNetworkAvailable()) {
                        payJson = "{payType:'B',payResult:'YES',otherInfo:" + toJsArgument(otherInfo) + "}";
                        LogUtil.debug("上送的：" + payJson);
                        webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + payJson + ")");
                    } else {
                        DialogUtils.showConfirmDialog(activity,
                                "切网",
                                "切网",
                                "确定",
                                (dialog, which) -> {
                                    String payJson1 = "{payType:'B',payResult:'YES',otherInfo:" + toJsArgument(otherInfo) + "}";
                                    LogUtil.debug("上送的：" + payJson1);
                                    webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + payJson1 + ")");
                                }
                        ).show();
                    }
                } else if (TextUtils.equals(resultStatus, "4000") || TextUtils.equals(resultStatus, "6001")) {
                    // "4000" and "6001" go to notifyPayResult, which reports NO with the code in
                    // otherInfo. Any other status reports NO with an empty otherInfo.
                    notifyPayResult(resultStatus);
                } else {
                    notifyPayResult("");
                }
            }
        }


    }

    /**
     * 接收微信支付返回结果
     */
    private void registerWxPayReceiver() {
        //生成广播处理
        wxPayReceiver = new WXPayBroadCast(PayChannelWebActivity.this);
        // The receiver gets this activity so it can call back into it. The same receiver class is
        // also used for the "wechatPay" action below.
        LogUtil.debug("wxBroadCast==" + wxPayReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterWXPaySuccess");
        registerReceiver(wxPayReceiver, filter);
    }

    /**
     * 设置WebView配置
     */
    private void setupWebView() {
        // 允许执行js代码
        webView.getSettings().setJavaScriptEnabled(true);
        // File access, including from file URLs, is turned off, while DOM storage, the database
        // and saved form data stay on for the H5 page.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 禁用Android的文件系统访问
        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(true);

        // 不使用内置缩放控件，禁用放缩
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);

        //开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 允许执行js代码
        webView.getSettings().setJavaScriptEnabled(true);
        // The clients and the "android" bridge are attached before loadUrl, so the first page
        // already has them.
        webView.setWebChromeClient(new PayWebChromeClient());
        webView.setWebViewClient(new PayWebViewClient());
        //添加webView与JS 的java script交互
        webView.addJavascriptInterface(new PayChannelWebActivity.JsBridge(), "android");
        // buildH5Url builds the full address of the all-channel payment page from this path.
        webView.loadUrl(buildH5Url("/sdkallpayh5/#/AllPayChannel"));
    }

    /**
     * 接收微信原生页面返回结果
     */
    private void registerWechatPayReceiver() {
        //生成广播处理
        wechatPayReceiver = new WXPayBroadCast(PayChannelWebActivity.this);
        //实例化过滤器并设置要过滤的广播
        IntentFilter filter = new IntentFilter();
        // Uses a second WXPayBroadCast filtering only "wechatPay"; it is unregistered in
        // onDestroy.
        filter.addAction("wechatPay");
        //注册广播
        registerReceiver(wechatPayReceiver, filter);
    }

    /**
     * 判断银行App是否安装
     *
     * @return
     */
    private boolean isBankAppInstalled() {
        // Treats the bank app as installed when at least one activity resolves the bankmobile
        // scheme URI.
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bankmobile://www.bank.example/mobile?param="));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    /**
     * 判断X1钱包App是否安装
     *
     * @return
     */
    private boolean isUniWalletInstalled() {
        // Treats the wallet as installed when at least one activity resolves the dcep pay URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dcep://uniwallet/pay?"));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    /**
     * 判断微信App是否安装
     *
     * @return
     */
    private boolean isWeChatInstalled() {
        // Scans the installed package list for WeChat's package name, com.tencent.mm, and returns
        // true on the first match.
        List<PackageInfo> weChatList = getPackageManager().getInstalledPackages(0);
        if (weChatList != null) {
            for (int i = 0; i < weChatList.size(); i++) {
                String packageName = weChatList.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * H5支付结果信息
     */
    public class Info extends BaseBean {
        private String payType; //支付类型 A-表示银行APP支付 B-支付宝支付 C-微信支付 X-X钱包支付
        private String payResult; //	支付结果：YES-支付成功；NO-支付失败；GiveUp-放弃支付；
        private String otherInfo; //其他信息：若无其他信息则可传空字符串或null，若其他信息为NO，请把原因填到此字段；

        public String getOtherInfo() {
            return otherInfo;
        }

        public String getPayResult() {
            return payResult;
        }

        public String getPayType() {
            return payType;
        }

        public void setOtherInfo(String otherInfo) {
            this.otherInfo = otherInfo;
        }

        public void setPayResult(String payResult) {
            this.payResult = payResult;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }
    }

    /**
     * Same launch as launchMiniProgramCashier, except that the router info names only the
     * "partyHome" page and carries no payment data.
     */
    private void launchPartyHomeMiniProgram() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        JSONObject routerInfo = new JSONObject();
        try {
            routerInfo.put("routerPage", "partyHome");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = routerInfo.toString();
        AppConfig.isNetworkAvailable();
        req.path = "pages/index/index?routerInfo=" + json; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.miniprogramType = AppConfig.env.equals(Environment.PRO) ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                : WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW; // 可选取值，0-正式版，1-测试版，2-体验版。
        wxApi.sendReq(req);
    }

    /**
     * 唤起微信支付
     */
    private void sendWeChatPayRequest(WXPayResponse response) {

        // appId comes from AppConfig. The partner, prepay, nonce, timestamp and sign values come
        // from the page's payload, and packageValue is the fixed "Sign=WXPay".
        PayReq request = new PayReq();
        LogUtil.debug("WXAPPID=====" + AppConfig.wxAppId);
        request.appId = AppConfig.wxAppId;
        request.partnerId = response.getOtherInfo().getPartnerid();
        request.prepayId = response.getOtherInfo().getPrepayid();
        request.nonceStr = response.getOtherInfo().getNoncestr();
        request.timeStamp = response.getOtherInfo().getTimestamp();
        request.packageValue = "Sign=WXPay";
        request.sign = response.getOtherInfo().getSign();
        wxApi.sendReq(request);
        // After the request is handed to WeChat, the presenter is asked for the order's status by
        // out_trade_no.
        presenter.requestPayStatus(response.getOtherInfo().getOut_trade_no());
        LogUtil.verbose("发起微信支付申请");
    }

    /**
     * 根据支付方式分发
     *
     * @param payType
     * @param signData
     */
    private void dispatchPayType(String payType, String signData) {
        // Routes on exact, case-sensitive type codes. Any other code, including null, is ignored
        // without feedback.
        LogUtil.debug("obj===" + signData);
        if ("A".equals(payType)) {
            //① 手机银行支付
            payByBankApp(signData);

        } else if ("B".equals(payType)) {
            //② 支付宝支付
            payByAlipay(signData);

        } else if ("C".equals(payType)) {
            //③ 微信支付
            payByWeChat(signData);

        } else if ("X".equals(payType)) {
            //④ X钱包支付
            payByElecPayWithNetworkCheck(signData);

        } else if ("X1".equals(payType)) {
            //⑤ X1钱包支付
            if (uniWalletReceiver != null) {
                unregisterReceiver(uniWalletReceiver);
            }
            uniWalletReceiver = new PayUniWalletReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("PayUniWalletReturn");
            registerReceiver(uniWalletReceiver, filter);
            if (AppConfig.isNetworkAvailable()) {
                payByUniWallet(signData);
            } else {
                DialogUtils.showConfirmDialog(PayChannelWebActivity.this,
                        "切网",
                        "切网",
                        "确定",
                        (dialog, which) -> {
                            dialog.dismiss();
                            payByUniWallet(signData);
                        }
                ).show();
            }
        } else if ("X2".equals(payType)) {
            //⑥ X1钱包跳转支付
            if (uniWalletReceiver != null) {
                unregisterReceiver(uniWalletReceiver);
            }
            uniWalletReceiver = new PayUniWalletReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("PayUniWalletReturn");
            registerReceiver(uniWalletReceiver, filter);
            if (AppConfig.isNetworkAvailable()) {
                payByUniWalletRedirect(signData);
            } else {
                DialogUtils.showConfirmDialog(PayChannelWebActivity.this,
                        "切网",
                        "切网",
                        "确定",
                        (dialog, which) -> {
                            dialog.dismiss();
                            payByUniWalletRedirect(signData);
                        }
                ).show();
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only reads the request type; no request from WeChat is acted on.
        baseReq.getType();
    }


    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        LogUtil.debug("COMMAND_LAUNCH_WX_MINIPROGRAM=====" + type);
        // 19: 拉起小程序的返回
        if (type == 19) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extMsg = launchMiniProgramResp.extMsg; //对应JsApi navigateBackApplication中的data字段
            showToast(extMsg);
            LogUtil.debug(extMsg);
            // "pay-result=" is tested before "Cashier=". Either prefix is removed everywhere in
            // extMsg and the remainder is passed through toJsArgument.
            if (extMsg.contains("pay-result=")) {
                String param = extMsg.replace("pay-result=", "");
                String payJson = "javascript:window.AgentHandler.callAgentHandler('wechatPayCompletion'," + toJsArgument(param) + ")";
                webView.loadUrl(payJson);
            } else if ("payment-success".equals(extMsg)) {
                String payJson = "javascript:window.AgentHandler.callAgentHandler('wechatPayCompletion',)";
                webView.loadUrl(payJson);
            } else if (extMsg.contains("Cashier=")) {
                String param = extMsg.replace("Cashier=", "");
                String payJson = "javascript:window.AgentHandler.callAgentHandler('wechatPayCompletion'," + toJsArgument(param) + ")";
                webView.loadUrl(payJson);
            }
            // The activity finishes after any mini program response, whichever branch ran,
            // including none.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug("onKeyDown");
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key is consumed in every case handled below.
            String url = webView.getUrl();
            LogUtil.debug("url:" + url);
            // 如果可以返回
            if (webView.canGoBack()) {
                // On a voucher page the page handles back through its own goToBack handler instead
                // of WebView history.
                if (url.contains("PayFessVoucher")) {
                    webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('goToBack')");
                    return true;
                } else if (url.contains("PayPartyFee")) {
                    // On a party fee page, back closes the activity through notifyPayFinished even
                    // when history remains.
                    notifyPayFinished();
                    return true;
                } else {
                    // 返回上一页面
                    webView.goBack();
                    return true;
                }
            } else {
                // With no WebView history left, back closes the activity through
                // notifyPayFinished.
                notifyPayFinished();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * X1钱包
     */
    private class PayUniWalletReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("PayUniWalletReturn".equals(action)) {
                    handleUniWalletResult();
                }
            }
        }
    }

    /**
     * 执行x1回调
     */

    private void handleUniWalletResult() {

        // Reads UniWalletResult under "spInfo". An empty value means no result was stored, and the
        // page is not called.
        String result = SpUtil.getString(PayChannelWebActivity.this, "spInfo", "UniWalletResult");
        LogUtil.debug("getUniWalletresult===" + result);
        if (!result.equals("")) {
            LogUtil.debug("X1回调========" + result);
            // Cleared before notifying so that a repeated broadcast cannot report the same result
            // twice.
            SpUtil.clearUniWalletResult(PayChannelWebActivity.this);
            // "0001" and "0002" report NO. Every other non-empty value reports YES.
            if (result.equals("0001") || result.equals("0002")) {
                notifyPayResult("");
            } else {
                notifyPayResult("success");

            }
        }
    }
}
