/*
 * Checks the screens' behaviour outside the payment flows. It covers what the home and pay-channel
 * bridges return, how their back key follows the page history, how PayByWebActivity posts the bank
 * form and hands back its result, and how the wallet and bank-app screens open a link or take the
 * returning one. PostingWebView records each postUrl into static fields, so each bankPage call
 * replaces the previous post. Tests read it right after building a screen.
 */
package com.welmenix.pbpspay.activity;

import static com.welmenix.pbpspay.TestPages.call;
import static com.welmenix.pbpspay.TestPages.channel;
import static com.welmenix.pbpspay.TestPages.home;
import static com.welmenix.pbpspay.TestPages.page;
import static com.welmenix.pbpspay.TestPages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.bean.PayHtmlBean;
import com.welmenix.pbpspay.bean.ProcessRequestResponse;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.common.BPayFeeHlper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * Installs PostingWebView for every WebView built in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.PostingWebView.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what a WebView posts, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so these fields outlive the WebView and hold only the most recent post.
         */
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            // The body is decoded as UTF-8 so tests can search its percent-encoded text.
            body = new String(postData, StandardCharsets.UTF_8);
        }
    }



    private static void back(Activity screen) {
        // Sends a back key-down straight to onKeyDown, as a press would.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Appends the URLs to the shadow history. Entries from earlier calls stay, and the last URL
     * pushed is the current page. canGoBack is true only when two or more URLs are passed.
     */
    private static void history(Activity screen, String... urls) {
        for (String url : urls) {
            shadowOf(webView(screen)).pushEntryToHistory(url);
        }
        shadowOf(webView(screen)).setCanGoBack(urls.length > 1);
    }

    @Test
    public void homeAnswersItsPage() throws Exception {
        Activity home = home();
        assertEquals(AppConfig.H5_BASE_URL + "/#/CustomHome", page(home));
        assertFalse(webView(home).getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView(home).getSettings().getMixedContentMode());
        JSONObject login = new JSONObject((String) call(home, "postLoginPrama"));
        assertEquals("13800000000", login.getString("phoneNo"));
        assertEquals("AC1", login.getString("authCode"));
        assertEquals(AppConfig.wxAppId, login.getString("wxAppId"));
        assertEquals(AppConfig.getVersion(), login.getString("version"));
        assertTrue(login.has("statusHeight"));
        assertEquals("dev", call(home, "postEnv"));
        assertEquals("1", call(home, "canShowRecord"));
        assertEquals("", call(home, "getPayInfo"));
        call(home, "updatePayRes", "1");
        assertTrue(home.isFinishing());

        // A fresh screen is needed because updatePayRes already finished the first one.
        Activity other = home();
        call(other, "exitAction");
        assertTrue(other.isFinishing());
    }

    @Test
    public void forceLogoutClearsTheSessionAndCloses() {
        // commit writes synchronously, so the values are stored before the screen starts.
        app.getSharedPreferences("spInfo", Context.MODE_PRIVATE).edit().putString("cookie", "c=1").putString("uid", "U1").commit();
        Activity home = home();
        call(home, "forceLogout", "登录已失效");
        assertEquals("", app.getSharedPreferences("spInfo", Context.MODE_PRIVATE).getString("cookie", ""));
        assertEquals("", app.getSharedPreferences("spInfo", Context.MODE_PRIVATE).getString("uid", ""));
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeBackKeyFollowsThePage() {
        Activity home = home();
        history(home, "http://h5/#/A", "http://h5/#/B");
        back(home);
        // getGoBackInvocations counts goBack calls, so 1 shows this press went back once.
        assertEquals(1, shadowOf(webView(home)).getGoBackInvocations());

        history(home, "http://h5/#/A", "http://h5/#/PartyRecordDetails");
        back(home);
        assertEquals("javascript:window.AgentHandler.callAgentHandler('goToBack')", page(home));
        assertFalse(home.isFinishing());

        history(home, "http://h5/#/A", "http://h5/#/ModuleHomePage");
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void payChannelAnswersItsPageAndHandsTheResultOn() throws Exception {
        Activity channel = channel();
        assertEquals(AppConfig.H5_BASE_URL + "/sdkallpayh5/#/AllPayChannel", page(channel));
        assertEquals("", call(channel, "postEnv"));
        JSONObject login = new JSONObject((String) call(channel, "postLoginPrama"));
        assertEquals("13800000000", login.getString("userFlags"));
        assertEquals("TK1", login.getString("thdid"));
        assertEquals("AU1", login.getString("auth"));
        assertEquals(AppConfig.getVersion(), login.getString("version"));

        // A one-slot array lets the lambda record what the static BPayFeeHlper.payResListener is
        // handed.
        String[] handed = new String[1];
        BPayFeeHlper.payResListener = msg -> handed[0] = msg;
        call(channel, "exitAction");
        assertTrue(channel.isFinishing());
        // exitAction finishes without passing anything on; updatePayRes passes its argument
        // through unchanged.
        assertNull(handed[0]);

        call(channel(), "updatePayRes", "{\"state\":\"1\"}");
        assertEquals("{\"state\":\"1\"}", handed[0]);

        Activity out = channel();
        call(out, "forceLogout", "请重新登录");
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(out.isFinishing());
    }

    @Test
    public void payChannelBackKeyFollowsThePage() {
        Activity channel = channel();
        history(channel, "http://h5/#/A", "http://h5/#/PayFessVoucher");
        back(channel);
        assertEquals("javascript:window.AgentHandler.callAgentHandler('goToBack')", page(channel));

        history(channel, "http://h5/#/A", "http://h5/#/B");
        back(channel);
        // History now holds four entries, and B, the last one pushed, decides what back does.
        assertEquals(1, shadowOf(webView(channel)).getGoBackInvocations());
        assertFalse(channel.isFinishing());

        history(channel, "http://h5/#/A", "http://h5/#/PayPartyFee");
        back(channel);
        assertTrue(channel.isFinishing());
    }

    /**
     * Builds PayByWebActivity with a bundle shaped like the one toPay A sends, varying only the
     * order note. signData is 80 S followed by +T, 82 characters in all.
     */
    private Activity bankPage(String note) {
        PayHtmlBean order = new PayHtmlBean();
        order.setAction("http://127.0.0.1/bank/pay");
        order.setOrderNo("NO1");
        order.setOrderUrl("http://127.0.0.1/bank/done");
        order.setOrderNote(note);
        order.setSignData("S".repeat(80) + "+T");
        ProcessRequestResponse response = new ProcessRequestResponse();
        response.setOtherInfo(order);
        Bundle bundle = new Bundle();
        bundle.putSerializable("processRequestResponse", response);
        return Robolectric.buildActivity(PayByWebActivity.class,
                new Intent(app, PayByWebActivity.class).putExtra("bundle", bundle)).setup().get();
    }

    @Test
    public void bankPagePostsTheOrderAndEndsAtTheOrderUrl() {
        // An empty note still appears in the body as orderNote= between ampersands.
        bankPage("");
        assertTrue(PostingWebView.body.contains("&orderNote=&"));
        Activity page = bankPage("党费 1月");
        assertEquals("http://127.0.0.1/bank/pay", PostingWebView.url);
        assertTrue(PostingWebView.body.contains("orderNo=NO1&"));
        // The note is URL-encoded as UTF-8 bytes, with the space written as +.
        assertTrue(PostingWebView.body.contains("orderNote=%E5%85%9A%E8%B4%B9+1%E6%9C%88&"));
        // signData is broken with CRLF after 76 characters, and the CRLF appears unencoded while +
        // becomes %2B. The 82 characters therefore give 76 S, CRLF, then SSSS%2BT.
        assertTrue(PostingWebView.body.contains("signData=" + "S".repeat(76) + "\r\nSSSS%2BT&"));

        WebView web = page.findViewById(R.id.pay_web);
        // Loading the orderUrl as a resource ends the page with result code 100, activityType
        // success and orderNo NO1.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://127.0.0.1/bank/done");
        assertTrue(page.isFinishing());
        assertEquals(100, shadowOf(page).getResultCode());
        assertEquals("success", shadowOf(page).getResultIntent().getStringExtra("activityType"));
        assertEquals("NO1", shadowOf(page).getResultIntent().getStringExtra("orderNo"));
    }

    @Test
    public void bankPageBackAsksBeforeGivingUp() {
        Activity page = bankPage("党费 1月");
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue).performClick();
        // Continue only closes the dialog, and the page stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());

        page.onBackPressed();
        // Give up finishes the page with activityType nopay.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_give_up).performClick();
        assertTrue(page.isFinishing());
        assertEquals("nopay", shadowOf(page).getResultIntent().getStringExtra("activityType"));
    }

    @Test
    public void walletScreensOpenTheAppOrTakeItsAnswer() throws Exception {
        Activity opener = Robolectric.buildActivity(PayUniWalletActivity.class,
                new Intent(app, PayUniWalletActivity.class).putExtra("Url", "dcep://uniwallet/pay?x=1")).setup().get();
        // PayUniWalletActivity starts the Url as a link, then sets result 111 and finishes.
        assertEquals("dcep://uniwallet/pay?x=1", shadowOf(opener).getNextStartedActivity().getDataString());
        assertEquals(111, shadowOf(opener).getResultCode());
        assertTrue(opener.isFinishing());

        Activity empty = Robolectric.buildActivity(PayBocMobActivity.class,
                new Intent(app, PayBocMobActivity.class).putExtra("Url", "")).setup().get();
        // An empty Url starts nothing and just finishes the screen.
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());

        // checkActivities makes starting a link with no resolving activity throw, so the screen
        // shows the not-installed toast. It is switched off again for the rest of the test.
        shadowOf(app).checkActivities(true);
        Activity noApp = Robolectric.buildActivity(PayUniWalletActivity.class,
                new Intent(app, PayUniWalletActivity.class).putExtra("Url", "dcep://uniwallet/pay?x=2")).setup().get();
        assertEquals("APP未安装", ShadowToast.getTextOfLatestToast());
        assertTrue(noApp.isFinishing());
        shadowOf(app).checkActivities(false);

        Activity home = home();
        // The home screen starts an X1 payment before the return link arrives. After the looper
        // runs, its page shows payResult YES.
        call(home, "toPay", "X1", "{\"Xvalue\":\"V1\"}");
        // A returning link with procSts 0000 is broadcast with action PayUniWalletReturn.
        Robolectric.buildActivity(PayUniWalletActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pbpsmad://pull.pbpsd.uniwallet/mobile?procSts=0000"))).setup();
        assertEquals("PayUniWalletReturn", shadowOf(app).getBroadcastIntents().get(0).getAction());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(home).contains("\"payResult\":\"YES\""));

        Robolectric.buildActivity(PayBocMobActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pbpsmad://pull.pbpsd.bocmobile/mobile?payResult=U"))).setup();
        assertEquals("U", app.getSharedPreferences("spInfo", Context.MODE_PRIVATE).getString("bocmobileResult", ""));
    }
}
