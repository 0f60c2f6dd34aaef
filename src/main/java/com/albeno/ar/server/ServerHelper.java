/*
 * Static helpers that send share records and user logs, running the share post on ISARThreadPool.
 */
package com.albeno.ar.server;

import android.content.Context;
import android.text.TextUtils;

import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.share.ShareType;

/**
 * 将帮助类中的函数 统一放在此处调用接口
 */

public class ServerHelper {


    private static final String TAG = "ServerHelper";



    /**
     * Maps image, link and video shares to "1", "2" and "3", others to "0"; empty share data
     * returns before posting. The post runs on a pool thread and its result is dropped.
     */
    public static void postShareInfo(Context context, ShareType shareType, String shareData) {
        final ServerApi serverApi = new ServerApiImpl(IdseeARApplication.applicationContext);
        if (TextUtils.isEmpty(shareData)) return;
        String type = "0";
        switch (shareType) {
            case SHARE_IMAGE:
                type = "1";
                break;
            case SHARE_LINK:
                type = "2";
                break;
            case SHARE_VIDEO:
                type = "3";
                break;
            default:
                break;
        }
        final String typeValue = type;
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                serverApi.postShareInfo(String.valueOf(typeValue), shareData);
            }
        });

    }

    public static void saveUserLog(String themeId, String source, String fromFront, String eyeId) {
        // Comma-joined behind a leading 7; a null argument appears as "null", e.g. theme "t1" with
        // the rest null gives "7,t1,null,null,null".
        String action = "7," + themeId + "," + source + "," + fromFront + "," + eyeId;
        ISARUserLog.INSTANCE.saveAction(action);
    }


}
