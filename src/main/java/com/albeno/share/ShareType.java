/*
 * Chooses the media object WeixinShareApi builds; SHARE_LINK takes the fallback branch.
 */
package com.albeno.share;

/**
 * 分享内容的类型: 图片, 链接, 视频
 */
public enum ShareType {
    SHARE_IMAGE, SHARE_LINK, SHARE_VIDEO
}
