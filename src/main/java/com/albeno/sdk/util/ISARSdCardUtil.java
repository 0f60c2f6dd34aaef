/*
 * Reports whether shared external storage is currently mounted.
 */
package com.albeno.sdk.util;

import android.os.Environment;

/**
 * SD卡相关的工具类
 */
public class ISARSdCardUtil {


    /**
     * 私有的构造函数
     */
    private ISARSdCardUtil() {
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or unmounted states return false.
     */
    public static boolean checkSdCardExist() {
        String sdState = Environment.getExternalStorageState();
        return sdState.equals(android.os.Environment.MEDIA_MOUNTED);
    }

}
