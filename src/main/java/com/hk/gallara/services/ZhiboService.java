/*
 * Logs a user in through ProfileManager and opens a playback screen for a room, either from a
 * RoomInfo or from a room id that RoomService resolves first. login writes the nick, avatar and
 * phone into ProfileManager's fields before its asynchronous login, so autoLogin can replay them
 * later while isLogin is false. Playback picks a live or video activity from the room's category
 * and sends the same extras to both. Room list queries turn a successful null or empty result into
 * an empty list. Share and web-view requests go to callbacks that callers register on the one
 * lazily created instance.
 */
package com.hk.gallara.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.hk.gallara.basic.UserModel;
import com.hk.gallara.basic.UserModelManager;
import com.hk.gallara.login.model.ProfileManager;
import com.hk.gallara.scene.share.ShareCallback;
import com.hk.gallara.scene.share.ShareInfo;
import com.hk.gallara.scene.share.WebViewOpenCallback;
import com.hk.gallara.scene.showlive.ShowLiveAudienceActivity;
import com.hk.gallara.scene.superplayer.SuperV2PlayerActivity;
import com.hk.gallara.services.room.bean.RoomInfo;
import com.hk.gallara.services.room.callback.RoomDetailCallback;
import com.hk.gallara.services.room.callback.RoomInfoCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZhiboService {
    private static final String       TAG = ZhiboService.class.getSimpleName();
    /**
     * Null until setShareCallback is called; onShowShareView checks for null and does nothing
     * while it is unset.
     */
    private              ShareCallback       mShareCallback;
    private static       ZhiboService        mInstance;
    /**
     * Null until setWebViewOpenCallback is called; onOutWebViewOpen does nothing while it is
     * unset.
     */
    private              WebViewOpenCallback mWebViewOpenCallback;

    private ZhiboService() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ZhiboService getInstance() {
        if (null == mInstance) {
            mInstance = new ZhiboService();
        }
        return mInstance;
    }

    public interface ActionCallback {
        void onSuccess();
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Returns true only when ProfileManager reports not logged in and holds a non-empty username,
     * and then starts login with the stored avatar and phone. True means a login was started, not
     * that it worked: login runs asynchronously and returns early when the stored phone is empty.
     */
    public Boolean autoLogin() {
        if (!ProfileManager.getInstance().isLogin && (ProfileManager.getInstance().username != null && !ProfileManager.getInstance().username.isEmpty())) {
            login(ProfileManager.getInstance().username, ProfileManager.getInstance().avatarUrl, ProfileManager.getInstance().phone);
            return true;
        }
        return false;
    }

    /**
     * Same condition as the Boolean overload. When the condition does not hold, actionCallback is
     * never invoked, so the caller gets no success or failure.
     */
    public void autoLogin(ProfileManager.ActionCallback actionCallback) {
        if (!ProfileManager.getInstance().isLogin && (ProfileManager.getInstance().username != null && !ProfileManager.getInstance().username.isEmpty())) {
            login(ProfileManager.getInstance().username, ProfileManager.getInstance().avatarUrl, ProfileManager.getInstance().phone, actionCallback);
        }
    }

    /**
     * When not logged in, playback waits for autoLogin and runs only from its success callback. A
     * failed login shows a toast instead of opening a screen.
     */
    public static void playLiveOrVideo(Context currentActivity, RoomInfo roomInfo) {
        if (!ProfileManager.getInstance().isLogin()) {
            ZhiboService.getInstance().autoLogin(new ProfileManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    playRoomInfo(currentActivity, roomInfo);
                }

                @Override
                public void onFailed(int code, String msg) {
                    ToastUtils.showShort("登录信息已过期，请重新登陆");
                }
            });
        } else {
            playRoomInfo(currentActivity, roomInfo);
        }
    }

    /**
     * Needs a non-null activity and room and a non-empty nick; otherwise it only shows a toast and
     * the callback is not called. The login uses fixed id and sig strings. Both the success and
     * failure paths launch playback before calling callback, which must be non-null.
     */
    public void enterRoom(final Activity currentActivity, final RoomInfo roomInfo, final String usernick, final String avatarUrl, final String phone, final ActionCallback callback) {
        String userIdS = "customer12345678";
        String userSigS = "customer";
        if (null != currentActivity && null != roomInfo && !TextUtils.isEmpty(usernick)) {
            ProfileManager.getInstance().login(usernick, phone, userIdS, userSigS, new ProfileManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    UserModel userModel = UserModelManager.getInstance().getUserModel();
                    // A null argument counts as matching the stored UserModel. For example, nick
                    // "A" equal to the stored name, a null avatar and phone "1" against a stored
                    // "2" fail the match, so the profile update is sent. That update runs without
                    // waiting, and its result is ignored.
                    if ((usernick == null || usernick.equals(userModel.userName)) && (avatarUrl == null || avatarUrl.equals(userModel.userAvatar)) && (phone == null || phone.equals(userModel.phone))) {

                    } else {
                        ProfileManager.getInstance().setNicknameAndAvatar(usernick, avatarUrl, phone, new ProfileManager.ActionCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                            }
                        });

                    }
                    // playLiveOrVideo checks login again, so it starts playback right away only if
                    // ProfileManager now reports the user as logged in.
                    playLiveOrVideo(currentActivity, roomInfo);
                    callback.onSuccess();
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Playback is still attempted after a failed login, and playLiveOrVideo will
                    // try autoLogin from the stored profile fields.
                    playLiveOrVideo(currentActivity, roomInfo);
                    callback.onFailed(code, msg);
                }
            });
        } else {
            ToastUtils.showShort("系统错误，参数不足");
        }

    }

    /**
     * Any non-zero code from queryRoomDetail goes straight to callback. With code 0 and a null
     * room, enterRoom receives null and only shows its parameter toast.
     */
    public void enterRoomByRoomId(final Activity currentActivity, String roomId, final String usernick, final String avatarUrl, final String phone, final ActionCallback callback) {
        queryRoomDetail(roomId, new RoomDetailCallback() {
            @Override
            public void onCallback(int code, String msg, RoomInfo roomInfo) {
                if (code == 0) {
                    enterRoom(currentActivity, roomInfo, usernick, avatarUrl, phone, new ZhiboService.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            callback.onFailed(code, msg);
                        }
                    });
                } else {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * On success the message is replaced by "success". On failure the caller's room is always
     * null, whatever RoomService supplied.
     */
    public void queryRoomDetail(String roomId, final RoomDetailCallback callback) {
        RoomService.getInstance().getRoomDetail(roomId, new RoomDetailCallback() {
            @Override
            public void onCallback(int code, String msg, RoomInfo roomInfo) {
                // A zero code with a null room falls through to (0, msg, null), so callers that
                // check only the code can still get a null room.
                if (code == 0 && roomInfo != null) {
                    callback.onCallback(0, "success", roomInfo);
                } else {
                    callback.onCallback(code, msg, null);
                }
            }
        });
    }

    /**
     * Runs the login below with a null callback, so the result is seen only through ProfileManager
     * state and the toasts.
     */
    public void login(String usernick, String avatarUrl, final String phone) {
        login(usernick, avatarUrl, phone, null);
    }

    /**
     * An empty nick or phone shows a toast and returns without calling callback and without
     * changing ProfileManager's stored fields.
     */
    public void login(final String usernick, final String avatarUrl, final String phone, final ProfileManager.ActionCallback callback) {
        String userIdS = "customer12345678";
        String userSigS = "customer";
        if (TextUtils.isEmpty(usernick) || TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("系统错误，参数-usernick or phone is null");
            return;
        }
        // These fields are set before the asynchronous login, so they hold the new values even if
        // the login later fails; autoLogin reads them.
        ProfileManager.getInstance().username = usernick;
        ProfileManager.getInstance().avatarUrl = avatarUrl;
        ProfileManager.getInstance().phone = phone;
        ProfileManager.getInstance().login(usernick, phone, userIdS, userSigS, new ProfileManager.ActionCallback() {
            @Override
            public void onSuccess() {
                UserModel userModel = UserModelManager.getInstance().getUserModel();
                if (null != callback) {
                    // The caller is told of success before the profile update below, so it cannot
                    // learn whether that update works.
                    callback.onSuccess();
                }
                // Returns with no update when every non-null argument already equals the stored
                // user model, using the same null-as-match rule as enterRoom.
                if ((usernick == null || usernick.equals(userModel.userName)) && (avatarUrl == null || avatarUrl.equals(userModel.userAvatar)) && (phone == null || phone.equals(userModel.phone))) {
                    return;
                }
                if ((null == avatarUrl || avatarUrl.isEmpty()) && (null == phone || phone.isEmpty())) {
                    //do nothing
                } else {
                    ProfileManager.getInstance().setNicknameAndAvatar(usernick, avatarUrl, phone, new ProfileManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (null != callback) {
                    // The failure is passed to the caller first. Code 72000 also gets its own
                    // toast.
                    callback.onFailed(code, msg);
                }
                if (code == 72000) {
                    ToastUtils.showShort("IM登录失败-设备数量到达上限");
                }
            }
        });
    }

    /**
     * On success, a null or empty list becomes a new empty ArrayList, so callers need not check
     * for null. On failure the list from RoomService is passed on unchanged and may be null.
     */
    public void queryRooms(RoomOrderType orderType, final RoomInfoCallback callback) {
        RoomService.getInstance().getRoomList(orderType, new RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<RoomInfo> list) {
                if (code == 0) {
                    if (list != null && list.size() > 0) {
                        callback.onCallback(0, "success", list);
                    } else {
                        callback.onCallback(0, "success", new ArrayList<RoomInfo>());
                    }
                } else {
                    callback.onCallback(code, msg, list);
                }

            }
        });
    }

    /**
     * Passes null as the second filter argument of getRoomListByPage and normalizes the result
     * like queryRooms.
     */
    public void queryRoomsByPage(RoomType roomType, RoomOrderType orderType, Integer page, Integer pageSize, final RoomInfoCallback callback) {
        RoomService.getInstance().getRoomListByPage(roomType, null, orderType, page, pageSize, new RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<RoomInfo> list) {
                if (code == 0) {
                    if (list != null && list.size() > 0) {
                        callback.onCallback(0, "success", list);
                    } else {
                        callback.onCallback(0, "success", new ArrayList<RoomInfo>());
                    }
                } else {
                    callback.onCallback(code, msg, list);
                }

            }
        });
    }

    public static boolean isFLVPlay(String playUrl) {
        return !TextUtils.isEmpty(playUrl) && (playUrl.startsWith("http://") || playUrl
                .startsWith("https://")) && playUrl.contains(".flv");
    }

    /**
     * True for URLs starting with "rtmp" or for http/https FLV URLs; null or empty input gives
     * false.
     */
    public static boolean isLivePlay(String playUrl) {
        return isRTMPPlay(playUrl) || isFLVPlay(playUrl);
    }

    /**
     * The live category is checked first. A room that matches neither check starts no activity and
     * gives no feedback. The items list is cast to Serializable, which throws ClassCastException
     * if its runtime type is not Serializable.
     */
    private static void playRoomInfo(Context currentActivity, RoomInfo roomInfo) {
        if (isLiveRoom(roomInfo)) {
            Intent intent = new Intent(currentActivity, ShowLiveAudienceActivity.class);
            intent.putExtra("room_title", roomInfo.roomName);
            intent.putExtra("room_id", roomInfo.roomId);
            intent.putExtra("use_cdn_play", false);
            intent.putExtra("pusher_id", roomInfo.ownerId);
            intent.putExtra("pusher_name", roomInfo.ownerName);
            intent.putExtra("cover_pic", roomInfo.coverUrl);
            intent.putExtra("pusher_avatar", roomInfo.ownerAvatar);
            intent.putExtra("play_url", roomInfo.pullurl);
            intent.putExtra("room_items", (Serializable) roomInfo.items);
            intent.putExtra("room_description", roomInfo.description);
            intent.putExtra("room_info", roomInfo);
            currentActivity.startActivity(intent);
        } else if (isVideoRoom(roomInfo)) {
            Intent intent = new Intent(currentActivity, SuperV2PlayerActivity.class);
            intent.putExtra("room_title", roomInfo.roomName);
            intent.putExtra("room_id", roomInfo.roomId);
            intent.putExtra("use_cdn_play", false);
            intent.putExtra("pusher_id", roomInfo.ownerId);
            intent.putExtra("pusher_name", roomInfo.ownerName);
            intent.putExtra("cover_pic", roomInfo.coverUrl);
            intent.putExtra("pusher_avatar", roomInfo.ownerAvatar);
            intent.putExtra("play_url", roomInfo.pullurl);
            intent.putExtra("room_items", (Serializable) roomInfo.items);
            intent.putExtra("room_description", roomInfo.description);
            intent.putExtra("room_info", roomInfo);
            currentActivity.startActivity(intent);
        }
    }

    public static boolean isRTMPPlay(String playUrl) {
        return !TextUtils.isEmpty(playUrl) && playUrl.startsWith("rtmp");
    }

    public static boolean isLiveRoom(RoomInfo roomInfo) {
        // Case-sensitive exact match on the category, and no play URL is needed for live rooms.
        return roomInfo != null && roomInfo.category != null && roomInfo.category.equals("mlvb-show-live");
    }

    public static boolean isVideoRoom(RoomInfo roomInfo) {
        // Unlike isLiveRoom, this needs a non-empty pullurl as well as one of three exact category
        // strings.
        return roomInfo != null && (roomInfo.category != null && !TextUtils.isEmpty(roomInfo.pullurl)) && (roomInfo.category.equals("video") || roomInfo.category.equals("record") || roomInfo.category.equals("nlvb-show-live-preview"));
    }

    public String getVersion() {
        // A fixed literal, not read from the build or the package manager.
        return "1.1";
    }

    public void setShareCallback(ShareCallback callback) {
        mShareCallback = callback;
    }

    public void setWebViewOpenCallback(WebViewOpenCallback callback) {
        mWebViewOpenCallback = callback;
    }

    /**
     * Passes the context and share info unchanged to the registered callback.
     */
    public void onShowShareView(Context context, ShareInfo shareInfo) {
        if (mShareCallback != null) {
            mShareCallback.onShowShareView(context, shareInfo);
        }
    }

    /**
     * Intentionally empty; no hide event reaches the share callback.
     */
    public void onHideShareView() {
    }

    /**
     * Passes the URL to the registered web-view callback without any check or change.
     */
    public void onOutWebViewOpen(Context context, String url) {
        if (mWebViewOpenCallback != null) {
            mWebViewOpenCallback.onOpen(context, url);
        }
    }

}
