// Stand-in for the IM/live SDK sign-in (not rebuilt): accepts a non-empty userId and userSig.
package com.hk.gallara.stub;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Answers on the main looper: success for a non-empty userId and userSig, code 6017 otherwise.
 */
public class SignIn {
    public interface Callback {
        void onSuccess();

        void onError(int code, String desc);
    }

    public static void login(final String userId, final String userSig, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userSig)) {
                callback.onSuccess();
            } else {
                callback.onError(6017, "invalid userId or userSig");
            }
        });
    }
}
