/*
 * Starts the local PayServer and RoomServer, points AppConfig.BASE_URL and RoomService.BASE_URL at
 * them, and builds the home screen from a phone number and auth code. It then prints the page the
 * screen loaded and what its bridge's postLoginPrama returns. Both servers are stopped in finally,
 * so they close even when building the screen throws.
 */
package com.welmenix.pbpspay;

import android.content.Intent;

import com.hk.gallara.services.RoomService;
import com.hk.gallara.stub.RoomServer;
import com.welmenix.pbpspay.activity.CustomHomeWebActivity;
import com.welmenix.pbpspay.bean.SDKInfoCriteria;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.stub.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part: starts the server stand-ins on 127.0.0.1, points the settings at them and
 * opens the home screen. Run with {@code mvn -B test -Dtest=AppStart -Dphone=... -DauthCode=...}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        PayServer payServer = new PayServer();
        // The value start returns becomes the port, so each URL can only be set after its server
        // runs.
        AppConfig.BASE_URL = "http://127.0.0.1:" + payServer.start(0);
        RoomService.BASE_URL = "http://127.0.0.1:" + RoomServer.start(0);
        try {
            SDKInfoCriteria info = new SDKInfoCriteria();
            // getProperty falls back to these defaults when -Dphone or -DauthCode is not passed.
            info.setPhoneNo(System.getProperty("phone", "13800000000"));
            info.setAuthCode(System.getProperty("authCode", "000000"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomHomeWebActivity.class);
            intent.putExtra("info", info);
            CustomHomeWebActivity home = Robolectric.buildActivity(CustomHomeWebActivity.class, intent).setup().get();
            System.out.println("page: " + TestPages.page(home));
            System.out.println("postLoginPrama: " + TestPages.call(home, "postLoginPrama"));
        } finally {
            payServer.stop();
            RoomServer.stop();
        }
    }
}
