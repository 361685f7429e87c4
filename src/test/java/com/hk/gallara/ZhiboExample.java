/*
 * Runs the room flow once end to end under Robolectric: it starts RoomServer locally, signs in,
 * lists the rooms ordered by total joined, prints each one, enters the first and prints the class
 * and title of the Activity that entry started. Each callback stores into one AtomicReference,
 * which waitFor checks while idling the main looper.
 */
package com.hk.gallara;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hk.gallara.services.RoomOrderType;
import com.hk.gallara.services.RoomService;
import com.hk.gallara.services.ZhiboService;
import com.hk.gallara.services.room.bean.RoomInfo;
import com.hk.gallara.stub.RoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Example: signs in, lists the rooms of the room server stand-in, enters the first one and prints
 * the screen it opened. Run with {@code mvn -B test -Dtest=ZhiboExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhiboExample {
    @Test
    public void signInListAndEnterFirstRoom() throws Exception {
        // start(0) returns the port put into the base URL; the finally block stops the server even
        // when an assertion fails.
        RoomService.BASE_URL = "http://127.0.0.1:" + RoomServer.start(0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ZhiboService zhibo = ZhiboService.getInstance();
            AtomicReference<Object> result = new AtomicReference<>();

            zhibo.login("Ada", null, "13800000000");
            zhibo.queryRooms(RoomOrderType.TOTAL_JOINED, (code, msg, rooms) -> result.set(rooms));
            // waitFor returns null on timeout, and the loop below then throws
            // NullPointerException.
            List<RoomInfo> rooms = (List<RoomInfo>) waitFor(result);
            for (RoomInfo room : rooms) {
                System.out.println("room " + room.roomId + " [" + room.category + "] " + room.roomName);
            }

            // Clearing the reference is required, or waitFor would return the room list at once.
            result.set(null);
            zhibo.enterRoom(activity, rooms.get(0), "Ada", null, "13800000000", new ZhiboService.ActionCallback() {
                public void onSuccess() { result.set("entered"); }
                public void onFailed(int code, String msg) { result.set("failed " + code + " " + msg); }
            });
            System.out.println(waitFor(result));
            // Robolectric records the started Intent instead of launching it, so it can be read
            // back here.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertNotNull(opened);
            System.out.println("opened " + opened.getComponent().getClassName() + ": " + opened.getStringExtra("room_title"));
        } finally {
            RoomServer.stop();
        }
    }

    /** Callbacks arrive on the main looper, which runs only when the test idles it. */
    private static Object waitFor(AtomicReference<Object> result) throws InterruptedException {
        // 200 rounds of idling plus a 50 ms sleep cap the wait near 10 s.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }
}
