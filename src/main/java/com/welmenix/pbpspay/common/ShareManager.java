/*
 * Shares one saved image to the app in WECHAT_PACKAGE by sending ACTION_SEND straight to one of
 * its two share screens. The image path is stored in the spInfo preferences under shareImgFile.
 * getShareItem wraps that path, isShareReady checks that it names an existing file, and share
 * builds and starts the intent. The singleton holds the application context and is rebuilt if a
 * different one is passed.
 */
package com.welmenix.pbpspay.common;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welmenix.pbpspay.R;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.util.SpUtil;
import com.welmenix.pbpspay.util.StringUtils;

import java.io.File;

/**
 * 微信图片分享：分享 spInfo/shareImgFile 记录的图片到微信好友（scene 0）或朋友圈（scene 1）
 */
public class ShareManager {
    public static final int SCENE_FRIENDS = 0;
    public static final int SCENE_MOMENTS = 1;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String FRIENDS_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String MOMENTS_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static ShareManager instance;
    private final Context context;

    private ShareManager(Context context) {
        this.context = context;
    }

    public static synchronized ShareManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing with the application context, not the caller's, keeps the static instance from
        // holding an activity.
        if (instance == null || instance.context != app) {
            instance = new ShareManager(app);
        }
        return instance;
    }

    /**
     * 当前待分享的图片（spInfo/shareImgFile），index 为 -1
     */
    public ShareItem getShareItem(int index) {
        // index is ignored. The item reflects the path saved at the time of the call, which may be
        // null.
        return new ShareItem(SpUtil.getString(context, "spInfo", "shareImgFile"));
    }

    /**
     * 待分享的图片已保存
     */
    public boolean isShareReady() {
        String path = SpUtil.getString(context, "spInfo", "shareImgFile");
        // isBlank rules out a null or empty path before File is built, since new File with a null
        // path throws.
        return !StringUtils.isBlank(path) && new File(path).isFile();
    }

    /**
     * 分享图片到微信
     *
     * @param scene 0 好友，1 朋友圈
     */
    public boolean share(ShareItem item, int scene) {
        if (item == null || StringUtils.isBlank(item.imagePath)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any scene other than 1 goes to the friends screen; for example, 5 is treated like 0.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, scene == SCENE_MOMENTS ? MOMENTS_UI : FRIENDS_UI));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.imagePath)));
        // NEW_TASK is required because context is the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.error("wechat share failed: " + e.getMessage());
            Toast.makeText(context, R.string.str_weixin_not_install, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static class ShareItem {
        private final String imagePath;

        public ShareItem(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
