// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.openapi.WXAPIFactory: like the SDK, the IWXAPI it makes
// hands requests to the WeChat app (package com.tencent.mm) as an Intent whose extras are the request's
// Bundle, and reads WeChat's answers from the extras of the Intent WeChat opens the app with.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.REQUEST";

    /**
     * appId and checkSignature are ignored here, while the OpenSDK's factory keeps the app id and
     * can check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context);
    }

    private static class WXApiImpl implements IWXAPI {
        private final Context context;

        WXApiImpl(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWeChatInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWeChatInstalled()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getExtras() == null || handler == null) {
                return false;
            }
            int type = intent.getIntExtra("type", 0);
            // Only mini-program answers reach the handler. A WeChat Pay answer gives false here,
            // while the OpenSDK hands it on as a PayResp.
            if (type == WXLaunchMiniProgram.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                handler.onResp(new WXLaunchMiniProgram.Resp(intent.getExtras()));
                return true;
            }
            return false;
        }

        private boolean isWeChatInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
