/*
 * Writes a Bitmap as a PNG file and returns the written path, using "" as the one failure value
 * for null input, a blank path, a folder that cannot be made or a failed write.
 */
package com.welmenix.pbpspay.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmenix.pbpspay.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存（PNG）
 */
public class ImageSaver {

    /**
     * 保存到应用缓存目录，返回完整路径，失败返回 ""
     */
    public static String saveBitmapToCache(Context context, String fileName, Bitmap bitmap) {
        return saveBitmapToFile(bitmap, new File(context.getCacheDir(), fileName).getPath());
    }

    /**
     * 保存到指定路径，返回该路径，失败返回 ""
     */
    public static String saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || StringUtils.isBlank(path)) {
            return "";
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created; a bare file name has a null parent and skips this,
        // while a failed mkdirs aborts.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return "";
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; compress returning false also
            // yields "".
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "";
            }
        } catch (IOException e) {
            // try-with-resources closes the stream first, so an error while opening, writing or
            // closing all land here.
            LogUtil.error("save bitmap failed: " + e.getMessage());
            return "";
        }
        return file.getPath();
    }
}
