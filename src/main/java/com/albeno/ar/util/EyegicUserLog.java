/*
 * Singleton whose one method writes the given text to error_log.txt inside dir through
 * FileUtil.saveDataToFile. The file name is fixed, so each call targets the same file in that
 * folder.
 */
package com.albeno.ar.util;

import java.io.File;

/**
 * 用户日志: writes the scan-error log next to the pictures saved for it.
 */
public class EyegicUserLog {
    private static final EyegicUserLog instance = new EyegicUserLog();

    public static EyegicUserLog getInstance() {
        return instance;
    }

    public void saveScanErrorLog(String dir, String text) {
        FileUtil.saveDataToFile(text, dir + File.separator + "error_log.txt");
    }
}
