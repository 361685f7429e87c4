package com.welmenix.pbpspay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmenix.pbpspay.TestPages;
import com.welmenix.pbpspay.activity.CustomHomeWebActivity;
import com.welmenix.pbpspay.activity.PayChannelWebActivity;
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

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private final PayServer server = new PayServer();
    private CustomHomeWebActivity home;

    @Before
    public void setUp() throws Exception {
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.start(0);
        HttpManagerTest.resetHttpManager();
        home = TestPages.home();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        HttpManagerTest.resetHttpManager();
    }

    @Test
    public void feeFlowOpensPayChannelAndReturnsAfterPay() throws Exception {
        TestPages.call(home, "getPayToken", "{\"thdid\":\"T9\"}");
        Intent[] started = new Intent[1];
        TestPages.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(PayChannelWebActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("TK1", started[0].getStringExtra("token"));
        assertEquals("AU1", started[0].getStringExtra("auth"));
        assertTrue(started[0].getStringExtra("payInfo").contains("13800000000"));

        PayChannelWebActivity channel = Robolectric.buildActivity(PayChannelWebActivity.class, started[0]).setup().get();
        TestPages.call(channel, "updatePayRes", "{\"state\":\"1\"}");
        assertTrue(channel.isFinishing());
        assertEquals("javascript:window.AgentHandler.callAgentHandler('AfterPay',1)",
                TestPages.page(home));
    }

    @Test
    public void weChatOrderPaidEndsInPayResultYes() throws Exception {
        String page = TestPages.page(home);
        new PayPresenter2<PayView>(home).requestPayStatus("WX-UNPAID");
        TestPages.idleUntil(() -> server.lastHeaders != null && !pending());
        assertTrue(server.lastHeaders != null && !pending());
        assertEquals(page, TestPages.page(home));

        server.markPaid("WX-PAID");
        new PayPresenter2<PayView>(home).requestPayStatus("WX-PAID");
        TestPages.idleUntil(() -> TestPages.page(home).contains("PayResult"));
        assertTrue(TestPages.page(home).contains("\"payResult\":\"YES\""));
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
