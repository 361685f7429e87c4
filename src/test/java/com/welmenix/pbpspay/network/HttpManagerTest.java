/*
 * Exercises HttpManager.requestWithOptions against a local PayServer. Each test shapes the
 * server's next answer with answerNext (HTTP status, business code, Set-Cookie value and delay in
 * ms, as used here) or with markPaid. Every request is a payment result query for order A1 sent
 * from a plain activity, and its outcome lands in a Result callback that await polls for. The
 * singleton is dropped by reflection before and after each test, so state kept by one test's
 * instance cannot reach the next; PayFlowTest uses the same reset. Further tests cover the
 * built-in trust manager, session-ending codes, cancellation and the no-network dialog.
 */
package com.welmenix.pbpspay.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.welmenix.pbpspay.activity.OverTimeReasonActivity;
import com.welmenix.pbpspay.bean.BaseResponseBean;
import com.welmenix.pbpspay.bean.QueryPayResultReqBean;
import com.welmenix.pbpspay.bean.QueryPayResultResBean;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * The query endpoint that every request in this class is sent to.
     */
    private static final String URL = "/pay/queryPayResult";
    private final PayServer server = new PayServer();
    private Activity activity;

    /** Records the answer a request gets. */
    static class Result extends ResponseCallback<QueryPayResultResBean> {
        QueryPayResultResBean bean;
        String error;

        Result() {
            super(QueryPayResultResBean.class);
        }

        @Override
        public void onSuccess(QueryPayResultResBean res, String resultJson) {
            bean = res;
        }

        @Override
        public void onError(BaseResponseBean responseError, String resultJson) {
            // A null body is stored as an empty string, so await still sees an answer and stops
            // waiting.
            error = resultJson == null ? "" : resultJson;
        }

        /**
         * Runs main-looper tasks and sleeps 50 ms between tries, at most 200 times. A request
         * therefore gets about 10 seconds before await returns with both fields still null.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 200 && bean == null && error == null; i++) {
                // A callback posted to the paused main looper runs only when the looper is idled.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.start(0);
        resetHttpManager();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetHttpManager();
    }

    /** Drops the HttpManager singleton (its pending calls and dialogs) so that each test starts afresh. */
    public static void resetHttpManager() throws Exception {
        Field instance = HttpManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing null as the target works because the field is static.
        instance.set(null, null);
    }

    private Result request(boolean showLoading, boolean saveCookie) {
        QueryPayResultReqBean bean = new QueryPayResultReqBean();
        bean.setOrderNo("A1");
        Result result = new Result();
        // The arguments after the bean are: show a loading dialog, save the answer's cookie, and
        // the callback.
        HttpManager.getInstance().requestWithOptions(activity, URL, bean, showLoading, saveCookie, result);
        return result;
    }

    @Test
    public void answersReachSuccessOrError() throws Exception {
        server.markPaid("A1");
        QueryPayResultResBean paid = request(false, false).await().bean;
        // A paid order answers with payStatus 1 and echoes the order number.
        assertEquals("1", paid.getPayStatus());
        assertEquals("A1", paid.getOrderNo());

        // An HTTP 200 answer carrying a business code reaches onError with a body that holds the
        // code.
        server.answerNext(200, "MA-123456", null, 0);
        assertTrue(request(false, false).await().error.contains("MA-123456"));
        server.answerNext(502, null, null, 0);
        // HTTP 502 and 503 map to fixed messages: the backend-error text and the busy, retry-later
        // text.
        assertEquals("后台系统异常，请稍后重试", request(false, false).await().error);
        server.answerNext(503, null, null, 0);
        assertEquals("交易拥挤，请稍后重试", request(false, false).await().error);

        Result notJson = new Result();
        // Feeding a body straight to onResult checks that text which is not JSON goes to onError
        // unchanged.
        notJson.onResult("<html>busy</html>");
        assertEquals("<html>busy</html>", notJson.error);
    }

    @Test
    public void trustManagerTakesTheDigiCertRootWhateverTheKeyExchange() throws Exception {
        KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loads the JDK's own root store from java.home, which gives a real DigiCert root without
        // network access.
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            roots.load(in, null);
        }
        X509Certificate root = null;
        for (String alias : Collections.list(roots.aliases())) {
            X509Certificate cert = (X509Certificate) roots.getCertificate(alias);
            // The trailing comma limits the match to a common name of exactly DigiCert Global Root
            // CA, not one that merely starts with it.
            if (cert.getSubjectX500Principal().getName().contains("CN=DigiCert Global Root CA,")) {
                root = cert;
            }
        }
        // Takes the trust manager HttpManager keeps in its trustManager field.
        X509TrustManager trust = ReflectionHelpers.getField(HttpManager.getInstance(), "trustManager");
        for (String authType : new String[]{"RSA", "ECDHE_RSA", "GENERIC"}) {
            // checkServerTrusted throws a CertificateException when it rejects a chain. The test
            // therefore passes only if the root is accepted under all three auth types.
            trust.checkServerTrusted(new X509Certificate[]{root}, authType);
        }
    }

    @Test
    public void sessionFlagsEndSessionOrOpenOverTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cookie and uid are stored before the request goes
        // out.
        app.getSharedPreferences("spInfo", Context.MODE_PRIVATE).edit()
                .putString("cookie", "S=1").putString("uid", "u1").commit();
        server.answerNext(200, "MA-000005", null, 0);
        assertTrue(request(false, false).await().error.contains("MA-000005"));
        // MA-000005 ends the session: the activity finishes and the stored uid is cleared.
        assertTrue(activity.isFinishing());
        assertEquals("", app.getSharedPreferences("spInfo", Context.MODE_PRIVATE).getString("uid", ""));

        server.answerNext(200, "MA-HU0001", null, 0);
        request(false, false).await();
        // The overtime screen is started through the application, so its intent is read from the
        // application's shadow, not the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OverTimeReasonActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void savedCookieIsSentBack() throws Exception {
        // The first answer's Set-Cookie value is saved because saveCookie is true. The second
        // request, made with saveCookie false, must send back only the name=value part, without
        // Path.
        server.answerNext(200, null, "JSESSIONID=abc; Path=/", 0);
        request(false, true).await();
        request(false, false).await();
        assertEquals("JSESSIONID=abc", server.lastHeaders.getFirst("cookie"));
    }

    @Test
    public void loadingShowsWhileRunningAndBackKeyCancels() throws Exception {
        Result result = request(true, false);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        result.await();
        assertFalse(loading.isShowing());

        // A 3000 ms delay keeps the request running long enough to press back while the dialog
        // shows.
        server.answerNext(200, null, null, 3000);
        result = request(true, false);
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // onKey is called directly with an ACTION_UP back key event for the loading dialog.
        HttpManager.getInstance().onKey(loading, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(loading.isShowing());
        // The cancelled call never delivers a bean; await runs until an error arrives or its time
        // runs out.
        assertNull(result.await().bean);
    }

    @Test
    public void cancelByTagCancelsThatTag() throws Exception {
        // The tag is set before the request, so the call made next carries T1.
        HttpManager.getInstance().setTag("T1");
        server.answerNext(200, null, null, 3000);
        Result result = request(false, false);
        HttpManager.getInstance().cancelByTag("T1");
        assertNull(result.await().bean);
        // Cancelling is reported through onError rather than by silence.
        assertTrue(result.error != null);
    }

    @Test
    public void noNetworkShowsDialogAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        request(false, false);
        // No recorded headers shows that nothing reached the server.
        assertNull(server.lastHeaders);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog says the current network is unavailable and asks whether to set up the
        // network.
        assertEquals("当前网络不可用，是否设置网络？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
