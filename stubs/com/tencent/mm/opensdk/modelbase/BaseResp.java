// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseResp: an answer WeChat sends back to the app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public abstract int getType();
}
