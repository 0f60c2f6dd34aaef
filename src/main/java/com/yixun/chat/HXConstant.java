/*
 * Gives the chat module one cache folder, named chat, under the app's external files directory,
 * and creates it if needed before returning the path.
 */
package com.yixun.chat;

import android.content.Context;

import java.io.File;

/**
 * 环信聊天模块的常量
 */
public class HXConstant {

    /**
     * 聊天文件(头像、拍照与裁剪的图片)的缓存目录，FileProvider com.albeno.yixun.fileProvider 共享它
     */
    public static String getFileCachePath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "chat");
        // The result of mkdirs is ignored. It returns false both when the folder already exists
        // and when creation fails, so the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
