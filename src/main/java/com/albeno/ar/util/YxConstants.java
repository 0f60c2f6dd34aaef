/*
 * Holds the app's folder paths as static strings, which stay null until init(root) fills them.
 * init must run before mkdirs or any read of the fields. mkdirs then creates each folder through
 * ISARFilesUtil.
 */
package com.albeno.ar.util;

import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARFilesUtil;

import java.io.File;

/**
 * The app's folders, beside the SDK's ones it inherits from ISARConstants. The application sets
 * them from its root folder at start (init) and creates them (mkdirs).
 */
public class YxConstants extends ISARConstants {

    /** AR 截图缓存 */
    public static String APP_CACHE_IMAGE_AR;
    /** 天气截图缓存 */
    public static String APP_CACHE_IMAGE_WEATHER;
    /** 分享图片 */
    public static String APP_SHARE_IMAGE_AR;
    /** 合成的分享卡片 */
    public static String APP_COMBINED_AR_PIC_DIRECTORY;
    /** 保存到相册的截图 */
    public static String APP_SCREEN_AR_PIC_DIRECTORY;
    /** 保存到相册的录屏 */
    public static String APP_SCREEN_VIDEO_DIRECTORY;
    /** Unity 模型 (天气特效) */
    public static String APP_U3D_DIRECTORY;

    public static void init(String root) {
        // Every path hangs off root: with root "/sdcard/app", the AR cache is
        // /sdcard/app/image/ar, beside /sdcard/app/image/weather.
        APP_CACHE_IMAGE_AR = root + File.separator + "image" + File.separator + "ar";
        APP_CACHE_IMAGE_WEATHER = root + File.separator + "image" + File.separator + "weather";
        APP_SHARE_IMAGE_AR = root + File.separator + "share";
        APP_COMBINED_AR_PIC_DIRECTORY = root + File.separator + "combined";
        APP_SCREEN_AR_PIC_DIRECTORY = root + File.separator + "album" + File.separator + "pic";
        APP_SCREEN_VIDEO_DIRECTORY = root + File.separator + "album" + File.separator + "video";
        APP_U3D_DIRECTORY = root + File.separator + "u3d";
    }

    public static void mkdirs() {
        for (String dir : new String[]{APP_CACHE_IMAGE_AR, APP_CACHE_IMAGE_WEATHER, APP_SHARE_IMAGE_AR,
                APP_COMBINED_AR_PIC_DIRECTORY, APP_SCREEN_AR_PIC_DIRECTORY, APP_SCREEN_VIDEO_DIRECTORY,
                APP_U3D_DIRECTORY}) {
            // A new folder field must be added both to init and to this array before it is
            // created.
            ISARFilesUtil.mkdirs(dir);
        }
    }
}
