/*
 * Drives the home and pay-channel screens the way their H5 page does: it calls the "android"
 * bridge through TestPages and checks which screen or app each payment type opens, and which
 * javascript PayResult call each answer produces. Many tests loop over both screens, because the
 * two share the same payment flows. Installed apps and permissions are faked through Robolectric
 * shadows. Answers come in through receiveResult or a returning link, and asynchronous results are
 * awaited with idleUntil. The order-status test runs a local PayServer and swaps
 * AppConfig.BASE_URL to it for its duration.
 */
package com.welmenix.pbpspay.activity;

import static com.welmenix.pbpspay.TestPages.call;
import static com.welmenix.pbpspay.TestPages.channel;
import static com.welmenix.pbpspay.TestPages.home;
import static com.welmenix.pbpspay.TestPages.idleUntil;
import static com.welmenix.pbpspay.TestPages.page;
import static com.welmenix.pbpspay.TestPages.pending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.alipay.sdk.app.PayTask;
import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.bean.ProcessRequestResponse;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.network.HttpManagerTest;
import com.welmenix.pbpspay.stub.PayServer;
import com.welmenix.pbpspay.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Installs Gallery in place of MediaStore.Images.Media for every test in this class, so the save
 * and share flows get a URI back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayThroughAppsTest.Gallery.class)
public class PayThroughAppsTest {
    /** The device's gallery, which Robolectric's MediaStore can't decode into on SDK 35. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Stores nothing and returns a content URI that ends in the name it was given.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            return "content://media/external/images/media/" + name;
        }
    }

    /**
     * A bank order for payment type A. Its param P1 is appended to an installed bank app's link.
     * When no bank app is installed, action, signData and orderNo travel to PayByWebActivity
     * instead.
     */
    private static final String BANK = "{\"ID\":\"F1\",\"param\":\"P1\",\"signData\":\"SIG\",\"orderNo\":\"NO1\","
            + "\"orderUrl\":\"http://127.0.0.1/done\",\"orderAmount\":\"1.00\",\"payType\":\"1\","
            + "\"action\":\"http://127.0.0.1/bank\",\"curCode\":\"001\",\"merchantNo\":\"M1\"}";
    /**
     * An order for type C whose fields are expected one by one in the pay request intent.
     * out_trade_no WX1 is the order whose status the local server is told to report.
     */
    private static final String WX = "{\"partnerid\":\"PA\",\"prepayid\":\"PR\",\"noncestr\":\"NC\","
            + "\"timestamp\":\"1700000000\",\"sign\":\"SG\",\"out_trade_no\":\"WX1\"}";
    /**
     * The wallet order for types X, X1 and X2; Xvalue ORDER1 reappears in the link each of them
     * opens.
     */
    private static final String XV = "{\"Xvalue\":\"ORDER1\"}";
    /**
     * Base64 image data that the page passes to savePics and shareImg.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Robolectric's application. Its shadow holds the faked packages, resolve infos, permissions
     * and broadcasts used below.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // setNextResult is static, so a queued PayTask answer would otherwise carry over into the
        // next test.
        PayTask.setNextResult(null, null);
    }



    /**
     * Builds the javascript the screen is expected to load for a PayResult. For example,
     * result("A","YES","") gives
     * callAgentHandler('PayResult',{"payType":"A","payResult":"YES","otherInfo":""}).
     */
    private static String result(String type, String result, String other) {
        return "javascript:window.AgentHandler.callAgentHandler('PayResult',{\"payType\":\"" + type
                + "\",\"payResult\":\"" + result + "\",\"otherInfo\":\"" + other + "\"})";
    }

    /**
     * Registers a fake activity under com.other.app that resolves ACTION_VIEW for exactly this
     * URI. The string must match the link the screen resolves, prefix and trailing "param="
     * included.
     */
    private void installApp(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.other.app";
        info.activityInfo.name = "com.other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Adds a com.tencent.mm package to the shadow PackageManager, so the screens find that app
     * installed.
     */
    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /**
     * Pops the next activity started for a result, so each call consumes one start and a second
     * call sees the following one.
     */
    private IntentForResult started(Activity screen) {
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void bankAppInstalledOpensItAndItsAnswerReachesThePage() {
        installApp("bocmobile://www.boc.cn/mobile?param=");
        installApp("bankmobile://www.bank.example/mobile?param=");
        String[] links = {"bocmobile://www.boc.cn/mobile?param=P1", "bankmobile://www.bank.example/mobile?param=P1"};
        Activity[] screens = {home(), channel()};
        for (int i = 0; i < 2; i++) {
            call(screens[i], "toPay", "A", BANK);
            IntentForResult boc = started(screens[i]);
            assertEquals(PayBocMobActivity.class.getName(), boc.intent.getComponent().getClassName());
            assertEquals(links[i], boc.intent.getStringExtra("Url"));
            // A returning link with payResult=Y is taken in before the result arrives. ScreensTest
            // shows PayBocMobActivity storing such a value under bocmobileResult, and the YES
            // asserted below depends on it.
            Robolectric.buildActivity(PayBocMobActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("pbpsmad://pull.pbpsd.bocmobile/mobile?payResult=Y"))).setup();
            // Result code 111 with no data: the code the link-opening screens finish with in
            // ScreensTest.
            shadowOf(screens[i]).receiveResult(boc.intent, 111, null);
            assertEquals(result("A", "YES", ""), page(screens[i]));
        }
    }

    @Test
    public void bankAppMissingOpensTheBankPageAndItsAnswerReachesThePage() {
        for (Activity screen : new Activity[]{home(), channel()}) {
            call(screen, "toPay", "A", BANK);
            IntentForResult web = started(screen);
            assertEquals(101, web.requestCode);
            assertEquals(PayByWebActivity.class.getName(), web.intent.getComponent().getClassName());
            assertEquals("NO1", web.intent.getStringExtra("orderNo"));
            Bundle bundle = web.intent.getBundleExtra("bundle");
            ProcessRequestResponse order = (ProcessRequestResponse) bundle.getSerializable("processRequestResponse");
            assertEquals("http://127.0.0.1/bank", order.getOtherInfo().getAction());
            assertEquals("SIG", order.getOtherInfo().getSignData());
            // Result code 100 with activityType success maps to YES, and nopay maps to GiveUp. 100
            // is the code PayByWebActivity returns in ScreensTest.
            shadowOf(screen).receiveResult(web.intent, 100, new Intent().putExtra("activityType", "success"));
            assertEquals(result("A", "YES", ""), page(screen));
            shadowOf(screen).receiveResult(web.intent, 100, new Intent().putExtra("activityType", "nopay"));
            assertEquals(result("A", "GiveUp", ""), page(screen));
        }
    }

    @Test
    public void alipayAnswerDecidesThePayResult() throws Exception {
        for (Activity screen : new Activity[]{home(), channel()}) {
            // Each case is {queued PayTask status, expected payload}. A null payload means a NO
            // result whose otherInfo is the status. With 9000, the queued answer {"code":"10000"}
            // is passed through as otherInfo. With nothing queued, the test expects otherInfo
            // 6001.
            String[][] cases = {{"9000", "{payType:'B',payResult:'YES',otherInfo:{\"code\":\"10000\"}}"},
                    {"6001", null}, {"4000", null}, {null, null}};
            for (String[] c : cases) {
                // A null status queues nothing for PayTask.
                if (c[0] != null) {
                    PayTask.setNextResult(c[0], "{\"code\":\"10000\"}");
                }
                call(screen, "toPay", "B", "\"app_id=1&biz_content=x\"");
                String want = c[1] != null ? "javascript:window.AgentHandler.callAgentHandler('PayResult'," + c[1] + ")"
                        : result("B", "NO", c[0] == null ? "6001" : c[0]);
                // The result arrives asynchronously, so idleUntil keeps running the looper for up
                // to about 10 s. It returns quietly on timeout, which is why assertEquals follows.
                idleUntil(() -> want.equals(page(screen)));
                assertEquals(want, page(screen));
            }
        }
    }

    @Test
    public void weChatMissingIsSaid() {
        for (Activity screen : new Activity[]{home(), channel()}) {
            call(screen, "toPay", "C", WX);
            assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void weChatGetsThePayReqAndThePaidOrderReachesThePage() throws Exception {
        PayServer server = new PayServer();
        String base = AppConfig.BASE_URL;
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.start(0);
        try {
            // Resets the HttpManager singleton after BASE_URL has changed and before any screen
            // sends a request.
            HttpManagerTest.resetHttpManager();
            installWeChat();
            for (boolean onHome : new boolean[]{true, false}) {
                // Each round starts with WX1 at status 0, under which no PayResult is sent. This
                // keeps the first round's payment from answering the second screen.
                server.markStatus("WX1", "0");
                Activity screen = onHome ? home() : channel();
                call(screen, "toPay", "C", WX);
                // The pay request goes to the com.tencent.mm package as a started intent with type
                // 5. It carries appId, the order's fields and packageValue Sign=WXPay.
                Intent req = shadowOf(screen).getNextStartedActivity();
                assertEquals("com.tencent.mm", req.getPackage());
                assertEquals(5, req.getIntExtra("type", 0));
                assertEquals(AppConfig.wxAppId, req.getStringExtra("appId"));
                assertEquals("PA", req.getStringExtra("partnerId"));
                assertEquals("PR", req.getStringExtra("prepayId"));
                assertEquals("NC", req.getStringExtra("nonceStr"));
                assertEquals("1700000000", req.getStringExtra("timeStamp"));
                assertEquals("Sign=WXPay", req.getStringExtra("packageValue"));
                assertEquals("SG", req.getStringExtra("sign"));
                // Waits until HttpManager has no request pending, so the first status query has
                // been answered before the page is checked for the absence of a result.
                idleUntil(() -> !pending());
                assertFalse(page(screen).contains("PayResult"));
                server.markPaid("WX1");
                // Advances the main looper clock by 5 s, so any status check scheduled within that
                // time runs after the order is marked paid. idleUntil then waits for its network
                // answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                idleUntil(() -> page(screen).contains("PayResult"));
                assertEquals(result("C", "YES", ""), page(screen));
            }
        } finally {
            AppConfig.BASE_URL = base;
            server.stop();
        }
    }

    @Test
    public void xWalletOpenedForResultAndItsAnswerDecides() {
        for (Activity screen : new Activity[]{home(), channel()}) {
            call(screen, "toPay", "X", XV);
            IntentForResult wallet = started(screen);
            assertEquals(2019, wallet.requestCode);
            assertEquals(Intent.ACTION_VIEW, wallet.intent.getAction());
            assertEquals("ORDER1", wallet.intent.getData().getQueryParameter("orderValue"));
            shadowOf(screen).receiveResult(wallet.intent, 2019, new Intent().putExtra("payStatus", "03"));
            assertEquals(result("X", "YES", ""), page(screen));
            shadowOf(screen).receiveResult(wallet.intent, 2019, new Intent().putExtra("payStatus", "02"));
            assertEquals(result("X", "NO", ""), page(screen));
            // A null result intent, with no payStatus at all, still yields a NO result.
            shadowOf(screen).receiveResult(wallet.intent, 2019, null);
            assertEquals(result("X", "NO", ""), page(screen));
        }
    }

    @Test
    public void uniWalletMissingIsSaidOrOffersTheDownload() {
        Activity home = home();
        for (String type : new String[]{"X1", "X2"}) {
            call(home, "toPay", type, XV);
            assertEquals("APP未安装", ShadowToast.getTextOfLatestToast());
        }
        Activity channel = channel();
        call(channel, "toPay", "X2", XV);
        // Nothing starts until the dialog is confirmed.
        assertNull(shadowOf(channel).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_bocop_dialog_btn_confirm).performClick();
        Intent download = shadowOf(channel).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(AppConfig.UNIWALLET_DOWNLOAD_URL, download.getDataString());
    }

    @Test
    public void uniWalletInstalledOpensItWithTheLink() {
        installApp("dcep://uniwallet/pay?");
        for (Activity screen : new Activity[]{home(), channel()}) {
            call(screen, "toPay", "X1", XV);
            IntentForResult x1 = started(screen);
            assertEquals(PayUniWalletActivity.class.getName(), x1.intent.getComponent().getClassName());
            assertEquals("dcep://uniwallet/pay?schema=pbpsmad://pull.pbpsd.uniwallet/mobile?&ORDER1",
                    x1.intent.getStringExtra("Url"));
            // started pops the X2 start here, since the X1 start was already taken above.
            call(screen, "toPay", "X2", XV);
            assertEquals("dcep://uniwallet/unipay?sourceApplication=pbpsmad%3A%2F%2Fpull.pbpsd.uniwallet%2Fmobile"
                    + "&context=ORDER1", started(screen).intent.getStringExtra("Url"));
        }
    }

    @Test
    public void withoutNetworkTheSwitchDialogComesFirst() {
        installWeChat();
        installApp("dcep://uniwallet/pay?");
        Activity[] screens = {home(), channel()};
        // The network is removed after the screens are built, so only the toPay calls run without
        // it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Activity screen : screens) {
            for (String[] c : new String[][]{{"C", WX}, {"X", XV}, {"X1", XV}, {"X2", XV}}) {
                call(screen, "toPay", c[0], c[1]);
                assertNull(c[0], shadowOf(screen).getNextStartedActivity());
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(c[0], dialog.isShowing());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Runs what the button click posted to the main looper before the start is
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                assertNotNull(c[0], shadowOf(screen).getNextStartedActivity());
            }
        }
    }

    /**
     * Calls a mini-program bridge method and pops the launch intent. Every launch is checked for
     * type 19 and the userName YOUR_MINI_PROGRAM_ID.
     */
    private static Intent launch(Activity screen, String method, Object... args) {
        call(screen, method, args);
        Intent req = shadowOf(screen).getNextStartedActivity();
        assertEquals(19, req.getIntExtra("type", 0));
        assertEquals("YOUR_MINI_PROGRAM_ID", req.getStringExtra("userName"));
        return req;
    }

    /**
     * The expected path embeds routerInfo through JSONObject.toString and is compared as a whole
     * string, so the expected object's keys must be put in the same order the screen uses.
     */
    private static void assertLaunch(Intent req, JSONObject routerInfo, int type) {
        assertEquals("pages/index/index?routerInfo=" + routerInfo, req.getStringExtra("path"));
        assertEquals(type, req.getIntExtra("miniprogramType", -1));
    }

    @Test
    public void miniProgramsAreLaunchedWithTheirPath() throws Exception {
        installWeChat();
        Activity home = home();
        String body = "{\"fee\":\"10\"}";
        assertLaunch(launch(home, "jumpFXMiniProgram", body), new JSONObject().put("payInfo", body)
                .put("phone", "13800000000").put("routerPage", "payment"), 2);
        assertLaunch(launch(home, "jumpFXMiniProgramPayForOther", body), new JSONObject().put("payInfo", body)
                .put("phone", "13800000000").put("routerPage", "paymentForOther"), 2);
        Activity channel = channel();
        // With no arguments, call looks up the zero-parameter bridge method.
        assertLaunch(launch(channel, "jumpFXMiniProgram"), new JSONObject().put("routerPage", "partyHome"), 2);
        assertLaunch(launch(channel, "jumpFXMiniProgramCashier", body),
                new JSONObject().put("payInfo", body).put("routerPage", "Cashier"), 2);
    }

    @Test
    public void miniProgramReturnReachesTheHomeAndPayChannelPages() {
        Activity home = home();
        Activity channel = channel();
        Intent back = new Intent(app, WXEntryActivity.class).putExtra("type", 19)
                .putExtra("extMsg", "Cashier={\"payResult\":\"YES\"}");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, back).setup().get();
        assertTrue(entry.isFinishing());
        // The completion calls reach the two screens only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.AgentHandler.callAgentHandler('wechatCashierCompletion',{\"payResult\":\"YES\"})",
                page(channel));
        assertEquals("javascript:window.AgentHandler.callAgentHandler('wechatPayCompletion',)", page(home));
    }

    @Test
    public void savePicsSavesWithPermissionElseAsksForIt() {
        Activity home = home();
        call(home, "savePics", PNG);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, home.getCacheDir().list((d, n) -> n.endsWith("_proof.png")).length);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(home, "savePics", PNG);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, home.getCacheDir().list((d, n) -> n.endsWith("_proof.png")).length);
    }

    @Test
    public void permissionAnswerGoesOnAsTheCodeHasIt() {
        Activity home = home();
        call(home, "shareImg", PNG);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(21, asked.requestCode);
        // The request is answered by calling onRequestPermissionsResult directly, because
        // Robolectric shows no system permission dialog.
        home.onRequestPermissionsResult(21, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("存储权限未开启，无法分享", ShadowToast.getTextOfLatestToast());
        call(home, "shareImg", PNG);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().endsWith("权限管理中手动给予权限。"));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        // The permission is granted in the shadow first, so the screen's own permission check
        // agrees with the GRANTED answer that follows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(21, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The share dialog is recognised by its ll2fiends view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll2fiends));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertShared(Activity screen, String ui) {
        // Checks for an ACTION_SEND aimed at the com.tencent.mm component of the given UI class,
        // with an EXTRA_STREAM file.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools." + ui, send.getComponent().flattenToString());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // File.length is 0 for a missing file, so this also shows the image was written where the
        // URI points.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void shareImgSharesTheSavedImageToFriendsOrMoments() {
        installWeChat();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home();
        call(home, "shareImg", PNG);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll2fiends).performClick();
        assertShared(home, "ShareImgUI");
        call(home, "shareImg", PNG);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll2moments).performClick();
        assertShared(home, "ShareToTimeLineUI");
        // An Integer argument makes TestPages.call look up shareImg(String, int) instead of the
        // one-argument form.
        call(home, "shareImg", PNG, 1);
        assertShared(home, "ShareImgUI");
        call(home, "shareImg", PNG, 2);
        assertShared(home, "ShareToTimeLineUI");
    }
}
