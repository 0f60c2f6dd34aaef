/*
 * Entry point for sharing: it checks whether a platform's app is installed and passes content to
 * WeixinShareApi with the scene that matches the platform. Results reach the caller's
 * ShareListener either at once or later through WeixinShareApi.onResp.
 */
package com.albeno.share;

import android.app.Activity;
import android.content.Context;

import com.albeno.share.content.BaseShareContent;
import com.albeno.share.platform.WeixinShareApi;
import com.sina.weibo.sdk.WbSdk;

/**
 * 分享入口: whether a platform's app is installed, and handing the content to it.
 */
public class ShareApi {

    public static boolean isPlatformInstalled(Context context, SharePlatform platform) {
        // Weibo is checked through WbSdk; both WeChat platforms use the WeChat app check.
        return platform == SharePlatform.SINA_WEIBO ? WbSdk.isWbInstall(context) : WeixinShareApi.isInstalled(context);
    }

    /** WeChat answers through WXEntryActivity; a platform whose app is missing answers onError. */
    public static void share(Activity activity, SharePlatform platform, BaseShareContent content,
                             ShareListener listener, ShareType shareType) {
        // Only WEIXIN and WEIXIN_PYQ get past this check, and WEIXIN_PYQ selects the timeline
        // scene.
        if (platform == SharePlatform.SINA_WEIBO || !isPlatformInstalled(activity, platform)) {
            listener.onError(new ShareError());
            return;
        }
        WeixinShareApi.share(activity, platform == SharePlatform.WEIXIN_PYQ, content, listener, shareType);
    }
}
