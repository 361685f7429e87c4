/*
 * Hosts one full-screen WebView that loads the H5 "/#/CustomHome" route and exposes the JsBridge
 * object to it under the name "android". Through the bridge the page reads login data, starts
 * payments with toPay and hands over Base64 images to save or share. dispatchPayType routes each
 * payment by type code to a bank app, Alipay, WeChat, ElecPay or uniwallet flow. The outcomes come
 * back through onActivityResult, the two broadcast receivers, PayResultHandler or the
 * PayView/PayCallback methods, and most of them are passed to updatePayResult, which calls
 * window.AgentHandler.callAgentHandler('PayResult', json) in the page. Bridge methods run on a
 * WebView background thread, so fields such as payType, payParams and shareBitmap carry state to
 * later UI-thread steps and to the permission callbacks.
 */
package com.welmenix.pbpspay.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.bean.BankInfoBean;
import com.welmenix.pbpspay.bean.BaseBean;
import com.welmenix.pbpspay.bean.PayHtmlBean;
import com.welmenix.pbpspay.bean.PayInfoCriteria;
import com.welmenix.pbpspay.bean.PayResult;
import com.welmenix.pbpspay.bean.ProcessRequestResponse;
import com.welmenix.pbpspay.bean.ResultInfo;
import com.welmenix.pbpspay.bean.SDKInfoCriteria;
import com.welmenix.pbpspay.bean.WXPayResponse;
import com.welmenix.pbpspay.bean.XPayBean;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.common.BPayFeeHlper;
import com.welmenix.pbpspay.common.Environment;
import com.welmenix.pbpspay.common.IBPayResListener;
import com.welmenix.pbpspay.common.ShareManager;
import com.welmenix.pbpspay.presenter.impl.PayPresenter2;
import com.welmenix.pbpspay.util.AppUtil;
import com.welmenix.pbpspay.util.ImageSaver;
import com.welmenix.pbpspay.util.JsonUtil;
import com.welmenix.pbpspay.util.ScreenUtil;
import com.welmenix.pbpspay.util.SessionUtil;
import com.welmenix.pbpspay.util.SpUtil;
import com.welmenix.pbpspay.util.StringUtils;
import com.welmenix.pbpspay.mvp.view.PayCallback;
import com.welmenix.pbpspay.mvp.view.PayView;
import com.welmenix.pbpspay.mvp.view.WXPayBroadCast;
import com.welmenix.pbpspay.view.DialogUtils;
import com.welmenix.pbpspay.view.dialog.CustomDialog;
import com.example.elecpaysdk.ElecPay;
import com.example.elecpaysdk.PaySuccessCallback;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PayView for its PayPresenter2 and as a PayCallback. Its setup hooks initIntent,
 * initView, setLayout and initData fill the fields below, and most other methods assume those
 * fields are set.
 */
public class CustomHomeWebActivity extends DTBaseActivity<PayView, PayPresenter2<PayView>>  implements PayView,PayCallback {

    /**
     * Created in setLayout and set to null by releaseWebView during onDestroy. Every loadUrl call
     * in this class depends on it being non-null.
     */
    private WebView webView;

    //bridge to h5 function param
    private String payInfo = "";
    /**
     * Holds the integer the page passes to updatePayRes just before the activity closes.
     */
    private int payFlag;
    /**
     * Type code from the latest toPay call: "A", "B", "C", "X", "X1" or "X2". updatePayResult
     * copies it into every result it reports, so it has to be set before any payment outcome
     * arrives.
     */
    private String payType;

    //三方支付平台使用到的参数
    private SDKInfoCriteria sdkInfo;//初始化三方支付平台时所需参数


    /**
     * Built the first time onPageStarted runs and never set back to null. Because of that, it is
     * shown only for the first page load.
     */
    private CustomDialog loadingDialog; // 支付的loading框


    //分享
    private ShareManager shareManager;
    /**
     * Decoded by savePics or shareImg and kept here, so the permission callback can finish a save
     * or share after the user grants storage access. It is null when the bytes are not a decodable
     * image.
     */
    private Bitmap shareBitmap;
    /**
     * 1 sends to friends and 2 to moments. The value is set by the two-argument shareImg; at -1
     * shareToWeChat sends nothing.
     */
    private int shareType = -1;
    private CustomDialog shareDialog;


    /**
     * Raw payment JSON from the latest toPay call. startAlipayTask reads this field, not its
     * argument, from its worker thread.
     */
    private String payParams;

    //支付宝支付
    private PayResultHandler resultHandler;
    /**
     * Message.what value that the Alipay worker thread posts and PayResultHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Holds the Alipay result string. updatePayResult sends it as otherInfo on "success", so a
     * later success from another channel carries whatever the last Alipay run left here, or "" if
     * none ran.
     */
    private String payResultText = "";
    private WXPayBroadCast wxPayReceiver;//微信支付接收通知服务
    /**
     * Public and static, so it holds the instance from the most recently created activity. It is
     * used for mini-program launches and WeChat pay requests.
     */
    public static IWXAPI wxApi;



    @Override
    protected PayPresenter2<PayView> createPresenter() {
        return new PayPresenter2<>(this);
    }
    /**
     * Request code for PayBocMobActivity. onActivityResult sends every result for this code,
     * cancelled or not, to checkBankAppResult.
     */
    private static final int REQUEST_CODE_BANK_APP = 110;

    @Override
    public void initIntent()  {
        // Each bridge method that reads the phone number dereferences sdkInfo without a null
        // check, so the launching intent must carry a SDKInfoCriteria under "info".
        sdkInfo = (SDKInfoCriteria) getIntent().getSerializableExtra("info");
    }


    @Override
    public void initView()  {
        // A Handler built with no arguments binds to the Looper of the thread running initView.
        // Alipay results posted from the worker thread are then handled there.
        resultHandler = new PayResultHandler(this);
        shareManager = ShareManager.getInstance(this);
        //注册微信支付结果的广播接收者
        registerWxPayReceiver();
    }

    @Override
    public void setLayout()  {
        // The WebView is created in code rather than inflated from a layout, and configWebView
        // below needs it to exist already.
        webView = new WebView(this);
        setContentView(webView);
        // The app id is registered with the WeChat SDK before any mini-program launch or PayReq
        // uses wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, false);
        wxApi.registerApp(AppConfig.wxAppId);
        //配置webview参数
        configWebView();
    }


    /**获取支付状态*/
    @Override
    public void onWechatCashierResult(Intent intent) {
        // Leaves the status check to the page by calling its handler with 'wechatPayCompletion'.
        // The intent contents are not read.
        webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('wechatPayCompletion',)");
    }

    @Override
    public void onWeChatPaySuccess() {
       LogUtil.log("微信支付成功checkWXPay===");
       // When the network check fails, "success" is still reported, but only after the user
       // confirms the switch-network dialog.
       if (AppConfig.isNetworkReady()) {
           updatePayResult("success");
       } else { //网络异常处理
           DialogUtils.showSwitchNetworkDialog(this, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                   updatePayResult("success");
               }
           }).show();
       }
    }

    /**
     * Loads the H5 home route once the view is configured. Later navigation happens inside the
     * WebView or through the bridge.
     */
    @Override
    public void initData()  {
        //加载服务器页面
        webView.loadUrl(buildH5Url("/#/CustomHome"));
    }

    /**
     * 根据请求码处理不同界面的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 with result 100 comes from PayByWebActivity. Its "activityType" extra is
        // used as the status for updatePayResult, for example "success" maps to YES and "nopay" to
        // GiveUp. A blank value reports nothing.
        if (requestCode == 101 && resultCode == 100) {
            LogUtil.log("web pay");
            String activityType = data.getStringExtra("activityType");
            if (!StringUtils.isBlank(activityType)) {
                updatePayResult(activityType);
            }
        } else if (requestCode == REQUEST_CODE_BANK_APP && resultCode != 111) {
            //bank app
            LogUtil.log("bank app");
            // Both branches for request code 110 read the stored bank-app result the same way;
            // result code 111 only changes the log line.
            checkBankAppResult();
        }else if (requestCode == REQUEST_CODE_BANK_APP && resultCode == 111) {
            LogUtil.log("=======zhifu cancel");
            checkBankAppResult();
        } else if (resultCode == 2019) {
            LogUtil.debug("tag","获取x支付状态");
            ElecPay.getInstance().handleIntentAndCallBack(data, new PaySuccessCallback() {
                @Override
                public void onComplete(String status) {

                    // ElecPay status "03" becomes "success" (YES). Any other status becomes "",
                    // which updatePayResult reports as NO with an empty otherInfo.
                    if (status.equals("03")) {
                        // 支付成功
                        updatePayResult("success");
                    } else {
                        updatePayResult("");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed, both receivers are unregistered and the WebView is
        // destroyed. uniWalletReceiver is only non-null after an X1 or X2 payment has registered
        // it.
        super.onDestroy();
        LogUtil.log("onDestroy");
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        //注销微信的接收通知服务
        if(wxPayReceiver != null) {
          unregisterReceiver(wxPayReceiver);
        }
        //注销uniwallet回调
        if(uniWalletReceiver != null) {
            unregisterReceiver(uniWalletReceiver);
        }
        //清除webView
        releaseWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.log("onKeyDown");
        // The back key is handled in this order. On a ModuleHomePage URL the activity closes even
        // if there is history. On PartyRecordDetails with history the page handles 'goToBack'
        // itself. Any other page with history goes back. With no history the activity closes.
        // Every branch consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String url = webView.getUrl();
            LogUtil.log("url:" + url);
            if (url.contains("/ModuleHomePage")) {
                closeActivity();
                return true;
            }
            if (webView.canGoBack()) {
                if (url.contains("PartyRecordDetails")) {
                    webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('goToBack')");
                    return true;
                }
                webView.goBack();
                return true;
            }
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Once storage permission is present after a restart, PWES is reset to false. The next
        // checkStoragePermission then shows the in-app request dialog, not the settings dialog.
        if (AppUtil.hasStoragePermission(this)) {
            SpUtil.putBoolean(this, "spInfo", "PWES", false);
        }
    }


    /**
     * Jsbridge
     */
    private class JsBridge {
        /**
         * Q1h5:掌上营业厅参数
         *
         * @return
         */
        @JavascriptInterface
        public String postLoginPrama() {
            // Builds the login JSON from sdkInfo and AppConfig. The phone number goes under three
            // keys: phoneNo, phoneNumber and userFlags. If a put throws JSONException, the keys
            // added before it are still returned.
            LogUtil.log("postLoginPrama()");
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("wxAppId", AppConfig.wxAppId);
                jsonobj.put("phoneNo", sdkInfo.getPhoneNo());
                jsonobj.put("authCode", sdkInfo.getAuthCode());
                jsonobj.put("statusHeight", ScreenUtil.getStatusBarHeight(CustomHomeWebActivity.this));
                jsonobj.put("version", AppConfig.getVersion());
                jsonobj.put("phoneNumber", sdkInfo.getPhoneNo());
                jsonobj.put("userFlags", sdkInfo.getPhoneNo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.log("jsonobj built");
            return jsonobj.toString();
        }

        /**
         * Q1 h5:判断当前环境
         *
         * @return
         */
        @JavascriptInterface
        public String postEnv() {
            // Returns the fixed string "dev" to the page; AppConfig.env is not consulted here.
            return "dev";
        }

        @JavascriptInterface
        public String canShowRecord() {
            LogUtil.log("canShowRecord()");
            // Returns "1" on every call.
            return "1";
        }

        @JavascriptInterface
        public void exitAction() {
            LogUtil.log("exitClick()");
            closeActivity(); //exit activity
        }

        @JavascriptInterface
        public void forceLogout(String msg) {
            LogUtil.log("forceLogout()");
            // Passes the page's message to SessionUtil first, then finishes this activity.
            SessionUtil.handleSessionExpired(CustomHomeWebActivity.this, msg);
            closeActivity();
        }

        /**
         * Q2
         *
         * @return H5获取支付信息
         */
        @JavascriptInterface
        public String getPayInfo() {
            LogUtil.log("getPayInfo()");
            return payInfo;
        }

        /**
         * Q3
         * 记录H5返回的支付结果并关闭页面
         *
         * @param payRes
         */
        @JavascriptInterface
        public void updatePayRes(String payRes) {
            LogUtil.log("flag====" + payRes);
            // Integer.parseInt throws NumberFormatException for a non-integer string such as "" or
            // "ok". In that case the exception propagates and the activity stays open.
            payFlag = Integer.parseInt(payRes);
            closeActivity();
        }

        /**
         * Q4
         * jsonCriteria h5 pass paramter to app for pay
         */
        @JavascriptInterface
        public void getPayToken(String jsonCriteria) {
            // Parses the page's criteria, then overwrites userFlags with the native phone number
            // and wxAppId with the configured id before re-serializing with Gson. The page cannot
            // set these two fields itself.
            PayInfoCriteria criteria = JsonUtil.fromJson(jsonCriteria, PayInfoCriteria.class);
            criteria.setUserFlags(sdkInfo.getPhoneNo());
            criteria.setWxAppId(AppConfig.wxAppId);
            Gson gson = new Gson();
            String paramJson = gson.toJson(criteria);
            //付费流程开始
            BPayFeeHlper.getToPayFee(CustomHomeWebActivity.this, paramJson, new IBPayResListener() {
                @Override
                public void checkBPay(String msg) {
                    LogUtil.log("checkBPay===" + msg);
                    ResultInfo obj = JsonUtil.fromJson(msg, ResultInfo.class);
                    // The state string from BPayFeeHlper must be an integer. For example, state
                    // "1" leads to callAgentHandler('AfterPay',1).
                    final int stateNum = Integer.parseInt(obj.getState());
                    // The result is posted to the UI thread because WebView methods must be called
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('AfterPay'," + stateNum + ")");
                        }
                    });
                }
            });
        }

        /**
         * H5发起支付
         * @param type 支付方式：A：手机银行 / B：支付宝 / C：微信支付 / X / X1 / X2
         * @param obj 支付信息
         */
        @JavascriptInterface
        public void toPay(String type, String obj) {
            LogUtil.log("payType=====" + type);
            LogUtil.log("jsonStr=====" + obj);
            // Both values are stored before the UI-thread hop, so updatePayResult and
            // startAlipayTask can read them later.
            payType = type;
            payParams = obj;
            //分配支付方式
            runOnUiThread(() -> dispatchPayType(type, obj));
        }

        /**
         * 保存凭证到相册
         * @param imgData
         */
        @JavascriptInterface
        public void savePics(String imgData){
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, and
                // decodeByteArray returns null for bytes that are not an image. The catch below
                // absorbs the first case.
                byte[] bytes = Base64.decode(imgData, Base64.DEFAULT);
                shareBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                //权限判断
              if (AppUtil.hasStoragePermission(CustomHomeWebActivity.this)) {//has permission
                  // With permission granted, the save runs directly on the bridge thread. A null
                  // bitmap is silently skipped.
                  if (shareBitmap != null) {
                      saveImageToAlbum();
                  }
              }else { //未授权则调起权限弹框获取权限
                  // Request code 41 makes onRequestPermissionsResult call saveImageToAlbum once
                  // access is granted.
                  runOnUiThread(() -> checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "复兴壹号需要开启存储权限，以便保存凭证图片，如您点击取消，则无法完成保存。", 41));
              }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * 分享图片
         * @param imgData
         */
        @JavascriptInterface
        public void shareImg(String imgData) {
            try {
                byte[] bytes = Base64.decode(imgData, Base64.DEFAULT);
                shareBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                //Android 6.0 动态权限设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//申请存储权限
                    // Runtime permission checks exist only from API 23, so the branch below shows
                    // the share panel straight away on older versions.
                    int storagePermission = CustomHomeWebActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (storagePermission == PackageManager.PERMISSION_GRANTED) {//已经获取该权限则弹框
                        LogUtil.log("shareImg");
                        runOnUiThread(() -> showShareDialog());
                    } else {// 若未获取权限则调起权限弹框获取权限
                        // Request code 21 resumes with showShareDialog after a grant.
                        runOnUiThread(() -> checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要开启存储权限，以便能够进行保存文件分享，如您点击取消，则无法进行分享。", 21));
                    }
                } else {//不必申请权限
                    LogUtil.log("shareImg=12");
                    runOnUiThread(() -> showShareDialog());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 分享图片支持朋友 朋友圈分享
         * @param imgData 图片
         * @param type 类型，1朋友 2朋友圈
         */
        @JavascriptInterface
        public void shareImg(String imgData, int type) {
            //微信分享图片 朋友 朋友圈
            try {
                byte[] bytes = Base64.decode(imgData, Base64.DEFAULT);
                shareBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Stored so that request code 31 can call shareImageByType with the same target
                // once permission arrives.
                shareType = type;

                if (AppUtil.hasStoragePermission(CustomHomeWebActivity.this)) { // has permission
                    // Unlike the one-argument shareImg, this path shares directly from the bridge
                    // thread with no panel.
                    shareImageByType();
                  }else { // 未授权则调起权限弹框获取权限
                      runOnUiThread(() -> checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "复兴壹号需要开启存储权限，以便保存凭证图片，如您点击取消，则无法完成分享。", 31));
                  }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 调起自定义小程序
         * @param body
         */
        @JavascriptInterface
        public void jumpFXMiniProgram(String body) {
            // "Fee" selects the "payment" router page in launchMiniProgram.
            launchMiniProgram(body,"Fee");
        }

        /**
         * 调起自定义小程序
         * @param body
         */
        @JavascriptInterface
        public void jumpFXMiniProgramPayForOther(String body) {
            // Any routerType other than "Fee" selects "paymentForOther".
            launchMiniProgram(body, "PayForOther");
        }
    }

    /**
     *
     * 跳转自定义小程序
     */
    private void launchMiniProgram(String body,String routerType) {
        // Builds a WXLaunchMiniProgram request. The JSON object with payInfo, phone and routerPage
        // is appended unencoded as the routerInfo query value, so the path reads
        // pages/index/index?routerInfo={"payInfo":...,"phone":...,"routerPage":"payment"}.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //生产小程序
        req.userName = "YOUR_MINI_PROGRAM_ID";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payInfo",body);
            jsonObject.put("phone",sdkInfo.getPhoneNo());
            if(routerType == "Fee") {
                jsonObject.put("routerPage","payment");
            }else {
                jsonObject.put("routerPage","paymentForOther");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        // 返回值未使用
        AppConfig.isNetworkReady();
        req.path = "pages/index/index?routerInfo="+json;
        // Only the PRO environment opens the release build of the mini program; every other
        // environment opens the preview build.
        if(AppConfig.env.equals(Environment.PRO)) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        }
        wxApi.sendReq(req);
    }

    //网页加载的事件监听
    class PayWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.log("onPageFinished()");
            // Dismisses on every finished page. The isDestroyed check stops a dismiss on a
            // torn-down window.
            if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                loadingDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs only while loadingDialog is null, so the dialog is built and shown once. Later
            // page starts skip this block.
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = new CustomDialog.Builder(CustomHomeWebActivity.this)
                        .setFullWidth()
                        .setNoTitle()
                        .setLayout(R.layout.dialog_pay_loading)
                        .setDimmed()
                        .build();
                loadingDialog.setText(R.id.tv_loading, "请稍候…");
                loadingDialog.findView(R.id.iv_cancel).setVisibility(View.GONE);
                // Cannot be cancelled by the user, so it stays until onPageFinished or onDestroy
                // dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.getWindow().setDimAmount(0.30f);
                loadingDialog.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        //证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.log("error===" + error);
            // Any certificate error cancels the load, so the page is not shown over a failed TLS
            // check.
            handler.cancel();
        }
    }


    class PayWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Stops loading and clears form data, history and SSL choices before destroy. The field is
     * nulled afterwards, so any later use throws.
     */
    private void releaseWebView() {
        webView.stopLoading();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    /**
     *   处理dcep://uniwallet支付结果广播
    */
    private UniWalletReceiver uniWalletReceiver;

    /**
     * Reacts only to the "PayUniWalletReturn" action. The result is read from shared preferences,
     * not from intent extras.
     */
    private class UniWalletReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "PayUniWalletReturn".equals(intent.getAction())) {
                checkUniWalletResult();
            }
        }
    }

    //用于接收并处理uniwallet返回的result
    private void checkUniWalletResult() {
        String result = SpUtil.getString(this, "spInfo", "UniWalletResult");
        LogUtil.log("getUniWalletresult===" + result);
        // An empty stored result reports nothing. "0001" or "0002" go to updatePayResult("") and
        // are reported as NO. Any other non-empty value, for example "0000", is reported as YES.
        if (!result.equals("")) {
            LogUtil.log("========X1回调");
            result = SpUtil.getString(this, "spInfo", "UniWalletResult");
            // The value is read before SpUtil.clearUniWalletResult runs, so the copy in result
            // stays usable after the clear.
            SpUtil.clearUniWalletResult(this);
            if (result.equals("0001") || result.equals("0002")) {
                updatePayResult("");
            } else {
                updatePayResult("success");
            }
        }
    }

    //处理手机银行返回的结果
    private void checkBankAppResult() {
        // The stored value is read first, and SpUtil.clearBocMobileResult runs right after the
        // read.
        String state = SpUtil.getString(this, "spInfo", "bocmobileResult");
        LogUtil.log("state========" + state);
        SpUtil.clearBocMobileResult(this);
        // "Y" maps to success (YES), "N" to timeout (NO), "U" to weiming (NO), and anything else
        // to "" (NO). The last three differ only in logging, because updatePayResult reports all
        // of them as NO with an empty otherInfo.
        if (state.equals("Y")) {
            updatePayResult("success");
        } else if (state.equals("N")) {
            updatePayResult("timeout");
        } else if (state.equals("U")) {
            updatePayResult("weiming");
        } else {
            updatePayResult("");
        }
    }

    //注册微信支付结果的广播接收者
    private void registerWxPayReceiver() {
        wxPayReceiver = new WXPayBroadCast(this);
        IntentFilter filter = new IntentFilter();
        // Both actions are delivered to the same WXPayBroadCast, which is built with this
        // activity.
        filter.addAction("afterWXPaySuccess");
        filter.addAction("wechatPay");
        registerReceiver(wxPayReceiver, filter);
    }

    private class PayResultHandler extends Handler {
        /**
         * A weak reference lets a queued Alipay message be dropped rather than touch a closed
         * activity.
         */
        WeakReference<CustomHomeWebActivity> activityRef;

        public PayResultHandler(CustomHomeWebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CustomHomeWebActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or destroyed are ignored.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResultText = payResult.getResult();// 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.log("resultInfo==" + resultInfo + "\nresultStatus==" + resultStatus);
                    //判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {//支付宝支付
                        // A "9000" status bypasses updatePayResult and builds a JS object literal
                        // by hand, with the raw Alipay result spliced in as otherInfo.
                        if (AppConfig.isNetworkReady()) {
                            String status = "{payType:'B',payResult:'YES',otherInfo:" + payResult.getResult() + "}";
                            LogUtil.log("上送的：" + status);
                            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + status + ")");
                        } else {
                            // While offline, the success notice waits until the user confirms the
                            // switch-network dialog.
                            DialogUtils.showSwitchNetworkDialog(activity, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String status = "{payType:'B',payResult:'YES',otherInfo:" + payResult.getResult() + "}";
                                    LogUtil.log("上送的：" + status);
                                    webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + status + ")");
                                }
                            }).show();
                        }
                    } else {
                        // "4000" and "6001" are reported as NO with the code as otherInfo. Every
                        // other non-9000 status is reported as NO with an empty otherInfo.
                        if (TextUtils.equals(resultStatus, "4000") || TextUtils.equals(resultStatus, "6001")) {
                            updatePayResult(resultStatus);
                        } else {
                            updatePayResult("");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 将支付结果通知H5
     *
     * @param status
     */
    private void updatePayResult(String status) {
        // Maps a status to one of three payResult values: "nopay" to GiveUp; "success" to YES with
        // payResultText; everything else to NO. For "4000" and "6001" the code goes into
        // otherInfo, and otherwise otherInfo is empty. For example, payType "B" with status "6001"
        // gives payType B, payResult NO, otherInfo 6001. WebView calls must run on the UI thread.
        LogUtil.log("updatePayResult===" + status);
        if (status.equals("nopay")) {//用户主动取消付款
            Info statusInfo = new Info();
            statusInfo.setPayType(payType);
            statusInfo.setPayResult("GiveUp");
            statusInfo.setOtherInfo("");
            String json = JsonUtil.toJson(statusInfo);
            //通知H5
            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + json + ")");
        } else if (status.equals("weiming") || status.equals("timeout")) {//未知错误
            Info statusInfo = new Info();
            statusInfo.setPayType(payType);
            statusInfo.setPayResult("NO");
            statusInfo.setOtherInfo("");

            String json = JsonUtil.toJson(statusInfo);
            //通知H5
            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + json + ")");
        } else if (status.equals("success")) {//成功
            Info statusInfo = new Info();
            statusInfo.setPayType(payType);
            statusInfo.setPayResult("YES");
            statusInfo.setOtherInfo(payResultText);

            String json = JsonUtil.toJson(statusInfo);

            //通知H5
            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + json + ")");
        } else if (TextUtils.equals(status, "4000") || TextUtils.equals(status, "6001")) {
            Info statusInfo = new Info();
            statusInfo.setPayType(payType);
            statusInfo.setPayResult("NO");
            statusInfo.setOtherInfo(status);

            String json = JsonUtil.toJson(statusInfo);
            //通知H5
            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + json + ")");
        } else {
            Info statusInfo = new Info();
            statusInfo.setPayType(payType);
            statusInfo.setPayResult("NO");
            statusInfo.setOtherInfo("");

            String json = JsonUtil.toJson(statusInfo);
            //通知H5
            webView.loadUrl("javascript:window.AgentHandler.callAgentHandler('PayResult'," + json + ")");
        }
    }


    /**
     * Holds the three fields that JsonUtil.toJson serializes for each PayResult sent to the page.
     */
    public class Info extends BaseBean {
        private String payType;
        private String payResult;
        private String otherInfo;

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
     * 微信支付
     *
     * @param obj
     */
    private void payWithWeChat(String obj) {
        // The page's JSON is parsed as WXPayResponse.OtherInfo and wrapped in a WXPayResponse,
        // because sendWeChatPayRequest reads every field through getOtherInfo().
        WXPayResponse.OtherInfo payInfo = JsonUtil.fromJson(obj, WXPayResponse.OtherInfo.class);
        final WXPayResponse wxPayResponse = new WXPayResponse();
        wxPayResponse.setOtherInfo(payInfo);
        if (AppConfig.isNetworkReady()) {
            //判断是否安装微信
            if (isWeChatInstalled()) {
                LogUtil.log("安装微信");
                sendWeChatPayRequest(wxPayResponse);
            } else {
                LogUtil.log("未安装微信");
                // Missing WeChat is reported through checkStoragePermissionDenied with the
                // not-installed string; no pay request is sent.
                checkStoragePermissionDenied(getString(R.string.str_weixin_not_install));
            }
        } else { //网络异常处理
            // While offline, the install check and the request wait for the user to confirm the
            // dialog.
            DialogUtils.showSwitchNetworkDialog(CustomHomeWebActivity.this, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isWeChatInstalled()) {
                        LogUtil.log("微信安装");
                        sendWeChatPayRequest(wxPayResponse);
                    } else {
                        LogUtil.log("微信未安装");
                        checkStoragePermissionDenied(getString(R.string.str_weixin_not_install));
                    }
                }
            }).show();
        }
    }

    /***
    * @Method sendWeChatPayRequest
    * @Description, 微信支付接口调用
    * @Param [wxPayResponse]
    * @Return void
    */
    private void sendWeChatPayRequest(WXPayResponse wxPayResponse) {
        LogUtil.log("wxPayResponse=====" + wxPayResponse);
        //生成微信支付bean对象,用于发送应用请求

        PayReq req = new PayReq();
       LogUtil.log("WXAPPID=====" + AppConfig.wxAppId);
       LogUtil.log("WXAPPID=====" + req);
        // The PayReq is filled from the server-signed fields, and packageValue is the fixed
        // "Sign=WXPay" value used for app payments.
        req.appId = AppConfig.wxAppId;
        req.partnerId = wxPayResponse.getOtherInfo().getPartnerid();
        req.prepayId = wxPayResponse.getOtherInfo().getPrepayid();
        req.nonceStr = wxPayResponse.getOtherInfo().getNoncestr();
        req.timeStamp = wxPayResponse.getOtherInfo().getTimestamp();

        req.packageValue = "Sign=WXPay";
        req.sign = wxPayResponse.getOtherInfo().getSign();
        wxApi.sendReq(req);
        // The presenter's status query on out_trade_no starts as soon as the request is sent, not
        // when the user returns.
        presenter.requestPayStatus(wxPayResponse.getOtherInfo().getOut_trade_no());
        LogUtil.log("发起微信支付申请");
    }

    /**
     * 支付宝支付
     *
     * @param payParams
     */
    private void payWithAlipay(String payParams) {
        // The payParams argument goes unused; startAlipayTask reads the field that toPay set to
        // the same string.
        if (AppConfig.isNetworkReady()) {
            startAlipayTask();
        } else {
            DialogUtils.showSwitchNetworkDialog(CustomHomeWebActivity.this, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startAlipayTask();
                }
            }).show();
        }
    }

    /***
    * @Method startAlipayTask
    * @Description, 启动支付宝支付
    * @Param []
    * @Return void
    */
    private void startAlipayTask() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CustomHomeWebActivity.this);
                // payV2 blocks until the user leaves the Alipay cashier, which is why it runs on a
                // new thread. Every double quote is stripped first, so a JSON string literal such
                // as "\"a=1&b=2\"" is passed as a=1&b=2.
                Map<String, String> result = alipay.payV2(payParams.replaceAll("\"", ""), true);
                LogUtil.info("alipay", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is posted to PayResultHandler, which handles it on the handler's
                // looper thread.
                resultHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 1.安装银行App
     * @param payParams
     */
    private void payWithBankApp(String payParams) {
        // An empty parameter string does nothing and reports no result to the page.
        if (!StringUtils.isEmpty(payParams)) {
            BankInfoBean payInfo = JsonUtil.fromJson(payParams, BankInfoBean.class);
            // With the bank app installed, only the param field is used. Otherwise every
            // BankInfoBean field is copied into a PayHtmlBean, and the payment runs in
            // PayByWebActivity.
            if (isBocMobileInstalled()) {
                LogUtil.log("安装手机银行");
                String param = payInfo.getParam();
                openBocMobile(param);
            } else {
                LogUtil.log("未安装手机银行");
                PayHtmlBean bean = new PayHtmlBean();
                bean.setSignData(payInfo.getSignData());
                bean.setOrderNo(payInfo.getOrderNo());
                bean.setOrderNote(payInfo.getOrderNote());
                bean.setOrderTimeoutDate(payInfo.getOrderTimeoutDate());
                bean.setOrderUrl(payInfo.getOrderUrl());
                bean.setOrderAmount(payInfo.getOrderAmount());
                bean.setOrderTime(payInfo.getOrderTime());
                bean.setPayType(payInfo.getPayType());
                bean.setParam(payInfo.getParam());
                bean.setAction(payInfo.getAction());
                bean.setCurCode(payInfo.getCurCode());
                bean.setMerchantNo(payInfo.getMerchantNo());
                //封装数据
                ProcessRequestResponse processRequestResponse = new ProcessRequestResponse();
                // PayByWebActivity receives the bean wrapped in ProcessRequestResponse inside a
                // Bundle under "bundle", along with fee and order extras.
                processRequestResponse.setOtherInfo(bean);
                Bundle bundle = new Bundle();
                bundle.putSerializable("processRequestResponse", processRequestResponse);
                //界面跳转
                Intent intent = new Intent(CustomHomeWebActivity.this, PayByWebActivity.class);
                intent.putExtra("bundle", bundle);
                intent.putExtra("feeId", payInfo.getID());
                intent.putExtra("feeType", payInfo.getPayType());
                intent.putExtra("orderNo", payInfo.getOrderNo());
                // channelType is the current payType, which is "A" on this path.
                intent.putExtra("channelType", payType);
                LogUtil.log("channelType==" + payType);
                // PayByWebActivity's reply with result code 100 is handled in onActivityResult
                // under request code 101.
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * 拼接固定参数，打开手机银行
     *
     * @param param
     */
    private void openBocMobile(String param) {
        // param is appended without URL encoding. The URL goes to PayBocMobActivity as the "Url"
        // extra rather than being opened here, and its reply comes back under
        // REQUEST_CODE_BANK_APP.
        String url = "bocmobile://www.boc.cn/mobile" + "?param=" + param;
        Intent intent = new Intent(CustomHomeWebActivity.this, PayBocMobActivity.class);
        intent.putExtra("Url", url);
        startActivityForResult(intent, REQUEST_CODE_BANK_APP);
    }

    /***
     * @param
     * @Method checkStoragePermission
     * @Description, 权限校验
     * @Return void
     */
    public void checkStoragePermission(String permission, String showDesc, final int permissionCode) {

        String negative = getResources().getString(R.string.cancel);
        String positive = getResources().getString(R.string.fp_know);
        // Any permission other than the storage and phone-state ones keeps flag true and so always
        // gets the settings dialog.
        boolean flag = true;
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // PWES is true only after a denial where shouldShowRequestPermissionRationale returned
            // false. With PWES true the user is sent to system settings; with it false the in-app
            // request dialog is shown with the str_can button.
            flag = SpUtil.getBoolean(this,"spInfo","PWES",false);
            if(!flag) {
                negative = getResources().getString(R.string.cancel);
                positive = getResources().getString(R.string.str_can);
            }
        }else if(permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            // Uses the separate RPS flag and the str_unopen/str_open button labels for phone
            // state.
            flag = SpUtil.getBoolean(this,"spInfo","RPS",false);
            if(!flag) {
                negative = getResources().getString(R.string.str_unopen);
                positive = getResources().getString(R.string.str_open);
            }
        }
        // The rationale result is only logged; the choice between the two dialogs rests on the
        // stored flag alone.
        LogUtil.log("flag1==" + ActivityCompat.shouldShowRequestPermissionRationale(CustomHomeWebActivity.this,permission));
        LogUtil.log("flag2==" + flag);

        if (flag) {
            showPermissionSettingsDialog(showDesc,negative,positive,permissionCode);
        }else {
            //申请权限
            showPermissionRequestDialog(permission, showDesc,negative,positive,permissionCode);

        }
    }

    /***
     * @param
     * @Method showPermissionSettingsDialog
     * @Description, 提示到设置中开启权限
     * @Return void
     */
    private void showPermissionSettingsDialog(String msg,String negative,String positive,final int permissionCode) {
        String title = getString(R.string.permission_apply_title);
        // The instruction to grant the permission manually is appended to the caller's text, and
        // the permission code is not used by this dialog.
        String message = msg+"请到应用信息->权限管理中手动给予权限。";

        DialogUtils.showTwoButtonDialog(CustomHomeWebActivity.this, title, message, negative, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkStoragePermissionDenied("权限未开启");
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intentSettings = new Intent();
                // The settings screen is started as a new task.
                intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 9 the app-details settings action with a package URI is used. The FROYO
                // branch covers API 8 and below through the legacy InstalledAppDetails component.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intentSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intentSettings.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intentSettings.setAction(Intent.ACTION_VIEW);
                    intentSettings.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intentSettings.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intentSettings);
            }
        }).show();
    }

    private void showPermissionRequestDialog(String permission,String showDesc,String negative,String positive,final int permissionCode) {
        String title = getString(R.string.permission_apply_title);
        String message = showDesc;
        // The negative button reports the permission as not granted. The positive one starts the
        // system request, and the answer comes back in onRequestPermissionsResult with the same
        // code.
        DialogUtils.showTwoButtonDialog(CustomHomeWebActivity.this, title, message, negative, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkStoragePermissionDenied("权限未开启");
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
                // Below API 23 nothing is requested, since runtime permission requests do not
                // exist there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{permission}, permissionCode);
                }

            }
        }).show();
    }

    /***
    * @Method onRequestPermissionsResult
    * @Description, 权限请求回调结果
    * @Param [requestCode, permissions, grantResults]
    * @Return void
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogUtil.log("requestCode=======" + requestCode);
        // Each request code resumes the action that asked for storage: 21 opens the share panel,
        // 31 shares by stored type and 41 saves to the album. An empty grantResults array, as
        // happens when the request is interrupted, does nothing, and only the first result is
        // checked.
        switch (requestCode) {
            case 21:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { // permission denied
                        // A denial with no rationale to show sets PWES to true, so the next check
                        // routes to system settings. A denial with a rationale, or any grant, sets
                        // it to false.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            SpUtil.putBoolean(this,"spInfo","PWES",false);
                        }else {
                            SpUtil.putBoolean(this,"spInfo","PWES",true);
                        }
                        checkStoragePermissionDenied("存储权限未开启，无法分享");
                    }else {
                        SpUtil.putBoolean(this,"spInfo","PWES",false);
                        showShareDialog();
                    }
                }
                break;

            case 31:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { // permission denied
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            SpUtil.putBoolean(this,"spInfo","PWES",false);
                        }else {
                            SpUtil.putBoolean(this,"spInfo","PWES",true);
                        }
                        checkStoragePermissionDenied("存储权限未开启，无法分享");
                    }else {
                        SpUtil.putBoolean(this,"spInfo","PWES",false);
                        shareImageByType();
                    }
                }
                break;
            case 41:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { // permission denied
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            SpUtil.putBoolean(this,"spInfo","PWES",false);
                        }else {
                            SpUtil.putBoolean(this,"spInfo","PWES",true);
                        }
                        checkStoragePermissionDenied("存储权限未开启，无法保存图片");
                    }else {
                        SpUtil.putBoolean(this,"spInfo","PWES",false);
                        saveImageToAlbum();
                    }
                }
                break;
            default:
                break;
        }
    }


    /***
    * @Method dispatchPayType
    * @Description, 处理不同的支付类型
    * @Param [payType, json]
    * @Return void
    */
    private void dispatchPayType(String payType, String json) {
        // Runs on the UI thread through toPay's runOnUiThread, which the dialogs and
        // startActivityForResult need. An unrecognised type code does nothing.
        LogUtil.log("obj===" + json);
        if ("A".equals(payType)) { //银行app
            payWithBankApp(json);
        } else if ("B".equals(payType)) { //支付宝支付
            payWithAlipay(json);
        } else if ("C".equals(payType)) { //微信支付
            payWithWeChat(json);
        } else if ("X".equals(payType)) {
            // The X flow reports back through onActivityResult with result code 2019.
            payWithElecPay(json);
        }else if ("X1".equals(payType)) {
            //注册uniwallet结果接收器
            if (uniWalletReceiver != null) {
                // Any earlier receiver is unregistered first, so only the newest is registered and
                // onDestroy has exactly one to remove.
                unregisterReceiver(uniWalletReceiver);
            }
            uniWalletReceiver = new UniWalletReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("PayUniWalletReturn");
            registerReceiver(uniWalletReceiver, intent);
            //判定支付网络
            if (AppConfig.isNetworkReady()) {
                // The network dialog is only a gate; its confirm button launches the same payment.
                launchUniWalletPay(json);
            }else {
                DialogUtils.showSwitchNetworkDialog(CustomHomeWebActivity.this, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        launchUniWalletPay(json);
                    }
                }).show();
            }
        }else if ("X2".equals(payType)) {
            //注册uniwallet结果接收器
            if (uniWalletReceiver != null) {
                // X2 repeats the X1 receiver setup, so both flows report through the same
                // PayUniWalletReturn broadcast.
                unregisterReceiver(uniWalletReceiver);
            }
            uniWalletReceiver = new UniWalletReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("PayUniWalletReturn");
            registerReceiver(uniWalletReceiver, intent);
            //判定支付网络
            if (AppConfig.isNetworkReady()) {
                launchUniWalletUnipay(json);
            }else {
                DialogUtils.showSwitchNetworkDialog(CustomHomeWebActivity.this, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        launchUniWalletUnipay(json);
                    }
                }).show();
            }
        }
    }

    /**
     * 唤起电子支付(X)
     * @param json
     */
    private void payWithElecPay(String json) {
        // Same network gate as the other channels. The offline path launches only after the user
        // confirms.
        if (AppConfig.isNetworkReady()) {
            launchElecPay(json);
        } else {
            DialogUtils.showSwitchNetworkDialog(CustomHomeWebActivity.this, "切网", "切网", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    launchElecPay(json);
                }
            }).show();
        }
    }
    /**
     * Launch elecPay(唤起电子支付) X
     *
     * @param json
     */
    private void launchElecPay(String json) {
        if (!StringUtils.isEmpty(json)) {
            XPayBean bean = JsonUtil.fromJson(json, XPayBean.class);
            String xValue = bean.getXvalue();
            // The xvalue field is passed as-is together with a return scheme, and request code
            // 2019 matches the onActivityResult branch.
            ElecPay.getInstance().payOrder(CustomHomeWebActivity.this, xValue, "pbpsmad://pull.pbpsd.elecpay/mobile?", 2019);
        }
    }


    /**
     * Launch uniWallet支付接口(X1)
     *
     * @param json
     */

    private void launchUniWalletPay(String json) {
        if (isUniWalletInstalled()) {
            if (!StringUtils.isEmpty(json)) {
                XPayBean bean = JsonUtil.fromJson(json, XPayBean.class);
                String xValue = bean.getXvalue();
                // xValue is concatenated unencoded after the return schema.
                String url ="dcep://uniwallet/pay?schema=pbpsmad://pull.pbpsd.uniwallet/mobile?&"+xValue;
                Intent intent = new Intent(CustomHomeWebActivity.this, PayUniWalletActivity.class);
                intent.putExtra("Url", url);
                // Request code 120 gets no reply handling in onActivityResult; the outcome arrives
                // through UniWalletReceiver.
                startActivityForResult(intent, 120);
            }
        } else {
            // If no app can handle the dcep URI, only a toast is shown and nothing is reported to
            // the page.
            Toast.makeText(this, "APP未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launch uniWallet统一接口(X2)
     *
     * @param json
     */
    private void launchUniWalletUnipay(String json) {
        if (isUniWalletInstalled()) {
            if (!StringUtils.isEmpty(json)) {
                XPayBean bean = JsonUtil.fromJson(json, XPayBean.class);
                String xValue = bean.getXvalue();
                String encodeSourceApplication = URLEncoder.encode("pbpsmad://pull.pbpsd.uniwallet/mobile");
                String encodeParam = URLEncoder.encode(xValue);
                String param = "sourceApplication=" + encodeSourceApplication + "&context=" + encodeParam;

                String url = "dcep://uniwallet/unipay?" + param;

                LogUtil.log("wzc---->" + url);
                Intent intent = new Intent(CustomHomeWebActivity.this, PayUniWalletActivity.class);
                intent.putExtra("Url", url);
                startActivityForResult(intent, 120);
            }
        } else {
            Toast.makeText(this, "APP未安装", Toast.LENGTH_SHORT).show();
        }
    }


    private void configWebView() {
        //支持js
        WebSettings settings = webView.getSettings();
        // The bridge needs JavaScript enabled; without it the page cannot call window.android.
        settings.setJavaScriptEnabled(true);
        // File access, database and DOM storage, form saving and zoom settings are applied only on
        // API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
            webView.getSettings().setAllowFileAccess(true);//设置可以访问文件
            webView.getSettings().setDatabaseEnabled(true); //开启 database storage 存储机制缓存网页
            webView.getSettings().setSaveFormData(true);//保存表单数据
            webView.getSettings().setBuiltInZoomControls(false);//不使用内置缩放控件
            webView.getSettings().setSupportZoom(false);//不支持缩放
            webView.getSettings().setDisplayZoomControls(false);//不显示webview缩放按钮
            webView.getSettings().setDomStorageEnabled(true);//开启localStorage
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//https页面可加载http图片等资源，不加载http脚本
        }
        webView.setWebChromeClient(new PayWebChromeClient());
        // The loading dialog and SSL handling in PayWebViewClient only take effect because it is
        // set here.
        webView.setWebViewClient(new PayWebViewClient());
        //添加js交互接口
        webView.addJavascriptInterface(new JsBridge(), "android");
    }




    /**
     * Is bocMobile installed boolean.
     *
     * @return the boolean
     */
    private boolean isBocMobileInstalled() {
        // The check counts as installed when at least one activity can handle a VIEW of the
        // bocmobile URI.
        Uri uri = Uri.parse("bocmobile://www.boc.cn/mobile?param=");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (infoList != null && infoList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is uniWallet installed boolean.
     *
     * @return the boolean
     */
    private boolean isUniWalletInstalled() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dcep://uniwallet/pay?"));
        // Same resolve check, using the dcep pay URI and no flags.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        return !infoList.isEmpty();
    }

    /***
     * 判断微信是否安装接口
     *
     * @return
     */
    private boolean isWeChatInstalled() {
        PackageManager packageManager = getPackageManager();// 获取packagemanager
        // Scans every installed package for the WeChat package name and stops at the first match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * @param
     * @Method closeActivity
     * @Description, 关闭activity
     * @Return void
     */
    public void closeActivity() {
        // Only finishes; the dialog, receiver and WebView cleanup happens later in onDestroy.
        finish();
    }

    /***
     * @param
     * @Method showShareDialog
     * @Description, 分享面板
     * @Return void
     */
    private void showShareDialog() {
        //分享图片，先保存图片并把路径记录到sp里
        if (shareBitmap != null) {
            // The bitmap is saved to the cache under a name like <millis>temp2.png, and the full
            // path is stored under "shareImgFile" before the panel opens.
            String path = System.currentTimeMillis() + "temp2.png";
            String fullpath = ImageSaver.saveBitmapToCache(this, path, shareBitmap);
            SpUtil.putString(CustomHomeWebActivity.this, "spInfo", "shareImgFile", fullpath);
        }
        // The panel is built once and reused. Friends passes 1, moments passes 2, and viewhide
        // only closes it.
        if (shareDialog == null) {
            shareDialog = new CustomDialog.Builder(CustomHomeWebActivity.this)
                    .setLayout(R.layout.layout_share)
                    .setCancelable(true)
                    .setFullWidth()
                    .setNoTitle()
                    .build();
            shareDialog.setCancelable(true);
            shareDialog.findView(R.id.ll2fiends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                    shareToWeChat(1);
                }
            });
            shareDialog.findView(R.id.ll2moments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                    shareToWeChat(2);
                }
            });
            shareDialog.findView(R.id.viewhide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
        }
        shareDialog.show();
    }

    /***
    * @Method shareImageByType
    * @Description, 配置分享图片
    * @Param []
    * @Return void
    */
    private void shareImageByType() {
        if(shareBitmap != null) { //将Bitmap保存到文件，进行分享
            LogUtil.log("shareImgByType");
            // Saves the bitmap and records its path the same way showShareDialog does, then shares
            // straight to the stored shareType. A null bitmap does nothing.
            String path = System.currentTimeMillis() + "temp2.png";
            String fullpath = ImageSaver.saveBitmapToCache(CustomHomeWebActivity.this, path, shareBitmap);
            LogUtil.debug("filePath====", fullpath);
            SpUtil.putString(CustomHomeWebActivity.this, "spInfo", "shareImgFile", fullpath);
            shareToWeChat(shareType);
        }
    }

    /**
     * @param
     * @Method saveImageToAlbum
     * @Description, 保存bitmap到相册
     * @Return void
     */
    private void saveImageToAlbum() {
        if(shareBitmap != null) {
            // The image is written to the cache directory as <millis>_proof.png, and
            // MediaStore.Images.Media.insertImage then adds it to the gallery.
            String photoName = System.currentTimeMillis() + "_proof.png";
            String cachePath = getCacheDir().getPath() + File.separator + photoName;
            String path = ImageSaver.saveBitmapToFile(shareBitmap, cachePath);
            LogUtil.log("path===" + path);
            File file = new File(path);
            try {
                path = MediaStore.Images.Media.insertImage(CustomHomeWebActivity.this.getContentResolver(),
                        file.getAbsolutePath(), photoName, null);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            }
            // insertImage returns the new image's URI string, or null on failure. The
            // saved-to-album message appears only when a non-blank value comes back.
            if (!StringUtils.isBlank(path)) {
                checkStoragePermissionDenied("图片已保存到相册");
            }
        }
    }

    /***
     * @Method shareToWeChat
     * @Description, 分享微信
     * @Param [type]
     * @Return void
     */
    private void shareToWeChat(int type) {
        // getShareItem(-1) is fetched for either scene. Nothing is sent unless isShareReady is
        // true, and only types 1 and 2 trigger a share.
        ShareManager.ShareItem shareItem = shareManager.getShareItem(-1);
        //分享图片
        if (shareManager.isShareReady()) {
            if (type == 2) { //分享到朋友圈
                LogUtil.log("发送图片到朋友圈");
                shareManager.share(shareItem, ShareManager.SCENE_MOMENTS);
            } else if (type == 1){ // 发送到微信好友
                LogUtil.log("发送图片给好友");
                shareManager.share(shareItem, ShareManager.SCENE_FRIENDS);
            }
        }
    }


}
