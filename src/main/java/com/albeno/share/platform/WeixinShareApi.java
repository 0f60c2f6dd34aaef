/*
 * Builds a WeChat media message from BaseShareContent, sends it through the WeChat SDK, and keeps
 * the caller's listener until WeChat answers. A send that WeChat refuses reports onError at once.
 * An accepted send waits for onResp, which passes the answer to the stored listener once and then
 * forgets it. Only one share can wait at a time.
 */
package com.albeno.share.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.albeno.share.ShareError;
import com.albeno.share.ShareListener;
import com.albeno.share.ShareType;
import com.albeno.share.content.BaseShareContent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享: 图片, 链接或视频链接发给好友 (WEIXIN) 或朋友圈 (WEIXIN_PYQ); 微信的回答经 WXEntryActivity 回到 onResp。
 */
public class WeixinShareApi {
    /** 微信开放平台的 app id (not in the source). */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Thumbnail edge in pixels; the thumbnail is scaled to exactly this square, ignoring its
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /** The share waiting for WeChat's answer. */
    private static ShareListener pendingListener;

    public static IWXAPI createApi(Context context) {
        // Makes a fresh API object on each call; the true argument asks the SDK to check the app
        // signature.
        return WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, true);
    }

    public static boolean isInstalled(Context context) {
        return createApi(context).isWXAppInstalled();
    }

    public static void share(Activity activity, boolean timeline, BaseShareContent content,
                             ShareListener listener, ShareType shareType) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = content.shareTitle;
        msg.description = content.shareDetail;
        if (shareType == ShareType.SHARE_IMAGE) {
            // decodeFile reads the whole image file into a full-size Bitmap.
            msg.mediaObject = new WXImageObject(BitmapFactory.decodeFile(content.shareImagePath));
        } else if (shareType == ShareType.SHARE_VIDEO) {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = content.shareVideoUrl;
            msg.mediaObject = video;
        } else {
            msg.mediaObject = new WXWebpageObject(content.shareLinkUrl);
        }
        // A missing or unreadable thumbnail file yields null, and the message is sent without a
        // thumbnail.
        Bitmap thumb = BitmapFactory.decodeFile(content.shareThumbPath);
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type name followed by the send time in milliseconds, such as "SHARE_LINK" plus the
        // clock value, gives each request a distinct transaction.
        req.transaction = shareType.name() + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = createApi(activity);
        // Registration happens before every send because each share uses a new API object.
        api.registerApp(WEIXIN_APP_ID);
        if (api.sendReq(req)) {
            // Replaces any listener still waiting, so an earlier unanswered share never hears
            // back.
            pendingListener = listener;
        } else {
            listener.onError(new ShareError());
        }
    }

    /** WeChat's answer to the last share. */
    public static void onResp(BaseResp resp) {
        ShareListener listener = pendingListener;
        // Cleared before dispatch, so a repeated or late answer finds no listener and is ignored.
        pendingListener = null;
        if (listener == null) {
            return;
        }
        // Any error code other than OK or user cancel counts as a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onComplete();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onError(new ShareError());
        }
    }
}
