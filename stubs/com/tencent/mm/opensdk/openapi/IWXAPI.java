// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPI: the app's channel to the WeChat app.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to the WeChat app; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);

    /** Turns what WeChat sent back into a response for the handler; false when the intent is not WeChat's answer. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
