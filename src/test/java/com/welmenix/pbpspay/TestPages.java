package com.welmenix.pbpspay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.welmenix.pbpspay.activity.CustomHomeWebActivity;
import com.welmenix.pbpspay.activity.PayChannelWebActivity;
import com.welmenix.pbpspay.bean.SDKInfoCriteria;
import com.welmenix.pbpspay.network.HttpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays a screen's H5 page: calls its "android" bridge and reads what the screen loads back. */
public final class TestPages {
    private TestPages() {
    }

    /** The home screen, started as the host app starts it. */
    public static CustomHomeWebActivity home() {
        SDKInfoCriteria info = new SDKInfoCriteria();
        info.setPhoneNo("13800000000");
        info.setAuthCode("AC1");
        return Robolectric.buildActivity(CustomHomeWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CustomHomeWebActivity.class).putExtra("info", info)).setup().get();
    }

    /** The pay channel screen, started as BPayFeeHlper starts it. */
    public static PayChannelWebActivity channel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayChannelWebActivity.class)
                .putExtra("token", "TK1").putExtra("auth", "AU1").putExtra("payInfo", "{\"userFlags\":\"13800000000\"}");
        return Robolectric.buildActivity(PayChannelWebActivity.class, intent).setup().get();
    }

    public static WebView webView(Activity screen) {
        return ReflectionHelpers.getField(screen, "webView");
    }

    /** Calls the bridge method with these arguments (String or int) as the page would. */
    public static Object call(Activity screen, String method, Object... args) {
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : String.class;
        }
        try {
            Method m = bridge.getClass().getMethod(method, types);
            m.setAccessible(true);
            return m.invoke(bridge, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(method, e);
        }
    }

    /** The last URL the screen loaded: its page, or the javascript: call it made. */
    public static String page(Activity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** Whether HttpManager still waits for an answer. */
    public static boolean pending() {
        Map<?, ?> calls = ReflectionHelpers.getField(HttpManager.getInstance(), "pendingRequests");
        return !calls.isEmpty();
    }
}
