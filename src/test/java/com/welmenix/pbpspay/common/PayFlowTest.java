package com.welmenix.pbpspay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmenix.pbpspay.activity.CustomHomeWebActivity;
import com.welmenix.pbpspay.activity.PayChannelWebActivity;
import com.welmenix.pbpspay.bean.SDKInfoCriteria;
import com.welmenix.pbpspay.mvp.view.PayView;
import com.welmenix.pbpspay.network.HttpManager;
import com.welmenix.pbpspay.network.HttpManagerTest;
import com.welmenix.pbpspay.presenter.impl.PayPresenter2;
import com.welmenix.pbpspay.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private final PayServer server = new PayServer();
    private CustomHomeWebActivity home;

    @Before
    public void setUp() throws Exception {
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.start(0);
        HttpManagerTest.resetHttpManager();
        SDKInfoCriteria info = new SDKInfoCriteria();
        info.setPhoneNo("13800000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomHomeWebActivity.class)
                .putExtra("info", info);
        home = Robolectric.buildActivity(CustomHomeWebActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        HttpManagerTest.resetHttpManager();
    }

    /** Idles the main looper until the value is there (at most about 10 s). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < 200 && (result == null || Boolean.FALSE.equals(result)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            result = value.get();
        }
        return result;
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void callBridge(Activity activity, String method, String arg) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    @Test
    public void feeFlowOpensPayChannelAndReturnsAfterPay() throws Exception {
        callBridge(home, "getPayToken", "{\"thdid\":\"T9\"}");
        Intent started = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(PayChannelWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("TK1", started.getStringExtra("token"));
        assertEquals("AU1", started.getStringExtra("auth"));
        assertTrue(started.getStringExtra("payInfo").contains("13800000000"));

        PayChannelWebActivity channel = Robolectric.buildActivity(PayChannelWebActivity.class, started).setup().get();
        callBridge(channel, "updatePayRes", "{\"state\":\"1\"}");
        assertTrue(channel.isFinishing());
        assertEquals("javascript:window.AgentHandler.callAgentHandler('AfterPay',1)",
                shadowOf(webView(home)).getLastLoadedUrl());
    }

    @Test
    public void weChatOrderPaidEndsInPayResultYes() throws Exception {
        String page = shadowOf(webView(home)).getLastLoadedUrl();
        new PayPresenter2<PayView>(home).requestPayStatus("WX-UNPAID");
        assertTrue(await(() -> server.lastHeaders != null && !pending()));
        assertEquals(page, shadowOf(webView(home)).getLastLoadedUrl());

        server.markPaid("WX-PAID");
        new PayPresenter2<PayView>(home).requestPayStatus("WX-PAID");
        String url = await(() -> shadowOf(webView(home)).getLastLoadedUrl().contains("PayResult")
                ? shadowOf(webView(home)).getLastLoadedUrl() : null);
        assertNotNull(url);
        assertTrue(url, url.contains("\"payResult\":\"YES\""));
    }

    /** Whether HttpManager still waits for an answer. */
    private static boolean pending() {
        try {
            Field field = HttpManager.class.getDeclaredField("pendingRequests");
            field.setAccessible(true);
            return !((Map<?, ?>) field.get(HttpManager.getInstance())).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
