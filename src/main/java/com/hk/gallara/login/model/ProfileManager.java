/*
 * Keeps the process-wide sign-in flag and writes the signed-in profile into the shared UserModel.
 * login forwards the id and signature to SignIn.login. Its callback sets isLogin, copies name and
 * phone into the UserModel only on success, and then calls the caller back. setNicknameAndAvatar
 * writes straight into the same UserModel and reports success at once.
 */
package com.hk.gallara.login.model;

import com.hk.gallara.basic.UserModel;
import com.hk.gallara.basic.UserModelManager;
import com.hk.gallara.stub.SignIn;

/**
 * The sign-in state and the profile the last login was asked with (kept for autoLogin).
 */
public class ProfileManager {
    private static ProfileManager sInstance;

    public boolean isLogin;
    public String  username;
    public String  avatarUrl;
    public String  phone;

    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    public static synchronized ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Signs in; on success the user model holds name and phone. The callback runs on the main
     * looper.
     */
    public void login(final String name, final String phone, String userId, String userSig, final ActionCallback callback) {
        SignIn.login(userId, userSig, new SignIn.Callback() {
            @Override
            public void onSuccess() {
                isLogin = true;
                UserModel userModel = UserModelManager.getInstance().getUserModel();
                userModel.userName = name;
                userModel.phone = phone;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                // A failed login clears the flag, so an earlier success no longer counts.
                isLogin = false;
                callback.onFailed(code, desc);
            }
        });
    }

    public void setNicknameAndAvatar(String name, String avatar, String phone, ActionCallback callback) {
        UserModel userModel = UserModelManager.getInstance().getUserModel();
        userModel.userName = name;
        userModel.userAvatar = avatar;
        userModel.phone = phone;
        // Nothing is sent anywhere, so the callback runs synchronously on the caller's thread and
        // never reports a failure.
        callback.onSuccess();
    }
}
