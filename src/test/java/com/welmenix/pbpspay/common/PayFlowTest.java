/*
 * Drives the payment screens end to end against a local PayServer. Each test points
 * AppConfig.BASE_URL at the server's port, clears the HttpManager singleton and opens the home web
 * page through TestPages. Page bridge calls such as getPayToken and updatePayRes are fired with
 * TestPages.call. Results are read from started intents, toasts and the URL the home page last
 * loaded. The WeChat tests call PayPresenter2.requestPayStatus directly and move the paused main
 * looper's clock on, so that its repeated order queries fall due.
 */
package com.welmenix.pbpspay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.welmenix.pbpspay.TestPages;
import com.welmenix.pbpspay.activity.CustomHomeWebActivity;
import com.welmenix.pbpspay.activity.PayChannelWebActivity;
import com.welmenix.pbpspay.mvp.view.PayView;
import com.welmenix.pbpspay.network.HttpManagerTest;
import com.welmenix.pbpspay.presenter.impl.PayPresenter2;
import com.welmenix.pbpspay.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private final PayServer server = new PayServer();
    private CustomHomeWebActivity home;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the server take any free port, so the base URL is built from the port it
        // returns.
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.start(0);
        HttpManagerTest.resetHttpManager();
        home = TestPages.home();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Reset again after the server stops, so the next test or test class builds a fresh
        // HttpManager rather than reusing this one.
        HttpManagerTest.resetHttpManager();
    }

    @Test
    public void feeFlowOpensPayChannelAndReturnsAfterPay() throws Exception {
        TestPages.call(home, "getPayToken", "{\"thdid\":\"T9\"}");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes that intent from the queue.
        TestPages.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(PayChannelWebActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("TK1", started[0].getStringExtra("token"));
        assertEquals("AU1", started[0].getStringExtra("auth"));
        assertTrue(started[0].getStringExtra("payInfo").contains("13800000000"));

        PayChannelWebActivity channel = Robolectric.buildActivity(PayChannelWebActivity.class, started[0]).setup().get();
        TestPages.call(channel, "updatePayRes", "{\"state\":\"1\"}");
        assertTrue(channel.isFinishing());
        // A pay result with state 1 must finish the channel screen and make the home page run its
        // AfterPay handler with 1.
        assertEquals("javascript:window.AgentHandler.callAgentHandler('AfterPay',1)",
                TestPages.page(home));
    }

    @Test
    public void feeRequestHttpErrorIsShown() throws Exception {
        server.answerNext(503, null, null, 0);
        TestPages.call(home, "getPayToken", "{\"thdid\":\"T9\"}");
        TestPages.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("交易拥挤，请稍后重试", ShadowToast.getTextOfLatestToast());
        // A failed fee request must not open the pay channel.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Lets the next WeChat order query come due; whether it was asked. */
    private boolean askedAgain() throws InterruptedException {
        // Cleared first, so only a query sent during this 5-second step counts.
        server.lastHeaders = null;
        // Moves the paused main looper's clock on by 5 seconds, which runs any query scheduled
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestPages.idleUntil(() -> !TestPages.pending());
        return server.lastHeaders != null;
    }

    @Test
    public void weChatWaitEndsAfterAFewMinutesOrWithItsScreen() throws Exception {
        long start = SystemClock.uptimeMillis();
        new PayPresenter2<PayView>(home).requestPayStatus("WX-WAIT");
        TestPages.idleUntil(() -> !TestPages.pending());
        int asked = 0;
        // Counts queries until a step brings none. The cap of 100 steps bounds the loop at 500
        // seconds of looper time, past the 300-second limit asserted next.
        while (asked < 100 && askedAgain()) {
            asked++;
        }
        long waited = SystemClock.uptimeMillis() - start;
        // Polling must stop between one and five minutes. For example, 20 queries take 21 steps of
        // 5 s (the last with no query), which gives about 105 000 ms.
        assertTrue(waited + " ms", waited >= 60_000 && waited <= 300_000);

        new PayPresenter2<PayView>(home).requestPayStatus("WX-WAIT");
        TestPages.idleUntil(() -> !TestPages.pending());
        // Finishing the screen must stop a poll that is still running before its time is up.
        home.finish();
        assertFalse(askedAgain());
    }

    @Test
    public void weChatOrderPaidEndsInPayResultYes() throws Exception {
        String page = TestPages.page(home);
        new PayPresenter2<PayView>(home).requestPayStatus("WX-UNPAID");
        TestPages.idleUntil(() -> server.lastHeaders != null && !TestPages.pending());
        assertTrue(server.lastHeaders != null && !TestPages.pending());
        // An unpaid answer leaves the page as it was.
        assertEquals(page, TestPages.page(home));

        // From here on the server reports this order as paid, so the first query ends the wait
        // with a PayResult call to the page.
        server.markPaid("WX-PAID");
        new PayPresenter2<PayView>(home).requestPayStatus("WX-PAID");
        TestPages.idleUntil(() -> TestPages.page(home).contains("PayResult"));
        assertTrue(TestPages.page(home).contains("\"payResult\":\"YES\""));
    }
}
