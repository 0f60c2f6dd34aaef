/*
 * Maps a video URL to a local file path named by the URL's MD5 hash, in the app video directory.
 */
package com.albeno.ar.unity;

import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARStringUtil;

import java.io.File;

public class ISARUnityPath {

    public static String getLocalVideoPath(String url) {
        String local;
        String md5 = ISARStringUtil.getMD5(url);
        // A case-sensitive suffix test: "a.M3U8" or "a.m3u8?t=1" gets .mp4.
        if (url.endsWith(".m3u8")) {
            local = md5 + ".m3u8";
        } else {
            local = md5 + ".mp4";
        }

        ISARFilesUtil.mkdirs(ISARConstants.APP_VIDEO_DIRECTORY);

        return ISARConstants.APP_VIDEO_DIRECTORY + File.separator + local;
    }
}
