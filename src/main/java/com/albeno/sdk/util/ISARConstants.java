/*
 * Plain public static fields with no defaults, so each stays null until the application assigns
 * it. ISARBitmapLoader checks APP_CACHE_DIRECTORY for null before its disk lookup.
 */
package com.albeno.sdk.util;

/**
 * SDK-wide values. The application fills them at start (directories, device id, version, keys)
 * and creates the folders; they are read-only for everyone else.
 */
public class ISARConstants {

    /** 应用根目录 */
    public static String APP_ROOT_DIRETCORY;
    /** 网络图片等缓存目录 (ISARBitmapLoader, ISARFilesUtil) */
    public static String APP_CACHE_DIRECTORY;
    /** 录制视频目录 */
    public static String APP_VIDEO_DIRECTORY;
    /** 扫描错误日志目录 */
    public static String APP_SCAN_ERROR_LOG_DIRETCORY;

    /** 设备号 */
    public static String APP_IMEI;
    /** 请求头 User-Agent */
    public static String USER_AGENT;
    /** 应用版本名 */
    public static String APP_VERSION_NAME;
    /** manifest meta-data com.zallatia.www.app_key / app_id / hs_id */
    public static String APP_KEY;
    public static String APP_ID;
    public static String APP_ID_HS;
}
