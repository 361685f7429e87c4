package com.hk.gallara.scene.share;

import android.content.Context;

/**
 * Set by the library's caller: opens url in its own web view.
 */
public interface WebViewOpenCallback {
    void onOpen(Context context, String url);
}
