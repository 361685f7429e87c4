/*
 * Sends JSON POST requests through one shared OkHttp client and hands each outcome back to a
 * ResultCallback on the main thread. performRequest builds the headers, encrypts the body with a
 * key derived from the request time, signs it and passes the call to enqueueCall. enqueueCall
 * records the call in pendingRequests and may show a loading dialog. The OkHttp callback decrypts
 * the reply when its headers ask for it, sorts it into success or failure and posts it to a
 * CallbackHandler. The callback is expected to call removePending, which drops the entry and
 * closes the dialog once no loading-request remains.
 */
package com.welmenix.pbpspay.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.bean.BaseResponseBean;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.util.JsonUtil;
import com.welmenix.pbpspay.util.NetworkUtils;
import com.welmenix.pbpspay.util.SignatureUtils;
import com.welmenix.pbpspay.util.SpUtil;
import com.welmenix.pbpspay.util.StringUtils;
import com.welmenix.pbpspay.view.DialogUtils;
import com.welmenix.pbpspay.view.SingleClickListener;
import com.welmenix.pbpspay.view.dialog.CustomDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager implements DialogInterface.OnKeyListener {
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    private static HttpManager instance;
    private CustomDialog loadingDialog;
    private Dialog networkDialog;
    /**
     * Passed to the OkHttp builder together with the socket factory built around it.
     */
    private DigiCertTrustManager trustManager;
    /**
     * True while loadingDialog is on screen; it stops a second dialog from being stacked when
     * several loading-requests overlap.
     */
    private boolean loadingShowing = false;
    /**
     * Keyed by callback, so a second request issued with the same callback replaces the first
     * entry. The value records whether that request asked for the loading dialog.
     */
    private Map<ResultCallback, RequestCall> pendingRequests = new HashMap<>();
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .sslSocketFactory(createSocketFactory(), trustManager)
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    LogUtil.error("hostname======" + hostname);
                    // The hostname is only logged; the decision is left to the platform's default
                    // verifier.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            })
            .build();
    /**
     * Attached to every request built after setTag, which is how cancelByTag finds those requests
     * later.
     */
    private Object tag;

    private HttpManager() {
    }

    public static String md5(String text) {
        // Empty or null text gives null rather than a digest.
        if (StringUtils.isEmpty(text)) {
            return null;
        } else {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            byte[] pwdByte = digest.digest(text.getBytes(utf8Charset));
            return StringUtils.toHexString(pwdByte);
        }
    }

    /**
     * 生成otp ： MD5(clentid + trantm)
     */
    public static String getOtp(Headers responseHeaders) {
        // Derives the decryption key for a reply from its own headers. Only when the type header
        // is "0" is the key MD5 of clentid followed by trantm; e.g. clentid "101" and trantm
        // "140509" give md5("101140509"). Otherwise, or when there are no headers, the empty
        // string tells onResponse that the body is plain JSON.
        String otp = "";
        if (responseHeaders != null && responseHeaders.size() != 0) {
            Map<String, String> headMap = new HashMap<>();
            headMap.put("trantm", responseHeaders.get("trantm"));
            headMap.put("clentid", responseHeaders.get("clentid"));
            try {
                if (!StringUtils.isBlank(responseHeaders.get("type"))
                        && "0".equals(responseHeaders.get("type"))) {
                    otp = md5(headMap.get("clentid") + headMap.get("trantm"));
                }
            } catch (Exception e) {
                LogUtil.error("生成otp错误：" + e);
            }
        }
        return otp;
    }

    private void cancelForegroundRequests() {
        // Iterates over a copy because entries are removed from pendingRequests inside the loop;
        // removing from the map being iterated would throw ConcurrentModificationException.
        Map<ResultCallback, RequestCall> cancelable = new HashMap<>();
        cancelable.putAll(pendingRequests);

        for (Map.Entry<ResultCallback, RequestCall> entry : cancelable.entrySet()) {
            RequestCall requestCall = entry.getValue();
            // Only requests that showed the loading dialog are cancelled; background requests keep
            // running.
            if (requestCall.isCancelable()) {
                LogUtil.debug("tag", "cancelForegroundCancelableRequests");
                requestCall.getCall().cancel();
                pendingRequests.remove(entry.getKey());
            }
        }

    }

    private void showLoading(Context context) {
        // Called after the new entry is already in pendingRequests, so a request made with
        // showLoading true counts itself here. A request with showLoading false shows nothing
        // unless another loading-request is pending.
        if (this.hasPendingForeground() && !this.loadingShowing) {
            this.loadingDialog = new CustomDialog.Builder(context).setFullWidth().applyHeight().
                    setLayout(R.layout.dialog_pay_loading).applyStyle().build();
            this.loadingDialog.setText(R.id.tv_loading, "请稍候…");
            this.loadingDialog.getView(R.id.iv_cancel).setVisibility(View.GONE);
            // Back and outside touches do not close the dialog by themselves; onKey handles the
            // back key and cancels the requests instead.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.getWindow().setDimAmount(0.3f);
            this.loadingDialog.setOnKeyListener(this);
            this.loadingDialog.show();
            this.loadingShowing = true;
        }
    }

    private void showLoadingWithCancel(Context context, final Call call) {
        // Same conditions as showLoading, but the cancel icon is shown and bound to this one call.
        if (this.hasPendingForeground() && !this.loadingShowing) {
            this.loadingDialog = new CustomDialog.Builder(context).setFullWidth().applyHeight().
                    setLayout(R.layout.dialog_pay_loading).applyStyle().build();
            this.loadingDialog.setText(R.id.tv_loading, "请稍候…");
            this.loadingDialog.getView(R.id.iv_cancel).setVisibility(View.VISIBLE);
            this.loadingDialog.getWindow().setDimAmount(0.3f);
            this.loadingDialog.getView(R.id.iv_cancel).setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    HttpManager.this.loadingDialog.dismiss();
                    if (call != null)
                        call.cancel();
                }
            });
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setOnKeyListener(this);
            this.loadingDialog.show();
            this.loadingShowing = true;
        }
    }

    private void enqueueCall(final Context context, final Call call, RequestCall requestCall, final ResultCallback resultCallback, final boolean saveCookie, boolean showCancelLoading) {
        // The handler posts to the main looper and holds the callback only weakly, so replies
        // arrive on the UI thread and are dropped if the callback has been collected.
        final CallbackHandler handler = new CallbackHandler(resultCallback);
        // Once 30 entries are pending, the request is neither recorded nor enqueued, and its
        // callback receives nothing.
        if (pendingRequests.size() < 30) {
            pendingRequests.put(resultCallback, requestCall);
            // The dialog needs a live Activity. With any other context, or a finishing activity,
            // the request still runs, just without a dialog.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (showCancelLoading) {
                    this.showLoadingWithCancel(context, call);
                } else {
                    this.showLoading(context);
                }
            }

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are posted with code 1 and a user-facing text: a permission message
                    // when the exception mentions "Permission denied", and an empty text when it
                    // mentions "closed". Otherwise, or when the exception has no message, a
                    // generic network message is used.
                    Message failureMsg = new Message();
                    failureMsg.what = 1;
                    if (e.getMessage() == null) {
                        failureMsg.obj = "网络错误, 请检查您的网络";
                    } else if (e.getMessage().contains("Permission denied")) {
                        failureMsg.obj = "本应用访问网络权限关闭，请打开后重试！";
                    } else if (e.getMessage().contains("closed")) {
                        failureMsg.obj = "";
                    } else {
                        failureMsg.obj = "网络错误, 请检查您的网络";
                    }
                    LogUtil.debug("tag", "failure------- || " + failureMsg.obj);
                    handler.sendMessage(failureMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message successMsg = new Message();
                    if (response.isSuccessful()) {
                        String otp = getOtp(response.headers());
                        String responseJson = new String(response.body().bytes(), "UTF-8");
                        // When the reply carries a key, the body is treated as ciphertext. If
                        // decryption fails, including when decrypt returns null and the String
                        // constructor throws, the JSON becomes the empty string.
                        if (!StringUtils.isEmpty(otp)) {
                            String decrypted;
                            try {
                                decrypted = new String(AesUtil.decrypt(responseJson, otp));
                            } catch (Exception e) {
                                e.printStackTrace();
                                decrypted = "";
                            }
                            LogUtil.debug("tag", "response-----解密前 = " + responseJson);
                            responseJson = decrypted;
                        }
                        LogUtil.debug("tag", "response-----json------- && " + responseJson);
                        BaseResponseBean responseData = JsonUtil.fromJson(responseJson, BaseResponseBean.class);
                        // Success means flag "0000000" or h_resCode "10001". Any other parsed
                        // body, or one that does not parse, is still delivered as code 1 with the
                        // full JSON, so the callback can read its error fields.
                        if (responseData != null && ("0000000".equals(responseData.getFlag()) || "10001".equals(responseData.getH_resCode()))) {
                            // The cookie is saved only for successful replies, and only when the
                            // caller asked for it.
                            if (saveCookie) {
                                HttpManager.this.saveCookie(response);
                            }
                            successMsg.what = 0;
                            successMsg.obj = responseJson;
                        } else {
                            successMsg.what = 1;
                            successMsg.obj = responseJson;
                        }
                        handler.sendMessage(successMsg);
                    } else {
                        LogUtil.debug("tag", "response------- || " + response.code() + response.message());
                        successMsg.what = 1;
                        // Non-2xx replies report the status code and reason joined without a
                        // separator; e.g. 503 with "Service Unavailable" gives "503Service
                        // Unavailable", which ResponseCallback searches for "503" and "502".
                        successMsg.obj = response.code() + response.message();
                        // The body is not read on this path, so the response is closed here to
                        // release the connection.
                        response.close();
                        handler.sendMessage(successMsg);
                    }

                }
            });
        }
    }

    private void saveCookie(Response response) {
        // Only the part before the first ";" is kept; e.g. "SID=ab12; Path=/; HttpOnly" stores
        // "SID=ab12". It is stored under the "spInfo" and "cookie" names that RequestHelper reads
        // back for the cookie header.
        String cookieVal = response.header("Set-Cookie");
        if (!StringUtils.isBlank(cookieVal)) {
            int end = cookieVal.indexOf(";");
            String cookie = end >= 0 ? cookieVal.substring(0, end) : cookieVal;
            SpUtil.putString("spInfo",
                    "cookie", cookie);
        }
    }

    /**
     * 生成otp ： MD5(clentid + trantm)
     */
    public static String generateOtp(String reqTime) {
        // Produces the request key MD5("101" + reqTime). "101" is the clentid header value set by
        // RequestHelper and reqTime is the trantm header, so the key's inputs travel in the
        // request's own headers, the same pairing getOtp uses on replies.
        String otp = "";
        // A null time gives the empty string, which performRequest takes as the signal to send the
        // JSON unencrypted.
        if (reqTime == null) {
            return "";
        }
        try {
            otp = md5("101" + reqTime);
        } catch (Exception e) {
            LogUtil.error("生成otp错误：" + e);
        }
        return otp;
    }

    private SSLSocketFactory createSocketFactory() {
        // Assigns the trustManager field as a side effect. This runs while the client field is
        // initialised, and the builder reads trustManager in the argument after this call, so that
        // argument order is what makes the field non-null there. If the TLS context cannot be set
        // up, null is returned after the trace is printed.
        SSLSocketFactory sf = null;
        trustManager = new DigiCertTrustManager();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sf = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sf;
    }

    private void showNetworkDialog(final Context context) {
        // Returns early while a previous network dialog is still showing, so repeated offline
        // requests do not stack dialogs.
        if (this.networkDialog != null && this.networkDialog.isShowing()) {
            return;
        }

        this.networkDialog = DialogUtils.showConfirmDialog(context, "提示",
                "当前网络不可用，是否设置网络？", "设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Starts the Wi-Fi settings screen from the supplied context, which is a
                        // non-finishing Activity because performRequest only calls this method in
                        // that case.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        this.networkDialog.show();
    }

    public static HttpManager getInstance() {
        // Created on first call with no locking; all callers share one client, one pending map and
        // one set of dialogs.
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    private boolean hasPendingForeground() {
        // A pending request counts as foreground when it was made with showLoading true; the loop
        // stops at the first one.
        boolean hasForeground = false;

        for (Map.Entry<ResultCallback, RequestCall> entry : this.pendingRequests.entrySet()) {
            RequestCall requestCall = entry.getValue();
            if (requestCall.isCancelable()) {
                hasForeground = true;
                break;
            }
        }

        return hasForeground;
    }

    private void dismissLoading() {
        // The dialog stays up until the last loading-request is removed; e.g. with two such
        // requests pending, the first removePending leaves it showing and the second closes it.
        if (!this.hasPendingForeground() && this.loadingShowing) {
            try {
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtil.warn("tag", "context 不是 activity--------");
            }

            this.loadingDialog = null;
            this.loadingShowing = false;
        }

    }

    public void request(Context context, String url, Object paramsBean,
                        boolean showLoading, ResultCallback resultCallback) {

        this.requestWithOptions(context, url, paramsBean, showLoading, false, resultCallback);
    }

    public void requestWithOptions(Context context, String url, Object paramsBean,
                                   boolean showLoading, boolean saveCookie, ResultCallback resultCallback) {

        this.performRequest(context, url, paramsBean, showLoading, saveCookie, resultCallback, false);
    }

    public void performRequest(Context context, String url, Object paramsBean,
                               boolean showLoading,
                               boolean saveCookie,
                               ResultCallback resultCallback, boolean showCancelLoading) {
        // Offline, nothing is sent and the callback is never invoked; only a settings dialog
        // appears, and only for a live Activity.
        if (NetworkUtils.isNetworkAvailable(context)) {
            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            String json = JsonUtil.toJson(paramsBean);
            LogUtil.debug("tag", "url--------- || " + AppConfig.BASE_URL + url);
            // The time of day as six digits, e.g. 14:05:09 gives "140509". It feeds both the
            // trantm header and the body key, so the two always match within one request.
            String reqTime = new SimpleDateFormat("HHmmss", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis()));
            Request.Builder builder = RequestHelper.newRequestBuilder(context, reqTime);
            String content;
            // An empty JSON string sends an empty body, with no encryption and no timeStamp or
            // signature headers.
            if (json.length() > 0) {
                String otp = generateOtp(reqTime);
                if (!StringUtils.isEmpty(otp)) {
                    content = null;
                    try {
                        LogUtil.info("!!!!!!!!!json!!!!" + json);
                        // The body becomes the Base64 AES ciphertext; if encryption fails, content
                        // stays null.
                        content = AesUtil.encrypt(json.getBytes(utf8Charset), otp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.info("==========上送报文加密后:" + content);
                } else {
                    content = json;
                }
                // The signature covers the content as sent, meaning the ciphertext when encrypted,
                // together with a millisecond timestamp that is separate from reqTime.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String otpSign = SignatureUtils.sign(content, timeStamp);
                builder.addHeader("timeStamp", timeStamp)
                        .addHeader("signature", otpSign);

                LogUtil.debug("tag", "request json--------- || " + json);
            } else {
                content = "";
            }
            RequestBody requestBody = RequestBody.create(JSON, content);
            Request request = RequestHelper.buildRequest(context, tag, AppConfig.BASE_URL + url,
                    requestBody, builder);
            Call call = client.newCall(request);
            // The showLoading flag becomes the entry's cancelable flag. It decides both whether
            // the dialog appears and whether the back key cancels this request.
            RequestCall requestCall = new RequestCall(call, showLoading);
            this.enqueueCall(context, call, requestCall, resultCallback, saveCookie, showCancelLoading);
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            this.showNetworkDialog(context);
        }
    }


    public void removePending(ResultCallback resultCallback) {
        // Removal happens only while the entry is still present, but the dialog check runs on
        // every call. So a call that arrives after a back-key cancel still closes the dialog when
        // no loading-request remains.
        if (this.pendingRequests.containsKey(resultCallback)) {
            this.pendingRequests.remove(resultCallback);
            LogUtil.debug("tag", "notifyFinish");
        }

        this.dismissLoading();
    }

    public void cancelByTag(Object tag) {
        if (tag != null) {
            List<Call> queuedCalls = client.dispatcher().queuedCalls();
            List<Call> runningCalls = client.dispatcher().runningCalls();
            LogUtil.warn("tag", "cancelTag tag===" + tag);
            LogUtil.warn("tag", "cancelTag queuedLists个数===" + queuedCalls.size());
            LogUtil.warn("tag", "cancelTag runningLists个数===" + runningCalls.size());

            // Both waiting and in-flight calls are scanned, so a match is cancelled at whichever
            // stage it has reached; pendingRequests is not touched here.
            for (Call call : queuedCalls) {
                if (tag.equals(call.request().tag())) {
                    LogUtil.warn("tag", "cancel url---" + call.request().url());
                    //通过调用call的cancel方法，可以取消正在执行的http请求
                    call.cancel();
                }
            }

            for (Call call : runningCalls) {
                if (tag.equals(call.request().tag())) {
                    LogUtil.warn("tag", "cancel url---" + call.request().url());
                    call.cancel();
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only when the back key is released, so one press triggers this once. It cancels
        // every loading-request, not just the one tied to the visible dialog, and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.loadingDialog != null) {
                this.loadingDialog.setCancelable(true);
            }

            this.cancelForegroundRequests();
            this.dismissLoading();
            return true;
        }
        return false;
    }

    public void setTag(Object tag) {
        // Applies to requests built after this call; requests already sent keep their old tag.
        this.tag = tag;
    }

    /**
     * Carries results from OkHttp's worker thread to the main looper: code 0 calls onResult, 1
     * calls onFailure and 2 calls onCancel, each with the message text.
     */
    private static class CallbackHandler extends Handler {
        private WeakReference<ResultCallback> callbackRef;

        private CallbackHandler(ResultCallback callback) {
            super(Looper.getMainLooper());
            // The weak reference means a pending reply does not keep the callback from being
            // collected; once it is collected, the message is ignored.
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResultCallback responseCallback = this.callbackRef.get();
            if (responseCallback != null) {
                switch (msg.what) {
                    case 0:
                        responseCallback.onResult((String) msg.obj);
                        break;
                    case 1:
                        responseCallback.onFailure((String) msg.obj);
                        break;
                    case 2:
                        responseCallback.onCancel();
                }

            }
        }
    }

    /**
     * Pairs an OkHttp call with whether it showed the loading dialog; cancelForegroundRequests
     * uses the call to cancel it.
     */
    private class RequestCall {
        private Call call;
        private boolean cancelable;

        public RequestCall(Call call, boolean cancelable) {
            this.call = call;
            this.cancelable = cancelable;
        }

        public Call getCall() {
            return call;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }

    /**
     * Accepts a server only if three checks pass, in this order: the leaf key is RSA and authType
     * is non-null; every platform default trust manager accepts the chain; and some certificate's
     * issuer name contains a fixed root-CA name.
     */
    private static class DigiCertTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A null or empty chain is rejected with IllegalArgumentException rather than
            // CertificateException.
            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }
            if (chain.length <=0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            // Only chain[0], the server's own certificate, is checked for an RSA key.
            if (authType == null || !"RSA".equalsIgnoreCase(chain[0].getPublicKey().getAlgorithm())) {
                throw new CertificateException("checkServerTrusted: server key is not RSA");
            }

            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                // A null KeyStore makes the factory use the system's default trusted CAs; any
                // failure from them is rethrown as CertificateException.
                tmf.init((KeyStore) null);

                for (TrustManager trustManager:tmf.getTrustManagers()) {
                    ((X509TrustManager)trustManager).checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }

            boolean trusted = false;
            // The issuer name is matched by substring, and any certificate in the chain may supply
            // it.
            for (X509Certificate x509 : chain) {
                if (x509.getIssuerDN().getName().contains("DigiCert Global Root CA")) {
                    trusted = true;
                    break;
                }
            }
            if (! trusted) {
                throw new CertificateException("checkServerTrusted: not trusted cert root CN!");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
