/*
 * Robolectric tests of ZhiboService against a RoomServer started locally for each test, covering
 * sign-in, automatic sign-in, room listing with ordering, type filter and paging, room details,
 * entry into the player that matches each room type, and the share and web-view hooks. setUp
 * points RoomService.BASE_URL at the server and signs the profile out; helpers wrap each
 * asynchronous call in await, which runs the main looper until a callback fills an
 * AtomicReference. Assertions check the room ids and titles the server returns, along with the
 * toasts and started Intents the service leaves behind.
 */
package com.hk.gallara.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hk.gallara.basic.UserModelManager;
import com.hk.gallara.login.model.ProfileManager;
import com.hk.gallara.scene.share.ShareInfo;
import com.hk.gallara.scene.showlive.ShowLiveAudienceActivity;
import com.hk.gallara.scene.superplayer.SuperV2PlayerActivity;
import com.hk.gallara.services.room.bean.RoomInfo;
import com.hk.gallara.stub.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ZhiboServiceTest {
    private final ZhiboService   service = ZhiboService.getInstance();
    private final ProfileManager profile = ProfileManager.getInstance();
    private       Activity       activity;

    @Before
    public void setUp() throws Exception {
        RoomService.BASE_URL = "http://127.0.0.1:" + RoomServer.start(0);
        // Clearing login state, profile fields and the avatar makes each test start signed out
        // with nothing stored.
        profile.isLogin = false;
        profile.username = profile.avatarUrl = profile.phone = null;
        UserModelManager.getInstance().getUserModel().userAvatar = null;
        // A created Activity lets the tests read started Intents and toasts through shadows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test leaves the next setUp free to start it again.
        RoomServer.stop();
    }

    /** Idles the main looper until a callback has filled the reference (at most about 10 s). */
    static <T> T await(Consumer<AtomicReference<T>> call) throws InterruptedException {
        // call must start the request with the reference captured; the loop then idles the looper
        // so posted callbacks run, giving up after 200 rounds and returning null.
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result);
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    /**
     * Joins room ids with commas, as in "1001,2002"; an empty list gives "".
     */
    private static String ids(Object rooms) {
        List<String> ids = new ArrayList<>();
        for (RoomInfo room : (List<RoomInfo>) rooms) {
            ids.add(room.roomId);
        }
        return String.join(",", ids);
    }

    private Object[] rooms(RoomType type, RoomOrderType order, Integer page, Integer size) throws Exception {
        // Packs the callback's code and list into one array so both can be asserted; null page and
        // size are passed on unchanged.
        return await(r -> service.queryRoomsByPage(type, order, page, size, (c, m, l) -> r.set(new Object[]{c, l})));
    }

    private RoomInfo room(String id) throws Exception {
        return await(r -> service.queryRoomDetail(id, (c, m, room) -> r.set(room)));
    }

    /**
     * Turns a ProfileManager callback into "ok" or "failed <code>" in the reference.
     */
    private ProfileManager.ActionCallback done(AtomicReference<? super String> r) {
        return new ProfileManager.ActionCallback() {
            public void onSuccess() { r.set("ok"); }
            public void onFailed(int code, String msg) { r.set("failed " + code); }
        };
    }

    private Intent enter(RoomInfo room) throws Exception {
        // Entry must succeed before the started Intent is read; getNextStartedActivity also
        // removes it from the queue, so the next call sees the following one.
        assertEquals("ok", await(r -> service.enterRoom(activity, room, "Ada", null, "138", new ZhiboService.ActionCallback() {
            public void onSuccess() { r.set("ok"); }
            public void onFailed(int code, String msg) { r.set("failed"); }
        })));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginStoresProfileAndSignsInButNeedsNameAndPhone() throws Exception {
        // An empty name is rejected at once with the parameter error toast, before any request.
        service.login("", null, "138");
        assertEquals("系统错误，参数-usernick or phone is null", ShadowToast.getTextOfLatestToast());
        // A null phone is rejected too; after idling, the profile is still signed out and has no
        // name.
        service.login("Ada", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profile.isLogin());
        assertNull(profile.username);

        // With name, avatar and phone the callback reports ok, the profile holds all three and the
        // avatar is copied into the user model.
        assertEquals("ok", await(r -> service.login("Ada", "http://a/1.png", "138", done(r))));
        assertTrue(profile.isLogin());
        assertEquals("Ada 138 http://a/1.png", profile.username + " " + profile.phone + " " + profile.avatarUrl);
        assertEquals("http://a/1.png", UserModelManager.getInstance().getUserModel().userAvatar);
    }

    @Test
    public void autoLoginReplaysStoredProfile() throws Exception {
        // With no stored profile autoLogin returns false.
        assertFalse(service.autoLogin());
        profile.username = "Bo";
        profile.phone = "139";
        // With a stored name and phone it returns true and, once the looper runs, signs in and
        // sets the user model's name.
        assertTrue(service.autoLogin());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isLogin);
        assertEquals("Bo", UserModelManager.getInstance().getUserModel().userName);
        // Once signed in, autoLogin returns false.
        assertFalse(service.autoLogin());
    }

    @Test
    public void queryRoomsInOrderAndByPage() throws Exception {
        // CREATE_UTC order gives 1002,2002,1001,3001,2001 with code 0.
        Object[] all = await(r -> service.queryRooms(RoomOrderType.CREATE_UTC, (c, m, l) -> r.set(new Object[]{c, l})));
        assertEquals(0, all[0]);
        assertEquals("1002,2002,1001,3001,2001", ids(all[1]));
        // TOTAL_JOINED order is 2001,3001,1001,2002,1002; page 2 of size 2 takes the third and
        // fourth, 1001,2002, so pages count from 1.
        assertEquals("2001,3001,1001,2002,1002", ids(rooms(null, RoomOrderType.TOTAL_JOINED, null, null)[1]));
        assertEquals("1001,2002", ids(rooms(null, RoomOrderType.TOTAL_JOINED, 2, 2)[1]));
        // The VIDEO filter keeps creation order among video rooms: 2002 then 2001.
        assertEquals("2002,2001", ids(rooms(RoomType.VIDEO, RoomOrderType.CREATE_UTC, 1, 10)[1]));
        // Page 9 of size 2 lies past the five rooms yet still succeeds with code 0 and an empty
        // list.
        Object[] none = rooms(null, RoomOrderType.CREATE_UTC, 9, 2);
        assertEquals(0, none[0]);
        assertEquals("", ids(none[1]));
    }

    @Test
    public void queryRoomDetailGivesRoomOrServerCode() throws Exception {
        RoomInfo room = room("2001");
        // Room 2001 comes back with its name, category video and its mp4 pull URL.
        assertEquals("Cooking video video http://127.0.0.1/vod/2001.mp4", room.roomName + " " + room.category + " " + room.pullurl);
        // An unknown id yields the server code 404 and a null room.
        Object[] unknown = await(r -> service.queryRoomDetail("9", (c, m, rm) -> r.set(new Object[]{c, rm})));
        assertEquals(404, unknown[0]);
        assertNull(unknown[1]);
    }

    @Test
    public void enterRoomOpensThePlayerForTheRoomType() throws Exception {
        // A live room opens ShowLiveAudienceActivity with title, play URL and item list extras,
        // and entering also signs the user in.
        RoomInfo live = room("1001");
        Intent intent = enter(live);
        assertEquals(ShowLiveAudienceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Morning market live", intent.getStringExtra("room_title"));
        assertEquals("rtmp://127.0.0.1/live/1001", intent.getStringExtra("play_url"));
        assertEquals("[apple, pear]", intent.getSerializableExtra("room_items").toString());
        assertTrue(profile.isLogin());
        // Rooms 2001 and 3001 both open SuperV2PlayerActivity carrying their room id.
        for (String id : new String[]{"2001", "3001"}) {
            intent = enter(room(id));
            assertEquals(SuperV2PlayerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(id, intent.getStringExtra("room_id"));
        }

        // A null room shows the missing-parameter toast, starts nothing and accepts a null
        // callback.
        service.enterRoom(activity, null, "Ada", null, "138", null);
        assertEquals("系统错误，参数不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enterRoomByRoomIdOpensThatRoom() throws Exception {
        // The callback records only success; the started Intent is read after await returns.
        await(r -> service.enterRoomByRoomId(activity, "2002", "Ada", null, "138", new ZhiboService.ActionCallback() {
            public void onSuccess() { r.set("ok"); }
            public void onFailed(int code, String msg) { }
        }));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuperV2PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Garden video", intent.getStringExtra("room_title"));

        // Unknown id 9 reaches onFailed with 404.
        assertEquals("failed 404", await(r -> service.enterRoomByRoomId(activity, "9", "Ada", null, "138", new ZhiboService.ActionCallback() {
            public void onSuccess() { r.set("ok"); }
            public void onFailed(int code, String msg) { r.set("failed " + code); }
        })));
    }

    @Test
    public void playLiveOrVideoSignsInAgainFirst() throws Exception {
        RoomInfo live = room("1002");
        // Without a stored profile nothing is started.
        ZhiboService.playLiveOrVideo(activity, live);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        profile.username = "Ada";
        profile.phone = "138";
        ZhiboService.playLiveOrVideo(activity, live);
        // With a stored name and phone nothing starts until the looper runs the new sign-in; then
        // the profile is signed in and the room's player opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isLogin);
        assertEquals("Tea tasting live", shadowOf(activity).getNextStartedActivity().getStringExtra("room_title"));
    }

    @Test
    public void urlAndRoomChecks() {
        // rtmp and .flv addresses count as live; an mp4 address and null do not.
        assertTrue(ZhiboService.isLivePlay("rtmp://h/live/1"));
        assertTrue(ZhiboService.isLivePlay("https://h/live/1.flv"));
        assertFalse(ZhiboService.isLivePlay("http://h/vod/1.mp4"));
        assertFalse(ZhiboService.isLivePlay(null));
        RoomInfo room = new RoomInfo();
        // A record room needs a pull URL to count as video.
        room.category = "record";
        assertFalse(ZhiboService.isVideoRoom(room));
        room.pullurl = "http://h/vod/1.mp4";
        assertTrue(ZhiboService.isVideoRoom(room));
        assertFalse(ZhiboService.isLiveRoom(room));
        // Category mlvb-show-live makes the room live and no longer video, even with the mp4 pull
        // URL still set.
        room.category = "mlvb-show-live";
        assertTrue(ZhiboService.isLiveRoom(room));
        assertFalse(ZhiboService.isVideoRoom(room));
    }

    @Test
    public void shareAndWebViewCallbacksReachTheCaller() {
        List<Object> seen = new ArrayList<>();
        ShareInfo info = new ShareInfo();
        // With no share callback set, onShowShareView must not throw and adds nothing, so only the
        // two later calls are seen.
        service.setShareCallback(null);
        service.onShowShareView(activity, info);
        service.setShareCallback((context, shareInfo) -> seen.add(shareInfo));
        service.setWebViewOpenCallback((context, url) -> seen.add(url));
        // Each hook receives the caller's own object: the same ShareInfo instance and the URL.
        service.onShowShareView(activity, info);
        service.onOutWebViewOpen(activity, "http://h/page");
        assertEquals(2, seen.size());
        assertSame(info, seen.get(0));
        assertEquals("http://h/page", seen.get(1));
    }
}
