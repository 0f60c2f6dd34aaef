/*
 * Enum singleton (INSTANCE) that holds integer codes for user-action categories, a log file
 * reference and a writer for that file. Private writeLog appends text to mLogFile through a writer
 * it opens on first use, and closeWriter closes that writer.
 */
package com.albeno.sdk.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public enum ISARUserLog {
    INSTANCE;

    //搜索操作
    public static final int SEARCH = 0;
    //进入动画页
    public static final int ANIMATION = 1;
    //进入模板页
    public static final int TEMPLATE = 2;
    //清除模板
    public static final int CLEAR = 3;
    //进入出现页
    public static final int APPEAR = 4;
    //点击事件
    public static final int TOUCH = 5;
    //模板发现操作
    public static final int DISCOVERY = 6;
    //模板分享
    public static final int SHARE = 7;
    //录屏操作
    public static final int RECORD = 8;
    //H5打开
    public static final int H5 = 9;
    //页面loading时间
    public static final int PAGE = 10;
    //模板显示卡顿
    public static final int CRASH = 11;
    //位置
    public static final int LOCATION = 12;

    //日志开关，关闭时下面的记录方法不做任何操作
    public final static boolean OPEN_LOG = false;

    public void saveAction(String msg) {
    }

    public void saveTouchEvent(String tag, String msg) {
    }

    public void saveLaunchTime() {
    }

    public void saveExitTime() {
    }

    private long mStartTime;

    private File mLogFile;
    private FileWriter mFileWriter;

    /**
     * Runs once, when INSTANCE is created, so updateFilePath is called before any other method of
     * the singleton.
     */
    ISARUserLog() {
        updateFilePath();
    }

    public File getLogFile() {
        return mLogFile;
    }

    public void updateFilePath() {
    }

    /**
     * Synchronized so concurrent callers share the one writer without mixing their text. The
     * writer opens in append mode, so earlier file content is kept. Each write is flushed at once,
     * so the text reaches the file without waiting for closeWriter. On an IOException the stack
     * trace is printed and the entry is dropped.
     */
    private synchronized void writeLog(String result) {
        try {
            if (mFileWriter == null) {
                mFileWriter = new FileWriter(mLogFile, true);
            }
            mFileWriter.write(result);
            mFileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure while closing is only printed, not thrown.
     */
    private void closeWriter() {
        if (mFileWriter != null) {
            try {
                mFileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateCacheFile() {
    }
}
