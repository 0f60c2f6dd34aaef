package com.albeno.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.albeno.share.content.BaseShareContent;

/**
 * 分享入口: whether a platform's app is installed, and handing the content to it.
 */
public class ShareApi {

    private static String getPackageName(SharePlatform platform) {
        return platform == SharePlatform.SINA_WEIBO ? "com.sina.weibo" : "com.tencent.mm";
    }

    public static boolean isPlatformInstalled(Context context, SharePlatform platform) {
        try {
            context.getPackageManager().getPackageInfo(getPackageName(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sends the title with the link (or the picture/video path) to the platform's app. */
    public static void share(Activity activity, SharePlatform platform, BaseShareContent content,
                             ShareListener listener, ShareType shareType) {
        String target = shareType == ShareType.SHARE_LINK ? content.shareLinkUrl
                : shareType == ShareType.SHARE_VIDEO ? content.shareVideoPath : content.shareImagePath;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(getPackageName(platform))
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content.shareTitle) ? target : content.shareTitle + " " + target);
        try {
            activity.startActivity(intent);
            listener.onComplete();
        } catch (ActivityNotFoundException e) {
            listener.onError(new ShareError());
        }
    }
}
