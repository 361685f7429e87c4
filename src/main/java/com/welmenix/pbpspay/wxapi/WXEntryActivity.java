/*
 * Activity the WeChat SDK opens with results: it hands its Intent to IWXAPI, and a mini-program
 * launch response goes out as a "wechatPay" broadcast whose "wechatCashier" extra WXPayBroadCast
 * passes on to onWechatCashierResult.
 */
package com.welmenix.pbpspay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.log.LogUtil;

/**
 * 微信回调入口：小程序返回 App 时，把 extMsg 以 wechatPay 广播（wechatCashier）交给等待的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, false);
        // When the SDK does not handle the Intent no callback follows, so the activity closes
        // itself here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.debug("WXEntry onResp type=" + resp.getType());
        // Type 19 is treated as the mini-program launch response, which is why the cast to
        // WXLaunchMiniProgram.Resp is made only for it.
        if (resp.getType() == 19) {
            String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            Intent intent = new Intent("wechatPay");
            intent.putExtra("wechatCashier", extMsg);
            sendBroadcast(intent);
        }
        // Every response closes this screen, whether or not it broadcast.
        finish();
    }
}
