package com.hk.gallara.scene.share;

import android.content.Context;

/**
 * Set by the library's caller: shows its own share view.
 */
public interface ShareCallback {
    void onShowShareView(Context context, ShareInfo shareInfo);
}
