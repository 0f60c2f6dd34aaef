/*
 * Bundles how and what to share: an int way and an int type, compared against the constants in the
 * nested ShareWay and ShareType classes, plus a picture md5, URL and title.
 * WidgetAction.getShareInfo builds one from its parsed share fields, and toString renders a
 * Chinese-labelled summary.
 */
package com.albeno.sdk.model;

public class ShareInfo {

    private int shareWay;
    private int shareType;
    private String pictureShareMd5;
    private String shareUrl;
    private String shareTitle;

    public ShareInfo(int shareWay, int shareType, String pictureShareMd5, String shareUrl, String shareTitle) {
        this.shareWay = shareWay;
        this.shareType = shareType;
        this.pictureShareMd5 = pictureShareMd5;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
    }

    public int getShareWay() {
        return shareWay;
    }

    public void setShareWay(int shareWay) {
        this.shareWay = shareWay;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getPictureShareMd5() {
        return pictureShareMd5;
    }

    public void setPictureShareMd5(String pictureShareMd5) {
        this.pictureShareMd5 = pictureShareMd5;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    @Override
    public String toString() {
        // Any shareWay other than 0 or 1 prints as 微博, and any shareType other than 0 prints as
        // 连接; for example, shareWay 5 with shareType 1 gives 分享方式=微博, 分享类型=连接. The URL and md5 are
        // not included.
        return "分享方式=" + (shareWay == ShareWay.WECHAT?"微信":(shareWay == ShareWay.WECHAT_FRIEND?"朋友圈":"微博"))
                + ", 分享类型=" + (shareType==ShareType.PICTURE?"图片":"连接")
                + "， 分享标题=" + shareTitle;
    }

    /**
     * These are inner classes, but their fields are compile-time constants, so ShareWay.WECHAT can
     * be read without an enclosing ShareInfo.
     */
    public class ShareWay {
        public static final int WECHAT = 0;
        public static final int WECHAT_FRIEND = 1;
        public static final int WEIBO = 2;
    }

    public class ShareType {
        public static final int PICTURE = 0;
        public static final int URL = 1;
    }
}
